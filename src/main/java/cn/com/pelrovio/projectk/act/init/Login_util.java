/*
 * Provides sign-in and sign-out as a lazily created singleton. Startup goes through
 * login(Activity), which resumes the session from the stored "token~hash" string or sends the user
 * to Login. The credential login posts to the login endpoint; code 0 saves the session and opens
 * MainActivity, and code 10007 lists companies and calls login again with the chosen company id.
 * The static LoginToken caches the token across calls, and loginOut clears the stored copy before
 * telling the server.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_util {

	private static Login_util instant;
	/**
	 * Filled lazily by getToken and set by enter2App and by the mismatch branch of
	 * login(Activity); it is static, so every caller shares it.
	 */
	private static String LoginToken = null;

	private Login_util() {
	};

	public static Login_util getInstance() {
		// The lock is Basic_Util.class; a single instance is guaranteed only as long as every
		// access goes through this method.
		synchronized (Basic_Util.class) {
			if (instant == null) {

				instant = new Login_util();
			}
		}
		return instant;
	}

	public void clearCountData(Context context) {
		UserPreferenceUtil.getInstance().clearCountData(context);
	}
	public void clearCountData(Context context,String um) {
        UserPreferenceUtil.getInstance().clearCountData(context,um);
    }

	public String getToken(Context con) {

		// A blank cache counts as missing and is reread; example: a stored "abc~xyz" caches and
		// returns "abc", while a missing preference returns "" without caching anything.
		if (LoginToken == null || LoginToken.equals("")) {

			String preferenceToken = UserPreferenceUtil.getInstance().getUserPreference(con).getString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, null);

			if (preferenceToken == null) {

				return "";
			} else {

				LoginToken = preferenceToken.split("~")[0];

			}
		}

		return LoginToken;
	}

	public void login(Activity con) {
		SharedPreferences pf = UserPreferenceUtil.getInstance().getUserPreference(con);
		String un = pf.getString(UserPreferenceUtil.USER_PREFERENCE_UN, null);
		String token = pf.getString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "");
		// Example: "abc~xyz" splits into two parts and goes on to the hash check, while an empty
		// token, as left by loginOut, splits into one part and leads to Login.
		String tokens[] = token.split("~");
		if (un == null || tokens.length == 0 || tokens.length == 1) {
			con.startActivity(new Intent(con, Login.class));
			con.overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
			con.finish();
		} else {
			String security = Basic_Util.getInstance().MD5_Encryption(un);
			// The session is resumed only when the hash of the stored username equals the part
			// after "~"; otherwise the token is still cached and the user goes to Login.
			if (security.equals(tokens[1])) {
				Intent intent = new Intent();
				intent.setClass(con, MainActivity.class);
				con.startActivity(intent);
				con.finish();
			} else {
				LoginToken = tokens[0];
				// 进入登录
				con.startActivity(new Intent(con, Login.class));
				con.overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
				con.finish();
			}
		}

	}

	public void login(final String un, final String pw, String companyId, final Activity act, final boolean isSave) {
		// The dialog opens before the request and is closed first thing in the callback, so every
		// outcome closes it.
		ProgressBar_util.startProgressDialog(act, act.getString(R.string.init_login_login), true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", un.trim());
		params.put("password", pw.trim());
		params.put("source", 3 + "");
		params.put("company_id", companyId);
		// Set before any reply arrives, so it holds the untrimmed name even when the login fails.
		GlobalVar.USER_EMAIL = un;
		AQuery aq = new AQuery(act);
		aq.ajax(HttpAddress.LOGIN, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				// A null body is treated as a connection failure.
				if (object == null) {
					Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(object);
					} catch (JSONException e) {
						// The retry drops the first character of the body; if that parse also
						// fails, the outer catch only prints the exception.
						jsonObject = new JSONObject(object.substring(1));
					}
					// 10007: the account belongs to several companies and one must be chosen
					if (jsonObject.getInt("code") != 0 && jsonObject.getInt("code") != 10007) {
						// Any other nonzero code is shown to the user through ShowServiceMessage,
						// keyed by the code as a string.
						ShowServiceMessage.Show(act, jsonObject.getString("code"));
						return;
					}
					if (jsonObject.getInt("code") == 0) {
						enter2App(jsonObject, un, pw, act, isSave);
					} else {
						// company_info maps company id to name; ids and names are collected in the
						// same iteration order, so a list position maps back to its id.
						JSONObject comporyMap = jsonObject.getJSONObject("data").getJSONObject("company_info");
						listDialog = new ListItemDialog(act);

						Iterator<String> it = comporyMap.keys();
						final List<String> keys = new ArrayList<String>();
						List<String> companyNames = new ArrayList<String>();
						while (it.hasNext()) {
							String key = it.next();
							String companyName = comporyMap.getString(key);
							keys.add(key);
							companyNames.add(companyName);
						}
						String[] items = new String[companyNames.size()];
						for (int i = 0; i < items.length; i++) {
							items[i] = companyNames.get(i);
						}
						listDialog.setTitle("请选择公司");
						listDialog.setItems(items, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								String companyId = keys.get(position);
								// Starts a whole new request with the chosen id; another 10007
								// reply would open another list.
								login(un, pw, companyId, act, isSave);

								listDialog.dismiss();
							}
						});
						listDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shared between the callback and the item listener; each company prompt replaces it with a
	 * new dialog.
	 */
	ListItemDialog listDialog;

	public interface LoginOutSucessListener {

		public void sucess();
	}

	public void loginOut(Context context) {

		// 本地清除token
		SharedPreferences preference = UserPreferenceUtil.getInstance().getUserPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		// The stored token is cleared and committed before the server call, but getToken still
		// returns a cached LoginToken, so the server gets the old token; with no cache it sends
		// "".
		editor.putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, "");
		editor.commit();

		AQuery aq = new AQuery(context);
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", getToken(context));
		// The reply is ignored, so the local sign-out stands whatever the server answers.
		aq.ajax(HttpAddress.LOGIN_OUT, param, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {

			}
		});

	}

	private void enter2App(JSONObject jsonObject, String un, String pw, Activity act, boolean isSave) throws JSONException {
		SharedPreferences.Editor editor = UserPreferenceUtil.getInstance().getUserPreference(act).edit();
		// Without isSave, a blank username and a blank password are stored instead.
		if (isSave)
			editor.putString(UserPreferenceUtil.USER_PREFERENCE_UN, un);
		else
			editor.putString(UserPreferenceUtil.USER_PREFERENCE_UN, "");
		UserPreferenceUtil.getInstance().setNameList(act, un, isSave ? pw : "");
		LoginToken = jsonObject.getJSONObject("data").getString("token");
		// Stored as token~MD5(username), the format that login(Activity) and getToken split on
		// "~".
		editor.putString(UserPreferenceUtil.USER_PREFERENCE_TOKEN, LoginToken + "~" + Basic_Util.getInstance().MD5_Encryption(un));
		editor.commit();
		Intent intent = new Intent();
		intent.setClass(act, MainActivity.class);
		act.startActivity(intent);
		// Finishing the calling activity keeps Back from returning to the login screen.
		act.finish();
	}
}
