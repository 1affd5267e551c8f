/*
 * Walks the registration and password-reset screens end to end. Each step types into fields and
 * clicks, and the next activity is built from the intent the previous one started, so one test
 * runs from the code check through the company form, invitations, leader choice and app opening to
 * MainActivity. Verification codes are read back from the test server. Server state, such as
 * members, superiors and installed apps, is checked by posting to its HTTP addresses. Replies are
 * asynchronous, so toasts and activity starts are awaited before they are read.
 */
package cn.com.pelrovio.projectk.act.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;

public class RegisterTest extends AppTestBase {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The next screen, built from the intent that this one started. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// Starts follow a server reply, so the start is awaited rather than read once. A start of
		// another class fails here with both class names.
		Intent intent = awaitStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The position of the list's row that shows the text. */
	private static int row(ListView list, String text) {
		int i = 0;
		// Matches against the rendered row view rather than the adapter item, because these rows
		// show composed text. The loop has no bound, so the text must be present.
		while (withText(list.getAdapter().getView(i, null, list), text) == null) {
			i++;
		}
		return i;
	}

	/** Presses a row of the latest list dialog. */
	private static void pick(String item) {
		ListView items = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Unlike row, this compares adapter items directly and fails with a clear message when no
		// item equals the text.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	/** Asks for a code for the mobile, types what the stand-in sent (or the given code) and goes on. */
	private static void verify(Activity auth, String mobile, String code) throws InterruptedException {
		type(auth, R.id.register_phonenumb, mobile);
		auth.findViewById(R.id.register_bt_authcode).performClick();
		// A null from authCode means the server has not yet sent a code to that number.
		await("a code is sent", () -> server.authCode(mobile) != null);
		// A null code types the code the server really sent. Any other value is typed as given, so
		// tests can try short or wrong codes.
		type(auth, R.id.register_authcode, code == null ? server.authCode(mobile) : code);
		auth.findViewById(R.id.register_bt_next).performClick();
	}

	/** The app ids that the member's company has opened. */
	private static String installed(String token) {
		try {
			// Joins every app_id between commas with a leading comma, so one app with id 4 gives
			// ",4," and an empty list gives ",". Any request or JSON failure becomes an
			// AssertionError.
			JSONArray apps = new JSONObject(post(HttpAddress.INSTALLED, "token=" + token)).getJSONArray("data");
			StringBuilder ids = new StringBuilder(",");
			for (int i = 0; i < apps.length(); i++) {
				ids.append(apps.getJSONObject(i).getString("app_id")).append(',');
			}
			return ids.toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aNewCompanyIsRegisteredWithMembersLeadersAndAppsAndItsAdminLandsOnItsGrid() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.init_login_register).performClick();
		Register_AuthAct auth = next(login, Register_AuthAct.class);
		// Null means the code the server actually sent is typed.
		verify(auth, "13900000009", null);
		// The company-or-team choice only appears after the server accepts the code.
		await("the choice of company or team shows", () -> auth.findViewById(R.id.register_lay).getVisibility() == View.VISIBLE);
		auth.findViewById(R.id.register_bt_company).performClick();

		Register_BaseInfoAct form = next(auth, Register_BaseInfoAct.class);
		type(form, R.id.register_complany, "新星科技");
		type(form, R.id.register_username, "xinxing");
		type(form, R.id.register_email, "xinxing@example.com");
		type(form, R.id.register_password, "abc123");
		type(form, R.id.register_repassword, "abc123");
		form.findViewById(R.id.register_bt_next).performClick();

		UserInvitedListAct invite = next(form, UserInvitedListAct.class);
		// Each click adds one person. With the admin, this makes three members on the leader
		// screen.
		for (String[] person : new String[][] { { "钱七", "13900000010" }, { "孙八", "13900000011" } }) {
			type(invite, R.id.userinvited_edt_name, person[0]);
			type(invite, R.id.userinvited_edt_phonenumb, person[1]);
			invite.findViewById(R.id.userinvited_bt_add).performClick();
		}
		invite.findViewById(R.id.title_right).performClick();

		InvitedSucessPageAct invited = next(invite, InvitedSucessPageAct.class);
		invited.findViewById(R.id.invited_bt_setleader).performClick();
		Register_SetLeaderAct leaders = next(invited, Register_SetLeaderAct.class);
		ListView people = (ListView) leaders.findViewById(R.id.init_register_setleader);
		// The count of 3 is the two invited people plus the admin.
		await("the company's members are listed", () -> people.getAdapter().getCount() == 3);
		int qian = row(people, "钱七 [13900000010]");
		people.performItemClick(null, qian, qian);
		UserSelectAct picker = next(leaders, UserSelectAct.class);
		ListView choices = (ListView) picker.findViewById(R.id.micro_chat_memberlist);
		// The picker shows four rows, one more than the three members. Only the admin's row is
		// used.
		assertEquals(4, choices.getAdapter().getCount());
		int admin = row(choices, "xinxing     13900000009");
		choices.performItemClick(null, admin, admin);
		// The picker's result is not delivered by itself here, so its result code and intent are
		// handed to the leaders screen, passing through the base class's handedOver.
		shadowOf(leaders).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), handedOver(shadowOf(picker).getResultIntent()));
		assertEquals(3, people.getAdapter().getCount());
		// The row count is unchanged, and the chosen person's row now ends with an arrow and the
		// admin's name.
		assertNotNull(withText(people.getAdapter().getView(qian, null, people), "钱七 [13900000010]  ->  xinxing"));
		leaders.findViewById(R.id.title_right).performClick();
		await("the next step is offered", () -> ShadowDialog.getLatestDialog() instanceof ListItemDialog);
		pick("进入下一步");

		Register_OpensoftwareAct apps = next(leaders, Register_OpensoftwareAct.class);
		ListView list = (ListView) apps.findViewById(R.id.init_register_setleader);
		// More than ten rows means the app list has loaded from the server.
		await("the apps are listed", () -> list.getAdapter().getCount() > 10);
		int documents = 0;
		while (withText(list.getAdapter().getView(documents, null, list), "文档") == null) {
			documents++;
		}
		list.performItemClick(list.getAdapter().getView(documents, null, list), documents, documents);
		// The admin's token comes from the leaders screen's "token" extra. The exact match means
		// only the app with id 4 may be open.
		String adminToken = leaders.getIntent().getStringExtra("token");
		await("the stand-in opens documents for the company", () -> installed(adminToken).equals(",4,"));
		apps.findViewById(R.id.title_right1).performClick();

		Intent main = awaitStarted(apps);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Login_util's saved token is mapped back to the admin's member id.
		String me = server.memberOf(Login_util.getInstance().getToken(home));
		await("the opened app is on the grid", () -> withText(home.getWindow().getDecorView(), home.getString(R.string.main_center_file)) != null);
		// An app that was not opened must not appear on the grid.
		assertNull(withText(home.getWindow().getDecorView(), home.getString(R.string.wei_email)));
		String token = Login_util.getInstance().getToken(home);
		JSONObject qianInfo = null;
		// Scans member ids upward from the admin's, one request each, until the first invited
		// person is found. The loop has no bound, so that member must exist with a larger id.
		for (int id = Integer.parseInt(me) + 1; qianInfo == null; id++) {
			JSONObject info = new JSONObject(post(HttpAddress.GET_USERINFO, "token=" + token + "&member_id=" + id)).getJSONObject("data");
			qianInfo = "钱七".equals(info.getString("member_name")) ? info : null;
		}
		// Choosing the admin as leader made the admin this member's superior, and the department
		// name is the company's name.
		assertEquals(me, qianInfo.getString("superior_id"));
		assertEquals("新星科技", qianInfo.getString("department_name"));
	}

	@Test
	public void aForgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.init_login_findbackpw).performClick();
		ModifyPw_AuthAct auth = next(login, ModifyPw_AuthAct.class);
		// lisi's mobile has one account, so the reset goes straight on.
		verify(auth, "13800000002", null);
		// A mobile with one account leads straight to the new-password screen.
		ModifyPw_DoAct reset = next(auth, ModifyPw_DoAct.class);
		type(reset, R.id.register_password, "newpass");
		type(reset, R.id.register_repassword, "newpass");
		reset.findViewById(R.id.register_bt_next).performClick();
		// The confirmation toast follows the server reply, and the reset screen then starts Login.
		await("the change is confirmed", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Login.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

		// The old password now gets the same server error as any wrong password, while the new one
		// reaches MainActivity.
		Login old = typeLogin("lisi", "123456");
		await("the old password is refused", () -> old.getString(R.string.error_10003).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MainActivity.class.getName(), awaitStarted(typeLogin("lisi", "newpass")).getComponent().getClassName());
	}

	@Test
	public void theCodeStepsRefuseWrongInput() throws Exception {
		Register_AuthAct auth = Robolectric.buildActivity(Register_AuthAct.class).setup().get();
		// A five-digit number is refused on the device, with a toast and no code sent.
		type(auth, R.id.register_phonenumb, "12345");
		auth.findViewById(R.id.register_bt_authcode).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// A real code is sent first, then a two-character code is refused on the device before any
		// check with the server.
		verify(auth, "13900000012", "12");
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// Picks a four-digit code that surely differs from the one sent, so the refusal comes from
		// the server. If the sent code is 0000, then 1111 is typed, otherwise 0000.
		String wrong = "0000".equals(server.authCode("13900000012")) ? "1111" : "0000";
		type(auth, R.id.register_authcode, wrong);
		auth.findViewById(R.id.register_bt_next).performClick();
		await("a wrong code is refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code keeps the company-or-team choice hidden.
		assertTrue(auth.findViewById(R.id.register_lay).getVisibility() != View.VISIBLE);

		ModifyPw_AuthAct reset = Robolectric.buildActivity(ModifyPw_AuthAct.class).setup().get();
		type(reset, R.id.register_phonenumb, "13900000099");
		reset.findViewById(R.id.register_bt_authcode).performClick();
		await("an unknown mobile is refused", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// A mobile with no account gets no code at all.
		assertNull(server.authCode("13900000099"));
	}

	@Test
	public void theCompanyFormChecksItsFieldsAndATakenAccountIsRefused() throws Exception {
		Register_AuthAct auth = Robolectric.buildActivity(Register_AuthAct.class).setup().get();
		verify(auth, "13900000013", null);
		await("the choice of company or team shows", () -> auth.findViewById(R.id.register_lay).getVisibility() == View.VISIBLE);
		auth.findViewById(R.id.register_bt_team).performClick();
		Register_BaseInfoAct form = next(auth, Register_BaseInfoAct.class);
		// Each row gives the company, email, password, user name and repeated password, followed
		// by the expected toast. Each row breaks exactly one check, so the toast shows which check
		// caught it.
		String[][] cases = { { "", "a@b.com", "p", "u", "p", "请输入团队名" }, { "队", "ab", "p", "u", "p", "请输入正确的Email" },
				{ "队", "a@b.com", "", "u", "", "请输入密码" }, { "队", "a@b.com", "p", "", "p", "请输入用户" },
				{ "队", "a@b.com", "p", "u", "q", "两次密码不一致，请检查" } };
		for (String[] c : cases) {
			type(form, R.id.register_complany, c[0]);
			type(form, R.id.register_email, c[1]);
			type(form, R.id.register_password, c[2]);
			type(form, R.id.register_username, c[3]);
			type(form, R.id.register_repassword, c[4]);
			form.findViewById(R.id.register_bt_next).performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// The fields still hold the last case. Fixing the user name and the repeat leaves a valid
		// form whose only problem is an account name that is already taken, which only the server
		// can report.
		type(form, R.id.register_username, "zhangsan");
		type(form, R.id.register_repassword, "p");
		form.findViewById(R.id.register_bt_next).performClick();
		await("the taken account is refused", () -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
