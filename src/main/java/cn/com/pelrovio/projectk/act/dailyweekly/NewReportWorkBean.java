/*
 * Holds the done, next and need-help text of a report being written; bean2json turns it into JSON.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;

import java.io.Serializable;

public class NewReportWorkBean implements Serializable {
	private String done_data;
	private String next_data;
	private String needhelp;
	public String getDone_data() {
		return done_data;
	}
	public void setDone_data(String done_data) {
		this.done_data = done_data;
	}
	public String getNext_data() {
		return next_data;
	}
	public void setNext_data(String next_data) {
		this.next_data = next_data;
	}
	public String getNeedhelp() {
		return needhelp;
	}
	public void setNeedhelp(String needhelp) {
		this.needhelp = needhelp;
	}
	
	/**
	 * Gson uses these field names as the JSON keys and, by default, leaves out null fields.
	 */
	static String bean2json(NewReportWorkBean bean) {
		Gson gson = new Gson();
		return gson.toJson(bean);
	
	}
	
}
