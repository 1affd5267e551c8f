package cn.com.pelrovio.projectk.act.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.http.HttpAddress;

/**
 * Advanced attendance (home grid entry 23) against the server stand-in. Company 2 has it: 赵六
 * (zhaoliu, on shifts), 孙七 (sunqi, fixed hours) and their superior 王五 (wangwu, no schedule).
 */
public class KaoqinTest extends AppTestBase {

	private static final String TODAY = LocalDate.now().toString();

	/** Logs in (wangwu into company 2) and opens the module from the home grid. */
	private static ActivityController<ClockingAct> open(String account, String memberId) throws Exception {
		MainActivity main;
		if ("wangwu".equals(account)) {
			Login login = typeLogin("wangwu", "123456");
			await("the company choice", () -> ShadowDialog.getLatestDialog() != null
					&& firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
			ListView companies = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
			int position = 0;
			while (!"示例贸易有限公司".equals(companies.getAdapter().getItem(position))) {
				position++;
			}
			companies.performItemClick(null, position, position);
			awaitStarted(login);
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		} else {
			main = home(account);
		}
		openModule(main, memberId, R.string.main_center_kaoqin);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ClockingAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ClockingAct.class, intent).setup();
	}

	/** The position of the module's menu row that reads the string, or -1. */
	private static int menuRow(ClockingAct act, int name) {
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (act.getString(name).equals(((SlideMenuBean) list.getAdapter().getItem(i)).getContent())) {
				return i;
			}
		}
		return -1;
	}

	/** Presses the module's menu row that reads the string. */
	private static void menu(ClockingAct act, int name) {
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		int i = menuRow(act, name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The text of the highlighted menu row. */
	private static String selectedRow(ClockingAct act) {
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.contact_main_item_p) {
				return ((SlideMenuBean) list.getAdapter().getItem(i)).getContent();
			}
		}
		return null;
	}

	/** The screen that the module shows now (the one fragment view not hidden). */
	private static View shown(ClockingAct act) {
		ViewGroup content = (ViewGroup) act.findViewById(R.id.sliding_content);
		View shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			shown = content.getChildAt(i).getVisibility() == View.VISIBLE ? content.getChildAt(i) : shown;
		}
		return shown;
	}

	/** The list under root with a row (adapter position, headers counted) showing the text: {list, position}; or null. */
	private static Object[] row(View root, String text) {
		if (root instanceof ListView && root.getVisibility() == View.VISIBLE) {
			ListView list = (ListView) root;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				if (item != null && withText(item, text) != null) {
					return new Object[] { list, i, item };
				}
			}
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			Object[] found = row(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void awaitText(View root, String text) throws InterruptedException {
		await("shown: " + text, () -> withText(root, text) != null);
	}

	private static void awaitToast(String text) throws InterruptedException {
		await("toast: " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks the stand-in as the app does, with the token of the member logged in now. */
	private static JSONObject ask(Activity any, String url, String form) throws Exception {
		String reply = post(url, "token=" + Login_util.getInstance().getToken(any) + "&" + form);
		return new JSONObject(reply);
	}

	/** A member's token from the stand-in's login. */
	private static String tokenOf(String account, String company) throws Exception {
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456&company_id=" + company))
				.getJSONObject("data").getString("token");
	}

	private static void pressPositive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theGridOpensTheRecordsAndAMissedPointIsMadeUp() throws Exception {
		ActivityController<ClockingAct> controller = open("zhaoliu", "205");
		ClockingAct act = controller.get();
		View records = shown(act);
		awaitText(records, "夜班上班[签到]：0:00 (忘记打卡)");
		View point = withText(records, "夜班上班[签到]：0:00 (忘记打卡)");
		while (((View) point.getParent()).getId() != R.id.checkin_list_wrapper) {
			point = (View) point.getParent();
		}
		point.performClick();
		records.findViewById(R.id.btn_buka).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals("夜班上班", intent.getStringExtra("checkin_point"));

		BuKaSubmitAct submit = Robolectric.buildActivity(BuKaSubmitAct.class, intent).setup().get();
		submit.findViewById(R.id.title_right).performClick();
		assertEquals(act.getString(R.string.clocking_check_content), ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.clocking_submit_apply_edit)).setText("夜班忘记打卡");
		submit.findViewById(R.id.title_right).performClick();
		awaitToast("补卡成功");
		assertTrue(submit.isFinishing());

		JSONObject today = ask(act, HttpAddress.KAOQIN_WORK_RECORD, "year=" + TODAY.substring(0, 4) + "&month=" + TODAY.substring(5, 7))
				.getJSONObject("data").getJSONObject(TODAY);
		assertEquals(0, today.getJSONObject("action").getInt("active"));
		controller.pause().resume();
		await("the record reloads: the make-up waits", () -> records.findViewById(R.id.btn_buka).getVisibility() == View.GONE
				&& withText(records, "夜班上班[签到]：0:00 (忘记打卡)") != null);
		assertTrue(menuRow(act, R.string.clocking_work_plan) > 0);
	}
}
