/*
 * Turns a server message id into user feedback. Ids 10001 and 10002 clear the saved token and show
 * a non-cancelable exit dialog. Any other id shows the string resource named error_ followed by
 * the id as a toast, or nothing when no such resource exists.
 */
package cn.com.pelrovio.projectk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.lidroid.xutils.exception.DbException;

public class ShowServiceMessage {
	private static M_Dialog dialog;
	private static Context mContext;
	public static void Show(Context context,String messageID)
	{
		mContext = context;
		Log.e("======messageID==========", messageID);
		Resources res = context.getResources();
		// getIdentifier returns 0 when no resource has that name, which is how unknown ids are
		// skipped.
		int resId=res.getIdentifier("error_"+messageID, "string", context.getPackageName());
		if (messageID.equals("10001")||messageID.equals("10002"))
		{
			 SharedPreferences.Editor e = UserPreferenceUtil.getInstance().getUserPreference(mContext).edit();
			 e.putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "");
			 e.commit();
			 exitDialog(context,res);
		}
		else if (resId != 0)
		{
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
			
		
	}
	//退出对话框提示
	 private static void exitDialog(Context context,Resources res) {
		 // The static dialog is rebuilt only when none is showing, so repeated calls show a single
		 // prompt; confirming deletes the persons table and finishes every activity held by
		 // ActivityManager.
		 if(dialog == null || !dialog.isShowing()){
			 dialog = new M_Dialog(context);
				dialog.setTitle(res.getString(R.string.prompt));
				dialog.setMessage(res.getString(R.string.login_error));
				dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick(){
					@Override
					public void click(Dialog dialog, View view) {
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
			 dialog.setCancelable(false);
		 }
		   }
}
