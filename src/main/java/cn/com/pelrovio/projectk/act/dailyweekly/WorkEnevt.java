/*
 * Holds one work entry's info text, int status and work text, and turns a list of entries into a
 * JSON array string with Gson.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;

import java.util.List;

class WorkEnevt {

	private String info;
	private int status;
	private String work;

	/**
	 * Each element becomes a JSON object keyed by the field names info, status and work; Gson
	 * leaves out fields that are null.
	 */
	static String list2String(List<WorkEnevt> items) {
		Gson gson = new Gson();
		return gson.toJson(items);
	}

	public String getInfo() {
		return info;
	}

	public int getStatus() {
		return status;
	}

	public String getWork() {
		return work;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWork(String work) {
		this.work = work;
	}

}
