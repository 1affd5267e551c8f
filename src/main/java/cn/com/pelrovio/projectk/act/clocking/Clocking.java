/*
 * Gson-mapped record of one member's attendance entry for a year and month, holding status, a time
 * range, an apply time and a remark; json4List turns a JSON array into a list of these.
 */
package cn.com.pelrovio.projectk.act.clocking;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Clocking {
	
	/**
	 * Gson fills these fields by reflection, so their names must match the JSON keys, e.g.
	 * member_id and statusDetail.
	 */
	private int member_id, year, month, status;
	private String statusDetail, startTime, endTime, applyTime, remark;
	
	/**
	 * The anonymous TypeToken subclass keeps the List<Clocking> element type at runtime, so Gson
	 * builds Clocking objects rather than maps.
	 */
	public static List<Clocking> json4List(String json){
		return new Gson().fromJson(json, new TypeToken<List<Clocking>>(){}.getType());
		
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
