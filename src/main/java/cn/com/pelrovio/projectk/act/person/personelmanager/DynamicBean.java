/*
 * Holds one record decoded by Gson from a JSON array. json2List turns the whole array string into
 * a list of these, and the getters and setters only read and write the fields Gson fills.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class DynamicBean implements Serializable {
    /**
     * Field names keep the JSON keys' underscores because Gson matches keys to field names as
     * written. A key that is absent from the JSON leaves its field at null or 0.
     */
    private String avatar;
    private int    comment_count;
    private int    comment_id;
    private int    company_id;
    private String content;
    private String create_date;
    /**
     * create_time and create_timestamp are long, so values above 2^31-1 decode without overflow.
     */
    private long create_time;
    private long create_timestamp;
    private int dynamic_id;
    private int member_id;
    private String member_name;
	/**
	 * The anonymous TypeToken subclass keeps the element type List<DynamicBean> at run time, so
	 * Gson builds DynamicBean objects instead of generic maps. A null JSON string gives null, and
	 * malformed JSON throws JsonSyntaxException.
	 */
	public static List<DynamicBean> json2List(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, new TypeToken<List<DynamicBean>>(){}.getType());
	}
	public String getAvatar() {
		return avatar;
	}
	public int getComment_count() {
		return comment_count;
	}
	public int getComment_id() {
		return comment_id;
	}
	public int getCompany_id() {
		return company_id;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_date() {
		return create_date;
	}
	
	public long getCreate_time() {
		return create_time;
	}
	public long getCreate_timestamp() {
		return create_timestamp;
	}
	public int getDynamic_id() {
		return dynamic_id;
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
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public void setCreate_timestamp(long create_timestamp) {
		this.create_timestamp = create_timestamp;
	}
	public void setDynamic_id(int dynamic_id) {
		this.dynamic_id = dynamic_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	
}
