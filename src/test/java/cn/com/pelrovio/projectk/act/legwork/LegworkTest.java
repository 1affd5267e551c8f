/*
 * Robolectric tests that drive the field work screens through their views, then check both what
 * the screens show and what the server recorded, by posting to the same HTTP addresses with the
 * session token. Most tests start with fieldWork, which stores the opened activity and the token
 * in fields; menu, list(int), data and ticket read those fields, so fieldWork must run first. Row
 * lookups build every adapter view off screen, so rows below the visible edge count too. Results
 * that arrive after a request are polled with await, and idle drains the main looper for steps
 * that only post there. The photo test registers MediaStoreStandIn so that the camera and gallery
 * results resolve through it.
 */
package cn.com.pelrovio.projectk.act.legwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer;
import cn.com.pelrovio.projectk.service.TrackLocationService;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Field work (home grid 18) against the server stand-in, as field worker zhangsan (101). */
public class LegworkTest extends AppTestBase {

	/**
	 * Activity of the current test, set by fieldWork or by a test that builds it itself; menu,
	 * list(int) and operate's callers read it.
	 */
	private LegWorkActivity legwork;
	/**
	 * Session token read after login; data and ticket put it in front of every form, so it must be
	 * set before they are called.
	 */
	private String token;

	/** Logs in, presses the field work cell and opens the screen that it starts. */
	private LegWorkActivity fieldWork() throws Exception {
		MainActivity main = home("zhangsan");
		openModule(main, "101", R.string.legwork);
		// Built from the intent that the main activity started, so it gets the same extras a real
		// press would pass.
		legwork = Robolectric.buildActivity(LegWorkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		token = Login_util.getInstance().getToken(legwork);
		return legwork;
	}

	/** Presses a row of the side menu (0 location, 1 messages, 2 work orders, 3 reports). */
	private void menu(int row) {
		// The menu list is reached through getSlidChildView rather than the activity's
		// findViewById.
		ListView menu = (ListView) legwork.getSlidChildView(R.id.menu_list);
		// The row index serves as both position and id; the view argument is null because only the
		// listener's position matters here.
		menu.performItemClick(null, row, row);
		// Lets the page switch run, so a later shown(legwork) finds the newly visible fragment.
		idle();
	}

	private static void idle() {
		// Runs the tasks already queued on the main thread's looper before returning.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The list's row view (laid out or not) that shows the text somewhere, or null. */
	private static View row(ListView list, String text) {
		int at = position(list, text);
		// A fresh view is built for the position instead of taking the on-screen child, which is
		// why rows that were never laid out can be found; a miss (-1) gives null.
		return at < 0 ? null : list.getAdapter().getView(at, null, list);
	}

	/** The list's position (headers counted) of the row that shows the text, or -1. */
	private static int position(ListView list, String text) {
		// Walks the list's own adapter, which wraps any headers, so the index returned can go
		// straight to performItemClick; the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (withText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	private static ListView list(View root, int id) {
		// The id names the pull-to-refresh wrapper; the ListView inside it holds the adapter.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The rows of a list less its headers. */
	private static int count(ListView list) {
		// Holds only while the list has headers, because only then is its adapter a
		// HeaderViewListAdapter; for example one header and ten rows give getCount 11 and this
		// returns 10.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The page of the field work screen that shows now. */
	private static Fragment shown(LegWorkActivity a) {
		Fragment shown = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Keeps the last visible fragment in the manager's order, or null if none is visible.
			shown = f.isVisible() ? f : shown;
		}
		return shown;
	}

	private ListView list(int id) {
		// Looks inside the shown page only, because the work order and report pages both use
		// R.id.listview.
		return list(shown(legwork).getView(), id);
	}

	private void awaitToast(String text) throws InterruptedException {
		// Comparing from the expected text handles the case where no toast has appeared yet and
		// the latest text is null.
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject data(String url, String form) throws Exception {
		// The form is appended after the token, so it must start with "&" or be empty; any reply
		// code other than 0 fails the test.
		JSONObject reply = new JSONObject(post(url, "token=" + token + form));
		assertEquals(0, reply.getInt("code"));
		return reply.getJSONObject("data");
	}

	private JSONObject ticket(int id) throws Exception {
		// Asks for orders starting below id + 1 and takes the first one, which is ticket id while
		// the server lists orders newest first; for example ticket(11) sends min_ticket_id=12.
		JSONArray orders = data(HttpAddress.WORK_ORDER_LIST, "&min_ticket_id=" + (id + 1)).getJSONArray("array_ticket");
		return orders.getJSONObject(0);
	}

	@Test
	public void theTrackPageShowsTheDaysPointsThatTheTrackingServiceUploaded() throws Exception {
		MainActivity main = home("zhangsan");
		// Cleared in finally, so later tests in the same JVM don't inherit the location.
		System.setProperty("projectk.location", "39.93,116.42,北京市东城区和平里东街11号");
		try {
			// Only created, not started; the lines below run its check step by hand.
			TrackLocationService service = Robolectric.buildService(TrackLocationService.class).create().get();
			// What the service does at each check within the tracking hours: ask for a fix and upload it.
			BaseApplication.getInstance().mLocationClient.registerLocationListener(service);
			BaseApplication.getInstance().mLocationClient.start();
			BaseApplication.getInstance().mLocationClient.requestLocation();
			String today = LocalDate.now().toString();
			token = Login_util.getInstance().getToken(main);
			// Polls today's track on the server; checked exceptions are rethrown as AssertionError
			// because the condition cannot throw them.
			await("the point is uploaded", () -> {
				try {
					return data(HttpAddress.TRACK, "&date=" + today).toString().contains("和平里东街11号");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
		} finally {
			System.clearProperty("projectk.location");
		}
		openModule(main, "101", R.string.legwork);
		legwork = Robolectric.buildActivity(LegWorkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView track = (ListView) legwork.findViewById(R.id.listview);
		await("today's points are shown", () -> row(track, "北京市东城区和平里东街11号") != null);
		// Counts the whole adapter, so the figure includes any header rows.
		assertEquals(3, track.getAdapter().getCount());
		assertEquals(LocalDate.now().toString(), ((TextView) legwork.findViewById(R.id.date_title)).getText().toString());

		// Moves the page back one day; that day's points replace today's, which the null check
		// below confirms.
		legwork.findViewById(R.id.left_arrow).performClick();
		await("yesterday's points are shown", () -> row(track, "北京市海淀区中关村大街1号") != null);
		assertEquals(2, track.getAdapter().getCount());
		assertNull(row(track, "北京市东城区和平里东街11号"));
	}

	@Test
	public void theMessagesPageListsTheMessagesSentToMeNewestFirst() throws Exception {
		fieldWork();
		menu(1);
		ListView notices = list(R.id.notices_listview);
		await("the messages are shown", () -> row(notices, "明天上午拜访海淀客户") != null);
		View newest = row(notices, "年终盘点安排");
		assertNotNull(withText(newest, "张三,王五"));
		assertNotNull(withText(newest, "1"));
		// Ten a page; a message between two others is not listed.
		assertEquals(10, count(notices));
		assertNull(row(notices, "市场部资料请查收"));
	}

	@Test
	public void aMessageOpensItsThreadAndAReplyJoinsIt() throws Exception {
		fieldWork();
		menu(1);
		ListView notices = list(R.id.notices_listview);
		await("the messages are shown", () -> row(notices, "明天上午拜访海淀客户") != null);
		// The position includes headers, which is what performItemClick expects.
		int at = position(notices, "明天上午拜访海淀客户");
		notices.performItemClick(null, at, at);
		// The controller is kept, not just the activity, so the test can pause and resume the
		// thread around the reply screen.
		ActivityController<NoticesDetailActivity> thread = Robolectric.buildActivity(NoticesDetailActivity.class,
				shadowOf(legwork).getNextStartedActivity()).setup();
		ListView replies = list(root(thread.get()), R.id.listview);
		await("the thread is shown", () -> row(replies, "好的，上午九点出发") != null);
		assertNotNull(withText(root(thread.get()), "明天上午拜访海淀客户"));
		// Replies run newest first, so the earlier reply sits exactly one row below the later one.
		assertEquals(position(replies, "收到，我下午过去"), position(replies, "好的，上午九点出发") + 1);

		thread.get().findViewById(R.id.head_right).performClick();
		Intent write = shadowOf(thread.get()).getNextStartedActivity();
		// Paused before the reply screen opens and resumed after it finishes, as a real return
		// would do; the new reply is expected on top once resumed.
		thread.pause();
		ReplyNoticesActivity reply = Robolectric.buildActivity(ReplyNoticesActivity.class, write).setup().get();
		reply.findViewById(R.id.head_right).performClick();
		// An empty reply is refused with a toast before anything is sent.
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.work_order_feedback_edit_content)).setText("九点在公司门口集合");
		reply.findViewById(R.id.head_right).performClick();
		awaitToast("提交成功");
		assertTrue(reply.isFinishing());
		thread.resume();
		assertEquals(position(replies, "好的，上午九点出发"), position(replies, "九点在公司门口集合") + 1);
		// Message 12 is the thread opened above; the server's newest reply must be the text just
		// sent.
		JSONObject saved = data(HttpAddress.OUTWORK_MESSAGE_REPLY_LIST, "&message_id=12");
		assertEquals("九点在公司门口集合", saved.getJSONArray("array_reply_list").getJSONObject(0).getString("content"));
		assertEquals(3, saved.getJSONObject("array_message").getInt("reply_total"));
	}

	@Test
	public void afterAReplyInAThreadAPullUpStillLoadsTheOlderReplies() throws Exception {
		fieldWork();
		// Eleven replies, one more than a page of ten, go straight to message 8 before the thread
		// opens, so the oldest is left for a pull-up.
		for (int i = 1; i <= 11; i++) {
			data(HttpAddress.OUTWORK_MESSAGE_REPLY, "&message_id=8&content=登记反馈" + i);
		}
		menu(1);
		ListView notices = list(R.id.notices_listview);
		await("the messages are shown", () -> row(notices, "车辆使用登记") != null);
		int at = position(notices, "车辆使用登记");
		notices.performItemClick(null, at, at);
		ActivityController<NoticesDetailActivity> thread = Robolectric.buildActivity(NoticesDetailActivity.class,
				shadowOf(legwork).getNextStartedActivity()).setup();
		ListView replies = list(root(thread.get()), R.id.listview);
		await("the newest ten replies are shown", () -> row(replies, "登记反馈11") != null);
		assertNotNull(row(replies, "登记反馈2"));
		// The first page holds replies 11 down to 2.
		assertNull(row(replies, "登记反馈1"));

		thread.get().findViewById(R.id.head_right).performClick();
		Intent write = shadowOf(thread.get()).getNextStartedActivity();
		thread.pause();
		ReplyNoticesActivity reply = Robolectric.buildActivity(ReplyNoticesActivity.class, write).setup().get();
		((EditText) reply.findViewById(R.id.work_order_feedback_edit_content)).setText("车辆已登记");
		reply.findViewById(R.id.head_right).performClick();
		awaitToast("提交成功");
		thread.resume();
		assertEquals(position(replies, "登记反馈11"), position(replies, "车辆已登记") + 1);

		PullToRefreshListView pull = (PullToRefreshListView) thread.get().findViewById(R.id.listview);
		// The listener is private to PullToRefreshBase, so reflection reads it and its pull-up
		// method is called directly, as the gesture would.
		java.lang.reflect.Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> pullUp = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull);
		pullUp.onPullUpToRefresh(pull);
		await("the oldest reply is added", () -> row(replies, "登记反馈1") != null);
		// Even with the extra reply on top, reply 1 must land directly below reply 2.
		assertEquals(position(replies, "登记反馈2") + 1, position(replies, "登记反馈1"));
	}

	@Test
	public void theWorkOrdersPageListsMyOrdersAndPagesOnPullUp() throws Exception {
		fieldWork();
		menu(2);
		ListView list = list(R.id.listview);
		await("the orders are shown", () -> row(list, "新员工电脑配置") != null);
		// A page holds ten orders; the later order checked next falls outside it.
		assertEquals(10, count(list));
		assertNotNull(withText(row(list, "新员工电脑配置"), "新工单"));
		assertNotNull(withText(row(list, "服务器巡检"), "已完成"));
		assertNull(row(list, "展台搭建"));

		PullToRefreshListView pull = (PullToRefreshListView) shown(legwork).getView().findViewById(R.id.listview);
		java.lang.reflect.Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> pullUp = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull);
		pullUp.onPullUpToRefresh(pull);
		// The second page adds two orders, 12 in all.
		await("the next page is added", () -> count(list) == 12);
		assertNotNull(row(list, "打印机维修"));
		pullUp.onPullUpToRefresh(pull);
		// A pull-up after the last page is expected to add nothing; idle is used instead of await
		// because no change should come.
		idle();
		assertEquals(12, count(list));
	}

	/** Presses a row's operation icon and the popup's item. */
	private void operate(ListView list, String order, int item) {
		// The icon belongs to a freshly built row view, so this only works if the adapter attaches
		// its listener in getView.
		row(list, order).findViewById(R.id.work_order_list_item_operation).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Fails the test when this order's popup lacks the item, for example an action that does
		// not apply to its state.
		assertNotNull(popup.getMenu().findItem(item));
		// Calls the popup's listener directly instead of through a tap on the menu.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	@Test
	public void acceptingANewWorkOrderPutsItInProgressForEveryone() throws Exception {
		fieldWork();
		menu(2);
		ListView list = list(R.id.listview);
		await("the orders are shown", () -> row(list, "UPS电源检查") != null);
		operate(list, "UPS电源检查", R.id.action_read);
		await("the order is in progress", () -> withText(row(list, "UPS电源检查"), "进行中") != null);
		// On the server, ticket 11 must now have active 1.
		assertEquals(1, ticket(11).getInt("active"));
		// The one who gave the order hears of it.
		String lisi = new JSONObject(post(HttpAddress.LOGIN, "email=lisi&password=123456")).getJSONObject("data").getString("token");
		String feed = post(HttpAddress.MESSAGE_MESSAGE_LIST, "token=" + lisi + "&app_id=18");
		// The feed is the failure message; the ticket id is matched with escaped quotes because it
		// appears inside a string field of the feed.
		assertTrue(feed, feed.contains("\\\"ticket_id\\\":11") && feed.contains("\"type_id\":47"));

		// An order accepted meanwhile (on another phone) is refused with the server's reason.
		post(HttpAddress.WORK_ORDER_OPERATE, "token=" + token + "&ticket_id=10&active=1&content=");
		operate(list, "会议室布线", R.id.action_read);
		// The expected toast text comes from the app's resource error_18003.
		awaitToast(legwork.getString(R.string.error_18003));
		assertNotNull(withText(row(list, "会议室布线"), "新工单"));
	}

	@Test
	public void completingAWorkOrderSendsTheFeedbackAndMarksItDone() throws Exception {
		fieldWork();
		menu(2);
		ListView list = list(R.id.listview);
		await("the orders are shown", () -> row(list, "电话线路检修") != null);
		operate(list, "电话线路检修", R.id.action_complete);
		Intent next = shadowOf(legwork).getNextStartedActivity();
		// The feedback screen receives the order's id as the ticket_id extra.
		assertEquals(8, next.getIntExtra("ticket_id", 0));
		WorkOrderFeedbackActivity feedback = Robolectric.buildActivity(WorkOrderFeedbackActivity.class, next).setup().get();
		feedback.findViewById(R.id.head_right).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.work_order_feedback_edit_content)).setText("线路已检修，通话正常");
		feedback.findViewById(R.id.head_right).performClick();
		awaitToast("提交成功");
		assertTrue(feedback.isFinishing());
		// Checked straight after the success toast, with no wait: the row must already read as
		// completed.
		assertNotNull(withText(row(list, "电话线路检修"), "已完成"));
		// The server stores active 2 together with the feedback text.
		assertEquals(2, ticket(8).getInt("active"));
		assertEquals("线路已检修，通话正常", ticket(8).getString("content"));
	}

	@Test
	public void theReportsPageShowsMyReportsAndAPhotoOpensInTheGallery() throws Exception {
		fieldWork();
		menu(3);
		ListView list = list(R.id.listview);
		await("the reports are shown", () -> row(list, "拜访客户第11次，沟通顺利") != null);
		// That report lies beyond the first page.
		assertNull(row(list, "展会现场布置完毕"));
		int at = position(list, "拜访客户第11次，沟通顺利");
		// Built off screen; its image loads later, hence the wait on the drawable.
		ViewGroup report = (ViewGroup) list.getAdapter().getView(at, null, list);
		ImageView photo = report.findViewById(R.id.report_img1);
		await("the photo is loaded", () -> photo.getDrawable() != null);
		// This report has one photo, so the second slot is hidden.
		assertEquals(View.GONE, report.findViewById(R.id.report_img2).getVisibility());
		photo.performClick();
		Intent next = shadowOf(legwork).getNextStartedActivity();
		// The gallery gets the photo's path as stored on the server, and shows it as one of one.
		assertEquals("static/legwork/photo2.png", next.getStringArrayListExtra("img_list").get(0));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
		assertNotNull(withText(root(gallery), "1/1"));
	}

	/** The phone's media store: the rows that the camera and the gallery hand back, by id. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Shared between the test and the provider instance Robolectric creates; keys are full row
		 * URIs, and values are file paths or null until the test fills them in.
		 */
		static final Map<Uri, String> PATHS = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new id is the map's size plus one; for example an empty map gives .../1, and a
			// URI the test put in earlier also raises the count.
			Uri row = ContentUris.withAppendedId(uri, PATHS.size() + 1);
			// Reserved with null, so a query returns no row until the test maps the URI to a file.
			PATHS.put(row, null);
			return row;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Gives the path column and an orientation of 0; the cursor stays empty for an unknown
			// or unfilled URI.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION });
			if (PATHS.get(uri) != null) {
				cursor.addRow(new Object[] { PATHS.get(uri), 0 });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as PNG, whatever it names.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever deleted; 0 rows affected.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is ever updated; 0 rows affected.
			return 0;
		}
	}

	/** A picture as the camera or the gallery leaves it on the phone. */
	private static String picture(Activity a, String name) throws Exception {
		File file = new File(a.getExternalFilesDir(null), name);
		// A name without a leading slash resolves against OfficeServer's package; a missing
		// resource gives null and fails at readAllBytes.
		try (InputStream in = OfficeServer.class.getResourceAsStream(name)) {
			Files.write(file.toPath(), in.readAllBytes());
		}
		return file.getPath();
	}

	/** Taps the grid's add tile and picks the dialog's row (0 camera, 1 gallery). */
	private static void addPhoto(NewReportActivity form, int choice) {
		GridView grid = form.findViewById(R.id.upload_gridview);
		// The add tile is always the grid's last cell.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		// The source choice is a list inside the latest dialog.
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.pub_listitem_dialog_list);
		items.performItemClick(null, choice, choice);
	}

	@Test
	public void aNewReportWithPhotosFromTheCameraAndTheGalleryShowsInTheList() throws Exception {
		fieldWork();
		menu(3);
		ListView list = list(R.id.listview);
		await("the reports are shown", () -> row(list, "拜访客户第11次，沟通顺利") != null);
		// On the reports page the header's right button opens the new report form.
		legwork.findViewById(R.id.head_right).performClick();
		Intent next = shadowOf(legwork).getNextStartedActivity();
		// Set only while the form is created and its address appears, then cleared.
		System.setProperty("projectk.location", "39.95,116.33,北京市海淀区西直门外大街1号");
		NewReportActivity form;
		try {
			form = Robolectric.buildActivity(NewReportActivity.class, next).setup().get();
			await("the address is shown", () -> withText(root(form), "北京市海淀区西直门外大街1号") != null);
		} finally {
			System.clearProperty("projectk.location");
		}
		form.findViewById(R.id.head_right).performClick();
		// Content is checked before photos, so an empty form reports the missing text first.
		assertEquals("请输入汇报情况", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.new_report_edit_content)).setText("西直门客户现场勘查完毕");
		form.findViewById(R.id.head_right).performClick();
		assertEquals("请上传至少一张照片", ShadowToast.getTextOfLatestToast());

		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addPhoto(form, 0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String[] photos = { picture(form, "legwork-photo1.png"), picture(form, "legwork-photo2.png") };
		// Maps the output URI that the app handed to the camera to the first picture; the result
		// intent stays empty because the camera writes to that URI.
		MediaStoreStandIn.PATHS.put(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photos[0]);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		addPhoto(form, 1);
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery returns its choice as the result's data; id 99 only has to match the map
		// entry below.
		Uri chosen = Uri.parse("content://media/external/images/media/99");
		MediaStoreStandIn.PATHS.put(chosen, photos[1]);
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		// Each photo fills one slot; the add tile follows.
		assertEquals(3, ((GridView) form.findViewById(R.id.upload_gridview)).getAdapter().getCount());

		form.findViewById(R.id.head_right).performClick();
		awaitToast("提交成功");
		assertTrue(form.isFinishing());
		await("the list shows the new report", () -> row(list, "西直门客户现场勘查完毕") != null);
		// The newest report comes first, so index 0 is the one just sent.
		JSONObject saved = data(HttpAddress.REPORT_LIST, "").getJSONArray("array_report").getJSONObject(0);
		assertEquals("北京市海淀区西直门外大街1号", saved.getString("address"));
		JSONArray files = saved.getJSONArray("files");
		assertEquals(2, files.length());
		// Served back as the phone sent them (the camera's picture, then the gallery's).
		for (int i = 0; i < 2; i++) {
			// Downloads each stored file and compares it byte for byte with the picture sent in
			// the same order.
			try (InputStream in = new java.net.URL(HttpAddress.GL_ADDRESS + files.getJSONObject(i).getString("file_url")).openStream()) {
				assertArrayEquals(Files.readAllBytes(new File(photos[i]).toPath()), in.readAllBytes());
			}
		}
	}

	@Test
	public void feedEntriesOfFieldWorkOpenTheMessagesAndTheWorkOrders() throws Exception {
		MainActivity main = home("zhangsan");
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		// Entry texts are built from dates relative to today, so they match on whatever day the
		// test runs.
		String[] entries = { "李四在" + LocalDate.now().minusDays(1) + " 10:11给你发了消息", "李四在" + LocalDate.now().minusDays(2) + " 09:12给你派发了工单" };
		Class<?>[] pages = { NoticesFragment.class, WorkOrderFragment2.class };
		int[] lists = { R.id.notices_listview, R.id.listview };
		String[] rows = { "明天上午拜访海淀客户", "新员工电脑配置" };
		for (int i = 0; i < 2; i++) {
			String entry = entries[i];
			await(entry, () -> position(feed, entry) >= 0);
			int at = position(feed, entry);
			feed.performItemClick(null, at, at);
			// Each entry opens a new activity; the field is replaced so list(int) reads the page
			// of this one.
			legwork = Robolectric.buildActivity(LegWorkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			// The intent from the feed decides which page opens first.
			assertEquals(pages[i], shown(legwork).getClass());
			ListView list = list(lists[i]);
			String text = rows[i];
			await(text + " is listed", () -> row(list, text) != null);
		}
	}
}
