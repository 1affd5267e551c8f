/*
 * Models one entry with text, media references, counters and an optional nested parent entry of
 * the same type. str2List turns a JSON array into a list of these. The implicit no-argument
 * constructor runs the field initializers first, so the avatar default stays in place when the
 * JSON omits an avatar. Because parent is itself a Micro_Chat_bean, both Gson parsing and Java
 * serialization walk the parent chain recursively.
 */
package cn.com.pelrovio.projectk.domain;

import cn.com.pelrovio.projectk.http.HttpAddress;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Micro_Chat_bean implements Serializable {
	/**
	 * The TypeToken names List, and Gson's default List implementation is ArrayList, which is what
	 * lets the result be returned as ArrayList. A null or empty string gives null.
	 */
	public static ArrayList<Micro_Chat_bean> str2List(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json,new TypeToken<List<Micro_Chat_bean>>(){}.getType());
	}
	private String address;
	/**
	 * Default avatar, built for each instance from the shared base address plus a fixed image
	 * path. A JSON avatar value replaces it, and setAvatar can replace it later.
	 */
	private String avatar=HttpAddress.GL_ADDRESS+"static/images/xxxx.png";
	private int company_id;
	private String content;
	private String create_date;
	/**
	 * A long rather than an int, so JSON values above 2,147,483,647 parse without overflow.
	 */
	private long create_time;
	private int expand_id;
	private int expand_type;
	private int ichat_id;
	private String images;

	/**
	 * Held as an int, so JSON numbers map directly; a JSON true or false here fails to parse.
	 */
	private int isDiged;

	private int isFaved;
	private int mdig;
	private String media;

	private int media_type;
	private int member_id;
	private String member_name;
	private int mfav;
	private int mreply;
	private int newMessageCount;
	private String nickname;
	/**
	 * Nested entry of the same type, parsed recursively by Gson and left null when the JSON has no
	 * parent object. parent_id is a separate number that Gson fills on its own, and nothing here
	 * keeps the two in step.
	 */
	private Micro_Chat_bean parent;
	private int parent_id;
	private int reply_id;
	private String source;
	private int transnum;
	private int viewnum;
	private String vote_data;
	public String getAddress() {
		return address;
	}
	public String getAvatar() {
		return avatar;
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
	public int getExpand_id() {
		return expand_id;
	}
	public int getExpand_type() {
		return expand_type;
	}
	public int getIchat_id() {
		return ichat_id;
	}
	public String getImages() {
		return images;
	}
	public int getIsDiged() {
		return isDiged;
	}

	public int getIsFaved() {
		return isFaved;
	}
	public int getMdig() {
		return mdig;
	}
	public String getMedia() {
		return media;
	}
	public int getMedia_type() {
		return media_type;
	}
	public int getMember_id() {
		return member_id;
	}
	
	public String getMember_name() {
		return member_name;
	}
	public int getMfav() {
		return mfav;
	}
	public int getMreply() {
		return mreply;
	}
	public int getNewMessageCount() {
		return newMessageCount;
	}
	public String getNickname() {
		return nickname;
	}
	public Micro_Chat_bean getParent() {
		return parent;
	}
	public int getParent_id() {
		return parent_id;
	}
	public int getReply_id() {
		return reply_id;
	}
	public String getSource() {
		return source;
	}
	public int getTransnum() {
		return transnum;
	}
	public int getViewnum() {
		return viewnum;
	}
	public String getVote_data() {
		return vote_data;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
	public void setExpand_id(int expand_id) {
		this.expand_id = expand_id;
	}
	public void setExpand_type(int expand_type) {
		this.expand_type = expand_type;
	}
	public void setIchat_id(int ichat_id) {
		this.ichat_id = ichat_id;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public void setIsDiged(int isDiged) {
		this.isDiged = isDiged;
	}
	public void setIsFaved(int isFaved) {
		this.isFaved = isFaved;
	}
	public void setMdig(int mdig) {
		this.mdig = mdig;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public void setMedia_type(int media_type) {
		this.media_type = media_type;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public void setMfav(int mfav) {
		this.mfav = mfav;
	}
	public void setMreply(int mreply) {
		this.mreply = mreply;
	}
	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setParent(Micro_Chat_bean parent) {
		this.parent = parent;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public void setReply_id(int reply_id) {
		this.reply_id = reply_id;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setTransnum(int transnum) {
		this.transnum = transnum;
	}
	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	public void setVote_data(String vote_data) {
		this.vote_data = vote_data;
	}
}
