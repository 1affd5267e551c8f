/*
 * Profile record with one getter and setter per field and no other logic. Every field is a String,
 * so numbers and dates from the JSON are kept as text and any arithmetic or date handling must
 * parse them first.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/**
 * 个人资料，由 Gson 从 GET_USERINFO 的 data 解析；看自己的资料时由 GlobalVar.UserInfo 填入。
 * sex 为 "1" 时是女。
 */
public class User_Info implements Serializable {

	/**
	 * Image references for the avatar and the profile background, stored as text.
	 */
	private String avatar;
	private String account;
	private String background_images;
	/**
	 * The raw birthday string; its format is whatever the server sends.
	 */
	private String birthday;
	private String department_name;
	private String details;
	private String email;
	/**
	 * exp and score are text even though they are numeric, so parse them before comparing or
	 * adding.
	 */
	private String exp;
	private String score;
	/**
	 * The real name; nickname is a separate field and either may be null.
	 */
	private String member_name;
	/**
	 * Mobile and phone are separate fields, and the same split appears in Contacts_Group.
	 */
	private String mobile;
	private String phone;
	private String position_name;
	/**
	 * Account handles on QQ, Weibo and WeChat (weixin), kept as plain strings.
	 */
	private String qq;
	/**
	 * Compared as text, so check for the string "1", not the number.
	 */
	private String sex;
	private String weibo;
	private String weixin;
	private String nickname;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBackground_images() {
		return background_images;
	}

	public void setBackground_images(String background_images) {
		this.background_images = background_images;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
