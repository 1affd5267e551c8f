/*
 * Turns a server error code into feedback for the user. Most codes show a toast with the text of
 * the string resource "error_<code>". Codes 10001 and 10002 instead open a login-error dialog that
 * cannot be cancelled; its OK button calls DbUtil.deletePersonsTable and then finishes every
 * activity.
 */
package cn.com.bc.pk.sd.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.DbUtil;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.lidroid.xutils.exception.DbException;

public class ShowServiceMessage {

	
	private static M_Dialog dialog;
	private static Context mContext;
	
	public static void Show(final Context context, String messageID) {
		mContext = context;

		Resources res = context.getResources();
		int stringId = res.getIdentifier("error_" + messageID, "string", context.getPackageName());
		// Codes with no matching resource give no feedback at all.
		if (messageID.equals("10001") || messageID.equals("10002")) {
			exitDialog(context, res);
		} else if (stringId != 0) {
			Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
		}
	}
	
	private static void exitDialog(Context context,Resources res) {
		// A new dialog is built only if none is showing, so repeated errors don't stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new M_Dialog(context);
			dialog.setTitle(res.getString(R.string.prompt));
			dialog.setMessage(res.getString(R.string.login_error));
			dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
				@Override
				public void click(Dialog dialog, View v) {
					dialog.dismiss();
					try {
						DbUtil.deletePersonsTable(mContext);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ActivityManager.getInstant().finishAll();
				}
			});
			dialog.show();
			// Back cannot dismiss it, so the only way out is OK.
			dialog.setCancelable(false);
		}
	}
}
