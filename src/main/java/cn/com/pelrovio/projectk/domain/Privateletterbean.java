/*
 * Holds one private message as plain mutable state: text and attachment ids, sender and receiver
 * ids with nested info objects, image links, a send time kept both as text and as a long, and a
 * display flag. Each accessor reads or writes only its own field. Nothing here keeps related
 * fields in step, such as member_id against sender_member_id or send_date against send_time.
 */
package cn.com.pelrovio.projectk.domain;

public class Privateletterbean {
	private String company_id;//: "短信发送者 company_id",
	private String member_id;//: "短信发送者 member_id",
	private String private_message_id;//: "私信 id",
	private String relation_id;//: "同一组私信的关联id",
	private String content;//: "私信详情（文字类的）",
	private String content_id;//: "私信详情（附件关联id）",
	private String receiver_member_id;//: "私信接收者 member_id ",
	private String sender_member_id;//: "私信发送者 member_id  ",
	private String send_date;//: "私信发送时间",
	/**
	 * An int with no check, so any value can be stored; a new instance reads 0 until
	 * setSend_status is called.
	 */
	private int send_status; //: "私信阅读状态 0 未读 1已读",
	/**
	 * Both info fields are null until set, and their getters hand back the stored reference
	 * itself.
	 */
	private Member_id_info receiver_member_id_info;//：“该私信接收者信息”
	private Member_id_info sender_member_id_info;//: "该私信发送者信息",
	/**
	 * Both image links are stored as given, with no check that either is present.
	 */
	private String img_url;
	private String thumb_img_url;
	/**
	 * Set independently of send_date; changing one leaves the other as it was.
	 */
	private long send_time;//发送时间
	/**
	 * Starts false; the getter below is named isIsshow, so bean tools see the property as isshow.
	 */
	private boolean isshow;//是否显示
	public String getCompany_id() {
		return company_id;
	}
	public String getContent() {
		return content;
	}
	public String getContent_id() {
		return content_id;
	}
	public String getImg_url() {
		return img_url;
	}
	public String getMember_id() {
		return member_id;
	}
	public String getPrivate_message_id() {
		return private_message_id;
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
	public String getSend_date() {
		return send_date;
	}
	public int getSend_status() {
		return send_status;
	}
	public long getSend_time() {
		return send_time;
	}
	public String getSender_member_id() {
		return sender_member_id;
	}
	public Member_id_info getSender_member_id_info() {
		return sender_member_id_info;
	}
	public String getThumb_img_url() {
		return thumb_img_url;
	}
	public boolean isIsshow() {
		return isshow;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public void setPrivate_message_id(String private_message_id) {
		this.private_message_id = private_message_id;
	}
	public void setReceiver_member_id(String receiver_member_id) {
		this.receiver_member_id = receiver_member_id;
	}
	public void setReceiver_member_id_info(Member_id_info receiver_member_id_info) {
		this.receiver_member_id_info = receiver_member_id_info;
	}
	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}
	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}
	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}
	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}
	public void setSender_member_id(String sender_member_id) {
		this.sender_member_id = sender_member_id;
	}
	public void setSender_member_id_info(Member_id_info sender_member_id_info) {
		this.sender_member_id_info = sender_member_id_info;
	}
	public void setThumb_img_url(String thumb_img_url) {
		this.thumb_img_url = thumb_img_url;
	}
	
	
}
