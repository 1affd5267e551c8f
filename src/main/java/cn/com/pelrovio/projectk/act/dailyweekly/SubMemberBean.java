/*
 * Holds a sub-member's numeric id and name, and builds lists of them from a JSON array with Gson.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class SubMemberBean implements Serializable {

	private int member_id;
	private String member_name;

	/**
	 * The anonymous TypeToken keeps the List element type at runtime so Gson builds SubMemberBean
	 * objects; malformed JSON throws JsonSyntaxException.
	 */
	public static List<SubMemberBean> str2List(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json,
				new TypeToken<List<SubMemberBean>>() {
				}.getType());

	}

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

}
