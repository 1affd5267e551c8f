/*
 * Holds one attendance record as parsed from server JSON by Gson: the check-in, start and end
 * times, a status with its detail, a remark, the member id, and the year and month. json4List
 * turns a JSON array into a list of these records. The rest of the class is plain getters and
 * setters.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson maps JSON keys onto these field names by default, so renaming a field such as member_id or
 * applyTime breaks parsing of that key.
 */
public class Clocking {

	private String applyTime;//打卡时间
	private String endTime;//下班打卡返回
	private int member_id;

	private int month;
	private String remark;
	private String startTime;//上班打卡返回

	private int status;
	private String statusDetail;
	private int year;

	public static List<Clocking> json4List(String json) {
		// The anonymous TypeToken subclass keeps the generic List<Clocking> type, which erasure
		// would otherwise lose, so Gson builds Clocking elements rather than generic maps.
		Type type = new TypeToken<List<Clocking>>() {}.getType();
		Gson gson = new Gson();

		return gson.fromJson(json, type);
	}

	public String getApplyTime() {
		return applyTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getMember_id() {
		return member_id;
	}

	public int getMonth() {
		return month;
	}

	public String getRemark() {
		return remark;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDetail() {
		return statusDetail;
	}

	public int getYear() {
		return year;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
