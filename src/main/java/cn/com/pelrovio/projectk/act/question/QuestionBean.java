/*
 * Holds one question, answer or comment record from the server's question-and-answer API as a
 * plain bean. getBean copies each known key out of a JSONObject, and the getters and setters only
 * read and write fields. Being Serializable lets a whole record travel as an Intent extra, which
 * is how the detail screen receives a record and gets new or updated ones back.
 */
package cn.com.pelrovio.projectk.act.question;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionBean implements Serializable{
	
	/**
	 * Field names match the JSON keys getBean reads, so supporting a new server key means adding a
	 * field, its accessors and a line in getBean.
	 */
	private int answernum;//回答数
	private String avatar;
	private int category_id;//问答分类
	private int commendnum;//被推荐数量
	private int company_id;
	private String content;//问答详情
	private String create_datetime;
	/**
	 * Numeric timestamp, kept separate from create_datetime, which is the string the detail header
	 * displays.
	 */
	private long createtime;
	private int is_essence;
	private int member_id;
	private String member_name;
	private int mfav;
	private int parent_id;
	private int question_id;
	private int source;
	private int status;
	private int thetype;
	private String title;
	private long updatetime;
	/**
	 * Starts at 0, the same value the detail screen sets when it lists a question's own answers;
	 * getBean overwrites it anyway, and optInt also gives 0 when the key is absent.
	 */
	private int reply_id = 0;
	private int reply_num;
	private int is_commend;
	private int is_fav;
	private int mention_id;
	private int message_id;
	private int from_member_id;
	private int to_member_id;
	/**
	 * Never throws on absent keys: optInt and optLong give 0 and optString gives an empty string
	 * when a key is missing, and a numeric string such as "12" is still read as 12. A partial
	 * payload therefore yields a bean with zeroed fields instead of an error, so callers needing a
	 * field present must check it themselves. Keys not listed here are ignored.
	 */
	public static QuestionBean getBean(JSONObject json){
		QuestionBean bean = new QuestionBean();
		bean.setAnswernum(json.optInt("answernum"));
		bean.setAvatar(json.optString("avatar"));
		bean.setCategory_id(json.optInt("category_id"));
		bean.setCommendnum(json.optInt("commendnum"));
		bean.setCompany_id(json.optInt("company_id"));
		bean.setContent(json.optString("content"));
		bean.setCreate_datetime(json.optString("create_datetime"));
		bean.setCreatetime(json.optLong("createtime"));
		bean.setIs_essence(json.optInt("is_essence"));
		bean.setMember_id(json.optInt("member_id"));
		bean.setMember_name(json.optString("member_name"));
		bean.setMfav(json.optInt("mfav"));
		bean.setParent_id(json.optInt("parent_id"));
		bean.setQuestion_id(json.optInt("question_id"));
		bean.setSource(json.optInt("source"));
		bean.setStatus(json.optInt("status"));
		bean.setThetype(json.optInt("thetype"));
		bean.setTitle(json.optString("title"));
		bean.setReply_num(json.optInt("reply_num"));
		bean.setUpdatetime(json.optLong("updatetime"));
		bean.setReply_id(json.optInt("reply_id"));
		bean.setIs_commend(json.optInt("is_commend"));
		bean.setIs_fav(json.optInt("is_fav"));
		bean.setMention_id(json.optInt("mention_id"));
		bean.setMessage_id(json.optInt("message_id"));
		bean.setFrom_member_id(json.optInt("from_member_id"));
		bean.setTo_member_id(json.optInt("to_member_id"));
		return bean;
	}
	
	
	/**
	 * No accessor validates anything; the detail screen changes beans in place through setters
	 * such as setReply_num and then refreshes its adapter, so a shared instance sees those
	 * changes.
	 */
	public int getAnswernum() {
		return answernum;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getCategory_id() {
		return category_id;
	}
	public int getCommendnum() {
		return commendnum;
	}
	public int getCompany_id() {
		return company_id;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_datetime() {
		return create_datetime;
	}
	public long getCreatetime() {
		return createtime;
	}
	public int getFrom_member_id() {
		return from_member_id;
	}
	public int getIs_commend() {
		return is_commend;
	}
	public int getIs_essence() {
		return is_essence;
	}
	public int getIs_fav() {
		return is_fav;
	}
	public int getMember_id() {
		return member_id;
	}
	public String getMember_name() {
		return member_name;
	}
	public int getMention_id() {
		return mention_id;
	}
	public int getMessage_id() {
		return message_id;
	}
	public int getMfav() {
		return mfav;
	}
	public int getParent_id() {
		return parent_id;
	}
	public int getQuestion_id() {
		return question_id;
	}
	public int getReply_id() {
		return reply_id;
	}
	public int getReply_num() {
		return reply_num;
	}
	public int getSource() {
		return source;
	}
	public int getStatus() {
		return status;
	}
	public int getThetype() {
		return thetype;
	}
	public String getTitle() {
		return title;
	}
	public int getTo_member_id() {
		return to_member_id;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setAnswernum(int answernum) {
		this.answernum = answernum;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public void setCommendnum(int commendnum) {
		this.commendnum = commendnum;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public void setFrom_member_id(int from_member_id) {
		this.from_member_id = from_member_id;
	}
	public void setIs_commend(int is_commend) {
		this.is_commend = is_commend;
	}
	public void setIs_essence(int is_essence) {
		this.is_essence = is_essence;
	}
	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public void setMention_id(int mention_id) {
		this.mention_id = mention_id;
	}
	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}
	public void setMfav(int mfav) {
		this.mfav = mfav;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public void setQuestion_id(int question_id) {
		this.question_id = question_id;
	}
	public void setReply_id(int reply_id) {
		this.reply_id = reply_id;
	}
	public void setReply_num(int reply_num) {
		this.reply_num = reply_num;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setThetype(int thetype) {
		this.thetype = thetype;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTo_member_id(int to_member_id) {
		this.to_member_id = to_member_id;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
