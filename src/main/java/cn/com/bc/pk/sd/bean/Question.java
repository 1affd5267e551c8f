/*
 * Serializable data holder for one Q&A question row. answer and parent_data are plain maps rather
 * than typed beans, so readers must cast values and handle missing keys. Several fields have
 * setters only, while parent_data has a getter only.
 */
package cn.com.bc.pk.sd.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 学习问答的一个问题（精华问答列表的一行）；answer 为它的精华回答，parent_data 为回答所属的问题。
 */
public class Question implements Serializable {

	/**
	 * An explicit serialVersionUID keeps the serialized form compatible when fields change, as
	 * long as the value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private long question_id;
	private long company_id;
	private long member_id;
	private String title;
	private String content;
	/**
	 * commendnum and answernum are longs, while status, thetype, is_essence and is_fav are ints.
	 */
	private long commendnum;
	private long answernum;
	private int thetype;
	private int status;
	private String source;
	private String createtime;
	private String avatar;
	private String member_name;
	/**
	 * A String field separate from createtime; the two are set independently.
	 */
	private String create_datetime;
	private int is_essence;
	private long mfav;
	private long parent_id;
	private long updatetime;
	private int is_fav;
	/**
	 * HashMap is Serializable, but a Question serializes only if every value stored in these maps
	 * is serializable too.
	 */
	private HashMap<String, Object> answer;
	private HashMap<String, Object> parent_data;

	public long getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(long question_id) {
		this.question_id = question_id;
	}

	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCommendnum() {
		return commendnum;
	}

	public void setCommendnum(long commendnum) {
		this.commendnum = commendnum;
	}

	public void setAnswernum(long answernum) {
		this.answernum = answernum;
	}

	public void setThetype(int thetype) {
		this.thetype = thetype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}

	public void setIs_essence(int is_essence) {
		this.is_essence = is_essence;
	}

	public long getMfav() {
		return mfav;
	}

	public void setMfav(long mfav) {
		this.mfav = mfav;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public int getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}

	public HashMap<String, Object> getAnswer() {
		return answer;
	}

	public void setAnswer(HashMap<String, Object> answer) {
		this.answer = answer;
	}

	public HashMap<String, Object> getParent_data() {
		return parent_data;
	}
}
