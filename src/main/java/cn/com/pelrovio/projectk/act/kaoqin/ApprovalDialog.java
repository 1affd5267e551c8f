/*
 * Shows a dialog where the user types an approval note for a ClockingApply and submits it to the
 * attendance approval endpoint. Confirm runs submit, which checks the text, shows a progress
 * dialog, dismisses itself and posts the request through AQuery. The async callback hides the
 * progress dialog and parses the JSON reply. On code "0" it sets the global wait-for-my-approval
 * refresh flag and calls ConfirmCallBack.refresh. Cancel only dismisses, and setConfirmCallBack
 * replaces the callback given to the constructor.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private AQuery mAQuery;

	private Button mBtnConfirm;
	private Button mBtnCancel;
	private EditText mEditText;

	private ClockingApply mClockingApply;
	/**
	 * May be null; a successful reply then skips the refresh.
	 */
	private ConfirmCallBack confirmCallBack;

	private static final String TAG = "zj";
	private static final boolean DEBUG = true;

	protected ApprovalDialog(Context context, ClockingApply clockingApply, ConfirmCallBack confirmCallBack) {
		super(context, R.style.ClockingConfirmDialog);
		this.mContext = context;
		this.mClockingApply = clockingApply;
		this.confirmCallBack = confirmCallBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.approval_confirm:
			submit();
			break;
		case R.id.approval_cancel:
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here, before the buttons get their listeners, so submit always finds it set.
		mAQuery = new AQuery(mContext);

		View contentView = null;
		contentView = LayoutInflater.from(mContext).inflate(R.layout.approval_layout, null);

		mBtnConfirm = (Button) contentView.findViewById(R.id.approval_confirm);
		mBtnCancel = (Button) contentView.findViewById(R.id.approval_cancel);
		mEditText = (EditText) contentView.findViewById(R.id.approval_edit);
		setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		initListener();

	}

	private void initListener() {
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	private boolean checkForm() {
		boolean ret = true;
		// Blank or whitespace-only text stops submission with a toast, and the dialog stays open
		// for the user to type.
		if (mEditText.getText().toString().trim() == null || mEditText.getText().toString().trim().equals("")) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.clocking_check_content),
					Toast.LENGTH_LONG).show();
			ret = false;
		}
		return ret;
	}

	private void submit() {
		if (!checkForm()) {
			return;
		}
		ProgressBar_util.startProgressDialog(mContext);
		// The dialog closes before the request goes out, so the result is reported by toast or
		// through the callback, not in the dialog.
		dismiss();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("action_id", mClockingApply.getAction_id());
		// Status 3 and source "3" are the same on every submission; only the token, action id and
		// trimmed note vary.
		params.put("status", 3);
		params.put("source", "3");
		params.put("content", mEditText.getText().toString().trim());

		mAQuery.ajax(HttpAddress.KAOQIN_APPROVAL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Stopped first so the progress dialog closes on every reply path, including an
				// empty body and non-200 statuses.
				ProgressBar_util.stopProgressDialog();
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				if (status.getCode() == 200) {
					try {
						if (object == null || object.equals("")) {
							return;
						}
						JSONObject json;
						try {
							json = new JSONObject(object);
						} catch (JSONException e) {
							// If the body does not parse, its first character is dropped and
							// parsing is tried again. A second failure reaches the outer catch and
							// is only printed.
							json = new JSONObject(object.substring(1));
						}
						if (json.getString("code") == null && "".equals(json.getString("code"))) {
							return;
						}
						// Any code other than "0" goes to ShowServiceMessage, which shows the
						// message for that code.
						if (json.getString("code").equals("0")) {
							Toast.makeText(mContext, "操作成功", Toast.LENGTH_LONG).show();
							GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = true;
							dismiss();
							if (confirmCallBack != null) {
								debug("confirmCallBack != null");
								confirmCallBack.refresh();
							} else {
								debug("confirmCallBack == null");
							}
						} else {
							ShowServiceMessage.Show(mContext, json.getString("code"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					// Any HTTP status other than 200 gets a generic server-busy toast.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_servers_busy),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public interface ConfirmCallBack {
		public void refresh();
	}

	public void setConfirmCallBack(ConfirmCallBack confirmCallBack) {
		this.confirmCallBack = confirmCallBack;
	}

	/**
	 * Logs at info level under tag zj while DEBUG is true.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

}
