/*
 * Person whose attendance can be viewed. str4List turns a JSON array into a list through Gson, and
 * the same objects are also stored locally, which is where id comes from.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 考勤头部可切换查看的人员（本人和下属），由 Gson 从下属列表解析，也存进本地库（DbUtil）。
 */
public class Person implements Serializable {

	/** 本地库的主键 */
	private int id;
	/**
	 * Identifies the person for the server; Gson leaves the local id at 0 unless the JSON has an
	 * id key.
	 */
	private int member_id;
	private String member_name;
	/** 列表中当前被选中的人 */
	private boolean selected;

	/**
	 * 解析下属列表的 JSON 数组
	 */
	public static ArrayList<Person> str4List(String json) {
		// The anonymous TypeToken subclass keeps the generic type ArrayList<Person>, so Gson
		// builds Person objects rather than maps.
		return new Gson().fromJson(json, new TypeToken<ArrayList<Person>>() {
		}.getType());
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
