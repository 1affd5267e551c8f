/*
 * Drives the study module from the phone's side under Robolectric. Each test logs an account in
 * through AppTestBase and opens the study home from the home grid. It then walks the course list,
 * course detail, courseware, downloads, sub-areas, discussion threads and essence questions by
 * pressing the real views. Each move to a new screen takes the one intent the current activity
 * started and builds the next activity from it, so each step must start exactly one activity
 * before the next one is taken. Results are checked on screen through list rows, toasts and dialog
 * text, and also by posting the app's own API forms to the OfficeServer. Server state written by
 * one step is therefore visible to the next step of the same test.
 */
package cn.com.bc.pk.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.bc.pk.sd.act.ActMain;
import cn.com.bc.pk.sd.act.answer.Question_And_Answerdetail;
import cn.com.bc.pk.sd.act.course.ColleaguesAct;
import cn.com.bc.pk.sd.act.course.CourseDetail;
import cn.com.bc.pk.sd.act.course.DiscussionAct;
import cn.com.bc.pk.sd.act.course.DiscussionDetail;
import cn.com.bc.pk.sd.act.course.DiscussionNew;
import cn.com.bc.pk.sd.act.course.ExamAct;
import cn.com.bc.pk.sd.act.course.FeedbackAct;
import cn.com.bc.pk.sd.act.course.InfomationAct;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain_PPT;
import cn.com.bc.pk.sd.download.DownloadListActivity;
import cn.com.bc.pk.sd.download.DownloadService;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.micro_chat.VideoViewActivity;

public class StudyTest extends AppTestBase {

	@Before
	public void phoneWithAnSdCard() {
		// Set before every test because Robolectric resets shadow state between tests; the
		// download tests need mounted external storage to get a local path to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The study home, opened from the home grid. */
	private static ActMain studyHome(String account, String memberId) throws Exception {
		MainActivity main = home(account);
		// Waits until the profile with this member id has arrived and the study cell is on the
		// grid, then presses it; the cell starts the study activity.
		openModule(main, memberId, R.string.main_center_study);
		// awaitStarted hands back a Parcel copy of the started intent, so ActMain reads its extras
		// as it would after a real launch.
		return Robolectric.buildActivity(ActMain.class, awaitStarted(main)).setup().get();
	}

	/**
	 * Consumes the single intent the screen started and fails if it names another class, so two
	 * calls in a row need two starts.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent intent = awaitStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Under the same id a screen may hold a PullToRefreshListView wrapper or a plain ListView; for
	 * the wrapper, the inner ListView is the one holding the adapter and rows.
	 */
	private static ListView list(Activity screen, int id) {
		View view = screen.findViewById(id);
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** The list position of the row showing the text (the posts' text views add a space), or -1. */
	private static int row(ListView list, String text) {
		// Each row is built afresh through the adapter with no recycled view, so rows that were
		// never laid out are checked too; positions are those of getAdapter(), which counts any
		// header rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Either the exact text or the text plus one trailing space matches, so row(list,
			// "讨论话题11") also finds a row showing "讨论话题11 ". Because the match is exact, "回复1"
			// never matches "回复12".
			if (withText(row, text) != null || withText(row, text + " ") != null) {
				return i;
			}
		}
		return -1;
	}

	private static void click(ListView list, String text) {
		// Callers must await the row first: row gives -1 when the text is absent, and -1 is no
		// adapter position. The position doubles as the item id.
		int position = row(list, text);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A course's detail, opened from its row on the study home. */
	private static CourseDetail course(ActMain study, String title) throws Exception {
		ListView courses = list(study, R.id.study_course_listview);
		// The list fills from a server answer on the main looper, so the click waits for the row.
		await(title + " is listed", () -> row(courses, title) >= 0);
		click(courses, title);
		CourseDetail detail = next(study, CourseDetail.class);
		// Seeing the title in the window shows that the detail request has answered before callers
		// press its buttons.
		await("the course is shown", () -> withText(detail.getWindow().getDecorView(), title) != null);
		return detail;
	}

	private static JSONObject detail(Activity screen, String courseId) throws Exception {
		// Reads the course record straight from COURSES_DETAIL with the shared token, not through
		// the screen, and returns only its data object so callers read fields such as
		// is_course_select directly.
		return new JSONObject(post(HttpAddress.COURSES_DETAIL, "token=" + HttpAddress.TOKEN + "&course_id=" + courseId)).getJSONObject("data");
	}

	private static void enrol(CourseDetail detail) throws InterruptedException {
		// The start-learning button turns visible only once the server accepts the selection; the
		// toast is checked after that wait, so it is this answer's toast.
		detail.findViewById(R.id.course_detail_choose).performClick();
		await("the enrolment is confirmed", () -> detail.findViewById(R.id.course_detail_startlearn).getVisibility() == View.VISIBLE);
		assertEquals("选课成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHomeListsCoursesPagedAndByType() throws Exception {
		ActMain study = studyHome("zhangsan", "101");
		ListView courses = list(study, R.id.study_course_listview);
		// The first page holds 高效沟通 but not 演讲技巧, so the later arrival of 演讲技巧 proves a second
		// page was fetched and appended.
		await("the first page is listed", () -> row(courses, "高效沟通") >= 0);
		assertEquals(-1, row(courses, "演讲技巧"));
		PullToRefreshListView pull = (PullToRefreshListView) study.findViewById(R.id.study_course_listview);
		// The mode is set before setRefreshing so the refresh counts as the pull from the end,
		// which this test expects to add the next page.
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing();
		await("the next page follows", () -> row(courses, "演讲技巧") >= 0);

		study.findViewById(R.id.study_course_type).performClick();
		// The type button opens an AlertDialog whose ListView offers the course types; the third
		// entry, at index 2, is chosen.
		ListView types = ShadowDialog.getLatestDialog() == null ? null
				: ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		types.performItemClick(null, 2, 2);
		// After filtering, a first-page course is gone and Java入门 is listed. The count then leaves
		// out header and footer rows, so exactly 4 course rows remain.
		await("only technical courses are listed", () -> row(courses, "高效沟通") < 0 && row(courses, "Java入门") >= 0);
		assertEquals(4, courses.getAdapter().getCount() - courses.getHeaderViewsCount() - courses.getFooterViewsCount());
	}

	@Test
	public void aCourseIsEnrolledLikedAndUnliked() throws Exception {
		// Course 5 is the one opened here; enrolment, like and unlike are each checked on screen
		// and then in the server record.
		CourseDetail detail = course(studyHome("zhangsan", "101"), "信息安全常识");
		assertEquals(View.GONE, detail.findViewById(R.id.course_detail_startlearn).getVisibility());
		enrol(detail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.course_detail_startlearn).getVisibility());
		// The server record confirms that the selection is stored, not only shown.
		assertEquals(1, detail(detail, "5").getInt("is_course_select"));

		// The like wrapper toggles. The first press shows 取消喜欢 and raises commendnum to 1, and the
		// second press shows 喜欢 again and sets is_commend back to 0.
		detail.findViewById(R.id.course_detail_like_wrapper).performClick();
		await("the like is counted", () -> withText(detail.getWindow().getDecorView(), "取消喜欢") != null);
		assertEquals(1, detail(detail, "5").getInt("commendnum"));
		detail.findViewById(R.id.course_detail_like_wrapper).performClick();
		await("the like is taken back", () -> withText(detail.getWindow().getDecorView(), "喜欢") != null);
		assertEquals(0, detail(detail, "5").getInt("is_commend"));

		// The course is already selected, so the server refuses a second choice and the screen
		// shows 已经操作过了.
		detail.findViewById(R.id.course_detail_choose).performClick();
		await("a second enrolment is refused", () -> "已经操作过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The course's courseware, opened by enrolling and pressing 开始学习. */
	private static <T extends Activity> T learn(ActMain study, String title, Class<T> type) throws Exception {
		// enrol must finish first, because before it the start button is GONE; pressing it then
		// would start nothing and next would time out.
		CourseDetail detail = course(study, title);
		enrol(detail);
		detail.findViewById(R.id.course_detail_startlearn).performClick();
		return next(detail, type);
	}

	@Test
	public void learningOpensTheVideoTheSlidesOrThePagesOfAnEnrolledCourse() throws Exception {
		// One study home serves three courses, one per courseware kind: a video, slides and web
		// pages. Each learn call consumes the intent that its own detail screen starts.
		ActMain study = studyHome("zhangsan", "101");
		VideoViewActivity video = learn(study, "高效沟通", VideoViewActivity.class);
		// The VideoView's URI is read from its shadow, since Robolectric plays no media; it must
		// point at the server's static study path for attachment 1.
		assertEquals(HttpAddress.GL_ADDRESS + "static/study/1.mp4",
				shadowOf((VideoView) video.findViewById(R.id.study_videoview)).getVideoURIString());

		ActStudyMain_PPT slides = learn(study, "项目管理基础", ActStudyMain_PPT.class);
		// The slides screen counts pages from 1/3 at start. The pager's first ImageView gets its
		// drawable only after the image load answers, hence the wait.
		assertNotNull(withText(slides.getWindow().getDecorView(), "1/3"));
		ImageView page = firstOf(slides.findViewById(R.id.study_ppt_pager), ImageView.class);
		await("the first slide is shown", () -> page != null && page.getDrawable() != null);

		ActStudyMain web = learn(study, "Java入门", ActStudyMain.class);
		String url = shadowOf(firstOf(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertEquals(HttpAddress.GL_ADDRESS + "static/study/3/index.html", url);
		// A shadow WebView renders nothing, so the page it was told to load is fetched here and
		// must embed the three slide images in order.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<img src=\"1.png\"/><img src=\"2.png\"/><img src=\"3.png\"/>"));
		}
	}

	@Test
	public void learningIsRefusedBeforeEnrolling() throws Exception {
		// The course is opened but never enrolled.
		CourseDetail detail = course(studyHome("zhangsan", "101"), "数据库设计");
		String token = HttpAddress.TOKEN;
		// A direct COURSE_PLAY post for attachment 4 gets code 11803 from the server, and the
		// screen keeps its start button GONE.
		assertEquals(11803, new JSONObject(post(HttpAddress.COURSE_PLAY, "token=" + token + "&attachment_id=4")).getInt("code"));
		assertEquals(View.GONE, detail.findViewById(R.id.course_detail_startlearn).getVisibility());
	}

	/** Downloads the enrolled course through its down icon and gives the file, once written. */
	private static String download(CourseDetail detail, int courseId) throws InterruptedException {
		detail.findViewById(R.id.course_detail_down).performClick();
		// The down icon opens a confirmation dialog, and its 立即下载 button is found by its text.
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		withText(confirm.getWindow().getDecorView(), "立即下载").performClick();
		// Confirming opens the download list screen; only its intent is checked, and the screen is
		// not built.
		assertEquals(DownloadListActivity.class.getName(), awaitStarted(detail).getComponent().getClassName());
		// The download manager writes the file away from the test thread. Polling waits until it
		// reports a path and the file holds at least one byte.
		await("the file is written", () -> {
			String path = DownloadService.getDownloadManager(detail).getVideoLocalPath(courseId);
			return path != null && new File(path).length() > 0;
		});
		// Asked again after the wait because the path found inside the lambda is not visible here.
		return DownloadService.getDownloadManager(detail).getVideoLocalPath(courseId);
	}

	@Test
	public void aDownloadedCoursePlaysFromItsFile() throws Exception {
		CourseDetail detail = course(studyHome("zhangsan", "101"), "Android开发");
		enrol(detail);
		String path = download(detail, 7);
		// The file must lie under the external storage directory that phoneWithAnSdCard mounted.
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The whole file is compared with the text, so the local copy holds exactly the course's
		// attachment.
		assertEquals("Android开发课件", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		detail.findViewById(R.id.course_detail_startlearn).performClick();
		// The intent is taken raw, without building the player. Its VedioUrl extra must equal the
		// local path, which shows that playback reads the file rather than the server.
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(path, play.getStringExtra("VedioUrl"));
	}

	@Test
	public void aDownloadedSlidesOrWebCourseOpensItsPagesOffline() throws Exception {
		ActMain study = studyHome("zhangsan", "101");
		// Each case pairs a course title with its course id; download uses the id to find the
		// local file, and both courses arrive as zip archives.
		String[][] cases = { { "商务礼仪", "8" }, { "团队协作", "9" } };
		for (String[] c : cases) {
			CourseDetail detail = course(study, c[0]);
			enrol(detail);
			String path = download(detail, Integer.parseInt(c[1]));
			assertTrue(path.endsWith(c[1] + ".zip"));
			detail.findViewById(R.id.course_detail_startlearn).performClick();
			WebView web = firstOf(next(detail, ActStudyMain.class).getWindow().getDecorView(), WebView.class);
			// The WebView gets its URL only after the archive is unpacked, so this wait also
			// covers the unzip.
			await("the unpacked pages are opened", () -> shadowOf(web).getLastLoadedUrl() != null);
			// The pages are expected in a folder named after the archive without its extension, so
			// …/8.zip unpacks to …/8/index.html, loaded as a file URL.
			File index = new File(path.replace(".zip", ""), "index.html");
			assertEquals("file://" + index.getPath(), shadowOf(web).getLastLoadedUrl());
			assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("<title>" + c[0] + "课件</title>"));
			// A non-empty 3.png beside the index shows that the images were unpacked as well as
			// the HTML.
			assertTrue(new File(index.getParentFile(), "3.png").length() > 0);
		}
	}

	@Test
	public void aCoursesSubAreasShowItsColleaguesDiscussionAndInformation() throws Exception {
		CourseDetail detail = course(studyHome("zhangsan", "101"), "高效沟通");
		GridView grid = (GridView) detail.findViewById(R.id.course_detail_gridview);
		// Grid cells 0, 1 and 2 open colleagues, discussion and information in turn. Each screen
		// is built from its intent before the next press, because next consumes one started
		// intent.
		grid.performItemClick(null, 0, 0);
		ColleaguesAct colleagues = next(detail, ColleaguesAct.class);
		await("the enrolled colleagues are listed", () -> row(list(colleagues, R.id.study_listview), "李四") >= 0
				&& row(list(colleagues, R.id.study_listview), "王五") >= 0);
		grid.performItemClick(null, 1, 1);
		DiscussionAct discussion = next(detail, DiscussionAct.class);
		await("the topics are listed", () -> row(list(discussion, R.id.study_listview), "讨论话题11") >= 0);
		grid.performItemClick(null, 2, 2);
		InfomationAct information = next(detail, InfomationAct.class);
		await("the material is listed", () -> row(list(information, R.id.study_listview), "沟通案例.doc") >= 0);
	}

	@Test
	public void feedbackAndExamOpenOnlyWhereTheCourseHasThem() throws Exception {
		ActMain study = studyHome("zhangsan", "101");
		CourseDetail without = course(study, "Java入门");
		GridView grid = (GridView) without.findViewById(R.id.course_detail_gridview);
		// Java入门 offers neither feedback nor exam, so pressing cells 3 and 4 must start nothing.
		grid.performItemClick(null, 3, 3);
		grid.performItemClick(null, 4, 4);
		// The main looper is idled first, so any start posted by those presses would already be
		// queued when the check runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(without).getNextStartedActivity());

		CourseDetail with = course(study, "高效沟通");
		grid = (GridView) with.findViewById(R.id.course_detail_gridview);
		grid.performItemClick(null, 3, 3);
		FeedbackAct feedback = next(with, FeedbackAct.class);
		await("the form is shown", () -> withText(feedback.getWindow().getDecorView(), "1. 课程内容是否有帮助") != null);
		// A submit with nothing answered is refused locally with a toast, before any request is
		// sent.
		feedback.findViewById(R.id.study_paper_submit).performClick();
		assertEquals("请完成所有题目", ShadowToast.getTextOfLatestToast());
		answer(feedback, "有帮助");
		// getRootView climbs to the window's root, so this takes the first EditText on the whole
		// form, which here is the box for question 2.
		firstOf(withText(feedback.getWindow().getDecorView(), "2. 建议").getRootView(), EditText.class).setText("多举例子");
		feedback.findViewById(R.id.study_paper_submit).performClick();
		await("the feedback is sent", () -> "反馈提交成功".equals(ShadowToast.getTextOfLatestToast()));

		grid.performItemClick(null, 4, 4);
		ExamAct exam = next(with, ExamAct.class);
		await("the paper is shown", () -> withText(exam.getWindow().getDecorView(), "1. 沟通的第一步是") != null);
		// The score dialog must read 得分：100, so these three options have to be the paper's right
		// answers.
		answer(exam, "倾听");
		answer(exam, "复述确认");
		answer(exam, "提问澄清");
		exam.findViewById(R.id.study_paper_submit).performClick();
		await("the score is shown", () -> ShadowDialog.getLatestDialog() != null
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "得分：100") != null);
		// The paper is already submitted, so the server refuses a second try.
		exam.findViewById(R.id.study_paper_submit).performClick();
		await("a second try is refused", () -> "已经操作过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Options are compound buttons found by their label. setChecked fires any
	 * OnCheckedChangeListener, as a tap's state change would.
	 */
	private static void answer(Activity paper, String option) {
		((CompoundButton) withText(paper.getWindow().getDecorView(), option)).setChecked(true);
	}

	@Test
	public void aDiscussionThreadPagesAndTakesAnAnswer() throws Exception {
		// Logged in as member 102 this time, on the same course as the sub-area test.
		CourseDetail detail = course(studyHome("lisi", "102"), "高效沟通");
		((GridView) detail.findViewById(R.id.course_detail_gridview)).performItemClick(null, 1, 1);
		DiscussionAct discussion = next(detail, DiscussionAct.class);
		ListView topics = list(discussion, R.id.study_listview);
		await("the topics are listed", () -> row(topics, "讨论话题11") >= 0);
		click(topics, "讨论话题11");
		DiscussionDetail thread = next(discussion, DiscussionDetail.class);
		ListView answers = firstOf(thread.getWindow().getDecorView(), ListView.class);
		// The thread opens on its newest answers: 回复12 is shown but 回复2 is not yet.
		await("the newest answers are shown", () -> row(answers, "回复12") >= 0);
		assertEquals(-1, row(answers, "回复2"));
		// The last adapter row is the load-more footer, and pressing it appends older answers,
		// bringing 回复1.
		View more = answers.getAdapter().getView(answers.getAdapter().getCount() - 1, null, answers);
		assertEquals("点击加载更多", ((android.widget.TextView) more.findViewById(R.id.list_footer_txt)).getText().toString());
		more.performClick();
		await("older answers follow", () -> row(answers, "回复1") >= 0);

		// The title's right button starts the answer form; its intent is used raw, without
		// handedOver.
		thread.findViewById(R.id.title_right).performClick();
		Intent write = shadowOf(thread).getNextStartedActivity();
		DiscussionNew form = Robolectric.buildActivity(DiscussionNew.class, write).setup().get();
		// An empty submit is refused with a toast before any request.
		form.findViewById(R.id.discussion_new_submit).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.discussion_new_content)).setText("我也有同感");
		form.findViewById(R.id.discussion_new_submit).performClick();
		await("the answer is posted", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// The thread's GET replies are kept for 3 s (the screen's cache setting).
		Thread.sleep(3100);
		// Handing the form's result code back to the thread as an activity result is what makes
		// the thread load its answers again.
		shadowOf(thread).receiveResult(write, shadowOf(form).getResultCode(), null);
		await("it is in the thread", () -> row(answers, "我也有同感") >= 0);
	}

	@Test
	public void essenceQuestionsOpenWithRepliesAndTakeAReplyAFavouriteAndALike() throws Exception {
		ActMain study = studyHome("zhangsan", "101");
		// Switching to the essence tab posts work, so the main looper is idled before that tab's
		// list is looked up.
		study.findViewById(R.id.study_tab_essence).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView questions = list(study, R.id.essencequestion_listview);
		await("the essence questions are listed", () -> row(questions, "精华问题11") >= 0);
		click(questions, "精华问题11");
		Question_And_Answerdetail qa = next(study, Question_And_Answerdetail.class);
		ListView replies = (ListView) qa.findViewById(R.id.qa_detail_listview);
		await("the replies are listed", () -> row(replies, "回答3") >= 0);

		((EditText) qa.findViewById(R.id.qa_detail_reply_edit)).setText("可以先列提纲");
		qa.findViewById(R.id.qa_detail_reply_send).performClick();
		await("the reply is listed", () -> row(replies, "可以先列提纲") >= 0);

		qa.findViewById(R.id.qa_head_fav).performClick();
		await("the question is a favourite", () -> withText(qa.getWindow().getDecorView(), "已收藏(1)") != null);
		qa.findViewById(R.id.qa_head_answer_commend).performClick();
		await("the best reply is liked", () -> withText(qa.getWindow().getDecorView(), "赞(2)") != null);
		String token = HttpAddress.TOKEN;
		// type=2 lists essence questions. The checks rely on the first entry being the question
		// opened above.
		JSONObject q = new JSONObject(post(HttpAddress.QUESTIONS_INDEX, "token=" + token + "&type=2")).getJSONArray("data").getJSONObject(0);
		assertEquals(1, q.getInt("is_fav"));
		// answernum 4 includes the reply sent above; the best answer's like raises its commendnum
		// to 2, and that answer is one of the seeded 回答 replies.
		assertEquals(4, q.getInt("answernum"));
		assertEquals(2, q.getJSONObject("answer").getInt("commendnum"));
		assertTrue(q.getJSONObject("answer").getString("content").startsWith("回答"));
	}
}
