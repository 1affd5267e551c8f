/*
 * A serializable list item whose identity depends on its type. equals and hashCode both use key(),
 * which picks department_id for type 1, group_id for type 2 and member_id for anything else.
 * sortLetters feeds PinyinComparator, and selected and userful hold the item's choice state.
 * Changing type or an id after the item is in a hash set or map changes its hash and can make it
 * unfindable.
 */
package com.example.androidwidgetlibrary.sortlistview;

import java.io.Serializable;

/**
 * 按拼音排序、可多选的一项：人员、部门或群组（type），也用于手机联系人。
 */
public class SortModel implements Serializable {

	private String member_id;
	private String member_name;
	private String mobile;
	private String avatar;
	/** 首字母，如“张三”为 ZS */
	private String firstSpell;
	/** 全拼，如 ZHANGSAN */
	private String fullSpell;
	/** 分组字母 A-Z，其他为 # */
	private String sortLetters;
	/** 0 人员，1 部门，2 群组，3 外部联系人 */
	private int type;
	private String department_id;
	private String department_name;
	private String group_id;
	private String group_name;
	/**
	 * Company fields have setters only and take no part in equality.
	 */
	private int company_id;
	private String company_name;
	/** 是否被选中 */
	private boolean selected;
	/** 是否可用（可选） */
	private boolean userful = true;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public boolean getIsSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isUserful() {
		return userful;
	}

	public void setUserful(boolean userful) {
		this.userful = userful;
	}

	/**
	 * 按 type 取用来比较的 id：人员和外部联系人为 member_id，部门为 department_id，群组为 group_id
	 */
	private String key() {
		// Types 0 and 3, and any other value, compare by member_id.
		switch (type) {
		case 1:
			return department_id;
		case 2:
			return group_id;
		default:
			return member_id;
		}
	}

	/**
	 * 同一类型、同一 id 的两项相等（在几个页面选了同一个人只算一个）；id 为空的项（如手机联系人、
	 * 只有名字的收件人）只等于自己
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SortModel)) {
			return false;
		}
		SortModel other = (SortModel) o;
		String key = key();
		// Types must match too: a person and a department that both have id "5" are not equal. An
		// empty key on this side makes equality reference-only.
		return key != null && key.length() > 0 && type == other.type && key.equals(other.key());
	}

	@Override
	public int hashCode() {
		String key = key();
		// This matches equals: equal items share type and key, so they hash alike, and items with
		// no key hash by identity just as they compare by reference.
		return key == null || key.length() == 0 ? System.identityHashCode(this) : 31 * type + key.hashCode();
	}
}
