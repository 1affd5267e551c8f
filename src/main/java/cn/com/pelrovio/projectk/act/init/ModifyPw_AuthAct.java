/*
 * Handles the first step of a password reset. The user enters a phone number, requests an SMS code
 * and submits it. On success, the server's pass token and one member_id are forwarded to
 * ModifyPw_DoAct. getCodeTime drives the resend countdown and also blocks repeat requests, because
 * a new code can be requested only while it equals 120. phoneNumb is set only when a code is
 * requested, so startAuth sends that number rather than whatever the field holds later.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPw_AuthAct extends BaseActivity {

	AQuery mAq;
	private Timer mTimer;

	EditText mEtPhoneNumb, mEtAuthCode;
	String phoneNumb, personelAuthCode;
	/**
	 * Seconds left on the resend countdown; 120 means idle, and any lower value means a timer is
	 * running.
	 */
	private int getCodeTime = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_register_auth);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		setTitle("修改密码");
		initWidget();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		mEtPhoneNumb = (EditText) findViewById(R.id.register_phonenumb);
		mEtAuthCode = (EditText) findViewById(R.id.register_authcode);
	}

	Intent intent = new Intent();

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.register_bt_authcode:
			// Taps while a countdown runs are ignored silently until the timer ends or
			// stopCountDown restores 120.
			if (getCodeTime == 120) {
				String phonenumb = mEtPhoneNumb.getText().toString();
				if (Basic_Util.getInstance().isMobileNO(phonenumb)) {
					phoneNumb = phonenumb;
					getAuthCode();
				} else {
					Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.register_bt_next:
			String authCode = mEtAuthCode.getText().toString();
			// Only the length is checked here; any four or more characters go to the server, which
			// decides whether the code matches.
			if (authCode.length() < 4) {
				Toast.makeText(getActivity(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			} else {
				startAuth(authCode);
			}
			break;
		}
	}

	/**
	 * 提交验证码，成功后进入修改密码
	 */
	private void startAuth(final String code) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("source", "3");
		parames.put("mobile", phoneNumb);
		parames.put("code", code);
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.MODIFYPW_AUTH, parames, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						dismissProgressDialog();
						if (object == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							// Strips byte-order-mark characters, which would otherwise make the
							// JSON parser reject the text.
							object = object.replace("\ufeff", "");
							try {
								JSONObject json = new JSONObject(object);
								// Code 0 means the code was accepted: data.pass is kept for the
								// next screen, and data.company_list decides which account gets
								// reset.
								if (json.getInt("code") == 0) {
									personelAuthCode = json.getJSONObject(
											"data").getString("pass");
									EnterModifyPw(json.getJSONObject("data")
											.getJSONArray("company_list"));//将member_id传到ModifyPw_DoAct修改账号密码
								} else {
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 发送验证码到手机
	 */
	private void getAuthCode() {
		// The countdown starts before the request so the button locks at once; the callback undoes
		// it if the send fails.
		startCountDown();
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("source", "3");
		parames.put("mobile", phoneNumb);
		mAq.ajax(HttpAddress.MODIFYPW_GETAUTHCODE, parames, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							stopCountDown();
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							object = object.replace("\ufeff", "");
							try {
								JSONObject json = new JSONObject(object);
								// A successful send leaves the countdown running; only a missing
								// body or a non-zero code resets it.
								if (json.getInt("code") != 0) {
									stopCountDown();
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/** 设置获取验证码倒计时 **/
	private void startCountDown() {
		// With delay 0 and period 1000 ms, the first tick runs at once and shows 119. The 120th
		// tick, about 119 seconds later, reaches 0, shows the retry label, cancels the timer and
		// restores 120.
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The decrement runs on the Timer thread, so label changes are posted with
				// runOnUiThread.
				getCodeTime--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAq.id(R.id.register_bt_authcode).text(getCodeTime + "");
					}
				});
				if (getCodeTime <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAq.id(R.id.register_bt_authcode).text("重新获取");
						}
					});
					mTimer.cancel();
					getCodeTime = 120;
				}
			}
		};
		mTimer.schedule(task, 0, 1000);
	}

	/** 取消倒计时 **/
	private void stopCountDown() {
		mTimer.cancel();
		getCodeTime = 120;
		mAq.id(R.id.register_bt_authcode).text("重新获取");
	}

	/** 跳入下一个组件，修改密码的服务 **/
	private void EnterModifyPw(String memberId) {
		// Carries a single member_id under the key membersIds plus the pass token; reSetPW in
		// ModifyPw_DoAct reads both back.
		Intent mIntent = new Intent();
		mIntent.setClass(getActivity(), ModifyPw_DoAct.class);
		mIntent.putExtra("membersIds", memberId);
		mIntent.putExtra("pass", personelAuthCode);
		startActivity(mIntent);
	}

	String[] membersIds;
	ListItemDialog listDialog;

	private void EnterModifyPw(JSONArray jar) throws JSONException {
		// A single account goes straight through, while an empty list matches neither branch and
		// nothing opens.
		if (jar.length() == 1) {//如果手机号对应单一公司的账户直接取member_id
			EnterModifyPw(jar.getJSONObject(0).getString("member_id"));
		} else if (jar.length() > 1) {//手机号对应多个公司账号
			// membersIds and companyNames are parallel arrays, so tapping the second company sends
			// membersIds[1].
			membersIds = new String[jar.length()];
			String[] companyNames = new String[jar.length()];
			for (int i = 0; i < jar.length(); i++) {
				JSONObject company = jar.getJSONObject(i);
				membersIds[i] = company.getString("member_id");
				companyNames[i] = company.getString("company_name");
			}
			listDialog = new ListItemDialog(this.getActivity());
			listDialog.setTitle("请选择对应公司修改密码");
			listDialog.setItems(companyNames, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					EnterModifyPw(membersIds[position]);
					listDialog.dismiss();
				}
			});
			listDialog.show();
		}
	}
}
