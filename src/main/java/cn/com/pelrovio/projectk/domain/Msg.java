/*
 * Groups message fields with nested member records for the sender and receiver. The nested
 * Member_id_info objects are Serializable, so a whole Msg serializes together with them. There is
 * no JSON helper here, so instances are filled by a caller's parser or through the setters.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

public class Msg implements Serializable {

	private int company_id;
	private String content;
	private String last_content_id;
	private String last_send_date;
	/**
	 * A long kept alongside the string last_send_date; the two are separate fields with no
	 * conversion between them here.
	 */
	private long last_send_time;
	private int member_id;
	private int pm_main_id;
	/**
	 * The receiver is held twice, as this id string and as the nested record below. Nothing here
	 * keeps the two in step, and comparing nested records checks only their member_id.
	 */
	private String receiver_member_id;

	private Member_id_info receiver_member_id_info;
	private String relation_id;
	/**
	 * A third nested member record besides sender_member_id_info; each one is read and written
	 * independently.
	 */
	private Member_id_info sender_member;
	private String sender_member_id;
	private Member_id_info sender_member_id_info;
	/**
	 * Counts kept as strings, so callers must parse them before arithmetic or ordering. Comparing
	 * the raw strings puts "10" before "9".
	 */
	private String total_num;
	private String unread_total_num;

	public int getCompany_id() {
		return company_id;
	}

	public String getContent() {
		return content;
	}

	public String getLast_content_id() {
		return last_content_id;
	}

	public String getLast_send_date() {
		return last_send_date;
	}

	public long getLast_send_time() {
		return last_send_time;
	}

	public int getMember_id() {
		return member_id;
	}

	public int getPm_main_id() {
		return pm_main_id;
	}

	public String getReceiver_member_id() {
		return receiver_member_id;
	}

	public Member_id_info getReceiver_member_id_info() {
		return receiver_member_id_info;
	}

	public String getRelation_id() {
		return relation_id;
	}

	public Member_id_info getSender_member() {
		return sender_member;
	}

	public String getSender_member_id() {
		return sender_member_id;
	}

	public Member_id_info getSender_member_id_info() {
		return sender_member_id_info;
	}

	public String getTotal_num() {
		return total_num;
	}

	public String getUnread_total_num() {
		return unread_total_num;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLast_content_id(String last_content_id) {
		this.last_content_id = last_content_id;
	}

	public void setLast_send_date(String last_send_date) {
		this.last_send_date = last_send_date;
	}

	public void setLast_send_time(long last_send_time) {
		this.last_send_time = last_send_time;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setPm_main_id(int pm_main_id) {
		this.pm_main_id = pm_main_id;
	}

	public void setReceiver_member_id(String receiver_member_id) {
		this.receiver_member_id = receiver_member_id;
	}

	public void setReceiver_member_id_info(
			Member_id_info receiver_member_id_info) {
		this.receiver_member_id_info = receiver_member_id_info;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public void setSender_member(Member_id_info sender_member) {
		this.sender_member = sender_member;
	}

	public void setSender_member_id(String sender_member_id) {
		this.sender_member_id = sender_member_id;
	}

	public void setSender_member_id_info(Member_id_info sender_member_id_info) {
		this.sender_member_id_info = sender_member_id_info;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public void setUnread_total_num(String unread_total_num) {
		this.unread_total_num = unread_total_num;
	}
}
