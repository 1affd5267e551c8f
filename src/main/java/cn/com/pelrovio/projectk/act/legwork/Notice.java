/*
 * Holds one notice as the server sends it in JSON, and converts JSON text into a single Notice or
 * a list of them with Gson. Gson fills the private fields by matching JSON keys to field names, so
 * renaming a field breaks parsing. The class is Serializable, so instances can travel inside
 * Android intents or bundles, and NoticesAdapter reads the getters to draw each row.
 */
package cn.com.pelrovio.projectk.act.legwork;

import cn.com.pelrovio.projectk.domain.Member_id_info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class Notice implements Serializable {

	// static final variable 
	public static final String ROOT_ELEMENT = "array_message"; // 根元素
	// 非static final variable
	private Member_id_info member_id_info;
	/**
	 * add_date is the text NoticesAdapter shows; add_time is a separate numeric value filled from
	 * its own key.
	 */
	private String add_date;
	private long add_time;
	private String content;
	private String to_member_ids;
	private String to_member_names;
	private int member_id ;
	private int company_id ;
	private int message_id ;
	private int reply_total;
	
	/**
	 * json转列表
	 */
	public static List<Notice> json2List(String jsonStr) {
		Gson gs = new Gson();
		// The anonymous TypeToken subclass keeps the generic type List<Notice>, which a plain
		// class literal cannot express, so Gson builds Notice elements and not generic maps.
		return gs.fromJson(jsonStr, new TypeToken<List<Notice>>() {
		}.getType());
	}

	/**
	 * json转对象
	 */
	public static Notice json2Obj(String jsonStr){
		Gson gs = new Gson();
		// Keys with no matching field are skipped, and missing keys leave fields at their Java
		// defaults.
		return gs.fromJson(jsonStr, Notice.class);
	}
	
	public String getAdd_date() {
		return add_date;
	}

	public long getAdd_time() {
		return add_time;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getContent() {
		return content;
	}

	public int getMember_id() {
		return member_id;
	}

	public Member_id_info getMember_id_info() {
		return member_id_info;
	}

	public int getMessage_id() {
		return message_id;
	}

	public int getReply_total() {
		return reply_total;
	}

	public String getTo_member_ids() {
		return to_member_ids;
	}

	public String getTo_member_names() {
		return to_member_names;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setMember_id_info(Member_id_info member_id_info) {
		this.member_id_info = member_id_info;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public void setReply_total(int reply_total) {
		this.reply_total = reply_total;
	}

	public void setTo_member_ids(String to_member_ids) {
		this.to_member_ids = to_member_ids;
	}

	public void setTo_member_names(String to_member_names) {
		this.to_member_names = to_member_names;
	}

}
