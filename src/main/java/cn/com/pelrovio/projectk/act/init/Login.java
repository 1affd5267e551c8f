/*
 * Handles sign-in for the app. The layout and checkbox icon are chosen by the package name of a
 * resource class, and the stored language preference is applied to the resources. The username
 * field autocompletes from saved names, and picking a name fills in its stored password. The login
 * button checks that both fields are non-empty and then hands off to Login_util, passing the
 * save-info flag. Other buttons open password recovery or registration, and the options menu
 * clears saved accounts or closes the screen.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Locale;

public class Login extends Activity {
	AQuery aq;
	AutoCompleteTextView acEditV_UM;
	EditText acEditV_PW;
	/**
	 * Starts true, so login details are kept unless the user unticks the box; it is passed to
	 * Login_util.login as isSave.
	 */
	boolean isSave = true;
	View saveLoginInfo, findbackpw, name_delete;
	Button login, register;
	ArrayList<String> NameList;

	class Onclicklistener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {

			// One listener serves four views, told apart by comparing identity with the fields set
			// in init_widget.
			if (view == saveLoginInfo) {
				if (isSave) {
					aq.id(cn.com.pelrovio.projectk.act.R.id.init_login_checkbox).getImageView().setImageResource(R.drawable.botton_danxuan);
					isSave = false;
				} else {

					// The package name of this R class selects one of two pressed icons; if it
					// matches neither, the icon is left as it was but isSave still becomes true.
					if (cn.pelrovio.mobileoffice.act.R.class.getPackage().getName().equals("cn.com.pelrovio.projectk.act")) {

						aq.id(cn.com.pelrovio.projectk.act.R.id.init_login_checkbox).getImageView()
								.setImageResource(R.drawable.botton_danxuan_press);

					} else if (cn.pelrovio.mobileoffice.act.R.class.getPackage().getName().equals("cn.pelrovio.mobileoffice.act")) {

						aq.id(cn.com.pelrovio.projectk.act.R.id.init_login_checkbox).getImageView()
								.setImageResource(R.drawable.botton_danxuan_ctcc_press);

					}

					isSave = true;
				}
			} else if (view == login) {

				String um = aq.id(cn.com.pelrovio.projectk.act.R.id.init_login_username).getEditText().getText().toString();
				String pw = aq.id(cn.com.pelrovio.projectk.act.R.id.init_login_password).getEditText().getText().toString();
				// An empty field shows its toast and stops; a username of only spaces passes here
				// and is trimmed later in Login_util.login.
				if (um == null || um.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.toast_login_umerror, Toast.LENGTH_SHORT).show();
				} else if (pw == null || pw.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.toast_login_pwerror, Toast.LENGTH_SHORT).show();
				} else {
					// Clearing the stored data for this username happens before the request is
					// sent, so it takes place whether or not the login later succeeds.
					Login_util.getInstance().clearCountData(Login.this, um);
					Login_util.getInstance().login(um, pw, "", Login.this, isSave);
				}
			} else if (view == findbackpw) {
				Intent intent = new Intent();
				intent.setClass(Login.this, ModifyPw_AuthAct.class);
				startActivity(intent);
			} else if (view == register) {
				Intent intent = new Intent();
				intent.setClass(Login.this, Register_AuthAct.class);
				startActivity(intent);
			}

		}

	}

	/**
	 * Must run after setContentView, because findViewById needs the inflated layout.
	 */
	private void init_widget() {
		saveLoginInfo = findViewById(R.id.init_login_saveinfo);
		login = (Button) findViewById(R.id.init_login_login);
		register = (Button) findViewById(R.id.init_login_register);
		findbackpw = findViewById(R.id.init_login_findbackpw);
		Onclicklistener onclicklistener = new Onclicklistener();
		saveLoginInfo.setOnClickListener(onclicklistener);
		login.setOnClickListener(onclicklistener);
		register.setOnClickListener(onclicklistener);
		findbackpw.setOnClickListener(onclicklistener);
	}

	public void getprefences() {

		// With the empty default, no branch matches and only the final updateConfiguration call
		// runs.
		String languageType = UserPreferenceUtil.getInstance().getUserPreference(this).getString(UserPreferenceUtil.USER_PREFERENCE_LAN, "");
		Resources resources = getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		if (UserPreferenceUtil.USER_PREFERENCE_LAN_US.equals(languageType)) {
			config.locale = Locale.US; // 英文
			resources.updateConfiguration(config, dm);
		} else if (UserPreferenceUtil.USER_PREFERENCE_LAN_CN.equals(languageType)) {
			config.locale = Locale.SIMPLIFIED_CHINESE; // 中文
			resources.updateConfiguration(config, dm);
		} else if (UserPreferenceUtil.USER_PREFERENCE_LAN_TW.equals(languageType)) {
			// This branch only sets the locale and relies on the unconditional updateConfiguration
			// below to apply it; that call also runs again for the other two branches.
			config.locale = Locale.TAIWAN; // 繁体
		}
		resources.updateConfiguration(config, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same package-name test as the checkbox icon, choosing between the two login layouts.
		if (cn.pelrovio.mobileoffice.act.R.class.getPackage().getName().equals("cn.com.pelrovio.projectk.act")) {

			setContentView(R.layout.init_login);

		} else if (cn.pelrovio.mobileoffice.act.R.class.getPackage().getName().equals("cn.pelrovio.mobileoffice.act")) {
			setContentView(R.layout.init_login_ctcc);

		}
		// 获取语言偏好设置

		getprefences();

		aq = new AQuery(this);
		acEditV_UM = (AutoCompleteTextView) findViewById(R.id.init_login_username);
		acEditV_PW = (EditText) findViewById(R.id.init_login_password);
		name_delete = findViewById(R.id.init_login_username_delete);
		name_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acEditV_UM.getEditableText().clear();
			}
		});
		init_widget();
		// A threshold of 1 shows suggestions after a single typed character.
		acEditV_UM.setThreshold(1);

		// The saved names are read once here, so names saved later appear only when the screen is
		// created again.
		NameList = UserPreferenceUtil.getInstance().getNameList(Login.this);
		Adp_Login_EditText adapter = new Adp_Login_EditText(Login.this, NameList);
		acEditV_UM.setAdapter(adapter);
		acEditV_UM.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked row's login_adp_name text, trimmed, is the key used to look up the
				// stored password.
				TextView name = (TextView) view.findViewById(cn.com.pelrovio.projectk.act.R.id.login_adp_name);
				acEditV_PW.setText(UserPreferenceUtil.getInstance().getPWbyUM(getBaseContext(), name.getText().toString().trim()));
				// 始终隐藏输入法键盘
				InputMethodManager imm = (InputMethodManager) Login.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Login.this.acEditV_PW.getWindowToken(), 0);
			}
		});

		acEditV_UM.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the username also clears the password, so a filled-in password does not
				// stay for another name; the delete button shows only while there is text.
				if (s.length() == 0) {
					acEditV_PW.setText("");
					name_delete.setVisibility(View.GONE);
				} else {
					name_delete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones matched in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.init_login_deletecount);
		menu.add(0, 1, 0, R.string.init_login_loginout);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			UserPreferenceUtil.getInstance().clearCountData(getBaseContext());
			break;
		// Case 1 finishes the screen and falls through to default, which only breaks.
		case 1:
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
