/*
 * Handles the last step of a password reset. It checks that the two password fields match, then
 * posts the new password together with the member_id and pass token from the starting intent. On
 * success it opens Login.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPw_DoAct extends BaseActivity {

	AQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_register_modifypw);
		super.onCreate(savedInstanceState);
		setTitle("修改密码");
		mAq = new AQuery(this.getActivity());
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.register_bt_next:
			String password = mAq.id(R.id.register_password).getText()
					.toString();
			String rpassword = mAq.id(R.id.register_repassword).getText()
					.toString();
			// Empty input is rejected before the match test, so two empty fields never reach
			// reSetPW.
			if (password.equals("")) {
				Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT)
						.show();
			} else if (!password.equals(rpassword)) {
				Toast.makeText(getActivity(), "两次密码不一致，请检查",
						Toast.LENGTH_SHORT).show();
			} else {
				reSetPW(rpassword);
			}
			break;
		}
	}

	/** 设置密码的方法 **/
	public void reSetPW(final String newPassword) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("source", "3");
		// Both extras come from the intent that started this screen; password and confirm_password
		// get the same value because the fields were already compared.
		parames.put("member_ids", getIntent().getStringExtra("membersIds"));
		parames.put("pass", getIntent().getStringExtra("pass"));
		parames.put("password", newPassword);
		parames.put("confirm_password", newPassword);
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.MODIFYPW_SETPW, parames, String.class,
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
							object = object.replace("\ufeff", "");
							try {
								JSONObject json = new JSONObject(object);
								// There are three outcomes. Code 0 shows success, opens Login and
								// calls finish_all. 10007 skips both the error message and the
								// success path, so nothing visible happens. Any other code goes to
								// ShowServiceMessage.
								if (json.getInt("code") != 0
										&& json.getInt("code") != 10007) {
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								} else {
									if (json.getInt("code") == 0) {
										Toast.makeText(getActivity(), "密码修改成功",
												Toast.LENGTH_SHORT).show();
										startActivity(new Intent(getActivity(),
												Login.class));
										finish_all();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

}
