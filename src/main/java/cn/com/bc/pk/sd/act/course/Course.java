/*
 * Data holder for one course, filled by Gson from the server's data field by matching field names.
 * json2Obj parses a single object and json2List parses an array, and each call builds a new Gson.
 * The field names must match the JSON keys exactly, or the values stay at their defaults.
 */
package cn.com.bc.pk.sd.act.course;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 一门课程（课程列表的一行、课程详情），由 Gson 从服务器的 data 解析。
 */
public class Course {

	private String course_id;
	private String title;
	private String speaker;
	private String typename;
	private int commendnum;
	private String content;
	private String cover;
	private int is_course_select;
	private int is_commend;
	private int is_feedback;
	private String feedback_id;
	private int is_exam;
	private String exam_id;
	private String attachment_id;

	public static Course json2Obj(String json) {
		return new Gson().fromJson(json, Course.class);
	}

	/**
	 * The TypeToken keeps the List<Course> element type so that Gson builds Course objects. JSON
	 * null or empty input gives null, which ActMain checks before appending.
	 */
	public static List<Course> json2List(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Course>>() {
		}.getType());
	}

	public String getCourse_id() {
		return course_id;
	}

	public String getTitle() {
		return title;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getTypename() {
		return typename;
	}

	public int getCommendnum() {
		return commendnum;
	}

	public void setCommendnum(int commendnum) {
		this.commendnum = commendnum;
	}

	public String getContent() {
		return content;
	}

	public String getCover() {
		return cover;
	}

	public int getIs_course_select() {
		return is_course_select;
	}

	public int getIs_commend() {
		return is_commend;
	}

	public void setIs_commend(int is_commend) {
		this.is_commend = is_commend;
	}

	public int getIs_feedback() {
		return is_feedback;
	}

	public String getFeedback_id() {
		return feedback_id;
	}

	public int getIs_exam() {
		return is_exam;
	}

	public String getExam_id() {
		return exam_id;
	}

	public String getAttachment_id() {
		return attachment_id;
	}
}
