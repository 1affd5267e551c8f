/*
 * Holds a member id and name, and builds a list of them from a JSON array whose objects carry
 * member_id and member_name.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Underling {
	private int member_id;
	private String member_name;

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	/**
	 * The anonymous TypeToken keeps the List<Underling> element type for Gson; null input returns
	 * null.
	 */
	public static List<Underling> json2List(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, new TypeToken<List<Underling>>() {
		}.getType());
	}
}
