/*
 * Shows a dialog that collects a comment on a clocking request and posts it to the approval
 * address. The constructor stores the request and an optional ConfirmCallBack. onCreate inflates
 * the layout and routes both buttons to onClick. Confirm runs checkForm. If the comment is not
 * blank, submit closes the dialog, starts a global progress dialog and sends the form through
 * AQuery. Its callback stops the progress dialog. On code "0" it sets
 * GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH and calls the callback's refresh. Cancel only
 * dismisses.
 */
package cn.com.pelrovio.projectk.act.clocking;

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

public class ApprovalDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "zj";
    /**
     * While true, debug logs each reply's url, status code and body under tag "zj".
     */
    private static final boolean DEBUG = true;
    private Context mContext;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private ClockingApply mClockingApply;
    private EditText  mEditText;
    private AQuery         mAQuery;
    private ConfirmCallBack confirmCallBack;
    /**
     * callBack may be null; it can be replaced later with setConfirmCallBack, and submit checks it
     * before calling refresh.
     */
    protected ApprovalDialog(Context context, ClockingApply clockingApply, ConfirmCallBack callBack) {
        super(context, R.style.ClockingConfirmDialog);
        mContext = context;
        mClockingApply = clockingApply;
        confirmCallBack = callBack;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the dialog's context and used for the one request in submit.
        mAQuery = new AQuery(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.approval_layout, null);
        mBtnConfirm = (Button) view.findViewById(R.id.approval_confirm);
        mBtnCancel = (Button) view.findViewById(R.id.approval_cancel);
        mEditText = (EditText) view.findViewById(R.id.approval_edit);
        // The root was inflated with no parent, so it carries no layout params of its own. These
        // give it full width and wrap its height.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initListener();
    }
    
    private void initListener(){
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The cancel case has no break and falls through to default, which only breaks.
        switch (v.getId()) {
            case R.id.approval_confirm:
                submit();
                break;
            case R.id.approval_cancel:
                dismiss();
            default:
                break;
        }
    }
    
    private void submit(){
         // Nothing is sent while the comment is blank; checkForm shows the prompt toast instead.
         if(checkForm()){
             ProgressBar_util.startProgressDialog(mContext);
             // The dialog closes before the request goes out, so the outcome is reported by toast,
             // ShowServiceMessage or the callback rather than inside the dialog.
             dismiss();
             Map<String, Object> params = new HashMap<String, Object>();
             params.put("token", Login_util.getInstance().getToken(mContext));
             params.put("action_id", mClockingApply.getAction_id());
             // status 3 and source "3" are sent as fixed values. content is the trimmed comment
             // that checkForm has found non-empty.
             params.put("status", 3);
             params.put("source", "3");
             params.put("content", mEditText.getText().toString().trim());
             mAQuery.ajax(HttpAddress.CLOCKING_APPROVAL, params, String.class, new AjaxCallback<String>(){
                 @Override
                 public void callback(String url, String object, AjaxStatus status) {
                     ProgressBar_util.stopProgressDialog();
                     debug("url = " + url);
                     debug("status = " + status.getCode());
                     debug("object = " + object);
                     // Only an AQuery status code of 200 leads to parsing; any other code shows
                     // the servers-busy toast.
                     if(status.getCode() == 200 ){
                         JSONObject jsonObject;
                         try {
                             // A null or empty body is dropped with no message to the user.
                             if( object != null && !object.equals("")){
                                 // retry without the first character if the body does not parse as JSON
                                 try {
                                     jsonObject = new JSONObject(object);
                                 } catch (JSONException e) {
                                     // Example: a body with one stray character before its opening
                                     // brace fails the first parse and succeeds here. If this
                                     // parse also fails, the outer catch only prints the stack
                                     // trace.
                                     jsonObject = new JSONObject(object.substring(1));
                                 }
                                 if(jsonObject.getString("code") != null || !"".equals(jsonObject.getString("code"))){
                                     if (jsonObject.getString("code").equals("0") ) {
                                         Toast.makeText(mContext, "操作成功", Toast.LENGTH_LONG).show();
                                         // Set on every successful reply, whether or not a
                                         // callback is present.
                                         GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = true;
                                         dismiss();
                                         if(confirmCallBack != null){
                                             debug("confirmCallBack != null");
                                             confirmCallBack.refresh();
                                         }
                                         else
                                         {
                                             debug("confirmCallBack == null");
                                         }
                                     } else {
                                         // Any code other than "0" is passed to ShowServiceMessage
                                         // with the dialog's context.
                                         ShowServiceMessage.Show(mContext, jsonObject.getString("code"));
                                     }
                                 }
                             }
                                 
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }else{
                         Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                     }
                 }
             });
         }
    }
    
    void debug(String message){
        if(DEBUG){
            Log.i(TAG, message);
        }
    }
    
    /**
     * Returns false and shows a toast when the trimmed comment is empty, so a comment of only
     * spaces counts as blank.
     */
    private boolean checkForm(){
        boolean success = true;
        if(mEditText.getText().toString().trim() == null || mEditText.getText().toString().trim().equals("")){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }
    
   /**
    * Called once, after a reply with code "0", so the caller can reload its data.
    */
   public interface ConfirmCallBack{
       void refresh();
   }
   
   /**
    * Replaces the callback given to the constructor; null is allowed, and then a successful reply
    * only logs that no callback was set.
    */
   public void setConfirmCallBack(ConfirmCallBack confirmCallBack) {
    this.confirmCallBack = confirmCallBack;
    }
}
