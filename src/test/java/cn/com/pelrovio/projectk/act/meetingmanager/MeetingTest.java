package cn.com.pelrovio.projectk.act.meetingmanager;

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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomDetailActivity2;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomListActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.act.schedule.Event;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Meetings (home cell 14) and meeting rooms (home cell 21) against the server stand-in. */
public class MeetingTest extends AppTestBase {

	/** Logs the account in and opens meetings from the home grid. */
	private static MainFragmentAct meetings(String account, String memberId) throws Exception {
		MainActivity main = home(account);
		openModule(main, memberId, R.string.meeting);
		Intent intent = awaitStarted(main);
		assertEquals(MainFragmentAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainFragmentAct.class, intent).setup().get();
	}

	/** Presses a row of a module's slide menu and gives the screen that it then shows. */
	private static Fragment menu(cn.com.pelrovio.projectk.BaseFragActivity screen, int row, int content) {
		ListView menu = (ListView) screen.getSlidChildView(R.id.menu_list);
		menu.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return screen.getSupportFragmentManager().findFragmentById(content);
	}

	private static PullToRefreshListView pull(Fragment screen, int id) {
		return (PullToRefreshListView) screen.getView().findViewById(id);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The adapter position of the row that shows the text, or -1. */
	private static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (v != null && withText(v, text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The row view that shows the text (bound afresh, its buttons live). */
	private static View rowView(ListView list, String text) {
		int i = row(list, text);
		assertTrue(text, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	private static String token(String account) throws Exception {
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456")).getJSONObject("data").getString("token");
	}

	private static JSONObject ask(String url, String account, String form) throws Exception {
		return new JSONObject(post(url, "token=" + token(account) + form));
	}

	/** What the stand-in holds: the row of a table whose key has the value, or null. */
	private static JSONArray table(String name) {
		try {
			return new JSONArray(server.rows(name));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject stored(String table, String key, Object value) {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (String.valueOf(value).equals(rows.optJSONObject(i).optString(key))) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject receiptOf(int meetingId, String memberId) {
		JSONArray rows = table("meeting_receipts");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.optJSONObject(i);
			if (r.optInt("meeting_id") == meetingId && memberId.equals(r.optString("member_id"))) {
				return r;
			}
		}
		return null;
	}

	private static void awaitToast(String text) throws InterruptedException {
		await("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Types a comment into the open reply dialog and confirms it. */
	private static void confirmReply(String comment) {
		ApprovalDialog dialog = (ApprovalDialog) ShadowDialog.getLatestDialog();
		dialog.mEditText.setText(comment);
		dialog.findViewById(R.id.approval_confirm).performClick();
	}

	/** Picks the item that shows the text in the latest list dialog. */
	private static void pickInDialog(String text) {
		ListView list = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		int i = row(list, text);
		assertTrue(text, i >= 0);
		list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView pull) throws Exception {
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull)).onPullUpToRefresh(pull);
	}

	@Test
	public void theJoinedListPagesAndMyOwnAndSharedMeetingsHaveTheirLists() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		Fragment joined = screen.getSupportFragmentManager().findFragmentById(R.id.sliding_content);
		ListView list = pull(joined, R.id.public_listview).getRefreshableView();
		await("the first page", () -> rows(list) == 10);
		assertTrue(row(list, "新人培训第12期") >= 0);
		assertTrue(withText(rowView(list, "新人培训第12期"), "李四、王五") == null);
		pullUp(pull(joined, R.id.public_listview));
		await("the second page", () -> rows(list) == 13);
		assertTrue(withText(rowView(list, "周例会"), "参加") != null);
		assertTrue(withText(rowView(list, "周例会"), "已召开") != null);

		Fragment mine = menu(screen, 1, R.id.sliding_content);
		ListView own = pull(mine, R.id.public_listview).getRefreshableView();
		await("my meetings", () -> row(own, "季度总结会") >= 0);
		View review = rowView(own, "项目评审会");
		assertNotNull(withText(review, "李四、王五"));
		assertNotNull(withText(review, "562002"));
		assertNotNull(withText(review, "网络会议"));

		Fragment shared = menu(screen, 2, R.id.sliding_content);
		ListView toMe = pull(shared, R.id.public_listview).getRefreshableView();
		await("shared meetings", () -> rows(toMe) == 1);
		assertNotNull(withText(rowView(toMe, "客户沟通会"), "客户公司"));
	}

	@Test
	public void aReplyFromTheJoinedListIsKeptWithItsComment() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		Fragment joined = screen.getSupportFragmentManager().findFragmentById(R.id.sliding_content);
		ListView list = pull(joined, R.id.public_listview).getRefreshableView();
		await("the list", () -> rows(list) == 10);
		rowView(list, "新人培训第11期").findViewById(R.id.undetermined).performClick();
		confirmReply("看时间安排");
		await("shown", () -> rowView(list, "新人培训第11期").findViewById(R.id.wrap_meeting_feedback_operate).getVisibility() == View.GONE);
		assertEquals("待定", ((TextView) rowView(list, "新人培训第11期").findViewById(R.id.txt_meeting_feedback)).getText().toString());
		assertEquals(3, receiptOf(16, "101").getInt("status"));
		assertEquals("看时间安排", receiptOf(16, "101").getString("content"));
	}

	/** Presses a form's button that opens the member picker, picks the named colleagues and hands the choice back. */
	private static void choose(Activity form, int button, String... names) throws Exception {
		form.findViewById(button).performClick();
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, asked).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView people = (ListView) picker.findViewById(R.id.micro_chat_memberlist);
		await("the colleagues arrive", () -> rows(people) >= 5);
		for (String name : names) {
			int i = row(people, name);
			assertTrue(name, i >= 0);
			people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
		}
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.title_right).performClick();
		}
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** The meeting form that the list's "+" opens. */
	private static MeetingCreatNewAct newMeetingForm(MainFragmentAct screen) throws Exception {
		Fragment mine = menu(screen, 1, R.id.sliding_content);
		mine.getView().findViewById(R.id.right_button).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		MeetingCreatNewAct form = Robolectric.buildActivity(MeetingCreatNewAct.class, intent).setup().get();
		await("settings and projects", () -> form.getSharedPreferences("meettingPramsCake", 0).contains("pramsKey")
				&& form.findViewById(R.id.approvalprocessitem_progress).getVisibility() == View.GONE);
		return form;
	}

	private static void text(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aMeetingIsCreatedWithEveryFieldAndItsMembersAreInvited() throws Exception {
		MeetingCreatNewAct form = newMeetingForm(meetings("zhangsan", "101"));
		text(form, R.id.edit_subject, "新品发布会");
		text(form, R.id.edit_meettingstate, "发布二期新品");
		form.findViewById(R.id.select_participation_way_wrapper).performClick();
		pickInDialog("网络会议");
		await("a net meeting's code", () -> text(form, R.id.edit_meettingid).startsWith("562"));
		form.findViewById(R.id.meettingtype_wrapper).performClick();
		pickInDialog("评审会");
		form.findViewById(R.id.txt_showmore).performClick();
		form.findViewById(R.id.relevance_progjct_wrapper).performClick();
		pickInDialog("官网改版");
		form.findViewById(R.id.meeting_remind_wrapper).performClick();
		pickInDialog("提前1小时");
		form.findViewById(R.id.repeat_wrapper).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("每1天重复", text(form, R.id.txt_repeat));

		form.findViewById(R.id.select_address_wrapper).performClick();
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		MeettingAddressListAct rooms = Robolectric.buildActivity(MeettingAddressListAct.class, asked).setup().get();
		ListView roomList = (ListView) rooms.findViewById(R.id.lstv_list);
		await("the rooms", () -> rows(roomList) == 3);
		int at = row(roomList, "301会议室");
		roomList.performItemClick(null, at, at);
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(rooms).getResultIntent());
		assertEquals("301会议室-A座3楼", text(form, R.id.txt_metting_address));

		choose(form, R.id.img_selecte_meeting_presenter, "张三");
		choose(form, R.id.img_meeting_joinedpeoples, "李四", "王五");
		choose(form, R.id.img_selecte_meeting_recordder, "李四");
		assertEquals("李四", text(form, R.id.txt_selecte_meeting_recordder).trim());
		form.findViewById(R.id.title_right).performClick();
		awaitToast("会议创建成功");
		assertTrue(form.isFinishing());
		JSONObject made = stored("meetings", "title", "新品发布会");
		assertEquals("发布二期新品", made.getString("content"));
		assertEquals(101, made.getInt("emcee_id"));
		assertEquals(102, made.getInt("noter_id"));
		assertEquals(2, made.getInt("meeting_type"));
		assertEquals(2, made.getInt("type_id"));
		assertEquals(2, made.getInt("project_id"));
		assertEquals(2, made.getInt("remind"));
		assertEquals(1, made.getInt("meeting_room_id"));
		assertEquals("1", made.getJSONObject("loop").getString("loop_type"));
		assertEquals(text(form, R.id.edit_meettingid), made.getString("meeting_code"));
		int id = made.getInt("meeting_id");
		assertEquals(0, receiptOf(id, "102").getInt("status"));
		assertEquals(0, receiptOf(id, "103").getInt("status"));
		JSONArray feed = ask(HttpAddress.MESSAGE_MESSAGE_LIST, "lisi", "").getJSONArray("data");
		assertEquals(83, feed.getJSONObject(0).getInt("type_id"));
		assertEquals(id, new JSONObject(feed.getJSONObject(0).getString("content")).getInt("meeting_id"));
	}

	@Test
	public void theFormSaysWhatIsMissingAndARefusedTimeShowsItsError() throws Exception {
		MeetingCreatNewAct form = newMeetingForm(meetings("zhangsan", "101"));
		String[] said = { "会议主题不能为空", "会议说明不能为空", "参会方式不能为空", "会议类型不能为空", "会议地址不能为空", "请选择会议主持人", "请添加参会人员", "请添加记录人员" };
		for (int step = 0; step < said.length; step++) {
			form.findViewById(R.id.title_right).performClick();
			assertEquals(said[step], ShadowToast.getTextOfLatestToast());
			switch (step) {
			case 0: text(form, R.id.edit_subject, "部门聚餐"); break;
			case 1: text(form, R.id.edit_meettingstate, "年终聚餐"); break;
			case 2: form.findViewById(R.id.select_participation_way_wrapper).performClick(); pickInDialog("现场会议"); break;
			case 3: form.findViewById(R.id.meettingtype_wrapper).performClick(); pickInDialog("例会"); break;
			case 4: text(form, R.id.txt_metting_address, "食堂"); break;
			case 5: choose(form, R.id.img_selecte_meeting_presenter, "张三"); break;
			case 6: choose(form, R.id.img_meeting_joinedpeoples, "王五"); break;
			default: choose(form, R.id.img_selecte_meeting_recordder, "王五"); break;
			}
		}
		form.findViewById(R.id.enddate_wrapper).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker date = firstOf(dialog.getWindow().getDecorView(), DatePicker.class);
		date.updateDate(date.getYear() - 1, date.getMonth(), date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.title_right).performClick();
		awaitToast(form.getString(R.string.error_13003));
		assertNull(stored("meetings", "title", "部门聚餐"));
	}

	/** Opens the row's detail from a list, as a tap on the row does. */
	private static MeetingDetialAct openRow(MainFragmentAct screen, ListView list, String title) throws Exception {
		int i = row(list, title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		return detail(intent, title);
	}

	/**
	 * The detail screen of the intent, laid out before its reply is handled (as on a device, where
	 * the screen is drawn long before the network answers; the detail measures its text).
	 */
	private static MeetingDetialAct detail(Intent intent, String title) throws Exception {
		org.robolectric.android.controller.ActivityController<MeetingDetialAct> controller = Robolectric.buildActivity(MeetingDetialAct.class, intent).create();
		View root = ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		MeetingDetialAct detail = controller.start().postCreate(null).resume().visible().get();
		await("the detail", () -> title.equals(text(detail, R.id.meeting_title)));
		return detail;
	}

	private static ListView listOf(Fragment screen, String title) throws Exception {
		ListView list = pull(screen, R.id.public_listview).getRefreshableView();
		await(title + " is listed", () -> row(list, title) >= 0);
		return list;
	}

	@Test
	public void theDetailShowsMembersRepliesDocumentsAndMinutesAndMyMinutesAreWithdrawn() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		ListView submitted = listOf(menu(screen, 3, R.id.sliding_content), "周例会");
		assertNotNull(withText(rowView(submitted, "周例会"), "待审核"));
		assertNotNull(withText(rowView(submitted, "周例会"), "李四"));
		MeetingDetialAct detail = openRow(screen, submitted, "周例会");
		assertEquals("李四", text(detail, R.id.meeting_convener));
		assertEquals("李四", text(detail, R.id.meeting_presenter));
		assertEquals("张三", text(detail, R.id.meeting_recordder));
		assertEquals("张三、王五", text(detail, R.id.meeting_participation_people));
		assertEquals("301会议室-A座3楼", text(detail, R.id.meeting_address));
		assertEquals("移动办公", text(detail, R.id.meeting_relevance_progjct));
		assertEquals("共2条", text(detail, R.id.meeting_feedbacknum));
		ListView replies = (ListView) detail.findViewById(R.id.meeting_feedbacklist);
		assertTrue(row(replies, "王五（不参加）") >= 0);
		assertEquals("本周例会纪要。", text(detail, R.id.meeting_record).trim());
		ListView files = (ListView) detail.findViewById(R.id.meeting_meetting_file);
		files.performItemClick(null, 0, 0);
		Intent download = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActFileDownLoad.class.getName(), download.getComponent().getClassName());
		assertEquals(HttpAddress.GL_ADDRESS + "upload/meeting/agenda.txt", download.getStringExtra("DownLoadUrl"));
		assertEquals("议程.txt", download.getStringExtra("FileName"));
		detail.findViewById(R.id.see_recorddetails).performClick();
		Intent minutes = shadowOf(detail).getNextStartedActivity();
		assertEquals(MeetStateDetialAct.class.getName(), minutes.getComponent().getClassName());
		assertEquals("<p>本周例会纪要。</p>", minutes.getStringExtra("content"));

		assertEquals("撤销", text(detail, R.id.nojoin));
		detail.findViewById(R.id.nojoin).performClick();
		awaitToast("纪要撤销成功");
		assertTrue(detail.isFinishing());
		assertTrue(stored("meeting_summaries", "summary_id", 2).optBoolean("revoked"));
	}

	@Test
	public void minutesWaitingForMeArePassedFromTheListAndRefusedFromTheDetail() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		ListView mine = listOf(menu(screen, 5, R.id.sliding_content), "季度总结会");
		assertNotNull(withText(rowView(mine, "新人培训第3期"), "审核通过"));
		assertEquals(View.GONE, rowView(mine, "新人培训第3期").findViewById(R.id.wrap_meeting_feedback_operate).getVisibility());
		rowView(mine, "季度总结会").findViewById(R.id.pass).performClick();
		confirmReply("同意");
		awaitToast("审核成功");
		await("the row leaves", () -> row(mine, "季度总结会") < 0);
		assertEquals(1, stored("summary_audits", "audit_id", 1).getInt("status"));
		assertEquals(88, ask(HttpAddress.MESSAGE_MESSAGE_LIST, "lisi", "").getJSONArray("data").getJSONObject(0).getInt("type_id"));

		MeetingDetialAct detail = openRow(screen, mine, "新人培训第2期");
		assertEquals("不通过", text(detail, R.id.nojoin));
		detail.findViewById(R.id.nojoin).performClick();
		confirmReply("请补充结论");
		await("the detail closes", detail::isFinishing);
		assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, stored("summary_audits", "audit_id", 4).getInt("status"));
		assertEquals("请补充结论", stored("summary_audits", "audit_id", 4).getString("content"));

		ListView copied = listOf(menu(screen, 4, R.id.sliding_content), "新人培训第1期");
		assertNotNull(withText(rowView(copied, "新人培训第1期"), "已归档"));
		assertEquals(View.GONE, rowView(copied, "新人培训第1期").findViewById(R.id.wrap_meeting_feedback_operate).getVisibility());
	}

	@Test
	public void myMeetingIsRevokedAndAnotherDeletedFromMyList() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		ListView own = listOf(menu(screen, 1, R.id.sliding_content), "需求沟通会");
		rowView(own, "需求沟通会").findViewById(R.id.undetermined).performClick();
		awaitToast("会议撤销成功");
		assertNotNull(withText(rowView(own, "需求沟通会"), "已撤销"));
		assertTrue(stored("meetings", "meeting_id", 4).optBoolean("cancelled"));
		assertEquals(86, ask(HttpAddress.MESSAGE_MESSAGE_LIST, "lisi", "").getJSONArray("data").getJSONObject(0).getInt("type_id"));
		rowView(own, "旧版讨论").findViewById(R.id.nojoin).performClick();
		awaitToast("会议删除成功");
		assertTrue(row(own, "旧版讨论") < 0);
		assertNull(stored("meetings", "meeting_id", 5));
		assertNull(receiptOf(5, "103"));
	}

	@Test
	public void myMeetingIsEditedFromItsDetail() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		ListView own = listOf(menu(screen, 1, R.id.sliding_content), "项目评审会");
		MeetingDetialAct detail = openRow(screen, own, "项目评审会");
		ListView replies = (ListView) detail.findViewById(R.id.meeting_feedbacklist);
		assertTrue(row(replies, "王五（待定）") >= 0);
		assertEquals("编辑", text(detail, R.id.nojoin));
		detail.findViewById(R.id.nojoin).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		MeetingCreatNewAct form = Robolectric.buildActivity(MeetingCreatNewAct.class, intent).setup().get();
		assertEquals("项目评审会", text(form, R.id.edit_subject));
		assertEquals("张三", text(form, R.id.txt_selecte_meeting_presenter).trim());
		assertEquals("562002", text(form, R.id.edit_meettingid));
		text(form, R.id.edit_subject, "项目评审会（二期）");
		form.findViewById(R.id.title_right).performClick();
		awaitToast("会议修改成功");
		JSONObject changed = stored("meetings", "meeting_id", 2);
		assertEquals("项目评审会（二期）", changed.getString("title"));
		assertEquals(102, changed.getInt("noter_id"));
		assertEquals(1, receiptOf(2, "102").getInt("status"));
	}

	@Test
	public void anInvitationInTheFeedOpensTheMeetingWhereTheReplyIsGiven() throws Exception {
		String made = post(HttpAddress.MEETING_ADD_DO, "token=" + token("zhangsan") + "&title=客户回访&content=回访&start_time="
				+ java.time.LocalDate.now().plusDays(6) + " 10:00&end_time=" + java.time.LocalDate.now().plusDays(6)
				+ " 11:00&emcee_id=101&noter_id=102&type_id=1&meeting_type=1&meeting_members=102&meeting_address=客户公司&loop=null");
		assertEquals(0, new JSONObject(made).getInt("code"));
		MainActivity main = home("lisi");
		String text = "张三邀请你参加会议:客户回访";
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		await("the invitation is in the feed", () -> row(feed, text) >= 0);
		int i = row(feed, text);
		feed.performItemClick(null, i, i);
		MeetingDetialAct detail = detail(awaitStarted(main), "客户回访");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.feedback_wraper).getVisibility());
		detail.findViewById(R.id.join).performClick();
		confirmReply("准时到");
		ListView replies = (ListView) detail.findViewById(R.id.meeting_feedbacklist);
		await("my reply is listed", () -> row(replies, "李四（参加）") >= 0);
		int id = stored("meetings", "title", "客户回访").getInt("meeting_id");
		assertEquals(1, receiptOf(id, "102").getInt("status"));
		assertEquals("准时到", receiptOf(id, "102").getString("content"));
	}
}
