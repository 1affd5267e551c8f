/*
 * Drives the login screens through Robolectric against the base class's test server, and checks
 * where each attempt leads: the next activity started, the token kept in the user preferences, the
 * toasts shown and the server's hit count. The server and the preference store carry over between
 * steps within a test. The splash-screen test relies on this, since a token saved by one login is
 * read by later splash screens.
 */
package cn.com.pelrovio.projectk.act.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

public class LoginTest extends AppTestBase {

	/**
	 * Reads the value under the TOKEN key. An empty string means nothing was saved, which the
	 * refused-login test asserts.
	 */
	private static String savedToken(Login login) {
		return UserPreferenceUtil.getInstance().getUserPreference(login).getString("TOKEN", "");
	}

	@Test
	public void goodCredentialsOpenTheMainScreenAndKeepTheToken() throws Exception {
		Login login = typeLogin("zhangsan", "123456");
		Intent next = awaitStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The saved token has two parts joined by a tilde. The first part is a token that the
		// server maps back to a member id, and the second is the MD5 of the login name.
		String[] token = savedToken(login).split("~");
		assertEquals("101", server.memberOf(token[0]));
		assertEquals(Basic_Util.getInstance().MD5_Encryption("zhangsan"), token[1]);
		assertTrue(login.isFinishing());
	}

	@Test
	public void anEmptyNameOrPasswordShowsItsToastAndSendsNothing() {
		// Comparing the login request count before and after shows that empty fields are refused
		// on the device and no request is sent.
		int before = server.hits(HttpAddress.LOGIN);
		Login login = typeLogin("", "123456");
		assertEquals(login.getString(R.string.toast_login_umerror), ShadowToast.getTextOfLatestToast());
		// Each call builds a fresh Login. The toast check reads only the latest toast, so it must
		// follow each attempt in turn.
		typeLogin("zhangsan", "");
		assertEquals(login.getString(R.string.toast_login_pwerror), ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.hits(HttpAddress.LOGIN));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordShowsTheServersError() throws Exception {
		Login login = typeLogin("zhangsan", "654321");
		String error = login.getString(R.string.error_10003);
		// The server's refusal arrives asynchronously, so the test polls for the toast instead of
		// asserting at once.
		await("the server's error is shown", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", savedToken(login));
	}

	@Test
	public void anAccountInTwoCompaniesChoosesOneAndLogsInToIt() throws Exception {
		Login login = typeLogin("wangwu", "123456");
		// An account that belongs to more than one company gets a ListItemDialog to choose from
		// instead of a direct login.
		await("the company choice is shown", () -> ShadowDialog.getLatestDialog() instanceof ListItemDialog);
		Dialog choice = ShadowDialog.getLatestDialog();
		ListView list = firstOf(choice.getWindow().getDecorView(), ListView.class);
		int position = 0;
		// The loop has no bound of its own, so the wanted company name must be among the adapter's
		// items.
		while (!"示例贸易有限公司".equals(list.getAdapter().getItem(position))) {
			position++;
		}
		list.performItemClick(null, position, position);
		Intent next = awaitStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The member id differs from the one in the first test, which shows that the token belongs
		// to the chosen company.
		assertEquals("201", server.memberOf(savedToken(login).split("~")[0]));
	}

	@Test
	public void aFirstRunShowsTheGuideAndASavedLoginSkipsTheLoginScreen() throws Exception {
		// A splash screen with nothing saved sends the user to the guide first.
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(GuideVerticalActivity.class.getName(), guide.getComponent().getClassName());
		GuideVerticalActivity guideScreen = Robolectric.buildActivity(GuideVerticalActivity.class, guide).setup().get();
		guideScreen.findViewById(R.id.img_skip).performClick();
		assertEquals(Login.class.getName(), shadowOf(guideScreen).getNextStartedActivity().getComponent().getClassName());

		Login login = typeLogin("zhangsan", "123456");
		awaitStarted(login);
		// After a successful login, a new splash screen finds the saved login, sets
		// GlobalVar.IS_LOGIN_SUCCESS and starts MainActivity directly.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(GlobalVar.IS_LOGIN_SUCCESS);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// A saved token that belongs to another name is no saved login.
		UserPreferenceUtil.getInstance().getUserPreference(login).edit().putString("UN", "lisi").commit();
		// Once UN holds another name, the splash screen clears the flag and starts Login instead.
		SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(GlobalVar.IS_LOGIN_SUCCESS);
		assertEquals(Login.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoginThatDoesNotRememberThePasswordKeepsNone() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// This click comes before the login click, and per the assertion below it leaves the
		// password unremembered.
		login.findViewById(R.id.init_login_saveinfo).performClick();
		((EditText) login.findViewById(R.id.init_login_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.init_login_password)).setText("123456");
		login.findViewById(R.id.init_login_login).performClick();
		awaitStarted(login);
		// getPWbyUM gives an empty string for the name, so no password was stored.
		assertEquals("", UserPreferenceUtil.getInstance().getPWbyUM(login, "zhangsan"));
	}
}
