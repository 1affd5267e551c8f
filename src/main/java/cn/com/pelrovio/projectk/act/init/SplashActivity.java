/*
 * Launch screen that finishes after one decision. It first sets the global logged-in flag from the
 * stored user name and token. If no version code has been stored yet, it opens the vertical guide.
 * Otherwise it passes control to Login_util.login.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

/**
 * 启动页：记下是否有保存的登录，首次运行进入引导页，否则由 Login_util 进入主页或登录页。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 与 Login_util.login(Activity) 相同的判断：UN 存在且 TOKEN 的后半段是 UN 的 MD5
		SharedPreferences pf = UserPreferenceUtil.getInstance().getUserPreference(this);
		String un = pf.getString(UserPreferenceUtil.USER_PREFERENCE_UN, null);
		// A missing token becomes "", which splits into one element. tokens.length is then 1 and
		// the flag is false.
		String tokens[] = pf.getString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "").split("~");
		// For a token "a~b", tokens[1] is "b", and the flag is true only when that equals the MD5
		// of the stored user name.
		GlobalVar.IS_LOGIN_SUCCESS = un != null && tokens.length > 1
				&& Basic_Util.getInstance().MD5_Encryption(un).equals(tokens[1]);
		// 首次运行时版本号尚未写入，返回 0
		if (UserPreferenceUtil.getInstance().getXMLVersionCode(this) == 0) {
			startActivity(new Intent(this, GuideVerticalActivity.class));
			// Finishing the launch screen keeps back navigation from the guide from returning
			// here.
			finish();
		} else {
			Login_util.getInstance().login(this);
		}
	}
}
