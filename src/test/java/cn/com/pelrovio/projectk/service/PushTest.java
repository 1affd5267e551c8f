/*
 * Robolectric tests that follow a message from a post on the test server, through the push service
 * that the main screen binds, to a system notification, and then open the screen that the
 * notification's content intent names. Most tests call connected() first. It logs an account in
 * and waits until the push service's log shows one open connect. The test then posts as another
 * account, checks the server's stored rows, waits for shown() to find the notification by its
 * text, and builds the tapped activity from the saved intent. row() and showing() search a list's
 * adapter views for text. The bindRealServices property, the opened assets controllers and the
 * PushServiceRemote log lines are shared across a test and cleaned up in disconnect().
 */
package cn.com.pelrovio.projectk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.http.HttpAddress;

/** Push notifications, the private-letter alert, the push switch and the field worker's tracking. */
public class PushTest extends AppTestBase {

	@Before
	public void bindRealServices() {
		// The main screen's bindService creates, binds and hands over the app's PushServiceRemote.
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** The assets screens that a test's taps opened (their lists hear every event of the shared bus). */
	private final java.util.List<ActivityController<AssetsActivity>> opened = new java.util.ArrayList<ActivityController<AssetsActivity>>();

	@After
	public void disconnect() throws Exception {
		// Cleared so that later test classes build their services in the usual way.
		System.clearProperty("robolectric.bindRealServices");
		// The assets screens are torn down before the push connection closes, so that no open list
		// is still hearing bus events.
		opened.forEach(c -> c.pause().stop().destroy());
		IRemotePushService push = ((BaseApplication) RuntimeEnvironment.getApplication()).getmPushService();
		// A test that failed before any connect has nothing to close, so disconnect is only called
		// after at least one open connect was logged.
		if (push != null && connects() > 0) {
			push.disconnect();
		}
	}

	/** How many times the push service has connected to the push server. */
	private static long connects() {
		// Both counts read every PushServiceRemote line that the log holds, so the values 1 and 2
		// that the tests wait for assume the log holds only this test's lines.
		return completed(true);
	}

	/** How many of the push service's connects completed with the connection open (or closed). */
	private static long completed(boolean open) {
		// The match is on the exact message text: if the service's log wording changes, both
		// counts stay at zero and every wait in connected() fails.
		return ShadowLog.getLogsForTag("PushServiceRemote").stream()
				.filter(l -> l.msg.equals("onConnectCompleted callback isConnected = " + open)).count();
	}

	/**
	 * The main screen of the account, once its push service is connected. Now and then the client's
	 * transport closes right after the stand-in's handshake (the connect completes closed; the
	 * cause was not found); the service is then asked to connect again, as the push switch does.
	 */
	private static MainActivity connected(String account) throws Exception {
		MainActivity main = home(account);
		// A one-slot array lets the lambda count the closed completions it has already answered
		// across its evaluations.
		long[] asked = { 0 };
		await("the push service connects", () -> {
			// Each new closed completion gets one reconnect. For example, the first closed line
			// raises the count to 1 > 0, so asked becomes 1 and connect() is called once, with no
			// further call until a second closed line appears.
			if (completed(false) > asked[0]) {
				asked[0]++;
				try {
					((BaseApplication) RuntimeEnvironment.getApplication()).getmPushService().connect();
				} catch (RemoteException e) {
					// The condition lambda cannot throw a checked exception, so the
					// RemoteException is wrapped in an unchecked one.
					throw new AssertionError(e);
				}
			}
			// Exactly one open completion is needed: a second one would keep this false, and the
			// switch test relies on the next connect being the second.
			return connects() == 1;
		});
		return main;
	}

	/** The notification on show whose text is the given one, or null. */
	private static Notification shown(String text) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// String.valueOf turns a missing text into the string "null", so a notification with
			// no text never matches a real message. The first match is returned.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return n;
			}
		}
		return null;
	}

	private static String token(String account) throws Exception {
		// Logs in with the shared test password and reads data.token from the JSON reply. A reply
		// without it throws JSONException and fails the test.
		return new JSONObject(post(HttpAddress.LOGIN, "password=123456&email=" + account)).getJSONObject("data").getString("token");
	}

	private static void publish(String title) throws Exception {
		// The title is sent as both content and title, so tests can tell notices apart by title
		// alone.
		post(HttpAddress.ANNOUCE_PUBLISH, "source=3&content=" + title + "&title=" + title + "&token=" + token("zhangsan"));
	}

	@Test
	public void aNoticePublishedByAColleagueIsNotifiedAndItsTapOpensTheNotice() throws Exception {
		connected("lisi");
		publish("年会通知");
		// The stored message row for member 102 is checked before the wait, so a server-side
		// failure shows up apart from a delivery failure.
		assertTrue(server.rows("messages").contains("\"member_id\":\"102\",\"app_id\":0,\"type_id\":15"));
		await("the notification is shown", () -> shown("张三发布了公告") != null);
		Notification n = shown("张三发布了公告");
		assertEquals("你有一条新消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The count is taken before the detail screen opens, so the wait below proves that the
		// screen made exactly one new content request.
		int reads = server.hits(HttpAddress.ANNOUCE_CONTENT);
		// The saved intent is the one the PendingIntent wraps; building the activity from it does
		// what a tap would do.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		NoticeDetialAct notice = Robolectric.buildActivity(NoticeDetialAct.class, tapped).setup().get();
		assertEquals("年会通知", ((TextView) notice.findViewById(R.id.notice_detial_title)).getText().toString());
		await("the notice's content is read", () -> server.hits(HttpAddress.ANNOUCE_CONTENT) == reads + 1);
	}

	@Test
	public void aReplyToTheMembersFieldMessageIsNotifiedAndItsTapOpensTheFieldMessages() throws Exception {
		connected("lisi");
		post(HttpAddress.OUTWORK_MESSAGE_REPLY, "message_id=1&content=收到&token=" + token("zhangsan"));
		assertTrue(server.rows("messages").contains("\"member_id\":\"102\",\"app_id\":18,\"type_id\":45"));
		await("the notification is shown", () -> shown("张三给你发了外勤消息") != null);

		Intent tapped = shadowOf(shown("张三给你发了外勤消息").contentIntent).getSavedIntent();
		LegWorkActivity legwork = Robolectric.buildActivity(LegWorkActivity.class, tapped).setup().get();
		ListView messages = ((PullToRefreshListView) legwork.findViewById(R.id.notices_listview)).getRefreshableView();
		await("the field messages are listed", () -> listed(messages, "年终盘点安排"));
	}

	/** The list of the assets screen that the tap on the notification with the text opens. */
	private ListView assetsTapped(String text) {
		Intent tapped = shadowOf(shown(text).contentIntent).getSavedIntent();
		assertEquals(AssetsActivity.class.getName(), tapped.getComponent().getClassName());
		opened.add(Robolectric.buildActivity(AssetsActivity.class, tapped).setup());
		// The controller just added is the newest one; its list sits inside the fragment in
		// content_place.
		View screen = opened.get(opened.size() - 1).get().getSupportFragmentManager().findFragmentById(R.id.content_place).getView();
		return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	@Test
	public void anAssetRequestAndItsRefusalAreNotifiedAndTheirTapsOpenTheAssetsScreens() throws Exception {
		// zhangsan has no superior: the company's admin, himself, decides his own requests.
		connected("zhangsan");
		post(HttpAddress.NEWAPPLY, "subtype_id=11&remark=客户演示用&is_long=1&return_date=&token=" + token("zhangsan"));
		await("the request's notification is shown", () -> shown("张三发起的笔记本电脑领用申请需要你审批") != null);
		ListView waiting = assetsTapped("张三发起的笔记本电脑领用申请需要你审批");
		await("the request waits for a decision", () -> row(waiting, "客户演示用") != null);
		// The row was made fresh by the adapter, so the click goes through the adapter's own
		// listener, not through a view on screen.
		row(waiting, "客户演示用").findViewById(R.id.btn_refuse).performClick();
		// Idling the main looper lets the refusal dialog be shown before it is fetched as the
		// latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.content)).setText("演示改期");
		reason.getButton(Dialog.BUTTON_POSITIVE).performClick();

		await("the refusal's notification is shown", () -> shown("笔记本电脑领用申请已被拒绝") != null);
		// The flow row must carry the reason typed into the dialog.
		assertTrue(server.rows("asset_flows").contains("\"status\":2,\"content\":\"演示改期\""));
		ListView mine = assetsTapped("笔记本电脑领用申请已被拒绝");
		// The row is checked for null first, since the list may not have loaded yet when the label
		// is checked.
		await("the refused request is listed", () -> row(mine, "客户演示用") != null && showing(row(mine, "客户演示用"), "被拒绝"));
	}

	@Test
	public void aMeetingInvitationIsNotifiedAndItsTapOpensTheMeeting() throws Exception {
		connected("lisi");
		// The date is five days after today, and both the 10:00 start and the 11:00 end fall on
		// it.
		String day = LocalDate.now().plusDays(5).toString();
		post(HttpAddress.MEETING_ADD_DO, "title=产品评审会&start_time=" + day + " 10:00&end_time=" + day + " 11:00&emcee_id=101&type_id=1&meeting_type=1"
				+ "&meeting_members=102&meeting_address=大会议室&token=" + token("zhangsan"));
		assertTrue(server.rows("messages").contains("\"member_id\":\"102\",\"app_id\":14,\"type_id\":83"));
		await("the invitation's notification is shown", () -> shown("张三邀请你参加会议") != null);

		Intent tapped = shadowOf(shown("张三邀请你参加会议").contentIntent).getSavedIntent();
		assertEquals(MeetingDetialAct.class.getName(), tapped.getComponent().getClassName());
		MeetingDetialAct meeting = Robolectric.buildActivity(MeetingDetialAct.class, tapped).setup().get();
		await("the meeting is shown", () -> "产品评审会".equals(((TextView) meeting.findViewById(R.id.meeting_title)).getText().toString()));
	}

	@Test
	public void aLetterToTheMemberIsNotifiedAndItsTapOpensTheConversations() throws Exception {
		connected("lisi");
		post(HttpAddress.SEND_LETTER, "source=3&to_member_id=102&content=下午三点开会&token=" + token("zhangsan"));
		assertTrue(server.rows("letters").contains("下午三点开会"));
		await("the letter's notification is shown", () -> shown("张三给你发了一条私信") != null);
		Notification n = shown("张三给你发了一条私信");
		assertEquals("新私信", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PersonMessageList.class.getName(), tapped.getComponent().getClassName());
		PersonMessageList list = Robolectric.buildActivity(PersonMessageList.class, tapped).setup().get();
		ListView rows = firstOf(list.getWindow().getDecorView(), ListView.class);
		await("the conversation with the letter is listed", () -> listed(rows, "下午三点开会"));
	}

	/** Whether a row of the list shows the words (rows may add a space or a label). */
	private static boolean listed(ListView list, String words) {
		return row(list, words) != null;
	}

	/** The row of the list that shows the words, or null. */
	private static View row(ListView list, String words) {
		// The adapter is checked for null on every pass, because the list may not have one yet
		// while await polls.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time, so the row returned
			// is not attached to the list.
			View row = list.getAdapter().getView(i, null, list);
			if (showing(row, words)) {
				return row;
			}
		}
		return null;
	}

	private static boolean showing(View root, String words) {
		// The search is depth-first and stops at the first match. contains() lets a row such as
		// "被拒绝 " with extra spacing still match its words.
		boolean found = root instanceof TextView && ((TextView) root).getText().toString().contains(words);
		for (int i = 0; !found && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = showing(((ViewGroup) root).getChildAt(i), words);
		}
		return found;
	}

	@Test
	public void noLetterNotificationWhileTheChatIsOpen() throws Exception {
		MainActivity main = connected("lisi");
		// The chat is opened with member 101, the sender of the letter below.
		Intent chat = new Intent(main, PersonMessageAct.class).putExtra("Member_id", "101").putExtra("menber_name", "张三");
		ActivityController<PersonMessageAct> open = Robolectric.buildActivity(PersonMessageAct.class, chat).setup();
		try {
			post(HttpAddress.SEND_LETTER, "source=3&to_member_id=102&content=材料已经放在桌上&token=" + token("zhangsan"));
			ListView letters = firstOf(open.get().getWindow().getDecorView(), ListView.class);
			// Waiting until the letter shows in the open chat proves that the push arrived before
			// its notification is checked for absence.
			await("the letter is added to the open chat", () -> listed(letters, "材料已经放在桌上"));
			assertNull(shown("张三给你发了一条私信"));
		} finally {
			// Closing the chat in finally keeps the open screen from reaching later tests even
			// when an assertion fails.
			open.pause().stop().destroy();
		}
	}

	@Test
	public void thePushSwitchOffStopsNotificationsAndOnBringsThemBack() throws Exception {
		MainActivity main = connected("lisi");
		main.findViewById(R.id.rb_more).performClick();
		// The looper is idled so that the settings page opened by rb_more has its switch in place
		// before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// The first click turns push off.
		main.findViewById(R.id.main_set_push_switch).performClick();
		publish("停电通知");
		// An absent notification cannot be awaited, so the main looper is idled for a fixed two
		// seconds before the check.
		long until = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNull(shown("张三发布了公告"));

		main.findViewById(R.id.main_set_push_switch).performClick();
		// Turning the switch on reconnects, which logs the second open completion.
		await("the push service connects again", () -> connects() == 2);
		publish("复电通知");
		await("the notification is shown", () -> shown("张三发布了公告") != null);
		Intent tapped = shadowOf(shown("张三发布了公告").contentIntent).getSavedIntent();
		// The tapped notice must be the second one, which shows that the first notice was never
		// queued for later.
		assertEquals("复电通知", ((cn.com.pelrovio.projectk.domain.Noticeslist_bean) tapped.getSerializableExtra("NoticeBean")).getTitle());
	}

	/**
	 * The tracking service that the main screen starts for a field worker, started at the given time
	 * of the app's clock on the next Monday: the seeded settings track weekdays 9:00 to 18:59.
	 */
	private static TrackLocationService tracking(int hour, int minute) throws Exception {
		// Its push connection is awaited too, so that the test's end closes it.
		MainActivity main = connected("zhangsan");
		Intent[] started = new Intent[1];
		await("the tracking service is started", () -> {
			// Each call takes one intent from the started-services queue; the loop drains it and
			// keeps the last TrackLocationService intent.
			for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null;) {
				if (i.getComponent() != null && TrackLocationService.class.getName().equals(i.getComponent().getClassName())) {
					started[0] = i;
				}
			}
			return started[0] != null;
		});
		// TemporalAdjusters.next is strictly after today, so on a Monday this is the following
		// Monday. Hour 8 and minute 55 become that day's 08:55 in the default zone, as epoch
		// milliseconds for SystemClock.
		SystemClock.setCurrentTimeMillis(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atTime(hour, minute).atZone(TimeZone.getDefault().toZoneId()).toInstant().toEpochMilli());
		// The clock is set before the service is built, so its first check already sees the chosen
		// time. The service gets the main screen's own intent, with flags 0 and start id 1.
		return Robolectric.buildService(TrackLocationService.class, started[0]).create().startCommand(0, 1).get();
	}

	@Test
	public void aFieldWorkersPositionIsUploadedOnlyInsideTheSetHours() throws Exception {
		// The address part of this comma-separated value is what the track rows are searched for,
		// and finally clears the property.
		System.setProperty("projectk.location", "39.91,116.36,北京市朝阳区望京街9号");
		try {
			tracking(8, 55);
			// Only real time passes here, while the app's clock stays at 08:55, so no upload
			// should happen.
			long until = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < until) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertFalse("no point before 9:00", server.rows("tracks").contains("望京街9号"));
			// The service checks again ten minutes later: 9:05, inside the hours.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
			// The row must be stored for member 101, the zhangsan account that started tracking.
			await("the point is uploaded", () -> server.rows("tracks").contains("{\"member_id\":\"101\",\"add_type\":\"1\",\"address\":\"北京市朝阳区望京街9号\""));
		} finally {
			System.clearProperty("projectk.location");
		}
	}
}
