/*
 * Exercises the approvals module end to end through Robolectric. Tests log an account in, open the
 * module from the home grid and walk its side-menu pages and finance forms. Results are checked
 * both on screen and by asking the backend directly through ask. Robolectric only records the
 * activities that code starts, so each step reads the started intent with awaitStarted and builds
 * the next activity from it by hand. Form checks press submit with a field missing and compare the
 * toast. Tests rely on seeded data, such as ten rows per page and the batches 第10批 to 第12批 waiting
 * for member 101.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class ApprovalTest extends AppTestBase {

	/** The approvals module opened from the home grid by the account. */
	private static ApproveProcessMainAct open(String account, String memberId) throws Exception {
		// homeOf logs in and waits for the token before the main screen is built, because the grid
		// loads with that token.
		MainActivity main = homeOf(account, memberId);
		openCell(main, memberId, R.string.main_center_approvalprocess);
		Intent started = awaitStarted(main);
		assertEquals(ApproveProcessMainAct.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ApproveProcessMainAct.class, started).setup().get();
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
		// The cell is found by its visible label, the module's string resource.
		String text = main.getString(name);
		// A one-element array, because the lambda below may only capture effectively final locals
		// yet must hand the found cell out.
		View[] cell = new View[1];
		await("the module is on the grid", () -> {
			List<android.support.v4.view.ViewPager> pagers = pagers(main.getWindow().getDecorView(), new ArrayList<android.support.v4.view.ViewPager>());
			for (android.support.v4.view.ViewPager pager : pagers) {
				// pagers() counts the pager itself, so a size above 1 means nested pagers; only
				// leaf pagers are paged through.
				if (pagers(pager, new ArrayList<android.support.v4.view.ViewPager>()).size() > 1) {
					continue;
				}
				// Skips pagers whose adapter is not set yet and stops once a cell is found; await
				// retries the whole scan until the grid has loaded.
				for (int page = 0; pager.getAdapter() != null && page < pager.getAdapter().getCount() && cell[0] == null; page++) {
					// Turning the page without animation and then idling makes that page's views
					// exist before the search.
					pager.setCurrentItem(page, false);
					shadowOf(Looper.getMainLooper()).idle();
					View found = withText(pager, text);
					// The cell is the label's parent, the view that takes the click.
					cell[0] = found == null ? null : (View) found.getParent();
				}
			}
			return cell[0] != null;
		});
		View page = cell[0];
		// Climbs from the cell to the pager's direct child, the page view, whose layout params
		// hold its index.
		while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) {
			page = (View) page.getParent();
		}
		// ViewPager.LayoutParams.position is not public, so it is read by reflection. The scan
		// above may have left a later page showing, and the grid reads the module from the page
		// shown.
		java.lang.reflect.Field position = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
		position.setAccessible(true);
		((android.support.v4.view.ViewPager) page.getParent()).setCurrentItem(position.getInt(page.getLayoutParams()));
		cell[0].performClick();
	}

	/**
	 * Depth-first collection of every ViewPager under root, root included, in traversal order; the
	 * list passed in is filled and returned.
	 */
	private static List<android.support.v4.view.ViewPager> pagers(View root, List<android.support.v4.view.ViewPager> into) {
		if (root instanceof android.support.v4.view.ViewPager) {
			into.add((android.support.v4.view.ViewPager) root);
		}
		// The instanceof test in the loop condition ends the loop at once for a plain View.
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			pagers(((android.view.ViewGroup) root).getChildAt(i), into);
		}
		return into;
	}

	/** The main screen of the account, once its login has answered (the grid and feed ask with its token). */
	private static MainActivity homeOf(String account, String memberId) throws Exception {
		// Uses the same password that ask logs in with.
		cn.com.pelrovio.projectk.act.init.Login login = typeLogin(account, "123456");
		// Waits until the token held by the login screen maps to the expected member on the
		// server; only then is MainActivity built.
		await("logged in", () -> memberId.equals(server.memberOf(cn.com.pelrovio.projectk.act.init.Login_util.getInstance().getToken(login))));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The view with the id on the page shown (the module keeps the other pages hidden). */
	private static View shownView(View root, int id) {
		// isShown is true only when the view and all its ancestors are visible, so a view with the
		// same id on a hidden page is passed over.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		// Depth-first; the first visible match is returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = shownView(((ViewGroup) root).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static PullToRefreshListView pull(Activity screen) {
		// Several pages carry R.id.public_listview, so this finds the visible one; call it only
		// after the menu has switched pages.
		return (PullToRefreshListView) shownView(screen.getWindow().getDecorView(), R.id.public_listview);
	}

	/** A request's title and state, or a form's title, per row. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// The header's item is not a bean and adds no entry, so entry i is adapter position i
			// + 1.
			if (item instanceof ApvStatueBean) {
				// A request entry reads as state, a space, then the content JSON, so callers use
				// startsWith for the state and contains for the title.
				rows.add(((ApvStatueBean) item).getActive_name() + " " + ((ApvStatueBean) item).getContent());
			} else if (item instanceof ApvProcessListBean) {
				rows.add(((ApvProcessListBean) item).getTitle());
			}
		}
		return rows;
	}

	/** Taps the first row that shows the text (the list's header is position 0). */
	private static void tap(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// Position i + 1 skips the header.
				list.performItemClick(null, i + 1, i + 1);
				return;
			}
		}
		throw new AssertionError(text + " is not listed: " + rows);
	}

	/**
	 * Menu positions as the tests use them: 0 is the start page with the finance forms, 1 my
	 * requests, 2 waiting for me and 3 decided by me. The idle lets the chosen page load before
	 * anything looks for it.
	 */
	private static void menu(ApproveProcessMainAct approvals, int position) {
		((ListView) approvals.getSlidChildView(R.id.menu_list)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item of the list dialog shown last. */
	private static void pick(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.pub_listitem_dialog_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by their toString, so dialog items must print as their label.
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static JSONObject ask(String account, String url, String form) throws Exception {
		// Logs in afresh on every call with company_id 1 and takes data.token, so the backend is
		// read independently of any screen.
		String token = new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456&company_id=1")).getJSONObject("data").getString("token");
		return new JSONObject(post(url, "token=" + token + "&" + form));
	}

	/** The account's request with the id, as its list (first page) gives it. */
	private static JSONObject request(String account, int id) throws Exception {
		// Empty max_action_id and min_action_id ask for the first page, whose item 0 the tests
		// treat as the newest; a request beyond that page is not found.
		JSONArray mine = ask(account, HttpAddress.APPROVALPROCESS_APPLYLIST, "max_action_id=&min_action_id=").getJSONObject("data").getJSONArray("action_list");
		for (int i = 0; i < mine.length(); i++) {
			if (mine.getJSONObject(i).getInt("flow_action_id") == id) {
				return mine.getJSONObject(i);
			}
		}
		throw new AssertionError(id + " not in " + mine);
	}

	private static void press(Activity form, String toast) {
		// The latest toast must be exactly the expected message; earlier fields stay filled, so
		// each call checks the next missing one.
		form.findViewById(R.id.title_right).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProjectAdvanceIsCheckedAndStartedFromTheFormListWhichRefusesAnUnknownForm() throws Exception {
		ApproveProcessMainAct approvals = open("zhangsan", "101");
		approvals.findViewById(R.id.processest_finance).performClick();
		Finance_ProcessListAct forms = Robolectric.buildActivity(Finance_ProcessListAct.class, awaitStarted(approvals)).setup().get();
		ListView list = pull(forms).getRefreshableView();
		// The form list holds ten entries.
		await("the forms", () -> rows(list).size() == 10);
		tap(list, "出差申请");
		// A form with no screen in the app only shows a toast, and the next tap still reaches the
		// list.
		assertEquals("未录入表单，请到网页端申请", ShadowToast.getTextOfLatestToast());
		tap(list, "项目预支");
		Finance_ProjAdvanceAct form = Robolectric.buildActivity(Finance_ProjAdvanceAct.class, awaitStarted(forms)).setup().get();
		String chain = text(form, R.id.process_apvprocesses);
		// The chain text must name the first level and its approver before the second level and
		// its approver.
		assertTrue(chain, chain.indexOf("一审") < chain.indexOf("张三") && chain.indexOf("张三") < chain.indexOf("二审") && chain.indexOf("二审") < chain.indexOf("王五"));

		// groups is private on FinanceBaseAct, so reflection reads it; the project field can be
		// used only after this list has loaded.
		java.lang.reflect.Field groups = FinanceBaseAct.class.getDeclaredField("groups");
		groups.setAccessible(true);
		await("the projects", () -> {
			try {
				return !((List<?>) groups.get(form)).isEmpty();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// The project field shows 无项目组 until a project is chosen, and clicking it opens the list
		// dialog that pick reads.
		withText(form.getWindow().getDecorView(), "无项目组").performClick();
		pick("年会筹备");
		press(form, "请选择预支类型");
		form.onclick(form.findViewById(R.id.projadvacne_categray));
		pick("备用金");
		press(form, "请填写预支金额");
		((EditText) form.findViewById(R.id.projadvacne_numb_edit)).setText("2000");
		// The return time is then written straight into its text view rather than picked.
		press(form, "请填写归还时间");
		((TextView) form.findViewById(R.id.finance_time_txt)).setText("2027-01-10 10:00");
		((EditText) form.findViewById(R.id.finance_remark)).setText("太短了");
		// A three-character remark is refused; the toast names the accepted length, 6 to 300.
		press(form, "请完善备注信息(6~300)！");
		((EditText) form.findViewById(R.id.finance_remark)).setText("采购测试设备的预支款");
		form.findViewById(R.id.title_right).performClick();
		// Success shows only as a toast, so it is polled until the request completes.
		await("the request is started", () -> "提交申请成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject mine = ask("zhangsan", HttpAddress.APPROVALPROCESS_APPLYLIST, "max_action_id=&min_action_id=").getJSONObject("data").getJSONArray("action_list").getJSONObject(0);
		assertEquals("待审批", mine.getString("active_name"));
		// content is a JSON string inside the JSON, so it is parsed a second time.
		JSONObject content = new JSONObject(mine.getString("content"));
		assertEquals("备用金", content.getString("advance_type"));
		assertEquals("2000", content.getString("advance_money"));
		JSONObject info = ask("zhangsan", HttpAddress.APPROVALPROCESS_APPROVEINFO, "flow_action_id=" + mine.getInt("flow_action_id")).getJSONObject("data").getJSONObject("flow_action_info");
		assertEquals("年会筹备", info.getString("project_name"));
		// Member 101 is also the first approver, so the new request heads his own waiting list.
		JSONArray waiting = ask("zhangsan", HttpAddress.APPROVALPROCESS_AUDITLIST, "active=&max_audit_id=&min_audit_id=").getJSONObject("data").getJSONArray("audit_list");
		assertEquals(mine.getInt("flow_action_id"), waiting.getJSONObject(0).getInt("flow_action_id"));
	}

	@Test
	public void myRequestsPageAndOpenReadOnlyWithTheirHistory() throws Exception {
		ApproveProcessMainAct approvals = open("lisi", "102");
		// My requests, as member 102.
		menu(approvals, 1);
		PullToRefreshListView pull = pull(approvals);
		ListView list = pull.getRefreshableView();
		await("my requests", () -> rows(list).size() == 10);
		assertTrue(rows(list).toString(), rows(list).stream().anyMatch(r -> r.startsWith("审批通过") && r.contains("部门备用金申请")));
		// Pulling from the end with setRefreshing loads the next page and appends it to the same
		// list.
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing();
		await("the next page", () -> rows(list).size() > 10);
		// There must be no duplicate entries after appending, so the second page does not repeat
		// the first.
		assertEquals(rows(list).size(), new java.util.HashSet<String>(rows(list)).size());
		assertTrue(rows(list).stream().anyMatch(r -> r.contains("第1批项目预支款申请")));

		tap(list, "部门备用金申请");
		Intent open = awaitStarted(approvals);
		// getBooleanExtra defaults to true, so the check also fails when the extra is missing.
		assertTrue(!open.getBooleanExtra("isReplyable", true));
		Finance_ProjAdvanceAct form = Robolectric.buildActivity(Finance_ProjAdvanceAct.class, open).setup().get();
		assertEquals("备用金", text(form, R.id.projadvacne_categray_txt));
		assertEquals("500", text(form, R.id.projadvacne_numb_edit));
		await("the history", () -> withText(form.getWindow().getDecorView(), "审批状态:") != null);
		// The history text is the third child of the row that holds the 审批状态: label.
		String history = ((TextView) ((ViewGroup) withText(form.getWindow().getDecorView(), "审批状态:").getParent()).getChildAt(2)).getText().toString();
		assertTrue(history, history.startsWith("张三") && history.contains("通过了该申请"));
		// A read-only form hides its submit button.
		assertEquals(View.INVISIBLE, form.findViewById(R.id.title_right).getVisibility());
	}

	@Test
	public void anApprovalMovesTheRequestToTheNextApproverUntilItPassesAndARefusalOrARepeatShowsToo() throws Exception {
		ApproveProcessMainAct approvals = open("zhangsan", "101");
		menu(approvals, 2);
		PullToRefreshListView pull = pull(approvals);
		ListView list = pull.getRefreshableView();
		await("what waits for me", () -> rows(list).size() == 10);
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing();
		await("the next page", () -> rows(list).size() > 10);
		int waiting = rows(list).size();
		// The waiting page lists only requests that are still undecided.
		assertTrue(rows(list).stream().allMatch(r -> r.startsWith("待审批")));

		tap(list, "第12批项目预支款申请");
		Intent open = awaitStarted(approvals);
		Finance_ProjAdvanceAct form = Robolectric.buildActivity(Finance_ProjAdvanceAct.class, open).setup().get();
		// On a form that can be decided, the title button opens the decision list.
		form.findViewById(R.id.title_right).performClick();
		pick("同意");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.approval_edit)).setText("金额合理，同意");
		ShadowDialog.getLatestDialog().findViewById(R.id.approval_confirm).performClick();
		await("agreed", () -> "你已同意该申请".equals(ShadowToast.getTextOfLatestToast()));
		// The form finishes itself after a successful decision.
		assertTrue(form.isFinishing());
		// The stored audit keeps active 1, the agreement, together with the typed comment.
		assertTrue(server.rows("audits").contains("\"active\":1,\"content\":\"金额合理，同意\""));
		// The second-level approver's waiting list now starts with the same request at audit_level
		// 2.
		JSONObject passedOn = ask("wangwu", HttpAddress.APPROVALPROCESS_AUDITLIST, "active=&max_audit_id=&min_audit_id=").getJSONObject("data").getJSONArray("audit_list").getJSONObject(0);
		assertTrue(passedOn.getString("content").contains("第12批项目预支款申请"));
		assertEquals(2, passedOn.getInt("audit_level"));

		// Built from the same intent, this form still offers a decision, so it is the backend that
		// answers that the request was already decided.
		Finance_ProjAdvanceAct again = Robolectric.buildActivity(Finance_ProjAdvanceAct.class, open).setup().get();
		again.findViewById(R.id.title_right).performClick();
		pick("同意");
		ShadowDialog.getLatestDialog().findViewById(R.id.approval_confirm).performClick();
		await("refused as done", () -> "该申请已经审批过了".equals(ShadowToast.getTextOfLatestToast()));

		// Handing the approvals screen RESULT_OK for the form's request makes it drop the decided
		// row without reloading.
		shadowOf(approvals).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals(waiting - 1, rows(list).size());
		assertTrue(rows(list).stream().noneMatch(r -> r.contains("第12批")));
		// The second approver agrees directly through the API with an empty comment; after this
		// last level the applicant's list shows 审批通过.
		ask("wangwu", HttpAddress.APPROVALPROCESS_APPROVE, "flow_audit_id=" + passedOn.getInt("flow_audit_id") + "&active=1&content=");
		JSONObject passed = request("lisi", passedOn.getInt("flow_action_id"));
		assertEquals("审批通过", passed.getString("active_name"));
		assertTrue(passed.getString("content").contains("第12批项目预支款申请"));

		// The 10th batch's id is read from the bean at its adapter position, the entry index plus
		// 1 for the header, while the row is still listed.
		int tenthId = ((ApvStatueBean) list.getAdapter().getItem(1 + rows(list).indexOf(rows(list).stream().filter(r -> r.contains("第10批")).findFirst().get()))).getFlow_action_id();
		int tenth = rows(list).indexOf(rows(list).stream().filter(r -> r.contains("第10批")).findFirst().get());
		// getView builds the row so its inline refuse button can be pressed without opening the
		// form.
		View row = list.getAdapter().getView(tenth + 1, null, list);
		row.findViewById(R.id.process_apv_byme_refuse).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.approval_confirm).performClick();
		// An empty reason is refused with a toast, and the dialog stays open for another try.
		assertEquals("请填写完整信息后再提交", ShadowToast.getTextOfLatestToast());
		assertTrue(reason.isShowing());
		((EditText) reason.findViewById(R.id.approval_edit)).setText("金额不符");
		reason.findViewById(R.id.approval_confirm).performClick();
		await("refused", () -> "你已拒绝该申请".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(waiting - 2, rows(list).size());
		JSONObject refused = request("lisi", tenthId);
		assertEquals("已拒绝", refused.getString("active_name"));
		JSONArray history = ask("lisi", HttpAddress.APPROVALPROCESS_APPROVEINFO, "flow_action_id=" + refused.getInt("flow_action_id")).getJSONObject("data").getJSONObject("flow_action_info").getJSONArray("all_content");
		// Entry 1 of the history holds the refusal, with type_id 2 and the typed reason.
		assertEquals("金额不符", history.getJSONObject(1).getString("content"));
		assertEquals(2, history.getJSONObject(1).getInt("type_id"));

		// The feed text is built from the request's add_date, so it must match the app's wording
		// exactly.
		String passText = "你在" + passed.getString("add_date") + "发起的项目预支已通过审核";
		Intent told = tapFeed(homeOf("lisi", "102"), passText);
		// The started intent must carry subId 23, and the module built from it lists the passed
		// request among my requests.
		assertEquals(23, told.getIntExtra("subId", 0));
		ApproveProcessMainAct mine = Robolectric.buildActivity(ApproveProcessMainAct.class, told).setup().get();
		ListView requests = pull(mine).getRefreshableView();
		await("my requests", () -> rows(requests).stream().anyMatch(r -> r.startsWith("审批通过") && r.contains("第12批")));
		// Switching to menu position 0 must show the start page with the finance forms entry.
		menu(mine, 0);
		assertNotNull(shownView(mine.getWindow().getDecorView(), R.id.processest_finance));
	}

	@Test
	public void aReturnedRequestIsToldToItsApplicantWhoseFeedOpensTheApprovals() throws Exception {
		ApproveProcessMainAct approvals = open("zhangsan", "101");
		menu(approvals, 2);
		ListView list = pull(approvals).getRefreshableView();
		await("what waits for me", () -> rows(list).stream().anyMatch(r -> r.contains("第11批")));
		// Entry index of the 11th batch; its adapter position is one higher because of the header.
		int eleventh = rows(list).indexOf(rows(list).stream().filter(r -> r.contains("第11批")).findFirst().get());
		// The row's inline return button opens the reason dialog.
		list.getAdapter().getView(eleventh + 1, null, list).findViewById(R.id.process_apv_byme_quarying).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.approval_edit)).setText("缺少发票");
		reason.findViewById(R.id.approval_confirm).performClick();
		await("returned", () -> "你已退回该申请".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(rows(list).stream().noneMatch(r -> r.contains("第11批")));
		JSONObject returned = ask("lisi", HttpAddress.APPROVALPROCESS_APPLYLIST, "max_action_id=&min_action_id=12").getJSONObject("data").getJSONArray("action_list").getJSONObject(0);
		assertEquals("已退回", returned.getString("active_name"));

		String text = "你在" + returned.getString("add_date") + "发起的项目预支已被退回，需要重新编辑";
		Intent told = tapFeed(homeOf("lisi", "102"), text);
		// The feed entry of a returned request carries subId 56, and the module built from it
		// shows the start page.
		assertEquals(56, told.getIntExtra("subId", 0));
		ApproveProcessMainAct mine = Robolectric.buildActivity(ApproveProcessMainAct.class, told).setup().get();
		assertNotNull(shownView(mine.getWindow().getDecorView(), R.id.processest_finance));
	}

	/** Taps the home feed's entry that shows the text, once it has arrived, and gives the intent that it started. */
	private static Intent tapFeed(MainActivity home, String text) throws Exception {
		ListView feed = (ListView) home.findViewById(R.id.main_lstv_main);
		await("the feed tells: " + text, () -> {
			for (int i = 0; i < feed.getAdapter().getCount(); i++) {
				// Each entry is built fresh with getView, so its text can be searched whether or
				// not it is laid out.
				View entry = feed.getAdapter().getView(i, null, feed);
				if (withText(entry, text) != null) {
					// The click happens inside await, so it fires once, on the first poll that
					// finds the entry.
					feed.performItemClick(entry, i, i);
					return true;
				}
			}
			return false;
		});
		// Robolectric records the started activity, and getNextStartedActivity takes it off that
		// record.
		return shadowOf(home).getNextStartedActivity();
	}

	/** The form that the form list opens for the title, from the module's start page. */
	private static <T extends Activity> T form(ApproveProcessMainAct approvals, String title, Class<T> type) throws Exception {
		// Takes the same path as a user: the start page's finance entry, the form list once its
		// ten forms have loaded, then the titled form.
		approvals.findViewById(R.id.processest_finance).performClick();
		Finance_ProcessListAct forms = Robolectric.buildActivity(Finance_ProcessListAct.class, awaitStarted(approvals)).setup().get();
		ListView list = pull(forms).getRefreshableView();
		await("the forms", () -> rows(list).size() == 10);
		tap(list, title);
		return Robolectric.buildActivity(type, awaitStarted(forms)).setup().get();
	}

	/** Confirms the date picker shown last at its date (today). */
	private static void today() {
		((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets the date listener write the chosen date into its field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aDailyExpenseWithAnExtraRowIsCheckedSentAndShownReadOnlyWithItsRow() throws Exception {
		ApproveProcessMainAct approvals = open("lisi", "102");
		Finance_NormalAct form = form(approvals, "日程费用报销", Finance_NormalAct.class);
		press(form, "请填写请款金额");
		((EditText) form.findViewById(R.id.normal_edt_fee)).setText("300");
		press(form, "请选择付款日期");
		form.onclick(form.findViewById(R.id.finance_time));
		today();
		((EditText) form.findViewById(R.id.finance_remark)).setText("拜访客户的交通费用");
		// Adds an extra expense row; submitting while it is blank is refused with its own toast.
		form.onclick(form.findViewById(R.id.normal_bt_addnew));
		press(form, "你有未完善的附加项信息，请完善！");
		form.findViewById(R.id.finace_propertyfee_extra_feetype).performClick();
		pick("车费");
		form.findViewById(R.id.finace_propertyfee_extra_time).performClick();
		today();
		((EditText) form.findViewById(R.id.finace_propertyfee_extra_fee)).setText("120");
		((EditText) form.findViewById(R.id.finace_propertyfee_extra_remark)).setText("打车");
		form.findViewById(R.id.title_right).performClick();
		await("the request is started", () -> "提交申请成功".equals(ShadowToast.getTextOfLatestToast()));

		menu(approvals, 1);
		ListView list = pull(approvals).getRefreshableView();
		await("my new request", () -> rows(list).size() > 0 && rows(list).get(0).contains("拜访客户的交通费用"));
		// Item 1 is the newest request, position 0 being the header. Its content keeps extra rows
		// as parallel arrays, daily_expense_type and daily_expense, both read at index 0.
		JSONObject content = new JSONObject(((ApvStatueBean) list.getAdapter().getItem(1)).getContent());
		assertEquals("车费", content.getJSONArray("daily_expense_type").getString(0));
		assertEquals("120", content.getJSONArray("daily_expense").getString(0));
		tap(list, "拜访客户的交通费用");
		Finance_NormalAct shown = Robolectric.buildActivity(Finance_NormalAct.class, awaitStarted(approvals)).setup().get();
		assertEquals("300", text(shown, R.id.normal_edt_fee));
		assertEquals("车费", text(shown, R.id.finace_propertyfee_extra_feetype));
		assertEquals("打车", text(shown, R.id.finace_propertyfee_extra_remark));
	}

	@Test
	public void aCustomExpenseDownloadsItsTemplateAndUploadsIt() throws Exception {
		// External storage is reported as mounted so that the template download has somewhere to
		// be saved.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ApproveProcessMainAct approvals = open("lisi", "102");
		Finance_PersonelAct form = form(approvals, "自定义财务报销", Finance_PersonelAct.class);
		press(form, "请添加附件!");
		form.onclick(form.findViewById(R.id.finance_upload_addfile));
		// Pressing attach downloads the template and puts its file name in the field.
		await("the template is kept", () -> "expense.xls".equals(text(form, R.id.finance_upload_addfile_txt)));
		// The download also starts an activity to view the file with the spreadsheet type.
		Intent view = shadowOf(form).getNextStartedActivity();
		assertEquals("application/vnd.ms-excel", view.getType());
		press(form, "请选择付款日期");
		form.onclick(form.findViewById(R.id.finance_time));
		today();
		((EditText) form.findViewById(R.id.finance_remark)).setText("十二月差旅报销单");
		form.findViewById(R.id.title_right).performClick();
		await("the request is started", () -> "提交申请成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject mine = ask("lisi", HttpAddress.APPROVALPROCESS_APPLYLIST, "max_action_id=&min_action_id=").getJSONObject("data").getJSONArray("action_list").getJSONObject(0);
		JSONObject info = ask("lisi", HttpAddress.APPROVALPROCESS_APPROVEINFO, "flow_action_id=" + mine.getInt("flow_action_id")).getJSONObject("data").getJSONObject("flow_action_info");
		String file = info.getJSONObject("content").getJSONArray("extra_file").getJSONObject(0).getString("file_url");
		assertTrue(file, file.endsWith("/expense.xls"));
		// The uploaded file is fetched from GL_ADDRESS plus the relative file_url and must hold
		// the template's single header line.
		java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(HttpAddress.GL_ADDRESS + file).openConnection();
		try (java.io.InputStream in = get.getInputStream()) {
			assertEquals("日期\t项目\t金额\n", new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	private static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** The account's newest request's form values. */
	private static JSONObject newest(String account) throws Exception {
		// Parses the content string of item 0 on the first page, the account's newest request.
		return new JSONObject(ask(account, HttpAddress.APPROVALPROCESS_APPLYLIST, "max_action_id=&min_action_id=").getJSONObject("data").getJSONArray("action_list").getJSONObject(0).getString("content"));
	}

	private static void started() throws Exception {
		await("the request is started", () -> "提交申请成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSupplierPaymentIsCheckedAndStarted() throws Exception {
		ApproveProcessMainAct approvals = open("lisi", "102");
		Finance_SupplierpaymentAct form = form(approvals, "供应商付款", Finance_SupplierpaymentAct.class);
		press(form, "请填写收款人");
		type(form, R.id.supplierpayment_edt_reciever, "华东设备公司");
		press(form, "请填写付款金额");
		type(form, R.id.supplierpayment_edt_numb, "8800");
		press(form, "请填写付款时间");
		form.onclick(form.findViewById(R.id.finance_time));
		today();
		press(form, "请填写银行账号");
		type(form, R.id.supplierpayment_edt_bank_numb, "6222 0001 2345");
		press(form, "请填写付款银行");
		type(form, R.id.supplierpayment_edt_bank, "工商银行");
		press(form, "请填写开户银行");
		type(form, R.id.supplierpayment_edt_startbank, "上海分行");
		press(form, "请完善备注信息(6~300)！");
		type(form, R.id.finance_remark, "支付设备采购尾款");
		form.findViewById(R.id.title_right).performClick();
		started();
		JSONObject content = newest("lisi");
		assertEquals("华东设备公司", content.getString("payee_name"));
		// The account number typed with spaces is stored without them: 6222 0001 2345 becomes
		// 622200012345.
		assertEquals("622200012345", content.getString("payee_account"));
		assertEquals("上海分行", content.getString("afflux_bank_name"));
	}

	/** Sets the date-time picker shown last to the day (its time as it stands) and confirms it. */
	private static void at(java.time.LocalDate day) {
		// DatePicker months are zero-based, hence getMonthValue() - 1 below; the picker's time
		// part is left as it stands.
		Dialog picker = ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) picker.findViewById(R.id.pub_datetime_picker_date)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		((android.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTravelAdvanceRefusesAStartAfterItsEndAndIsStartedWithItsWayOfTravel() throws Exception {
		ApproveProcessMainAct approvals = open("lisi", "102");
		Finance_BusinesTripAct form = form(approvals, "差旅费预支", Finance_BusinesTripAct.class);
		press(form, "请填写出差地点");
		type(form, R.id.businesstrip_edt_address, "上海");
		press(form, "请填写出差时间");
		java.time.LocalDate day = java.time.LocalDate.now().plusDays(10);
		// The end date is set first, ten days ahead, so the start date that follows is checked
		// against it.
		form.onclick(form.findViewById(R.id.businesstrip_edt_endtime));
		at(day);
		form.onclick(form.findViewById(R.id.businesstrip_edt_starttime));
		at(day.plusDays(1));
		// A start one day after the end is refused, and the start field is left empty.
		assertEquals("开始时间大于结束时间！", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.businesstrip_edt_starttime));
		form.onclick(form.findViewById(R.id.businesstrip_edt_starttime));
		// A start two days before the end is accepted.
		at(day.minusDays(2));
		press(form, "请完善备注信息(6~300)！");
		type(form, R.id.finance_remark, "去上海参加行业展会");
		press(form, "请选择交通方式");
		form.onclick(form.findViewById(R.id.businesstrip_edt_trafficlay));
		pick("火车");
		type(form, R.id.businesstrip_edt_otherfee, "1500");
		form.findViewById(R.id.title_right).performClick();
		started();
		JSONObject content = newest("lisi");
		assertEquals("火车", content.getString("traffic_way"));
		assertEquals("1500", content.getString("advance_money"));
		// LocalDate.toString prints yyyy-MM-dd, so only the date part of the stored start time is
		// compared.
		assertTrue(content.getString("action_start_time").startsWith(day.minusDays(2).toString()));
	}

	@Test
	public void anEntertainmentReimbursementTakesItsAttendeesFromThePicker() throws Exception {
		ApproveProcessMainAct approvals = open("lisi", "102");
		Finance_EntertainAct form = form(approvals, "招待费报销", Finance_EntertainAct.class);
		press(form, "请填写招待地点");
		type(form, R.id.entertainfee_projaddress, "北京饭店");
		press(form, "请填选出席人员");
		form.onclick(form.findViewById(R.id.entertainfee_addpeople));
		// The attendee picker is started for result, and its recorded intent is kept so the answer
		// can be matched to that request.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect picker = Robolectric.buildActivity(cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect.class, pick).setup().get();
		ListView people = (ListView) picker.findViewById(R.id.micro_chat_memberlist);
		await("the colleagues arrive", () -> withText(people, "王五") != null);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			View row = people.getAdapter().getView(i, null, people);
			// Every row showing the colleague's name is clicked, which selects that colleague.
			if (withText(row, "王五") != null) {
				people.performItemClick(row, i, i);
			}
		}
		picker.findViewById(R.id.title_right).performClick();
		// The picker's result intent is handed back to the form by hand.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(text(form, R.id.entertainfee_peoples).contains("王五"));
		press(form, "请填选择日期");
		form.onclick(form.findViewById(R.id.finance_time));
		today();
		press(form, "请完善备注信息(6~300)！");
		type(form, R.id.finance_remark, "招待华东区客户代表");
		type(form, R.id.entertainfee_eatfee, "680");
		form.findViewById(R.id.title_right).performClick();
		started();
		JSONObject content = newest("lisi");
		assertTrue(content.getString("member_name").contains("王五"));
		assertEquals("680", content.getString("catering_money"));
		// The traffic amount left empty is sent as 0.
		assertEquals("0", content.getString("traffic_money"));
	}

	@Test
	public void anAssetPurchaseIsCheckedAndStarted() throws Exception {
		ApproveProcessMainAct approvals = open("lisi", "102");
		Finance_PropertyAct form = form(approvals, "资产采购报销", Finance_PropertyAct.class);
		press(form, "请填写市场询价");
		type(form, R.id.property_edt_marketfee, "5200");
		press(form, "请填写请款金额");
		type(form, R.id.property_edt_fee, "4999");
		press(form, "请选择付款时间");
		form.onclick(form.findViewById(R.id.finance_time));
		today();
		press(form, "请完善备注信息(6~300)！");
		type(form, R.id.finance_remark, "采购研发部笔记本电脑");
		form.findViewById(R.id.title_right).performClick();
		started();
		JSONObject content = newest("lisi");
		assertEquals("5200", content.getString("market_inquiry"));
		assertEquals("4999", content.getString("advance_money"));
	}

	@Test
	public void whatIApprovedOpensReadOnlyWithItsProjectAndHistory() throws Exception {
		ApproveProcessMainAct approvals = open("zhangsan", "101");
		menu(approvals, 3);
		ListView list = pull(approvals).getRefreshableView();
		await("what I decided", () -> rows(list).stream().anyMatch(r -> r.contains("部门运营费用预支")));
		// A decided list must not contain any row that is still waiting.
		assertTrue(rows(list).toString(), rows(list).stream().allMatch(r -> !r.startsWith("待审批")));
		// The AUDITINFO hit count taken before opening shows that the form asks for the detail
		// exactly once.
		int asked = server.hits(HttpAddress.APPROVALPROCESS_AUDITINFO);
		tap(list, "部门运营费用预支");
		Intent open = awaitStarted(approvals);
		assertTrue(!open.getBooleanExtra("isReplyable", true));
		Finance_ProjAdvanceAct form = Robolectric.buildActivity(Finance_ProjAdvanceAct.class, open).setup().get();
		assertEquals("运营费用", text(form, R.id.projadvacne_categray_txt));
		// The project name arrives only with the fetched detail, so it is awaited.
		await("the project", () -> withText(form.getWindow().getDecorView(), "年会筹备") != null);
		String history = ((TextView) ((ViewGroup) withText(form.getWindow().getDecorView(), "审批状态:").getParent()).getChildAt(2)).getText().toString();
		assertTrue(history, history.startsWith("张三") && history.contains("通过了该申请"));
		assertEquals(asked + 1, server.hits(HttpAddress.APPROVALPROCESS_AUDITINFO));
	}
}
