/*
 * Submits an audit decision with a text note. The positive button clears the dialog's mShowing
 * flag by reflection before calling audit, so a failed check leaves the dialog open. When the
 * check passes, the flag is restored and the audit id, active value and trimmed note are posted; a
 * success response posts a fresh object on the bus so subscribers can refresh. The audit id and
 * active value survive recreation through the saved-state bundle.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class AuditFragmentDialog extends DialogFragment {
	private EditText mEditContent;
	private int mAuditId;
	private int mActive;
	private HttpUtils mHttpUtils = new HttpUtils();
	private Context mContext;
	private AlertDialog dialog;

	/**
	 * The framework recreates fragments through this no-argument constructor, and onCreateDialog
	 * then restores the fields from the saved bundle.
	 */
	public AuditFragmentDialog() {
	}

	public AuditFragmentDialog(int auditId, int active, Context context) {
		mAuditId = auditId;
		mActive = active;
		mContext = context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation, the fields come from onSaveInstanceState and the context becomes the
		// current activity.
		if (savedInstanceState != null) {
			mAuditId = savedInstanceState.getInt("auditId");
			mActive = savedInstanceState.getInt("active");
			mContext = getActivity();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.upload_contact_dialog);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View customDialog = inflater.inflate(R.layout.assets_audit_dialog, null);
		mEditContent = (EditText) customDialog.findViewById(R.id.content);
		builder.setView(customDialog)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								setDialogShowStatus(false);
								audit();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Cancel restores the flag so the usual dismissal after a click
								// closes the dialog.
								setDialogShowStatus(true);
							}
						});

		dialog = builder.create();
		// A zero color makes the window background fully transparent.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("auditId", mAuditId);
		outState.putInt("active", mActive);
	}

	private void audit() {
		// Active value 2 requires a non-empty note; while the flag is still false, the toast shows
		// and the dialog stays open for editing. Other active values may submit an empty note.
		if (mActive == 2 && TextUtils.isEmpty(mEditContent.getText())) {
			Toast.makeText(mContext, "请填写审核内容", Toast.LENGTH_LONG).show();
		} else {
			// The flag goes back to true first so the dialog closes when the click handler
			// returns, and so later dismiss calls are not ignored.
			setDialogShowStatus(true);
			submit();
		}
	}

	private void setDialogShowStatus(boolean showing) {
		Field field = null;
		try {
			// mShowing is declared on Dialog, the superclass of AlertDialog. If the lookup or the
			// write fails, the error is only logged and the flag keeps its value, so the dialog
			// closes as usual.
			field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// mShowing为false时点击按钮不会关闭对话框
			field.set(dialog, showing);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	private void submit() {
		// Both callbacks hide this progress indicator before any other step.
		ProgressDialogUtils.showProgress("审核中...", getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				Login_util.getInstance().getToken(getActivity()));
		params.addBodyParameter("flow_audit_id", String.valueOf(mAuditId));
		params.addBodyParameter("active", String.valueOf(mActive));
		params.addBodyParameter("content", mEditContent.getText().toString()
				.trim());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.APPLY_DO, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialogUtils.hideProgress();
						dialog.dismiss();
						Toast.makeText(mContext, R.string.error_connect,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtils.hideProgress();
						dialog.dismiss();
						if (responseInfo.statusCode != 200) {
							Toast.makeText(mContext, R.string.error_connect,
									Toast.LENGTH_LONG).show();
						} else {
							try {
								Log.i("zj", "audit result = " + responseInfo.result);
								JSONObject object = new JSONObject(responseInfo.result);
								// Code "0" shows a success toast and posts the refresh event;
								// other codes go to ShowServiceMessage, and a body that fails to
								// parse is only logged.
								if ("0".equals(object.getString("code"))) {
									Toast.makeText(mContext, "审核成功",
											Toast.LENGTH_LONG).show();
									BusProvider.getInstance().post(auditRecordRefresh());
								}else{
									ShowServiceMessage.Show(mContext, object.getString("code"));
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	@Produce
	public Object auditRecordRefresh(){
		return new Object();
	}
}
