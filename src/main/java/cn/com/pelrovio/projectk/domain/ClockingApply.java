/*
 * Record of one entry parsed from a JSON array, with year and month derived from its start time.
 * json2List walks the array, copies each key that is present into a new object through the
 * setters, and collects the results. Every field is a primitive or a String, so Java serialization
 * can write the whole record.
 */
package cn.com.pelrovio.projectk.domain;

import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockingApply implements Serializable {
	private int action_id;
	private int company_id;
	private int member_id;
	private int action_type_id;
	private int action_child_type_id;
	private String action_child_type_intro;
	/**
	 * active and action_active come from different JSON keys and are stored separately.
	 */
	private int active;
	private String add_time;
	private String add_date;
	/**
	 * The start and end times arrive as JSON longs. Only the start time is converted further (see
	 * json2List).
	 */
	private long action_start_time;
	private long action_end_time;
	private String action_start_date;
	private String action_end_date;
	private int audited_num;
	private String action_run_time;
	private String type_name;
	private String member_name;
	private String active_name;
	private double leave_hour;
	private int is_pass;
	private String content;
	private String leader;
	private String action_content;
	private int leave_unit;
	/**
	 * year and month are not read from JSON. json2List fills them from action_start_time and
	 * leaves them 0 when that key is absent.
	 */
	private int year ;
	private int month ;
	private String pass_leader;
	private int action_active;

	/**
	 * Every key is optional: a missing key keeps Java's default of 0, 0.0 or null. A present key
	 * of the wrong type, such as "action_id":"abc", makes getInt throw JSONException, which ends
	 * the loop. Records added before the failing element are returned and the rest are dropped.
	 * Input that is not a JSON array returns an empty list.
	 */
	public static ArrayList<ClockingApply> json2List(String json) {
		ArrayList<ClockingApply> list = new ArrayList<ClockingApply>();
		try {
			JSONArray array = new JSONArray(json);
			for(int i = 0 ;i<array.length();i++){
			
					// A fresh object for each element, so values never carry over from one element
					// to the next.
					ClockingApply empty = new ClockingApply();
					JSONObject item = array.getJSONObject(i);
					// has() checks only that the key is present, so a JSON null passes it. getInt
					// on that null then throws, while getString returns the text "null".
					if (item.has("action_id")) {
						empty.setAction_id(item.getInt("action_id"));
					}
					if (item.has("company_id")) {
						empty.setCompany_id(item.getInt("company_id"));
					}
					if (item.has("member_id")) {
						empty.setMember_id(item.getInt("member_id"));
					}
					if (item.has("action_type_id")) {
						empty.setAction_type_id(item.getInt("action_type_id"));
					}
					if (item.has("action_child_type_id")) {
						empty.setAction_child_type_id(item
								.getInt("action_child_type_id"));
					}
					if (item.has("action_child_type_intro")) {
						empty.setAction_child_type_intro(item
								.getString("action_child_type_intro"));
					}
					if (item.has("active")) {
						empty.setActive(item.getInt("active"));
					}
					if (item.has("add_time")) {
						empty.setAdd_time(item.getString("add_time"));
					}
					if (item.has("add_date")) {
						empty.setAdd_date(item.getString("add_date"));
					}
					if (item.has("action_start_time")) {
						long action_start_time = item.getLong("action_start_time");
						empty.setAction_start_time(action_start_time);
						// date4j's DateTime numbers months 1 to 12, so a start in March stores
						// month 3.
						DateTime sdate = CalendarHelper.convertTimeMillisToDateTime((action_start_time));
							int myear = sdate.getYear();
							int mmonth = sdate.getMonth();
								empty.setYear(myear);
								empty.setMonth(mmonth);
					}
					// Unlike the start time, the end time sets no derived fields.
					if (item.has("action_end_time")) {
						empty.setAction_end_time(item.getLong("action_end_time"));
					}
					if (item.has("action_start_date")) {
						empty.setAction_start_date(item
								.getString("action_start_date"));
					}
					if (item.has("action_end_date")) {
						empty.setAction_end_date(item
								.getString("action_end_date"));
					}
					if (item.has("audited_num")) {
						empty.setAudited_num(item.getInt("audited_num"));
					}
					if (item.has("action_run_time")) {
						
						empty.setAction_run_time(item
								.getString("action_run_time"));
					}
					if (item.has("type_name")) {
						empty.setType_name(item.getString("type_name"));
					}
         if (item.has("member_name")) {
					empty.setMember_name(item.getString("member_name"));
				}
         if (item.has("active_name")) {
        	 empty.setActive_name(item.getString("active_name"));
     		}
         if (item.has("leave_hour")) {
        	 // Read as a double, so a value such as 3.5 keeps its fraction, and integer JSON
        	 // values are accepted too.
        	 empty.setLeave_hour(item.getDouble("leave_hour"));
     		}
         if (item.has("is_pass")) {
        	 empty.setIs_pass(item.getInt("is_pass"));
     		}
        if (item.has("content")) {
       	 empty.setContent(item.getString("content"));
    		}
		   if (item.has("leader")) {
			   empty.setLeader(item.getString("leader"));
		   }
		   if (item.has("action_content")) {
			   empty.setAction_content(item.getString("action_content"));
		   }
		   if (item.has("leave_unit")) {
			   empty.setLeave_unit(item.getInt("leave_unit"));
		   }
		   if (item.has("pass_leader")) {
			   empty.setPass_leader(item.getString("pass_leader"));
		   }
		   if (item.has("action_active")) {
			   empty.setAction_active(item.getInt("action_active"));
		   }
				
				// Added only after every key has been read, so an element that fails part-way
				// through never appears in the result.
				list.add(empty);
			}
		} catch (JSONException e) {
			// The exception is printed and not rethrown, so the method still returns the list
			// built so far.
			e.printStackTrace();
		}
		return list;
	}

	public int getAction_active() {
		return action_active;
	}

	public int getAction_child_type_id() {
		return action_child_type_id;
	}

	public String getAction_child_type_intro() {
		return action_child_type_intro;
	}

	public String getAction_content() {
		return action_content;
	}

	public String getAction_end_date() {
		return action_end_date;
	}

	public long getAction_end_time() {
		return action_end_time;
	}

	public int getAction_id() {
		return action_id;
	}

	public String getAction_run_time() {
		return action_run_time;
	}

	public String getAction_start_date() {
		return action_start_date;
	}

	public long getAction_start_time() {
		return action_start_time;
	}

	public int getAction_type_id() {
		return action_type_id;
	}

	public int getActive() {
		return active;
	}

	public String getActive_name() {
		return active_name;
	}

	public String getAdd_date() {
		return add_date;
	}

	public String getAdd_time() {
		return add_time;
	}

	public int getAudited_num() {
		return audited_num;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getContent() {
		return content;
	}

	public int getIs_pass() {
		return is_pass;
	}

	public String getLeader() {
		return leader;
	}

	public double getLeave_hour() {
		return leave_hour;
	}

	public int getLeave_unit() {
		return leave_unit;
	}

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public int getMonth() {
		return month;
	}

	public String getPass_leader() {
		return pass_leader;
	}

	public String getType_name() {
		return type_name;
	}

	public int getYear() {
		return year;
	}

	public void setAction_active(int action_active) {
		this.action_active = action_active;
	}

	public void setAction_child_type_id(int action_child_type_id) {
		this.action_child_type_id = action_child_type_id;
	}

	public void setAction_child_type_intro(String action_child_type_intro) {
		this.action_child_type_intro = action_child_type_intro;
	}

	public void setAction_content(String action_content) {
		this.action_content = action_content;
	}

	public void setAction_end_date(String action_end_date) {
		this.action_end_date = action_end_date;
	}

	public void setAction_end_time(long action_end_time) {
		this.action_end_time = action_end_time;
	}

	public void setAction_id(int action_id) {
		this.action_id = action_id;
	}

	public void setAction_run_time(String action_run_time) {
		this.action_run_time = action_run_time;
	}

	public void setAction_start_date(String action_start_date) {
		this.action_start_date = action_start_date;
	}

	public void setAction_start_time(long action_start_time) {
		this.action_start_time = action_start_time;
	}

	public void setAction_type_id(int action_type_id) {
		this.action_type_id = action_type_id;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setActive_name(String active_name) {
		this.active_name = active_name;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setAudited_num(int audited_num) {
		this.audited_num = audited_num;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIs_pass(int is_pass) {
		this.is_pass = is_pass;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public void setLeave_hour(double leave_hour) {
		this.leave_hour = leave_hour;
	}

	public void setLeave_unit(int leave_unit) {
		this.leave_unit = leave_unit;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	/**
	 * Normally set by json2List from action_start_time. Changing it by hand does not touch
	 * action_start_time.
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	public void setPass_leader(String pass_leader) {
		this.pass_leader = pass_leader;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	/**
	 * Set together with month from the same start time. Like month, it stays 0 when the JSON has
	 * no action_start_time.
	 */
	public void setYear(int year) {
		this.year = year;
	}

	

}
