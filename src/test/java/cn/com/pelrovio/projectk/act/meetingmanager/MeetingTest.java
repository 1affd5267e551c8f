/*
 * Drives the meetings module and the meeting-room module end to end under Robolectric: each test
 * logs in, opens a module from the home grid, presses real views and then checks both what the
 * screens show and what the server has stored. The helpers build on one another. cell returns the
 * intent that a grid cell started, meetings and rooms turn it into a running screen, menu switches
 * slide-menu rows, and row, rowView and withText find list rows by their text. Server-side checks
 * read the server's tables as JSON through table, stored and receiptOf, while token and ask post
 * forms with a fresh login token. Room screens go through open so that closeRoomScreens can
 * destroy them after every test.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Meetings (home cell 14) and meeting rooms (home cell 21) against the server stand-in. */
public class MeetingTest extends AppTestBase {

	/** Logs the account in and opens meetings from the home grid. */
	private static MainFragmentAct meetings(String account, String memberId) throws Exception {
		// cell has already logged in and pressed the meeting cell. The assert fails at once if the
		// grid routed somewhere else, before an activity is built from the wrong intent.
		Intent intent = cell(account, memberId, R.string.meeting);
		assertEquals(MainFragmentAct.class.getName(), intent.getComponent().getClassName());
		// setup() runs the whole create-to-visible lifecycle, so the slide menu and its first
		// content fragment exist when this returns.
		return Robolectric.buildActivity(MainFragmentAct.class, intent).setup().get();
	}

	/** Presses a row of a module's slide menu and gives the screen that it then shows. */
	private static Fragment menu(cn.com.pelrovio.projectk.BaseFragActivity screen, int row, int content) {
		// The menu is reached through the screen's sliding view rather than the activity's own
		// layout, which is why getSlidChildView is used instead of findViewById.
		ListView menu = (ListView) screen.getSlidChildView(R.id.menu_list);
		// The click carries a null view and passes the row as both position and id.
		menu.performItemClick(null, row, row);
		// Idling the main looper runs whatever the click queued, such as a fragment transaction,
		// so findFragmentById below sees the new screen rather than the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		return screen.getSupportFragmentManager().findFragmentById(content);
	}

	/**
	 * Gives the pull-to-refresh wrapper, not its list; callers take getRefreshableView for the
	 * ListView itself. The cast fails if the id names another kind of view.
	 */
	private static PullToRefreshListView pull(Fragment screen, int id) {
		return (PullToRefreshListView) screen.getView().findViewById(id);
	}

	private static int rows(ListView list) {
		// Counts only data rows by subtracting header and footer views, e.g. an adapter count of
		// 12 with one header and one footer gives 10. A missing adapter counts as 0, so await
		// conditions can poll before any data has arrived without throwing.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The adapter position of the row that shows the text, or -1. */
	private static int row(ListView list, String text) {
		// The index returned is an adapter position, headers included, so it can go straight to
		// performItemClick or getView.
		ListAdapter adapter = list.getAdapter();
		// Each row is bound afresh with no recycled view, and the first match wins. A null adapter
		// skips the loop and yields -1.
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
		// Fails with the text itself as the message when no row shows it.
		int i = row(list, text);
		assertTrue(text, i >= 0);
		// This is a newly bound view, not the one on screen, so each call reflects the adapter's
		// current data. A view taken before a reply is stale, which is why the tests call rowView
		// again after awaiting a change.
		return list.getAdapter().getView(i, null, list);
	}

	private static String token(String account) throws Exception {
		// Logs in again on every call with the shared test password, so each request carries a new
		// token. A failed login has no data object, and this then throws JSONException.
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456")).getJSONObject("data").getString("token");
	}

	private static JSONObject ask(String url, String account, String form) throws Exception {
		// The form string is appended straight after the token, so it must start with "&"; an
		// empty string sends the token alone.
		return new JSONObject(post(url, "token=" + token(account) + form));
	}

	/** What the stand-in holds: the row of a table whose key has the value, or null. */
	private static JSONArray table(String name) {
		// Parses the server's dump of one table into a JSONArray of row objects.
		try {
			return new JSONArray(server.rows(name));
		} catch (org.json.JSONException e) {
			// A parse failure is rethrown unchecked, so table and the helpers built on it can run
			// inside await lambdas, which declare no checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives the first row whose key holds the value, or null when none does, which is how the
	 * deletion tests check that a row is gone.
	 */
	private static JSONObject stored(String table, String key, Object value) {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			// Both sides are compared as strings, so an int argument such as 4 matches a stored 4
			// whether the server kept it as a number or as text.
			if (String.valueOf(value).equals(rows.optJSONObject(i).optString(key))) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Gives the reply row of one member for one meeting, or null when it does not exist.
	 */
	private static JSONObject receiptOf(int meetingId, String memberId) {
		JSONArray rows = table("meeting_receipts");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.optJSONObject(i);
			// The meeting id is compared as an int and the member id as a string, matching how the
			// tests pass them (e.g. 16 and "101").
			if (r.optInt("meeting_id") == meetingId && memberId.equals(r.optString("member_id"))) {
				return r;
			}
		}
		return null;
	}

	private static void awaitToast(String text) throws InterruptedException {
		// String.valueOf turns "no toast yet" into the text "null", so the condition is false
		// instead of throwing until the expected toast appears.
		await("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Types a comment into the open reply dialog and confirms it. */
	private static void confirmReply(String comment) {
		// The latest dialog must be an ApprovalDialog, or the cast throws; the comment is set on
		// its field directly rather than typed key by key.
		ApprovalDialog dialog = (ApprovalDialog) ShadowDialog.getLatestDialog();
		dialog.mEditText.setText(comment);
		dialog.findViewById(R.id.approval_confirm).performClick();
	}

	/** Picks the item that shows the text in the latest list dialog. */
	private static void pickInDialog(String text) {
		// Takes the first ListView anywhere in the latest dialog's window, whatever dialog class
		// shows it.
		ListView list = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		int i = row(list, text);
		assertTrue(text, i >= 0);
		list.performItemClick(null, i, i);
		// Idling lets the dialog's selection handler update the form before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView pull) throws Exception {
		// The listener is read from the pull-to-refresh base class's private field by reflection.
		// The name must match that field, or this throws NoSuchFieldException.
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		// Calling onPullUpToRefresh directly stands in for a finished pull-up gesture without
		// driving touch events. The unchecked cast is what the suppression above covers.
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull)).onPullUpToRefresh(pull);
	}

	/**
	 * The joined list shows 10 rows on its first page and 13 once a pull-up loads more. Member
	 * names appear on own-meeting rows but not on joined rows, and the shared list holds exactly
	 * one meeting.
	 */
	@Test
	public void theJoinedListPagesAndMyOwnAndSharedMeetingsHaveTheirLists() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		Fragment joined = screen.getSupportFragmentManager().findFragmentById(R.id.sliding_content);
		ListView list = pull(joined, R.id.public_listview).getRefreshableView();
		await("the first page", () -> rows(list) == 10);
		assertTrue(row(list, "新人培训第12期") >= 0);
		// A joined row does not print the member names that the own-meetings row for a different
		// meeting shows below.
		assertTrue(withText(rowView(list, "新人培训第12期"), "李四、王五") == null);
		pullUp(pull(joined, R.id.public_listview));
		// 10 rows on the first page plus 3 on the second gives 13.
		await("the second page", () -> rows(list) == 13);
		assertTrue(withText(rowView(list, "周例会"), "参加") != null);
		assertTrue(withText(rowView(list, "周例会"), "已召开") != null);

		// Slide-menu row 1 is own meetings and row 2 the meetings shared with the account; both
		// replace the fragment in sliding_content.
		Fragment mine = menu(screen, 1, R.id.sliding_content);
		ListView own = pull(mine, R.id.public_listview).getRefreshableView();
		await("my meetings", () -> row(own, "季度总结会") >= 0);
		View review = rowView(own, "项目评审会");
		assertNotNull(withText(review, "李四、王五"));
		// An own network meeting's row shows its meeting code and how it is held.
		assertNotNull(withText(review, "562002"));
		assertNotNull(withText(review, "网络会议"));

		Fragment shared = menu(screen, 2, R.id.sliding_content);
		ListView toMe = pull(shared, R.id.public_listview).getRefreshableView();
		await("shared meetings", () -> rows(toMe) == 1);
		assertNotNull(withText(rowView(toMe, "客户沟通会"), "客户公司"));
	}

	/**
	 * The undetermined button opens the reply dialog. Once the reply is accepted, the row hides
	 * its reply buttons and shows the chosen answer, and the server keeps status 3 together with
	 * the typed comment.
	 */
	@Test
	public void aReplyFromTheJoinedListIsKeptWithItsComment() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		Fragment joined = screen.getSupportFragmentManager().findFragmentById(R.id.sliding_content);
		ListView list = pull(joined, R.id.public_listview).getRefreshableView();
		await("the list", () -> rows(list) == 10);
		rowView(list, "新人培训第11期").findViewById(R.id.undetermined).performClick();
		confirmReply("看时间安排");
		// The reply is sent asynchronously, so the row is rebound on every poll until its buttons
		// are hidden.
		await("shown", () -> rowView(list, "新人培训第11期").findViewById(R.id.wrap_meeting_feedback_operate).getVisibility() == View.GONE);
		assertEquals("待定", ((TextView) rowView(list, "新人培训第11期").findViewById(R.id.txt_meeting_feedback)).getText().toString());
		// Meeting 16 is the row titled with issue 11 in the server's data, and member 101 is the
		// logged-in account.
		assertEquals(3, receiptOf(16, "101").getInt("status"));
		assertEquals("看时间安排", receiptOf(16, "101").getString("content"));
	}

	/** Presses a form's button that opens the member picker, picks the named colleagues and hands the choice back. */
	private static void choose(Activity form, int button, String... names) throws Exception {
		// The button starts the picker for a result; the started intent is taken from the form's
		// shadow and used to build the picker.
		form.findViewById(button).performClick();
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, asked).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView people = (ListView) picker.findViewById(R.id.micro_chat_memberlist);
		// At least 5 colleagues must load before any name is searched for.
		await("the colleagues arrive", () -> rows(people) >= 5);
		for (String name : names) {
			int i = row(people, name);
			assertTrue(name, i >= 0);
			// Unlike the menu clicks, each pick passes the bound row view, because picking touches
			// the row the tests pass in.
			people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
		}
		// The picker may already be finishing after the picks; confirming only when it is not
		// avoids a second confirmation.
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.title_right).performClick();
		}
		// The result is handed back against the original request intent, so the form receives it
		// in onActivityResult as after a real round trip.
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** The meeting form that the list's "+" opens. */
	private static MeetingCreatNewAct newMeetingForm(MainFragmentAct screen) throws Exception {
		// Own meetings is the list whose header carries the "+" button that starts the form for a
		// result.
		Fragment mine = menu(screen, 1, R.id.sliding_content);
		mine.getView().findViewById(R.id.right_button).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		MeetingCreatNewAct form = Robolectric.buildActivity(MeetingCreatNewAct.class, intent).setup().get();
		// The form is ready once the preference file holds pramsKey and the project spinner has
		// gone. Without this wait, the participation, type, remind and project dialogs might open
		// before their choices exist.
		await("settings and projects", () -> form.getSharedPreferences("meettingPramsCake", 0).contains("pramsKey")
				&& form.findViewById(R.id.approvalprocessitem_progress).getVisibility() == View.GONE);
		return form;
	}

	/**
	 * Sets the text of any TextView, EditText included; a view of another kind makes the cast
	 * throw.
	 */
	private static void text(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reads the shown text as a plain String.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Fills every field of a new meeting, books a room through the address picker, chooses a
	 * presenter, members and a recorder, and checks the stored meeting, each invitee's receipt and
	 * the invitation that reaches a member's feed.
	 */
	@Test
	public void aMeetingIsCreatedWithEveryFieldAndItsMembersAreInvited() throws Exception {
		MeetingCreatNewAct form = newMeetingForm(meetings("zhangsan", "101"));
		text(form, R.id.edit_subject, "新品发布会");
		text(form, R.id.edit_meettingstate, "发布二期新品");
		form.findViewById(R.id.select_participation_way_wrapper).performClick();
		pickInDialog("网络会议");
		// Choosing the network way makes the form fetch a meeting code. Only its prefix is
		// checked, and the full code is compared with the stored one further down.
		await("a net meeting's code", () -> text(form, R.id.edit_meettingid).startsWith("562"));
		form.findViewById(R.id.meettingtype_wrapper).performClick();
		pickInDialog("评审会");
		// The extra fields (project, remind and repeat) lie under "show more" and must be revealed
		// before their rows are pressed.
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
		// The address picker lists the server's 3 rooms; picking one returns its name joined to
		// its location.
		await("the rooms", () -> rows(roomList) == 3);
		int at = row(roomList, "301会议室");
		roomList.performItemClick(null, at, at);
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(rooms).getResultIntent());
		assertEquals("301会议室-A座3楼", text(form, R.id.txt_metting_address));

		choose(form, R.id.img_selecte_meeting_presenter, "张三");
		choose(form, R.id.img_meeting_joinedpeoples, "李四", "王五");
		choose(form, R.id.img_selecte_meeting_recordder, "李四");
		// The recorder field may pad the name with spaces, so it is trimmed before comparing.
		assertEquals("李四", text(form, R.id.txt_selecte_meeting_recordder).trim());
		form.findViewById(R.id.title_right).performClick();
		awaitToast("会议创建成功");
		// A successful create finishes the form.
		assertTrue(form.isFinishing());
		JSONObject made = stored("meetings", "title", "新品发布会");
		assertEquals("发布二期新品", made.getString("content"));
		assertEquals(101, made.getInt("emcee_id"));
		// noter_id 102 is the member picked as recorder, and meeting_room_id 1 is the room picked
		// above.
		assertEquals(102, made.getInt("noter_id"));
		assertEquals(2, made.getInt("meeting_type"));
		assertEquals(2, made.getInt("type_id"));
		assertEquals(3, made.getInt("project_id"));
		assertEquals(2, made.getInt("remind"));
		assertEquals(1, made.getInt("meeting_room_id"));
		assertEquals("1", made.getJSONObject("loop").getString("loop_type"));
		assertEquals(text(form, R.id.edit_meettingid), made.getString("meeting_code"));
		int id = made.getInt("meeting_id");
		// Each invited member starts with a receipt of status 0 until they reply.
		assertEquals(0, receiptOf(id, "102").getInt("status"));
		assertEquals(0, receiptOf(id, "103").getInt("status"));
		JSONArray feed = ask(HttpAddress.MESSAGE_MESSAGE_LIST, "lisi", "").getJSONArray("data");
		// The first item of the other member's message feed is of type 83, and its content is JSON
		// naming the new meeting.
		assertEquals(83, feed.getJSONObject(0).getInt("type_id"));
		assertEquals(id, new JSONObject(feed.getJSONObject(0).getString("content")).getInt("meeting_id"));
	}

	/**
	 * Each submit names only the first missing field, in a fixed order. Once all are filled, an
	 * end date a year back is refused by the server and nothing is stored.
	 */
	@Test
	public void theFormSaysWhatIsMissingAndARefusedTimeShowsItsError() throws Exception {
		MeetingCreatNewAct form = newMeetingForm(meetings("zhangsan", "101"));
		String[] said = { "会议主题不能为空", "会议说明不能为空", "参会方式不能为空", "会议类型不能为空", "会议地址不能为空", "请选择会议主持人", "请添加参会人员", "请添加记录人员" };
		// Step i expects message said[i] and then fills exactly that field, so the next submit
		// reports the next one. The address is typed directly instead of being picked from the
		// room list.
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
			// The default branch is step 7, the recorder, which leaves every required field
			// filled.
			default: choose(form, R.id.img_selecte_meeting_recordder, "王五"); break;
			}
		}
		form.findViewById(R.id.enddate_wrapper).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker date = firstOf(dialog.getWindow().getDecorView(), DatePicker.class);
		// Going back one year from the picker's current date puts the end before the start.
		date.updateDate(date.getYear() - 1, date.getMonth(), date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.title_right).performClick();
		// The refusal comes from the server and is shown as the text of R.string.error_13003, not
		// as a local check.
		awaitToast(form.getString(R.string.error_13003));
		assertNull(stored("meetings", "title", "部门聚餐"));
	}

	/**
	 * Picking a project and then the "no project" item leaves the text on that item and sends
	 * project_id 0, not the earlier project.
	 */
	@Test
	public void noProjectPickedAfterAProjectSendsTheMeetingWithoutOne() throws Exception {
		MeetingCreatNewAct form = newMeetingForm(meetings("zhangsan", "101"));
		text(form, R.id.edit_subject, "读书分享会");
		text(form, R.id.edit_meettingstate, "分享本月读书心得");
		form.findViewById(R.id.select_participation_way_wrapper).performClick();
		pickInDialog("现场会议");
		form.findViewById(R.id.meettingtype_wrapper).performClick();
		pickInDialog("例会");
		text(form, R.id.txt_metting_address, "食堂");
		form.findViewById(R.id.txt_showmore).performClick();
		form.findViewById(R.id.relevance_progjct_wrapper).performClick();
		pickInDialog("官网改版");
		form.findViewById(R.id.relevance_progjct_wrapper).performClick();
		pickInDialog("无项目组");
		assertEquals("无项目组", text(form, R.id.txt_relevance_progjct));
		choose(form, R.id.img_selecte_meeting_presenter, "张三");
		choose(form, R.id.img_meeting_joinedpeoples, "王五");
		choose(form, R.id.img_selecte_meeting_recordder, "王五");
		form.findViewById(R.id.title_right).performClick();
		awaitToast("会议创建成功");
		assertEquals(0, stored("meetings", "title", "读书分享会").getInt("project_id"));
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
		// Only create runs here, so the content view exists while start and resume are still
		// pending.
		org.robolectric.android.controller.ActivityController<MeetingDetialAct> controller = Robolectric.buildActivity(MeetingDetialAct.class, intent).create();
		View root = ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// Exact 480 by 800 specs give every view a real width before the detail's data arrives.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The rest of the lifecycle runs only after layout. The await then holds until the
		// detail's title shows the expected meeting.
		MeetingDetialAct detail = controller.start().postCreate(null).resume().visible().get();
		await("the detail", () -> title.equals(text(detail, R.id.meeting_title)));
		return detail;
	}

	/**
	 * Waits until the fragment's list shows the title and gives back the inner ListView.
	 */
	private static ListView listOf(Fragment screen, String title) throws Exception {
		ListView list = pull(screen, R.id.public_listview).getRefreshableView();
		await(title + " is listed", () -> row(list, title) >= 0);
		return list;
	}

	/**
	 * A minute waiting for review in the submitted list opens a detail that shows its people,
	 * room, project, replies, files and minutes. A file opens the download screen, the minutes
	 * open their own screen, and the account's own minutes are revoked from the detail.
	 */
	@Test
	public void theDetailShowsMembersRepliesDocumentsAndMinutesAndMyMinutesAreWithdrawn() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		// Slide-menu row 3 lists the minutes the account has submitted.
		ListView submitted = listOf(menu(screen, 3, R.id.sliding_content), "周例会");
		assertNotNull(withText(rowView(submitted, "周例会"), "待审核"));
		assertNotNull(withText(rowView(submitted, "周例会"), "李四"));
		MeetingDetialAct detail = openRow(screen, submitted, "周例会");
		assertEquals("李四", text(detail, R.id.meeting_convener));
		assertEquals("李四", text(detail, R.id.meeting_presenter));
		assertEquals("张三", text(detail, R.id.meeting_recordder));
		assertEquals("张三、王五", text(detail, R.id.meeting_participation_people));
		assertEquals("301会议室-A座3楼", text(detail, R.id.meeting_address));
		assertEquals("移动办公平台", text(detail, R.id.meeting_relevance_progjct));
		// The reply count line reads the total of the replies listed below it.
		assertEquals("共2条", text(detail, R.id.meeting_feedbacknum));
		ListView replies = (ListView) detail.findViewById(R.id.meeting_feedbacklist);
		assertTrue(row(replies, "王五（不参加）") >= 0);
		assertEquals("本周例会纪要。", text(detail, R.id.meeting_record).trim());
		ListView files = (ListView) detail.findViewById(R.id.meeting_meetting_file);
		files.performItemClick(null, 0, 0);
		Intent download = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActFileDownLoad.class.getName(), download.getComponent().getClassName());
		// The download URL is the server's base address joined to the file's relative path, and
		// the file keeps its display name.
		assertEquals(HttpAddress.GL_ADDRESS + "upload/meeting/agenda.txt", download.getStringExtra("DownLoadUrl"));
		assertEquals("议程.txt", download.getStringExtra("FileName"));
		detail.findViewById(R.id.see_recorddetails).performClick();
		Intent minutes = shadowOf(detail).getNextStartedActivity();
		assertEquals(MeetStateDetialAct.class.getName(), minutes.getComponent().getClassName());
		// The minutes screen receives the raw HTML, while the detail shows its plain text.
		assertEquals("<p>本周例会纪要。</p>", minutes.getStringExtra("content"));

		// On the account's own minutes, the nojoin button is relabelled as revoke instead of
		// refuse.
		assertEquals("撤销", text(detail, R.id.nojoin));
		detail.findViewById(R.id.nojoin).performClick();
		awaitToast("纪要撤销成功");
		assertTrue(detail.isFinishing());
		// Summary 2 stays stored with a revoked flag rather than being deleted.
		assertTrue(stored("meeting_summaries", "summary_id", 2).optBoolean("revoked"));
	}

	/**
	 * After the activity is recreated, both the restored minutes list and the joined-meetings
	 * fragment must show their own titles. A reload that reused one title for both would fail the
	 * final check.
	 */
	@Test
	public void aRotationRestoresTheShownListsWithTheirOwnTitles() throws Exception {
		org.robolectric.android.controller.ActivityController<MainFragmentAct> controller = Robolectric.buildActivity(MainFragmentAct.class, cell("zhangsan", "101", R.string.meeting)).setup();
		// Slide-menu row 5 lists the minutes waiting for this account.
		listOf(menu(controller.get(), 5, R.id.sliding_content), "季度总结会");
		controller.recreate();
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			// The restored minutes fragment must load its list again after recreation.
			if (f instanceof SummaryListFragment) {
				listOf(f, "季度总结会");
			}
			// getFragments may hold null entries for removed fragments, so these are skipped.
			if (f != null) {
				titles.add(((TextView) f.getView().findViewById(R.id.title_text)).getText().toString());
			}
		}
		assertTrue(titles.toString(), titles.contains(controller.get().getString(R.string.apply_summarysbyme)) && titles.contains(controller.get().getString(R.string.join_meetings)));
	}

	/**
	 * Stopping the server and then refreshing must show the connection error and clear the rows
	 * already drawn, not leave stale minutes on screen.
	 */
	@Test
	public void aRefreshWithoutTheNetworkTakesTheShownMinutesOffTheScreen() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		Fragment mine = menu(screen, 5, R.id.sliding_content);
		ListView list = listOf(mine, "季度总结会");
		// withText on the list itself checks the drawn children, not a freshly bound row.
		await("the rows are drawn", () -> withText(list, "季度总结会") != null);
		server.stop();
		try {
			pull(mine, R.id.public_listview).setRefreshing();
			awaitToast(screen.getString(R.string.toast_public_connecterror));
			await("the rows leave the screen", () -> withText(list, "季度总结会") == null);
		} finally {
			// A new server is started in finally and stored in the shared field, so the following
			// tests have one even if this test fails.
			server = new cn.com.pelrovio.projectk.server.OfficeServer().start();
		}
	}

	/**
	 * Member 501, a guest from outside, is listed among the participants and replies, and their
	 * reply is stored with status 1.
	 */
	@Test
	public void anExternalGuestIsNamedAmongTheMembersAndReplies() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		MeetingDetialAct detail = openRow(screen, listOf(menu(screen, 1, R.id.sliding_content), "季度总结会"), "季度总结会");
		assertEquals("李四、赵六、陈晓", text(detail, R.id.meeting_participation_people));
		assertTrue(row((ListView) detail.findViewById(R.id.meeting_feedbacklist), "陈晓（参加）") >= 0);
		assertEquals(1, receiptOf(3, "501").getInt("status"));
	}

	/**
	 * A waiting minute is passed from its list row and leaves the list. Another is refused from
	 * its detail with a comment. A passed row and an archived row in the copied list show no reply
	 * buttons.
	 */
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
		// Audit 1 now holds status 1 for a pass, and the refusal below stores status 2 with its
		// comment.
		assertEquals(1, stored("summary_audits", "audit_id", 1).getInt("status"));
		// The first item of the submitter's feed is of type 88 after the pass.
		assertEquals(88, ask(HttpAddress.MESSAGE_MESSAGE_LIST, "lisi", "").getJSONArray("data").getJSONObject(0).getInt("type_id"));

		MeetingDetialAct detail = openRow(screen, mine, "新人培训第2期");
		// On a minute awaiting this account's review, the nojoin button reads as refuse.
		assertEquals("不通过", text(detail, R.id.nojoin));
		detail.findViewById(R.id.nojoin).performClick();
		confirmReply("请补充结论");
		await("the detail closes", detail::isFinishing);
		assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, stored("summary_audits", "audit_id", 4).getInt("status"));
		assertEquals("请补充结论", stored("summary_audits", "audit_id", 4).getString("content"));

		// Slide-menu row 4 lists minutes copied to the account.
		ListView copied = listOf(menu(screen, 4, R.id.sliding_content), "新人培训第1期");
		assertNotNull(withText(rowView(copied, "新人培训第1期"), "已归档"));
		assertEquals(View.GONE, rowView(copied, "新人培训第1期").findViewById(R.id.wrap_meeting_feedback_operate).getVisibility());
	}

	/**
	 * In own meetings, the undetermined button revokes a meeting that is still active, keeping it
	 * with a cancelled flag and telling its members. The nojoin button deletes another meeting
	 * together with its receipts.
	 */
	@Test
	public void myMeetingIsRevokedAndAnotherDeletedFromMyList() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		ListView own = listOf(menu(screen, 1, R.id.sliding_content), "需求沟通会");
		rowView(own, "需求沟通会").findViewById(R.id.undetermined).performClick();
		awaitToast("会议撤销成功");
		assertNotNull(withText(rowView(own, "需求沟通会"), "已撤销"));
		assertTrue(stored("meetings", "meeting_id", 4).optBoolean("cancelled"));
		JSONArray feed = ask(HttpAddress.MESSAGE_MESSAGE_LIST, "lisi", "").getJSONArray("data");
		boolean told = false;
		for (int i = 0; i < feed.length(); i++) {
			// The feed is scanned for any item of type 86 rather than only the first, since other
			// messages may come before it.
			told |= feed.getJSONObject(i).getInt("type_id") == 86;
		}
		assertTrue("lisi is told of the revoked meeting", told);
		rowView(own, "旧版讨论").findViewById(R.id.nojoin).performClick();
		awaitToast("会议删除成功");
		assertTrue(row(own, "旧版讨论") < 0);
		assertNull(stored("meetings", "meeting_id", 5));
		// Deleting meeting 5 also removes the receipt of member 103.
		assertNull(receiptOf(5, "103"));
	}

	/**
	 * The edit button on the account's own meeting opens the create form filled with the stored
	 * values. Saving with only the subject changed keeps the recorder, the reminder and the
	 * existing replies.
	 */
	@Test
	public void myMeetingIsEditedFromItsDetail() throws Exception {
		MainFragmentAct screen = meetings("zhangsan", "101");
		ListView own = listOf(menu(screen, 1, R.id.sliding_content), "项目评审会");
		MeetingDetialAct detail = openRow(screen, own, "项目评审会");
		ListView replies = (ListView) detail.findViewById(R.id.meeting_feedbacklist);
		assertTrue(row(replies, "王五（待定）") >= 0);
		assertEquals("编辑", text(detail, R.id.nojoin));
		detail.findViewById(R.id.nojoin).performClick();
		// The edit screen is the same form class as creation, started for a result with the
		// meeting in its intent.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		MeetingCreatNewAct form = Robolectric.buildActivity(MeetingCreatNewAct.class, intent).setup().get();
		assertEquals("项目评审会", text(form, R.id.edit_subject));
		assertEquals("张三", text(form, R.id.txt_selecte_meeting_presenter).trim());
		assertEquals("562002", text(form, R.id.edit_meettingid));
		assertEquals("提前1小时", text(form, R.id.txt_meeting_remind));
		text(form, R.id.edit_subject, "项目评审会（二期）");
		form.findViewById(R.id.title_right).performClick();
		awaitToast("会议修改成功");
		JSONObject changed = stored("meetings", "meeting_id", 2);
		assertEquals("项目评审会（二期）", changed.getString("title"));
		assertEquals(102, changed.getInt("noter_id"));
		assertEquals(2, changed.getInt("remind"));
		// Member 102's earlier reply keeps status 1 after the edit.
		assertEquals(1, receiptOf(2, "102").getInt("status"));
	}

	/**
	 * A meeting made straight through the API, six days ahead, reaches the invited member's home
	 * feed. Opening the invitation shows the detail with reply buttons, and a join reply with a
	 * comment is listed and stored.
	 */
	@Test
	public void anInvitationInTheFeedOpensTheMeetingWhereTheReplyIsGiven() throws Exception {
		// LocalDate prints as yyyy-MM-dd, so the start and end are sent as that date followed by a
		// time, from 10:00 to 11:00.
		String made = post(HttpAddress.MEETING_ADD_DO, "token=" + token("zhangsan") + "&title=客户回访&content=回访&start_time="
				+ java.time.LocalDate.now().plusDays(6) + " 10:00&end_time=" + java.time.LocalDate.now().plusDays(6)
				+ " 11:00&emcee_id=101&noter_id=102&type_id=1&meeting_type=1&meeting_members=102&meeting_address=客户公司&loop=null");
		// Code 0 is the success code the test expects from the create call.
		assertEquals(0, new JSONObject(made).getInt("code"));
		MainActivity main = home("lisi");
		String text = "张三邀请你参加会议:客户回访";
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		await("the invitation is in the feed", () -> row(feed, text) >= 0);
		int i = row(feed, text);
		feed.performItemClick(null, i, i);
		// awaitStarted gives the intent the feed click started, and detail lays it out before its
		// data arrives.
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

	/** The room screens opened, which subscribe to the app-wide bus until they are destroyed. */
	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

	/**
	 * Every room screen built here is recorded for closeRoomScreens; screens built directly with
	 * Robolectric are not.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Closes the room screens, as leaving them does, so that no later test's bus reaches them. */
	@org.junit.After
	public void closeRoomScreens() {
		// pause, stop and destroy run in the order of leaving a screen, and destroy is what ends
		// each screen's subscription.
		for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		// The list is static and outlives each test instance, so it is emptied for the next test.
		opened.clear();
	}

	/** Logs zhangsan in and opens meeting rooms from the home grid. */
	private static MeetingRoomActivity rooms() throws Exception {
		// Meeting rooms stand on the grid as app 21, which the administrator opens for the company first.
		post(HttpAddress.REGISTER_OPENOFTWARE, "token=" + token("zhangsan") + "&source=3&app_id=21&install_all=0");
		// The grid cell exists only after the registration above, so the order of these two steps
		// matters.
		Intent intent = cell("zhangsan", "101", R.string.meeting_room);
		assertEquals(MeetingRoomActivity.class.getName(), intent.getComponent().getClassName());
		return open(MeetingRoomActivity.class, intent);
	}

	/** Logs the account in, presses a module's cell of the home grid and gives the intent that it started. */
	private static Intent cell(String account, String memberId, int name) throws Exception {
		// The member id is passed on to openModule along with the cell's name resource.
		MainActivity main = home(account);
		openModule(main, memberId, name);
		return awaitStarted(main);
	}

	/** The bookings of a room that the day view has stored for its days. */
	private static java.util.List<Event> stored(int room) {
		try {
			// Reads the Event rows that the day view stored locally for one room id.
			java.util.List<Event> events = DbHelper.loadListDataFromDb(BaseApplication.getInstance().mSchedulUtils, Event.class, "meeting_room_id", "=", room);
			// A null result becomes an empty list, so event can loop over it without checking.
			return events == null ? new java.util.ArrayList<Event>() : events;
		} catch (Exception e) {
			// Failures are rethrown unchecked so this can run inside await lambdas.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives the first event with the title, or null; title is the receiver, so events without a
	 * title do not throw.
	 */
	private static Event event(java.util.List<Event> events, String title) {
		for (Event e : events) {
			if (title.equals(e.title)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Rooms list their size, seats and equipment, with "none" where a room has none. The second
	 * thumbnail opens the gallery with every picture of the room, and that picture is served as a
	 * PNG.
	 */
	@Test
	public void roomsAreListedWithTheirPicturesWhichOpenTheGallery() throws Exception {
		MeetingRoomActivity screen = rooms();
		Fragment all = screen.getSupportFragmentManager().findFragmentById(R.id.content_place);
		ListView list = pull(all, R.id.listview).getRefreshableView();
		await("the rooms", () -> rows(list) == 3);
		View room = rowView(list, "301会议室");
		assertNotNull(withText(room, "30平米,容纳10人"));
		assertNotNull(withText(room, "投影仪、白板"));
		assertNotNull(withText(rowView(list, "洽谈室"), "无"));
		android.view.ViewGroup thumbs = (android.view.ViewGroup) room.findViewById(R.id.img_thumb_gridlayout);
		// Room 301 has 2 pictures, so its thumbnail grid holds 2 children.
		assertEquals(2, thumbs.getChildCount());
		thumbs.getChildAt(1).findViewById(R.id.img_thumb).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("[upload/room/meeting-room1.png, upload/room/meeting-room2.png]", gallery.getStringArrayListExtra("img_list").toString());
		java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(HttpAddress.GL_ADDRESS + "upload/room/meeting-room2.png").openConnection();
		// guessContentTypeFromStream reads the leading bytes and needs mark support, hence the
		// BufferedInputStream.
		assertEquals("image/png", java.net.URLConnection.guessContentTypeFromStream(new java.io.BufferedInputStream(picture.getInputStream())));
	}

	/**
	 * The room's day stores the account's bookings as editable and others' bookings as read-only,
	 * each with its own colour. Pressing another day of the week strip loads that day's bookings,
	 * and the today button brings back today's.
	 */
	@Test
	public void aRoomsDayShowsMineAndOthersBookingsAndTheWeekStripChangesTheDay() throws Exception {
		MeetingRoomActivity screen = rooms();
		Fragment all = screen.getSupportFragmentManager().findFragmentById(R.id.content_place);
		ListView list = pull(all, R.id.listview).getRefreshableView();
		await("the rooms", () -> rows(list) == 3);
		int i = row(list, "301会议室");
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		MeetingRoomDetailActivity2 day = open(MeetingRoomDetailActivity2.class, intent);
		assertNotNull(withText(day.getWindow().getDecorView(), "301会议室"));
		await("the day's bookings", () -> event(stored(1), "技术分享") != null);
		assertEquals(0xfff89757, event(stored(1), "部门周会").color);
		assertEquals(0xff4dc885, event(stored(1), "技术分享").color);
		assertTrue(event(stored(1), "部门周会").editable);
		assertFalse(event(stored(1), "技术分享").editable);

		java.util.Calendar today = java.util.Calendar.getInstance();
		View other = null;
		// The loop overwrites other on every match, so it ends on the last strip cell that is not
		// today; if every cell were today, other would stay null.
		for (View v : cells(day.getWindow().getDecorView(), new java.util.ArrayList<View>())) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			// Each strip cell's tag holds the millisecond time of its day.
			c.setTimeInMillis((Long) v.getTag());
			if (c.get(java.util.Calendar.DAY_OF_YEAR) != today.get(java.util.Calendar.DAY_OF_YEAR)) {
				other = v;
			}
		}
		other.performClick();
		long picked = (Long) other.getTag();
		// 86400000 ms is one day: the booking in room 2 must start within a day of the picked
		// cell's time.
		await("that day's bookings", () -> event(stored(2), "培训") != null && Math.abs(event(stored(2), "培训").startMillis - picked) < 86400000L);
		// After the day changes, today's booking of room 1 is no longer in the local store.
		assertNull(event(stored(1), "部门周会"));
		day.findViewById(R.id.img_today).performClick();
		// The today button resets the title to today's date in yyyy-MM-dd form.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), ((TextView) day.findViewById(R.id.txt_month_title)).getText().toString());
		await("today's bookings are shown again", () -> shown(day).contains("部门周会"));
	}

	/**
	 * After switching rooms from the head popup, a later day of the strip shows only the booking
	 * of the new room and none of the first room's.
	 */
	@Test
	public void aDayAfterSwitchingRoomsShowsThatRoomsBookings() throws Exception {
		MeetingRoomActivity screen = rooms();
		ListView list = pull(screen.getSupportFragmentManager().findFragmentById(R.id.content_place), R.id.listview).getRefreshableView();
		await("the rooms", () -> rows(list) == 3);
		int i = row(list, "301会议室");
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		MeetingRoomDetailActivity2 day = open(MeetingRoomDetailActivity2.class, handedOver(shadowOf(screen).getNextStartedActivity()));
		await("today's bookings", () -> shown(day).contains("部门周会"));
		// The week strip runs from Sunday: two days of this week other than today.
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
		// Adding 1 modulo 7 wraps Saturday, index 6, to Sunday, index 0, so the cell is never
		// today's.
		View first = cells(day.getWindow().getDecorView(), new java.util.ArrayList<View>()).get((today + 1) % 7);
		first.performClick();
		await("that day's bookings", () -> event(stored(2), "培训") != null && Math.abs(event(stored(2), "培训").startMillis - (Long) first.getTag()) < 86400000L);

		day.findViewById(R.id.clocking_head_arrow_wrapper).performClick();
		// The room switcher is a popup window whose content view is itself the ListView of rooms.
		ListView rooms = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int big = row(rooms, "大会议室");
		rooms.performItemClick(null, big, big);
		// Adding 2 modulo 7 picks a day that is neither today nor the one pressed above.
		cells(day.getWindow().getDecorView(), new java.util.ArrayList<View>()).get((today + 2) % 7).performClick();
		await("the other room's booking is shown that day", () -> shown(day).contains("培训"));
		assertFalse(shown(day).contains("部门周会"));
		assertFalse(shown(day).contains("技术分享"));
	}

	/** The booking titles that the room's day page now shown draws. */
	private static java.util.List<String> shown(MeetingRoomDetailActivity2 day) {
		// The switcher holds several day pages, and only the visible one is read.
		android.view.ViewGroup pages = (android.view.ViewGroup) day.findViewById(R.id.switcher);
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				// The page is drawn onto a 1 by 1 canvas that records the text of each
				// drawText(String, x, y, Paint) call instead of painting it; other drawText
				// overloads are not recorded.
				pages.getChildAt(i).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)) {
					@Override
					public void drawText(String text, float x, float y, android.graphics.Paint paint) {
						texts.add(text);
					}
				});
			}
		}
		// The list holds one entry per drawText call, so a title drawn twice appears twice.
		return texts;
	}

	/** The week strip's day cells (text views tagged with their day). */
	private static java.util.List<View> cells(View root, java.util.List<View> into) {
		// Only TextViews tagged with a Long count as day cells.
		if (root instanceof TextView && root.getTag() instanceof Long) {
			into.add(root);
		}
		// The walk is depth first in child order, so cells come out in layout order and the strip
		// index can pick a weekday.
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			cells(((android.view.ViewGroup) root).getChildAt(i), into);
		}
		return into;
	}

	/** Picks a room in the room list that the booking form opened, and hands it back. */
	private static void pickRoom(CreateRoomActivity form, String name) throws Exception {
		form.findViewById(R.id.select_room).performClick();
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		MeetingRoomListActivity rooms = Robolectric.buildActivity(MeetingRoomListActivity.class, asked).setup().get();
		ListView list = firstOf(rooms.getWindow().getDecorView(), ListView.class);
		await("the rooms", () -> row(list, name) >= 0);
		EditText filter = firstOf(rooms.getWindow().getDecorView(), EditText.class);
		// Typing the first character must leave exactly one room in the filtered list.
		filter.setText(name.substring(0, 1));
		assertEquals(1, rows(list));
		int i = row(list, name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The room list's own result code is passed back instead of assuming RESULT_OK.
		shadowOf(form).receiveResult(asked, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
	}

	/**
	 * The booking form asks first for a room and then for a subject. A custom weekly repeat is
	 * chosen, and the booking is saved for the chosen room at the form's start time. It appears
	 * again a week later and among the account's own meetings.
	 */
	@Test
	public void aRoomIsBookedWeeklyOnceTheRoomAndSubjectAreGiven() throws Exception {
		MeetingRoomActivity screen = rooms();
		Fragment all = screen.getSupportFragmentManager().findFragmentById(R.id.content_place);
		all.getView().findViewById(R.id.head_right).performClick();
		CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.head_right).performClick();
		assertEquals("请选择会议室", ShadowToast.getTextOfLatestToast());
		pickRoom(form, "洽谈室");
		assertEquals("洽谈室", text(form, R.id.new_meeting_starttime_title));
		form.findViewById(R.id.head_right).performClick();
		assertEquals("请填写会议主题", ShadowToast.getTextOfLatestToast());
		text(form, R.id.edit_subject, "接待客户");
		form.findViewById(R.id.repeat_wrapper).performClick();
		pickInDialog("自定");
		// Spinner index 1 is the unit that makes the repeat weekly, as the text checked below
		// shows.
		firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.Spinner.class).setSelection(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("每1周重复", text(form, R.id.txt_repeat));
		form.findViewById(R.id.head_right).performClick();
		awaitToast("操作成功");
		assertTrue(form.isFinishing());
		JSONObject booked = stored("room_reserves", "title", "接待客户");
		assertEquals(3, booked.getInt("meeting_room_id"));
		// The stored start_at is compared with the form's start text cut to 16 characters, the
		// date and the time to the minute.
		assertEquals(text(form, R.id.txt_startdate).substring(0, 16), booked.getString("start_at"));
		String nextWeek = java.time.LocalDate.parse(booked.getString("start_at").substring(0, 10)).plusWeeks(1).toString();
		// Asking for the room detail one week after the stored date shows that the weekly repeat
		// produced another booking.
		assertTrue(ask(HttpAddress.MEETING_ROOM_DETAIL, "zhangsan", "&today=" + nextWeek).getJSONArray("data").toString().contains("接待客户"));
		assertTrue(ask(HttpAddress.MEETING_MY, "zhangsan", "").getJSONArray("data").toString().contains("接待客户"));
	}

	/**
	 * Moving a booking into a room whose time is taken is refused with error 13004 and leaves the
	 * stored room unchanged. Moving it to a free room with a new subject saves both, and
	 * cancelling another booking removes it from the server and from the list.
	 */
	@Test
	public void myBookingIsRefusedOnAClashThenChangedAndAnotherCancelled() throws Exception {
		MeetingRoomActivity screen = rooms();
		Fragment mine = menu(screen, 1, R.id.content_place);
		ListView list = pull(mine, R.id.listview).getRefreshableView();
		await("my bookings", () -> row(list, "面试") >= 0 && row(list, "部门周会") >= 0);
		assertNotNull(withText(rowView(list, "面试"), "大会议室"));
		rowView(list, "面试").findViewById(R.id.txt_edit).performClick();
		CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("面试", text(form, R.id.edit_subject));
		pickRoom(form, "洽谈室");
		form.findViewById(R.id.head_right).performClick();
		awaitToast(form.getString(R.string.error_13004));
		// Booking 3 is still in room 2 after the refusal.
		assertEquals(2, stored("room_reserves", "id", 3).getInt("meeting_room_id"));
		pickRoom(form, "301会议室");
		text(form, R.id.edit_subject, "复试");
		form.findViewById(R.id.head_right).performClick();
		awaitToast("操作成功");
		JSONObject changed = stored("room_reserves", "id", 3);
		assertEquals("复试", changed.getString("title"));
		assertEquals(1, changed.getInt("meeting_room_id"));
		await("the list shows the change", () -> row(list, "复试") >= 0);

		rowView(list, "部门周会").findViewById(R.id.txt_cancel).performClick();
		awaitToast("取消成功");
		// Booking 1 is deleted outright, not flagged.
		assertNull(stored("room_reserves", "id", 1));
		await("the list drops it", () -> row(list, "部门周会") < 0);
	}
}
