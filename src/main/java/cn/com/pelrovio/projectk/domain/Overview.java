/*
 * Holds one member's figures for a single year and month, keyed by the int fields member_id,
 * statistics_year and statistics_month, with every other value kept as the string received.
 * json2List builds a list of these from a JSON array using Gson's reflective field mapping, so
 * JSON keys must match the field names. The class defines no equals or hashCode, so two records
 * with the same key are still distinct objects.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class Overview implements Serializable{

	/**
	 * The TypeToken names ArrayList itself, so Gson builds that class directly. A null or empty
	 * string gives null, and malformed JSON throws JsonSyntaxException. Each call creates a new
	 * Gson instance.
	 */
	public static ArrayList<Overview> json2List(String json)
	{
		Gson  gson=new Gson();
		return gson.fromJson(json, new TypeToken<ArrayList<Overview>>(){}.getType());
	}
	
	
	
	
	/**
	 * Stored as strings, so fractional or empty values pass through unchanged. A caller must parse
	 * them, and a value such as "1.5" makes Integer.parseInt throw NumberFormatException.
	 */
	private String actual_work_day;
	private String annual_leave;
	private String early_num;
	private String extra_work_time_total;
	private String late_num;
	private String leave_time_total;
	private int member_id;
	private String no_checking_num;
	private String real_no_checking_num;
	private String remain_annual_leave;
	private String remain_exchange_worktime;
	/**
	 * These ints stay 0 when the JSON omits them, and a caller cannot tell that apart from a real
	 * 0.
	 */
	private int statistics_month;
	private int statistics_year;
	private String work_day;
	
	public String getActual_work_day() {
		return actual_work_day;
	}
	public String getAnnual_leave() {
		return annual_leave;
	}
	public String getEarly_num() {
		return early_num;
	}
	public String getExtra_work_time_total() {
		return extra_work_time_total;
	}
	public String getLate_num() {
		return late_num;
	}
	public String getLeave_time_total() {
		return leave_time_total;
	}
	public int getMember_id() {
		return member_id;
	}
	public String getNo_checking_num() {
		return no_checking_num;
	}
	public String getReal_no_checking_num() {
		return real_no_checking_num;
	}
	public String getRemain_annual_leave() {
		return remain_annual_leave;
	}
	public String getRemain_exchange_worktime() {
		return remain_exchange_worktime;
	}
	public int getStatistics_month() {
		return statistics_month;
	}
	public int getStatistics_year() {
		return statistics_year;
	}
	public String getWork_day() {
		return work_day;
	}
	public void setActual_work_day(String actual_work_day) {
		this.actual_work_day = actual_work_day;
	}
	public void setAnnual_leave(String annual_leave) {
		this.annual_leave = annual_leave;
	}
	public void setEarly_num(String early_num) {
		this.early_num = early_num;
	}
	public void setExtra_work_time_total(String extra_work_time_total) {
		this.extra_work_time_total = extra_work_time_total;
	}
	public void setLate_num(String late_num) {
		this.late_num = late_num;
	}
	public void setLeave_time_total(String leave_time_total) {
		this.leave_time_total = leave_time_total;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public void setNo_checking_num(String no_checking_num) {
		this.no_checking_num = no_checking_num;
	}
	public void setReal_no_checking_num(String real_no_checking_num) {
		this.real_no_checking_num = real_no_checking_num;
	}
	public void setRemain_annual_leave(String remain_annual_leave) {
		this.remain_annual_leave = remain_annual_leave;
	}
	public void setRemain_exchange_worktime(String remain_exchange_worktime) {
		this.remain_exchange_worktime = remain_exchange_worktime;
	}
	public void setStatistics_month(int statistics_month) {
		this.statistics_month = statistics_month;
	}
	public void setStatistics_year(int statistics_year) {
		this.statistics_year = statistics_year;
	}
	public void setWork_day(String work_day) {
		this.work_day = work_day;
	}
	
	
	
	
}
