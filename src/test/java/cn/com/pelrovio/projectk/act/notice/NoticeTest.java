/*
 * Drives the notice and salary-slip screens end to end under Robolectric. Each test logs an
 * account in, opens a module from the home grid or from a feed row, and builds the next activity
 * from the intent the previous screen started. It then waits for the server's replies before
 * acting or asserting. The private helpers share no state: one finds a row by rendering each
 * adapter position, one triggers an end-of-list page load, and one sends a key as a down/up pair.
 * Some tests also post forms directly, either to prepare server data before the screens load or to
 * check what the server stored.
 */
package cn.com.pelrovio.projectk.act.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class NoticeTest extends AppTestBase {

	/** The module that a home grid cell opens, built from the app's own intent. */
	private static <T extends Activity> T open(String account, String memberId, int name, Class<T> type) throws Exception {
		// The account is logged in first, then openModule presses the home grid cell picked by the
		// member id and the string resource of the module's name.
		MainActivity main = home(account);
		openModule(main, memberId, name);
		// Robolectric's getNextStartedActivity removes the intent it returns, so each started
		// screen can be taken only once.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and its first requests are already under way when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView list(Activity screen, int id) {
		// The pull-to-refresh wrapper holds the real ListView; that list's positions include its
		// header rows, so a position found by row() can go straight to performItemClick.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The list position (headers counted) of the row showing the text, or -1. */
	private static int row(ListView list, String text) {
		// Every position is rendered afresh with a null convert view, so rows that are not laid
		// out are searched too, and the first matching position wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (withText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		// Returning -1 lets a test assert that a row is absent, for example before the next page
		// has loaded.
		return -1;
	}

	private static void pullUp(Activity screen, int id) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(id);
		// In this library a mode other than BOTH becomes the current mode, so the following
		// setRefreshing calls the end-of-list (pull-up) listener rather than the top one. The list
		// keeps this mode afterwards.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list.setRefreshing();
	}

	private static void press(Activity screen, int key) {
		// Activity's default back handling starts tracking on the down event and acts only on the
		// up event, so both events are sent.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void noticesListNewestFirstPageOnAndOpenTheirContentWhoseImagesOpenOnATap() throws Exception {
		NoticeAct notices = open("lisi", "102", R.string.main_center_notice, NoticeAct.class);
		ListView list = list(notices, R.id.notice_listview);
		// The first page holds the newest notices only; an older title stays absent until one
		// pull-up, and an even older one is still absent after it, so each pull adds one page.
		await("the newest notices are listed", () -> row(list, "年会节目征集") >= 0);
		assertEquals(-1, row(list, "年终总结会议通知"));
		pullUp(notices, R.id.notice_listview);
		await("the older notices follow", () -> row(list, "年终总结会议通知") >= 0);
		assertEquals(-1, row(list, "销售例会"));

		int position = row(list, "年终总结会议通知");
		// A null view is passed; the position already counts the list's header row.
		list.performItemClick(null, position, position);
		NoticeDetialAct detail = Robolectric.buildActivity(NoticeDetialAct.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		WebView content = (WebView) detail.findViewById(R.id.notice_detial_content);
		// The detail screen shows the notice body through loadDataWithBaseURL, so the wait ends
		// once the shadow has recorded such a call.
		await("the content is shown", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>年终总结会议通知：详见正文。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
		// The publisher line is the notice_publisher label, a colon and the publisher's name.
		assertNotNull(withText(detail.getWindow().getDecorView(), detail.getString(R.string.notice_publisher) + ":李四"));

		// The page's script reaches only annotated methods of the bridge that a tap on an image calls.
		Object bridge = shadowOf(content).getJavascriptInterface("imagelistner");
		// The method is looked up by name on the bridge's runtime class, as the page's script
		// would find it.
		Method openImage = bridge.getClass().getMethod("openImage", String.class);
		assertTrue(openImage.isAnnotationPresent(JavascriptInterface.class));
		openImage.invoke(bridge, HttpAddress.GL_ADDRESS + "notice.png");
		// The image load is posted to the main looper, so the looper is drained before the last
		// loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HttpAddress.GL_ADDRESS + "notice.png", shadowOf(content).getLastLoadedUrl());
	}

	@Test
	public void backFromAnOpenedImageShowsTheContentAndThenLeavesAndOtherKeysDoNotNavigate() throws Exception {
		NoticeAct notices = open("lisi", "102", R.string.main_center_notice, NoticeAct.class);
		ListView list = list(notices, R.id.notice_listview);
		await("the newest notices are listed", () -> row(list, "年会节目征集") >= 0);
		int position = row(list, "年会节目征集");
		list.performItemClick(null, position, position);
		NoticeDetialAct detail = Robolectric.buildActivity(NoticeDetialAct.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		WebView content = (WebView) detail.findViewById(R.id.notice_detial_content);
		await("the content is shown", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		// The shadow keeps no history of its own: each page that the screen loads (again) enters it, as on a device.
		String page = content.getUrl();
		shadowOf(content).pushEntryToHistory(page);
		((NoticeDetialAct.JavascriptInterface) shadowOf(content).getJavascriptInterface("imagelistner")).openImage(HttpAddress.GL_ADDRESS + "notice.png");
		shadowOf(Looper.getMainLooper()).idle();
		// The image URL now enters history after the page, so the screen can go back one step.
		shadowOf(content).pushEntryToHistory(content.getUrl());
		// A key other than back must leave the image on screen.
		press(detail, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(HttpAddress.GL_ADDRESS + "notice.png", content.getUrl());

		// The last data load is remembered so the test can tell whether going back loaded the
		// content again.
		Object shown = shadowOf(content).getLastLoadDataWithBaseURL();
		press(detail, KeyEvent.KEYCODE_BACK);
		assertEquals(page, content.getUrl());
		// A new data load means the screen rebuilt the page, and on a device that load would enter
		// history again.
		if (shadowOf(content).getLastLoadDataWithBaseURL() != shown) {
			shadowOf(content).pushEntryToHistory(page);
		}
		// The first back only left the image, so the screen must still be open.
		assertFalse(detail.isFinishing());
		press(detail, KeyEvent.KEYCODE_BACK);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aNoticeWhoseReplyLacksContentEndsTheWaitWithAMessage() throws Exception {
		// A notice with a title alone, as another client may publish it: the content reply holds none.
		String token = new JSONObject(post(HttpAddress.LOGIN, "email=zhangsan&password=123456")).getJSONObject("data").getString("token");
		// The form has a title and no content field, so the stored notice has no body.
		post(HttpAddress.ANNOUCE_PUBLISH, "token=" + token + "&title=停电通知");
		NoticeAct notices = open("lisi", "102", R.string.main_center_notice, NoticeAct.class);
		ListView list = list(notices, R.id.notice_listview);
		await("it is listed", () -> row(list, "停电通知") >= 0);
		int position = row(list, "停电通知");
		list.performItemClick(null, position, position);
		NoticeDetialAct detail = Robolectric.buildActivity(NoticeDetialAct.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		// The detail screen ends its wait with the toast_login_loginfalse string when the content
		// reply carries no body.
		await("the failure is told", () -> detail.getString(R.string.toast_login_loginfalse).equals(ShadowToast.getTextOfLatestToast()));
		// getLatestDialog returns the most recently created dialog, here the screen's wait dialog,
		// which must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aMemberWithTheRightPublishesANoticeThatHeadsEveryListAndFeed() throws Exception {
		NoticeAct notices = open("zhangsan", "101", R.string.main_center_notice, NoticeAct.class);
		// title_right on the list opens the publish form for an account that is allowed to
		// publish.
		notices.findViewById(R.id.title_right).performClick();
		Intent write = shadowOf(notices).getNextStartedActivity();
		Notice_New form = Robolectric.buildActivity(Notice_New.class, write).setup().get();
		// Pressing publish with empty fields is refused with a toast, so no request is sent.
		form.findViewById(R.id.title_right).performClick();
		assertEquals("请填写公告信息！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.notice_publish_title)).setText("元旦放假安排");
		((EditText) form.findViewById(R.id.notice_publish_content)).setText("1月1日放假一天。");
		form.findViewById(R.id.title_right).performClick();
		await("the notice is published", () -> "公告发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// Separately built activities do not pass results to each other, so the form's result code
		// is delivered to the list by hand.
		shadowOf(notices).receiveResult(write, shadowOf(form).getResultCode(), null);
		ListView list = list(notices, R.id.notice_listview);
		// Position 1 is the first data row, because the list's header takes position 0.
		await("it heads the list", () -> row(list, "元旦放假安排") == 1);

		NoticeAct colleague = open("lisi", "102", R.string.main_center_notice, NoticeAct.class);
		await("it heads a colleague's list", () -> row(list(colleague, R.id.notice_listview), "元旦放假安排") == 1);
		String token = Login_util.getInstance().getToken(colleague);
		// app_id=0 asks for the account's message feed, and data holds the entries as a JSON
		// array.
		JSONArray feed = new JSONObject(post(HttpAddress.MESSAGE_MESSAGE_LIST, "token=" + token + "&app_id=0")).getJSONArray("data");
		int newest = 0;
		// The scan stops at the first entry with type_id 15. If no such entry exists,
		// getJSONObject throws and the test fails.
		while (feed.getJSONObject(newest).getInt("type_id") != 15) {
			newest++;
		}
		// The entry's content field is itself a JSON string, so it is parsed a second time to read
		// the title.
		assertEquals("元旦放假安排", new JSONObject(feed.getJSONObject(newest).getString("content")).getString("title"));
	}

	@Test
	public void aMemberWithoutTheRightCannotPublish() throws Exception {
		NoticeAct notices = open("lisi", "102", R.string.main_center_notice, NoticeAct.class);
		// Any visibility other than VISIBLE (GONE or INVISIBLE) passes.
		assertNotEquals(View.VISIBLE, notices.findViewById(R.id.title_right).getVisibility());
		String token = Login_util.getInstance().getToken(notices);
		// The server refuses a complete form from this account with code 11707, so hiding the
		// button is not the only check.
		assertEquals(11707, new JSONObject(post(HttpAddress.ANNOUCE_PUBLISH, "token=" + token + "&title=t&content=c")).getInt("code"));
	}

	@Test
	public void aSlipPublishedToTheMemberOpensFromTheFeed() throws Exception {
		MainActivity main = home("lisi");
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		String text = "张三给你发送了2026年2月工资（工资条）";
		// The feed has no adapter until its first reply arrives, so the null check comes before
		// any row search.
		await("the feed tells of the slip", () -> feed.getAdapter() != null && row(feed, text) >= 0);
		int position = row(feed, text);
		// Here the rendered row is passed as the clicked view, unlike the notice list's null.
		feed.performItemClick(feed.getAdapter().getView(position, null, feed), position, position);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The feed row starts the slip screen with the slip's id as the wage_id string extra.
		assertEquals("2", open.getStringExtra("wage_id"));
		SalarysheetDetialAct detail = Robolectric.buildActivity(SalarysheetDetialAct.class, open).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.salary_list);
		// Position 1 holds the first slip line; its label and its amount are in the same row view.
		await("the slip is shown", () -> rows.getAdapter() != null && row(rows, "基本工资:") == 1);
		assertNotNull(withText(rows.getAdapter().getView(1, null, rows), "8200"));
		// The server's messages table is checked as serialized text, so the match depends on field
		// order and on no spaces after the colons or commas.
		assertTrue(server.rows("messages").contains("\"member_id\":\"102\",\"app_id\":9,\"type_id\":20"));
	}

	@Test
	public void salarySlipsListPageOpenAndAreDeleted() throws Exception {
		// The salary module reuses the notice list's view id.
		SalarysheetAct slips = open("zhangsan", "101", R.string.main_center_salarysheet, SalarysheetAct.class);
		ListView list = list(slips, R.id.notice_listview);
		await("the newest slips are listed", () -> row(list, "2026年12月工资") >= 0);
		assertEquals(-1, row(list, "2026年2月工资"));
		pullUp(slips, R.id.notice_listview);
		// The pull-up loads the older page, which holds slips that the first page lacked.
		await("the older slips follow", () -> row(list, "2026年1月工资") >= 0);

		int position = row(list, "2026年12月工资");
		list.performItemClick(null, position, position);
		Intent open = shadowOf(slips).getNextStartedActivity();
		SalarysheetDetialAct detail = Robolectric.buildActivity(SalarysheetDetialAct.class, open).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.salary_list);
		// The slip rows are checked without waiting, directly after setup.
		assertEquals(1, row(rows, "基本工资:"));
		assertNotNull(withText(rows.getAdapter().getView(1, null, rows), "9200"));
		// On the slip screen, title_right deletes the open slip.
		detail.findViewById(R.id.title_right).performClick();
		await("the slip is deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The result is delivered by hand, and the row must be gone at once, because the next
		// assertion does not wait.
		shadowOf(slips).receiveResult(open, shadowOf(detail).getResultCode(), null);
		assertEquals(-1, row(list, "2026年12月工资"));

		// Opened by its wage_id (as a push does), the deleted slip is refused.
		SalarysheetDetialAct again = Robolectric.buildActivity(SalarysheetDetialAct.class,
				new Intent().putExtra("wage_id", "12")).setup().get();
		// Opening the deleted slip's id directly ends with the error_10004 toast.
		await("the deleted slip is refused", () -> again.getString(R.string.error_10004).equals(ShadowToast.getTextOfLatestToast()));
	}
}
