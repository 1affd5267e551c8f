/*
 * Holds one entry of a meeting list: identity, category and form, place, start and end times,
 * creator and attendee profiles, approval and receipt states, and host and note-taker data. Each
 * field has a plain getter and setter with no checks or conversions, so any value is kept exactly
 * as given, including null lists and null JSON objects. Creator and attendee profiles use the
 * nested Members_info type, while host and note-taker data stay as raw org.json objects.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Unlike the nested Members_info, this class does not implement Serializable, so writing an
 * instance with Java object serialization fails.
 */
public class MeetingListItemBean {

	private int meeting_id;// 会议id
	private int type_id;//会议类型id
	private String type_name;//会议类型名
	private String title;//会议标题
	private int meeting_type;//会议形式
	private String meeting_type_name;//会议形式名
	private String meeting_address;//会议地点名
	/**
	 * Each time is kept twice, as text and as a number. Their setters are independent, so a caller
	 * that changes one must also set the other, or the two will disagree.
	 */
	private String start_time;//开始时间字符串
	private long start_timetamp;//开始时间搓
	private String end_time;//结束时间字符串
	private long end_timetamp;//结束时间搓
	private int meeting_room_id;//会议地点id
	private Members_info member_info;//创建者信息
	private List<Members_info> meeting_members_info;//参会人员信息
	private String meeting_status;//会议状态
	private int status;//创建者审核状态
	private int receipt_status;//会议接收人执行状态
	private String receipt_status_name;//回执人执行状态名
	private int receipt_id;//回执id
	private int member_id;//参会人执行id
	private String meeting_code;//会议号
	/**
	 * Host and note-taker are kept as raw JSON objects rather than Members_info, so their keys are
	 * not checked or typed here.
	 */
	private JSONObject emcee_info; // 主持人
	private JSONObject noter_info;

	public JSONObject getEmcee_info() {
		return emcee_info;
	}

	public String getEnd_time() {
		return end_time;
	}

	public long getEnd_timetamp() {
		return end_timetamp;
	}

	public String getMeeting_address() {
		return meeting_address;
	}

	public String getMeeting_code() {
		return meeting_code;
	}

	public int getMeeting_id() {
		return meeting_id;
	}

	public List<Members_info> getMeeting_members_info() {
		return meeting_members_info;
	}

	public int getMeeting_room_id() {
		return meeting_room_id;
	}

	public String getMeeting_status() {
		return meeting_status;
	}

	public int getMeeting_type() {
		return meeting_type;
	}

	public String getMeeting_type_name() {
		return meeting_type_name;
	}

	public int getMember_id() {
		return member_id;
	}

	public Members_info getMember_info() {
		return member_info;
	}

	/**
	 * The getter's declared return type is Object although the field is a JSONObject, so callers
	 * must cast the result to use JSON lookups on it.
	 */
	public Object getNoter_info() {
		return noter_info;
	}

	public int getReceipt_id() {
		return receipt_id;
	}

	public int getReceipt_status() {
		return receipt_status;
	}

	public String getReceipt_status_name() {
		return receipt_status_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public long getStart_timetamp() {
		return start_timetamp;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public int getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setEmcee_info(JSONObject emcee_info) {
		this.emcee_info = emcee_info;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setEnd_timetamp(long end_timetamp) {
		this.end_timetamp = end_timetamp;
	}

	public void setMeeting_address(String meeting_address) {
		this.meeting_address = meeting_address;
	}

	public void setMeeting_code(String meeting_code) {
		this.meeting_code = meeting_code;
	}

	public void setMeeting_id(int meeting_id) {
		this.meeting_id = meeting_id;
	}

	/**
	 * Stores the list reference as passed, so later changes to the caller's list show through this
	 * bean.
	 */
	public void setMeeting_members_info(List<Members_info> meeting_members_info) {
		this.meeting_members_info = meeting_members_info;
	}

	public void setMeeting_room_id(int meeting_room_id) {
		this.meeting_room_id = meeting_room_id;
	}

	public void setMeeting_status(String meeting_status) {
		this.meeting_status = meeting_status;
	}

	public void setMeeting_type(int meeting_type) {
		this.meeting_type = meeting_type;
	}

	public void setMeeting_type_name(String meeting_type_name) {
		this.meeting_type_name = meeting_type_name;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setMember_info(Members_info member_info) {
		this.member_info = member_info;
	}

	public void setNoter_info(JSONObject noter_info) {
		this.noter_info = noter_info;
	}

	public void setReceipt_id(int receipt_id) {
		this.receipt_id = receipt_id;
	}

	public void setReceipt_status(int receipt_status) {
		this.receipt_status = receipt_status;
	}

	public void setReceipt_status_name(String receipt_status_name) {
		this.receipt_status_name = receipt_status_name;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setStart_timetamp(long start_timetamp) {
		this.start_timetamp = start_timetamp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	/**
	 * Being static, it can be created without an outer bean. Being Serializable, it can be written
	 * on its own by Java object serialization even though the enclosing bean cannot.
	 */
	public static class Members_info implements Serializable
	{
		
		/**
		 * These fields have package access, so code in this package can read or write them without
		 * going through the accessors.
		 */
		String avatar;
		String member_name;
		int member_id;
		
		
		public String getAvatar() {
			return avatar;
		}
		public int getMember_id() {
			return member_id;
		}
		public String getMember_name() {
			return member_name;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		
	}
}
