/*
 * Drives the attendance module end to end under Robolectric, checking both what each screen shows
 * and what the server returns afterwards through post. Each test logs in as one of three company-2
 * accounts (zhaoliu2 on shifts, sunqi on fixed hours, wangwu with no schedule), opens ClockingAct
 * from the home grid or a feed message, and then presses views. Helpers find rows and views by
 * their text, and they wait with await because replies arrive asynchronously. Screens never start
 * the activities they ask for here, so each test takes the next started intent and builds that
 * activity itself. The order press, then getNextStartedActivity, then buildActivity therefore
 * matters throughout.
 */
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
 * (zhaoliu2, on shifts), 孙七 (sunqi, fixed hours) and their superior 王五 (wangwu, no schedule).
 */
public class KaoqinTest extends AppTestBase {

	/**
	 * Computed once when the class loads, in yyyy-mm-dd form. substring(0, 4) yields the year and
	 * substring(5, 7) the two-digit month, which is how every request below builds its year and
	 * month fields.
	 */
	private static final String TODAY = LocalDate.now().toString();

	/** Logs in (wangwu into company 2) and opens the module from the home grid. */
	private static ActivityController<ClockingAct> open(String account, String memberId) throws Exception {
		// Both branches assign main, so openModule always gets a logged-in home screen.
		MainActivity main;
		// Only the wangwu login shows a company list, so this account is logged in by hand and the
		// other accounts go through home.
		if ("wangwu".equals(account)) {
			Login login = typeLogin("wangwu", "123456");
			// The wait needs a ListView inside the latest dialog, not just any dialog, because the
			// list is filled only after the login reply.
			await("the company choice", () -> ShadowDialog.getLatestDialog() != null
					&& firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
			ListView companies = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
			int position = 0;
			// Steps through adapter positions until the wanted company name matches. If it never
			// matches, getItem runs past the end and throws instead of looping forever.
			while (!"示例贸易有限公司".equals(companies.getAdapter().getItem(position))) {
				position++;
			}
			// Passes a null view and uses the position as the id as well; the click handler only
			// needs the position.
			companies.performItemClick(null, position, position);
			// Waits until the login screen has started its next activity. MainActivity is then
			// built directly, not from that intent.
			awaitStarted(login);
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		} else {
			main = home(account);
		}
		// Opens the grid entry named by the string for the given member id, which makes the home
		// screen start ClockingAct.
		openModule(main, memberId, R.string.main_center_kaoqin);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The started intent must target ClockingAct. It is then built with setup, so create,
		// start and resume have all run before the test presses anything.
		assertEquals(ClockingAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ClockingAct.class, intent).setup();
	}

	/** The position of the module's menu row that reads the string, or -1. */
	private static int menuRow(ClockingAct act, int name) {
		// The module's menu lives in the sliding menu, so it is reached through getSlidChildView
		// rather than findViewById.
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares the resolved string with the row's SlideMenuBean content, so the match
			// follows the app's current language resources.
			if (act.getString(name).equals(((SlideMenuBean) list.getAdapter().getItem(i)).getContent())) {
				return i;
			}
		}
		// Tests rely on -1 to prove a row is absent, and on a result above 0 to prove a row exists
		// and is not the first row.
		return -1;
	}

	/** Presses the module's menu row that reads the string. */
	private static void menu(ClockingAct act, int name) {
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		int i = menuRow(act, name);
		// Builds a fresh row view to pass as the clicked view. If the row is missing, menuRow
		// gives -1 and getView throws, so call this only for rows a test expects.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Idles the main looper so the fragment switch the click posts has run before the caller
		// looks at shown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The text of the highlighted menu row. */
	private static String selectedRow(ClockingAct act) {
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row counts as highlighted when its background was created from
			// contact_main_item_p. Because the row is rebuilt by getView, this reflects the
			// adapter's selection state rather than stale views.
			if (shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.contact_main_item_p) {
				return ((SlideMenuBean) list.getAdapter().getItem(i)).getContent();
			}
		}
		// Null when no row carries the highlight.
		return null;
	}

	/** The screen that the module shows now (the one fragment view not hidden). */
	private static View shown(ClockingAct act) {
		ViewGroup content = (ViewGroup) act.findViewById(R.id.sliding_content);
		View shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			// The last visible child wins; if every child is hidden, shown stays null.
			shown = content.getChildAt(i).getVisibility() == View.VISIBLE ? content.getChildAt(i) : shown;
		}
		return shown;
	}

	/** The list under root with a row (adapter position, headers counted) showing the text: {list, position}; or null. */
	private static Object[] row(View root, String text) {
		// Only rows on screen are children of a ListView, so every adapter position, headers
		// included, is inflated through getView to search them all.
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				if (item != null && withText(item, text) != null) {
					// The third element is the inflated row. Callers pass it as the clicked view
					// and use element 1 as both position and id.
					return new Object[] { list, i, item };
				}
			}
		}
		// When no list row matches, the search recurses depth-first into children, and the first
		// match in child order is returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			Object[] found = row(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void awaitText(View root, String text) throws InterruptedException {
		// Polls until some view under root shows exactly this text.
		await("shown: " + text, () -> withText(root, text) != null);
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Only the latest toast is compared. A toast with the same text shown earlier satisfies
		// the wait at once, which is why one test resets ShadowToast before pressing again.
		await("toast: " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks the stand-in as the app does, with the token of the member logged in now. */
	private static JSONObject ask(Activity any, String url, String form) throws Exception {
		// The token is read through the given activity, so it belongs to whoever logged in last.
		// The form is appended raw, so callers must URL-encode values with spaces or non-ASCII
		// text.
		String reply = post(url, "token=" + Login_util.getInstance().getToken(any) + "&" + form);
		return new JSONObject(reply);
	}

	/** A member's token from the stand-in's login. */
	private static String tokenOf(String account, String company) throws Exception {
		// Logs in straight against the server with the shared password and returns data.token. The
		// app's own session is left untouched, so the test can act as a second member.
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456&company_id=" + company))
				.getJSONObject("data").getString("token");
	}

	/** Presses a picker's or a list's own wrapper and takes the dialog it shows. */
	private static Dialog dialogOf(View opener) throws InterruptedException {
		// Remembers the current dialog so the wait only accepts one that this press opened.
		Dialog before = ShadowDialog.getLatestDialog();
		opener.performClick();
		// The new dialog must also be showing, not merely created.
		await("a dialog opens", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The application form as the module's header "write" icon opens it on the shown list, with its type picked and both times set. */
	private static ExtraWorkApply form(ClockingAct act, String type) throws Exception {
		// The header's right icon opens the form for whichever list is shown, so the caller picks
		// leave, overtime or outwork through the menu first.
		act.mClockingHeadView.mRightIcon.performClick();
		ExtraWorkApply form = Robolectric.buildActivity(ExtraWorkApply.class, shadowOf(act).getNextStartedActivity()).setup().get();
		// A null type skips the type dialog; the outwork test passes null.
		if (type != null) {
			ListView types = (ListView) dialogOf(form.findViewById(R.id.clocking_extra_work_apply_type_wrapper)).findViewById(R.id.select_type_list_listview);
			// The type list fills asynchronously, so its row is awaited before it is searched.
			await("the types are listed", () -> row(types, type) != null);
			Object[] found = row(types, type);
			types.performItemClick((View) found[2], (Integer) found[1], (Integer) found[1]);
		}
		((AlertDialog) dialogOf(form.findViewById(R.id.clocking_extra_work_apply_startime_wrapper))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((AlertDialog) dialogOf(form.findViewById(R.id.clocking_extra_work_apply_endtime_wrapper))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the form handles both choices, for example by asking the server to
		// count leave hours, before it is returned.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return form;
	}

	/**
	 * Assumes the view with this id is a TextView or a subclass of it.
	 */
	private static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows of one's list of a kind (1 leave, 2 overtime, 5 outwork) this year, from the stand-in. */
	private static JSONArray applications(Activity any, int type) throws Exception {
		// Asks for one kind of application over the whole current year and returns the data array
		// as it comes.
		return ask(any, HttpAddress.KAOQIN_EXTRA_WORK, "type=" + type + "&action_time=" + TODAY.substring(0, 4)).getJSONArray("data");
	}

	private static JSONObject withContent(JSONArray rows, String content) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			// Returns the first row whose content matches exactly. A null result is how tests
			// prove a withdrawn application is gone.
			if (content.equals(rows.getJSONObject(i).getString("content"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Long-presses the list row showing the text, confirms the dialog that asks, and waits for the app's answer. */
	private static void withdraw(ClockingAct act, String rowText, String question) throws Exception {
		// The list reloads asynchronously after resume, so the row is awaited before its long
		// press.
		await("the row is listed", () -> row(shown(act), rowText) != null);
		Object[] found = row(shown(act), rowText);
		ListView list = (ListView) found[0];
		// Calls the long-click listener directly, with the inflated row and its position as the
		// id, rather than simulating a gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, (View) found[2], (Integer) found[1], (Integer) found[1]);
		// The confirmation dialog must ask this exact question before it is accepted.
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), question));
		pressPositive();
		awaitToast("撤消成功");
	}

	/**
	 * Assumes the latest dialog is an AlertDialog.
	 */
	private static void pressPositive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theGridOpensTheRecordsAndAMissedPointIsMadeUp() throws Exception {
		// Member 205 is the account on shifts.
		ActivityController<ClockingAct> controller = open("zhaoliu2", "205");
		ClockingAct act = controller.get();
		View records = shown(act);
		awaitText(records, "夜班上班[签到]：0:00 (忘记打卡)");
		View point = withText(records, "夜班上班[签到]：0:00 (忘记打卡)");
		// Climbs from the text view until the parent is checkin_list_wrapper. The click then lands
		// on the whole point row, which is what selects the point.
		while (((View) point.getParent()).getId() != R.id.checkin_list_wrapper) {
			point = (View) point.getParent();
		}
		point.performClick();
		// The make-up button carries the selected point's title as the checkin_point extra.
		records.findViewById(R.id.btn_buka).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals("夜班上班", intent.getStringExtra("checkin_point"));

		BuKaSubmitAct submit = Robolectric.buildActivity(BuKaSubmitAct.class, intent).setup().get();
		// With the reason empty, submit only shows the check-content toast and sends nothing.
		submit.findViewById(R.id.title_right).performClick();
		assertEquals(act.getString(R.string.clocking_check_content), ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.clocking_submit_apply_edit)).setText("夜班忘记打卡");
		submit.findViewById(R.id.title_right).performClick();
		awaitToast("补卡成功");
		assertTrue(submit.isFinishing());

		// Reads today's record straight from the server. After submitting, the day's action has
		// active 0.
		JSONObject today = ask(act, HttpAddress.KAOQIN_WORK_RECORD, "year=" + TODAY.substring(0, 4) + "&month=" + TODAY.substring(5, 7))
				.getJSONObject("data").getJSONObject(TODAY);
		assertEquals(0, today.getJSONObject("action").getInt("active"));
		// Pausing and resuming makes the records reload. The button must then be gone while the
		// point still reads as missed.
		controller.pause().resume();
		await("the record reloads: the make-up waits", () -> records.findViewById(R.id.btn_buka).getVisibility() == View.GONE
				&& withText(records, "夜班上班[签到]：0:00 (忘记打卡)") != null);
		// A value above 0 shows the plan row is present for a member on shifts and is not the
		// menu's first row.
		assertTrue(menuRow(act, R.string.clocking_work_plan) > 0);
	}

	@Test
	public void theApproverAgreesOrRefusesWithAReasonAndTheApplicantSeesIt() throws Exception {
		// Member 201, wangwu, is the approver.
		ClockingAct act = open("wangwu", "201").get();
		menu(act, R.string.clocking_wait_approved);
		await("the make-up waits", () -> row(shown(act), "申请类型:补卡(上午上班)") != null);
		((View) row(shown(act), "申请类型:补卡(上午上班)")[2]).findViewById(R.id.approval_agree).performClick();
		awaitToast("操作成功");
		// Also requires the overtime row to remain, so the wait cannot pass on an empty list that
		// is still loading.
		await("it leaves the list", () -> row(shown(act), "申请类型:补卡(上午上班)") == null && row(shown(act), "申请类型:加班(周末)") != null);
		// The applicant's own token is needed to read the applicant's record.
		String sunqi = tokenOf("sunqi", "2");
		JSONObject record = new JSONObject(post(HttpAddress.KAOQIN_WORK_RECORD, "token=" + sunqi + "&year=" + TODAY.substring(0, 4)
				+ "&month=" + TODAY.substring(5, 7))).getJSONObject("data").getJSONObject(TODAY);
		assertEquals("上午上班", record.getJSONArray("checkin_point_data").getJSONObject(0).getString("title"));
		assertEquals("5", record.getJSONArray("checkin_point_data").getJSONObject(0).getString("result"));

		((View) row(shown(act), "申请类型:加班(周末)")[2]).findViewById(R.id.approval_denied).performClick();
		// Pressing refuse opens a dialog that asks for a reason.
		Dialog refusal = ShadowDialog.getLatestDialog();
		// An empty reason is rejected locally with the check-content toast.
		refusal.findViewById(R.id.approval_confirm).performClick();
		assertEquals(act.getString(R.string.clocking_check_content), ShadowToast.getTextOfLatestToast());
		((EditText) refusal.findViewById(R.id.approval_edit)).setText("本周已安排盘点");
		// Clears the earlier success toast from the agree step so the next awaitToast waits for a
		// new one.
		ShadowToast.reset();
		refusal.findViewById(R.id.approval_confirm).performClick();
		awaitToast("操作成功");
		// Reads the overtime list as the applicant and takes the row whose content matches.
		JSONObject overtime = withContent(new JSONObject(post(HttpAddress.KAOQIN_EXTRA_WORK, "token=" + sunqi + "&type=2&action_time="
				+ TODAY.substring(0, 4))).getJSONArray("data"), "盘点库存");
		// Refusal leaves active at 2, and the typed reason is stored in action_content.
		assertEquals(2, overtime.getInt("active"));
		assertEquals("本周已安排盘点", overtime.getString("action_content"));

		// The approved list shows both items with their outcome text.
		menu(act, R.string.clocking_have_been_approved);
		await("what I approved", () -> row(shown(act), "补卡(上午上班)") != null && row(shown(act), "加班(周末)") != null);
		assertNotNull(withText((View) row(shown(act), "补卡(上午上班)")[2], "已通过"));
		assertNotNull(withText((View) row(shown(act), "加班(周末)")[2], "已拒绝"));
	}

	@Test
	public void passingOnWithoutASuperiorOrApprovingWhatWasHandledMeanwhileIsRefused() throws Exception {
		String sunqi = tokenOf("sunqi", "2");
		// Files an outwork application (type 5) as sunqi straight on the server so it waits for
		// wangwu. The content is URL-encoded, and the + in each time encodes a space.
		post(HttpAddress.KAOQIN_APPLY, "token=" + sunqi + "&action_type_id=5&content=" + URLEncoder.encode("送货上门", "UTF-8")
				+ "&start_time=" + TODAY + "+10:00&end_time=" + TODAY + "+12:00");
		ClockingAct act = open("wangwu", "201").get();
		menu(act, R.string.clocking_wait_approved);
		await("the outwork waits", () -> row(shown(act), "申请理由:\n送货上门") != null);
		Object[] found = row(shown(act), "申请理由:\n送货上门");
		((View) found[2]).findViewById(R.id.approval_processing).performClick();
		// Passing the item on as wangwu produces the error_23005 toast.
		awaitToast(act.getString(R.string.error_23005));
		// Takes the action_id from the adapter item at the found position, so it is the same
		// application the row shows.
		int id = ((cn.com.pelrovio.projectk.domain.ClockingApply) ((ListView) found[0]).getAdapter().getItem((Integer) found[1])).getAction_id();
		// Approves the application through the server directly (code 0 means accepted), which
		// leaves the on-screen row stale.
		assertEquals(0, ask(act, HttpAddress.KAOQIN_APPROVAL, "status=1&action_id=" + id).getInt("code"));
		((View) found[2]).findViewById(R.id.approval_agree).performClick();
		// Agreeing on the stale row now produces the error_23002 toast.
		awaitToast(act.getString(R.string.error_23002));
	}

	@Test
	public void feedEntriesOpenTheScreenAndMenuRowTheyName() throws Exception {
		MainActivity main = home("zhaoliu2");
		// Waits until the profile sets the member id before any feed intent is built.
		await("the profile arrives", () -> "205".equals(cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id));
		// Each pair holds a message type id and the menu row it must highlight. screens holds the
		// matching fragment class at the same index.
		int[][] entries = { { 92, R.string.clocking_work_plan }, { 61, R.string.clocking_work_plan }, { 75, R.string.clocking_leave_recode },
				{ 76, R.string.clocking_extrawork_recode }, { 79, R.string.clocking_outwork_apply }, { 80, R.string.clocking_wait_approved } };
		Class<?>[] screens = { WorkPlanFragment.class, WorkPlanFragment.class, LeaveFragment.class, ExtraWorkFragment.class,
				OutworkApplyFragment.class, WaitMeApprovalListFragment.class };
		for (int i = 0; i < entries.length; i++) {
			// The same extra JSON serves every type; enterToDetial builds the intent from the type
			// id and this JSON.
			Intent intent = AppMessageID2Str.enterToDetial(main, 0, entries[i][0], "{\"leave_member_name\":\"王五\",\"type\":1}");
			ClockingAct act = Robolectric.buildActivity(ClockingAct.class, intent).setup().get();
			// The fragment placed in sliding_content must be of the expected class.
			assertTrue(screens[i].isInstance(act.getSupportFragmentManager().findFragmentById(R.id.sliding_content)));
			assertEquals(act.getString(entries[i][1]), selectedRow(act));
		}
		// Type 77 with a date opens the records on that day; two days back, that day's night shift
		// shows as late.
		String day = LocalDate.now().minusDays(2).toString();
		Intent intent = AppMessageID2Str.enterToDetial(main, 0, 77, "{\"leave_member_name\":\"王五\",\"type\":1,\"date\":\"" + day + "\"}");
		ClockingAct act = Robolectric.buildActivity(ClockingAct.class, intent).setup().get();
		assertEquals(act.getString(R.string.clocking_clocking_recode), selectedRow(act));
		awaitText(shown(act), "夜班上班[签到]：0:00 (迟到)");
	}

	@Test
	public void aFixedMembersLeaveHoursComeFromTheServer() throws Exception {
		// Member 206, sunqi, works fixed hours, so the work plan row is absent.
		ActivityController<ClockingAct> controller = open("sunqi", "206");
		ClockingAct act = controller.get();
		assertEquals(-1, menuRow(act, R.string.clocking_work_plan));
		menu(act, R.string.clocking_leave_recode);
		act.mClockingHeadView.mRightIcon.performClick();
		// Builds the form with no picks, so submitting it fails first on the missing start time.
		ExtraWorkApply empty = Robolectric.buildActivity(ExtraWorkApply.class, shadowOf(act).getNextStartedActivity()).setup().get();
		empty.findViewById(R.id.title_right).performClick();
		assertEquals(act.getString(R.string.clocking_check_starttime), ShadowToast.getTextOfLatestToast());

		ExtraWorkApply form = form(act, "年假");
		// For a fixed member the server fills in the hours. With the preset times this gives 1 day
		// and 0 hours, stored as 8 hours below.
		await("the server counts the hours", () -> "1".equals(text(form, R.id.clocking_extra_apply_day)));
		assertEquals("0", text(form, R.id.clocking_extra_apply_hour));
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("回老家");
		form.findViewById(R.id.title_right).performClick();
		await("the form closes", form::isFinishing);
		JSONObject leave = withContent(applications(act, 1), "回老家");
		assertEquals("年假", leave.getString("type_name"));
		assertEquals("8", leave.getString("action_run_time"));
		controller.pause().resume();
		// Pausing and resuming reloads the leave list, and the new row shows as pending.
		await("the list shows it", () -> row(shown(act), "备注理由:回老家") != null);
		assertNotNull(withText((View) row(shown(act), "备注理由:回老家")[2], "审核中"));
	}

	@Test
	public void aMemberOnShiftsTypesTheLeaveDaysOrHours() throws Exception {
		// Member 205 works shifts, so the days or hours are typed by hand.
		ClockingAct act = open("zhaoliu2", "205").get();
		menu(act, R.string.clocking_leave_recode);
		ExtraWorkApply form = form(act, "事假");
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("看病");
		form.findViewById(R.id.title_right).performClick();
		// With neither days nor hours typed, submit stops on the check_day toast.
		assertEquals(act.getString(R.string.clocking_check_day), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.clocking_extra_apply_hour)).setText("30");
		form.findViewById(R.id.title_right).performClick();
		// 30 hours is over the 24-hour limit and gives the check_hour24 toast; 4 passes.
		assertEquals(act.getString(R.string.clocking_check_hour24), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.clocking_extra_apply_hour)).setText("4");
		form.findViewById(R.id.title_right).performClick();
		await("the form closes", form::isFinishing);
		assertEquals("4", withContent(applications(act, 1), "看病").getString("action_run_time"));
	}

	@Test
	public void overtimeIsAskedForAndWithdrawn() throws Exception {
		ActivityController<ClockingAct> controller = open("sunqi", "206");
		ClockingAct act = controller.get();
		menu(act, R.string.clocking_extrawork_recode);
		ExtraWorkApply form = form(act, "平时");
		// For a fixed member's ordinary overtime the form presets 8 hours.
		assertEquals("8", text(form, R.id.clocking_extra_apply_hour));
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("赶制报价单");
		form.findViewById(R.id.title_right).performClick();
		await("the form closes", form::isFinishing);
		// A new application has active 0 until someone decides on it.
		assertEquals(0, withContent(applications(act, 2), "赶制报价单").getInt("active"));
		// Reloads the list so withdraw finds the new row.
		controller.pause().resume();
		withdraw(act, "备注理由:赶制报价单", "是否要撤消加班?");
		assertNull(withContent(applications(act, 2), "赶制报价单"));
	}

	@Test
	public void outworkIsAskedForAndWithdrawn() throws Exception {
		ActivityController<ClockingAct> controller = open("zhaoliu2", "205");
		ClockingAct act = controller.get();
		menu(act, R.string.clocking_outwork_apply);
		// Outwork has no type to choose, so null skips the type dialog.
		ExtraWorkApply form = form(act, null);
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("去仓库验货");
		form.findViewById(R.id.title_right).performClick();
		await("the form closes", form::isFinishing);
		assertNotNull(withContent(applications(act, 5), "去仓库验货"));
		controller.pause().resume();
		// The outwork row's withdraw dialog asks with this text, and withdraw checks it exactly.
		withdraw(act, "备注理由:去仓库验货", "是否要撤消请假?");
		assertNull(withContent(applications(act, 5), "去仓库验货"));
	}

	@Test
	public void todaysAbsenceListsWhoIsOnApprovedLeave() throws Exception {
		ClockingAct act = open("sunqi", "206").get();
		menu(act, R.string.clocking_today_out_work);
		// Both members on approved leave today must be listed, each with its leave type.
		await("the absent are listed", () -> row(shown(act), "赵六") != null && row(shown(act), "孙七") != null);
		assertNotNull(withText((View) row(shown(act), "赵六")[2], "事假"));
		assertNotNull(withText((View) row(shown(act), "孙七")[2], "调休"));
	}

	@Test
	public void aManagerSwitchesTheOverviewToAMember() throws Exception {
		ClockingAct act = open("wangwu", "201").get();
		menu(act, R.string.clocking_overview);
		// The manager's own month appears first, showing 0 days.
		await("his own month", () -> withText(shown(act), "0天") != null);
		// The arrow becomes visible only once the member list has arrived, so it is awaited before
		// the press.
		await("his members arrive", () -> act.findViewById(R.id.clocking_head_arrow).getVisibility() == View.VISIBLE);
		act.findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		// The popup's content view is itself the member ListView.
		ListView members = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Object[] sunqi = row(members, "孙七");
		assertNotNull(row(members, "赵六"));
		members.performItemClick((View) sunqi[2], (Integer) sunqi[1], (Integer) sunqi[1]);
		// Fetches member 206's overview for this year, and the test expects the last element to be
		// the current month.
		JSONArray months = ask(act, HttpAddress.KAOQIN_OVERVIEW, "member_id=206&year=" + TODAY.substring(0, 4)).getJSONArray("data");
		JSONObject month = months.getJSONObject(months.length() - 1);
		assertEquals(LocalDate.now().getMonthValue(), month.getInt("statistics_month"));
		// work_day is parsed to an int, so a value such as "05" is expected on screen as 5天.
		// late_num is shown as it comes.
		awaitText(shown(act), Integer.parseInt(month.getString("work_day")) + "天");
		assertNotNull(withText(shown(act), month.getString("late_num") + "次"));
		// After the switch, the header title shows the chosen member.
		assertEquals("孙七", text(act, R.id.clocking_head_title));
	}

	@Test
	public void thePlanShowsTheShiftsOfAMemberOnShifts() throws Exception {
		ClockingAct act = open("zhaoliu2", "205").get();
		menu(act, R.string.clocking_work_plan);
		// The plan lists the shift's check-in and check-out times.
		awaitText(shown(act), "夜班上班[签到]：0:00 ");
		assertNotNull(withText(shown(act), "夜班下班[签退]：8:00 "));
	}

	@Test
	public void aChangedPlanOpensFromTheFeedOnThePlan() throws Exception {
		MainActivity main = home("zhaoliu2");
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		// The feed entry names the plan change over two days either side of today.
		String text = "王五更新了" + LocalDate.now().minusDays(2) + "至" + LocalDate.now().plusDays(2) + "的排班记录";
		await("the feed tells of the change", () -> row(feed, text) != null);
		Object[] found = row(feed, text);
		feed.performItemClick((View) found[2], (Integer) found[1], (Integer) found[1]);
		// Clicking the feed row starts ClockingAct, and the test builds it from that intent.
		ClockingAct act = Robolectric.buildActivity(ClockingAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(act.getString(R.string.clocking_work_plan), selectedRow(act));
		awaitText(shown(act), "夜班上班[签到]：0:00 ");
		// The server must hold a message for member 205 from app 23 with type 92.
		assertTrue(server.rows("messages").contains("\"member_id\":\"205\",\"app_id\":23,\"type_id\":92"));
	}

	/** The phone's media store as far as a camera request asks it (to scan the file it is to fill): the file keeps its path. */
	public static class MediaStoreOfThePhone extends android.content.ContentProvider {
		/**
		 * Answers the media store call a camera request makes with the file's own Uri under
		 * EXTRA_STREAM, so the path stays as asked. The other methods do nothing and return empty
		 * values.
		 */
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider count as created.
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** Takes the picture that the check-in screen asks the camera app for, as the camera hands it back. */
	private static void takePicture(ClockingAct act) throws Exception {
		// Registers the provider under MediaStore.AUTHORITY so the app's media store calls reach
		// it.
		Robolectric.buildContentProvider(MediaStoreOfThePhone.class).create(MediaStore.AUTHORITY);
		// Marks external storage as mounted for the app's photo handling.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Pressing the photo view must start an image-capture request.
		shown(act).findViewById(R.id.check_in_step_two_userhead).performClick();
		Intent camera = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera would write to the EXTRA_OUTPUT path, so the test writes a 40 by 40 JPEG
		// there itself, creating the folders first.
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		// Hands back RESULT_OK with null data, as a camera that wrote to EXTRA_OUTPUT does.
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Presses the header's confirm and builds the check-in result screen it opens. */
	private static CheckInStepThree confirmCheckIn(ClockingAct act) throws Exception {
		act.mClockingHeadView.mRightIcon.performClick();
		// Waits for the confirm press to start the result screen, then builds it from that intent.
		Intent done = awaitStarted(act);
		assertEquals(CheckInStepThree.class.getName(), done.getComponent().getClassName());
		CheckInStepThree step = Robolectric.buildActivity(CheckInStepThree.class, done).setup().get();
		String time = text(step, R.id.check_in_step_three_check_time);
		JSONObject today = ask(act, HttpAddress.KAOQIN_WORK_RECORD, "year=" + TODAY.substring(0, 4) + "&month=" + TODAY.substring(5, 7))
				.getJSONObject("data").getJSONObject(TODAY);
		// The time on the result screen must equal the checkin_time the server recorded for today.
		assertEquals(time, today.getString("checkin_time"));
		return step;
	}

	@Test
	public void aCheckInAtAPresetPlaceNeedsThePlaceInRangeAndAPhoto() throws Exception {
		// The property holds latitude, longitude and address, and the screen shows that address as
		// the current place. It is cleared in finally so later tests do not inherit it.
		System.setProperty("projectk.location", "31.2305,121.4738,上海市黄浦区中山东一路1号");
		try {
			ClockingAct act = open("sunqi", "206").get();
			menu(act, R.string.clocking_check_in);
			ListView places = (ListView) shown(act).findViewById(R.id.check_in_step_listview);
			// Both the place list and the location text are awaited before any press.
			await("the places and the fix arrive", () -> row(places, "浦东门店") != null
					&& withText(shown(act), "当前位置：上海市黄浦区中山东一路1号") != null);
			act.mClockingHeadView.mRightIcon.performClick();
			// Confirming before a place is picked only shows a toast.
			assertEquals("亲，请选择一个打卡位置再打卡", ShadowToast.getTextOfLatestToast());
			Object[] far = row(places, "浦东门店");
			places.performItemClick((View) far[2], (Integer) far[1], (Integer) far[1]);
			act.mClockingHeadView.mRightIcon.performClick();
			// A place out of range opens ConfirmDialog with a 300-metre message instead of
			// checking in.
			Intent outOfRange = shadowOf(act).getNextStartedActivity();
			assertEquals(ConfirmDialog.class.getName(), outOfRange.getComponent().getClassName());
			assertEquals("抱歉！请到预设范围300米内重新打卡", outOfRange.getStringExtra("distance"));
			Object[] near = row(places, "公司总部");
			places.performItemClick((View) near[2], (Integer) near[1], (Integer) near[1]);
			act.mClockingHeadView.mRightIcon.performClick();
			// A place in range still needs a photo before confirming works.
			assertEquals("亲，请点击下方拍照按钮拍照后再打卡", ShadowToast.getTextOfLatestToast());
			takePicture(act);
			CheckInStepThree step = confirmCheckIn(act);
			assertEquals("孙七", text(step, R.id.check_in_step_three_membername));
		} finally {
			System.clearProperty("projectk.location");
		}
	}

	@Test
	public void anOutworkCheckInCountsWhereThePhoneIs() throws Exception {
		// The outwork check-in has no place list. It only shows where the phone is, then needs a
		// photo.
		System.setProperty("projectk.location", "31.3,121.6,上海市浦东新区张江路88号");
		try {
			ClockingAct act = open("sunqi", "206").get();
			menu(act, R.string.clocking_check_in_outwork);
			awaitText(shown(act), "当前位置：上海市浦东新区张江路88号");
			act.mClockingHeadView.mRightIcon.performClick();
			assertEquals("亲，请点击下方拍照按钮拍照后再打卡", ShadowToast.getTextOfLatestToast());
			takePicture(act);
			confirmCheckIn(act);
		} finally {
			System.clearProperty("projectk.location");
		}
	}

	@Test
	public void aDayWithoutRecordsFetchesItsPointsOrCannotBeMadeUp() throws Exception {
		// wangwu has no schedule, so today has no records and the make-up button shows.
		ClockingAct act = open("wangwu", "201").get();
		View button = shown(act).findViewById(R.id.btn_buka);
		await("no records: the make-up button shows", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		BuKaSubmitAct none = Robolectric.buildActivity(BuKaSubmitAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
		// The make-up screen finds no point to make up and shows an AlertDialog; its negative
		// button closes the screen.
		await("nothing to make up", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前不能补卡!\n\n1.可能是未找到考勤点\n2.周末不需要打卡\n\n详细情况请咨询管理员.") != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await("the screen closes", none::isFinishing);

		MainActivity main = home("sunqi");
		await("the profile arrives", () -> "206".equals(cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id));
		// The first day of next month has no records yet.
		String day = LocalDate.now().plusMonths(1).withDayOfMonth(1).toString();
		ClockingAct next = Robolectric.buildActivity(ClockingAct.class,
				AppMessageID2Str.enterToDetial(main, 0, 77, "{\"leave_member_name\":\"王五\",\"type\":1,\"date\":\"" + day + "\"}")).setup().get();
		View nextButton = shown(next).findViewById(R.id.btn_buka);
		await("no records yet that month", () -> nextButton.getVisibility() == View.VISIBLE);
		nextButton.performClick();
		Intent intent = shadowOf(next).getNextStartedActivity();
		// With no point selected, the intent carries no checkin_point extra, so the screen fetches
		// the day's points itself.
		assertFalse(intent.hasExtra("checkin_point"));
		BuKaSubmitAct submit = Robolectric.buildActivity(BuKaSubmitAct.class, intent).setup().get();
		await("the day's points are fetched", () -> "上午上班[签到]：9:00\n上午下班[签退]：12:00\n下午上班[签到]：13:00\n下午下班[签退]：18:00"
				.equals(text(submit, R.id.txt_point_list)));
		((EditText) submit.findViewById(R.id.clocking_submit_apply_edit)).setText("提前申请");
		submit.findViewById(R.id.title_right).performClick();
		awaitToast("补卡成功");
		// After the submit, the server returns an empty checkin_point list for that day.
		assertEquals(0, ask(next, HttpAddress.KAOQIN_GET_CHECKIN_POINT, "day=" + day).getJSONObject("data").getJSONArray("checkin_point").length());
	}
}
