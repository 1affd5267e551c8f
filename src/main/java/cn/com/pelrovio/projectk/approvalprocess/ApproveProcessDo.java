/*
 * Performs one audit action on an approval item in two steps. audit_do shows an ApprovalDialog for
 * a remark, and the dialog's confirm callback calls auditdo, which posts the action and remark to
 * the approve endpoint. On a reply with code 0, the stored CallBack runs and a toast confirms the
 * action; other codes and network errors are only reported. The CallBack is kept in a static field
 * between the two steps.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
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

/**
 * 审批操作（同意，拒绝）
 * 
 */
public class ApproveProcessDo {
	
	/**
	 * Each audit_do call overwrites this field, so a reply invokes whichever callback was stored
	 * last.
	 */
	private static CallBack callbackinstant;
/** param：resul  1，同意审批；2，驳回；3，退回申请人 */
	@SuppressWarnings("static-access")
	public static void audit_do(final Context context,final int resul,final int flow_audit_id,CallBack callbackinstant) {
		ApproveProcessDo.callbackinstant=callbackinstant;
		 // Only agree (resul 1) accepts a blank remark; return and refuse require text.
		 ApprovalDialog confirmDialog = new ApprovalDialog(context,resul==1);
		 confirmDialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {
			@Override
			public void clickdo(String content) {
				auditdo(context,resul,flow_audit_id,content);
			}
		});
		 confirmDialog.show();
		// Titles are set after show() because the dialog creates its views then. resul 2 gets no
		// title here and keeps the layout's default.
		if(resul==1){
			confirmDialog.setTitle("请填写备注");
		}else if(resul==3){
			confirmDialog.setTitle("请填写退回理由");
		}
	}
	
	
	
	private static void auditdo(final Context context,final int audit_doResult,final int flow_audit_id,String content){
		AQuery aq=new AQuery(context);
		Map<String, Object>  params=new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("source", "3");
		params.put("flow_audit_id", flow_audit_id);
		params.put("active", audit_doResult);
		params.put("content", content);
		
			// The dialog is closed at the start of the callback for every status, so it closes
			// whether the request succeeds or fails.
			ProgressBar_util.startProgressDialog(context);
		
		aq.ajax(HttpAddress.APPROVALPROCESS_APPROVE, params, String.class,new AjaxCallback<String>(){

			@Override
			public void callback(String url, String json, AjaxStatus status) {
			
					ProgressBar_util.stopProgressDialog();
					if(status.getCode()==200){
						 Log.i("=======APPROVALPROCESS_CREAT========", json);
						try {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
							} catch (JSONException e) {
								// Same retry as the list load: if the body does not parse, its
								// first character is dropped and parsing is tried again.
								jsonObject = new JSONObject(json
										.substring(1));
							}
							if (jsonObject.getInt("code") == 0) {
								// The list callback runs before the toast. Any resul other than 1
								// or 3 is reported as a refusal.
								callbackinstant.callback();
								if(audit_doResult==3){
									//退回
									Toast.makeText(context, "你已退回该申请", Toast.LENGTH_SHORT).show();
								}else if(audit_doResult==1){
									//同意
									Toast.makeText(context, "你已同意该申请", Toast.LENGTH_SHORT).show();
								}else{
									//拒绝
									Toast.makeText(context, "你已拒绝该申请", Toast.LENGTH_SHORT).show();
								}
								
							}else{
								ShowServiceMessage.Show(context,""+jsonObject.getInt("code"));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}else{
						Toast.makeText(context, "网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
			}
		});
	}
	
	public interface CallBack{
		public void callback();
	}
}
