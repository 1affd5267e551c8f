/*
 * Tests the task module for one account, through the lists of tasks given to it and given by it.
 * The tests cover paging, completing with feedback, reminders, postponing a deadline and creating
 * a task. Screen steps go through shared helpers from the project tests, which open a module, find
 * and click rows and pull to load more. Each result is then checked against the server, read with
 * a fresh login per account, through its task list and message feed. Toasts are awaited, because
 * every action answers asynchronously.
 */
package cn.com.pelrovio.projectk.act.task;

import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.awaitRow;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.click;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.idle;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.module;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.next;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.pullUp;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.row;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class TaskTest extends AppTestBase {

	private static PullToRefreshListView list(Activity a) {
		// Searches the whole window for the list that is shown, as the module's screens can hold
		// more than one.
		return (PullToRefreshListView) shown(a.getWindow().getDecorView(), R.id.task_listview);
	}

	/** The tasks screen of zhangsan, on the tasks he gave when given is true. */
	private static TaskAct tasks(boolean given) throws Exception {
		TaskAct act = module("zhangsan", "101", R.string.task, TaskAct.class);
		if (given) {
			((ListView) act.getSlidChildView(R.id.menu_list)).performItemClick(null, 1, 1);
			idle();
		}
		awaitRow(list(act).getRefreshableView(), given ? "升级依赖库" : "提交市场预算");
		return act;
	}

	private static void longPress(ListView list, String text) {
		int i = row(list, text);
		// Calls the long-press listener directly with a freshly built row view, with the position
		// doubling as the id. Idling lets its dialog appear.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	/** A task of the list (4: given to the account, 5: given by it) as the stand-in holds it. */
	private static JSONObject held(String account, int type, String subject) throws Exception {
		// Type 4 lists tasks given to the account and type 5 those given by it. A page size of 100
		// brings them all in one request.
		JSONArray rows = new JSONObject(post(HttpAddress.TASKINDEX, "token=" + token(account) + "&type=" + type + "&per_page=100")).getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			if (subject.equals(rows.getJSONObject(i).getString("subject"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static String token(String account) throws Exception {
		// Logs in again on each call with the shared test password and company 1. Every lookup
		// therefore uses a fresh token.
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456&company_id=1")).getJSONObject("data").getString("token");
	}

	/** The account's feed messages, as text. */
	private static String feed(String account) throws Exception {
		// Returned as JSON text, so tests only check whether a string is contained in it.
		return new JSONObject(post(HttpAddress.MESSAGE_MESSAGE_LIST, "token=" + token(account))).getJSONArray("data").toString();
	}

	private static void toast(String text) throws InterruptedException {
		await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Sets the date (days from today) and time of the latest picker dialog and confirms it. */
	private static void pick(int days, int hour, int minute) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// The date picker takes Calendar's months as they are, 0-based, so no adjustment is
		// needed.
		firstOf(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker time = firstOf(dialog.getWindow().getDecorView(), TimePicker.class);
		time.setHour(hour);
		time.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void tasksGivenToMeAndTasksIGavePageByFifteen() throws Exception {
		TaskAct act = tasks(false);
		ListView mine = list(act).getRefreshableView();
		assertTrue(row(mine, "审阅接口文档") >= 0 && row(mine, "王五") >= 0);
		assertEquals(-1, row(mine, "升级依赖库"));

		TaskAct given = tasks(true);
		PullToRefreshListView list = list(given);
		// The adapter holds two entries beyond the tasks, so a first page of 15 tasks counts 17.
		assertEquals(15, list.getRefreshableView().getAdapter().getCount() - 2);
		pullUp(list);
		await("the next page", () -> list.getRefreshableView().getAdapter().getCount() - 2 >= 16);
		pullUp(list);
		// After the second page, a further pull only reports that there is no more data.
		toast("没有更多数据了~");
	}

	@Test
	public void aTaskCompletedShowsDoneInTheAssignersList() throws Exception {
		TaskAct act = tasks(false);
		ListView mine = list(act).getRefreshableView();
		longPress(mine, "提交市场预算");
		Dialog confirm = ShadowDialog.getLatestDialog();
		((EditText) confirm.findViewById(R.id.approval_edit)).setText("用例已补齐");
		confirm.findViewById(R.id.approval_confirm).performClick();
		toast(act.getString(R.string.success));
		View row = mine.getAdapter().getView(row(mine, "提交市场预算"), null, mine);
		assertNotNull(withText(row, act.getString(R.string.over)));
		// The assigning account's list of given tasks shows status 1 for the task.
		assertEquals(1, held("wangwu", 5, "提交市场预算").getInt("status"));
		assertTrue(server.rows("tasks").contains("\"feedback\":\"用例已补齐\""));
	}

	@Test
	public void aReminderReachesTheAssigneesFeedAndOpensTheirTasks() throws Exception {
		TaskAct act = tasks(true);
		longPress(list(act).getRefreshableView(), "检查服务器日志");
		// The dialog's OK button sends a reminder to the assignee, whose feed must then show the
		// message and open the task module.
		ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_ok).performClick();
		toast(act.getString(R.string.remindsucces));

		MainActivity lisi = home("lisi");
		ListView feed = (ListView) lisi.findViewById(R.id.main_lstv_main);
		awaitRow(feed, "张三提醒您，分配给您的任务检查服务器日志需要在");
		click(feed, "张三提醒您，分配给您的任务检查服务器日志需要在");
		assertEquals(TaskAct.class.getName(), shadowOf(lisi).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void remindingATaskDoneMeanwhileShowsThatItIsDone() throws Exception {
		TaskAct act = tasks(true);
		// The assignee finishes the task directly on the server with empty feedback. The reminder
		// then fails with error_32002 and adds no feed message.
		post(HttpAddress.TASKSETTING, "token=" + token("lisi") + "&task_id=" + held("zhangsan", 5, "整理客户反馈").getString("task_id") + "&feedback=");
		longPress(list(act).getRefreshableView(), "整理客户反馈");
		ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_ok).performClick();
		toast(act.getString(R.string.error_32002));
		assertTrue(!feed("lisi").contains("整理客户反馈"));
	}

	@Test
	public void aDeadlineIsPostponedOnlyToALaterTime() throws Exception {
		TaskAct act = tasks(true);
		ListView given = list(act).getRefreshableView();
		String end = held("zhangsan", 5, "编写用户手册").getString("end_datetime");
		longPress(given, "编写用户手册");
		// The dialog's cancel button leads to the postpone picker. Confirming the unchanged time
		// is refused, and the deadline stays as it was.
		ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_cancel).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("延期之后的时间不能早于或等于原完成时间");
		assertEquals(end, held("zhangsan", 5, "编写用户手册").getString("end_datetime"));

		longPress(given, "编写用户手册");
		ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_cancel).performClick();
		idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		firstOf(picker.getWindow().getDecorView(), TimePicker.class).setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast(act.getString(R.string.delaysuccess));
		String later = held("zhangsan", 5, "编写用户手册").getString("end_datetime");
		// The fixture's deadline ends at 18:00, so setting the minute to 30 must give 18:30 on the
		// same day.
		assertEquals(end.replace("18:00", "18:30"), later);
		// The new date sits in a JSON string nested inside the message, so once serialized its
		// quotes appear with backslashes.
		assertTrue(feed("lisi").contains("\\\"new_end_date\\\":\\\"" + later));
	}

	@Test
	public void aNewTaskIsCheckedThenReachesTheAssignee() throws Exception {
		TaskAct act = tasks(true);
		shown(act.getWindow().getDecorView(), R.id.public_new).performClick();
		Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
		Task_newAct add = Robolectric.buildActivity(Task_newAct.class, started).setup().get();
		add.findViewById(R.id.title_right).performClick();
		assertEquals("请填写截止日期", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.task_new_time_lay).performClick();
		Calendar now = Calendar.getInstance();
		// A deadline of the present minute is refused as less than five minutes ahead. Two days on
		// at 10:00 passes.
		pick(0, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertEquals("至少提前5分钟安排任务", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.task_new_time_lay).performClick();
		pick(2, 10, 0);
		add.findViewById(R.id.title_right).performClick();
		assertEquals("请选择执行任务人员", ShadowToast.getTextOfLatestToast());

		// The project dialog can only list projects after they load, which the hidden progress
		// view signals.
		await("the projects are loaded", () -> add.findViewById(R.id.pub_progress).getVisibility() == View.GONE);
		add.findViewById(R.id.task_new_projlay_lay).performClick();
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_listitem_dialog_list), "移动办公项目组");
		add.findViewById(R.id.task_new_people_lay).performClick();
		ActMemberSelect picker = next(add, ActMemberSelect.class);
		ListView people = (ListView) shown(picker.getWindow().getDecorView(), R.id.micro_chat_memberlist);
		// After the project is chosen, one account is absent from the member picker.
		assertEquals(-1, row(people, "王五"));
		click(people, "李四");
		// Hands the picker's result back to the new-task screen, as returning from it would.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		add.findViewById(R.id.title_right).performClick();
		assertEquals("请填写任务内容", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.task_new_content)).setText("整理测试报告");
		add.findViewById(R.id.title_right).performClick();
		await("the task is created", add::isFinishing);
		assertEquals("新建任务成功", ShadowToast.getTextOfLatestToast());
		// Returning OK to the list screen makes it reload, so the new task appears.
		shadowOf(act).receiveResult(started, Activity.RESULT_OK, null);
		awaitRow(list(act).getRefreshableView(), "整理测试报告");
		// Saved under group 1, from the chosen project, and told to the assignee in the feed.
		assertEquals(1, held("lisi", 4, "整理测试报告").getInt("group_id"));
		assertTrue(feed("lisi").contains("整理测试报告"));
	}
}
