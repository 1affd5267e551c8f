/*
 * Holds a smaller field set than WeiyouDetial, with introduction and micromail_content_id but no
 * SubMenber lists, as package-visible fields behind plain getters and setters.
 */
package cn.com.pelrovio.projectk.domain;

/**
 * Not Serializable. Its create_time is a long and is_read an int, while WeiyouDetial keeps both as
 * Strings, so values copied between the two need converting.
 */
public class weiyou  {
	String subject;
	String introduction;
	String ccs;
	String micromail_content_id;
	String micromail_id;
	String is_cc;
	long create_time;
	String create_datetime;
	String sends;
	String member_names;
	/**
	 * A primitive int, so it reads as 0 until setIs_read or same-package code assigns it.
	 */
	int is_read;
	public String getCcs() {
		return ccs;
	}
	public String getCreate_datetime() {
		return create_datetime;
	}
	public long getCreate_time() {
		return create_time;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getIs_cc() {
		return is_cc;
	}
	public int getIs_read() {
		return is_read;
	}
	public String getMember_names() {
		return member_names;
	}
	public String getMicromail_content_id() {
		return micromail_content_id;
	}
	public String getMicromail_id() {
		return micromail_id;
	}
	public String getSends() {
		return sends;
	}
	public String getSubject() {
		return subject;
	}
	public void setCcs(String ccs) {
		this.ccs = ccs;
	}
	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setIs_cc(String is_cc) {
		this.is_cc = is_cc;
	}
	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
	public void setMember_names(String member_names) {
		this.member_names = member_names;
	}
	public void setMicromail_content_id(String micromail_content_id) {
		this.micromail_content_id = micromail_content_id;
	}
	public void setMicromail_id(String micromail_id) {
		this.micromail_id = micromail_id;
	}
	public void setSends(String sends) {
		this.sends = sends;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

}
