/*
 * Collects company or team registration details, registers the account on the server, then logs
 * straight in with the same credentials. onCreate reads the registration type and the auth code
 * from the launching Intent, and initWidget adjusts the wording to the type. onclick validates the
 * form, stores the account name and password in fields, and calls register. On a zero result code,
 * register chains into login, which reads those stored fields and, on success, opens
 * UserInvitedListAct with the returned token. The progress dialog opened in register stays up
 * across both requests.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_BaseInfoAct extends BaseActivity {
    public Register_BaseInfoAct() {
	}
    /**
     * A registerType of 1 gets team wording; any other value, including the default 0, gets
     * company wording.
     */
    private void initWidget() {
    	if(registerType==1){
    		setTitle("团队注册");
    		mAq.id(R.id.register_complany).getEditText().setHint("请输入团队名");
    		mAq.id(R.id.register_txt_complany).text("请给您的团队起个名");
    	}else{
    		setTitle("企业注册");
    		mAq.id(R.id.register_complany).getEditText().setHint("请输入企业名称");
    		mAq.id(R.id.register_txt_complany).text("请输入您的企业名称");
    	}
	}
    
    /**
     * The progress dialog is dismissed here only on failure; on success it stays open until
     * login's callback closes it.
     */
    private void register(String companyName,String account,String member_name,String email,String password){
       Map<String,Object> params = new HashMap<String,Object>();
       params.put("source","3");
       params.put("company_type",registerType);
       params.put("company_name",companyName);
       params.put("account",account);
       params.put("member_name",member_name);
       params.put("email",email);
       params.put("password",password);
       // onclick has already checked that both password entries match, so the same value is sent
       // for the confirmation.
       params.put("confirm_password",password);
       params.put("pass",personelAuthCode);
      showProgreessDialog(null);
      mAq.ajax(HttpAddress.REGISTER_DO, params, String.class, new AjaxCallback<String>(){
          public void	 callback(String url, String json, AjaxStatus status){
        	  // A null body means the request got no usable response, so a generic connection
        	  // error is shown.
        	  if(json==null){
        		  dismissProgressDialog();
        		  Toast.makeText(getActivity(), R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
        	  }else {
        		  // Strips any byte-order mark so that the text begins with the JSON object and
        		  // JSONObject can parse it.
        		  json = json.replace("\ufeff", "");
        		  try {
					JSONObject o = new JSONObject(json);
					// Only code 0 counts as success here; any other code is passed as text to
					// ShowServiceMessage.
					if(o.getInt("code")==0){
						login();
					}else {
						dismissProgressDialog();
						ShowServiceMessage.Show(getActivity(), o.getString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
          }
        });
    }
    
    /**
     * Depends on onclick having set userName and pw first. The account name is sent under the
     * "email" key, not the email address typed into the form.
     */
    public void login() {
    	Map<String,Object> params = new HashMap<String,Object>();
    	params.put("email",userName);
    	params.put("password",pw);
    	params.put("source","3");
    	params.put("company_id","");
		mAq.ajax(HttpAddress.LOGIN, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				dismissProgressDialog();
				if(json==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror,Toast.LENGTH_SHORT).show();
				}else{
					json  = json.replace("\ufeff", "");
					try {
						JSONObject result =new JSONObject(json);
						
						// Codes 0 and 10007 both suppress the error message, but only code 0 reads
						// the token and moves on; with 10007 the screen stays as it is.
						if(result.getInt("code")==0||result.getInt("code")==10007){
							if(result.getInt("code")==0){
							JSONObject myCompany =result.getJSONObject("data");
							Intent it = new Intent();
							it.putExtra("token", myCompany.getString("token"));
							it.putExtra("userName", userName);
							it.putExtra("password", pw);
							it.setClass(getActivity(), UserInvitedListAct.class);
							startActivity(it);
							}
						}else{
							ShowServiceMessage.Show(getActivity(), result.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
    private int registerType=0;//0 企业注册 1团队注册
    /**
     * Sent to the server as the "pass" parameter in register.
     */
    private String personelAuthCode;
    /**
     * userName and pw are written by onclick and read later by login's request and by the extras
     * it passes on.
     */
    private String userName;
    private String pw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.init_register_baseinfo);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(this);
		// Falls back to 0, which selects company registration.
		registerType = getIntent().getIntExtra("registerType", 0);
		personelAuthCode = getIntent().getStringExtra("personelAuthCode");
		initWidget();
	}
	AQuery mAq;
	/**
	 * Checks run in this order: company name, email format, password, account name, password
	 * match. The first failure shows a toast and stops. The empty-name message mentions a team
	 * even when registering a company.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.register_bt_next:
			String cpName = mAq.id(R.id.register_complany).getText().toString();
			userName = mAq.id(R.id.register_username).getText().toString();
			String email = mAq.id(R.id.register_email).getText().toString();
			pw = mAq.id(R.id.register_password).getText().toString();
			String repw = mAq.id(R.id.register_repassword).getText().toString();
			if(cpName.equals("")){
				Toast.makeText(getActivity(), "请输入团队名", Toast.LENGTH_SHORT).show();return;
			}
			if(!Basic_Util.getInstance().isEmail(email)){
				Toast.makeText(getActivity(), "请输入正确的Email", Toast.LENGTH_SHORT).show();return;
			}
			if(pw.equals("")){
				Toast.makeText(getActivity(), "请输入密码",Toast.LENGTH_SHORT).show();return;
			}
			if(userName.equals("")){
				Toast.makeText(getActivity(), "请输入用户", Toast.LENGTH_SHORT).show();return;
			}
			if(!pw.equals(repw)){
				Toast.makeText(getActivity(), "两次密码不一致，请检查", Toast.LENGTH_SHORT).show();
				return;
			}
			// The account name is sent both as the account and as the member name.
			register(cpName, userName, userName, email, pw);
			break;

		default:
			break;
		}
	}
}
