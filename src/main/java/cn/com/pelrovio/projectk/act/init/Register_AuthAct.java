/*
 * Handles phone verification during registration. The user requests an SMS code for a valid mobile
 * number and submits it. On success, a panel slides up offering company or team registration, and
 * both choices open Register_BaseInfoAct. getCodeTime drives the 120-second resend countdown and
 * locks the send button until it returns to 120. personelAuthCode, the data.pass value from a
 * successful check, is passed on with the chosen registerType.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_AuthAct extends BaseActivity {

	AQuery mAq;
	private Timer mTimer;

	View mVSelect, mVAuth;
	EditText mEtPhoneNumb, mEtAuthCode;
	String phoneNumb, personelAuthCode;
	/**
	 * 120 means idle; any lower value means a countdown is running and send taps are ignored.
	 */
	private int getCodeTime = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_register_auth);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(this);
		setTitle("注册");
		initWidget();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		mEtPhoneNumb = (EditText) findViewById(R.id.register_phonenumb);
		mEtAuthCode = (EditText) findViewById(R.id.register_authcode);
		mVSelect = findViewById(R.id.register_lay);
	}

	/**
	 * 返回键：若注册类型选择面板正在显示，则滑出隐藏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first hides the selection panel with a 100 ms slide-out; only when the panel is
			// already hidden does the key reach the default handling.
			if (mVSelect.getVisibility() == View.VISIBLE) {
				Animation slide_out_to_bottom = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_out_to_bottom);
				slide_out_to_bottom.setDuration(100);
				mVSelect.setVisibility(View.GONE);
				mVSelect.startAnimation(slide_out_to_bottom);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onclick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.register_bt_authcode:
			// phoneNumb changes only here, after the format check, so verification uses the number
			// the code was sent to.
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
			// Only a minimum length of four is checked; the server judges the code itself.
			if (authCode.length() < 4) {
				Toast.makeText(getActivity(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			} else {
				startAuth(authCode);
			}
			break;
		// registerType 0 is the company path and 1 the team path; personelAuthCode stays null
		// until startAuth succeeds.
		case R.id.register_bt_company:
			intent.setClass(getActivity(), Register_BaseInfoAct.class);
			intent.putExtra("registerType", 0);
			intent.putExtra("personelAuthCode", personelAuthCode);
			startActivity(intent);
			break;
		case R.id.register_bt_team:
			intent.setClass(getActivity(), Register_BaseInfoAct.class);
			intent.putExtra("registerType", 1);
			intent.putExtra("personelAuthCode", personelAuthCode);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 提交验证码，成功后显示注册类型选择面板
	 */
	private void startAuth(final String code) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("source", "3");
		parames.put("mobile", phoneNumb);
		parames.put("code", code);
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.REGISTER_AUTH, parames, String.class,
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
							// Removes byte-order-mark characters so the JSON parser accepts the
							// text.
							object = object.replace("\ufeff", "");
							try {
								JSONObject json = new JSONObject(object);
								// On success, data.pass is stored for the type buttons and the
								// panel slides in over 100 ms.
								if (json.getInt("code") == 0) {
									personelAuthCode = json.getJSONObject(
											"data").getString("pass");
									Animation slide_in_from_bottom = AnimationUtils
											.loadAnimation(getActivity(),
													R.anim.slide_in_from_bottom);
									slide_in_from_bottom.setDuration(100);
									mVSelect.setVisibility(View.VISIBLE);
									mVSelect.startAnimation(slide_in_from_bottom);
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
		// The countdown starts before the request so repeat taps are blocked immediately; the
		// callback cancels it if the send fails.
		startCountDown();
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("source", "3");
		parames.put("mobile", phoneNumb);
		mAq.ajax(HttpAddress.REGISTER_GETAUTHCODE, parames, String.class,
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
								// Only a failed send resets the countdown; a successful one lets
								// it run down to zero.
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
		// The first tick fires at once and shows 119; the 120th tick, about 119 seconds later,
		// hits 0, shows the retry label, cancels the timer and restores 120.
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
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
		// Resets the counter and label right away so the user can request a new code.
		mTimer.cancel();
		getCodeTime = 120;
		mAq.id(R.id.register_bt_authcode).text("重新获取");
	}

}
