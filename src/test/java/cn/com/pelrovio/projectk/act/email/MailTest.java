/*
 * Tests the micro-mail screens under Robolectric: the entrance, its three boxes, a mail's detail,
 * writing, replying, forwarding, drafts, attachments and the feed's mail entry. Before each test
 * the server is restarted from its seed and external storage is mounted, so mail moved by one test
 * is back for the next. The helpers chain as a person would go: entrance() logs in and opens mail,
 * box() opens a box, open() taps a mail and detail() waits until its body is shown. Results are
 * checked on the screens and, through mails(), mail() and detail(String, ...), in what the server
 * returns for any member's token. Pictures answers the media queries that camera and gallery
 * results lead to.
 */
package cn.com.pelrovio.projectk.act.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

public class MailTest extends AppTestBase {

	/** The phone's pictures: the camera's new one and the gallery's, each row naming the file that the test put there. */
	public static class Pictures extends ContentProvider {
		/**
		 * Set by the test to the path that a query should name; it is static because Robolectric
		 * creates the provider instance.
		 */
		static String photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION });
			// Orientation 0 means the picture needs no turning.
			cursor.addRow(new Object[] { photo, 0 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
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

	/** Each test starts from the seed (mail read, sent or deleted by one test stays so), with storage mounted. */
	@Before
	public void freshServerAndStorage() throws Exception {
		// The old server is stopped before a new one is started from the seed and stored in the
		// shared field that the helpers use.
		server.stop();
		server = new cn.com.pelrovio.projectk.server.OfficeServer().start();
		// Downloads and attachments are read from and written to external storage, which must
		// count as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs zhangsan in and opens mail from the home grid. */
	private static Act_EmailEntrance entrance() throws Exception {
		MainActivity main = home("zhangsan");
		openModule(main, "101", R.string.wei_email);
		// awaitStarted gives the intent that the grid tap started; building the entrance from that
		// intent keeps its extras.
		Intent intent = awaitStarted(main);
		assertEquals(Act_EmailEntrance.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Act_EmailEntrance.class, intent).setup().get();
	}

	/** A box of the entrance (inbox, sent box or drafts), as its row opens it. */
	private static Act_EmailList box(Act_EmailEntrance entrance, int row) throws Exception {
		// row is a view id of the entrance (inbox, sent box or drafts), not a list position;
		// getNextStartedActivity takes the intent that its click started.
		entrance.findViewById(row).performClick();
		return Robolectric.buildActivity(Act_EmailList.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
	}

	private static ListView list(Act_EmailList box) {
		return ((PullToRefreshListView) box.findViewById(R.id.public_listview)).getRefreshableView();
	}

	/** How many mails the list shows. */
	private static int count(ListView list) {
		// The list's adapter wraps the mail adapter together with header and footer views, so the
		// wrapped count is of mails only, for example 10 for the inbox's first page.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list position (header counted) of the mail with the subject, or -1. */
	private static int row(ListView list, String subject) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A new view is made for each position, so rows scrolled out of sight are searched
			// too; with the header at 0, the first mail is at 1.
			if (withText(list.getAdapter().getView(i, null, list), subject) != null) {
				return i;
			}
		}
		return -1;
	}

	private static View rowView(ListView list, String subject) {
		return list.getAdapter().getView(row(list, subject), null, list);
	}

	/** Pulls the list down (newer mail) or up (the next page), as a person would; the list allows both. */
	private static void pull(Act_EmailList box, boolean up) {
		PullToRefreshListView list = (PullToRefreshListView) box.findViewById(R.id.public_listview);
		// The list is set to pull one way only so that setRefreshing starts that direction's
		// refresh, and is then put back to BOTH for the next pull.
		assertEquals(Mode.BOTH, list.getMode());
		list.setMode(up ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
		list.setRefreshing();
		list.setMode(Mode.BOTH);
	}

	/** Opens a mail of the list as a tap on its row does. */
	private static Intent open(Act_EmailList box, String subject) {
		ListView list = list(box);
		int position = row(list, subject);
		// Position 0 is the header, so a mail's row is above 0.
		assertTrue(subject + " is listed", position > 0);
		// The row's view is passed along as a real tap would pass it; the intent started by the
		// tap is taken off the queue and returned.
		list.performItemClick(rowView(list, subject), position, position);
		return shadowOf(box).getNextStartedActivity();
	}

	private static Act_EmailDetial detail(Intent intent) throws Exception {
		Act_EmailDetial detail = Robolectric.buildActivity(Act_EmailDetial.class, intent).setup().get();
		WebView body = (WebView) detail.findViewById(R.id.email_detial_content);
		// The body is loaded with loadDataWithBaseURL once the detail request has answered; until
		// then the recorded load is null.
		await("the mail is shown", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
		return detail;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The token of another member of company 1, logged in as the app does. */
	private static String token(String account) throws Exception {
		// The same password serves every account logged in here; company_id picks the company,
		// since wangwu also logs in to company 2 elsewhere.
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456&company_id=1")).getJSONObject("data").getString("token");
	}

	/** A member's box (tab 0, 1 or 2) as the stand-in holds it, all of it. */
	private static JSONArray mails(String token, int tab) throws Exception {
		// Tab 0 is the inbox, 1 the sent box and 2 the drafts; perpage=100 fetches the whole box
		// as one page, and code 0 marks a good answer.
		JSONObject reply = new JSONObject(post(HttpAddress.WEIYOU_LIST, "token=" + token + "&tab=" + tab + "&perpage=100"));
		assertEquals(0, reply.getInt("code"));
		return reply.getJSONArray("data");
	}

	private static JSONObject mail(String token, int tab, String subject) throws Exception {
		JSONArray rows = mails(token, tab);
		for (int i = 0; i < rows.length(); i++) {
			if (subject.equals(rows.getJSONObject(i).getString("subject"))) {
				return rows.getJSONObject(i);
			}
		}
		// Null when no mail of the box has the subject, which the tests use to show a deletion or
		// that a draft reached no one.
		return null;
	}

	private static JSONObject detail(String token, int tab, String subject) throws Exception {
		// The mail's id is found in the box by its subject, so the mail must be in that box.
		JSONObject reply = new JSONObject(post(HttpAddress.WEIYOU_DETIAL, "token=" + token + "&tab=" + tab + "&micromail_id=" + mail(token, tab, subject).getString("micromail_id")));
		assertEquals(0, reply.getInt("code"));
		return reply.getJSONObject("data");
	}

	/** Picks people, departments, groups or external contacts (陈晓; any name when external) with the picker that the add button opens. */
	private static void pick(Act_EmailNew mail, int button, String... names) throws Exception {
		// The picker page for each name is chosen from the name alone.
		pick(mail, button, false, names);
	}

	private static void pick(Act_EmailNew mail, int button, boolean external, String... names) throws Exception {
		mail.findViewById(button).performClick();
		// This must directly follow the add button's click, since the picker's intent is taken off
		// the queue.
		Intent intent = shadowOf(mail).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, intent).setup().get();
		// Runs the main looper's pending work so that the pager's pages exist before their lists
		// are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) picker.findViewById(R.id.viewpager);
		android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
		for (String name : names) {
			// A name ending in 部 is a department (page 1), one ending in 组 is a group (page 2), 陈晓
			// or any name when external is set is an external contact (page 3), and every other
			// name is a colleague (page 0); for example, 市场部 goes to page 1, and 王五 with external
			// set goes to page 3.
			int page = name.endsWith("部") ? 1 : name.endsWith("组") ? 2 : name.equals("陈晓") || external ? 3 : 0;
			// Only the colleague page uses micro_chat_memberlist; the other three pages share
			// contacts_org_listview.
			ListView list = (ListView) pages.getItem(page).getView().findViewById(page == 0 ? R.id.micro_chat_memberlist : R.id.contacts_org_listview);
			await(name + " is listed", () -> row(list, name) >= 0);
			View row = list.getAdapter().getView(row(list, name), null, list);
			// A department is chosen by its title checkbox, not by a tap on its row.
			if (page == 1) {
				row.findViewById(R.id.menberselect_depart_title_checkbox).performClick();
			} else {
				list.performItemClick(row, row(list, name), row(list, name));
			}
		}
		picker.findViewById(R.id.title_right).performClick();
		// The picker's result is handed back to the mail; in the new-mail test a second pick adds
		// to the first, since recipients from both picks receive the mail.
		shadowOf(mail).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private static void okOfLatestDialog() {
		// The app's own dialogs carry their confirm button as pub_dialog_ok.
		ShadowDialog.getLatestDialog().findViewById(R.id.pub_dialog_ok).performClick();
	}

	/**
	 * The inbox shows ten mails a page, newest first, with an unread mark; a pull up loads the
	 * rest, a pull down brings newer mail to the top, and the search box filters what is already
	 * loaded.
	 */
	@Test
	public void theBoxesListTheirMailNewestFirstPageOnShowNewerMailAndSearch() throws Exception {
		Act_EmailEntrance entrance = entrance();
		Act_EmailList inbox = box(entrance, R.id.email_entrance_inbox);
		ListView list = list(inbox);
		await("the first page arrives", () -> count(list) == 10);
		assertEquals(1, row(list, "年终总结材料提交"));
		// The unread mark is VISIBLE for an unread mail and INVISIBLE for a read one.
		assertEquals(View.VISIBLE, rowView(list, "年终总结材料提交").findViewById(R.id.email_list_adp_isread).getVisibility());
		assertEquals(View.INVISIBLE, rowView(list, "移动端版本发布计划").findViewById(R.id.email_list_adp_isread).getVisibility());
		assertEquals(-1, row(list, "新员工入职安排"));
		pull(inbox, true);
		await("the next page follows", () -> count(list) == 12);
		// After the second page the twelfth mail is the last row, at 12 because the header takes
		// 0: the inbox holds 10 + 2 mails.
		assertEquals(12, row(list, "新员工入职安排"));
		pull(inbox, true);
		// A third pull finds no more mail and only shows the toast.
		await("nothing more", () -> ShadowToast.showedToast("没有更多数据!"));
		// A mail that lisi sends now comes on top at the next pull-down.
		post(HttpAddress.WEIYOU_SEND, "token=" + token("lisi") + "&send_to_ids=101&subject=服务器维护通知&content=今晚十点维护");
		pull(inbox, false);
		// The new mail lands at position 1, above the other twelve, which makes 13.
		await("the new mail comes on top", () -> row(list, "服务器维护通知") == 1);
		assertEquals(13, count(list));
		// The search box filters the loaded mail by subject, name or date.
		((EditText) inbox.findViewById(R.id.email_list_serch)).setText("报销");
		// Search works on the loaded mail without a request, so the count changes at once: one
		// mail matches the subject word, three match the sender's name, and an empty search brings
		// all 13 back.
		assertEquals(1, count(list));
		assertEquals(1, row(list, "差旅报销单据"));
		((EditText) inbox.findViewById(R.id.email_list_serch)).setText("王五");
		assertEquals(3, count(list));
		((EditText) inbox.findViewById(R.id.email_list_serch)).setText("");
		assertEquals(13, count(list));

		ListView sent = list(box(entrance, R.id.email_entrance_sendbox));
		await("the sent mail arrives", () -> count(sent) == 2);
		assertEquals(1, row(sent, "项目周报"));
		// The sent row lists its recipients joined by ";", with a group marked (群组).
		assertTrue(withText(rowView(sent, "项目周报"), "收件人:李四;移动办公项目组(群组)") != null);
		ListView drafts = list(box(entrance, R.id.email_entrance_draftbox));
		await("the draft arrives", () -> count(drafts) == 1);
		assertEquals(1, row(drafts, "季度计划草稿"));
	}

	/**
	 * Opening an unread mail shows its body, sender, subject, recipients and attachment count, and
	 * turns is_read from 0 to 1 on the server.
	 */
	@Test
	public void readingAMailShowsItsBodyRecipientsAndAttachmentsAndMarksItRead() throws Exception {
		Act_EmailList inbox = box(entrance(), R.id.email_entrance_inbox);
		await("the inbox arrives", () -> count(list(inbox)) == 10);
		String me = Login_util.getInstance().getToken(inbox);
		assertEquals(0, mail(me, 0, "年终总结材料提交").getInt("is_read"));
		Act_EmailDetial detail = detail(open(inbox, "年终总结材料提交"));
		// The body reaches the WebView as the HTML that the server holds, unchanged.
		assertEquals("<p>请于本周五前提交年终总结材料。</p>", shadowOf((WebView) detail.findViewById(R.id.email_detial_content)).getLastLoadDataWithBaseURL().data);
		assertEquals("李四", text(detail, R.id.email_detial_publisher));
		assertEquals("年终总结材料提交", text(detail, R.id.email_detial_title_title));
		assertTrue(text(detail, R.id.report_new_sender).contains("张三"));
		assertTrue(text(detail, R.id.report_new_copyto).contains("王五"));
		assertEquals("附件数：1", text(detail, R.id.email_detial_title_added));
		assertEquals(1, mail(me, 0, "年终总结材料提交").getInt("is_read"));
		// The recipients fold away and come back.
		detail.findViewById(R.id.email_detial_onfold).performClick();
		// The first tap on the fold button hides the recipient block, and the second tap shows it
		// again.
		assertEquals(View.GONE, detail.findViewById(R.id.email_detial_reciever_lay).getVisibility());
		detail.findViewById(R.id.email_detial_onfold).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.email_detial_reciever_lay).getVisibility());
	}

	/**
	 * Item 1 of the dialog that the attachment row opens starts ActFileDownLoad with the file's
	 * address; the file is saved under ProjectK/download/file on external storage and opens in an
	 * ACTION_VIEW viewer chosen by its MIME type.
	 */
	@Test
	public void anAttachmentIsDownloadedToStorageAndOpensInItsViewer() throws Exception {
		Act_EmailList inbox = box(entrance(), R.id.email_entrance_inbox);
		await("the inbox arrives", () -> count(list(inbox)) == 10);
		Act_EmailDetial detail = detail(open(inbox, "年终总结材料提交"));
		ListView files = (ListView) detail.findViewById(R.id.email_detial_content_added);
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		AlertDialog choice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(HttpAddress.GL_ADDRESS + "static/mail/1/年终总结.txt", intent.getStringExtra("DownLoadUrl"));
		byte[] served = "年终总结材料清单：1. 工作总结 2. 明年计划".getBytes("UTF-8");
		// Two runs: the first downloads the file, and the second finds it already there and must
		// leave its bytes as served.
		for (int run = 0; run < 2; run++) {
			// A second open finds the file downloaded and keeps it as it is.
			ActFileDownLoad download = Robolectric.buildActivity(ActFileDownLoad.class, intent).setup().get();
			await("downloaded", () -> text(download, R.id.downloaded_txt_size).contains("下载完成"));
			File file = new File(Environment.getExternalStorageDirectory(), "ProjectK/download/file/年终总结.txt");
			assertArrayEquals(served, Files.readAllBytes(file.toPath()));
			// The tap is repeated inside the wait until a viewer has been started; peek leaves the
			// intent queued, so getNextStartedActivity below still takes it.
			await("the viewer opens it", () -> {
				download.findViewById(R.id.downloaded_img).performClick();
				return shadowOf(download).peekNextStartedActivity() != null;
			});
			Intent view = shadowOf(download).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// text/plain follows from the file's .txt ending.
			assertEquals("text/plain", view.getType());
			assertEquals(file.getPath(), view.getData().getPath());
		}
		// A file the server does not have gets the invalid-address toast and closes the download
		// screen.
		Intent bad = new Intent().putExtra("DownLoadUrl", HttpAddress.GL_ADDRESS + "static/mail/1/none.txt").putExtra("FileName", "none.txt");
		ActFileDownLoad download = Robolectric.buildActivity(ActFileDownLoad.class, bad).setup().get();
		await("a bad address is told", () -> ShadowToast.showedToast("无效文件地址"));
		assertTrue(download.isFinishing());
	}

	/**
	 * A mail deleted by a long press or from its detail leaves the list at once and leaves this
	 * member's inbox on the server, but stays in the sender's sent box.
	 */
	@Test
	public void aMailIsDeletedFromTheListOrTheDetailAndLeavesOnlyThatBox() throws Exception {
		Act_EmailList inbox = box(entrance(), R.id.email_entrance_inbox);
		ListView list = list(inbox);
		await("the inbox arrives", () -> count(list) == 10);
		String me = Login_util.getInstance().getToken(inbox);
		// The long-click listener is called directly with the mail's position; the OK of the
		// confirm dialog then deletes the mail.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "差旅报销单据"), 0);
		okOfLatestDialog();
		assertEquals(-1, row(list, "差旅报销单据"));
		// mail() throws checked exceptions, which the wait's lambda may not throw, so they are
		// rethrown as AssertionError.
		await("the stand-in drops it", () -> {
			try {
				return mail(me, 0, "差旅报销单据") == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		String lisi = token("lisi");
		assertTrue(mail(lisi, 1, "差旅报销单据") != null);

		Intent intent = open(inbox, "市场活动方案");
		Act_EmailDetial detail = detail(intent);
		detail.findViewById(R.id.email_detial_delete).performClick();
		await("the detail closes", detail::isFinishing);
		// The detail finishes with OperateCode set to OPERATE_CODE_DELETE, and handing that result
		// to the inbox removes the row there.
		assertEquals(Act_EmailDetial.OPERATE_CODE_DELETE, shadowOf(detail).getResultIntent().getIntExtra("OperateCode", 0));
		shadowOf(inbox).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(-1, row(list, "市场活动方案"));
		assertNull(mail(me, 0, "市场活动方案"));
		assertTrue(mail(token("wangwu"), 1, "市场活动方案") != null);

		// A mail already deleted elsewhere is refused, and the app says so.
		String id = mail(me, 0, "客户拜访纪要").getString("micromail_id");
		assertEquals(0, new JSONObject(post(HttpAddress.WEIYOU_DELETE, "token=" + me + "&tab=0&ids=" + id)).getInt("code"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "客户拜访纪要"), 0);
		okOfLatestDialog();
		await("the refusal is shown", () -> inbox.getString(R.string.error_12501).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Position 1 of a filtered list names the mail shown there, not the mail that was at 1 before
	 * filtering.
	 */
	@Test
	public void aMailFoundBySearchIsTheOneDeleted() throws Exception {
		Act_EmailList inbox = box(entrance(), R.id.email_entrance_inbox);
		ListView list = list(inbox);
		await("the inbox arrives", () -> count(list) == 10);
		String me = Login_util.getInstance().getToken(inbox);
		// Unfiltered, this mail sits below position 1, so deleting position 1 hits it only because
		// the filter is applied.
		assertTrue(row(list, "差旅报销单据") > 1);
		((EditText) inbox.findViewById(R.id.email_list_serch)).setText("差旅报销");
		assertEquals(1, row(list, "差旅报销单据"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		okOfLatestDialog();
		await("the stand-in drops that mail", () -> {
			try {
				return mail(me, 0, "差旅报销单据") == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		((EditText) inbox.findViewById(R.id.email_list_serch)).setText("");
		// With the search cleared, 9 of the 10 loaded mails remain.
		assertEquals(9, count(list));
		assertEquals(-1, row(list, "差旅报销单据"));
	}

	/**
	 * Items 0, 1 and 2 of the reply menu are reply, reply all and forward, and each opens a new
	 * mail filled from the one shown.
	 */
	@Test
	public void replyReplyAllAndForwardPrefillTheNewMailAndAForwardKeepsTheAttachment() throws Exception {
		Act_EmailList inbox = box(entrance(), R.id.email_entrance_inbox);
		await("the inbox arrives", () -> count(list(inbox)) == 10);
		Act_EmailDetial detail = detail(open(inbox, "移动端版本发布计划"));
		String[] to = new String[3];
		String[] cc = new String[3];
		String[] subject = new String[3];
		for (int choice = 0; choice < 3; choice++) {
			detail.findViewById(R.id.email_detial_reply).performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			ListView items = (ListView) menu.findViewById(R.id.pub_listitem_dialog_list);
			items.performItemClick(null, choice, choice);
			Act_EmailNew reply = Robolectric.buildActivity(Act_EmailNew.class, shadowOf(detail).getNextStartedActivity()).setup().get();
			to[choice] = text(reply, R.id.report_new_sender).trim();
			cc[choice] = text(reply, R.id.report_new_copyto).trim();
			subject[choice] = text(reply, R.id.report_new_title);
		}
		// Reply goes to the sender alone with the subject unchanged, reply all also copies the
		// other recipient, and forward leaves the recipients empty and puts FW: before the
		// subject.
		assertEquals("赵六", to[0]);
		assertEquals("", cc[0]);
		assertEquals("移动端版本发布计划", subject[0]);
		assertEquals("赵六", to[1]);
		assertEquals("李四", cc[1]);
		assertEquals("", to[2]);
		assertEquals("FW:移动端版本发布计划", subject[2]);

		Act_EmailDetial withFile = detail(open(inbox, "年终总结材料提交"));
		withFile.findViewById(R.id.email_detial_reply).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_listitem_dialog_list)).performItemClick(null, 2, 2);
		Act_EmailNew forward = Robolectric.buildActivity(Act_EmailNew.class, shadowOf(withFile).getNextStartedActivity()).setup().get();
		// A forward shows the forwarded mail's sender and attachment count in its own block.
		assertEquals(View.VISIBLE, forward.findViewById(R.id.email_new_zhuanfacontent_lay).getVisibility());
		assertEquals("李四", text(forward, R.id.email_new_zhuanfacontent_from));
		assertEquals("附件数:1", text(forward, R.id.email_new_zhuanfacontent_addfiletext));
		pick(forward, R.id.report_new_send_add, "赵六");
		((EditText) forward.findViewById(R.id.email_detial_content)).setText("请参考");
		forward.findViewById(R.id.title_right).performClick();
		await("sent", forward::isFinishing);
		// The forwarded mail, as its recipient sees it, starts with the new text, still holds the
		// original body and keeps the attachment.
		JSONObject got = detail(token("zhaoliu"), 0, "FW:年终总结材料提交");
		assertTrue(got.getString("content").startsWith("请参考"));
		assertTrue(got.getString("content").contains("请于本周五前提交年终总结材料。"));
		assertEquals("年终总结.txt", got.getJSONArray("files").getJSONObject(0).getString("file_name"));
	}

	/**
	 * A new mail needs a recipient; it goes to a colleague, a department, a group and external
	 * contacts, takes a file from the file browser but refuses one of 4 MB, and each member
	 * reached gets it unread along with a feed message.
	 */
	@Test
	public void aNewMailReachesPeopleDepartmentsGroupsWithItsAttachmentAndNotifiesThem() throws Exception {
		Act_EmailEntrance entrance = entrance();
		entrance.findViewById(R.id.title_right).performClick();
		Act_EmailNew mail = Robolectric.buildActivity(Act_EmailNew.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
		mail.findViewById(R.id.title_right).performClick();
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		pick(mail, R.id.report_new_send_add, "李四", "市场部", "摄影兴趣组", "陈晓");
		// 王五 of company 2, once he has agreed to zhangsan's request, is an external contact too.
		String other = new JSONObject(post(HttpAddress.LOGIN, "email=wangwu&password=123456&company_id=2")).getJSONObject("data").getString("token");
		// type=0 for member_id 101 is the answer that makes company 2's wangwu an external contact
		// of the sender, so he is listed on the picker's external page.
		assertEquals(0, new JSONObject(post(HttpAddress.CONTACT_AGREE_OR_CANCEL, "token=" + other + "&member_id=101&type=0")).getInt("code"));
		pick(mail, R.id.report_new_send_add, true, "王五");
		((EditText) mail.findViewById(R.id.report_new_title)).setText("年会节目安排");
		((EditText) mail.findViewById(R.id.email_detial_content)).setText("请各位报名\n周五截止");
		// A file from the file browser; one of 4 MB is refused.
		File root = Environment.getExternalStorageDirectory();
		File plan = new File(root, "plan.txt");
		Files.write(plan.toPath(), "节目单".getBytes("UTF-8"));
		File big = new File(root, "big.zip");
		// 4 * 1024 * 1024 = 4194304 bytes, which the app refuses to attach.
		Files.write(big.toPath(), new byte[4 * 1024 * 1024]);
		mail.findViewById(R.id.email_detial_add).performClick();
		// Item 2 of the attachment dialog starts the file browser.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent browse = shadowOf(mail).getNextStartedActivityForResult().intent;
		ActDocList files = Robolectric.buildActivity(ActDocList.class, browse).setup().get();
		ListView shown = (ListView) files.findViewById(R.id.act_doclist_list);
		shown.performItemClick(null, row(shown, "plan.txt"), 0);
		// The browser's own result adds plan.txt; the big file is then handed in as a second
		// result on the same request, with its path in "data".
		shadowOf(mail).receiveResult(browse, Activity.RESULT_OK, shadowOf(files).getResultIntent());
		shadowOf(mail).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("data", big.getPath()));
		assertEquals("所传文件不能超过4M", ShadowToast.getTextOfLatestToast());
		// Only plan.txt is kept, so the grid holds one attachment.
		assertEquals(1, ((GridView) mail.findViewById(R.id.email_detial_content_added)).getAdapter().getCount());
		mail.findViewById(R.id.title_right).performClick();
		await("sent", () -> ShadowToast.showedToast("操作成功"));
		assertTrue(mail.isFinishing());

		// Each member reached has it unread in the inbox, with a feed message; the sender in the sent box.
		for (String account : new String[] { "lisi", "wangwu", "zhaoliu", "qianqi" }) {
			JSONObject got = mail(token(account), 0, "年会节目安排");
			assertTrue(account, got != null && got.getInt("is_read") == 0);
		}
		JSONObject sent = mail(Login_util.getInstance().getToken(entrance), 1, "年会节目安排");
		String sends = sent.getString("sends");
		// The two external contacts may come in either order, so both orders are accepted;
		// departments and groups are marked in the sends line.
		assertTrue(sends, sends.equals("李四;市场部(部门);摄影兴趣组(群组);陈晓;王五") || sends.equals("李四;市场部(部门);摄影兴趣组(群组);王五;陈晓"));
		JSONObject got = detail(token("lisi"), 0, "年会节目安排");
		// A line break typed in the body is sent as <br/>.
		assertEquals("请各位报名<br/>周五截止", got.getString("content"));
		JSONObject file = got.getJSONArray("files").getJSONObject(0);
		assertEquals("plan.txt", file.getString("file_name"));
		// The attachment is served at GL_ADDRESS plus its stored name, with the bytes of the file
		// that was picked.
		try (InputStream in = new URL(HttpAddress.GL_ADDRESS + file.getString("name")).openStream()) {
			assertEquals("节目单", new String(in.readAllBytes(), "UTF-8"));
		}
		String feed = post(HttpAddress.MESSAGE_MESSAGE_LIST, "token=" + token("lisi") + "&app_id=6");
		assertTrue(feed, feed.contains("年会节目安排"));
	}

	/** A picture file where the camera or the gallery keeps it. */
	private static String picture(String name) throws Exception {
		// Writes a 40 by 30 JPEG at quality 90 to the root of external storage and returns its
		// path.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/**
	 * Camera (item 0) and gallery (item 1) each start an activity for a result; the picture file
	 * is made and named in Pictures.photo before the result arrives, so the provider's answer then
	 * points at it.
	 */
	@Test
	public void picturesFromTheCameraAndTheGalleryAreSentAlong() throws Exception {
		// Registered before the screens open, so their media queries reach Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		Act_EmailEntrance entrance = entrance();
		entrance.findViewById(R.id.title_right).performClick();
		Act_EmailNew mail = Robolectric.buildActivity(Act_EmailNew.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
		pick(mail, R.id.report_new_send_add, "李四");
		((EditText) mail.findViewById(R.id.report_new_title)).setText("现场照片");
		for (int item = 0; item < 2; item++) {
			mail.findViewById(R.id.email_detial_add).performClick();
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Intent asked = shadowOf(mail).getNextStartedActivityForResult().intent;
			assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
			Pictures.photo = picture(item == 0 ? "camera.jpg" : "gallery.jpg");
			// The URI's value does not choose the file, because Pictures answers every query with
			// photo.
			shadowOf(mail).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		}
		assertEquals(2, ((GridView) mail.findViewById(R.id.email_detial_content_added)).getAdapter().getCount());
		mail.findViewById(R.id.title_right).performClick();
		await("sent", mail::isFinishing);
		JSONArray files = detail(token("lisi"), 0, "现场照片").getJSONArray("files");
		assertEquals(2, files.length());
		// The attachments keep the order they were added in and their file names, and the gallery
		// picture is served with the same bytes as on the phone.
		assertEquals("camera.jpg", files.getJSONObject(0).getString("file_name"));
		assertEquals("gallery.jpg", files.getJSONObject(1).getString("file_name"));
		try (InputStream in = new URL(HttpAddress.GL_ADDRESS + files.getJSONObject(1).getString("name")).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(Pictures.photo).toPath()), in.readAllBytes());
		}
	}

	/**
	 * Leaving a mail with the back button and confirming keeps it as a draft that reaches no one;
	 * opened from the drafts it comes back as a new mail and, once sent, moves from the drafts to
	 * the sent box and into lisi's inbox.
	 */
	@Test
	public void aMailLeftUnsentIsKeptAsADraftAndSentFromTheDrafts() throws Exception {
		Act_EmailEntrance entrance = entrance();
		entrance.findViewById(R.id.title_right).performClick();
		Act_EmailNew mail = Robolectric.buildActivity(Act_EmailNew.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
		pick(mail, R.id.report_new_send_add, "李四");
		((EditText) mail.findViewById(R.id.report_new_title)).setText("下周出差安排");
		((EditText) mail.findViewById(R.id.email_detial_content)).setText("周二出发");
		mail.findViewById(R.id.title_left).performClick();
		okOfLatestDialog();
		await("saved", mail::isFinishing);
		String me = Login_util.getInstance().getToken(entrance);
		assertTrue(mail(me, 2, "下周出差安排") != null);
		assertNull(mail(token("lisi"), 0, "下周出差安排"));

		Act_EmailList drafts = box(entrance, R.id.email_entrance_draftbox);
		await("the drafts arrive", () -> row(list(drafts), "下周出差安排") > 0);
		Intent intent = open(drafts, "下周出差安排");
		// A draft opens in Act_EmailNew, not in the detail screen.
		assertEquals(Act_EmailNew.class.getName(), intent.getComponent().getClassName());
		Act_EmailNew again = Robolectric.buildActivity(Act_EmailNew.class, intent).setup().get();
		// The draft's fields are filled after the screen starts, so the title is awaited.
		await("the draft is loaded", () -> "下周出差安排".equals(text(again, R.id.report_new_title)));
		assertEquals("李四", text(again, R.id.report_new_sender).trim());
		assertEquals("周二出发", text(again, R.id.email_detial_content));
		again.findViewById(R.id.title_right).performClick();
		await("sent", again::isFinishing);
		assertNull(mail(me, 2, "下周出差安排"));
		assertTrue(mail(me, 1, "下周出差安排") != null);
		assertTrue(mail(token("lisi"), 0, "下周出差安排") != null);
	}

	/**
	 * zhangsan sends lisi a mail; lisi's feed entry opens it and marks it read, and the same entry
	 * shows error_12501 once the mail is deleted.
	 */
	@Test
	public void theFeedsMailMessageOpensTheMailAndAnUnknownOneIsTold() throws Exception {
		home("zhangsan");
		String lisi = token("lisi");
		// The token of the app's current login, zhangsan's at this point, sends the mail; subject
		// and content are URL-encoded for the form body.
		post(HttpAddress.WEIYOU_SEND, "token=" + Login_util.getInstance().getToken(org.robolectric.RuntimeEnvironment.getApplication())
				+ "&send_to_ids=102&subject=" + URLEncoder.encode("周会改期", "UTF-8") + "&content=" + URLEncoder.encode("改到周四", "UTF-8"));
		// home() with lisi replaces the login, so from here on the app's token is lisi's.
		MainActivity main = home("lisi");
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		await("the feed shows the mail", () -> feed.getAdapter() != null && row(feed, "张三给我发了微邮") >= 0);
		int position = row(feed, "张三给我发了微邮");
		feed.performItemClick(null, position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Act_EmailDetial detail = detail(intent);
		assertEquals("周会改期", text(detail, R.id.email_detial_title_title));
		assertEquals(1, mail(lisi, 0, "周会改期").getInt("is_read"));
		// Once deleted, the same message finds no mail.
		post(HttpAddress.WEIYOU_DELETE, "token=" + Login_util.getInstance().getToken(main) + "&tab=0&ids=" + intent.getStringExtra("emailID"));
		// The feed intent's emailID extra was deleted from lisi's inbox (tab 0) with his token, so
		// a new detail built from the same intent asks for a mail that no longer exists.
		Act_EmailDetial gone = Robolectric.buildActivity(Act_EmailDetial.class, intent).setup().get();
		await("the app says it is gone", () -> gone.getString(R.string.error_12501).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * An address entered on the address screen opened with emailType "1" is stored in the local
	 * database under that type as exactly one row.
	 */
	@Test
	public void anAddressAddedOnTheAddressScreenIsKeptUnderItsMailType() throws Exception {
		Act_PeopleSelect_New screen = Robolectric.buildActivity(Act_PeopleSelect_New.class, new Intent().putExtra("emailType", "1")).setup().get();
		((EditText) screen.findViewById(R.id.todo_new)).setText("wangwu@example.com");
		screen.findViewById(R.id.todo_add).performClick();
		// The rows are read back through DbUtils, filtered on emailType = 1.
		List<EmailAddress_Bean> kept = DbUtils.create(screen).findAll(EmailAddress_Bean.class, WhereBuilder.b("emailType", "=", "1"));
		assertEquals(1, kept.size());
		assertEquals("wangwu@example.com", kept.get(0).getEmailAddress());
	}
}
