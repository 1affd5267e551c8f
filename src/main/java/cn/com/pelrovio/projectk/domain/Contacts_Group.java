/*
 * Serializable entry for group lists that nests its own members: a group carries child, and each
 * member is another Contacts_Group. Pages fill the fields one by one through the setters.
 * position_id, leader, message and phone have setters but no getters here.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 群组列表的一项：群组本身（id、名称、图标）或群里的成员（child 里的一项，
 * id 为 member_id，message 存其邮箱），由各群组页面从 JSON 逐项填入。
 */
public class Contacts_Group implements Serializable {

	/**
	 * Holds a group id on a group entry and a member_id on a member entry, so compare ids only
	 * between entries of the same kind.
	 */
	private int id;
	private String name;
	private String icon;
	private String nickname;
	private String position;
	private int position_id;
	private boolean leader;
	private String message;
	private String phone;
	private String mobile;
	/**
	 * The group's members; stays null until setChild is called.
	 */
	private List<Contacts_Group> child;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPosition_id(int position_id) {
		this.position_id = position_id;
	}

	public void setLeader(boolean leader) {
		this.leader = leader;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public List<Contacts_Group> getChild() {
		return child;
	}

	public void setChild(List<Contacts_Group> child) {
		this.child = child;
	}
}
