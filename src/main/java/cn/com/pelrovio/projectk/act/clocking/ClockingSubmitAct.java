/*
 * An activity that takes a clocking type and start time from its launching intent, lets the user
 * write a text, and posts it to the clocking apply endpoint. If the intent carries no extras it
 * closes at once, without setting up any views. On a "0" result code it sets a global refresh flag
 * and closes; other codes and failures are reported with messages.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockingSubmitAct extends Activity {
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";
	private ImageButton mSubmit;
	private ImageButton mBtnBack;
	private AQuery mAQuery;
	private EditText mEditContent;
	private int mTypeId;
	private String mStartTime = "";
	private DateTime mStartDateTime;

	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocking_submit_layout);
		// Registered here and removed in onDestroy, so the shared activity registry holds it only
		// while it exists.
		ActivityManager.getInstant().saveActivity(this);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			// A missing type_id falls back to 1. A missing start_time leaves mStartTime null, and
			// that null is sent as is.
			mTypeId = extras.getInt("type_id", 1);
			mStartTime = extras.getString("start_time");
			debug("mTypeId = " + mTypeId);
			debug("start_time = " + mStartTime);
			initVariable();
			initView();
			initListener();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(this);
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
	}

	private void initView() {
		mEditContent = (EditText) findViewById(R.id.clocking_submit_apply_edit);
		mSubmit = (ImageButton) findViewById(R.id.title_right);
		mBtnBack = (ImageButton) findViewById(R.id.title_left);
	}

	private void initListener() {
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean checkForm() {
		boolean canSubmit = true;
		// Text that is blank after trimming, such as "   ", blocks the request. Accepted text is
		// sent untrimmed.
		if ("".equals(mEditContent.getText().toString().trim())) {
			canSubmit = false;
			Toast.makeText(ClockingSubmitAct.this, getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
		}

		return canSubmit;
	}

	private void submit() {
		if (checkForm()) {
			ProgressBar_util.startProgressDialog(ClockingSubmitAct.this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(ClockingSubmitAct.this));
			params.put("start_time", mStartTime);
			// The action type is always 3 for this screen.
			params.put("action_type_id", 3);
			params.put("type_id", mTypeId);
			params.put("content", mEditContent.getText().toString());
			params.put("source", "3");
			
			debug("start_time =" + mStartTime);
			debug("action_type_id = " + 3);
			debug("type_id = " + mTypeId);
			debug("content = " + mEditContent.getText().toString());
			
			mAQuery.ajax(HttpAddress.CLOCKING_APPLY, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					// The progress dialog is dismissed first, so every result path below leaves it
					// closed.
					ProgressBar_util.stopProgressDialog();
					debug("status=" + status.getCode());
					debug("object = " + object);

					if (status.getCode() != 200) {
						Toast.makeText(ClockingSubmitAct.this, "服务器接口异常,暂时不能申诉。", Toast.LENGTH_LONG).show();
						return;
					}

					if (object == null) {
						Toast.makeText(ClockingSubmitAct.this, "服务器接口异常,暂时不能申诉。", Toast.LENGTH_LONG).show();
					} else {
						JSONObject jo = null;
						try {
							jo = new JSONObject(object);
						} catch (JSONException e) {
							e.printStackTrace();
							try {
								// The retry drops the first character of the body, as the header
								// view does for the same endpoint family.
								jo = new JSONObject(object.substring(1));
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						}
						if (jo == null) {
							Toast.makeText(ClockingSubmitAct.this, getResources().getString(R.string.toast_service_error), Toast.LENGTH_LONG).show();
						} else {
							try {
								if (null != jo.getString("code") && "0".equals(jo.getString("code"))) {
									// The flag lets other screens know that the work record must
									// be reloaded after a successful submit.
									GlobalVar.CLOCKING_WORK_RECORD_REFRESH = true;
									finish();
								} else {
									ShowServiceMessage.Show(getBaseContext(), jo.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}
}
