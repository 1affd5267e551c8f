/*
 * Holds the server's track-reporting settings: whether points are placed automatically, the daily
 * time window, and the weekdays it applies to. json2Obj fills the fields from JSON through Gson,
 * and the constructor builds one directly; the getters only read.
 */
package cn.com.pelrovio.projectk.act.legwork;

import com.google.gson.Gson;

import java.util.Set;

/**
 * 轨迹上报设置. Gson model; the field names are the server's keys.
 */
public class TrackSetting {
	/**
	 * 1 自动打点, 0 不自动打点
	 */
	private int is_auto_point;
	/**
	 * 开始时间, 当天的秒数
	 */
	private long get_start_time;
	/**
	 * 结束时间, 当天的秒数
	 */
	private long get_end_time;
	/**
	 * 考核日, "1"(周一)到"7"(周日)
	 */
	private Set<String> get_days;

	public TrackSetting(int is_auto_point, long get_start_time, long get_end_time, Set<String> get_days) {
		this.is_auto_point = is_auto_point;
		this.get_start_time = get_start_time;
		this.get_end_time = get_end_time;
		this.get_days = get_days;
	}

	/**
	 * Gson returns null for null or empty input, and any key missing from the JSON leaves its
	 * field at 0 or null.
	 */
	public static TrackSetting json2Obj(String json) {
		return new Gson().fromJson(json, TrackSetting.class);
	}

	public int getIs_auto_point() {
		return is_auto_point;
	}

	public long getGet_start_time() {
		return get_start_time;
	}

	public long getGet_end_time() {
		return get_end_time;
	}

	public Set<String> getGet_days() {
		return get_days;
	}
}
