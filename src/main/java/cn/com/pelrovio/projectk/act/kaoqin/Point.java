/*
 * Holds one attendance point that Gson fills from the server's JSON, and json2List turns a JSON
 * array into a list of them; the fields can only be read through their getters.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 考勤点，Gson 按 JSON 键名填充字段。
 * type "1" 为签到，其余为签退；time 与 real_time 为当天的秒数；
 * result 0 忘记打卡, 1 正常, 2 迟到, 3 早退, 4 请假, 5 补卡, 6 出差, 7 外勤。
 */
public class Point implements Serializable {
	private String title;
	private String type;
	private int time;
	private String result;
	private String real_time;

	/**
	 * The TypeToken keeps the element type at runtime so Gson builds Point objects rather than
	 * maps; a null or empty input gives null.
	 */
	public static ArrayList<Point> json2List(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<Point>>() {
		}.getType();
		return gson.fromJson(json, type);
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public int getTime() {
		return time;
	}

	public String getResult() {
		return result;
	}

	public String getReal_time() {
		return real_time;
	}
}
