/*
 * Drives the calendar screens end to end under Robolectric: it logs an account in, opens the
 * calendar from the home grid and checks what the month grid and day list show. It also covers
 * quick add, the editor's checks, reminders that ring and reopen the calendar, finishing,
 * deleting, the month list, and the older editor reached from the home schedule tab. Each test
 * works through views and dialogs, then reads the saved event back with a direct post to the
 * server's list endpoint. It also checks the alarm manager, notification manager and local
 * database where the code under test writes to them. Loading is asynchronous, so the tests poll
 * with await before they read any view.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.act.schedule.EventDetailActivity;
import cn.com.pelrovio.projectk.act.schedule.MemberListActivity;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.ColorPickerSwatch;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidFragment;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;

/** The calendar (grid entry 998): month, day list, editor, finish, delete, month list, reminder. */
public class CalendarTest extends AppTestBase {

	/**
	 * Read once per test instance; day picks, month titles and server queries are all taken
	 * relative to it, so a test that runs across midnight can see mismatched days.
	 */
	private final LocalDate today = LocalDate.now();

	/** Logs in and opens the calendar from the home grid. */
	private Schedule2Activity calendar(String account, String memberId) throws Exception {
		// home logs the account in. The await after it holds until the global profile carries this
		// member id, so a second login in the same test is not confused with the first.
		MainActivity main = home(account);
		// The bottom tab says 日程 too: the grid's cell is the one pressed.
		await("the profile arrives", () -> memberId.equals(GlobalVar.UserInfo.member_id));
		// The calendar entry can sit in any of the four grid cells, so each one is checked for the
		// schedule string.
		int[] cells = { R.id.main_centralay_1, R.id.main_centralay_2, R.id.main_centralay_3, R.id.main_centralay_4 };
		View cell = null;
		for (int id : cells) {
			await("the grid is shown", () -> main.findViewById(id) != null);
			// Keeps the first cell in which withText finds the schedule string. A later match
			// never replaces it, and a cell that doesn't match leaves the current choice
			// unchanged.
			cell = cell == null && withText(main.findViewById(id), main.getString(R.string.schedule)) != null ? main.findViewById(id) : cell;
		}
		cell.performClick();
		// The click only records the intent. The activity is then built from that intent, so its
		// extras reach the calendar as the app would send them.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Schedule2Activity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Schedule2Activity.class, started).setup().get();
	}

	/** The row of the day's list whose title is the text, or null. */
	private static View row(Activity screen, String title) {
		// Scans only the list's current child views, so a row counts as present only once it has
		// been inflated. Titles are trimmed before comparing.
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.schedule_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (t.getText().toString().trim().equals(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View awaitRow(Activity screen, String title) throws InterruptedException {
		// Polls until the row exists and then looks it up again, because the lambda cannot return
		// the view it found.
		await(title + " is listed", () -> row(screen, title) != null);
		return row(screen, title);
	}

	/** The stand-in's events of a month for the logged-in member, as the calendar asks for them. */
	private static JSONObject stored(Context context, LocalDate month, String title) {
		try {
			// Uses the token of whoever is logged in now, so after a second login it returns that
			// account's view of the month.
			return stored(HttpAddress.CALENDAR_V3_LIST, Login_util.getInstance().getToken(context), month, title);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject stored(String url, String token, LocalDate month, String title) throws Exception {
		// The month's events are fetched by year and month only: the first seven characters of the
		// ISO date, such as 2031-04 from 2031-04-17. The first event whose title matches exactly
		// is returned.
		JSONArray rows = new JSONObject(post(url, "token=" + token + "&date_time="
				+ month.toString().substring(0, 7))).getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			if (title.equals(rows.getJSONObject(i).getString("title"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static String pointKey(LocalDate day) {
		// Not zero-padded: month 3, day 5 gives year-3-5, unlike LocalDate.toString, which gives
		// year-03-05. The grid's point map is keyed in this form.
		return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> points(Schedule2Activity screen) {
		CaldroidFragment grid = (CaldroidFragment) screen.getSupportFragmentManager().findFragmentById(R.id.calendar);
		// The grid's data map holds the marked days under POINT_DATES, keyed as pointKey builds
		// them.
		return (HashMap<String, Object>) grid.getCaldroidData().get(CaldroidFragment.POINT_DATES);
	}

	@Test
	public void theMonthMarksDaysWithEventsAndListsTheSelectedDayAllDayFirst() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		awaitRow(screen, "周例会");
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.schedule_list);
		// Row 0 must be the all-day event, whose time column reads 全天 instead of a time.
		assertEquals("年度计划", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().trim());
		assertEquals("全天", ((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString());
		// Starts at 2, so row 0 (the all-day row) is never compared and each pair from rows 1 and
		// 2 onward must be in order. The time texts are compared as strings.
		for (int i = 2; i < list.getChildCount(); i++) {
			String before = ((TextView) list.getChildAt(i - 1).findViewById(R.id.date)).getText().toString();
			String after = ((TextView) list.getChildAt(i).findViewById(R.id.date)).getText().toString();
			assertTrue(before + " before " + after, before.compareTo(after) <= 0);
		}
		Spanned meeting = (Spanned) ((TextView) row(screen, "项目评审会").findViewById(R.id.title)).getText();
		// This event's title must carry exactly one image span, and no other rows are checked for
		// it.
		assertEquals(1, meeting.getSpans(0, meeting.length(), ImageSpan.class).length);
		TextView done = (TextView) row(screen, "提交周报").findViewById(R.id.title);
		assertTrue(((CheckBox) row(screen, "提交周报").findViewById(R.id.chk)).isChecked());
		assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertFalse(((CheckBox) row(screen, "周例会").findViewById(R.id.chk)).isChecked());
		// An event of another member must not appear in this account's list.
		assertNull("another member's event", row(screen, "代码走查"));
		assertTrue(points(screen).containsKey(pointKey(today)));

		// Another day of this month, picked on the grid, lists its own events.
		LocalDate other = today.plusDays(1).getMonth() == today.getMonth() ? today.plusDays(1) : today.minusDays(1);
		String otherTitle = other.isAfter(today) ? "产品培训" : "月度复盘";
		assertTrue(points(screen).containsKey(pointKey(other)));
		ViewPager pager = firstOf(screen.findViewById(R.id.calendar), ViewPager.class);
		GridView month = (GridView) pager.getChildAt(0);
		// The pager keeps neighbouring months as child grids too, so the one whose cell 20 falls
		// in the current year-month is taken.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i);
			if (g.getAdapter().getItem(20).toString().startsWith(today.toString().substring(0, 7))) {
				month = g;
			}
		}
		int cell = 0;
		// Walks the grid's cells until one's text starts with the ISO date of the chosen day.
		while (!month.getAdapter().getItem(cell).toString().startsWith(other.toString())) {
			cell++;
		}
		month.performItemClick(null, cell, cell);
		awaitRow(screen, otherTitle);
		assertNull(row(screen, "周例会"));
		assertEquals(other.toString(), ((TextView) screen.findViewById(R.id.txt_select_date)).getText().toString());
	}

	@Test
	public void swipingLoadsThatMonthAndTodayComesBack() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		awaitRow(screen, "周例会");
		LocalDate later = today.plusDays(40);
		ViewPager pager = firstOf(screen.findViewById(R.id.calendar), ViewPager.class);
		// Counts the months to swipe. From the 25th of December, 40 days on is early February: (1
		// × 12) + 2 − 12 = 2 swipes.
		int months = (later.getYear() - today.getYear()) * 12 + later.getMonthValue() - today.getMonthValue();
		for (int i = 0; i < months; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		TextView title = (TextView) screen.findViewById(R.id.txt_month_title);
		assertEquals(later.getYear() + "年" + later.getMonthValue() + "月", title.getText().toString());
		// The later month's markers load after the swipe, so they are polled for, not read at
		// once.
		await("the later month's event is marked", () -> points(screen).containsKey(pointKey(later)));

		// The today button must restore the month title, the selected date and today's list
		// together.
		screen.findViewById(R.id.img_today).performClick();
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", title.getText().toString());
		assertEquals(today.toString(), ((TextView) screen.findViewById(R.id.txt_select_date)).getText().toString());
		assertNotNull(row(screen, "周例会"));
	}

	@Test
	public void quickAddOpensTheEditorWithTheTextAndTheEventIsSaved() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		awaitRow(screen, "周例会");
		screen.findViewById(R.id.btn_create).performClick();
		// With no text, quick add only shows a toast and starts nothing.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		((EditText) screen.findViewById(R.id.edit_content)).setText("写月报");
		screen.findViewById(R.id.btn_create).performClick();
		// Built from the intent quick add started, so the typed text reaches the editor through
		// its extras.
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("写月报", ((EditText) editor.findViewById(R.id.title)).getText().toString());
		editor.findViewById(R.id.head_right).performClick();
		await("the editor closes", editor::isFinishing);
		JSONObject saved = stored(editor, today, "写月报");
		assertNotNull(saved);
		// An event saved without a reminder reads back with alarm_millis_type −1.
		assertEquals(-1, saved.getInt("alarm_millis_type"));
		awaitRow(screen, "写月报");
	}

	@Test
	public void theEditorChecksTitleAndTimes() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		screen.findViewById(R.id.head_right).performClick();
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("", ((EditText) editor.findViewById(R.id.title)).getText().toString());
		// A new event has no delete button, which appears only when editing.
		assertEquals(View.GONE, editor.findViewById(R.id.del).getVisibility());
		((EditText) editor.findViewById(R.id.title)).setText("   ");
		editor.findViewById(R.id.head_right).performClick();
		assertEquals("亲~ 你还没有填写日程内容", ShadowToast.getTextOfLatestToast());

		// The end set to the start's time.
		((EditText) editor.findViewById(R.id.title)).setText("准备材料");
		// An end date before the start is taken back to the start.
		editor.findViewById(R.id.end_date).performClick();
		// Idling lets the date dialog show before it is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		LocalDate before = today.minusDays(3);
		firstOf(dialog.getWindow().getDecorView(), android.widget.DatePicker.class)
				.updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Picking an end date three days before the start moves the end back to the start's exact
		// time. Saving then fails on the equal times.
		assertEquals(((TextView) editor.findViewById(R.id.start_time)).getText().toString(),
				((TextView) editor.findViewById(R.id.end_time)).getText().toString());
		editor.findViewById(R.id.head_right).performClick();
		assertEquals("亲~ 开始和结束时间不能一样", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// Nothing reaches the server when a check fails.
		assertNull(stored(editor, today, "准备材料"));
	}

	@Test
	public void editingAnEventSetsItsReminderWhichRingsAndOpensTheCalendar() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		awaitRow(screen, "客户回访").performClick();
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("客户回访", ((EditText) editor.findViewById(R.id.title)).getText().toString());
		assertEquals("无提醒", ((TextView) editor.findViewById(R.id.edit_event_remind_value)).getText().toString());
		((EditText) editor.findViewById(R.id.title)).setText("客户回访电话");
		editor.findViewById(R.id.edit_event_remind_value).performClick();
		// The fourth reminder option is the ten-minute one, as the label check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("提前10分钟", ((TextView) editor.findViewById(R.id.edit_event_remind_value)).getText().toString());
		editor.findViewById(R.id.head_right).performClick();
		await("the editor closes", editor::isFinishing);

		JSONObject saved = stored(editor, today, "客户回访电话");
		assertEquals(10, saved.getInt("alarm_millis_type"));
		// Times are stored in seconds, so ten minutes is 600. A start of 36,000 gives an
		// alarm_millis of 35,400.
		assertEquals(saved.getLong("start") - 600, saved.getLong("alarm_millis"));
		awaitRow(screen, "客户回访电话");

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			// The alarm manager works in milliseconds, hence × 1000: an alarm_millis of 35,400
			// matches a trigger at 35,400,000. The last matching alarm wins.
			alarm = a.getTriggerAtMs() == saved.getLong("alarm_millis") * 1000 ? a : alarm;
		}
		assertNotNull("the reminder is set", alarm);
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder's notification id is the event's id.
		Notification rung = shadowOf(notifications).getNotification(saved.getInt("id"));
		assertNotNull(rung);
		assertEquals("客户回访电话", shadowOf(rung).getContentText().toString());
		rung.contentIntent.send();
		// The notification's intent is started from the application, so it is read from the
		// application's shadow.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Schedule2Activity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void finishingFromTheListAndTheEditorIsKeptAndOnlyTheOwnerMayFinish() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		// Ticking the box saves the finish through the server. The await polls until the server
		// reports is_finish 1.
		awaitRow(screen, "整理报销").findViewById(R.id.chk).performClick();
		await("the stand-in holds it finished", () -> stored(screen, today, "整理报销").optInt("is_finish") == 1);
		TextView title = (TextView) row(screen, "整理报销").findViewById(R.id.title);
		assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		row(screen, "整理报销").performClick();
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		TextView status = (TextView) editor.findViewById(R.id.txt_finish_status);
		assertEquals("已完成", status.getText().toString());
		// Tapping the status in the editor undoes the finish, and the label and the server both go
		// back to open.
		editor.findViewById(R.id.finish_status_wrapper).performClick();
		assertEquals("标记为已完成", status.getText().toString());
		await("the stand-in holds it open again", () -> stored(screen, today, "整理报销").optInt("is_finish") == 0);

		// Li Si sees Zhang San's shared event, but may not finish it.
		Schedule2Activity other = calendar("lisi", "102");
		// The second account sees the first account's shared event but gets a refusal when it
		// ticks it, and the server keeps is_finish 0.
		CheckBox shared = (CheckBox) awaitRow(other, "部门聚餐").findViewById(R.id.chk);
		shared.performClick();
		// The refusal text is the app's own string resource, so the check holds whatever language
		// it is in.
		String refused = other.getString(R.string.error_20601);
		await("the refusal is shown", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, stored(other, today, "部门聚餐").getInt("is_finish"));
	}

	@Test
	public void deletingFromTheEditorRemovesTheEvent() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		awaitRow(screen, "打印资料").performClick();
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		editor.findViewById(R.id.del).performClick();
		android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除该日程?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await("the editor closes", editor::isFinishing);
		assertNull(stored(editor, today, "打印资料"));
		// Also waits for another event to be listed. An empty, still-loading list would otherwise
		// pass the check that the deleted row is gone.
		await("the day's list is reloaded without it", () -> row(screen, "周例会") != null && row(screen, "打印资料") == null);
	}

	@Test
	public void theMonthsListPutsTodayFirstRefreshesAndOpensAnEvent() throws Exception {
		Schedule2Activity screen = calendar("zhangsan", "101");
		awaitRow(screen, "周例会");
		screen.findViewById(R.id.img_check_datas).performClick();
		ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview);
		ListView rows = pull.getRefreshableView();
		// The count includes entries beyond the events, so more than two means events have
		// arrived.
		await("the month's events arrive", () -> rows.getAdapter().getCount() > 2);
		// Unwraps the header adapter so that indexes count events only.
		ScheduleListAdapter events = (ScheduleListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// Today's events must form one run at the top. Once a row that isn't today is seen, a
		// later today row fails; for example today, today, other, today fails on the fourth row.
		boolean todays = true;
		for (int i = 0; i < events.getCount(); i++) {
			boolean isToday = "今天".equals(((TextView) events.getView(i, null, rows).findViewById(R.id.day)).getText().toString());
			assertTrue("today's events come first", todays || !isToday);
			todays = isToday;
		}
		assertTrue("今天".equals(((TextView) events.getView(0, null, rows).findViewById(R.id.day)).getText().toString()));

		// An event added meanwhile shows after a pull.
		String token = Login_util.getInstance().getToken(list);
		// Adds an event directly on the server, behind the list's back, for today from 07:00 to
		// 07:30, so only a refresh can show it.
		post(HttpAddress.CALENDAR_V3_DO, "token=" + token + "&title=%E4%B8%B4%E6%97%B6%E4%BC%9A%E8%AE%AE&start=" + today
				+ "+07:00&end=" + today + "+07:30&calendar_id=0&all_day=0&alarm_millis=-1");
		int before = events.getCount();
		pull.setRefreshing();
		// The pull must add exactly the one new event.
		await("the pull reloads the month", () -> events.getCount() == before + 1);
		int added = 0;
		while (!"临时会议".equals(events.getItem(added).title)) {
			added++;
		}
		// The list position is the event's index plus one, stepping over the header that the
		// wrapped adapter sits behind.
		rows.performItemClick(null, added + 1, added + 1);
		Event opened = (Event) shadowOf(list).getNextStartedActivity().getSerializableExtra("event");
		assertEquals("临时会议", opened.title);
	}

	/** The home screen's schedule tab, shown, once today's events are listed. */
	private static View scheduleTab(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.rb_schedule).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The second fragment of the home screen is the schedule tab. Its view is searched, not
		// the activity's, for today's events.
		View tab = main.mFragments.get(1).getView();
		await("the tab shows today's events", () -> withText(tab, "周例会") != null);
		return tab;
	}

	/** The older editor, opened with the schedule tab's "+". */
	private static cn.com.pelrovio.projectk.act.schedule.EditEventActivity olderEditor(MainActivity main, View tab) {
		// The tab's plus button opens the older editor from the schedule package, not the
		// calendar's editor.
		tab.findViewById(R.id.head_right).performClick();
		return Robolectric.buildActivity(cn.com.pelrovio.projectk.act.schedule.EditEventActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static ShadowAlarmManager.ScheduledAlarm alarmAt(long millis) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			// Matches the exact trigger time in milliseconds and returns the first scheduled alarm
			// at it, or null.
			if (a.getTriggerAtMs() == millis) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void theScheduleTabsPlusAddsASharedColouredEventThatTheSharedMemberIsToldOfAndSees() throws Exception {
		MainActivity main = home("zhangsan");
		View tab = scheduleTab(main);
		cn.com.pelrovio.projectk.act.schedule.EditEventActivity editor = olderEditor(main, tab);
		((EditText) editor.findViewById(R.id.title)).setText("团队周会");
		editor.findViewById(R.id.edit_event_color_picker).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View first = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPickerSwatch.class);
		// Takes the second swatch in the picker row and reads its colour before clicking, so the
		// saved colour can be compared with it.
		View swatch = ((ViewGroup) first.getParent()).getChildAt(1);
		int colour = ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
		swatch.performClick();
		editor.findViewById(R.id.edit_event_remind_value).performClick();
		// In the older editor the second reminder option sets five minutes before the start, as
		// the alarm check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		editor.findViewById(R.id.add_user_icon).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(MemberListActivity.class.getName(), pick.getComponent().getClassName());
		SortModel lisi = new SortModel();
		lisi.setMember_id("102");
		lisi.setMember_name("李四");
		// Stands in for the member picker by returning one chosen member, whose name the share
		// field must then show.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("selectMembers", new HashSet<SortModel>(Collections.singleton(lisi))));
		assertEquals("李四", ((TextView) editor.findViewById(R.id.add_user_wrapper)).getText().toString());
		editor.findViewById(R.id.title_right).performClick();
		await("the editor closes", editor::isFinishing);

		// Events from the older editor are read back through GET_SCHEDUEL_DATA, not the calendar's
		// list endpoint.
		JSONObject saved = stored(HttpAddress.GET_SCHEDUEL_DATA, Login_util.getInstance().getToken(editor), today, "团队周会");
		assertNotNull(saved);
		cn.com.pelrovio.projectk.act.schedule.Event local = DbHelper.loadObjDataFromDBByCondition(
				BaseApplication.getInstance().mSchedulUtils, cn.com.pelrovio.projectk.act.schedule.Event.class, "id", "=", saved.getInt("id"));
		assertEquals("团队周会", local.title);
		assertEquals(colour, local.color);
		// The local copy stores shared members as id|name.
		assertEquals("102|李四", local.share_member_ids);
		// The alarm sits five minutes before the start: seconds × 1000 − 5 × 60,000 ms.
		assertNotNull("the reminder is set", alarmAt(saved.getLong("start") * 1000 - 5 * 60000));
		await("the tab shows it", () -> withText(tab, "团队周会") != null);

		// Li Si's feed tells of it and opens the calendar, where it is listed.
		MainActivity other = home("lisi");
		ListView feed = (ListView) other.findViewById(R.id.main_lstv_main);
		String told = "张三给你分享了日程团队周会";
		// The check clicks the feed item as soon as it finds the message, so the click happens
		// once and returning true ends the wait.
		await("the feed tells of it", () -> {
			for (int i = 0; i < feed.getAdapter().getCount(); i++) {
				if (withText(feed.getAdapter().getView(i, null, feed), told) != null) {
					feed.performItemClick(null, i, i);
					return true;
				}
			}
			return false;
		});
		Schedule2Activity calendar = Robolectric.buildActivity(Schedule2Activity.class,
				shadowOf(other).getNextStartedActivity()).setup().get();
		awaitRow(calendar, "团队周会");
	}

	@Test
	public void theOlderEditorsReminderOpensTheEventWhichCanBeDeleted() throws Exception {
		MainActivity main = home("zhangsan");
		cn.com.pelrovio.projectk.act.schedule.EditEventActivity editor = olderEditor(main, scheduleTab(main));
		((EditText) editor.findViewById(R.id.title)).setText("交接工作");
		editor.findViewById(R.id.edit_event_remind_value).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		editor.findViewById(R.id.title_right).performClick();
		await("the editor closes", editor::isFinishing);
		String token = Login_util.getInstance().getToken(editor);
		JSONObject saved = stored(HttpAddress.GET_SCHEDUEL_DATA, token, today, "交接工作");

		// The third option sets ten minutes before the start: start × 1000 − 10 × 60,000 ms.
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(saved.getLong("start") * 1000 - 10 * 60000);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This editor's reminder notification is read under id 0, not the event's id.
		Notification rung = shadowOf(notifications).getNotification(0);
		assertEquals("交接工作", shadowOf(rung).getContentText().toString());
		rung.contentIntent.send();
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals("交接工作", ((TextView) detail.findViewById(R.id.event_detail_txt_title)).getText().toString());
		// The detail screen shows delete only for one's own event.
		assertEquals("one's own event may be deleted", View.VISIBLE, detail.findViewById(R.id.title_right).getVisibility());
		detail.findViewById(R.id.title_right).performClick();
		android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("要删除此日程吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The toast confirms the deletion. The event must then be gone from both the server and
		// the local database.
		await("the deletion is confirmed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(stored(HttpAddress.GET_SCHEDUEL_DATA, token, today, "交接工作"));
		assertNull(DbHelper.loadObjDataFromDBByCondition(BaseApplication.getInstance().mSchedulUtils,
				cn.com.pelrovio.projectk.act.schedule.Event.class, "id", "=", saved.getInt("id")));
	}
}
