/*
 * Drives the contacts screens end to end under Robolectric, mostly by reading what lists render
 * and tapping it. Most tests log zhangsan in, open the contacts activity from the home grid,
 * switch its side menu, and wait for rows to arrive. Each row is read as the pipe-joined text of
 * its visible TextViews, so assertions follow what a row actually shows. Clicks are checked
 * through the next started intent or a toast, and server-side effects through posts made with the
 * same login token. The picker tests open the member picker from a task or mail screen and hand
 * its result intent back to the caller.
 */
package cn.com.pelrovio.projectk.act.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.Act_EmailNew;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.memberselect.DepartBean;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.task.Task_newAct;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ContactsTest extends AppTestBase {

	/** The phone's address book: rows that the test puts in, served as the contacts provider serves Phone rows. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static, so it is shared across tests: each test that uses the provider clears it first
		 * and then fills it. Each entry is name then number, matching the cursor's two columns; an
		 * entry of any other length makes addRow throw.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created; it holds no state beyond the static
			// rows.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri, projection, selection and sort are all ignored. Every query gets all rows
			// in insertion order, with only the display-name and number columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert gives null, and delete and update report zero rows.
			// The address book therefore changes only through the static rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs zhangsan in and opens contacts from the home grid. */
	private static ContactsAct contacts() throws Exception {
		// Goes through the real login and home screen, so ContactsAct starts with the same session
		// and intent the app would give it.
		cn.com.pelrovio.projectk.act.main.MainActivity main = home("zhangsan");
		openModule(main, "101", R.string.main_center_users);
		Intent intent = awaitStarted(main);
		// The started intent is checked before it is reused. A different module id would otherwise
		// build ContactsAct from the wrong intent without any error.
		assertEquals(ContactsAct.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the first list request has already been sent
		// when this returns.
		return Robolectric.buildActivity(ContactsAct.class, intent).setup().get();
	}

	/** Picks a row of the side menu. */
	private static void menu(ContactsAct contacts, int position) {
		// Position doubles as the id, and no view is passed. Idling the main looper afterwards
		// lets the fragment switch and any posted work finish before the caller reads the new
		// fragment.
		contacts.listview.performItemClick(null, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The texts that the list's rows show, in order, one string a row. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet gives an empty result rather than failing. Waits on a row
		// count therefore keep polling until the data is bound.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getView with a null convertView inflates a fresh row each time. The text always
			// reflects the adapter's current data, not the views on screen.
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			// Buttons are TextViews too, so their labels count. A row with a visible letter
			// header, name and title reads "L|李四|工程师|".
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
		}
		StringBuilder out = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup contributes nothing. Hidden children
		// are skipped, which is why a row whose letter header is gone starts with the name itself.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			View child = ((android.view.ViewGroup) view).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				out.append(texts(child));
			}
		}
		return out.toString();
	}

	/** The position of the first row that shows the text, -1 if none. */
	private static int row(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// Matching on text followed by the separator stops one name matching a longer segment
			// that only begins with it. A segment that ends with it still matches, such as
			// "负责人：张三|" for 张三.
			if (rows.get(i).contains(text + "|")) {
				return i;
			}
		}
		return -1;
	}

	private static void click(ListView list, String text) {
		int position = row(list, text);
		// Fails with a message naming the missing text, instead of passing -1 on to getView.
		assertTrue(text + " is listed", position >= 0);
		// The view passed is freshly inflated, not the one on screen. The list's item-click
		// listener gets the right position either way.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Intent nextStarted(Activity from) {
		// Each call consumes one started intent, and returns null when none is pending. The
		// "nothing opened" check relies on that null.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The server's answer, as the app would ask for it with zhangsan's token. */
	private static JSONArray ask(Context context, String url, String form) throws Exception {
		// form must begin with "&" because it is appended straight after the token. Any reply
		// whose code is not 0 fails the assertion before the data is read.
		JSONObject reply = new JSONObject(post(url, "token=" + Login_util.getInstance().getToken(context) + form));
		assertEquals(0, reply.getInt("code"));
		return reply.getJSONArray("data");
	}

	private static String names(JSONArray rows) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			// Each member gives its name, then its stauts value or -1 when that key is absent,
			// then a space. An agreed request therefore reads "周敏1 ", and tests search for "周敏1".
			out.append(rows.getJSONObject(i).getString("member_name")).append(rows.getJSONObject(i).optInt("stauts", -1)).append(' ');
		}
		return out.toString();
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same instant and the same point make a plain tap with no
		// movement, for views that react to touch events rather than performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void theDirectoryListsTheCompanyAToZAndItsFilterAndLetterBarFind() throws Exception {
		ContactsAct contacts = contacts();
		ListView list = (ListView) contacts.findViewById(R.id.micro_chat_memberlist);
		// The members load asynchronously, so the test waits for all five rows before reading any.
		await("the members arrive", () -> rows(list).size() == 5);
		// Sorted by pinyin with a letter header on each letter's first row; company 2 is not listed.
		List<String> shown = rows(list);
		assertTrue(shown.get(0), shown.get(0).startsWith("L|李四|工程师|"));
		assertTrue(shown.get(1), shown.get(1).startsWith("Q|钱七|"));
		assertTrue(shown.get(2), shown.get(2).startsWith("W|王五|"));
		assertTrue(shown.get(3), shown.get(3).startsWith("Z|张三|"));
		// 赵六 shares the Z header with 张三 on the row above, so its header view is hidden and the
		// row text starts at the name.
		assertTrue(shown.get(4), shown.get(4).startsWith("赵六|"));
		((EditText) contacts.findViewById(R.id.filter_edit)).setText("zl");
		// No wait is needed: the filter narrows the list during setText. "zl" leaves only 赵六.
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).contains("赵六|"));
		((EditText) contacts.findViewById(R.id.filter_edit)).setText("");
		assertEquals(5, rows(list).size());
		// The letter bar's Q (the 17th of 27) scrolls to Q's first row.
		View bar = contacts.findViewById(R.id.sidrbar);
		long now = SystemClock.uptimeMillis();
		// The bar is split into 27 equal slots, so the 17th (index 16) spans 16/27 to 17/27 of the
		// height. Touching at 16.5/27 hits its middle.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 16.5f / 27, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Q's first row is position 1, right after 李四.
		assertEquals(1, list.getFirstVisiblePosition());
		click(list, "王五");
		Intent person = nextStarted(contacts);
		assertEquals(PersonInfoAct.class.getName(), person.getComponent().getClassName());
		// The detail screen receives the member id as the UserID extra; 王五 is member 103.
		assertEquals("103", person.getStringExtra("UserID"));
	}

	@Test
	public void aRowDialsTextsOrOpensTheChatButNotWithOneself() throws Exception {
		ContactsAct contacts = contacts();
		ListView list = (ListView) contacts.findViewById(R.id.micro_chat_memberlist);
		await("the members arrive", () -> rows(list).size() == 5);
		// The row view is inflated once and its buttons are reused below, including after the
		// network is switched off.
		View lisi = list.getAdapter().getView(row(list, "李四"), null, list);
		lisi.findViewById(R.id.contact_org_addapter_phone).performClick();
		Intent dial = nextStarted(contacts);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries 李四's mobile number as a tel: uri, and is only shown the dialer,
		// never a call.
		assertEquals("tel:13800000002", dial.getDataString());
		lisi.findViewById(R.id.contact_org_addapter_message).performClick();
		Intent chat = nextStarted(contacts);
		assertEquals(PersonMessageAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("102", chat.getStringExtra("Member_id"));
		assertEquals("李四", chat.getStringExtra("menber_name"));
		// The logged-in user's own row: messaging oneself shows error_40002 and starts nothing, as
		// the null next intent proves.
		list.getAdapter().getView(row(list, "张三"), null, list).findViewById(R.id.contact_org_addapter_message).performClick();
		assertEquals(contacts.getString(R.string.error_40002), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(contacts));
		// Without a network the message button writes a text message instead.
		ConnectivityManager network = (ConnectivityManager) contacts.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline. The same message button then opens an SMS to the
		// member's number instead of the chat.
		shadowOf(network).setActiveNetworkInfo(null);
		lisi.findViewById(R.id.contact_org_addapter_message).performClick();
		Intent sms = nextStarted(contacts);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
	}

	@Test
	public void theOrgChartExpandsDepartmentsIntoSubDepartmentsAndMembersAndSaysWhenThereAreNone() throws Exception {
		ContactsAct contacts = contacts();
		menu(contacts, 5);
		ListView top = ((PullToRefreshListView) contacts.findViewById(R.id.contacts_org_listview)).getRefreshableView();
		await("the departments arrive", () -> row(top, "研发部") >= 0);
		assertTrue(rows(top).toString(), rows(top).get(row(top, "研发部")).contains("负责人：张三|"));
		// The pull-to-refresh list adds header or footer rows, so they are subtracted to count
		// only the two departments.
		assertEquals(2, top.getAdapter().getCount() - top.getHeaderViewsCount() - top.getFooterViewsCount());
		// listviewLay is static and gains one child per opened level. Counting from its size here
		// keeps the checks independent of what it already held.
		int before = Organization.listviewLay.getChildCount();
		View research = top.getAdapter().getView(row(top, "研发部"), null, top);
		// Departments open on a tap of the row's title layout, sent as raw touch events.
		touch(research.findViewById(R.id.contact_org_addapter_t_layout));
		await("the department opens", () -> Organization.listviewLay.getChildCount() == before + 1);
		// The newly added child is at index before, and firstOf finds the list inside it.
		ListView sub = firstOf(Organization.listviewLay.getChildAt(before), ListView.class);
		await("its members arrive", () -> row(sub, "李四") >= 0);
		// The two sub-departments first, then the department's own members.
		List<String> shown = rows(sub);
		assertEquals(4, shown.size());
		assertTrue(shown.get(0), shown.get(0).contains("移动开发组|"));
		assertTrue(shown.get(1), shown.get(1).contains("测试组|"));
		// Positions 0 and 1 hold the two sub-departments, so both members must sit at 2 or later.
		assertTrue(shown.toString(), row(sub, "张三") > 1 && row(sub, "李四") > 1);
		click(sub, "李四");
		assertEquals("102", nextStarted(contacts).getStringExtra("UserID"));
		// A sub-department opens with its member.
		touch(sub.getAdapter().getView(0, null, sub).findViewById(R.id.contact_org_addapter_t_layout));
		await("the sub-department opens", () -> Organization.listviewLay.getChildCount() == before + 2);
		ListView team = firstOf(Organization.listviewLay.getChildAt(before + 1), ListView.class);
		await("its member arrives", () -> row(team, "赵六") >= 0);
		assertEquals(1, rows(team).size());
		// A department without members says so.
		touch(top.getAdapter().getView(row(top, "市场部"), null, top).findViewById(R.id.contact_org_addapter_t_layout));
		await("the other department opens", () -> Organization.listviewLay.getChildCount() == before + 3);
		ListView market = firstOf(Organization.listviewLay.getChildAt(before + 2), ListView.class);
		await("its member arrives", () -> row(market, "王五") >= 0);
		// 市场部 lists its sub-department 渠道组 first, then its member 王五.
		assertEquals(0, row(market, "渠道组"));
		touch(market.getAdapter().getView(0, null, market).findViewById(R.id.contact_org_addapter_t_layout));
		// 渠道组 has no members, so opening it shows the no-users toast instead of adding a level.
		await("nobody is there", () -> contacts.getString(R.string.contacts_org_no_users).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFindsAPersonAndSaysWhenNobodyMatches() throws Exception {
		ContactsAct contacts = contacts();
		menu(contacts, 5);
		contacts.findViewById(R.id.contacts_org_serch).performClick();
		// The search screen is started for a result, so it is read from the for-result queue and
		// built from that intent.
		Intent intent = shadowOf(contacts).getNextStartedActivityForResult().intent;
		Organization_serchAct search = Robolectric.buildActivity(Organization_serchAct.class, intent).setup().get();
		View button = search.findViewById(R.id.seartch_btn);
		EditText words = (EditText) search.findViewById(R.id.contacts_org_serch);
		words.setText("工程师");
		// The search button appears only while the box holds text; clearing it below hides the
		// button and empties the results.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		ListView list = (ListView) search.findViewById(R.id.contacts_org_listview);
		// "工程师" matches by job title, giving two hits: 李四 and 赵六.
		await("the hits arrive", () -> rows(list).size() == 2);
		assertTrue(row(list, "李四") >= 0 && row(list, "赵六") >= 0);
		list.getAdapter().getView(row(list, "赵六"), null, list).findViewById(R.id.contact_org_addapter_phone).performClick();
		assertEquals("tel:13800000004", nextStarted(search).getDataString());
		click(list, "赵六");
		assertEquals("104", nextStarted(search).getStringExtra("UserID"));
		words.setText("");
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(0, rows(list).size());
		words.setText("孙悟空");
		button.performClick();
		// A name nobody has yields the contact_serchnobodys toast rather than an empty list with
		// no message.
		await("nobody is found", () -> search.getString(R.string.contact_serchnobodys).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myDepartmentListsItsMembers() throws Exception {
		ContactsAct contacts = contacts();
		// Menu row 3 shows the user's own department through the g_mdt fragment.
		menu(contacts, 3);
		Fragment mine = contacts.g_mdt;
		ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.contacts_org_listview)).getRefreshableView();
		await("the department's members arrive", () -> row(list, "李四") >= 0);
		assertTrue(row(list, "张三") >= 0);
		// 王五 belongs to another department, so row gives -1.
		assertEquals(-1, row(list, "王五"));
		int lisi = row(list, "李四");
		list.performItemClick(null, lisi, lisi);
		assertEquals("102", nextStarted(contacts).getStringExtra("UserID"));
	}

	@Test
	public void frequentAndRecentContactsFollowTheLettersAndMailsOneSends() throws Exception {
		ContactsAct contacts = contacts();
		ListView all = (ListView) contacts.findViewById(R.id.micro_chat_memberlist);
		await("the members arrive", () -> rows(all).size() == 5);
		// zhangsan has sent 李四 five letters and a mail, 钱七 a copy of it; now a letter to 钱七, then one to 王五.
		for (String[] to : new String[][] { { "钱七", "105" }, { "王五", "103" } }) {
			all.getAdapter().getView(row(all, to[0]), null, all).findViewById(R.id.contact_org_addapter_message).performClick();
			PersonMessageAct chat = Robolectric.buildActivity(PersonMessageAct.class, nextStarted(contacts)).setup().get();
			await("the chat is loaded", () -> ((ListView) chat.findViewById(R.id.privateletter_list)).getAdapter() != null);
			((EditText) chat.findViewById(R.id.person_msn_content)).setText("明天的会改到十点");
			chat.findViewById(R.id.person_msn_send).performClick();
			// The wait is on the server's stored letters, matched by sender 101 and the receiver's
			// id. The next letter and the lists below only proceed once each one is kept.
			await("the letter is kept", () -> server.rows("letters").contains("\"sender_member_id\":\"101\",\"receiver_member_id\":\"" + to[1] + "\""));
		}
		menu(contacts, 2);
		View root = contacts.g_tct.getView();
		ListView list = (ListView) root.findViewById(R.id.contacts_org_listview);
		// Frequent contacts are ordered by how much was sent. 李四 has five letters and a mail, 钱七 a
		// mail copy and a letter, 王五 one letter, giving 李四, 钱七, 王五.
		await("the frequent contacts arrive", () -> rows(list).size() == 3);
		assertEquals(0, row(list, "李四"));
		assertEquals(1, row(list, "钱七"));
		assertEquals(2, row(list, "王五"));
		root.findViewById(R.id.contact_topcontact_last).performClick();
		// The recent tab orders by the last message: 王五 was written last, then 钱七, and 李四 only
		// before both.
		await("the recent contacts arrive", () -> rows(list).size() == 3 && row(list, "王五") == 0);
		assertEquals(1, row(list, "钱七"));
		assertEquals(2, row(list, "李四"));
		// The list has no header row, so position 0 is 王五, member 103.
		list.performItemClick(null, 0, 0);
		assertEquals("103", nextStarted(contacts).getStringExtra("UserID"));
	}

	/** The group names and, for each, its members' names, as the group list shows them. */
	private static String groups(GroupListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			// Each group shows its header text, then its children's names in brackets, each
			// followed by a space, as in "[张三 李四 赵六 ]".
			out.append(texts(adapter.getGroupView(g, false, null, list))).append(" [");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				out.append(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.contact_org_addapter_name)).getText()).append(' ');
			}
			out.append("] ");
		}
		return out.toString();
	}

	@Test
	public void groupsIJoinedProjectTeamsAndInterestGroupsShowTheirMembers() throws Exception {
		ContactsAct contacts = contacts();
		menu(contacts, 4);
		GroupListView joined = firstOf(contacts.g_i_j.getView(), GroupListView.class);
		await("my groups arrive", () -> joined.getExpandableListAdapter() != null);
		String shown = groups(joined);
		assertTrue(shown, shown.startsWith("移动办公项目组|负责人:张三|创建时间:2026-09-01|"));
		assertTrue(shown, shown.contains("[张三 李四 赵六 ]"));
		assertTrue(shown, shown.contains("羽毛球兴趣组|负责人:李四|"));
		// The joined list holds only groups zhangsan belongs to, so a project team without him is
		// absent.
		assertFalse(shown, shown.contains("年会筹备组"));
		joined.expandGroup(0);
		// Once group 0 is expanded, its second child sits at flat position 2: the group row, then
		// child 0, then child 1.
		int child = joined.getFlatListPosition(GroupListView.getPackedPositionForChild(0, 1));
		joined.performItemClick(null, child, 0);
		// Child 1 of the first group is 李四, member 102.
		assertEquals("102", nextStarted(contacts).getStringExtra("UserID"));

		menu(contacts, 6);
		GroupListView projects = firstOf(contacts.g_p.getView(), GroupListView.class);
		await("the project teams arrive", () -> projects.getExpandableListAdapter() != null);
		shown = groups(projects);
		assertTrue(shown, shown.contains("移动办公项目组|") && shown.contains("年会筹备组|负责人:王五|"));
		assertTrue(shown, shown.contains("[王五 钱七 ]"));
		// The project tab holds only project teams, so no interest group appears.
		assertFalse(shown, shown.contains("兴趣组"));

		menu(contacts, 7);
		GroupListView interests = firstOf(contacts.g_i.getView(), GroupListView.class);
		await("the interest groups arrive", () -> interests.getExpandableListAdapter() != null);
		shown = groups(interests);
		assertTrue(shown, shown.contains("羽毛球兴趣组|") && shown.contains("摄影兴趣组|负责人:钱七|") && shown.contains("[钱七 赵六 ]"));
		// The interest tab holds neither project teams nor interest groups zhangsan is not in.
		assertFalse(shown, shown.contains("项目组") || shown.contains("读书会"));
	}

	@Test
	public void anExternalContactsDetailCallsAndMails() throws Exception {
		ContactsAct contacts = contacts();
		menu(contacts, 1);
		ListView list = (ListView) contacts.contactExternal.getView().findViewById(R.id.listview);
		await("the external contacts arrive", () -> row(list, "刘洋") >= 0);
		// The header row (new contacts), then A to Z.
		assertEquals(1, row(list, "陈晓"));
		assertEquals(2, row(list, "刘洋"));
		click(list, "刘洋");
		Intent intent = nextStarted(contacts);
		ExternalContactDetailsActivity detail = Robolectric.buildActivity(ExternalContactDetailsActivity.class, intent).setup().get();
		assertEquals("远航物流有限公司", ((TextView) detail.findViewById(R.id.txt_company)).getText().toString());
		assertEquals("liuyang@yuanhang.example.com", ((TextView) detail.findViewById(R.id.txt_email)).getText().toString());
		detail.findViewById(R.id.btn_call).performClick();
		assertEquals("tel:13900000502", nextStarted(detail).getDataString());
		detail.findViewById(R.id.btn_send_email).performClick();
		Intent mail = nextStarted(detail);
		assertEquals(Act_EmailNew.class.getName(), mail.getComponent().getClassName());
		// The mail screen gets the external contact as memberType 3 with its numeric id 502.
		assertEquals(3, mail.getIntExtra("memberType", 0));
		assertEquals(502, mail.getIntExtra("memberId", 0));
	}

	private static NewFriendsActivity newFriends(ContactsAct contacts) throws Exception {
		menu(contacts, 1);
		ListView list = (ListView) contacts.contactExternal.getView().findViewById(R.id.listview);
		// Row 0 is the new-contacts header. Its freshly inflated view opens the request screen
		// through its own click listener, not the list's.
		list.getAdapter().getView(0, null, list).performClick();
		return Robolectric.buildActivity(NewFriendsActivity.class, nextStarted(contacts)).setup().get();
	}

	@Test
	public void aRequestIsAgreedOrRefusedAndAnAgreedOneBecomesAContact() throws Exception {
		ContactsAct contacts = contacts();
		NewFriendsActivity requests = newFriends(contacts);
		ListView list = (ListView) requests.findViewById(R.id.listview);
		await("the requests arrive", () -> row(list, "周敏") >= 0);
		// Sent and waiting, received (agree or refuse), agreed.
		assertTrue(rows(list).toString(), rows(list).get(row(list, "王五")).contains("等待验证|"));
		// A received request shows both agree and refuse buttons.
		assertTrue(rows(list).get(row(list, "周敏")).contains("同意|拒绝|"));
		assertTrue(rows(list).get(row(list, "陈晓")).contains("已添加|"));
		list.getAdapter().getView(row(list, "周敏"), null, list).findViewById(R.id.btn_agree).performClick();
		await("agreed", () -> ShadowToast.showedToast("操作成功"));
		await("the list shows it added", () -> rows(list).get(row(list, "周敏")).contains("已添加|"));
		// After agreeing, 周敏 appears in the type 0 list with stauts 1.
		assertTrue(names(ask(requests, HttpAddress.GET_EXTERNAL_CONTACT, "&type=0")).contains("周敏1"));
		list.getAdapter().getView(row(list, "马丁"), null, list).findViewById(R.id.btn_refuse).performClick();
		await("the refused request leaves the list", () -> row(list, "马丁") < 0);
		// Both type lists are joined, so the refused 马丁 must be gone from each.
		String all = names(ask(requests, HttpAddress.GET_EXTERNAL_CONTACT, "&type=0")) + names(ask(requests, HttpAddress.GET_EXTERNAL_CONTACT, "&type=1"));
		assertFalse(all, all.contains("马丁"));
		// A request already answered is refused by the server, and the app says so.
		JSONObject again = new JSONObject(post(HttpAddress.CONTACT_AGREE_OR_CANCEL, "token=" + Login_util.getInstance().getToken(requests) + "&member_id=503&type=0"));
		assertEquals(30002, again.getInt("code"));
	}

	@Test
	public void aPhoneContactOfAnotherCompanyIsAskedToBecomeAContactOnce() throws Exception {
		ContactsAct contacts = contacts();
		NewFriendsActivity requests = newFriends(contacts);
		ListView list = (ListView) requests.findViewById(R.id.listview);
		await("the requests arrive", () -> row(list, "杨帆") >= 0);
		// A member of another company who is in the phone's contacts shows the phone book's label
		// and an add button.
		assertTrue(rows(list).get(row(list, "杨帆")).contains("手机联系人:杨总|添加|"));
		list.getAdapter().getView(row(list, "杨帆"), null, list).findViewById(R.id.btn_add).performClick();
		Intent intent = nextStarted(requests);
		ExternalContactDetailsNotAddActivity detail = Robolectric.buildActivity(ExternalContactDetailsNotAddActivity.class, intent).setup().get();
		assertEquals("蓝海软件有限公司", ((TextView) detail.findViewById(R.id.txt_company)).getText().toString());
		detail.findViewById(R.id.btn_add).performClick();
		await("added", () -> ShadowToast.showedToast("添加成功"));
		// The new request appears in the type 1 list with stauts 0.
		assertTrue(names(ask(detail, HttpAddress.GET_EXTERNAL_CONTACT, "&type=1")).contains("杨帆0"));
		detail.findViewById(R.id.btn_add).performClick();
		// A second request to the same member is refused, and the app shows error_30001.
		await("a second request is refused", () -> detail.getString(R.string.error_30001).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePhonesAddressBookListsItsPeopleAndARowOpensTheirDetail() throws Exception {
		// The provider rows are static, so they are reset before this test's two entries go in.
		PhoneBook.rows.clear();
		PhoneBook.rows.add(new String[] { "孙经理", "13700000001" });
		PhoneBook.rows.add(new String[] { "安娜", "13700000002" });
		// Registered under the contacts authority, the app's Phone queries reach PhoneBook and get
		// exactly these rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		ContactsAct contacts = contacts();
		menu(contacts, 1);
		contacts.contactExternal.getView().findViewById(R.id.head_right).performClick();
		PhoneContactActivity book = Robolectric.buildActivity(PhoneContactActivity.class, nextStarted(contacts)).setup().get();
		ListView list = (ListView) book.findViewById(R.id.listview);
		// No wait is needed: the address book is read as the screen is built.
		assertEquals(2, rows(list).size());
		((EditText) book.findViewById(R.id.filter_edit)).setText("sjl");
		assertEquals(1, rows(list).size());
		click(list, "孙经理");
		ExternalContactDetailsActivity detail = Robolectric.buildActivity(ExternalContactDetailsActivity.class, nextStarted(book)).setup().get();
		assertEquals("13700000001", ((TextView) detail.findViewById(R.id.txt_mobile)).getText().toString());
	}

	@Test
	public void contactsOffersToUploadThePhonesContactsAndTheServerKeepsThem() throws Exception {
		PhoneBook.rows.clear();
		PhoneBook.rows.add(new String[] { "吴工", "13900000506" });
		// An entry with an empty number is included, and the upload count of two expects it to be
		// left out.
		PhoneBook.rows.add(new String[] { "家里", "" });
		PhoneBook.rows.add(new String[] { "杨总", "13900000505" });
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		ContactsAct contacts = contacts();
		// Idling lets the upload prompt, a dialog fragment tagged "contact", be shown before it is
		// looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment prompt = (DialogFragment) contacts.getSupportFragmentManager().findFragmentByTag("contact");
		assertNotNull(prompt);
		((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the two entries with numbers are uploaded, so the stored count reaches 2.
		await("uploaded", () -> Cakecontrol.getContactCount(contacts) == 2);
		String requests = names(ask(contacts, HttpAddress.GET_EXTERNAL_CONTACT, "&type=1"));
		assertTrue(requests, requests.contains("吴刚0"));
	}

	/** Mail's new-message screen with its recipients' picker opened from its add button. */
	private static Intent pickerIntent;

	private static ActMemberSelect pickerFromMail(Act_EmailNew mail) throws Exception {
		mail.findViewById(R.id.report_new_send_add).performClick();
		// The for-result intent is kept in pickerIntent, because receiveResult later needs the
		// same intent to deliver the picker's answer to the mail screen.
		Intent intent = pickerIntent = shadowOf(mail).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, intent).setup().get();
		// Idling lets the pager create its pages, so page() finds their views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return picker;
	}

	private static View page(ActMemberSelect picker, int index) {
		ViewPager pager = (ViewPager) picker.findViewById(R.id.viewpager);
		// The view comes from the fragment that the pager adapter's getItem returns for the index:
		// 0 people, 1 departments, 2 groups, 3 external contacts.
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	@Test
	public void onePickedColleagueIsShownByTheTaskThatAskedForHim() throws Exception {
		home("zhangsan");
		Task_newAct task = Robolectric.buildActivity(Task_newAct.class).setup().get();
		task.findViewById(R.id.task_new_people_lay).performClick();
		Intent intent = shadowOf(task).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, intent).setup().get();
		// Picking from a task hides the tabs, so only the colleague list is offered.
		assertEquals(View.GONE, picker.findViewById(R.id.tabs).getVisibility());
		ListView list = (ListView) picker.findViewById(R.id.micro_chat_memberlist);
		await("the colleagues arrive", () -> rows(list).size() == 5);
		click(list, "钱七");
		// A single pick ends the picker at once with RESULT_OK, with no confirm step.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result carries the picked members as a HashSet of SortModel under selectMembers;
		// here it holds only 钱七, member 105.
		HashSet<?> picked = (HashSet<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selectMembers");
		assertEquals(1, picked.size());
		assertEquals("105", ((SortModel) picked.iterator().next()).getMember_id());
		// Passing the result back to the task shows the picked name in its people field.
		shadowOf(task).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("钱七", ((TextView) task.findViewById(R.id.task_new_people)).getText().toString());
	}

	@Test
	public void peopleDepartmentsGroupsAndExternalContactsArePickedForAMail() throws Exception {
		home("zhangsan");
		Act_EmailNew mail = Robolectric.buildActivity(Act_EmailNew.class).setup().get();
		ActMemberSelect picker = pickerFromMail(mail);
		ListView people = (ListView) page(picker, 0).findViewById(R.id.micro_chat_memberlist);
		ListView departments = (ListView) page(picker, 1).findViewById(R.id.contacts_org_listview);
		ListView groups = (ListView) page(picker, 2).findViewById(R.id.contacts_org_listview);
		ListView external = (ListView) page(picker, 3).findViewById(R.id.contacts_org_listview);
		// All four tabs load on their own, so the wait covers them together. The external tab only
		// needs at least two rows.
		await("every tab is filled", () -> rows(people).size() == 5 && rows(departments).size() == 2 && rows(groups).size() == 4 && rows(external).size() >= 2);
		click(people, "李四");
		// A department is picked through the checkbox on its title row, while people, groups and
		// external contacts are picked by clicking their rows.
		departments.getAdapter().getView(row(departments, "市场部"), null, departments).findViewById(R.id.menberselect_depart_title_checkbox).performClick();
		click(groups, "摄影兴趣组");
		click(external, "陈晓");
		picker.findViewById(R.id.title_right).performClick();
		HashSet<?> picked = (HashSet<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selectMembers");
		// One person, one department, one group and one external contact make four entries.
		assertEquals(4, picked.size());
		shadowOf(mail).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		String to = ((TextView) mail.findViewById(R.id.report_new_sender)).getText().toString();
		// In the recipient text, departments and groups carry a suffix marking their kind, while
		// people and external contacts show bare names.
		for (String name : new String[] { "李四", "市场部(部门)", "摄影兴趣组(群组)", "陈晓" }) {
			assertTrue(to, to.contains(name));
		}
	}

	@Test
	public void aSubDepartmentStaysPickedWhileItsParentIs() throws Exception {
		home("zhangsan");
		ActMemberSelect picker = pickerFromMail(Robolectric.buildActivity(Act_EmailNew.class).setup().get());
		ListView departments = (ListView) page(picker, 1).findViewById(R.id.contacts_org_listview);
		await("the departments arrive", () -> rows(departments).size() == 2);
		click(departments, "研发部");
		// Clicking 研发部 expands it in place: the two top departments plus its two sub-departments
		// make four rows.
		assertEquals(4, rows(departments).size());
		// Row 0 is 研发部. Checking it also checks its sub-departments, as the next assertion shows
		// for 测试组.
		departments.getAdapter().getView(0, null, departments).findViewById(R.id.menberselect_depart_title_checkbox).performClick();
		DepartBean team = (DepartBean) departments.getAdapter().getItem(row(departments, "测试组"));
		assertTrue(team.isChecked());
		departments.getAdapter().getView(row(departments, "测试组"), null, departments).findViewById(R.id.menberselect_depart_title_checkbox).performClick();
		// Unchecking a sub-department while its parent is checked is refused with a toast, and the
		// sub-department stays checked.
		assertEquals("请先取消上级部门选中状态！", ShadowToast.getTextOfLatestToast());
		assertTrue(team.isChecked());
	}
}
