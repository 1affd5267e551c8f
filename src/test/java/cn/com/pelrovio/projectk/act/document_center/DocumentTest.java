/*
 * Drives the document centre under Robolectric as member 101 and checks both what the screens show
 * and what the server keeps. Most tests start with documents(), choose a page with list(), open a
 * document with detail() and continue from the Document_Detail that it returns. The rights and
 * comment screens are built from the intents that those screens start. pick() and choose() finish
 * a flow that another screen began: pick() must follow the click that started the member picker,
 * and choose() acts on whichever dialog was shown last. Server-side checks go through post(),
 * data() and server.rows(), with lisi logging in directly for what only he may see.
 */
package cn.com.pelrovio.projectk.act.document_center;

import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.awaitRow;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.click;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.data;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.idle;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.module;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.next;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.row;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;

public class DocumentTest extends AppTestBase {

	/**
	 * Opens the module titled main_center_file as zhangsan (member 101) and expects a DcumentAct;
	 * every test in this class starts from it.
	 */
	private static DcumentAct documents() throws Exception {
		return module("zhangsan", "101", R.string.main_center_file, DcumentAct.class);
	}

	/** The document list now shown, after the slide menu's row (0 mine, 1 company, 2 favourites, 3 shared). */
	private static ListView list(DcumentAct documents, int menuRow) {
		// A negative row leaves the menu untouched, so -1 gives the page shown on opening, which
		// the tests treat as the company list.
		if (menuRow >= 0) {
			((ListView) documents.findViewById(R.id.menu_list)).performItemClick(null, menuRow, menuRow);
			// Lets the work of the menu click run before the list is looked up, so the page it
			// switched to is the one found.
			idle();
		}
		// Unwraps the pull-to-refresh view to its inner ListView, which is what row(), click() and
		// awaitRow() work on.
		return ((PullToRefreshListView) shown(documents.getWindow().getDecorView(), R.id.listview_document)).getRefreshableView();
	}

	/** Taps a folder's title (it takes the touch) and gives the list it opens. */
	private static ListView expand(DcumentAct documents, ListView list, String name) {
		// row() gives an adapter position that is used here as a child index, so the rows must
		// already be laid out; callers call layout(0, 0, 480, 4000) on the list before expanding.
		View title = list.getChildAt(row(list, name)).findViewById(R.id.doc_filedir_layout);
		// The tap is sent as raw touch events because the title takes the touch; the DOWN and UP
		// pair at (1, 1) together make the tap.
		title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		// Each opened folder adds a child to doc_list_listview_lay, so the last child holds the
		// newest level; this is how a folder opened inside another one, as in the first test,
		// gives its own list.
		android.view.ViewGroup frame = (android.view.ViewGroup) shown(documents.getWindow().getDecorView(), R.id.doc_list_listview_lay);
		return (ListView) frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.contact_orgizationsub_listview);
	}

	/**
	 * Waits until the document's row has loaded, lays the list out tall enough (4000 px) for that
	 * row to have a view, taps it and returns the Document_Detail that the tap started.
	 */
	private static Document_Detail detail(DcumentAct documents, ListView list, String name) throws Exception {
		awaitRow(list, name);
		list.layout(0, 0, 480, 4000);
		click(list, name);
		return next(documents, Document_Detail.class);
	}

	/** Picks colleagues in the member picker that the screen started for a result, and hands them back. */
	private static void pick(Activity from, String... names) throws Exception {
		// getNextStartedActivityForResult takes the picker's intent off the queue, so this must
		// run right after the click that started the picker; the same intent is used again to
		// deliver the result.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, intent).setup().get();
		ListView people = firstOf(picker.getWindow().getDecorView(), ListView.class);
		// Whatever names are asked for, loading is judged by the row of 李四, so that colleague must
		// be in the picker's list.
		await("the colleagues arrive", () -> row(people, "李四") >= 0);
		for (String name : names) {
			click(people, name);
		}
		// The picker's right title button confirms the choice, and its result intent is handed
		// back to the starting screen as RESULT_OK.
		picker.findViewById(R.id.title_right).performClick();
		shadowOf(from).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private static String toast() {
		// Tests compare this with an expected text or wait until it matches, since many answers
		// arrive after the click.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void choose(String item) {
		// Acts on the most recently shown dialog, whose first ListView is its item list; idle()
		// lets the work started by the chosen item run.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = firstOf(dialog.getWindow().getDecorView(), ListView.class);
		click(items, item);
		idle();
	}

	/**
	 * The company page lists the documents the member may see, folders open as nested lists, and
	 * an empty folder is reported with a toast instead of a list; the mine, favourites and shared
	 * pages each hold only their own documents.
	 */
	@Test
	public void eachListShowsWhatTheMemberMaySeeAndFoldersOpenInline() throws Exception {
		DcumentAct documents = documents();
		ListView company = list(documents, -1);
		awaitRow(company, "财务报表.xlsx");
		assertTrue(row(company, "员工手册.pdf") >= 0 && row(company, "薪酬制度.pdf") >= 0);
		// Laid out so that the folder's row has a child view for expand() to touch.
		company.layout(0, 0, 480, 4000);
		ListView folder = expand(documents, company, "移动办公平台");
		awaitRow(folder, "需求说明.pdf");
		folder.layout(0, 0, 480, 4000);
		expand(documents, folder, "会议纪要");
		// The empty folder's answer comes back later, so the toast is awaited rather than read at
		// once.
		await("an empty folder says so", () -> "没有下级文件".equals(toast()));

		ListView mine = list(documents, 0);
		awaitRow(mine, "个人资料");
		assertTrue(row(mine, "我的笔记.txt") >= 0);
		// A document from the shared page is absent from the mine page, and the favourites and
		// shared pages leave out company documents that were not made favourites or shared.
		assertEquals(-1, row(mine, "周报模板.docx"));
		ListView favourites = list(documents, 2);
		awaitRow(favourites, "周报模板.docx");
		assertEquals(-1, row(favourites, "员工手册.pdf"));
		ListView shared = list(documents, 3);
		awaitRow(shared, "周报模板.docx");
		assertEquals(-1, row(shared, "项目计划.pdf"));

		// lisi is in none of the finance report's rights, and sees zhangsan's folder that is shared with him
		String lisi = new JSONObject(post(HttpAddress.LOGIN, "email=lisi&password=123456")).getJSONObject("data").getString("token");
		// In these requests type follows the menu rows, 1 for the company list and 3 for the
		// shared one, both from the top level (folder_id=0).
		assertFalse(post(HttpAddress.DOCUMENT_LIST, "token=" + lisi + "&type=1&folder_id=0").contains("财务报表"));
		assertTrue(post(HttpAddress.DOCUMENT_LIST, "token=" + lisi + "&type=3&folder_id=0").contains("个人资料"));
	}

	@Test
	public void aCompanyDocumentSharedWithMeIsOnTheSharedPageThatItsFeedEntryOpens() throws Exception {
		DcumentAct documents = documents();
		Document_Detail handbook = detail(documents, list(documents, -1), "员工手册.pdf");
		handbook.findViewById(R.id.purview_btn_id).performClick();
		PurviewDetail rights = next(handbook, PurviewDetail.class);
		rights.findViewById(R.id.bt_addpeople).performClick();
		pick(rights, "李四");
		awaitRow(rights.list_editer, "李四");
		// The new right is a document_auths row for document 6, the handbook (its URL doc/6/ shows
		// the same id), giving member 102 of company 1 access.
		assertTrue(server.rows("document_auths").contains("\"documents_id\":\"6\",\"company_id\":\"1\",\"member_id\":\"102\""));

		// lisi logs in and, once the app holds that login's token, opens the feed's entry of the share.
		Login login = typeLogin("lisi", "123456");
		// Login goes on in the background, so the test waits until the server maps the token the
		// app keeps to member 102 before it opens the home screen.
		await("lisi is logged in", () -> "102".equals(server.memberOf(Login_util.getInstance().getToken(login))));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = (ListView) home.findViewById(R.id.main_lstv_main);
		// The share puts an entry in lisi's home feed; tapping it opens the document centre, whose
		// first page lists the shared handbook.
		awaitRow(feed, "张三给你共享了公司文档：员工手册.pdf");
		click(feed, "张三给你共享了公司文档：员工手册.pdf");
		DcumentAct shared = next(home, DcumentAct.class);
		awaitRow(list(shared, -1), "员工手册.pdf");
	}

	/**
	 * The handbook has eleven comments; the first page shows ten of them, newest first, and the
	 * footer loads the rest.
	 */
	@Test
	public void aDocumentsDetailShowsItsCommentsTenAtATime() throws Exception {
		DcumentAct documents = documents();
		Document_Detail detail = detail(documents, list(documents, -1), "员工手册.pdf");
		View root = detail.getWindow().getDecorView();
		await("its comments arrive", () -> withText(root, "11评论") != null);
		assertEquals("上传者：张三", ((TextView) detail.findViewById(R.id.upload_username)).getText().toString());
		ListView comments = (ListView) detail.findViewById(R.id.document_detail_list);
		// The adapter counts two rows beyond the ten comments of the first page, so 10 + 2 = 12.
		assertEquals(10 + 2, comments.getAdapter().getCount());
		// Comment 11, the newest, is already on the first page, while comment 1 only arrives with
		// the next page.
		assertTrue(row(comments, "员工手册意见11") >= 0);
		// Both the footer text and its parent are clicked to ask for the next page.
		detail.findViewById(R.id.list_footer_txt).performClick();
		((View) detail.findViewById(R.id.list_footer_txt).getParent()).performClick();
		await("the last comment arrives", () -> row(comments, "员工手册意见1") >= 0);
	}

	/**
	 * The handbook opens in ShowPDF, the salary rules first ask for a password, the finance report
	 * is refused to this member, and a text note has no online view.
	 */
	@Test
	public void openingFollowsTheFormatTheRightsAndThePassword() throws Exception {
		DcumentAct documents = documents();
		ListView company = list(documents, -1);
		Document_Detail own = detail(documents, company, "员工手册.pdf");
		own.findViewById(R.id.lookover_btn_id).performClick();
		Intent pdf = awaitStarted(own);
		assertEquals(ShowPDF.class.getName(), pdf.getComponent().getClassName());
		// The address is GL_ADDRESS, then doc/, then the document id 6 and the file name;
		// file_read 1 is the right passed to the viewer.
		assertEquals(HttpAddress.GL_ADDRESS + "doc/6/员工手册.pdf", pdf.getStringExtra("url"));
		assertEquals(1, pdf.getIntExtra("file_read", 0));
		ShowPDF show = Robolectric.buildActivity(ShowPDF.class, pdf).setup().get();
		// The download listener is called by hand, as the WebView would call it on a download,
		// with ShowPDF.type as the MIME type.
		shadowOf((android.webkit.WebView) show.findViewById(R.id.webview)).getDownloadListener().onDownloadStart(pdf.getStringExtra("url"), "", "", ShowPDF.type, 0);
		Intent viewer = awaitStarted(show);
		assertEquals(Intent.ACTION_VIEW + " " + ShowPDF.type, viewer.getAction() + " " + viewer.getType());
		// The viewer's data path names the downloaded file, whose bytes are the handbook's text as
		// the server serves it.
		assertEquals("员工手册", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "UTF-8"));

		Document_Detail locked = detail(documents, company, "薪酬制度.pdf");
		locked.findViewById(R.id.lookover_btn_id).performClick();
		await("a password is asked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// An empty password is refused by the screen itself, so the toast is there right after
		// idle(); the wrong password below needs the server's answer and is awaited.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(locked.getString(R.string.toast_login_pwerror), toast());
		firstOf(ask.getWindow().getDecorView(), EditText.class).setText("111111");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("a wrong password is refused", () -> locked.getString(R.string.error_12701).equals(toast()));
		// A refused password leaves the document closed, so the button asks again with a new
		// dialog; with 888888 document 7 opens.
		locked.findViewById(R.id.lookover_btn_id).performClick();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		firstOf(again.getWindow().getDecorView(), EditText.class).setText("888888");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HttpAddress.GL_ADDRESS + "doc/7/薪酬制度.pdf", awaitStarted(locked).getStringExtra("url"));

		Document_Detail readOnly = detail(documents, company, "财务报表.xlsx");
		readOnly.findViewById(R.id.lookover_btn_id).performClick();
		// A member without the right to view gets a toast and no viewer, and the .txt note from
		// the mine page gets the unsupported-format toast.
		await("a reader may not open it", () -> "您无权限查看此文档".equals(toast()));
		Document_Detail note = detail(documents, list(documents, 0), "我的笔记.txt");
		note.findViewById(R.id.lookover_btn_id).performClick();
		await("no online view", () -> "对不起，该文档格式不支持在线查看！".equals(toast()));
	}

	/**
	 * Tapping the button flips its text between its two states and adds the handbook to, then
	 * removes it from, the favourites query (type 0 with is_favorite=1).
	 */
	@Test
	public void aFavouriteIsKeptAndTakenBack() throws Exception {
		DcumentAct documents = documents();
		Document_Detail detail = detail(documents, list(documents, -1), "员工手册.pdf");
		TextView save = (TextView) detail.findViewById(R.id.save_btn_id);
		assertEquals("收藏", save.getText().toString());
		save.performClick();
		await("it is a favourite", () -> "已收藏".equals(save.getText().toString()));
		assertTrue(data(detail, HttpAddress.DOCUMENT_LIST, "type=0&folder_id=0&is_favorite=1").contains("员工手册"));
		save.performClick();
		await("it is no longer one", () -> "收藏".equals(save.getText().toString()));
		assertFalse(data(detail, HttpAddress.DOCUMENT_LIST, "type=0&folder_id=0&is_favorite=1").contains("员工手册"));
	}

	/**
	 * An @ mention and a reply are both stored on the server, with the mention written into the
	 * comment before the typed words.
	 */
	@Test
	public void aCommentWithAnAtAndAReplyAreKept() throws Exception {
		DcumentAct documents = documents();
		Document_Detail detail = detail(documents, list(documents, -1), "员工手册.pdf");
		ListView comments = (ListView) detail.findViewById(R.id.document_detail_list);
		awaitRow(comments, "员工手册意见11");
		detail.findViewById(R.id.title_right).performClick();
		Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
		Document_discussAct discuss = Robolectric.buildActivity(Document_discussAct.class, write).setup().get();
		discuss.findViewById(R.id.title_right).performClick();
		// An empty comment is refused before any request, so the toast is read at once.
		assertEquals("你还没有输入任何内容", toast());
		discuss.findViewById(R.id.micro_chat_forward_at).performClick();
		pick(discuss, "李四");
		EditText text = (EditText) discuss.findViewById(R.id.micro_chat_forward_edit);
		// append keeps the mention that the pick put into the field, so the comment reads "@李四
		// 请看第三章".
		text.append("请看第三章");
		discuss.findViewById(R.id.title_right).performClick();
		await("the comment is sent", discuss::isFinishing);
		// Handing the result back puts the new comment in the list at once, without waiting for a
		// reload; the server then counts 11 seeded + 1 = 12 comments.
		shadowOf(detail).receiveResult(write, Activity.RESULT_OK, shadowOf(discuss).getResultIntent());
		assertTrue(row(comments, "@李四 请看第三章") >= 0);
		assertTrue(data(detail, HttpAddress.COMMENT_DOCUMENT_LIST, "documents_id=6").contains("\"total\":12"));

		int first = row(comments, "员工手册意见11");
		// getView with no recycled view builds a new row for comment 11, whose reply button starts
		// the comment screen for a reply to it.
		comments.getAdapter().getView(first, null, comments).findViewById(R.id.micro_chat_detail_list_item_reply).performClick();
		Intent reply = shadowOf(detail).getNextStartedActivityForResult().intent;
		Document_discussAct answer = Robolectric.buildActivity(Document_discussAct.class, reply).setup().get();
		((EditText) answer.findViewById(R.id.micro_chat_forward_edit)).setText("已改");
		answer.findViewById(R.id.title_right).performClick();
		await("the reply is sent", answer::isFinishing);
		// per_page=1 returns only the newest comment, which is the reply; it carries reply_id 11
		// and a prefix naming the author of the comment it answers.
		String kept = data(detail, HttpAddress.COMMENT_DOCUMENT_LIST, "documents_id=6&per_page=1");
		assertTrue(kept, kept.contains("回复:@张三 已改") && kept.contains("\"reply_id\":11"));
	}

	/**
	 * Document 12 is lisi's and is shared with member 101; the share is withdrawn after the
	 * comment screen opens and before the comment is sent, so the server refuses it.
	 */
	@Test
	public void aCommentOnADocumentNoLongerSharedIsRefusedAndKeptOnTheScreen() throws Exception {
		DcumentAct documents = documents();
		Document_Detail detail = detail(documents, list(documents, 3), "周报模板.docx");
		detail.findViewById(R.id.title_right).performClick();
		Document_discussAct discuss = Robolectric.buildActivity(Document_discussAct.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		((EditText) discuss.findViewById(R.id.micro_chat_forward_edit)).setText("模板已收到");
		// Meanwhile its owner lisi takes the share back; it is given again once the comment is answered.
		String lisi = "token=" + new JSONObject(post(HttpAddress.LOGIN, "email=lisi&password=123456")).getJSONObject("data").getString("token");
		// Withdrawing auth_id 3 of document 12 is what removes member 101's access.
		post(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_delete_do", lisi + "&documents_id=12&auth_id=3");
		discuss.findViewById(R.id.title_right).performClick();
		String refused = discuss.getString(R.string.error_10004);
		// Waits for either outcome, so a comment that went through fails on the asserts below
		// instead of timing out.
		await("the comment is answered", () -> discuss.isFinishing() || refused.equals(toast()));
		// The share is given again only after the answer, so the refusal was made against the
		// withdrawn share.
		post(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_add", lisi + "&documents_ids=12&member_id=101&auth_type=3");
		assertEquals(refused, toast());
		assertFalse(discuss.isFinishing());
		// The refused comment stays on the open screen, and no comment row holds its text.
		assertFalse(server.rows("document_comments").contains("模板已收到"));
	}

	/**
	 * Inside the 个人资料 folder (folder id 10), each upload asks what rights the file gets: the first
	 * file inherits the folder's rights, and the second goes on to the rights editor.
	 */
	@Test
	public void anUploadInheritsItsFoldersRightsOrHasThemEdited() throws Exception {
		DcumentAct documents = documents();
		ListView mine = list(documents, 0);
		awaitRow(mine, "个人资料");
		mine.layout(0, 0, 480, 4000);
		awaitRow(expand(documents, mine, "个人资料"), "简历.docx");
		shown(documents.getWindow().getDecorView(), R.id.title_right).performClick();
		DoucmentUploadAct upload = next(documents, DoucmentUploadAct.class);
		// The upload screen shows the folder that is open in the list as its target path.
		assertEquals("个人文档/个人资料", ((TextView) upload.findViewById(R.id.docment_upload_directory)).getText().toString());
		for (String name : new String[] { "合同.pdf", "报价.pdf" }) {
			File file = new File(Files.createTempDirectory("doc").toFile(), name);
			// The file holds only a PDF header; its content is not checked.
			Files.write(file.toPath(), "%PDF-1.4".getBytes());
			upload.findViewById(R.id.docment_upload_selectdoc).performClick();
			Intent picked = shadowOf(upload).getNextStartedActivityForResult().intent;
			// The file picker's answer carries the file's path in the "data" extra.
			shadowOf(upload).receiveResult(picked, Activity.RESULT_OK, new Intent().putExtra("data", file.getPath()));
			upload.findViewById(R.id.title_right).performClick();
			// The rights question is a ListItemDialog; waiting until it is showing keeps choose()
			// from acting on an older dialog.
			await("the upload asks about rights", () -> ShadowDialog.getLatestDialog() instanceof ListItemDialog && ShadowDialog.getLatestDialog().isShowing());
			choose(name.equals("合同.pdf") ? "继承当前文件夹权限" : "编辑文件权限");
		}
		String folder = data(upload, HttpAddress.DOCUMENT_LIST, "type=0&folder_id=10");
		assertTrue(folder, folder.contains("合同.pdf") && folder.contains("报价.pdf"));
		// lisi sees the upload that inherited the folder's rights, but not the one whose rights
		// were left to be edited.
		String heir = new JSONObject(post(HttpAddress.DOCUMENT_LIST, "token=" + new JSONObject(post(HttpAddress.LOGIN, "email=lisi&password=123456")).getJSONObject("data").getString("token") + "&type=1&folder_id=10")).toString();
		assertTrue(heir, heir.contains("合同.pdf") && !heir.contains("报价.pdf"));
		// The edit-rights choice starts PurviewDetail and closes the upload screen.
		Intent edit = shadowOf(upload).getNextStartedActivity();
		assertEquals(PurviewDetail.class.getName(), edit.getComponent().getClassName());
		assertTrue(upload.isFinishing());
	}

	/**
	 * The owner of the note (document 9) adds lisi as an editor, makes him a reader and then
	 * deletes the right; on document 8, which this member does not own, the add button is hidden
	 * and a change is refused.
	 */
	@Test
	public void theOwnerAddsChangesAndDeletesRightsAndOthersAreRefused() throws Exception {
		DcumentAct documents = documents();
		Document_Detail note = detail(documents, list(documents, 0), "我的笔记.txt");
		note.findViewById(R.id.purview_btn_id).performClick();
		PurviewDetail rights = next(note, PurviewDetail.class);
		rights.findViewById(R.id.bt_addpeople).performClick();
		pick(rights, "李四");
		ListView editors = rights.list_editer;
		awaitRow(editors, "李四");
		// type=2 lists editors and type=4 lists readers, the two lists that the rights screen
		// shows.
		String kept = data(rights, HttpAddress.DOCUMENT_AUTH_LIST, "documents_id=9&type=2");
		assertTrue(kept, kept.contains("\"member_id\":102"));
		// Adding the right also stores a message for member 102 with app_id 4 and type_id 17.
		assertTrue(server.rows("messages").contains("\"member_id\":\"102\",\"app_id\":4,\"type_id\":17"));

		// Position 0 is lisi, the only editor at this point.
		editors.performItemClick(null, 0, 0);
		choose("阅读权限");
		await("it moves to the readers", () -> row(editors, "李四") < 0);
		assertTrue(data(rights, HttpAddress.DOCUMENT_AUTH_LIST, "documents_id=9&type=4").contains("李四"));
		// Page 2 of the rights pager holds the reader list, which has to be shown before its rows
		// are read.
		rights.viewPager.setCurrentItem(2);
		idle();
		assertEquals(0, row(rights.list_reader, "李四"));
		rights.list_reader.performItemClick(null, 0, 0);
		choose("删除权限");
		idle();
		await("it is deleted", () -> rights.list_reader.getAdapter().getCount() == 0);
		// With the right deleted, no document_auths row for document 9 remains.
		assertFalse(server.rows("document_auths").contains("\"documents_id\":\"9\""));

		Document_Detail report = detail(documents, list(documents, 1), "财务报表.xlsx");
		report.findViewById(R.id.purview_btn_id).performClick();
		PurviewDetail others = next(report, PurviewDetail.class);
		assertEquals(View.GONE, others.findViewById(R.id.bt_addpeople).getVisibility());
		ListView theirs = others.list_editer;
		awaitRow(theirs, "市场部");
		theirs.performItemClick(null, 0, 0);
		choose("使用权限");
		// The refusal comes from the server as error_12702, and the editor entry for 市场部 stays as
		// it was.
		await("a change by another is refused", () -> others.getString(R.string.error_12702).equals(toast()));
		assertTrue(data(others, HttpAddress.DOCUMENT_AUTH_LIST, "documents_id=8&type=2").contains("市场部"));
	}
}
