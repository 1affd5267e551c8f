/*
 * Holds one work record: an id, a date and a member id, plus a start time and an end time, each
 * paired with a content text and an integer status. It is Serializable and is built from JSON by
 * Gson.
 */
package cn.com.pelrovio.projectk.act.clocking;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkRecord implements Serializable {

	/**
	 * Gson fills these fields by reflection using their exact names, so renaming one, such as
	 * member_id, stops it from being read from JSON.
	 */
	private int id;
	private String date;
	private int member_id;
	private String quittingTime;
	private String quittingTimeContent;
	private int quittingTimeStatus;
	private String workTime;
	private String workTimeContent;
	private int workTimeStatus;

	/**
	 * Parses a JSON array through a TypeToken for List<WorkRecord>; Gson builds an ArrayList for
	 * that type, so the result fits the declared return type, and null or empty input gives null.
	 */
	public static ArrayList<WorkRecord> json4List(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json,
				new TypeToken<List<WorkRecord>>() {
				}.getType());
	}

	public String getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public int getMember_id() {
		return member_id;
	}

	public String getQuittingTime() {
		return quittingTime;
	}

	public String getQuittingTimeContent() {
		return quittingTimeContent;
	}

	public int getQuittingTimeStatus() {
		return quittingTimeStatus;
	}

	public String getWorkTime() {
		return workTime;
	}

	public String getWorkTimeContent() {
		return workTimeContent;
	}

	public int getWorkTimeStatus() {
		return workTimeStatus;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setQuittingTime(String quittingTime) {
		this.quittingTime = quittingTime;
	}

	public void setQuittingTimeContent(String quittingTimeContent) {
		this.quittingTimeContent = quittingTimeContent;
	}

	public void setQuittingTimeStatus(int quittingTimeStatus) {
		this.quittingTimeStatus = quittingTimeStatus;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public void setWorkTimeContent(String workTimeContent) {
		this.workTimeContent = workTimeContent;
	}

	public void setWorkTimeStatus(int workTimeStatus) {
		this.workTimeStatus = workTimeStatus;
	}

}
