/*
 * Runs the network actions on a meeting summary, its audit and its revoke, and reports success
 * through a callback. A caller gets an instance from instant with a CommpleteListener. It then
 * either calls SUmmaryOperate, which opens an approval dialog whose confirm submits the audit, or
 * calls SUmmaryRevoke directly. Each request shows a progress dialog and posts token, source and
 * version plus its own fields. The dialog is hidden when the reply comes, and the listener is
 * called only when the reply's code is 0.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryDo {
	private CommpleteListener listener;
	/**
	 * Private so that instances come only from instant, which sets the listener that the callbacks
	 * use.
	 */
	private SummaryDo(){};
	

	/**
	 * 会议摘要审核执行 。
	 * @param act
	 * @param audit_id: 审核id
	 * @param content：审核意见
	 * @param active：审核状态
	 */
	
	private void SUmmaryAudit(final Activity act,int audit_id,String content,int active){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("version", "21");
		params.put("audit_id", audit_id);//审核ID
		params.put("active", active);//审核状态
		params.put("content", content);//审核说明
		
		ProgressDialogUtils.showProgress("正在提交...", act);
		AQuery mAq = new AQuery(act);
		mAq.ajax(HttpAddress.MEETING_SUMMARYDO, params, String.class,new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("=---MEETING_SUMMARYDO----", String.valueOf(json));
				// Hidden before the null check, so the dialog closes on a connection failure and
				// on a bad reply as well.
				ProgressDialogUtils.hideProgress();
				 if (json == null) {
					 Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					 return;
				 }
				 String newjson = json.replace("\ufeff", "");
				 JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(newjson);
					if (jsonObject.getInt("code") == 0) {
						listener.oncommplete();
					} else {
						// A non-zero code is passed to ShowServiceMessage as text and the listener
						// is not called. A reply that fails to parse only prints a stack trace.
						ShowServiceMessage.Show(act, jsonObject.getString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
	}
	
	/**
	 * Each call builds a fresh instance bound to the given listener; both request methods report
	 * to that listener.
	 */
	public static SummaryDo instant(CommpleteListener commpleteListener){
		SummaryDo summaryDo =new SummaryDo();
		summaryDo.listener = commpleteListener;
		return summaryDo;
	}
	
	public interface CommpleteListener{
		void oncommplete();
	}
	
	/**
	 * receiptType is sent unchanged as the active status, and the text typed in the dialog becomes
	 * the audit content. Nothing is sent until the user confirms.
	 */
	protected void SUmmaryOperate(final Activity act,final int audit_id,final int receiptType,String title){
		
		final ApprovalDialog dialog = new ApprovalDialog(act, false);
		dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {
			
			@Override
			public void clickdo(String reasonStr) {
					SUmmaryAudit(act, audit_id, reasonStr, receiptType);	
			}
		});
		dialog.show();
		dialog.mEditText.setHint("选填审核意见");
		dialog.setTitle(title);
	}

	/**
	 * 会议摘要撤销
	 * @param act
	 * @param summaryId
	 */
	void SUmmaryRevoke(final Activity act,int summaryId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(act));
		params.put("source", "3");
		params.put("version", "21");
		// Only the summary id plus the common token, source and version go to the revoke endpoint.
		// Success calls the same listener as an audit, so the listener cannot tell which action
		// finished.
		params.put("summary_id", summaryId);// 摘要id
		
		ProgressDialogUtils.showProgress("正在撤销...", act);
		AQuery mAq = new AQuery(act);
		mAq.ajax(HttpAddress.MEETING_REVOKE, params, String.class,new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("=---MEETING_SUMMARYDO----", String.valueOf(json));
				ProgressDialogUtils.hideProgress();
				 if (json == null) {
					 Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					 return;
				 }
				 String newjson = json.replace("\ufeff", "");
				 JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(newjson);
					if (jsonObject.getInt("code") == 0) {
						listener.oncommplete();
					} else {
						ShowServiceMessage.Show(act, jsonObject.getString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
}
