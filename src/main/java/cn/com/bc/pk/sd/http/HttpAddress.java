/*
 * Builds the full request URLs for the learning, account and member endpoints by joining one
 * shared base address with fixed relative paths. It also holds the two values that go with
 * requests as the "token" and "source" parameters. Callers such as DownVideoService pass these
 * constants to the HTTP client as they are, and also put GL_ADDRESS in front of server-relative
 * file paths. Every URL constant is computed once, when the class is first initialized, so each
 * one relies on GL_ADDRESS already holding a value that ends with a slash at that moment.
 */
package cn.com.bc.pk.sd.http;

public class HttpAddress {

	public final static String SOURSE = "3";
	/**
	 * Not final, so it can be replaced at runtime; readers such as DownVideoService take whatever
	 * value it holds when they build their parameters.
	 */
	public static String TOKEN = "YOUR_TOKEN";
	
	/**
	 * Read from the projectk HttpAddress when this class initializes; assigning it later changes
	 * what callers put in front of file paths but not the URL constants already built below.
	 */
	public static String GL_ADDRESS=cn.com.pelrovio.projectk.http.HttpAddress.GL_ADDRESS;
	
	public static final String LOGIN = GL_ADDRESS + "api/account/login";
	
	public static final String COURSES = GL_ADDRESS + "api/learning/courses/index";
	public static final String QUESTIONS_INDEX = GL_ADDRESS + "api/learning/questions/index";
	public static final String QUESTION_DETAILES = GL_ADDRESS + "api/learning/questions/question_details";
	public static final String REPLY_QUESTION_LIST = GL_ADDRESS + "api/learning/questions/reply_question_list";
	public static final String QUESTION_DO = GL_ADDRESS + "api/learning/questions/question_do";
	public static final String CANCEL_FAV = GL_ADDRESS + "api/learning/questions/cancel_fav";
	public static final String FAV_DO = GL_ADDRESS + "api/learning/questions/fav_do";
	public static final String ANSWER_DETAILS = GL_ADDRESS + "api/learning/questions/answer_details";
	public static final String REPLY_QUESTION_DO = GL_ADDRESS + "api/learning/questions/reply_question_do";
	
	
	public static final String PERSION_INFO = GL_ADDRESS + "api/member/getUserinfo";
	public static final String PERSION_MOVING = GL_ADDRESS + "api/learning/userinfo/mytrace";
	public static final String MYCLASS_ELECTIVE = GL_ADDRESS + "api/learning/courses/mycourse";
	public static final String MYCOLLECT_QA_DOC = GL_ADDRESS + "api/learning/userinfo/getmyfav";
	/**
	 * Same path as CANCEL_FAV, so both names reach one endpoint.
	 */
	public static final String MYCOLLECT_CANCEL = GL_ADDRESS + "api/learning/questions/cancel_fav";
	public static final String MYMSG_ME = GL_ADDRESS + "api/learning/userinfo/mention_member";
	public static final String MYMSG_QA = GL_ADDRESS + "api/learning/userinfo/getmyquestion";
	
	
	public static final String COURSE_TYPE = GL_ADDRESS + "api/learning/options/get_type";
	public static final String COURSES_DETAIL = GL_ADDRESS + "api/learning/courses/courses_details";
	public static final String COLLEAGUE_LIST = GL_ADDRESS + "api/learning/courses/participants_list";
	public static final String DISCUSSION_LIST = GL_ADDRESS + "api/learning/courses/answer_questions";
	public static final String ANSWER_QUESTION_DO = GL_ADDRESS + "api/learning/courses/answer_question_do";
	public static final String DISCUSSION_DETAIL = GL_ADDRESS + "api/learning/courses/discuss_details";
	public static final String INFOMATION_LIST = GL_ADDRESS + "api/learning/courses/get_information_list";
	public static final String COURSE_CHOOSE = GL_ADDRESS + "api/learning/courses/myCourseSelection";
	public static final String EXAMINFO = GL_ADDRESS + "api/learning/exam/index";
	public static final String FEEDBACK = GL_ADDRESS + "api/learning/coursesfeedback/index";
	public static final String FEEDBACK_ANSWER = GL_ADDRESS + "api/learning/coursesfeedback/feedback_answer";
	/**
	 * DownVideoService posts token, source and attachment_id here to learn the attachment's server
	 * path and expected size before fetching the file itself.
	 */
	public static final String COURSE_PLAY = GL_ADDRESS + "api/learning/courses/course_play";
	public static final String EXAM_ANSWER = GL_ADDRESS + "api/learning/exam/exam_answer";
	public static final String COMMEND_DO = GL_ADDRESS + "api/learning/questions/commend_do";
	public static final String COURSE_COMMEND_DO = GL_ADDRESS + "api/learning/courses/course_commend_do";
	public static final String CANCEL_COMMEND = GL_ADDRESS + "api/learning/questions/cancel_commend";
}
