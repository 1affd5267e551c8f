/*
 * Exercises private letters, profiles, the score ranking, personnel files and the contacts upload
 * through the real screens. Each outcome is checked both in the UI and on the server, through the
 * base class's post and the server's hits, rows and file lookups. Screens are chained by building
 * each activity from the intent its predecessor started. Results from pickers, the camera and
 * child screens are injected with receiveResult, and asynchronous loads are awaited. Every test
 * gets a freshly mounted external storage directory, because the picture and avatar steps write
 * files there and compare their bytes with what the server kept. PhoneBook supplies a fixed
 * address book to the contacts upload test.
 */
package cn.com.pelrovio.projectk.act.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.personelmanager.PersonelListAct;
import cn.com.pelrovio.projectk.act.person.personelmanager.PersonelMainFragAct;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

/** Private messages, profiles, the score ranking, personnel files and the contacts upload, against the stand-in. */
public class PeopleTest extends AppTestBase {

	/**
	 * Built from the base address; the last test counts hits on it to show the upload ran exactly
	 * once.
	 */
	private static final String UPLOAD_CONTACT = HttpAddress.GL_ADDRESS + "api/contacts/upload_contact";

	@Before
	public void phoneWithAnSdCard() throws IOException {
		// A new temp directory per test keeps files written by an earlier test from satisfying a
		// later byte comparison. The state must read as mounted because the profile test shows the
		// app refusing to take a picture when it does not.
		File sdcard = Files.createTempDirectory("phone").resolve("sdcard").toFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The view under root whose text holds the words (rows may add a space or a label), or null. */
	private static View showing(View root, String words) {
		// Depth-first search returning the first TextView whose text contains the words. Because
		// it matches by containment, a short phrase can also hit an unrelated view that happens to
		// contain it.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = showing(((ViewGroup) root).getChildAt(i), words);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list position (headers counted) of the row that shows the words, or -1. */
	private static int row(ListView list, String words) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter, meaning the list has not loaded yet, yields -1 instead of throwing,
		// which lets await poll a list before its data arrive.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (showing(adapter.getView(i, null, list), words) != null) {
				return i;
			}
		}
		return -1;
	}

	private static View rowView(ListView list, String words) {
		// Callers await or assert the row first, since a missing row would pass -1 to getView.
		return list.getAdapter().getView(row(list, words), null, list);
	}

	private static String token(String login) throws IOException, JSONException {
		// Logs in directly with the shared password and returns the token. The login is appended
		// raw, which is how one test slips an extra company_id parameter into the form body.
		return new JSONObject(post(HttpAddress.LOGIN, "password=123456&email=" + login)).getJSONObject("data").getString("token");
	}

	/** One's conversation relation_id as the stand-in lists it (MINE), or null. */
	private static JSONObject conversation(String token, String relationId) throws Exception {
		// Asks for up to 50 conversations and returns the one with a matching relation_id. A
		// conversation deleted for this member therefore comes back null.
		JSONArray rows = new JSONObject(post(HttpAddress.MINE, "n=50&token=" + token)).getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			if (relationId.equals(rows.getJSONObject(i).getString("relation_id"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static String unread(String token, String relationId) {
		try {
			// A missing conversation makes getString fail on null. That failure and the checked
			// JSON and IO exceptions all become an AssertionError, so the helper can run inside
			// await lambdas.
			return conversation(token, relationId).getString("unread_total_num");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The unread count that a conversation's row shows ("0" when it shows none). */
	private static String badge(View row) {
		TextView count = (TextView) row.findViewById(R.id.content_unreadnums);
		// A hidden badge means no unread letters. It is reported as "0" so it compares directly
		// with the server's unread_total_num string.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
	}

	private static PersonMessageList conversations(String account, String memberId) throws Exception {
		MainActivity main = home(account);
		openModule(main, memberId, R.string.person_message);
		// Opens the letters module from the member's grid and builds the conversation list from
		// the intent it started.
		return Robolectric.buildActivity(PersonMessageList.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the row of the conversation list that shows the words and opens the chat that it starts. */
	private static PersonMessageAct openChat(PersonMessageList list, String words) throws Exception {
		ListView rows = list.list_view.getRefreshableView();
		// The row must be above 0 because position 0 is the pull-to-refresh header.
		await(words + " is listed", () -> row(rows, words) > 0);
		int position = row(rows, words);
		rows.performItemClick(null, position, position);
		return Robolectric.buildActivity(PersonMessageAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The intent that the screen started for a result (taken off both lists of started intents). */
	private static Intent started(Activity screen) {
		// Robolectric records an activity started for a result in both queues. Popping the plain
		// queue first keeps a later getNextStartedActivity from returning this request again.
		shadowOf(screen).getNextStartedActivity();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The camera (or crop) app hands back a picture for the request that the screen started. */
	private static void handBackPicture(Activity screen) {
		Intent asked = started(screen);
		// A 120 by 120 bitmap filled with one color goes back in the data extra, the shape of a
		// camera thumbnail result. The file the app then writes is what later gets compared with
		// the server's copy.
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	@Test
	public void theConversationListShowsUnreadLettersAndTheChatPagesBackAndMarksThemRead() throws Exception {
		String token = token("zhangsan");
		// The server's unread count for relation 1 is read before the list opens, since opening
		// the chat later clears it.
		String before = unread(token, "1");
		PersonMessageList list = conversations("zhangsan", "101");
		ListView rows = list.list_view.getRefreshableView();
		await("the conversations are listed", () -> row(rows, "李四") > 0 && row(rows, "王五") > 0);
		assertEquals(before, badge(rowView(rows, "李四")));

		PersonMessageAct chat = openChat(list, "李四");
		ListView letters = chat.privateletter_list;
		// The first page fills the chat with 11 adapter rows. The older letter stays absent until
		// the head view is tapped to load earlier letters.
		await("the newest letters are shown", () -> letters.getAdapter() != null && letters.getAdapter().getCount() == 11);
		assertEquals(-1, row(letters, "张经理，周报已经发到邮箱了"));
		chat.headview.performClick();
		await("the older letters are added", () -> row(letters, "张经理，周报已经发到邮箱了") > 0);
		// Only having the chat open marks the letters read, so the server's count for relation 1
		// drops to "0".
		await("the stand-in has them read", () -> "0".equals(unread(token, "1")));
		assertEquals("李四", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aLetterAndAPictureSentShowUnreadInTheReceiversListAndChat() throws Exception {
		String zhangsan = token("zhangsan");
		// The count is taken on member 101's side before member 102 sends, so each send must raise
		// it by exactly one: from 3 it goes to 4, then to 5.
		int before = Integer.parseInt(unread(zhangsan, "1"));
		PersonMessageAct chat = openChat(conversations("lisi", "102"), "张三");
		await("the chat is loaded", () -> chat.adapter != null);
		((EditText) chat.findViewById(R.id.person_msn_content)).setText("周五下午开会");
		chat.findViewById(R.id.person_msn_send).performClick();
		await("the letter is stored unread", () -> Integer.parseInt(unread(zhangsan, "1")) == before + 1);
		chat.findViewById(R.id.person_msn_image_media).performClick();
		// Item 1 of the media chooser starts the camera request that handBackPicture answers. The
		// picture is then sent with the same send button as text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		handBackPicture(chat);
		chat.findViewById(R.id.person_msn_send).performClick();
		await("both are stored unread", () -> Integer.parseInt(unread(zhangsan, "1")) == before + 2);
		JSONObject last = conversation(zhangsan, "1");
		// The conversation's last entry is the picture, with the fixed share marker as content.
		// Its thumb_img_url names the server's stored file, whose bytes must equal the
		// pic_cake.jpg the app wrote locally.
		assertEquals("#分享图片#", last.getString("content"));
		String picture = last.getString("thumb_img_url");
		File sent = new File(Environment.getExternalStorageDirectory(), "ProjectK/imagecakes/pic_cake.jpg");
		assertArrayEquals(Files.readAllBytes(sent.toPath()), server.file(picture));

		PersonMessageList list = conversations("zhangsan", "101");
		ListView rows = list.list_view.getRefreshableView();
		// The receiver's row is found by the picture marker because each conversation row shows
		// its last message. Its badge shows both new letters.
		await("the receiver's list shows the picture last", () -> row(rows, "#分享图片#") > 0);
		assertEquals(String.valueOf(before + 2), badge(rowView(rows, "#分享图片#")));
		PersonMessageAct received = openChat(list, "#分享图片#");
		await("the receiver's chat shows the letter", () -> received.privateletter_list.getAdapter() != null
				&& row(received.privateletter_list, "周五下午开会") > 0);
		// The image loader fetches the thumbnail by its relative path prefixed with the base
		// address, so a hit on that URL shows it was requested.
		await("the picture is loaded from the stand-in", () -> server.hits(HttpAddress.GL_ADDRESS + picture) > 0);
		ListView letters = received.privateletter_list;
		// Tapping the sender's avatar in a received letter opens that member's profile, with
		// UserID "102" in the intent.
		rowView(letters, "周五下午开会").findViewById(R.id.privateletter_left_ima).performClick();
		assertEquals("102", shadowOf(received).getNextStartedActivity().getStringExtra("UserID"));
		await("the stand-in has them read", () -> "0".equals(unread(zhangsan, "1")));
	}

	@Test
	public void aLongPressDeletesAConversationForOneselfOnly() throws Exception {
		PersonMessageList list = conversations("zhangsan", "101");
		ListView rows = list.list_view.getRefreshableView();
		await("the conversations are listed", () -> row(rows, "王五") > 0);
		int position = row(rows, "王五");
		// The long-click listener is called directly with a null view, and dialog item 0 deletes.
		// The row vanishes locally at once, while the server's answer arrives later as a toast.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(-1, row(rows, "王五"));
		await("the stand-in answers", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		// The conversation is gone for member 101 but still listed for wangwu, whose login adds
		// company_id to the email parameter.
		assertNull(conversation(token("zhangsan"), "2"));
		assertNotNull(conversation(token("wangwu&company_id=1"), "2"));
	}

	@Test
	public void writingToOneselfIsRefusedAndResentOnRequestAndAnEmptyLetterIsNotSent() throws Exception {
		PersonMessageList list = conversations("zhangsan", "101");
		list.findViewById(R.id.importation_btn).performClick();
		Intent picker = started(list);
		SortModel me = new SortModel();
		me.setMember_id("101");
		me.setMember_name("张三");
		HashSet<SortModel> picked = new HashSet<SortModel>();
		picked.add(me);
		// The picker's answer is a HashSet of SortModel under selectMembers. Here it holds only
		// the member itself, and the list screen then opens a chat with that selection.
		shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectMembers", picked));
		PersonMessageAct chat = Robolectric.buildActivity(PersonMessageAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
		String refused = chat.getString(R.string.error_40002);
		await("the empty chat is shown", () -> chat.adapter != null);
		// The send with empty text must not reach the server, so after the one non-empty send the
		// hit count rises by exactly one.
		int sends = server.hits(HttpAddress.SEND_LETTER);
		chat.findViewById(R.id.person_msn_send).performClick();
		((EditText) chat.findViewById(R.id.person_msn_content)).setText("自己");
		chat.findViewById(R.id.person_msn_send).performClick();
		await("the letter is refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sends + 1, server.hits(HttpAddress.SEND_LETTER));
		// The refused letter is never stored on the server, yet it stays in the chat with its
		// failed marker visible.
		assertTrue(server.rows("letters").indexOf("自己") < 0);
		View failed = rowView(chat.privateletter_list, "自己").findViewById(R.id.person_message_adapter_send_failed);
		assertEquals(View.VISIBLE, failed.getVisibility());
		failed.performClick();
		// Idling the main looper runs the posted work, so the resend dialog exists before it is
		// fetched. Confirming it makes a second send request.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认重发该消息", shadowOf(resend).getMessage().toString());
		resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("the letter is sent again", () -> server.hits(HttpAddress.SEND_LETTER) == sends + 2);
	}

	@Test
	public void theOwnProfileShowsTheMemberAndUploadsANewAvatarAndPicksABackground() throws Exception {
		MainActivity main = home("zhangsan");
		// GlobalVar.UserInfo is filled asynchronously after login, so the avatar tap waits until
		// it holds member 101.
		await("the profile arrives", () -> "101".equals(cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id));
		main.findViewById(R.id.main_img_avator).performClick();
		PersonInfoAct profile = Robolectric.buildActivity(PersonInfoAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("张三", profile.getTitleTextView().getText().toString());
		assertEquals("研发部", ((TextView) profile.findViewById(R.id.person_info_dp_text)).getText().toString());
		assertEquals("120", ((TextView) profile.findViewById(R.id.integration)).getText().toString());

		// With storage removed, menu item 1 is refused with the no-SD-card toast. After
		// remounting, the same item goes on to the picture requests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		profile.findViewById(R.id.person_info_unincon).performClick();
		ListView menu = firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		menu.performItemClick(null, 1, 1);
		assertEquals(profile.getString(R.string.toas_public_sdcard_null), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu.performItemClick(null, 1, 1);
		// Two pictures are handed back, one for the camera request and one for the crop request it
		// leads to. The avatar path the server then stores starts with upload/, and its bytes
		// match the local useravatar.jpg.
		handBackPicture(profile);
		handBackPicture(profile);
		String token = token("zhangsan");
		await("the avatar is uploaded", () -> userInfo(token, "avatar").startsWith("upload/"));
		File avatar = new File(Environment.getExternalStorageDirectory(), "ProjectK/imagecakes/useravatar.jpg");
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), server.file(userInfo(token, "avatar")));

		profile.findViewById(R.id.title_imagebag).performClick();
		// Menu item 2 opens the background album. Tapping the first cell of a group finishes it
		// with a result code, which is forwarded to the profile so it saves the chosen path.
		firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
		Intent album = started(profile);
		UerIconAct icons = Robolectric.buildActivity(UerIconAct.class, album).setup().get();
		ListView groups = (ListView) icons.findViewById(R.id.person_info_icon_bg);
		await("the backgrounds are listed", () -> row(groups, "自然") >= 0);
		firstOf(rowView(groups, "自然"), GridView.class).performItemClick(null, 0, 0);
		shadowOf(profile).receiveResult(album, shadowOf(icons).getResultCode(), null);
		await("the background is set", () -> "static/person/bg/nature1.png".equals(userInfo(token, "background_images")));
		await("it is shown from the stand-in", () -> server.hits(HttpAddress.GL_ADDRESS + "static/person/bg/nature1.png") > 0);
	}

	private static String userInfo(String token, String key) {
		try {
			// Reads one field of the token owner's profile, wrapping any failure in AssertionError
			// so it can be polled inside await.
			return new JSONObject(post(HttpAddress.GET_USERINFO, "token=" + token)).getJSONObject("data").getString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theScoreRankingListsTheCompanyByScoreAndOpensAColleaguesProfileToCallAndWrite() throws Exception {
		MainActivity main = home("zhangsan");
		main.findViewById(R.id.rb_more).performClick();
		// The more page's views are set up by posted work, so the looper is idled before its
		// score-list entry is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_set_scorelist).performClick();
		PersonScoreList ranking = Robolectric.buildActivity(PersonScoreList.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView rows = ranking.mListView.getRefreshableView();
		await("the ranking is shown", () -> row(rows, "王五") > 0);
		// Order is checked by adapter positions, with the highest score first.
		assertTrue(row(rows, "李四") < row(rows, "张三") && row(rows, "张三") < row(rows, "王五"));
		View top = rowView(rows, "李四");
		assertEquals("300", ((TextView) top.findViewById(R.id.person_scorelist_score)).getText().toString());
		// After the top row's score and two description fields are checked, a pull-up finds an
		// empty page and shows the no-more-data toast.
		assertEquals("120", ((TextView) top.findViewById(R.id.person_score_desc)).getText().toString());
		assertEquals("2", ((TextView) top.findViewById(R.id.person_score_desc1)).getText().toString());
		ranking.mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
		ranking.mListView.setRefreshing();
		await("the next page is empty", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

		int position = row(rows, "李四");
		rows.performItemClick(null, position, position);
		PersonInfoAct profile = Robolectric.buildActivity(PersonInfoAct.class, shadowOf(ranking).getNextStartedActivity()).setup().get();
		await("the colleague's data are shown", () -> "李四".equals(profile.getTitleTextView().getText().toString()));
		assertEquals("工程师", ((TextView) profile.findViewById(R.id.person_info_post_text)).getText().toString());
		assertEquals("男", ((TextView) profile.findViewById(R.id.person_info_sex_text)).getText().toString());
		// Tapping the number starts ACTION_DIAL with a tel: URI, which only opens the dialer and
		// places no call.
		profile.findViewById(R.id.person_info_mobile_text).performClick();
		Intent dial = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		// On a colleague's profile, the view id that changed one's own avatar opens a chat with
		// that colleague instead.
		profile.findViewById(R.id.person_info_unincon).performClick();
		PersonMessageAct chat = Robolectric.buildActivity(PersonMessageAct.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		await("the chat with the colleague is shown", () -> chat.privateletter_list.getAdapter() != null
				&& row(chat.privateletter_list, "谢谢经理") > 0);
		assertEquals("李四", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void personnelFilesShowAColleaguesCardAndChangesToAnAdminOnly() throws Exception {
		MainActivity main = home("zhangsan");
		// The member list as the directory left it in the cache (the directory's SEARTECH_PERSON is the contacts area's).
		JSONArray members = new JSONArray();
		for (String id : new String[] { "101", "102", "103" }) {
			// Each member's profile is fetched with a fresh token and gathered into an array. That
			// array is then written to cache slot 0 wrapped in a code-0 list response, after one
			// read of the same slot.
			members.put(new JSONObject(post(HttpAddress.GET_USERINFO, "member_id=" + id + "&token=" + token("zhangsan"))).getJSONObject("data"));
		}
		Cakecontrol.getMemberscake(main, 0);
		Cakecontrol.setMembersCake(main, new JSONObject().put("code", 0).put("data", members).toString(), 0);
		openModule(main, "101", R.string.main_center_personelmanager);
		PersonelListAct list = Robolectric.buildActivity(PersonelListAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.micro_chat_memberlist);
		assertEquals(3, rows.getAdapter().getCount());
		((EditText) list.findViewById(R.id.filter_edit)).setText("李");
		// Typing into the filter narrows the adapter from three rows to the one match straight
		// away, and position 0 then opens it.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		PersonelMainFragAct files = Robolectric.buildActivity(PersonelMainFragAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
		View root = files.getWindow().getDecorView();
		ExpandableListView card = (ExpandableListView) root.findViewById(R.id.contacts_group_listview);
		await("the card is shown", () -> card.getExpandableListAdapter() != null);
		// Card values are read by group and child index from the expandable adapter. Group 3 child
		// 7 stays masked until the viewing password is entered.
		assertNotNull(showing(card.getExpandableListAdapter().getChildView(0, 1, false, null, card), "A002"));
		assertNotNull(showing(card.getExpandableListAdapter().getChildView(2, 0, false, null, card), "男"));
		assertNotNull(showing(card.getExpandableListAdapter().getChildView(3, 7, false, null, card), "输入密码查看"));
		await("the position changes are shown", () -> inLists(root, "助理工程师 → 工程师"));
		View ensure = root.findViewById(R.id.bt_ensure);
		// Two password boxes share one id, so each is found from the parent of its own button. A
		// wrong password toasts an error and leaves the value masked.
		EditText cardPassword = (EditText) ((View) ensure.getParent()).findViewById(R.id.edt_psd);
		cardPassword.setText("000000");
		ensure.performClick();
		assertEquals("查看密码错误", ShadowToast.getTextOfLatestToast());
		cardPassword.setText("123456");
		ensure.performClick();
		assertNotNull(showing(card.getExpandableListAdapter().getChildView(3, 7, false, null, card), "10000"));

		((EditText) ((View) root.findViewById(R.id.bt_ok).getParent()).findViewById(R.id.edt_psd)).setText("123456");
		root.findViewById(R.id.bt_ok).performClick();
		await("the wage changes are shown", () -> inLists(root, "6000 → 8000"));

		JSONObject refused = new JSONObject(post(HttpAddress.PERSONELMANAGER_CARD, "view_member_id=102&token=" + token("lisi")));
		// Member 102 is refused the card with code 40003. The wait then confirms the grid has
		// loaded, by finding the letters cell, before asserting that the personnel cell is absent.
		assertEquals(40003, refused.getInt("code"));
		MainActivity other = home("lisi");
		await("lisi's grid is shown", () -> "102".equals(cn.com.pelrovio.projectk.gl.GlobalVar.UserInfo.member_id)
				&& showing(other.getWindow().getDecorView(), other.getString(R.string.person_message)) != null);
		assertNull(showing(other.getWindow().getDecorView(), other.getString(R.string.main_center_personelmanager)));
	}

	/** Whether a list under root has a row that shows the words. */
	private static boolean inLists(View root, String words) {
		// ExpandableListView is skipped, so only the flat change lists are searched, never the
		// card.
		if (root instanceof ListView && !(root instanceof ExpandableListView) && row((ListView) root, words) >= 0) {
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (inLists(((ViewGroup) root).getChildAt(i), words)) {
				return true;
			}
		}
		return false;
	}

	/** The phone's address book, as the contacts provider gives it. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes whatever projection the app asks for and fills it by position, so
			// the name must come first and the number second. The third contact has no number, and
			// the upload test expects it to be left out.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { "赵六", "13900000006" });
			rows.addRow(new Object[] { "钱七", "13900000007" });
			rows.addRow(new Object[] { "无号码", null });
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	@Test
	public void theMainScreenAndTheContactsScreenAskToUploadThePhonesContactsAndTheStandInKeepsThem() throws Exception {
		// Registering PhoneBook under the contacts authority routes the app's contact queries to
		// it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		MainActivity main = home("zhangsan");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.upload_contact_message), shadowOf(ask).getMessage().toString());
		// Declining on the main screen uploads nothing. After the dialog record is reset, a second
		// main screen shows no dialog, so the refusal is remembered.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, Cakecontrol.getContactCount(main));
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The contacts screen asks on its own. Accepting uploads only the two contacts with
		// numbers, in cursor order and each owned by member 101, with a single hit on the
		// endpoint.
		openModule(main, "101", R.string.main_center_users);
		Robolectric.buildActivity(ContactsAct.class, shadowOf(main).getNextStartedActivity()).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("the upload is answered", () -> main.getString(R.string.upload_contact_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Cakecontrol.getContactCount(main));
		JSONArray kept = new JSONArray(server.rows("phone_contacts"));
		assertEquals(2, kept.length());
		assertEquals("赵六", kept.getJSONObject(0).getString("member_name"));
		assertEquals("13900000007", kept.getJSONObject(1).getString("mobile"));
		assertEquals("101", kept.getJSONObject(1).getString("owner_id"));
		assertEquals(1, server.hits(UPLOAD_CONTACT));
	}
}
