/*
 * Holds one salary sheet record for a member as serializable mutable state: ids, a creation date,
 * a status, a title field, the sheet data as a single string with a separate length, and the
 * member's name, avatar and email. Each getter and setter touches only its own field with no
 * checks.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/***
 * 工资条对象
 */
public class Salarysheet_bean implements Serializable {
	/**
	 * Fields have no access modifier, so any class in this package can change them directly,
	 * bypassing the setters.
	 */
	String wage_list_id;
	
	String create_date;
	
	String wage_id;
	
	String member_id;
	
	String company_id;
	
	String data;
	
	/**
	 * Kept as a string, so any value passes and no set of states is enforced.
	 */
	String status;
	
	String wage_name;
	/**
	 * Stored on its own and defaults to 0; nothing here derives it from data or checks that the
	 * two agree.
	 */
	int data_length;
	
	String title_field;
	
	String name;
	
	String avatar;//头像
	
	String member_name;//名字
	
	String email;	
	public String getAvatar() {
		return avatar;
	}
	public String getCompany_id() {
		return company_id;
	}
	public String getCreate_date() {
		return create_date;
	}
	public String getData() {
		return data;
	}
	public int getData_length() {
		return data_length;
	}
	public String getEmail() {
		return email;
	}
	public String getMember_id() {
		return member_id;
	}
	public String getMember_name() {
		return member_name;
	}
	public String getName() {
		return name;
	}
	public String getStatus() {
		return status;
	}
	public String getTitle_field() {
		return title_field;
	}
	public String getWage_id() {
		return wage_id;
	}
	public String getWage_list_id() {
		return wage_list_id;
	}
	public String getWage_name() {
		return wage_name;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setData_length(int data_length) {
		this.data_length = data_length;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTitle_field(String title_field) {
		this.title_field = title_field;
	}
	public void setWage_id(String wage_id) {
		this.wage_id = wage_id;
	}
	public void setWage_list_id(String wage_list_id) {
		this.wage_list_id = wage_list_id;
	}
	public void setWage_name(String wage_name) {
		this.wage_name = wage_name;
	}
	
	
	
	
}
