/*
 * Data holder whose private fields are filled from a JSON array by str2List through Gson. The
 * getters and setters only read and write those fields.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Auth_bean {
	private long  auth_id;
	private String auth_name; 
	private long group_id;
	private long member_id;
	private long company_id;
	private long department_id;
	private long  documents_id;
	private String avatar;
	private int  auth_type;
	private String department_name;
	private String member_name;

	/**
	 * Gson sets private fields by reflection, so JSON keys must equal the field names, such as
	 * "auth_id", and absent keys leave 0 or null. The anonymous TypeToken keeps the element type,
	 * so each entry becomes an Auth_bean. Gson builds an ArrayList for a List type, which lets the
	 * result fit the return type. Null input gives null, and malformed JSON throws
	 * JsonSyntaxException rather than returning an empty list.
	 */
	public static ArrayList<Auth_bean> str2List(String str) {
		Gson gson = new Gson();
		return gson.fromJson(str,
				new TypeToken<List<Auth_bean>>() {
				}.getType());
	}

	public long getAuth_id() {
		return auth_id;
	}

	public String getAuth_name() {
		return auth_name;
	}

	public int getAuth_type() {
		return auth_type;
	}

	public String getAvatar() {
		return avatar;
	}


	public long getCompany_id() {
		return company_id;
	}

	public long getDepartment_id() {
		return department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public long getDocuments_id() {
		return documents_id;
	}

	public long getGroup_id() {
		return group_id;
	}

	public long getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setAuth_id(long auth_id) {
		this.auth_id = auth_id;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

	public void setAuth_type(int auth_type) {
		this.auth_type = auth_type;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}


	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}

	public void setDepartment_id(long department_id) {
		this.department_id = department_id;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public void setDocuments_id(long documents_id) {
		this.documents_id = documents_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	

}
