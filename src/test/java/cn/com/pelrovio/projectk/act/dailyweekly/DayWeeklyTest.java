/*
 * Drives the report module (daily, weekly and monthly reports) end to end under Robolectric. Tests
 * log in through the login screen, open the module from the home grid by paging through its
 * pagers, then write, list, open, comment on and delete reports. The results are checked by
 * posting to the report endpoints as each account. The account with member id 101 leads the
 * others, so it sees subordinates' reports and receives theirs. Saved recipients (Reporter rows)
 * are wiped before each test. List rows are found by DayWeekBean subject and touched with
 * synthetic down/up pairs that either tap or swipe.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class DayWeeklyTest extends AppTestBase {

	/** The last recipients are kept in the device's database, which outlives a test here. */
	@org.junit.Before
	public void forgetLastRecipients() throws Exception {
		// Runs before each test, so a test expecting the superior as default recipient is not
		// handed one an earlier test saved.
		com.lidroid.xutils.DbUtils.create(RuntimeEnvironment.getApplication()).deleteAll(Reporter.class);
	}

	/** The reports module opened from the home grid by the account. */
	private static DayWeeklyAct open(String account, String memberId) throws Exception {
		// The login must have answered before the home screen is built, and the started intent is
		// checked to name DayWeeklyAct before it is built.
		MainActivity main = homeOf(account, memberId);
		openCell(main, memberId, R.string.main_center_dayweekly);
		Intent started = awaitStarted(main);
		assertEquals(DayWeeklyAct.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DayWeeklyAct.class, started).setup().get();
	}

	/** The module opened at a tab, as its menu rows and feed entries open it. */
	private static ActivityController<DayWeeklyAct> tab(int subId) {
		// Only the subId extra picks the tab; nothing logs in here, so the caller must already
		// have done so.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayWeeklyAct.class).putExtra("subId", subId);
		return Robolectric.buildActivity(DayWeeklyAct.class, intent).setup();
	}

	/** Picks a row of the module's side menu. */
	private static void menu(DayWeeklyAct reports, int position) {
		((ListView) reports.getSlidChildView(R.id.menu_list)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with the id in the tab shown (the module keeps the other tabs hidden). */
	private static View shownView(View root, int id) {
		// Hidden tabs reuse the same ids, so a view matches only when it is shown; the search is
		// depth-first and the first shown match wins.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			View found = shownView(((android.view.ViewGroup) root).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ListView list(Activity screen) {
		// The list of the shown tab; rows live in the pull-to-refresh wrapper's inner ListView.
		return ((PullToRefreshListView) shownView(screen.getWindow().getDecorView(), R.id.listview_report)).getRefreshableView();
	}

	/** The subjects that the list shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only DayWeekBean items are collected, so header positions are dropped and a
			// subject's index here is one less than its adapter position when the list has one
			// header.
			if (list.getAdapter().getItem(i) instanceof DayWeekBean) {
				rows.add(((DayWeekBean) list.getAdapter().getItem(i)).getSubject());
			}
		}
		return rows;
	}

	/** A finger down on the row of the subject and up again dx further right (0: a tap). */
	private static void touch(ListView list, String subject, int dx) {
		shadowOf(Looper.getMainLooper()).idle();
		int index = rows(list).indexOf(subject);
		assertTrue(subject + " is listed", index >= 0);
		// index + 1 accounts for the one header view; subtracting the first visible position turns
		// an adapter position into a child index. For example, the tenth subject (index 9) with
		// first visible position 3 is child 7.
		View row = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
		// The touch lands at the row's vertical centre, 10 pixels from the left.
		int y = row.getTop() + row.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Both events share one timestamp; dx 0 makes a tap, and the tests use 120 as a swipe that
		// exposes the row's delete button.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + dx, y, 0));
	}

	/**
	 * Presses the home grid's cell of the module: the grid's pages (pagers holding no other pager)
	 * are turned until the cell is found (the feed below the grid names modules too), then its page is
	 * shown (the grid reads a cell's module from the page shown).
	 */
	private static void openCell(MainActivity main, String memberId, int name) throws Exception {
		// Only 张三 (101) leads others: his profile has arrived once junior says so.
		await("the profile arrives", () -> memberId.equals(cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id)
				&& (cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.junior == 1) == memberId.equals("101"));
		// The cell is searched by its visible label, read from the string resource.
		String text = main.getString(name);
		// A one-element array so the lambda can hand the found cell out.
		View[] cell = new View[1];
		await("the module is on the grid", () -> {
			List<android.support.v4.view.ViewPager> pagers = pagers(main.getWindow().getDecorView(), new ArrayList<android.support.v4.view.ViewPager>());
			for (android.support.v4.view.ViewPager pager : pagers) {
				// pagers includes the pager it starts from, so more than one entry means another
				// pager sits inside it; that outer pager is skipped.
				if (pagers(pager, new ArrayList<android.support.v4.view.ViewPager>()).size() > 1) {
					continue;
				}
				// Pages are turned without animation and the looper idled so each page's views
				// exist before searching; the loop stops once the cell is found.
				for (int page = 0; pager.getAdapter() != null && page < pager.getAdapter().getCount() && cell[0] == null; page++) {
					pager.setCurrentItem(page, false);
					shadowOf(Looper.getMainLooper()).idle();
					View found = withText(pager, text);
					// The cell is the parent of the matching text view, not the text view itself.
					cell[0] = found == null ? null : (View) found.getParent();
				}
			}
			return cell[0] != null;
		});
		View page = cell[0];
		// Climbs from the cell until its parent is the pager, which gives the page view.
		while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) {
			page = (View) page.getParent();
		}
		// ViewPager.LayoutParams.position is not public, so it is read by reflection to learn
		// which page holds the cell; that page is made current before the click.
		java.lang.reflect.Field position = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
		position.setAccessible(true);
		((android.support.v4.view.ViewPager) page.getParent()).setCurrentItem(position.getInt(page.getLayoutParams()));
		cell[0].performClick();
	}

	/**
	 * Collects pagers depth-first, the root included, into the given list and returns it.
	 */
	private static List<android.support.v4.view.ViewPager> pagers(View root, List<android.support.v4.view.ViewPager> into) {
		if (root instanceof android.support.v4.view.ViewPager) {
			into.add((android.support.v4.view.ViewPager) root);
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			pagers(((android.view.ViewGroup) root).getChildAt(i), into);
		}
		return into;
	}

	/** The main screen of the account, once its login has answered (the grid and feed ask with its token). */
	private static MainActivity homeOf(String account, String memberId) throws Exception {
		cn.com.pelrovio.projectk.act.init.Login login = typeLogin(account, "123456");
		// Waits until the server maps the screen's stored token to the expected member, so
		// MainActivity's requests carry a working token.
		await("logged in", () -> memberId.equals(server.memberOf(cn.com.pelrovio.projectk.act.init.Login_util.getInstance().getToken(login))));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the home feed's entry that shows the text, and gives what it started. */
	private static Intent fromFeed(MainActivity main, String text) throws Exception {
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		await("the feed tells " + text, () -> {
			// The matching entry is clicked inside the condition, once it appears; the intent it
			// started is returned after the wait, or null if the click started nothing.
			for (int i = 0; i < feed.getAdapter().getCount(); i++) {
				if (withText(feed.getAdapter().getView(i, null, feed), text) != null) {
					feed.performItemClick(null, i, i);
					return true;
				}
			}
			return false;
		});
		return shadowOf(main).getNextStartedActivity();
	}

	private static String token(String account) throws Exception {
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456")).getJSONObject("data").getString("token");
	}

	/** What the stand-in answers the account. */
	private static JSONObject ask(String account, String url, String form) throws Exception {
		// A fresh login per call; form must not begin with "&", since one is added after the
		// token.
		return new JSONObject(post(url, "token=" + token(account) + "&" + form));
	}

	private static String subjects(JSONArray rows) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			// Every subject is followed by '|', so callers use contains or split on "\\|".
			out.append(rows.getJSONObject(i).getString("subject")).append('|');
		}
		return out.toString();
	}

	/**
	 * Today's date as yyyy-MM-dd, read once when the class loads; report titles embed it.
	 */
	private static final String DAY = java.time.LocalDate.now().toString();

	@Test
	public void theCellOpensMySubordinatesDailyReportsAndAPickedMemberStaysWhilePaging() throws Exception {
		DayWeeklyAct reports = open("zhangsan", "101");
		ListView list = list(reports);
		// The first page holds 10 reports, including subordinates' reports from the day before.
		await("the first page", () -> rows(list).size() == 10);
		assertTrue(rows(list).contains("李四" + java.time.LocalDate.now().minusDays(1) + "的工作日报"));
		assertTrue(rows(list).contains("王五" + java.time.LocalDate.now().minusDays(1) + "的工作日报"));

		shownView(reports.getWindow().getDecorView(), R.id.title_layout_dayweekly).performClick();
		ListView members = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_listview);
		int lisi = -1;
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			// The last member entry whose name matches wins; the count check below expects the
			// 'all' entry plus two subordinates.
			lisi = "李四".equals(((SubMemberBean) members.getAdapter().getItem(i)).getMember_name()) ? i : lisi;
		}
		assertEquals("全部 + 2 subordinates", 3, members.getAdapter().getCount());
		members.performItemClick(null, lisi, lisi);
		// After picking a member, the list reloads to 10 reports from that person only, and the
		// title shows the name.
		await("only 李四's reports", () -> rows(list).size() == 10 && rows(list).stream().allMatch(s -> s.startsWith("李四")));
		assertEquals("李四", ((TextView) shownView(reports.getWindow().getDecorView(), R.id.title_dayweekly)).getText().toString());

		PullToRefreshListView pull = (PullToRefreshListView) shownView(reports.getWindow().getDecorView(), R.id.listview_report);
		// Switching to pull-from-end and calling setRefreshing starts the load-more path without a
		// gesture; the picked member must carry into that next page's request.
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing();
		await("the next page of 李四's", () -> rows(list).size() > 10);
		assertTrue(rows(list).stream().allMatch(s -> s.startsWith("李四")));
	}

	/** The write screen that the list's write button starts. */
	private static WriteDayWeekAct write(DayWeeklyAct reports) throws Exception {
		shownView(reports.getWindow().getDecorView(), R.id.write_dayweekly).performClick();
		// The write button only starts an intent; it is built into a write screen here.
		return Robolectric.buildActivity(WriteDayWeekAct.class, awaitStarted(reports)).setup().get();
	}

	private static void text(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aDailyReportIsCheckedSentToThePickedColleagueWithItsItemsAndItsRecipientIsKeptForTheNext() throws Exception {
		DayWeeklyAct reports = open("zhangsan", "101");
		menu(reports, 0);
		WriteDayWeekAct write = write(reports);
		// A new daily report is titled with the author's name and today's date.
		assertEquals("张三" + DAY + "的工作日报", shown(write, R.id.report_new_title));
		// Sending with nothing filled in is refused first for the missing recipient, then, once a
		// recipient is picked, for the missing work content.
		write.findViewById(R.id.title_right).performClick();
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.report_new_send_add).performClick();
		// The picker is started for a result; its result is fed back to the write screen by hand
		// with receiveResult, because the two activities are built separately.
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, pick).setup().get();
		ListView people = (ListView) picker.findViewById(R.id.micro_chat_memberlist);
		await("the colleagues arrive", () -> withText(people, "李四") != null);
		// Every rendered row showing the colleague's name is clicked.
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (withText(people.getAdapter().getView(i, null, people), "李四") != null) {
				people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
			}
		}
		picker.findViewById(R.id.title_right).performClick();
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(shown(write, R.id.report_new_sender).contains("李四"));
		write.findViewById(R.id.title_right).performClick();
		assertEquals("请填写工作内容", ShadowToast.getTextOfLatestToast());

		View today = write.findViewById(R.id.report_new_today_layout);
		text(today, R.id.report_item_today_content, "完成接口联调");
		// The add button appends a second work item to today's layout, which becomes child 1 of
		// that group.
		write.findViewById(R.id.report_layout_nexttoday).performClick();
		android.view.ViewGroup rows = (android.view.ViewGroup) today;
		text(rows.getChildAt(1), R.id.report_item_today_content, "修复列表问题");
		((android.widget.RadioButton) rows.getChildAt(1).findViewById(R.id.report_item_today_doing)).setChecked(true);
		text(write.findViewById(R.id.report_new_next_layout), R.id.next_content, "上线发布");
		text(write.getWindow().getDecorView(), R.id.report_new_today_help, "需要测试支持");
		write.findViewById(R.id.title_right).performClick();
		await("the report is sent", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(write.isFinishing());

		JSONArray lisis = ask("lisi", HttpAddress.REPORT, "tab=1&member_id=0&offset=0&perpage=10").getJSONArray("data");
		assertEquals("张三" + DAY + "的工作日报", lisis.getJSONObject(0).getString("subject"));
		JSONObject detail = ask("lisi", HttpAddress.REPORT_DETAIL, "tab=1&report_id=" + lisis.getJSONObject(0).getInt("report_id")).getJSONObject("data");
		assertTrue(detail.getString("done_data"), detail.getString("done_data").contains("\"status\":2,\"work\":\"修复列表问题\""));
		assertEquals("需要测试支持", detail.getString("needhelp"));
		assertTrue(detail.getString("next_data").contains("上线发布"));
		// Opening the write screen again prefills the recipient saved when the last report was
		// sent.
		WriteDayWeekAct next = write(reports);
		assertTrue(shown(next, R.id.report_new_sender), shown(next, R.id.report_new_sender).contains("李四"));

		MainActivity hers = homeOf("lisi", "102");
		// The recipient's home feed names the sender and date; its intent carries tab 1 and opens
		// the report with its items.
		Intent told = fromFeed(hers, "张三给你发送了" + DAY + "的日报");
		assertEquals(1, told.getIntExtra("tab", -1));
		DayWeekReportDetial received = Robolectric.buildActivity(DayWeekReportDetial.class, told).setup().get();
		await("the report", () -> ("张三" + DAY + "的工作日报").equals(shown(received, R.id.report_title)));
		assertNotNull(withText(received.getWindow().getDecorView(), "修复列表问题"));
	}

	@Test
	public void withoutEarlierRecipientsTheSuperiorIsAskedForAndADraftIsKeptOnLeaving() throws Exception {
		DayWeeklyAct reports = open("lisi", "102");
		WriteDayWeekAct write = write(reports);
		// With no saved recipients the write screen asks for the superior and fills it in.
		await("the superior is the recipient", () -> shown(write, R.id.report_new_sender).contains("张三"));
		text(write.findViewById(R.id.report_new_today_layout), R.id.report_item_today_content, "编写接口文档");
		write.findViewById(R.id.title_left).performClick();
		// Leaving with content asks whether to cache the report; confirming closes the screen, and
		// the next write screen restores the draft and recipient.
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(withText(ask.getWindow().getDecorView(), "是否保存当前报告到缓存中？"));
		ask.findViewById(R.id.pub_dialog_ok).performClick();
		assertTrue(write.isFinishing());

		WriteDayWeekAct again = write(reports);
		assertEquals("编写接口文档", shown(again, R.id.report_item_today_content));
		assertTrue(shown(again, R.id.report_new_sender).contains("张三"));
		again.findViewById(R.id.title_right).performClick();
		await("the draft is sent", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The superior's tab 1 list, filtered to member 102, shows the sent draft first.
		assertEquals("李四" + DAY + "的工作日报", ask("zhangsan", HttpAddress.REPORT, "tab=1&member_id=102&offset=0&perpage=10").getJSONArray("data").getJSONObject(0).getString("subject"));
	}

	@Test
	public void aSubordinatesWeeklyReportShowsItsItemsAttachmentAndCommentsAndACommentReachesItsWriter() throws Exception {
		DayWeeklyAct reports = open("zhangsan", "101");
		menu(reports, 4);
		ListView list = list(reports);
		// The report week ends seven days back and starts six days before that: if today is the
		// 20th, the week runs from the 7th to the 13th.
		java.time.LocalDate end = java.time.LocalDate.now().minusDays(7);
		String subject = "李四" + end.minusDays(6) + "至" + end + "的工作周报";
		await("the weekly reports", () -> rows(list).contains(subject));
		touch(list, subject, 0);
		DayWeekReportDetial detail = Robolectric.buildActivity(DayWeekReportDetial.class, awaitStarted(reports)).setup().get();
		await("the report", () -> subject.equals(shown(detail, R.id.report_title)));
		assertTrue(shown(detail, R.id.report_sendto).contains("张三"));
		assertTrue(shown(detail, R.id.report_copyto).contains("王五"));
		assertNotNull(withText(detail.getWindow().getDecorView(), "完成考勤模块开发"));
		assertNotNull(withText(detail.getWindow().getDecorView(), "开始审批模块"));
		ListView files = (ListView) detail.findViewById(R.id.email_detial_content_added);
		assertEquals(1, files.getAdapter().getCount());
		// Tapping the attachment starts a download intent carrying the file name and its full URL.
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		Intent download = shadowOf(detail).getNextStartedActivity();
		assertEquals("本周进度.xls", download.getStringExtra("FileName"));
		assertEquals(HttpAddress.GL_ADDRESS + "static/report/progress.xls", download.getStringExtra("DownLoadUrl"));

		await("the comments", () -> "2条评论".equals(shown(detail, R.id.dayweek_comment_num)));
		text(detail.getWindow().getDecorView(), R.id.dayweek_comment_content, "请补充测试情况");
		detail.findViewById(R.id.dayweek_comment_bt).performClick();
		await("the comment is listed", () -> "3条评论".equals(shown(detail, R.id.dayweek_comment_num)));
		JSONArray comments = ask("lisi", HttpAddress.REPORT_COMMENT_LIST, "tab=2&report_id=15").getJSONArray("data");
		// The new comment is the third entry, after the two that were already there.
		assertEquals("请补充测试情况", comments.getJSONObject(2).getString("content"));

		Intent told = fromFeed(homeOf("lisi", "102"), "张三评论了你的周报");
		// The comment message opens the report with isShowComment set, which opens the sliding
		// drawer of comments.
		assertTrue(told.getBooleanExtra("isShowComment", false));
		DayWeekReportDetial mine = Robolectric.buildActivity(DayWeekReportDetial.class, told).setup().get();
		assertTrue(((android.widget.SlidingDrawer) mine.findViewById(R.id.slidingDrawer)).isOpened());
		await("the comments", () -> "3条评论".equals(shown(mine, R.id.dayweek_comment_num)));
		assertNotNull(withText(mine.findViewById(R.id.dayweek_comment_listview), "请补充测试情况"));
	}

	@Test
	public void myOwnReportsAreDeletedFromTheDetailAndFromTheListButASubordinatesIsNot() throws Exception {
		DayWeeklyAct reports = open("zhangsan", "101");
		menu(reports, 0);
		ListView list = list(reports);
		String yesterday = "张三" + java.time.LocalDate.now().minusDays(1) + "的工作日报";
		String before = "张三" + java.time.LocalDate.now().minusDays(2) + "的工作日报";
		await("my daily reports", () -> rows(list).contains(yesterday) && rows(list).contains(before));
		touch(list, yesterday, 0);
		DayWeekReportDetial detail = Robolectric.buildActivity(DayWeekReportDetial.class, awaitStarted(reports)).setup().get();
		await("the report", () -> yesterday.equals(shown(detail, R.id.report_title)));
		// The title button deletes the account's own report; the detail closes with RESULT_OK.
		detail.findViewById(R.id.title_right).performClick();
		await("the detail closes", detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// A 120-pixel swipe exposes the row's delete button; idling for two seconds lets delayed
		// work from the press run.
		touch(list, before, 120);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(rows(list).indexOf(before) + 1 - list.getFirstVisiblePosition());
		row.findViewById(R.id.listitem_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The server is asked as the author until neither deleted subject is left in its first 10
		// reports; a failed request fails the test.
		await("both are gone", () -> {
			try {
				String left = subjects(ask("zhangsan", HttpAddress.REPORT, "tab=0&member_id=0&offset=0&perpage=10").getJSONArray("data"));
				return !left.contains(yesterday) && !left.contains(before);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// The intent is built the way a feed entry builds it, opening a report a subordinate
		// wrote; deleting it is refused with a toast and the screen stays open.
		Intent fromFeed = new Intent(RuntimeEnvironment.getApplication(), DayWeekReportDetial.class).putExtra("tab", 1).putExtra("report_id", 1);
		DayWeekReportDetial theirs = Robolectric.buildActivity(DayWeekReportDetial.class, fromFeed).setup().get();
		await("their report", () -> shown(theirs, R.id.report_title).startsWith("李四"));
		theirs.findViewById(R.id.title_right).performClick();
		await("the refusal", () -> "只能删除自己写的报告".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!theirs.isFinishing());
	}

	@Test
	public void aMonthlyReportGoesToTheSuperiorWhoseFeedOpensItUnderItsMonth() throws Exception {
		DayWeeklyAct reports = open("lisi", "102");
		menu(reports, 2);
		// The month as yyyy-MM. The write title carries a trailing space the stored subject lacks,
		// and the detail shows the month unpadded: "-03" in the list, "-3" in the detail.
		String month = java.time.LocalDate.now().toString().substring(0, 7);
		WriteDayWeekAct write = write(reports);
		assertEquals("李四" + month + "的工作月报 ", shown(write, R.id.report_new_title));
		await("the superior is the recipient", () -> shown(write, R.id.report_new_sender).contains("张三"));
		text(write.findViewById(R.id.report_new_today_layout), R.id.report_item_today_content, "完成审批模块");
		write.findViewById(R.id.title_right).performClick();
		await("the report is sent", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("李四" + month + "的工作月报", subjects(ask("zhangsan", HttpAddress.REPORT, "tab=4&member_id=102&offset=0&perpage=10").getJSONArray("data")).split("\\|")[0]);

		Intent told = fromFeed(homeOf("zhangsan", "101"), "李四给你发送了月报");
		// The superior's feed entry for a monthly report opens with tab 4, the same tab the REPORT
		// query above reads.
		assertEquals(4, told.getIntExtra("tab", -1));
		DayWeekReportDetial detail = Robolectric.buildActivity(DayWeekReportDetial.class, told).setup().get();
		int m = java.time.LocalDate.now().getMonthValue();
		await("the report", () -> ("李四" + java.time.LocalDate.now().getYear() + "-" + m + "的工作月报").equals(shown(detail, R.id.report_title)));
		assertNotNull(withText(detail.getWindow().getDecorView(), "完成审批模块"));
	}

	@Test
	public void aSubordinatesWeeklyTabShowsItsReportsAgainAfterARotation() throws Exception {
		homeOf("zhangsan", "101");
		// The subordinates' weekly tab is opened directly with its subId; the login above supplies
		// the token.
		ActivityController<DayWeeklyAct> turned = tab(DayWeeklyAct.SUB_ID_SUBWEEK);
		java.time.LocalDate end = java.time.LocalDate.now().minusDays(7);
		String subject = "李四" + end.minusDays(6) + "至" + end + "的工作周报";
		await("the weekly reports", () -> rows(list(turned.get())).contains(subject));
		// recreate rebuilds the activity as a rotation does; the new instance must load the
		// reports again and keep the tab's title.
		DayWeeklyAct reports = turned.recreate().get();
		await("the weekly reports again", () -> rows(list(reports)).contains(subject));
		assertEquals(reports.getString(R.string.report_subweek), ((TextView) shownView(reports.getWindow().getDecorView(), R.id.title_dayweekly)).getText().toString());
	}

	@Test
	public void aSwipedRowStillOpensItsReportWhenTappedAfterAPullDown() throws Exception {
		DayWeeklyAct reports = open("zhangsan", "101");
		ListView list = list(reports);
		String yesterday = "李四" + java.time.LocalDate.now().minusDays(1) + "的工作日报";
		await("the first page", () -> rows(list).contains(yesterday));
		// The row is swiped, then the list is pulled down and reloaded; a tap on the same row
		// afterwards must still start the detail screen.
		touch(list, yesterday, 120);
		PullToRefreshListView pull = (PullToRefreshListView) shownView(reports.getWindow().getDecorView(), R.id.listview_report);
		pull.setRefreshing();
		await("the list is reloaded", () -> !pull.isRefreshing());
		touch(list, yesterday, 0);
		assertEquals(DayWeekReportDetial.class.getName(), awaitStarted(reports).getComponent().getClassName());
	}

	@Test
	public void aRowSwipedAfterScrollingDownIsDeletedByItsButton() throws Exception {
		DayWeeklyAct reports = open("lisi", "102");
		ListView list = list(reports);
		await("the first page", () -> rows(list).size() == 10);
		// Selecting the last adapter position scrolls down, so child indexes no longer match row
		// indexes.
		list.setSelection(list.getAdapter().getCount() - 1);
		String last = rows(list).get(9);
		touch(list, last, 120);
		assertTrue("scrolled down", list.getFirstVisiblePosition() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Child index 10 is the tenth row (index 9) plus the header, less the first visible
		// position.
		list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.listitem_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The row leaves the list at once, before the server is checked to have deleted it from
		// the first 20 reports.
		assertTrue(!rows(list).contains(last));
		await("it is deleted", () -> {
			try {
				return !subjects(ask("lisi", HttpAddress.REPORT, "tab=0&member_id=0&offset=0&perpage=20").getJSONArray("data")).contains(last);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
