/*
 * One announcement entry. Gson matches fields by name, so renaming a field breaks parsing of that
 * key. Java serialization of an entry also needs Member_id_info to be Serializable.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * 公告列表的一项，由 Gson 从 ANNOUCE_LIST 的 data 解析；也随推送和消息流传给公告详情。
 */
public class Noticeslist_bean implements Serializable {

	private String announce_id;
	private String title;
	/**
	 * Kept as the server's string; nothing here parses it.
	 */
	private String create_date;
	/** 发布人 */
	private Member_id_info member_id_info;

	public String getAnnounce_id() {
		return announce_id;
	}

	public void setAnnounce_id(String announce_id) {
		this.announce_id = announce_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public Member_id_info getMember_id_info() {
		return member_id_info;
	}

	public void setMember_id_info(Member_id_info member_id_info) {
		this.member_id_info = member_id_info;
	}
}
