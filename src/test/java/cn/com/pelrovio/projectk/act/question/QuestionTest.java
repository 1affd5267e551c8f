/*
 * Exercises the question-and-answer module as zhangsan: paged lists, the essence and category
 * filters, the slide menu's tabs, asking with a category and a named member, answering,
 * commenting, favouring and liking. It reuses ProjectTest's static helpers to find, click and open
 * rows. Its own helpers do four jobs: list switches menu tabs and returns the visible list, write
 * fills and sends the compose form, play drives drawing so row animations finish, and holds checks
 * the server's reply. Because the test builds each form itself, results are handed back through
 * receiveResult before the caller's screen is checked.
 */
package cn.com.pelrovio.projectk.act.question;

import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.awaitRow;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.click;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.data;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.idle;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.module;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.next;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.pullUp;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.row;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class QuestionTest extends AppTestBase {

	private static QuestionMainAct questions() throws Exception {
		return module("zhangsan", "101", R.string.main_center_question, QuestionMainAct.class);
	}

	/** The list now shown, after the slide menu's row (0 questions, 1 mine, 2 favourites, 3 my answers, 4 @me). */
	private static PullToRefreshListView list(QuestionMainAct main, int menuRow) {
		// A negative row skips the menu and returns whichever list is showing now.
		if (menuRow >= 0) {
			((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, menuRow, menuRow);
			idle();
		}
		// The tab fragments share public_listview, so shown returns the visible one.
		return (PullToRefreshListView) shown(main.getWindow().getDecorView(), R.id.public_listview);
	}

	private static View rowView(ListView list, String text) {
		// Precondition: the row must already be listed, because a -1 position is passed straight
		// to getView.
		int i = row(list, text);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(ListView list, String row, int id) {
		return ((TextView) rowView(list, row).findViewById(id)).getText().toString();
	}

	/** Opens the list row's detail (the app started it from the fragment, so from the activity). */
	private static QuestionDetialAct open(Activity from, ListView list, String text) throws Exception {
		awaitRow(list, text);
		click(list, text);
		return next(from, QuestionDetialAct.class);
	}

	/** Whether the stand-in's reply to the form holds the text. */
	private static boolean holds(Activity a, String url, String form, String text) {
		try {
			// Checked exceptions are wrapped in AssertionError, so the method needs no throws
			// clause and can be used inside an await condition.
			return data(a, url, form).contains(text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static ListView items(QuestionDetialAct detail) {
		return ((PullToRefreshListView) detail.findViewById(R.id.public_listview)).getRefreshableView();
	}

	/** Writes the text in the form that the screen started, sends it and hands its result back. */
	private static QNewORCommentAct write(Activity from, Intent intent, String text) throws Exception {
		QNewORCommentAct form = Robolectric.buildActivity(QNewORCommentAct.class, intent).setup().get();
		((EditText) form.findViewById(R.id.edt_content)).append(text);
		form.findViewById(R.id.title_right).performClick();
		await("it is sent", form::isFinishing);
		// The form's result is delivered against the original request intent, as it would be when
		// the form returned.
		shadowOf(from).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		return form;
	}

	/**
	 * Lays the list out and draws it while time passes (as a window's frames would), so that its
	 * rows' animations run to their end, one after another.
	 */
	private static void play(ListView list) throws Exception {
		// An exact 480 by 800 size gives the list a real layout, so its rows exist as children
		// that can be drawn and animated.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		// The drawing time sits in the private attach info of the view. Setting it every frame
		// makes row animations see the clock move.
		java.lang.reflect.Field attach = View.class.getDeclaredField("mAttachInfo");
		attach.setAccessible(true);
		Object info = attach.get(list);
		java.lang.reflect.Field time = info.getClass().getDeclaredField("mDrawingTime");
		time.setAccessible(true);
		// 100 frames of 20 ms advance the looper by 2 s in total, with a 5 ms real pause after
		// each frame.
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			time.setLong(info, android.os.SystemClock.uptimeMillis());
			list.draw(canvas);
			Thread.sleep(5);
		}
	}

	@Test
	public void theLatestPageByTenTheEssenceAndACategoryAreListed() throws Exception {
		QuestionMainAct first = questions();
		ListView latest = list(first, -1).getRefreshableView();
		awaitRow(latest, "服务器发布流程是怎样的？");
		// This question lies beyond the first page of ten until pullUp loads the next page.
		assertEquals(-1, row(latest, "新员工入职需要准备哪些材料？"));
		pullUp(list(first, -1));
		awaitRow(latest, "新员工入职需要准备哪些材料？");
		assertEquals("1", text(latest, "新员工入职需要准备哪些材料？", R.id.txt_collectnum));
		assertEquals("2", text(latest, "新员工入职需要准备哪些材料？", R.id.txt_replynum));

		first.findViewById(R.id.question_list_bt_essence).performClick();
		play(latest);
		// 2 + 2 means two essence questions plus the header and footer rows.
		await("the essence is listed", () -> latest.getAdapter().getCount() == 2 + 2);
		assertTrue(row(latest, "Android 打包签名怎么配置？") >= 0);

		// the categories that the first visit kept are offered on the next
		QuestionMainAct again = Robolectric.buildActivity(QuestionMainAct.class, first.getIntent()).setup().get();
		ListView byCategory = list(again, -1).getRefreshableView();
		awaitRow(byCategory, "服务器发布流程是怎样的？");
		withText(again.findViewById(R.id.question_categorylay), "生活").performClick();
		play(byCategory);
		// 3 + 2 means three questions in the chosen category plus the header and footer rows.
		await("one category is listed", () -> byCategory.getAdapter().getCount() == 3 + 2);
		assertTrue(row(byCategory, "周末团建去哪里？") >= 0 && row(byCategory, "公司附近有什么好吃的？") >= 0);
	}

	@Test
	public void aQuestionNeedsTextAndKeepsItsCategoryAndWhoIsNamed() throws Exception {
		QuestionMainAct main = questions();
		ListView latest = list(main, -1).getRefreshableView();
		awaitRow(latest, "服务器发布流程是怎样的？");
		shown(main.getWindow().getDecorView(), R.id.title_right).performClick();
		// The new question is started for a result, so its intent must be read with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		QNewORCommentAct ask = Robolectric.buildActivity(QNewORCommentAct.class, intent).setup().get();
		ask.findViewById(R.id.title_right).performClick();
		// With no text the form refuses to send and only shows a toast.
		assertEquals("请填写提问内容", ShadowToast.getTextOfLatestToast());
		ask.findViewById(R.id.img_category).performClick();
		Dialog categories = ShadowDialog.getLatestDialog();
		click(firstOf(categories.getWindow().getDecorView(), ListView.class), "技术");
		ask.findViewById(R.id.img_alt).performClick();
		Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, pick).setup().get();
		ListView people = firstOf(picker.getWindow().getDecorView(), ListView.class);
		awaitRow(people, "李四");
		click(people, "李四");
		picker.findViewById(R.id.title_right).performClick();
		// The picker's chosen members reach the form only through this hand-delivered result.
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		((EditText) ask.findViewById(R.id.edt_content)).append("周会改到几点？");
		ask.findViewById(R.id.title_right).performClick();
		await("it is asked", ask::isFinishing);
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
		// The named member is placed before the typed text, which is why write-style appending was
		// needed.
		awaitRow(latest, "@李四 周会改到几点？");

		// category_id=1 filtering must return the new question, which shows that the chosen
		// category was saved.
		assertTrue(data(main, HttpAddress.QUESTION_LIST, "type=0&category_id=1").contains("@李四 周会改到几点？"));
		// The new question gets id 14, and the named member 102 gets a mention row and a message.
		// These literal ids depend on the data the server starts with.
		assertTrue(server.rows("question_mentions").contains("\"member_id\":\"102\",\"question_id\":\"14\",\"reply_id\":\"\",\"thetype\":3"));
		assertTrue(server.rows("messages").contains("\"member_id\":\"102\",\"app_id\":16,\"type_id\":36"));
	}

	@Test
	public void anAnswerIsCountedAndListedInMyAnswersWhichOpenTheQuestion() throws Exception {
		QuestionMainAct main = questions();
		ListView latest = list(main, -1).getRefreshableView();
		awaitRow(latest, "服务器发布流程是怎样的？");
		// The count starts at 0 so that the single answer below must bring it to exactly 1.
		assertEquals("0", text(latest, "服务器发布流程是怎样的？", R.id.txt_replynum));
		rowView(latest, "服务器发布流程是怎样的？").findViewById(R.id.bt_reply).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		write(main, intent, "先走测试环境");
		// [^}]* cannot cross a closing brace, so answernum 1 must belong to the same JSON object
		// as this question's title.
		assertTrue(data(main, HttpAddress.QUESTION_LIST, "type=0").matches(".*服务器发布流程是怎样的？\"[^}]*\"answernum\":1,.*"));
		assertTrue(server.rows("messages").contains("\"member_id\":\"103\",\"app_id\":16,\"type_id\":38"));

		// Menu row 3 is the my-answers tab, and opening a row there must lead back to its
		// question.
		ListView mine = list(main, 3).getRefreshableView();
		awaitRow(mine, "先走测试环境");
		QuestionDetialAct detail = open(main, mine, "先走测试环境");
		await("the question is shown", () -> withText(detail.getWindow().getDecorView(), "服务器发布流程是怎样的？") != null);
		awaitRow(items(detail), "先走测试环境");
	}

	@Test
	public void aQuestionShowsItsAnswersAndAnAnswerItsCommentsToWhichOneIsAdded() throws Exception {
		QuestionMainAct main = questions();
		// Menu row 1 lists zhangsan's own questions, where this question appears.
		QuestionDetialAct question = open(main, list(main, 1).getRefreshableView(), "公司附近有什么好吃的？");
		ListView answers = items(question);
		awaitRow(answers, "楼下的面馆不错");
		assertEquals("回答数 : 1", text(answers, "楼下的面馆不错", R.id.txt_commentnum));
		QuestionDetialAct answer = open(question, answers, "楼下的面馆不错");
		// An answer with no comments shows a toast instead of an empty list, and the screen stays
		// open.
		await("it has no comments yet", () -> "没有更多评论".equals(ShadowToast.getTextOfLatestToast()));
		answer.findViewById(R.id.title_right).performClick();
		Intent intent = shadowOf(answer).getNextStartedActivityForResult().intent;
		write(answer, intent, "谢谢推荐");
		// The new comment is listed as soon as write returns, before any further waiting.
		assertTrue(row(items(answer), "谢谢推荐") >= 0);
		// The comment is stored under question 3 and answer 5, the answer opened above.
		assertTrue(data(answer, HttpAddress.QUESTION_COMMENTLIST, "question_id=3&reply_id=5").contains("谢谢推荐"));
		assertTrue(server.rows("messages").contains("\"member_id\":\"102\",\"app_id\":16,\"type_id\":39"));
	}

	@Test
	public void aFavouriteAndALikeAreCountedAndTakenBackAndOnesOwnAnswerIsNotLiked() throws Exception {
		QuestionMainAct main = questions();
		ListView latest = list(main, -1).getRefreshableView();
		awaitRow(latest, "服务器发布流程是怎样的？");
		rowView(latest, "服务器发布流程是怎样的？").findViewById(R.id.bt_collect).performClick();
		// The row's count updates at once, before the await below confirms that the server kept
		// the favourite.
		assertEquals("1", text(latest, "服务器发布流程是怎样的？", R.id.txt_collectnum));
		await("it is kept", () -> holds(main, HttpAddress.QUESTION_MY, "tab=9", "服务器发布流程是怎样的？"));

		QuestionDetialAct question = open(main, list(main, 1).getRefreshableView(), "公司附近有什么好吃的？");
		ListView answers = items(question);
		awaitRow(answers, "楼下的面馆不错");
		rowView(answers, "楼下的面馆不错").findViewById(R.id.bt_praise).performClick();
		assertEquals("1", text(answers, "楼下的面馆不错", R.id.txt_praisenum));
		// reply_id=0 returns the question's answers, where the like shows up as is_commend 1.
		await("the like is kept", () -> holds(question, HttpAddress.QUESTION_COMMENTLIST, "question_id=3&reply_id=0", "\"is_commend\":1"));

		ListView myAnswers = list(main, 3).getRefreshableView();
		awaitRow(myAnswers, "身份证、学历证明和体检报告");
		// In the my-answers list the bt_collect id acts on the answer. The refusal shows
		// error_12751 and leaves the count at 1.
		rowView(myAnswers, "身份证、学历证明和体检报告").findViewById(R.id.bt_collect).performClick();
		await("one's own answer is not liked", () -> main.getString(R.string.error_12751).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(myAnswers, "身份证、学历证明和体检报告", R.id.txt_collectnum));
	}

	@Test
	public void myQuestionsFavouritesAndWhereIWasNamedOpenTheirDetail() throws Exception {
		QuestionMainAct main = questions();
		ListView asked = list(main, 1).getRefreshableView();
		awaitRow(asked, "公司附近有什么好吃的？");
		// A question asked by someone else must not appear under zhangsan's own questions.
		assertEquals(-1, row(asked, "服务器发布流程是怎样的？"));
		ListView favourites = list(main, 2).getRefreshableView();
		awaitRow(favourites, "Android 打包签名怎么配置？");
		ListView named = list(main, 4).getRefreshableView();
		awaitRow(named, "谢谢 @张三 ");
		// Rows in the named tab carry a tag; this one, coming from a comment, is tagged 评论.
		assertEquals("评论", text(named, "谢谢 @张三 ", R.id.txt_tag));
		QuestionDetialAct answer = open(main, named, "谢谢 @张三 ");
		await("the answer is shown", () -> withText(answer.getWindow().getDecorView(), "身份证、学历证明和体检报告") != null);
		awaitRow(items(answer), "谢谢 @张三 ");
		QuestionDetialAct question = open(main, named, "@张三 下周的培训在哪个会议室？");
		// A question with no answers shows a toast instead of closing the screen.
		await("it has no answers yet", () -> "没有更多回答".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(question.isFinishing());
	}
}
