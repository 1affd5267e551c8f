/*
 * Drives the attendance screens end to end under Robolectric against an OfficeServer restarted
 * before every test, checking both what the screens show and what the server holds afterwards.
 * Each test logs an account in through the inherited home flow, opens ClockingAct, switches pages
 * with the sliding menu and reads fragments, list rows and dialogs through the small helpers here.
 * Requests made straight to the server with a fresh login token either set up state the screens
 * must react to or confirm that a press reached the server. The controller field holds only the
 * screen from the latest open call, so pause/resume reloads apply to that screen alone.
 */
package cn.com.pelrovio.projectk.act.clocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;

import hirondelle.date4j.DateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer;

public class ClockingTest extends AppTestBase {

	/**
	 * Set by every open call and replaced by the next one; tests use it to pause and resume the
	 * latest attendance screen so that it loads its data again.
	 */
	private ActivityController<ClockingAct> controller;

	/** Each test starts from the seeded state: applications and punches made by another test are gone. */
	@Before
	public void freshServer() throws Exception {
		// The inherited server is stopped before a new one replaces it, so no two instances run at
		// once and no earlier test's writes carry over.
		server.stop();
		server = new OfficeServer().start();
	}

	/** Logs the account in and opens attendance from its home grid cell. */
	private ClockingAct open(String account, String memberId) throws Exception {
		// home and openModule come from AppTestBase; the module is reached through the home grid
		// cell for the member id.
		MainActivity main = home(account);
		try {
			// An AssertionError here means the wait for the grid ran out, so the step is tried
			// once more; a second failure ends the test.
			openModule(main, memberId, R.string.main_center_clock);
		} catch (AssertionError slowMachine) {
			// A loaded machine may need longer than one wait for the grid.
			openModule(main, memberId, R.string.main_center_clock);
		}
		// setup() runs the Robolectric lifecycle through create, start and resume, so the screen
		// has sent its first requests before open returns.
		controller = Robolectric.buildActivity(ClockingAct.class, shadowOf(main).getNextStartedActivity()).setup();
		return controller.get();
	}

	/** Presses the sliding menu's row with the label. */
	private static void menu(ClockingAct act, int label) {
		// menuBeans and the list's rows are assumed to share indexes: row i is clicked when bean
		// i's content equals the label's string.
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		// Every matching row is clicked, not only the first; if no row matches, nothing is clicked
		// and a later shown call fails.
		for (int i = 0; i < act.menuBeans.size(); i++) {
			if (act.getString(label).equals(act.menuBeans.get(i).getContent())) {
				list.performItemClick(null, i, i);
			}
		}
		// Idling the main looper runs the click's posted work, such as the fragment swap, before
		// the caller looks for the new page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** A fresh token of the account, as the app gets it at login. */
	private static String token(String account) throws Exception {
		// Every call logs in again, so each request carries a current token; the reply's
		// data.token is the value later requests send as "token".
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456")).getJSONObject("data").getString("token");
	}

	/** The stand-in's reply data to a request made as the account. */
	private static Object ask(String url, String account, String form) throws Exception {
		// The token is put first and the caller's form follows after "&"; with an empty form the
		// body ends in "&". The data value may be a JSONArray or a JSONObject, so callers cast it
		// to what that address returns.
		return new JSONObject(post(url, "token=" + token(account) + "&" + form)).get("data");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T shown(ClockingAct act, Class<T> type) {
		// Only a fragment that is both of the type and visible counts, so a hidden page left in
		// the manager by an earlier menu choice is skipped.
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return (T) f;
			}
		}
		// Failing here names the missing fragment type, which is what a test reports when the menu
		// click did not switch pages.
		throw new AssertionError(type.getSimpleName() + " is not shown");
	}

	/** The page of a month pager that is in view. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(Fragment host, int pagerId) {
		// The pager is looked up in the host's activity, so the host must be attached and its view
		// in place.
		ViewPager pager = (ViewPager) host.getActivity().findViewById(pagerId);
		// The tag follows FragmentPagerAdapter's "android:switcher:<pagerId>:<itemId>" naming,
		// with the item id taken as the current position modulo 4; for example position 13 gives
		// tag suffix ":1". Null comes back when no page has that tag.
		return (T) host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + pager.getCurrentItem() % 4);
	}

	/** The newest application of the type that waits for the account. */
	private static JSONObject waiting(String account, int type) throws Exception {
		// The list is fetched with "type=3" as the given account, whose rows include applications
		// that wait for that account.
		JSONArray rows = (JSONArray) ask(HttpAddress.CLOCKING_EXTRA_WORK, account, "type=3");
		JSONObject found = null;
		// Only action_id decides which row wins, so scanning backward changes nothing except on
		// equal ids, where the row nearer the end is kept because a later match must be strictly
		// greater. For example, type 2 rows with ids 5 and 9 give the row with 9.
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.getJSONObject(i).getInt("action_type_id") == type && (found == null || rows.getJSONObject(i).getInt("action_id") > found.getInt("action_id"))) {
				found = rows.getJSONObject(i);
			}
		}
		// A null result fails here, so callers never get a null back.
		assertNotNull("an application waits", found);
		return found;
	}

	@Test
	public void theCalendarShowsTodaysPunchesAndMarksDaysThatAreNotNormal() throws Exception {
		ClockingAct act = open("zhangsan", "101");
		// The morning time appears only after the first record request returns, so the test waits
		// on it before reading the rest of the card.
		await("today's record arrives", () -> "08:52".equals(text(act, R.id.clocking_workrecord_worktime)));
		assertEquals("无打卡记录", text(act, R.id.clocking_workrecord_quittingtime));
		// With no afternoon punch the afternoon button is shown, while the morning, which has a
		// punch, keeps its button hidden.
		assertEquals(View.VISIBLE, act.findViewById(R.id.clocking_workrecord_quittingtime_btn).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.clocking_workrecord_worktime_btn).getVisibility());
		// The afternoon has no punch yet, so today carries the orange mark.
		LocalDate today = LocalDate.now();
		// Calendar keys are date4j DateTimes with zero time parts, so today is built with zeros to
		// match the key the map holds.
		assertTrue(act.mCalendarUtil.caldroidFragment.getBackgroundForDateTimeMap()
				.containsKey(new DateTime(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 0, 0, 0, 0)));
	}

	@Test
	public void anAppealForAMissingPunchWaitsAtTheApproverAndShowsOnTheCalendar() throws Exception {
		ClockingAct act = open("lisi", "102");
		// lisi's afternoon carries an approved leave status, which the test waits for as the sign
		// that today's record has loaded.
		await("today's record arrives", () -> "请假通过".equals(text(act, R.id.clocking_workrecord_quittingtime_status)));
		assertEquals("无打卡记录", text(act, R.id.clocking_workrecord_worktime));
		// The morning's button starts the appeal form; type_id 1 in its intent is what this
		// morning button sends.
		act.findViewById(R.id.clocking_workrecord_worktime_btn).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("type_id", 0));
		ClockingSubmitAct submit = Robolectric.buildActivity(ClockingSubmitAct.class, intent).setup().get();
		((EditText) submit.findViewById(R.id.clocking_submit_apply_edit)).setText("忘记打卡");
		submit.findViewById(R.id.title_right).performClick();
		// The form finishes only after the server has answered the submission, so waiting for
		// isFinishing waits for that reply.
		await("the appeal is sent", submit::isFinishing);

		// The appeal is looked up in zhangsan's list, where it waits for approval as action type
		// 3.
		JSONObject appeal = waiting("zhangsan", 3);
		assertEquals("李四", appeal.getString("member_name"));
		assertEquals("忘记打卡", appeal.getString("content"));

		// Pausing and resuming the attendance screen makes it request today's record again, now
		// including the appeal.
		controller.pause().resume();
		await("the morning shows the appeal", () -> "补卡处理中".equals(text(act, R.id.clocking_workrecord_worktime_status)));
		// Once an appeal exists for the morning its button is hidden, so the same half cannot be
		// appealed twice.
		assertEquals(View.GONE, act.findViewById(R.id.clocking_workrecord_worktime_btn).getVisibility());
	}

	@Test
	public void aHalfWithAnApplicationOpensItsDetailAndApproverChain() throws Exception {
		ClockingAct act = open("lisi", "102");
		await("today's record arrives", () -> "请假通过".equals(text(act, R.id.clocking_workrecord_quittingtime_status)));
		// Tapping the afternoon wrapper, which carries an application, opens its detail with the
		// application's action_id, 4 here.
		act.findViewById(R.id.clocking_work_record_quittingtime_wrapper).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(4, intent.getIntExtra("action_id", 0));
		WorkRecordDetailAct detail = Robolectric.buildActivity(WorkRecordDetailAct.class, intent).setup().get();
		// The detail screen loads its data after setup, so the title is awaited before any field
		// is read.
		await("the detail arrives", () -> "下午请假申请".equals(text(detail, R.id.workrecord_detail_txt_title)));
		assertEquals("已通过", text(detail, R.id.workrecord_detail_btn_state));
		assertEquals("家中有事", text(detail, R.id.workrecord_detail_txt_remark));
		// The approver chain row names who approved, zhangsan's display name here.
		assertEquals("张三", text(detail, R.id.workrecord_detail_status_txt_content));
	}

	@Test
	public void theOverviewShowsTheMonthTheStandInCounted() throws Exception {
		ClockingAct act = open("zhangsan", "101");
		menu(act, R.string.clocking_overview);
		// The menu click must have shown the overview before its data can be awaited.
		OverviewFragment overview = shown(act, OverviewFragment.class);
		// mOverviews fills only when the year's data arrives; the pager pages are read after that.
		await("the year arrives", () -> overview.mOverviews.size() > 0);
		// The page in view is the current month's page, which the checks below compare with the
		// server's month row.
		OverviewDataFragment month = page(overview, R.id.clocking_overview_viewPage);
		// The same year is asked of the server so the screen's numbers are checked against what
		// the server itself counts.
		JSONArray year = (JSONArray) ask(HttpAddress.CLOCKING_OVERVIEW, "zhangsan", "year=" + LocalDate.now().getYear());
		// The year array is indexed by month minus one; in March this reads index 2.
		JSONObject now = year.getJSONObject(LocalDate.now().getMonthValue() - 1);
		View page = month.getView();
		assertEquals(now.getString("work_day") + "天", ((TextView) page.findViewById(R.id.clocking_overview_data_work_day)).getText().toString());
		assertEquals(now.getString("late_num") + "次", ((TextView) page.findViewById(R.id.clocking_overview_data_late_num)).getText().toString());
		assertEquals(now.getString("real_no_checking_num") + "次", ((TextView) page.findViewById(R.id.clocking_overview_data_real_no_checking_num)).getText().toString());
		// The remaining annual leave is checked against a fixed expectation rather than the
		// server's reply.
		assertEquals("5天0小时", ((TextView) page.findViewById(R.id.clocking_overview_data_remain_annual_leave)).getText().toString());
	}

	/** The rows (their views) of a month page of the application lists. */
	private static java.util.List<View> rows(ExtraWorkListViewFragment page) {
		// Each row is built by adapter.getView with no recycled view, so the views reflect what
		// the adapter binds now, not what is on screen.
		java.util.List<View> views = new java.util.ArrayList<View>();
		// The pull-to-refresh wrapper holds the real ListView, which serves as the parent for the
		// built rows.
		ListView list = page.getListView().getRefreshableView();
		for (int i = 0; i < page.getListAdapter().getCount(); i++) {
			views.add(page.getListAdapter().getView(i, null, list));
		}
		return views;
	}

	/**
	 * withText, from AppTestBase, is non-null when the view shows the text; the first row that
	 * shows it is returned, null if none does.
	 */
	private static View rowWith(java.util.List<View> rows, String text) {
		for (View row : rows) {
			if (withText(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	/** Long-presses the page's row that shows the text, and confirms the dialog that asks. */
	private static String withdraw(ExtraWorkListViewFragment page, String text) {
		java.util.List<View> rows = rows(page);
		// If no row shows the text, indexOf(null) gives -1 and rows.get(-1) throws, which ends the
		// test at once.
		int i = rows.indexOf(rowWith(rows, text));
		ListView list = page.getListView().getRefreshableView();
		// The listener is called directly with the adapter index shifted by one as position and
		// id, with the freshly built row at index i as its view.
		list.getOnItemLongClickListener().onItemLongClick(list, rows.get(i), i + 1, i + 1);
		// The long press is expected to raise a confirm dialog; its message is read before the
		// positive button sends the withdrawal, and is returned for the caller to check.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String question = shadowOf(ask).getMessage().toString();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return question;
	}

	/** Sets a date-time picker of the apply form (opened by the wrapper) and confirms it. */
	private static void pick(FragmentActivity act, int wrapper, LocalDateTime at) {
		act.findViewById(wrapper).performClick();
		// Idling lets the picker dialog fragment, tagged "picker", be added before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// The lookup returns null, and the cast then throws, if the wrapper did not open a picker.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("picker")).getDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
		time.setCurrentHour(at.getHour());
		time.setCurrentMinute(at.getMinute());
		// Confirming the dialog hands the chosen time to the form; idling afterwards lets the
		// form's checks and toasts run before the caller reads them.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a row of the apply form's type list (from the server where the form has none of its own). */
	private static void chooseType(FragmentActivity act, String name) throws Exception {
		act.findViewById(R.id.clocking_extra_work_apply_type_wrapper).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The type list opens in a dialog fragment tagged "dialog"; a missing fragment makes the
		// cast throw.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		ListView list = (ListView) dialog.findViewById(R.id.select_type_list_listview);
		// The type rows may come from a server request, so the list is awaited until it has at
		// least one row.
		await("the types are listed", () -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row that shows the name is clicked, so duplicate names click more than once.
			if (withText(list.getAdapter().getView(i, null, list), name) != null) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** A weekday of this year at least a week away from today. */
	private static LocalDate aWednesday() {
		// The next Wednesday lies 1 to 7 days ahead; one more week puts it 8 to 14 days ahead.
		LocalDate ahead = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY)).plusWeeks(1);
		// If that lands in the next year, three weeks back gives a Wednesday 7 to 13 days before
		// today, still in this year. For example, from a Monday 28 December, next Wednesday is 30
		// December, plus a week is 6 January, and minus three weeks is 16 December.
		return ahead.getYear() == LocalDate.now().getYear() ? ahead : ahead.minusWeeks(3);
	}

	/** The header's write button: opens the apply form the screen names. */
	private static ExtraWorkApply applyForm(ClockingAct act) {
		// Which form the write button opens depends on the page currently shown, so callers choose
		// a menu page first.
		act.mClockingHeadView.mRightIcon.performClick();
		// The form is built from the intent the button started, so its extras decide which kind of
		// application it sends.
		return Robolectric.buildActivity(ExtraWorkApply.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theOvertimeListShowsMyApplicationsOfTheMonth() throws Exception {
		ClockingAct act = open("lisi", "102");
		menu(act, R.string.clocking_extrawork_recode);
		ExtraWorkFragment extra = shown(act, ExtraWorkFragment.class);
		// mApplies fills when the year's applications arrive, so the month page is read only after
		// that.
		await("the year arrives", () -> extra.mApplies.size() > 0);
		ExtraWorkListViewFragment page = page(extra, R.id.clocking_extrawork_viewPage);
		// A pending overtime application shows under its remark with the pending status.
		assertNotNull(withText(rowWith(rows(page), "备注理由:版本上线"), "审核中"));
		// A refused application shows both the refused status and the approver's reason.
		View refused = rowWith(rows(page), "备注理由:整理文档");
		assertNotNull(withText(refused, "未通过"));
		assertNotNull(withText(refused, "拒绝理由:无需加班"));
	}

	@Test
	public void anOvertimeApplicationIsSentAndListed() throws Exception {
		ClockingAct act = open("lisi", "102");
		menu(act, R.string.clocking_extrawork_recode);
		ExtraWorkApply form = applyForm(act);
		chooseType(form, "平时");
		LocalDate today = LocalDate.now();
		// Start and end on the same day at 21:00 and 23:00 should make the form fill its hour
		// field with 2.
		pick(form, R.id.clocking_extra_work_apply_startime_wrapper, today.atTime(21, 0));
		pick(form, R.id.clocking_extra_work_apply_endtime_wrapper, today.atTime(23, 0));
		assertEquals("2", text(form, R.id.clocking_extra_apply_hour));
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("发布补丁");
		form.findViewById(R.id.title_right).performClick();
		await("the application is sent", form::isFinishing);
		// The new overtime application waits at zhangsan as action type 2, and the server keeps
		// the content and the two hours.
		JSONObject sent = waiting("zhangsan", 2);
		assertEquals("发布补丁", sent.getString("content"));
		assertEquals("2", sent.getString("action_run_time"));

		// The resume reloads the attendance screen, after which the overtime page must list the
		// new application.
		controller.pause().resume();
		ExtraWorkFragment extra = shown(act, ExtraWorkFragment.class);
		await("the list shows it", () -> rowWith(rows(page(extra, R.id.clocking_extrawork_viewPage)), "备注理由:发布补丁") != null);
	}

	@Test
	public void aPendingOvertimeApplicationIsWithdrawn() throws Exception {
		ClockingAct act = open("lisi", "102");
		menu(act, R.string.clocking_extrawork_recode);
		ExtraWorkFragment extra = shown(act, ExtraWorkFragment.class);
		await("the year arrives", () -> extra.mApplies.size() > 0);
		// The confirm dialog's question is checked before it is accepted.
		assertEquals("是否要撤消加班?", withdraw(page(extra, R.id.clocking_extrawork_viewPage), "备注理由:版本上线"));
		// The wait needs both the success toast and the reloaded page without the row, since the
		// toast can appear before the list is rebuilt.
		await("the list no longer shows it", () -> ShadowToast.showedToast("撤消成功")
				&& rowWith(rows(page(extra, R.id.clocking_extrawork_viewPage)), "备注理由:版本上线") == null);
		// The server's overtime list for the year, asked as lisi, must no longer contain the
		// withdrawn remark.
		assertTrue(((JSONArray) ask(HttpAddress.CLOCKING_EXTRA_WORK, "lisi", "type=2&action_time=" + LocalDate.now().getYear())).toString().indexOf("版本上线") < 0);
	}

	@Test
	public void theLeaveListShowsMyLeaveOfTheMonth() throws Exception {
		ClockingAct act = open("lisi", "102");
		menu(act, R.string.clocking_leave_recode);
		LeaveFragment leave = shown(act, LeaveFragment.class);
		await("the year arrives", () -> leave.mApplies.size() > 0);
		// The leave page lists the application under its remark, with its approved status and
		// leave type.
		View row = rowWith(rows(page(leave, R.id.clocking_leave_viewPage)), "备注理由:家中有事");
		assertNotNull(withText(row, "已通过"));
		assertNotNull(withText(row, "事假"));
	}

	@Test
	public void aLeaveApplicationTakesItsTypesAndHoursFromTheServer() throws Exception {
		ClockingAct act = open("lisi", "102");
		menu(act, R.string.clocking_leave_recode);
		ExtraWorkApply form = applyForm(act);
		chooseType(form, "年假");
		// A Wednesday at least a week from today is chosen so the leave covers one full working
		// day in this year.
		LocalDate day = aWednesday();
		pick(form, R.id.clocking_extra_work_apply_startime_wrapper, day.atTime(9, 0));
		pick(form, R.id.clocking_extra_work_apply_endtime_wrapper, day.atTime(18, 0));
		// The day and hour fields are filled from a server reply, so the day count is awaited:
		// 9:00 to 18:00 counts as one day and no extra hours.
		await("the hours arrive", () -> "1".equals(text(form, R.id.clocking_extra_apply_day)));
		assertEquals("0", text(form, R.id.clocking_extra_apply_hour));
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("看病");
		form.findViewById(R.id.title_right).performClick();
		await("the application is sent", form::isFinishing);
		JSONObject sent = waiting("zhangsan", 1);
		assertEquals("年假", sent.getString("type_name"));
		// The server keeps the day as 8 hours of annual leave, waiting at zhangsan as action type
		// 1.
		assertEquals("8", sent.getString("action_run_time"));
	}

	@Test
	public void outworkApplicationsAreListedAndAPendingOneIsWithdrawn() throws Exception {
		ClockingAct act = open("lisi", "102");
		menu(act, R.string.clocking_outwork_apply);
		OutworkApplyFragment outwork = shown(act, OutworkApplyFragment.class);
		// mApplies fills once the year's outwork applications arrive, so the page is read only
		// after that.
		await("the year arrives", () -> outwork.mApplies.size() > 0);
		ExtraWorkListViewFragment page = page(outwork, R.id.clocking_outwork_apply_viewPage);
		assertNotNull(withText(rowWith(rows(page), "备注理由:机场接人"), "已通过"));
		assertNotNull(withText(rowWith(rows(page), "备注理由:客户现场"), "审核中"));
		// Only a pending application is withdrawn here; the approved one stays in the list.
		withdraw(page, "备注理由:客户现场");
		// The page is looked up again because the reload may replace the page fragment.
		await("the list no longer shows it", () -> rowWith(rows(page(outwork, R.id.clocking_outwork_apply_viewPage)), "备注理由:客户现场") == null);
	}

	@Test
	public void anOutworkApplicationIsSent() throws Exception {
		ClockingAct act = open("lisi", "102");
		menu(act, R.string.clocking_outwork_apply);
		ExtraWorkApply form = applyForm(act);
		// The outwork form hides its type chooser, so the test goes straight to the times.
		assertEquals(View.GONE, form.findViewById(R.id.clocking_extra_work_apply_type_wrapper).getVisibility());
		LocalDate today = LocalDate.now();
		pick(form, R.id.clocking_extra_work_apply_startime_wrapper, today.atTime(14, 0));
		pick(form, R.id.clocking_extra_work_apply_endtime_wrapper, today.atTime(16, 0));
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("拜访客户");
		form.findViewById(R.id.title_right).performClick();
		await("the application is sent", form::isFinishing);
		// The outwork application waits at zhangsan as action type 5, with the content the form
		// sent.
		assertEquals("拜访客户", waiting("zhangsan", 5).getString("content"));
	}

	/** The rows of the approval lists (waiting for me, approved by me). */
	private static java.util.List<View> listRows(ClockingAct act, int listId) {
		// The approval lists are pull-to-refresh lists on the activity itself; rows are built from
		// the inner ListView's adapter.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) act.findViewById(listId)).getRefreshableView();
		java.util.List<View> views = new java.util.ArrayList<View>();
		// As with rows(), each row view is freshly built, so button presses on it run the
		// adapter's bound listeners.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			views.add(list.getAdapter().getView(i, null, list));
		}
		return views;
	}

	@Test
	public void anApproverAgreesOrRefusesWhatWaitsAndTheApplicantSeesIt() throws Exception {
		ClockingAct act = open("zhangsan", "101");
		menu(act, R.string.clocking_wait_approved);
		// The row is looked up again after each press because the list reloads and the old views
		// no longer reflect it.
		await("the list arrives", () -> rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:版本上线") != null);
		((Button) rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:版本上线").findViewById(R.id.approval_agree)).performClick();
		// Agreeing must show the success toast, drop the agreed row and keep the next waiting one,
		// which proves the list reloaded.
		await("the list no longer shows it", () -> ShadowToast.showedToast("操作成功")
				&& rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:版本上线") == null
				&& rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:外出旅行") != null);

		((Button) rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:外出旅行").findViewById(R.id.approval_denied)).performClick();
		// The refuse button opens a plain dialog; the latest dialog is taken to be it, and it
		// takes the reason before confirming.
		android.app.Dialog refuse = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) refuse.findViewById(R.id.approval_edit)).setText("项目紧张");
		refuse.findViewById(R.id.approval_confirm).performClick();
		// After refusing, the refused row is gone and the row still waiting remains.
		await("the list no longer shows it", () -> rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:外出旅行") == null
				&& rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:活动筹备") != null);

		// Taken in hand: it still waits here, and shows among what I handled as in progress.
		((Button) rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:活动筹备").findViewById(R.id.approval_processing)).performClick();
		// Three toasts in all, after the agree, refuse and processing presses, mark that the
		// processing press was answered; the row must still be waiting.
		await("the wait list reloads", () -> ShadowToast.shownToastCount() == 3 && rowWith(listRows(act, R.id.wait_me_list_listview), "申请理由:活动筹备") != null);
		// A processed application also shows in zhangsan's approved-by-me list.
		assertTrue(ask(HttpAddress.CLOCKING_HAVE_BEEN_LIST, "zhangsan", "").toString().contains("活动筹备"));

		// lisi's overtime action 1 is read back; the agreement shows as active 1 on the server.
		JSONArray overtime = (JSONArray) ask(HttpAddress.CLOCKING_EXTRA_WORK, "lisi", "type=2&action_time=" + LocalDate.now().getYear());
		for (int i = 0; i < overtime.length(); i++) {
			if (overtime.getJSONObject(i).getInt("action_id") == 1) {
				assertEquals(1, overtime.getJSONObject(i).getInt("active"));
			}
		}
		// The approved overtime is counted in lisi's month overview as the expected total.
		JSONArray year = (JSONArray) ask(HttpAddress.CLOCKING_OVERVIEW, "lisi", "year=" + LocalDate.now().getYear());
		assertEquals("0/2", year.getJSONObject(LocalDate.now().getMonthValue() - 1).getString("extra_work_time_total"));
		// The leave is looked up by the year three days from now, so near the year's end the next
		// year's list is asked; for example on 30 December it asks for the next year.
		JSONArray leave = (JSONArray) ask(HttpAddress.CLOCKING_EXTRA_WORK, "lisi", "type=1&action_time=" + LocalDate.now().plusDays(3).getYear());
		for (int i = 0; i < leave.length(); i++) {
			if (leave.getJSONObject(i).getInt("action_id") == 10) {
				// The refusal shows as active 2, with the reason typed in the dialog kept as its
				// content.
				assertEquals(2, leave.getJSONObject(i).getInt("active"));
				assertEquals("项目紧张", leave.getJSONObject(i).getString("action_content"));
			}
		}
	}

	@Test
	public void whatIApprovedIsListedWithItsOutcome() throws Exception {
		ClockingAct act = open("zhangsan", "101");
		menu(act, R.string.clocking_have_been_approved);
		// The handled list loads after the menu click, so the test waits for a known row before
		// reading it.
		await("the list arrives", () -> rowWith(listRows(act, R.id.have_been_list_listview), "家中有事") != null);
		assertNotNull(withText(rowWith(listRows(act, R.id.have_been_list_listview), "家中有事"), "已通过"));
		View refused = rowWith(listRows(act, R.id.have_been_list_listview), "整理文档");
		assertNotNull(withText(refused, "已拒绝"));
		// A refused row shows the refused status and a line naming who refused.
		assertNotNull(withText(refused, "张三拒绝了该申请"));
	}

	@Test
	public void todaysAbsenceListShowsWhoIsOnLeave() throws Exception {
		ClockingAct act = open("zhangsan", "101");
		menu(act, R.string.clocking_today_out_work);
		ListView list = (ListView) act.findViewById(R.id.clocking_outworklist_list);
		// The adapter is set only when the list's data arrives, so a null adapter means it is not
		// loaded yet.
		await("the list arrives", () -> list.getAdapter() != null);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Name and category are joined with a space so that one string per row can be checked.
			names.add(((TextView) row.findViewById(R.id.clocking_outwork_adp_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.clocking_outwork_adp_categary)).getText());
		}
		// The collected strings are the failure message, so a mismatch shows what the list held.
		assertTrue(names.toString(), names.contains("王五 年假") && names.contains("李四 事假"));
	}

	/** A photo file, handed back as the camera app's result to the screen that asked for it. */
	private static void takePhoto(Activity act) throws Exception {
		// Intents started before the camera, if any, are skipped until the image capture intent is
		// found; if none was started, a null intent ends the loop with an exception.
		Intent camera = shadowOf(act).getNextStartedActivity();
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			camera = shadowOf(act).getNextStartedActivity();
		}
		// The photo is written to the activity's cache directory under a fixed name, so a later
		// call overwrites it.
		File photo = new File(act.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 400 by 300 bitmap compressed to JPEG at quality 80 gives a real image file
			// with a nonzero size.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// The result is delivered for the camera intent with RESULT_OK and the file's Uri, as a
		// camera app would return it.
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void aCheckInAtTheNearestPlaceWithAPhotoIsKept() throws Exception {
		// External storage is marked mounted before the screen opens, so that the photo path can
		// be used.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The location property is set before the screen opens and cleared in finally, so no later
		// test sees it.
		System.setProperty("projectk.location", "39.9801,116.3101,北京市海淀区中关村大街1号附近");
		try {
			ClockingAct act = open("zhangsan", "101");
			menu(act, R.string.clocking_check_in);
			CheckInFragment2 checkIn = shown(act, CheckInFragment2.class);
			// The closest preset place is expected to be picked for the reported position.
			await("the nearest place is chosen", () -> "北京市海淀区中关村大街1号".equals(text(act, R.id.txt_select_address)));
			act.mClockingHeadView.mRightIcon.performClick();
			// Pressing check-in before a photo only shows a toast; nothing is sent.
			assertEquals("亲，请点击上方拍照按钮拍照后再打卡", ShadowToast.getTextOfLatestToast());
			act.findViewById(R.id.img_camera).performClick();
			takePhoto(act);
			// mImageFile is set once the screen handles the camera result; until then the press
			// would be refused again.
			await("the photo is taken", () -> checkIn.mImageFile != null);
			act.mClockingHeadView.mRightIcon.performClick();
			// awaitStarted, from AppTestBase, returns the screen started after the check-in
			// request.
			Intent done = awaitStarted(act);
			assertEquals(CheckInStepThree.class.getName(), done.getComponent().getClassName());
			CheckInStepThree three = Robolectric.buildActivity(CheckInStepThree.class, done).setup().get();
			String time = text(three, R.id.check_in_step_three_check_time);
			assertEquals("张三", text(three, R.id.check_in_step_three_membername));
			// The uploaded file is fetched back from the server's upload path and compared by size
			// with the local photo.
			java.net.URL kept = new java.net.URL(HttpAddress.GL_ADDRESS + "upload/1/" + checkIn.mImageFile.getName());
			try (java.io.InputStream in = kept.openStream()) {
				assertEquals(checkIn.mImageFile.length(), in.readAllBytes().length);
			}

			// The month's record is keyed by ISO date, which LocalDate.toString gives, so today's
			// entry is read by that key.
			JSONObject day = ((JSONObject) ask(HttpAddress.CLOCKING_WORK_RECORD, "zhangsan",
					"year=" + LocalDate.now().getYear() + "&month=" + LocalDate.now().getMonthValue())).getJSONObject(LocalDate.now().toString());
			// Characters 11 to 15 of a "yyyy-MM-dd HH:mm" text are "HH:mm", the form the day
			// record holds.
			String punched = time.substring(11, 16);
			// The punch may be kept as the start or the end time of the day, so either match is
			// accepted.
			assertTrue(punched.equals(day.getString("checking_time_start")) || punched.equals(day.getString("checking_time_end")));
		} finally {
			System.clearProperty("projectk.location");
		}
	}

	@Test
	public void anOutworkCheckInAnywhereKeepsThePlaceAndThePhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		System.setProperty("projectk.location", "30.2741,120.1551,杭州市西湖区");
		try {
			ClockingAct act = open("zhangsan", "101");
			menu(act, R.string.clocking_check_in_outwork);
			OutworkCheckInFragment outwork = shown(act, OutworkCheckInFragment.class);
			// The outwork check-in shows the found address, whatever its prefix, ending with the
			// reported district.
			await("the place is found", () -> text(act, R.id.check_in_step_two_address).endsWith("杭州市西湖区"));
			act.mClockingHeadView.mRightIcon.performClick();
			assertEquals("亲，请点击拍照按钮拍照后再打卡", ShadowToast.getTextOfLatestToast());
			act.findViewById(R.id.check_in_step_two_userhead).performClick();
			takePhoto(act);
			await("the photo is taken", () -> outwork.mImageFile != null);
			act.mClockingHeadView.mRightIcon.performClick();
			Intent done = awaitStarted(act);
			assertEquals(CheckInStepThree.class.getName(), done.getComponent().getClassName());
			// The result screen receives the check-in time as an extra.
			assertNotNull(done.getStringExtra("checkin_time"));
		} finally {
			System.clearProperty("projectk.location");
		}
	}

	@Test
	public void aManagerSwitchesToASubordinateAndSeesTheirRecords() throws Exception {
		ClockingAct act = open("zhangsan", "101");
		await("today's record arrives", () -> "08:52".equals(text(act, R.id.clocking_workrecord_worktime)));
		// The arrow appears only when the member list has loaded, so the switch is not tried
		// earlier.
		await("the member list arrives", () -> act.findViewById(R.id.clocking_head_arrow).getVisibility() == View.VISIBLE);
		act.findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		// The member list is the content view of the latest popup window that the arrow opened.
		ListView members = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int lisi = -1;
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			// The last row that shows the name wins; with no match the index stays -1.
			lisi = withText(members.getAdapter().getView(i, null, members), "李四") != null ? i : lisi;
		}
		members.performItemClick(null, lisi, lisi);
		await("lisi's record arrives", () -> "请假通过".equals(text(act, R.id.clocking_workrecord_quittingtime_status)));
		// The header then names the chosen member, and the appeal button stays hidden on another
		// member's record.
		assertEquals("李四", text(act, R.id.clocking_head_title));
		assertEquals(View.GONE, act.findViewById(R.id.clocking_workrecord_worktime_btn).getVisibility());

		menu(act, R.string.clocking_extrawork_recode);
		ExtraWorkFragment extra = shown(act, ExtraWorkFragment.class);
		// The overtime page now loads lisi's applications, which is seen by one of lisi's remarks
		// appearing.
		await("lisi's overtime arrives", () -> rowWith(rows(page(extra, R.id.clocking_extrawork_viewPage)), "备注理由:版本上线") != null);
		act.mClockingHeadView.mRightIcon.performClick();
		// Writing while viewing another member's records is refused with a toast, so no form
		// opens.
		assertEquals("不能代人申请加班", ShadowToast.getTextOfLatestToast());
	}

	/** The menu row that the screen highlights. */
	private static int highlighted(ClockingAct act) {
		ListView list = (ListView) act.getSlidChildView(R.id.menu_list);
		// Rows are rebuilt from the adapter and matched by the drawable their background was
		// created from.
		for (int i = 0; i < act.menuAdapter.getCount(); i++) {
			if (shadowOf(act.menuAdapter.getView(i, null, list).getBackground()).getCreatedFromResId() == R.drawable.contact_main_item_p) {
				return i;
			}
		}
		// -1 means no row has the highlight background.
		return -1;
	}

	/** The account's attendance feed messages of a type, as the home list holds them. */
	private static JSONObject message(String account, int type) throws Exception {
		// Only the first 50 feed items of app_id 3 are searched, and the first one of the type is
		// returned.
		JSONArray feed = (JSONArray) ask(HttpAddress.MESSAGE_MESSAGE_LIST, account, "app_id=3&per_page=50");
		for (int i = 0; i < feed.length(); i++) {
			if (feed.getJSONObject(i).getInt("type_id") == type) {
				return feed.getJSONObject(i);
			}
		}
		throw new AssertionError("no message " + type + " for " + account);
	}

	/** The screen that a feed message opens, through the app's own message mapping. */
	private ClockingAct fromFeed(String account, int type) throws Exception {
		JSONObject m = message(account, type);
		// A plain activity serves only as the context the message mapping needs to build its
		// intent.
		Activity any = Robolectric.buildActivity(Activity.class).create().get();
		// The screen is opened from the intent the app's own mapping makes, so the test checks
		// that mapping and the screen together.
		Intent intent = cn.com.pelrovio.projectk.gl.AppMessageID2Str.enterToDetial(any, 3, m.getInt("type_id"), m.getString("content"));
		return Robolectric.buildActivity(ClockingAct.class, intent).setup().get();
	}

	@Test
	public void feedAndPushEntriesOpenTheScreenAndMenuRowTheyName() throws Exception {
		home("lisi");
		String lisi = "token=" + token("lisi");
		String zhangsan = "token=" + token("zhangsan");
		LocalDate day = LocalDate.now().minusMonths(1).withDayOfMonth(15);
		// These direct posts, as lisi and as zhangsan, put the feed messages in place: an appeal
		// for the 15th of last month, its approval, an approval, a refusal and a withdrawal.
		post(HttpAddress.CLOCKING_APPLY, lisi + "&action_type_id=3&type_id=1&content=忘带工卡&start_time=" + day);
		// The appeal's action_id is read back because the server assigns it.
		int appeal = waiting("zhangsan", 3).getInt("action_id");
		post(HttpAddress.CLOCKING_APPROVAL, zhangsan + "&status=1&action_id=" + appeal);
		post(HttpAddress.CLOCKING_APPROVAL, zhangsan + "&status=1&action_id=1");
		post(HttpAddress.CLOCKING_APPROVAL, zhangsan + "&status=3&content=不批&action_id=10");
		post(HttpAddress.CLOCKING_DELETE_ACTION, lisi + "&action_id=7");

		// Each entry is an account, a feed message type, the fragment that message must show and
		// the menu row it must highlight.
		Object[][] entries = { { "lisi", 10, LeaveFragment.class, 3 }, { "lisi", 11, ExtraWorkFragment.class, 2 },
				{ "zhangsan", 14, WaitMeApprovalListFragment.class, 4 }, { "zhangsan", 19, HaveBeenApprovalListFragment.class, 5 } };
		for (Object[] e : entries) {
			ClockingAct act = fromFeed((String) e[0], (Integer) e[1]);
			shown(act, (Class<? extends Fragment>) e[2]);
			assertEquals(e[1] + " highlights its row", e[3], highlighted(act));
		}

		// The push of the approved appeal carries its day: the calendar opens on that day's month.
		JSONObject pushed = new JSONObject().put("app_id", 3).put("sub_id", 12).put("message", new JSONObject(message("lisi", 12).getString("content")));
		// A push service is created so the inner callback class can be built against it.
		android.app.Service service = Robolectric.buildService(cn.com.pelrovio.projectk.service.PushServiceRemote.class).create().get();
		// MessagePushCallBack is a non-static inner class, so it is built by reflection with the
		// service as its outer instance.
		Class<?> callback = Class.forName("cn.com.pelrovio.projectk.service.PushServiceRemote$MessagePushCallBack");
		java.lang.reflect.Constructor<?> make = callback.getDeclaredConstructor(cn.com.pelrovio.projectk.service.PushServiceRemote.class);
		make.setAccessible(true);
		java.lang.reflect.Method onEvent = callback.getMethod("onEvent", JSONArray.class, com.koushikdutta.async.http.socketio.Acknowledge.class);
		onEvent.setAccessible(true);
		// onEvent gets a one-element array holding the payload, and a null acknowledge.
		onEvent.invoke(make.newInstance(service), new JSONArray().put(pushed), null);
		// NotificationUtil's static manager field is read by reflection to reach the notifications
		// it posted.
		java.lang.reflect.Field manager = cn.com.pelrovio.projectk.util.NotificationUtil.class.getDeclaredField("manager");
		manager.setAccessible(true);
		android.app.Notification note = shadowOf((android.app.NotificationManager) manager.get(null)).getAllNotifications().get(0);
		// The notification's pending intent opens the screen, just as tapping it would.
		ClockingAct act = Robolectric.buildActivity(ClockingAct.class, shadowOf(note.contentIntent).getSavedIntent()).setup().get();
		// Row 0 is expected to be highlighted for this notification.
		assertEquals(0, highlighted(act));
		await("the day's record arrives", () -> "补卡通过".equals(text(act, R.id.clocking_workrecord_worktime_status)));
		// The header shows the appeal day's year and month, so the calendar opened on that month
		// rather than today's.
		assertNotNull(withText(act.getWindow().getDecorView(), day.getYear() + "年" + day.getMonthValue() + "月"));
		assertEquals("09:00", text(act, R.id.clocking_workrecord_worktime));
	}

	@Test
	public void theApplicationFormsRefuseEmptyOrWrongInput() throws Exception {
		ClockingAct act = open("lisi", "102");
		await("today's record arrives", () -> "无打卡记录".equals(text(act, R.id.clocking_workrecord_worktime)));
		act.findViewById(R.id.clocking_workrecord_worktime_btn).performClick();
		ClockingSubmitAct appeal = Robolectric.buildActivity(ClockingSubmitAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
		// Submitting an empty appeal is refused with the content toast, and the form stays open.
		appeal.findViewById(R.id.title_right).performClick();
		assertEquals(act.getString(R.string.clocking_check_content), ShadowToast.getTextOfLatestToast());
		assertTrue(!appeal.isFinishing());

		menu(act, R.string.clocking_extrawork_recode);
		ExtraWorkApply form = applyForm(act);
		// An empty overtime form is refused first for its missing start time.
		form.findViewById(R.id.title_right).performClick();
		assertEquals(act.getString(R.string.clocking_check_starttime), ShadowToast.getTextOfLatestToast());
		LocalDate today = LocalDate.now();
		pick(form, R.id.clocking_extra_work_apply_startime_wrapper, today.atTime(21, 0));
		// An end before the start is rejected at the moment it is picked.
		pick(form, R.id.clocking_extra_work_apply_endtime_wrapper, today.atTime(20, 0));
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.clocking_extra_work_apply_endtime_wrapper, today.atTime(23, 0));
		chooseType(form, "平时");
		((EditText) form.findViewById(R.id.clocking_extra_work_apply_edit)).setText("发布补丁");
		((EditText) form.findViewById(R.id.clocking_extra_apply_hour)).setText("");
		// With the hour field cleared, the form asks for the duration.
		form.findViewById(R.id.title_right).performClick();
		assertEquals(act.getString(R.string.clocking_check_day), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.clocking_extra_apply_hour)).setText("24");
		// An hour value of 24 is refused by its own message, so the form never sends it.
		form.findViewById(R.id.title_right).performClick();
		assertEquals(act.getString(R.string.clocking_check_hour24), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		// None of the refused attempts reached the server, so zhangsan has nothing with that
		// content waiting.
		assertTrue(!ask(HttpAddress.CLOCKING_EXTRA_WORK, "zhangsan", "type=3").toString().contains("发布补丁"));
	}

	@Test
	public void refusedWritesShowTheStandInsReason() throws Exception {
		ClockingAct act = open("lisi", "102");
		await("today's record arrives", () -> "无打卡记录".equals(text(act, R.id.clocking_workrecord_worktime)));
		act.findViewById(R.id.clocking_workrecord_worktime_btn).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		// The same intent is used for two submissions; the second is expected to be refused with
		// error 31009, and each round waits for either a finish or that toast.
		for (int i = 0; i < 2; i++) {
			ClockingSubmitAct appeal = Robolectric.buildActivity(ClockingSubmitAct.class, intent).setup().get();
			((EditText) appeal.findViewById(R.id.clocking_submit_apply_edit)).setText("忘记打卡");
			appeal.findViewById(R.id.title_right).performClick();
			await("the stand-in answers", () -> appeal.isFinishing() || ShadowToast.showedToast(act.getString(R.string.error_31009)));
		}
		assertTrue(ShadowToast.showedToast(act.getString(R.string.error_31009)));

		// Decided while the list was open: it can no longer be withdrawn.
		menu(act, R.string.clocking_extrawork_recode);
		ExtraWorkFragment extra = shown(act, ExtraWorkFragment.class);
		await("the year arrives", () -> extra.mApplies.size() > 0);
		// The application is approved straight on the server while lisi's list still shows it as
		// pending.
		post(HttpAddress.CLOCKING_APPROVAL, "token=" + token("zhangsan") + "&status=1&action_id=1");
		withdraw(page(extra, R.id.clocking_extrawork_viewPage), "备注理由:版本上线");
		// The withdrawal of the now-approved application is refused with error 31003.
		await("the refusal is shown", () -> act.getString(R.string.error_31003).equals(ShadowToast.getTextOfLatestToast()));

		// Withdrawn while the approver's list was open: it is no longer there to approve.
		ClockingAct approver = open("zhangsan", "101");
		// The approver's screen replaces controller, so later resumes would act on it.
		menu(approver, R.string.clocking_wait_approved);
		await("the list arrives", () -> rowWith(listRows(approver, R.id.wait_me_list_listview), "申请理由:外出旅行") != null);
		// lisi withdraws application 10 on the server after the approver's list has shown it.
		post(HttpAddress.CLOCKING_DELETE_ACTION, "token=" + token("lisi") + "&action_id=10");
		((Button) rowWith(listRows(approver, R.id.wait_me_list_listview), "申请理由:外出旅行").findViewById(R.id.approval_agree)).performClick();
		// Agreeing to the withdrawn application is refused with error 10004.
		await("the refusal is shown", () -> act.getString(R.string.error_10004).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCheckInNeedsAFixAndThePresetRangeAndOutworkNeedsFieldStaff() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ClockingAct act = open("zhangsan", "101");
		menu(act, R.string.clocking_check_in);
		// Without a location property the places still load, but no position is found.
		await("the places arrive", () -> shown(act, CheckInFragment2.class).mAddress != null);
		act.mClockingHeadView.mRightIcon.performClick();
		// Without a position, check-in is refused with a toast.
		assertEquals("亲，定位成功后才能打卡", ShadowToast.getTextOfLatestToast());
		System.setProperty("projectk.location", "39.90,116.40,北京市东城区");
		try {
			ClockingAct far = open("zhangsan", "101");
			menu(far, R.string.clocking_check_in);
			await("the nearest place is chosen", () -> "北京市海淀区中关村大街1号".equals(text(far, R.id.txt_select_address)));
			far.mClockingHeadView.mRightIcon.performClick();
			// Too far from the chosen place, check-in opens ConfirmDialog with the distance
			// message rather than a result screen.
			Intent refused = shadowOf(far).getNextStartedActivity();
			assertEquals(ConfirmDialog.class.getName(), refused.getComponent().getClassName());
			assertEquals("抱歉！请到预设范围300米内重新打卡", refused.getStringExtra("distance"));

			ClockingAct office = open("lisi", "102");
			menu(office, R.string.clocking_check_in_outwork);
			OutworkCheckInFragment outwork = shown(office, OutworkCheckInFragment.class);
			await("the place is found", () -> text(office, R.id.check_in_step_two_address).endsWith("北京市东城区"));
			office.findViewById(R.id.check_in_step_two_userhead).performClick();
			takePhoto(office);
			await("the photo is taken", () -> outwork.mImageFile != null);
			office.mClockingHeadView.mRightIcon.performClick();
			// lisi's outwork check-in is refused by the server with error 31012 even after a photo
			// is taken.
			await("the refusal is shown", () -> office.getString(R.string.error_31012).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("projectk.location");
		}
	}
}
