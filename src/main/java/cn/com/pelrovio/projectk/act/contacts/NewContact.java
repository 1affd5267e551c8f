/*
 * Holds one external contact as the server sends it and turns a JSON array of them into a list
 * with Gson. Gson fills fields by their names, so each field name must match its JSON key exactly
 * as spelled. The class is Serializable so an instance can be carried in an Intent extra.
 */
package cn.com.pelrovio.projectk.act.contacts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class NewContact implements Serializable{

	private String avatar;
	private int company_id;
	private String company_name;
	private String department_name;
	private String email;
	private String local_name;
	private int member_id;
	private String member_name;
	private String mobile;
	private int owner_company_id;
	private int owner_id;
	/**
	 * The field is spelled the way Gson will look for the key; renaming it would stop Gson filling
	 * it.
	 */
	private int stauts;
	private int type;
	private String firstSpell;//排序 首字母
	private String fullSpell;//排序 全称
	private String sortLetters;  //显示数据拼音的首字母
	/**
	 * Selection flag for list use; Gson leaves it false unless the JSON has a key with exactly
	 * this field name.
	 */
	private boolean isSeleced;

	public boolean isSeleced() {
		return isSeleced;
	}

	public void setSeleced(boolean isSeleced) {
		this.isSeleced = isSeleced;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	public String getLocal_name() {
		return local_name;
	}

	public void setLocal_name(String local_name) {
		this.local_name = local_name;
	}

	/**
	 * The anonymous TypeToken subclass keeps the generic element type, so Gson builds NewContact
	 * objects rather than generic maps. Malformed input makes Gson throw, and the caller has to
	 * handle that.
	 */
	public static List<NewContact> json2List(String json){
		return new Gson().fromJson(json, new TypeToken<List<NewContact>>(){}.getType());
	}
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getDepartment_name() {
		return department_name;
	}
	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getMember_id() {
		return member_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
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
	public int getOwner_company_id() {
		return owner_company_id;
	}
	public void setOwner_company_id(int owner_company_id) {
		this.owner_company_id = owner_company_id;
	}
	public int getOwner_id() {
		return owner_id;
	}
	public void setOwner_id(int owner_id) {
		this.owner_id = owner_id;
	}
	public int getStauts() {
		return stauts;
	}
	public void setStauts(int stauts) {
		this.stauts = stauts;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
