/*
 * Exercises the project module end to end: the paged project list and its shared tab, projects
 * opened from feed messages, the timeline and details, news posting, commenting, editing and
 * deleting, comment-row layout while scrolling, and project folders and files. The helpers find a
 * row by walking its rendered view tree for text, click it, wait for the started intent and build
 * that activity. A test can only go on after the previous screen's asynchronous reply has arrived,
 * so every step waits first. Some tests post directly to the server with an account's token,
 * either to prepare news and comments or to check stored data the screens do not show.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.document_center.ShowPDF;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;

public class ProjectTest extends AppTestBase {

	/** The position of the list's first row (header rows included) that shows the text, or -1. */
	public static int row(ListView list, String text) {
		// A list with no adapter yet gives -1, so awaitRow keeps polling instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v != null && shows(v, text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean shows(View v, String text) {
		// Line breaks are removed and the match is on a substring, so text wrapped over lines
		// still matches, and a short text matches any row that contains it.
		if (v instanceof TextView && ((TextView) v).getText().toString().replace("\n", "").contains(text)) {
			return true;
		}
		// The search is depth-first over child views and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	public static void awaitRow(ListView list, String text) throws InterruptedException {
		await(text + " is listed", () -> row(list, text) >= 0);
	}

	public static void click(ListView list, String text) {
		int i = row(list, text);
		// The caller must have waited for the row first; the rendered row is passed as the clicked
		// view.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent intent = awaitStarted(from);
		// The test fails if the screen started a different activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The data of the stand-in's reply to a form posted with the activity's token. */
	public static String data(Activity a, String url, String form) throws Exception {
		// The token belongs to the account logged in on that activity. The form follows an '&', so
		// it must not begin with one itself.
		String reply = post(url, "token=" + Login_util.getInstance().getToken(a) + "&" + form);
		// data is returned as text for contains checks; a reply without data throws.
		return new JSONObject(reply).get("data").toString();
	}

	@SuppressWarnings("unchecked")
	public static void pullUp(PullToRefreshListView list) throws Exception {
		// The list's private two-way refresh listener is read by reflection and its pull-up
		// callback is called directly, so the list's mode stays unchanged. The cast fails if the
		// screen set a one-way listener.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
	}

	/** Logs in, presses the module's cell on the home grid and opens the screen that it starts. */
	public static <T extends Activity> T module(String account, String memberId, int name, Class<T> type) throws Exception {
		MainActivity main = home(account);
		openModule(main, memberId, name);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private MainAct projects() throws Exception {
		// Project tests run as the member 101 account.
		return module("zhangsan", "101", R.string.main_center_projectmanage, MainAct.class);
	}

	private ProjectDetailActivity project(String name) throws Exception {
		MainAct projects = projects();
		ListView list = ((PullToRefreshListView) projects.findViewById(R.id.Micro_Chat_listview)).getRefreshableView();
		awaitRow(list, name);
		click(list, name);
		return next(projects, ProjectDetailActivity.class);
	}

	/** Taps a folder row of the list as laid out (its title takes the touch). */
	private static void tap(ListView list, String name) {
		// Only rows currently laid out are searched, unlike row(), so the folder has to be on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.doc_filedir_layout);
			if (title != null && shows(title, name)) {
				// A down and an up at (1, 1) reach the title view as a tap; idling then runs the
				// handling that the tap posted.
				title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
				title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
				idle();
				return;
			}
		}
		// Failing here tells the folder apart from a tap that had no effect.
		throw new AssertionError(name + " is not laid out");
	}

	/** The view with the id that is shown (of fragments, the one not hidden), or null. */
	public static View shown(View v, int id) {
		// isShown also requires every ancestor to be visible, so copies of the id inside hidden
		// fragments are skipped.
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myProjectsPageByTenAndTheSharedListShowsWhatIsSharedWithMe() throws Exception {
		MainAct projects = projects();
		PullToRefreshListView list = (PullToRefreshListView) projects.findViewById(R.id.Micro_Chat_listview);
		awaitRow(list.getRefreshableView(), "移动办公平台");
		assertEquals(-1, row(list.getRefreshableView(), "年度预算"));
		// The adapter has two rows besides the projects, so the first page holds exactly 10
		// projects.
		assertEquals(10, list.getRefreshableView().getAdapter().getCount() - 2);
		pullUp(list);
		awaitRow(list.getRefreshableView(), "年度预算");
		assertEquals(-1, row(list.getRefreshableView(), "年会筹备"));

		// Row 1 of the screen's listview field switches to the shared list.
		projects.listview.performItemClick(null, 1, 1);
		idle();
		// The shared list reuses the same view id, so shown() picks the copy that is visible.
		ListView shared = ((PullToRefreshListView) shown(projects.getWindow().getDecorView(), R.id.Micro_Chat_listview)).getRefreshableView();
		awaitRow(shared, "年会筹备");
		assertTrue(row(shared, "已完成") >= 0);
		assertEquals(-1, row(shared, "年度预算"));
	}

	@Test
	public void aProjectOpensFromItsSharingAndNewsFeedMessages() throws Exception {
		MainActivity main = home("zhangsan");
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		awaitRow(feed, "王五给你共享了项目：年会筹备");
		click(feed, "王五给你共享了项目：年会筹备");
		ProjectDetailActivity detail = next(main, ProjectDetailActivity.class);
		// bean is filled by the screen's reply, so it is null until then.
		await("the project is loaded", () -> detail.bean != null && "年会筹备".equals(detail.bean.getProject_name()));
		assertEquals(2, detail.bean.getProject_id());
		detail.findViewById(R.id.rb_detail).performClick();
		await("its details show", () -> withText(detail.getWindow().getDecorView(), "王五") != null);

		// News posted directly to project 1 by the member 101 account must reach another member's
		// feed as a message that opens that project.
		post(HttpAddress.PROJECT_DYNAMIC_ADD, "token=" + Login_util.getInstance().getToken(main) + "&project_id=1&content=周五交付演示");
		MainActivity lisi = home("lisi");
		ListView news = (ListView) lisi.findViewById(R.id.main_lstv_main);
		awaitRow(news, "张三在移动办公平台项目中发布了项目动态：周五交付演示");
		click(news, "张三在移动办公平台项目中发布了项目动态：周五交付演示");
		ProjectDetailActivity posted = next(lisi, ProjectDetailActivity.class);
		await("that project is loaded", () -> posted.bean != null && posted.bean.getProject_id() == 1);
	}

	@Test
	public void aProjectShowsItsTimelineAndDetails() throws Exception {
		ProjectDetailActivity detail = project("移动办公平台");
		ListView timeline = ((PullToRefreshListView) detail.findViewById(R.id.Micro_Chat_listview)).getRefreshableView();
		awaitRow(timeline, "原型检查");
		assertTrue(row(timeline, "整理需求清单") >= 0 && row(timeline, "里程碑") >= 0);

		detail.findViewById(R.id.rb_detail).performClick();
		View root = detail.getWindow().getDecorView();
		await("the details show", () -> withText(root, "北方电器集团") != null);
		// Members are joined by commas, with no spaces.
		assertEquals("张三,李四,王五", ((TextView) detail.findViewById(R.id.project_members)).getText().toString());
		assertEquals("张三", ((TextView) detail.findViewById(R.id.project_manager)).getText().toString());
	}

	@Test
	public void newsIsReadCommentedPostedEditedAndDeleted() throws Exception {
		ProjectDetailActivity detail = project("移动办公平台");
		detail.findViewById(R.id.rb_dynamic).performClick();
		idle();
		PullToRefreshListView news = (PullToRefreshListView) detail.findViewById(R.id.listview);
		awaitRow(news.getRefreshableView(), "接口文档已上传到项目文档");

		// Post: empty and over-long text are refused, then the news shows it.
		detail.findViewById(R.id.head_right).performClick();
		// head_right on the detail screen opens the shared write form; the same form later serves
		// for comments and edits.
		ProjectDynamicCommentActivity write = next(detail, ProjectDynamicCommentActivity.class);
		write.findViewById(R.id.head_right).performClick();
		assertEquals("你还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.micro_chat_forward_edit)).setText(new String(new char[141]).replace('\0', '字'));
		write.findViewById(R.id.head_right).performClick();
		assertEquals("输入字数超出限制", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.micro_chat_forward_edit)).setText("测试环境已部署");
		write.findViewById(R.id.head_right).performClick();
		// The form finishes only after the server accepts the post, so isFinishing marks the send.
		await("the post is sent", write::isFinishing);
		awaitRow(news.getRefreshableView(), "测试环境已部署");

		// Someone else's news: comment on it.
		click(news.getRefreshableView(), "接口文档已上传到项目文档");
		// The controller is kept so the screen can be destroyed before another detail screen
		// opens.
		ActivityController<DynamicDetailActivity> opened = Robolectric.buildActivity(DynamicDetailActivity.class, awaitStarted(detail)).setup();
		DynamicDetailActivity other = opened.get();
		ListView comments = (ListView) other.findViewById(R.id.listview);
		awaitRow(comments, "收到，今天看完");
		// The edit controls stay hidden on news written by someone else.
		assertEquals(View.GONE, other.findViewById(R.id.edit_wrapper).getVisibility());
		other.findViewById(R.id.btn_comment).performClick();
		ProjectDynamicCommentActivity reply = next(other, ProjectDynamicCommentActivity.class);
		((EditText) reply.findViewById(R.id.micro_chat_forward_edit)).setText("下午一起过一遍");
		reply.findViewById(R.id.head_right).performClick();
		await("the comment is sent", reply::isFinishing);
		awaitRow(comments, "下午一起过一遍");
		opened.destroy();

		// One's own news: edit it, then delete it.
		click(news.getRefreshableView(), "测试环境已部署");
		ActivityController<DynamicDetailActivity> own = Robolectric.buildActivity(DynamicDetailActivity.class, awaitStarted(detail)).setup();
		DynamicDetailActivity mine = own.get();
		mine.findViewById(R.id.btn_edit).performClick();
		ProjectDynamicCommentActivity edit = next(mine, ProjectDynamicCommentActivity.class);
		((EditText) edit.findViewById(R.id.micro_chat_forward_edit)).setText("测试环境已部署完毕");
		edit.findViewById(R.id.head_right).performClick();
		await("the edit is sent", edit::isFinishing);
		// The edit is checked on the server, because the list is not re-read at this point.
		assertTrue(data(detail, HttpAddress.PROJECT_DYNAMIC_LIST, "project_id=1").contains("测试环境已部署完毕"));
		mine.findViewById(R.id.btn_delete).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await("the news is deleted", mine::isFinishing);
		// The substring check also covers the edited text, which begins with the original text.
		assertTrue(!data(detail, HttpAddress.PROJECT_DYNAMIC_LIST, "project_id=1").contains("测试环境已部署"));
		await("the list drops it", () -> row(news.getRefreshableView(), "测试环境已部署") < 0);
		own.destroy();
	}

	@Test
	public void aCommentOnNewsDeletedMeanwhileShowsItsError() throws Exception {
		String lisi = new JSONObject(post(HttpAddress.LOGIN, "email=lisi&password=123456")).getJSONObject("data").getString("token");
		// The second account posts news, and its dynamic_id is kept so the news can be deleted
		// later.
		String id = new JSONObject(post(HttpAddress.PROJECT_DYNAMIC_ADD, "token=" + lisi + "&project_id=1&content=临时通知")).getJSONObject("data").getString("dynamic_id");
		ProjectDetailActivity detail = project("移动办公平台");
		detail.findViewById(R.id.rb_dynamic).performClick();
		idle();
		ListView news = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
		awaitRow(news, "临时通知");
		// The news is deleted after the list shows it, so the list still offers a row whose news
		// no longer exists.
		post(HttpAddress.PROJECT_DYNAMIC_DEL, "token=" + lisi + "&dynamic_id=" + id);
		click(news, "临时通知");
		ActivityController<DynamicDetailActivity> opened = Robolectric.buildActivity(DynamicDetailActivity.class, awaitStarted(detail)).setup();
		String gone = detail.getString(R.string.error_10004);
		await("its comments are gone", () -> gone.equals(ShadowToast.getTextOfLatestToast()));
		// The toast record is cleared so the later check sees only a toast shown after this point.
		ShadowToast.reset();
		opened.get().findViewById(R.id.btn_comment).performClick();
		ProjectDynamicCommentActivity reply = next(opened.get(), ProjectDynamicCommentActivity.class);
		((EditText) reply.findViewById(R.id.micro_chat_forward_edit)).setText("好的");
		reply.findViewById(R.id.head_right).performClick();
		// The reply is in once the progress dialog is gone, and only then is the toast read.
		await("the refusal is answered", () -> !ProgressDialogUtils.isShowing());
		assertEquals(gone, ShadowToast.getTextOfLatestToast());
		// A refused comment leaves the form open.
		assertFalse(reply.isFinishing());
		opened.destroy();
	}

	/** Each comment row laid out has the count above it only as the first, and the wider bottom only as the last of three or more. */
	private static void assertCommentRows(ListView comments) {
		// Only header rows are subtracted, so count is the number of comments when the list has no
		// footer.
		int count = comments.getAdapter().getCount() - comments.getHeaderViewsCount();
		for (int i = 0; i < comments.getChildCount(); i++) {
			// p is the comment index of the laid-out child; a negative p marks a header row, which
			// is skipped.
			int p = comments.getFirstVisiblePosition() + i - comments.getHeaderViewsCount();
			View row = comments.getChildAt(i);
			if (p >= 0) {
				assertEquals("count above comment " + p, p == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.comment_num_wrapper).getVisibility());
				// With 8 comments, only comment 7 has bottom padding. With 2 comments, the p > 1
				// check leaves the last one without it.
				assertEquals("wider bottom of comment " + p, p > 1 && p == count - 1, row.getPaddingBottom() > 0);
			}
		}
	}

	@Test
	public void commentsScrolledDownAndUpShowTheCountOnlyAboveTheFirst() throws Exception {
		String lisi = new JSONObject(post(HttpAddress.LOGIN, "email=lisi&password=123456")).getJSONObject("data").getString("token");
		String id = new JSONObject(post(HttpAddress.PROJECT_DYNAMIC_ADD, "token=" + lisi + "&project_id=1&content=周会改到周四")).getJSONObject("data").getString("dynamic_id");
		// Eight comments make the list taller than the screen, so scrolling recycles row views.
		for (int i = 1; i <= 8; i++) {
			post(HttpAddress.PROJECT_DYNAMIC_COMMENT_SUBMIT, "token=" + lisi + "&dynamic_id=" + id + "&content=第" + i + "条意见");
		}
		ProjectDetailActivity detail = project("移动办公平台");
		detail.findViewById(R.id.rb_dynamic).performClick();
		idle();
		ListView news = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
		awaitRow(news, "周会改到周四");
		click(news, "周会改到周四");
		ActivityController<DynamicDetailActivity> opened = Robolectric.buildActivity(DynamicDetailActivity.class, awaitStarted(detail)).setup();
		ListView comments = (ListView) opened.get().findViewById(R.id.listview);
		awaitRow(comments, "第8条意见");
		idle();
		// Four steps of 300 pixels down and four back up check each layout, including rows reused
		// from other positions.
		for (int dy : new int[] { 300, 300, 300, 300, -300, -300, -300, -300 }) {
			comments.scrollListBy(dy);
			assertCommentRows(comments);
		}
		opened.destroy();
	}

	@Test
	public void eachProjectShowsItsOwnFolderWhichExpandsAndAFileOpens() throws Exception {
		ProjectDetailActivity redesign = project("官网改版");
		redesign.findViewById(R.id.rb_document).performClick();
		idle();
		ListView own = ((PullToRefreshListView) redesign.findViewById(R.id.listview_document)).getRefreshableView();
		awaitRow(own, "改版方案.pdf");
		// Headers and footers are subtracted, leaving exactly one file in this project's folder.
		// The general document list still holds another file, so the project shows only its own.
		assertEquals(1, own.getAdapter().getCount() - own.getHeaderViewsCount() - own.getFooterViewsCount());
		assertTrue(data(redesign, HttpAddress.DOCUMENT_LIST, "type=1&folder_id=0").contains("员工手册.pdf"));

		ProjectDetailActivity detail = project("移动办公平台");
		detail.findViewById(R.id.rb_document).performClick();
		idle();
		ListView docs = ((PullToRefreshListView) detail.findViewById(R.id.listview_document)).getRefreshableView();
		awaitRow(docs, "设计");
		assertTrue(row(docs, "需求说明.pdf") >= 0);

		click(docs, "需求说明.pdf");
		Intent pdf = awaitStarted(detail);
		assertEquals(ShowPDF.class.getName(), pdf.getComponent().getClassName());
		// The file URL is GL_ADDRESS, then doc/, the file's id and its name.
		assertEquals(HttpAddress.GL_ADDRESS + "doc/3/需求说明.pdf", pdf.getStringExtra("url"));

		tap(docs, "会议纪要");
		await("an empty folder says so", () -> "没有下级文件".equals(ShadowToast.getTextOfLatestToast()));
		// The empty folder is tapped a second time before the other folder is opened.
		tap(docs, "会议纪要");
		tap(docs, "设计");
		ViewGroup frame = (ViewGroup) detail.findViewById(R.id.doc_list_listview_lay);
		// Each opened level is added to the frame as a new child, so the last child holds the
		// newest sub-list.
		ListView sub = (ListView) frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.contact_orgizationsub_listview);
		awaitRow(sub, "接口文档.docx");
		click(sub, "接口文档.docx");
		// peekNextStartedActivity does not remove the intent, so getNextStartedActivity can still
		// read it on the next line.
		await("the file opens", () -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(HttpAddress.GL_ADDRESS + "doc/4/接口文档.docx", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
	}
}
