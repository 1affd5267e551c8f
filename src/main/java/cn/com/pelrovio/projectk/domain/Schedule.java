/*
 * Represents a timed entry with an id, title, start and end as longs, all-day and editable flags,
 * and two lists of share maps, with Gson helpers that read one entry, a list or a set from JSON.
 * Ordering follows start time while equality and hashing follow id alone. As a result, a HashSet
 * from json2Set keeps one entry per id, whereas a TreeSet would keep one entry per start time.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Schedule implements Serializable, Comparable<Schedule> {
	
	private int id;
	private String title;
	private long start;
	private long end;
	private boolean allDay;
	
	/**
	 * Starts true, and Gson keeps that value when the JSON has no editable key.
	 */
	private boolean editable = true;
	
	private List<HashMap<Integer,String>> share_member_ids = new ArrayList<HashMap<Integer,String>>();
	private List<HashMap<Integer,String>> share_member_id = new ArrayList<HashMap<Integer,String>>();
	
	
	public static List<Schedule> json2List(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Schedule>>() {
		}.getType());
	}

	public static Schedule json2Obj(String json) {
		return new Gson().fromJson(json, Schedule.class);
	}

	/**
	 * Duplicate ids collapse: the set keeps the first entry read for each id.
	 */
	public static HashSet<Schedule> json2Set(String json) {
		return new Gson().fromJson(json, new TypeToken<HashSet<Schedule>>() {
		}.getType());
	}
	
	/**
	 * Compares with explicit tests instead of subtracting, so two long values never overflow into
	 * a wrong int sign. For example, starts 100 and 200 give -1, and equal starts give 0.
	 */
	@Override
	public int compareTo(Schedule another) {
		return getStart() < another.getStart() ? -1 : (getStart() > another
				.getStart() ? 1 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Schedule other = (Schedule) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public long getEnd() {
		return end;
	}

	public int getId() {
		return id;
	}

	
	public List<HashMap<Integer, String>> getShare_member_id() {
		return share_member_id;
	}

	public List<HashMap<Integer, String>> getShare_member_ids() {
		return share_member_ids;
	}

	public long getStart() {
		return start;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Uses only id, matching equals; id 7 gives 31 times 1 plus 7, which is 38.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setEnd(long end) {
		this.end = end;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setShare_member_id(List<HashMap<Integer, String>> share_member_id) {
		this.share_member_id = share_member_id;
	}


	public void setShare_member_ids(
			List<HashMap<Integer, String>> share_member_ids) {
		this.share_member_ids = share_member_ids;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
	
}
