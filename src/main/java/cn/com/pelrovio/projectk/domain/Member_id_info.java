/*
 * Holds one member's profile as parsed from JSON, with Gson filling the private fields directly by
 * their snake_case names, so each field name must match its JSON key exactly. Identity rests on
 * member_id alone: equals and hashCode ignore every other field, so two copies of the same member
 * with different names or avatars count as the same element in sets, maps and list lookups. Only
 * company_id and member_id are ints; every other value is kept as the string received.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so it can sit inside other Serializable records, such as the sender and
 * receiver fields of Msg; every field is a String or an int, so no extra serialization code is
 * needed.
 */
public class Member_id_info implements Serializable {

	/**
	 * Field names double as JSON keys for Gson's default reflective mapping, so renaming a field
	 * means the matching JSON value is no longer read into it.
	 */
	private String account;
	private String avatar;
	private String background_images;
	private String city_id;
	private String city_name;
	/**
	 * An int, so a missing or null JSON value leaves it at 0 rather than null.
	 */
	private int company_id;
	private String delete_date;
	private String department_id;
	private String details;
	private String email;
	private String exp;
	private String is_director;
	private String last_login_date;
	private String last_login_time;
	private String last_update_time;
	/**
	 * The only value equals and hashCode look at; records that never had it set all hold 0 and so
	 * all compare equal to each other.
	 */
	private int member_id;
	private String member_name;
	private String mobile;
	private String name_initial;
	private String nickname;
	private String phone;
	private String position_id;
	private String province_id;
	private String province_name;
	private String qq;
	private String registr_date;
	private String role;
	private String score;
	private String sex;
	private String status;
	private String superior_id;
	private String work_number;
	
	/**
	 * Parses a JSON array of member objects. The anonymous TypeToken subclass keeps the element
	 * type that erasure would drop, so elements come back as Member_id_info rather than generic
	 * maps. Gson returns null for a null or empty string and throws JsonSyntaxException on
	 * malformed input. Each call builds a new Gson instance.
	 */
	public static List<Member_id_info> json2List(String json)
	{
		Gson gson = new Gson();
		return gson.fromJson(json, new TypeToken<List<Member_id_info>>(){}.getType());
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Member_id_info other = (Member_id_info) obj;
		if (member_id != other.member_id)
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		// Returns the id itself as the hash, so equal ids always give equal hashes as HashMap and
		// HashSet require; for example, two records with id 7 both hash to 7 and then compare
		// equal.
		return member_id;
	}
	public String getAccount() {
		return account;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getBackground_images() {
		return background_images;
	}
	public String getCity_id() {
		return city_id;
	}
	public String getCity_name() {
		return city_name;
	}
	public int getCompany_id() {
		return company_id;
	}
	public String getDelete_date() {
		return delete_date;
	}
	public String getDepartment_id() {
		return department_id;
	}
	public String getDetails() {
		return details;
	}
	public String getEmail() {
		return email;
	}
	public String getExp() {
		return exp;
	}
	public String getIs_director() {
		return is_director;
	}
	public String getLast_login_date() {
		return last_login_date;
	}
	public String getLast_login_time() {
		return last_login_time;
	}
	public String getLast_update_time() {
		return last_update_time;
	}
	public int getMember_id() {
		return member_id;
	}
	public String getMember_name() {
		return member_name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getName_initial() {
		return name_initial;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPhone() {
		return phone;
	}
	public String getPosition_id() {
		return position_id;
	}
	public String getProvince_id() {
		return province_id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public String getQq() {
		return qq;
	}
	public String getRegistr_date() {
		return registr_date;
	}
	public String getRole() {
		return role;
	}
	public String getScore() {
		return score;
	}
	public String getSex() {
		return sex;
	}
	public String getStatus() {
		return status;
	}
	public String getSuperior_id() {
		return superior_id;
	}
	public String getWork_number() {
		return work_number;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setBackground_images(String background_images) {
		this.background_images = background_images;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public void setDelete_date(String delete_date) {
		this.delete_date = delete_date;
	}
	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public void setIs_director(String is_director) {
		this.is_director = is_director;
	}
	public void setLast_login_date(String last_login_date) {
		this.last_login_date = last_login_date;
	}
	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}
	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setName_initial(String name_initial) {
		this.name_initial = name_initial;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}
	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public void setRegistr_date(String registr_date) {
		this.registr_date = registr_date;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSuperior_id(String superior_id) {
		this.superior_id = superior_id;
	}
	public void setWork_number(String work_number) {
		this.work_number = work_number;
	}
}
