/*
 * Data holder for one discussion topic, filled by Gson in DiscussionAct, so its field names must
 * match the server's keys. question_id identifies the topic: DiscussionAct passes it to the detail
 * screen, and it passes it as parent_id when opening a reply to the topic. Several fields have
 * only setters, so Gson fills them but nothing shown here reads them back.
 */
package cn.com.bc.pk.sd.act.course;

/**
 * 课程讨论的一个话题（讨论列表的一行、讨论详情的头部）。
 */
public class Discussion {

	private long answernum;
	private String avatar;
	private long comment_member_id;
	private long company_id;
	private String content;
	private long course_id;
	private String createtime;
	private long member_id;
	private String member_name;
	private int mfav;
	private long parent_id;
	/**
	 * Topic id that DiscussionAct reads both for the detail screen extra and as the parent_id of a
	 * reply.
	 */
	private long question_id;
	private String source;
	private int status;
	private String updatetime;

	public long getAnswernum() {
		return answernum;
	}

	public void setAnswernum(long answernum) {
		this.answernum = answernum;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setComment_member_id(long comment_member_id) {
		this.comment_member_id = comment_member_id;
	}

	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCourse_id() {
		return course_id;
	}

	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public int getMfav() {
		return mfav;
	}

	public void setMfav(int mfav) {
		this.mfav = mfav;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public long getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(long question_id) {
		this.question_id = question_id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
