/*
 * Drives the assets module end to end under Robolectric. Each test logs an account in, opens the
 * module from the home grid and picks slide-menu screens. It then reads the rendered list rows and
 * checks the outcome by posting straight to the same HTTP endpoints the app calls. Every activity
 * built through build is recorded in opened and wound down after the test, so no screen outlives
 * it. The JSON helpers (token, ask, flow, waiting, devices) log in afresh on each call and dig one
 * field out of the answer. row and rowShows render adapter rows and search their view trees for
 * text.
 */
package cn.com.pelrovio.projectk.act.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Fixed assets (home grid entry 22) against the server stand-in: lisi (102) applies, zhangsan (101) approves. */
public class AssetsTest extends AppTestBase {

	/**
	 * Holds the controller of every activity a test builds, so closeScreens can end each one;
	 * JUnit makes a new instance per test, so the list starts empty each time.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Ends the screens a test opened, so their bus subscribers don't hear the next test's events. */
	@After
	public void closeScreens() {
		// Walks each recorded screen through pause, stop and destroy in lifecycle order; screens
		// the test already finished are still in the list and get the same calls.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * setup takes the activity through create, start and resume before it is returned, and the
	 * controller is registered here so teardown reaches it.
	 */
	private <T extends android.app.Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Logs in, presses the assets cell of the home grid and opens the screen it starts. */
	private AssetsActivity assets(String account, String memberId) throws Exception {
		// The grid cell does not show the module itself; it only starts an intent, which is
		// checked to name AssetsActivity before it is built, so a wrong grid mapping fails here.
		MainActivity main = home(account);
		openModule(main, memberId, R.string.assets);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AssetsActivity.class.getName(), started.getComponent().getClassName());
		return build(AssetsActivity.class, started);
	}

	/** Presses a row of the slide menu and gives the screen it shows. */
	private static Fragment menu(AssetsActivity assets, int row) {
		// The row index is passed as both position and id with no view; idling the main looper
		// runs the fragment change the click queues, so findFragmentById sees the new screen.
		ListView menu = (ListView) assets.getSlidChildView(R.id.menu_list);
		menu.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return assets.getSupportFragmentManager().findFragmentById(R.id.content_place);
	}

	private static ListView list(Fragment screen) {
		// The fragment's list is a pull-to-refresh wrapper; adapter, rows and clicks belong to the
		// inner refreshable ListView.
		return ((PullToRefreshListView) screen.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** The list position of the row that shows the text, or -1. */
	private static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Each row is inflated fresh with no convert view, so the search does not depend on what
		// is laid out; the index is an adapter position (headers included), usable with
		// performItemClick. A missing adapter, before the first load, gives -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (withText(adapter.getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the row showing the text also shows the other text. */
	private static boolean rowShows(ListView list, String text, String other) {
		// Only the first row showing text is checked, and it is rendered a second time to look for
		// the other text; no match gives false.
		int i = row(list, text);
		return i >= 0 && withText(list.getAdapter().getView(i, null, list), other) != null;
	}

	private static String token(String account) throws Exception {
		// Only the wangwu account logs in with a company id; every other account sends only email
		// and password.
		String company = "wangwu".equals(account) ? "&company_id=1" : "";
		// Every call makes a new login request with the fixed password and returns data.token; a
		// failed login surfaces as a JSONException.
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456" + company)).getJSONObject("data").getString("token");
	}

	private static JSONObject ask(String url, String token, String form) throws Exception {
		// The token is joined to form directly, so form must be empty or begin with "&".
		return new JSONObject(post(url, "token=" + token + form));
	}

	private static String devices(String account) throws Exception {
		// The device list comes back as JSON text, so callers test ownership with contains on an
		// asset number.
		return ask(HttpAddress.GET_MY_DEVICES, token(account), "").getJSONObject("data").getJSONArray("goods_list").toString();
	}

	/** The flows (own records or audits) whose remark is given. */
	private static JSONObject flow(JSONArray rows, String remark) throws Exception {
		// Exact match on remark; the first match wins and null means none, which tests use to
		// prove a record was not stored.
		for (int i = 0; i < rows.length(); i++) {
			if (remark.equals(rows.getJSONObject(i).getString("remark"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Pulls the screen's list up, as a person does at its end to load the next page. */
	@SuppressWarnings("unchecked")
	private static void pullUp(Fragment screen) throws Exception {
		// No gesture is simulated: the pull-up listener is read by reflection from the library's
		// private mOnRefreshListener2 field and its callback is invoked directly, which runs the
		// screen's load-next-page path.
		PullToRefreshListView pull = (PullToRefreshListView) screen.getView().findViewById(R.id.listview);
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull)).onPullUpToRefresh(pull);
	}

	private static int rows(ListView list) {
		// Counts data rows only: an adapter of 7 entries with one header and one footer gives 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The application waiting for the approver whose remark is given, looked for page by page. */
	private static JSONObject waiting(String token, String remark) throws Exception {
		// The seed array holds one empty object only so the loop condition passes on the first
		// pass. Each pass then fetches the next page of status=0 audits. The loop ends when a page
		// comes back empty, giving null if no page held the remark.
		JSONArray rows = new JSONArray("[{}]");
		for (int page = 1; rows.length() > 0; page++) {
			rows = ask(HttpAddress.GET_AUDIT_RECORD, token, "&status=0&page=" + page).getJSONObject("data").getJSONArray("audit_list");
			// flow runs a second time to return the match found on this page.
			if (flow(rows, remark) != null) {
				return flow(rows, remark);
			}
		}
		return null;
	}

	private static AlertDialog latestDialog() {
		// Idling first lets a dialog whose showing was posted become the latest one; the cast
		// assumes an AlertDialog, and null comes back when none was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the comment in the audit dialog and presses its OK button. */
	private static void audit(String comment) {
		// A dialog must already be open from the click before this call; the comment goes into its
		// content field.
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.content)).setText(comment);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idles so the work the OK press posts, such as sending the decision, runs before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myDevicesShowWhatIUseAndWhichFlowEachWaitsIn() throws Exception {
		// The module's first screen is shown without any menu click, so it is read straight from
		// the content container.
		Fragment screen = assets("lisi", "102").getSupportFragmentManager().findFragmentById(R.id.content_place);
		ListView list = list(screen);
		// The list fills after a network answer, so the asserts wait until one known row appears.
		await("my devices are shown", () -> row(list, "ZC-0015") >= 0);
		assertTrue(rowShows(list, "ZC-0015", "使用中"));
		assertTrue(rowShows(list, "ZC-0001", "转移审批中"));
		assertTrue(rowShows(list, "ZC-0006", "归还审批中"));
		assertTrue(rowShows(list, "ZC-0009", "报废审批中"));
		assertTrue(rowShows(list, "ZC-0015", "Brother HL"));
		// An asset this account does not hold must not be listed.
		assertEquals(-1, row(list, "ZC-0002"));
	}

	@Test
	public void myApplyRecordsShowEachApplicationsState() throws Exception {
		// Menu row 1 is the account's own applications.
		ListView list = list(menu(assets("lisi", "102"), 1));
		await("the records are shown", () -> row(list, "新员工入职需要笔记本") >= 0);
		assertTrue(rowShows(list, "新员工入职需要笔记本", "审核通过"));
		assertTrue(rowShows(list, "新员工入职需要笔记本", "ZC-0001"));
		assertTrue(rowShows(list, "部门会议需要投影仪", "被拒绝"));
		assertTrue(rowShows(list, "部门会议需要投影仪", "一审：张三(拒绝)"));
		assertTrue(rowShows(list, "外出办公需要第二台笔记本", "审核中"));
	}

	@Test
	public void eachRecordScreenListsMyFlowsOfItsKind() throws Exception {
		AssetsActivity assets = assets("lisi", "102");
		// Each inner array gives two text pairs for menu rows 2, 3 and 4 in order, and absent
		// holds a remark that must not appear on the same screen. The first two absent remarks are
		// ones the neighbouring screen lists, which proves each screen keeps to its own kind.
		String[][] shows = { { "已换笔记本，归还台式机", "审核中", "项目结束，归还投影仪", "审核通过" },
				{ "屏幕摔碎", "审核中", "打印头损坏，无法维修", "审核通过" }, { "手机转给王五使用", "王五", "笔记本转给王五", "审核中" } };
		String[] absent = { "屏幕摔碎", "已换笔记本，归还台式机", "离职前归还" };
		for (int i = 0; i < shows.length; i++) {
			ListView list = list(menu(assets, 2 + i));
			String[] row = shows[i];
			// row is a fresh local on each pass, so the lambda captures this pass's texts.
			await(row[0] + " is shown", () -> rowShows(list, row[0], row[1]));
			assertTrue(rowShows(list, row[2], row[3]));
			assertEquals(-1, row(list, absent[i]));
		}
	}

	@Test
	public void anApplicationReservesAFreeAssetAndWaitsForTheSuperior() throws Exception {
		AssetsActivity assets = assets("lisi", "102");
		// The head button of the application-records screen starts the form, and the next started
		// intent is built into it.
		menu(assets, 1).getView().findViewById(R.id.head_right).performClick();
		NewApplyActivity form = build(NewApplyActivity.class, shadowOf(assets).getNextStartedActivity());
		form.findViewById(R.id.type).performClick();
		// The type dialog has a list only once the types have arrived from the server, so the test
		// waits for both dialog and list.
		await("the types arrive", () -> latestDialog() != null && latestDialog().getListView() != null);
		latestDialog().getListView().performItemClick(null, 0, 0);
		form.findViewById(R.id.sub_type).performClick();
		// With the first type picked, the sub-type dialog offers exactly two choices.
		await("the sub-types are offered", () -> latestDialog().getListView().getCount() == 2);
		latestDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("笔记本电脑", ((TextView) form.findViewById(R.id.sub_type_value)).getText().toString());
		form.findViewById(R.id.return_date).performClick();
		java.time.LocalDate back = java.time.LocalDate.now().plusDays(7);
		// DatePicker months are zero-based, hence getMonthValue() - 1: a date in March passes 2.
		// The field then shows LocalDate's yyyy-MM-dd text.
		firstOf(latestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(back.getYear(), back.getMonthValue() - 1, back.getDayOfMonth());
		latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(back.toString(), ((TextView) form.findViewById(R.id.return_date_value)).getText().toString());
		((EditText) form.findViewById(R.id.content)).setText("项目需要一台笔记本");
		form.findViewById(R.id.head_right).performClick();
		// The form closes itself once the server accepts, as the next line checks.
		await("the application is sent", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());

		// The stored record is then checked on the server: it reserved the free laptop ZC-0004 and
		// its active value is still 0.
		JSONObject mine = flow(ask(HttpAddress.GET_APPLY_RECORD, token("lisi"), "").getJSONObject("data").getJSONArray("flow_list"), "项目需要一台笔记本");
		assertEquals("ZC-0004", mine.getString("assets_number"));
		assertEquals(0, mine.getInt("active"));
		// content is a JSON string nested inside the record, so it is parsed a second time to read
		// return_date.
		assertEquals(back.toString(), new JSONObject(mine.getString("content")).getString("return_date"));
		String zhangsan = token("zhangsan");
		// The approver account finds the application among its pending audits, credited to the
		// applicant, and gets a feed message naming it.
		JSONObject waiting = waiting(zhangsan, "项目需要一台笔记本");
		assertEquals("李四", waiting.getString("member_name"));
		JSONArray feed = ask(HttpAddress.MESSAGE_MESSAGE_LIST, zhangsan, "").getJSONArray("data");
		assertTrue(feed.toString(), feed.toString().contains("笔记本电脑领用申请"));
	}

	@Test
	public void theApplicationFormSaysWhatIsMissingAndAnAssetNoneIsFreeOfIsRefused() throws Exception {
		AssetsActivity assets = assets("lisi", "102");
		menu(assets, 1).getView().findViewById(R.id.head_right).performClick();
		NewApplyActivity form = build(NewApplyActivity.class, shadowOf(assets).getNextStartedActivity());
		View send = form.findViewById(R.id.head_right);
		// Each press of send with something missing shows one toast naming the first gap, in this
		// order: type, time of use, explanation. Asking for sub-types before a type is refused
		// too.
		send.performClick();
		assertEquals("请选择资产类别", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.sub_type).performClick();
		assertEquals("请先选择资产类别", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.type).performClick();
		await("the types arrive", () -> latestDialog() != null && latestDialog().getListView() != null);
		// Picking type 1 fills the sub-type on its own with "打印机", so no sub-type dialog is
		// needed.
		latestDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("打印机", ((TextView) form.findViewById(R.id.sub_type_value)).getText().toString());
		send.performClick();
		assertEquals("请选择使用时间", ShadowToast.getTextOfLatestToast());
		((CheckBox) form.findViewById(R.id.is_long_use)).setChecked(true);
		send.performClick();
		assertEquals("请填写领用说明", ShadowToast.getTextOfLatestToast());
		// The request count taken before sending proves that exactly one application request goes
		// out.
		int flows = server.hits(HttpAddress.NEWAPPLY);
		((EditText) form.findViewById(R.id.content)).setText("打印合同");
		send.performClick();
		// No printer is free, so the server refuses; the app shows the generic connection-error
		// string and no record is stored.
		String failed = form.getString(R.string.error_connect);
		await("the refusal is shown", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(flows + 1, server.hits(HttpAddress.NEWAPPLY));
		assertNull(flow(ask(HttpAddress.GET_APPLY_RECORD, token("lisi"), "").getJSONObject("data").getJSONArray("flow_list"), "打印合同"));
	}

	@Test
	public void anApprovedApplicationMakesTheAssetTheApplicantsDevice() throws Exception {
		// The approver opens menu row 5, the applications waiting for its decision.
		AssetsActivity assets = assets("zhangsan", "101");
		ListView list = list(menu(assets, 5));
		await("the waiting applications are shown", () -> row(list, "工作手机") >= 0);
		int position = row(list, "工作手机");
		// The rendered row view is passed along with its position, which serves as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AuditRecordDetailActivity detail = build(AuditRecordDetailActivity.class, shadowOf(assets).getNextStartedActivity());
		assertNotNull(withText(detail.getWindow().getDecorView(), "领用申请审批"));
		assertNotNull(withText(detail.getWindow().getDecorView(), "李四"));
		detail.findViewById(R.id.btn_accept).performClick();
		audit("同意");
		await("the decision is accepted", () -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.isFinishing());
		// The list reloads after the decision; requiring another known row to stay shown keeps an
		// empty or still-loading list from passing.
		await("the list no longer holds it", () -> row(list, "工作手机") == -1 && row(list, "屏幕摔碎") >= 0);
		// Approval moves the asset into the applicant's device list and sends the applicant a feed
		// message.
		assertTrue(devices("lisi").contains("ZC-0011"));
		assertTrue(ask(HttpAddress.MESSAGE_MESSAGE_LIST, token("lisi"), "").toString().contains("手机领用申请"));
	}

	@Test
	public void aRefusalNeedsAReasonAndLeavesTheAssetFree() throws Exception {
		AssetsActivity assets = assets("zhangsan", "101");
		ListView list = list(menu(assets, 5));
		await("the waiting applications are shown", () -> row(list, "培训用投影仪") >= 0);
		// Refusal is pressed on the list row itself, not through a detail screen.
		View row = list.getAdapter().getView(row(list, "培训用投影仪"), null, list);
		row.findViewById(R.id.btn_refuse).performClick();
		// The decision request count is taken so the empty-reason press can be shown to send
		// nothing.
		int decisions = server.hits(HttpAddress.APPLY_DO);
		audit("");
		assertEquals("请填写审核内容", ShadowToast.getTextOfLatestToast());
		assertEquals(decisions, server.hits(HttpAddress.APPLY_DO));
		// This second audit call reuses the latest dialog, so the empty-reason press must leave
		// that dialog as the latest one.
		audit("投影仪留给会议室");
		await("the decision is accepted", () -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
		await("the list no longer holds it", () -> row(list, "培训用投影仪") == -1 && row(list, "屏幕摔碎") >= 0);
		// Decided audits come back with status=1; a refusal stores flow_active 2, and the asset is
		// not added to the applicant's devices.
		JSONObject done = flow(ask(HttpAddress.GET_AUDIT_RECORD, token("zhangsan"), "&status=1&page=1").getJSONObject("data").getJSONArray("audit_list"), "培训用投影仪");
		assertEquals(2, done.getInt("flow_active"));
		assertFalse(devices("wangwu").contains("ZC-0012"));
	}

	@Test
	public void aRefusalDialogTurnedWithThePhoneStillRefusesItsApplication() throws Exception {
		AssetsActivity assets = assets("zhangsan", "101");
		Fragment screen = menu(assets, 5);
		ListView list = list(screen);
		await("the first page is shown", () -> row(list, "屏幕摔碎") >= 0);
		// The target application sits past the first page, so the next page is pulled before
		// searching.
		pullUp(screen);
		await("the application is shown", () -> row(list, "客户演示用投影仪") >= 0);
		int position = row(list, "客户演示用投影仪");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Built by hand rather than through build so the controller stays at hand for recreate; it
		// is still registered for teardown.
		ActivityController<AuditRecordDetailActivity> detail = Robolectric.buildActivity(AuditRecordDetailActivity.class, shadowOf(assets).getNextStartedActivity()).setup();
		opened.add(detail);
		detail.get().findViewById(R.id.btn_refuse).performClick();
		// Called only to idle the looper, so the refusal dialog is showing before the activity is
		// rebuilt.
		latestDialog();
		// recreate rebuilds the detail screen the way a rotation does; the audit that follows uses
		// whatever dialog is then latest and must still refuse this application.
		detail.recreate();
		audit("演示改用会议室的投影仪");
		await("the decision is accepted", () -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject done = flow(ask(HttpAddress.GET_AUDIT_RECORD, token("zhangsan"), "&status=1&page=1").getJSONObject("data").getJSONArray("audit_list"), "客户演示用投影仪");
		assertEquals(2, done.getInt("flow_active"));
	}

	@Test
	public void aDecisionMadeAlreadyIsRefusedWithItsMessage() throws Exception {
		AssetsActivity assets = assets("zhangsan", "101");
		ListView list = list(menu(assets, 5));
		await("the waiting applications are shown", () -> row(list, "离职前归还") >= 0);
		View row = list.getAdapter().getView(row(list, "离职前归还"), null, list);
		// The same application is decided straight on the server with the screen's own token
		// before the row's accept press, so the app's request meets an audit that is already
		// decided.
		JSONObject waiting = waiting(Login_util.getInstance().getToken(assets), "离职前归还");
		post(HttpAddress.APPLY_DO, "token=" + Login_util.getInstance().getToken(assets) + "&active=1&content=&flow_audit_id=" + waiting.getInt("flow_audit_id"));
		row.findViewById(R.id.btn_accept).performClick();
		audit("同意");
		// The app shows the error_40301 string for that answer, and the asset stays out of the
		// applicant's devices.
		String decided = assets.getString(R.string.error_40301);
		await("the refusal is shown", () -> decided.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(devices("wangwu").contains("ZC-0002"));
	}

	@Test
	public void theWaitingListPagesOnPullUp() throws Exception {
		AssetsActivity assets = assets("zhangsan", "101");
		Fragment screen = menu(assets, 5);
		ListView list = list(screen);
		await("the first page is shown", () -> row(list, "屏幕摔碎") >= 0);
		String token = Login_util.getInstance().getToken(assets);
		// Both pages are read from the server: the first must hold 5 rows, matching what the list
		// shows, and the second must not be empty, so the pull has something to add.
		int first = ask(HttpAddress.GET_AUDIT_RECORD, token, "&status=0&page=1").getJSONObject("data").getJSONArray("audit_list").length();
		int second = ask(HttpAddress.GET_AUDIT_RECORD, token, "&status=0&page=2").getJSONObject("data").getJSONArray("audit_list").length();
		assertEquals(5, first);
		assertTrue(second > 0);
		assertEquals(first, rows(list));
		pullUp(screen);
		// After the pull the list holds both pages, for example 5 + 3 = 8 data rows.
		await("the next page is added", () -> rows(list) == first + second);
		assertTrue(row(list, "卡纸严重") >= 0);
	}

	@Test
	public void theWaitingListLaysOutWhileADecisionReloadsIt() throws Exception {
		AssetsActivity assets = assets("zhangsan", "101");
		Fragment screen = menu(assets, 5);
		ListView list = list(screen);
		await("the first page is shown", () -> row(list, "屏幕摔碎") >= 0);
		// Giving the list a real size makes layout run over actual child rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// A decision posts this event; the list is laid out again before the reload answers.
		BusProvider.getInstance().post(new Object());
		// A second layout at a smaller height runs while the reload is still pending; the list
		// must lay out without failing and then fill again.
		list.layout(0, 0, 480, 760);
		await("the list is loaded again", () -> row(list, "屏幕摔碎") >= 0);
	}

	@Test
	public void theAssetsIApprovedOpenTheirDecisions() throws Exception {
		AssetsActivity assets = assets("zhangsan", "101");
		// Menu row 6 lists applications this account has already decided.
		Fragment screen = menu(assets, 6);
		ListView list = list(screen);
		await("my decisions are shown", () -> row(list, "打印头损坏，无法维修") >= 0);
		assertTrue(rowShows(list, "打印头损坏，无法维修", "审核通过"));
		assertEquals(-1, row(list, "外出办公需要第二台笔记本"));
		// The first page holds 5 rows; the size of the second page is read from the server so the
		// count after the pull can be checked exactly.
		assertEquals(5, rows(list));
		int decided = ask(HttpAddress.GET_AUDIT_RECORD, Login_util.getInstance().getToken(assets), "&status=1&page=2").getJSONObject("data").getJSONArray("audit_list").length();
		pullUp(screen);
		await("the next page is added", () -> rows(list) == 5 + decided);
		assertTrue(rowShows(list, "部门会议需要投影仪", "被拒绝"));
		int position = row(list, "打印头损坏，无法维修");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AuditedRecordDetailActivity detail = build(AuditedRecordDetailActivity.class, shadowOf(assets).getNextStartedActivity());
		View shown = detail.getWindow().getDecorView();
		assertNotNull(withText(shown, "报废申请审批"));
		assertNotNull(withText(shown, "ZC-0014"));
		// apply_content shows each decision as name(verdict):comment, each followed by a newline.
		assertEquals("张三(同意):同意报废\n", ((TextView) detail.findViewById(R.id.apply_content)).getText().toString());
	}

	@Test
	public void mySubordinatesAssetsFilterByMember() throws Exception {
		AssetsActivity assets = assets("zhangsan", "101");
		Fragment screen = menu(assets, 7);
		await("their assets are shown", () -> row(list(screen), "ZC-0015") >= 0 && row(list(screen), "ZC-0007") >= 0);
		assertEquals(-1, row(list(screen), "ZC-0005"));
		// The head arrow opens a popup of two members; picking the first narrows the list to that
		// person's assets and puts the name in the title.
		screen.getView().findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView members = (ListView) popup.getContentView();
		assertEquals(2, members.getCount());
		members.performItemClick(null, 0, 0);
		assertEquals("李四", ((TextView) screen.getView().findViewById(R.id.head_title)).getText().toString());
		assertTrue(row(list(screen), "ZC-0015") >= 0);
		assertEquals(-1, row(list(screen), "ZC-0007"));
	}

	@Test
	public void aFeedMessageOfAssetsOpensTheScreenItNames() throws Exception {
		String zhangsan = token("zhangsan");
		// A pending transfer is approved straight on the server so the applicant's feed gets an
		// assets message.
		JSONObject transfer = waiting(zhangsan, "手机转回李四");
		post(HttpAddress.APPLY_DO, "token=" + zhangsan + "&active=1&content=&flow_audit_id=" + transfer.getInt("flow_audit_id"));
		MainActivity main = home("lisi");
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		// The feed text is longer than the words, so rows are matched by substring, not by whole
		// text.
		await("the message is in the feed", () -> feed.getAdapter() != null && rowContaining(feed, "转移的设备小米 14") >= 0);
		int position = rowContaining(feed, "转移的设备小米 14");
		feed.performItemClick(null, position, position);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(AssetsActivity.class.getName(), opened.getComponent().getClassName());
		Fragment screen = build(AssetsActivity.class, opened).getSupportFragmentManager().findFragmentById(R.id.content_place);
		await("the transfers are shown", () -> row(list(screen), "手机转给王五使用") >= 0);
		assertTrue(devices("lisi").contains("ZC-0010"));

		// Each pair is a message type id and the action extra that enterToDetial must put on an
		// intent aimed at AssetsActivity; "{}" is passed as the message body.
		int[][] actions = { { 57, 1 }, { 58, 1 }, { 59, 5 }, { 60, 0 }, { 64, 0 }, { 63, 4 }, { 65, 2 }, { 66, 3 } };
		for (int[] a : actions) {
			Intent intent = AppMessageID2Str.enterToDetial(main, 0, a[0], "{}");
			assertEquals(AssetsActivity.class.getName(), intent.getComponent().getClassName());
			// The id is used as the failure message, so a failing pair names itself.
			assertEquals(a[0] + "", a[1], intent.getIntExtra("action", 0));
		}
	}

	/** The feed position whose row holds a text containing the words, or -1. */
	private static int rowContaining(ListView list, String words) {
		// Each row is rendered fresh; the first row whose view tree holds the words wins, and -1
		// means none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (contains(list.getAdapter().getView(i, null, list), words)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Depth-first over the view tree; unlike an exact text match, a TextView counts when its text
	 * contains the words anywhere.
	 */
	private static boolean contains(View v, String words) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
			return true;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (contains(((android.view.ViewGroup) v).getChildAt(i), words)) {
				return true;
			}
		}
		return false;
	}
}
