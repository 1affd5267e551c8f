/*
 * Holds one report parsed from a server JSON object by json2bean. Scalar fields are copied with
 * defaults for missing keys, the done and next work items become MyEvent lists through Gson, and
 * the send and copy recipients are split on semicolons. For attached files, only two name fields
 * are kept. List fields stay null whenever their source is missing or empty.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBean implements Serializable {

	int company_id;

	List<String> ccsList;
	long createtime;
	String create_datetime;
	int member_id;
	String member_name;

	String position_name;
	String department_name;
	int is_del;
	String start_date;
	String report_date;
	int month;
	int source;

	int year;
	List<DayWeekBean> files;
	List<String> sendsList;
	String needhelp;

	List<MyEvent> doneEvents;

	List<MyEvent> nextEvents;

	/**
	 * One work item inside done_data or next_data. Gson fills it by matching JSON keys to these
	 * field names, so renaming a field stops that field from being read.
	 */
	static class MyEvent implements Serializable {
		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getWork() {
			return work;
		}

		public void setWork(String work) {
			this.work = work;
		}

		private String info;
		private String work;
		private int report_daily_id;
		private int status;
		private int type;

		public int getReport_daily_id() {
			return report_daily_id;
		}

		public void setReport_daily_id(int report_daily_id) {
			this.report_daily_id = report_daily_id;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * The opt methods turn missing scalar keys into 0 or an empty string, so a sparse object still
	 * yields a bean. A body that is not a JSON object, or a files entry that is not an object,
	 * throws JSONException.
	 */
	static ReportBean json2bean(String json) throws JSONException{
		ReportBean reportbean = new ReportBean();
		JSONObject jsonObject = new JSONObject(json);
		reportbean.member_id = jsonObject.optInt("member_id");
		reportbean.member_name = jsonObject.optString("member_name");
		reportbean.report_date = jsonObject.optString("report_date");
		reportbean.year = jsonObject.optInt("year");
		reportbean.month = jsonObject.optInt("month");
		reportbean.company_id = jsonObject.optInt("company_id");
		reportbean.needhelp = jsonObject.optString("needhelp");
		reportbean.source = jsonObject.optInt("source");
		reportbean.createtime = jsonObject.optLong("createtime");
		reportbean.create_datetime = jsonObject.optString("create_datetime");
		reportbean.is_del = jsonObject.optInt("is_del");

		// 部门信息
		reportbean.position_name = jsonObject.optString("position_name");
		reportbean.department_name = jsonObject.optString("department_name");

		reportbean.start_date = jsonObject.optString("start_date");

		// done events
		String done_data = jsonObject.optString("done_data");
		// 下一个事件
		String next_data = jsonObject.optString("next_data");

		// done_data and next_data hold JSON arrays as text. For example, [{"work":"a","status":1}]
		// becomes one MyEvent with work a and status 1.
		if (done_data != null && !done_data.equals("")) {
			List<MyEvent> mylistDoneEvent = new Gson().fromJson(done_data,
					new TypeToken<List<MyEvent>>() {
					}.getType());
			reportbean.doneEvents = mylistDoneEvent;
		}
		if (next_data != null && !next_data.equals("")) {
			List<MyEvent> mylistNextEvent = new Gson().fromJson(next_data,
					new TypeToken<List<MyEvent>>() {
					}.getType());
			reportbean.nextEvents = mylistNextEvent;
		}

		String sends = jsonObject.optString("sends");
		if (sends != null && !sends.equals("")) {
			// For example, a;b;c gives three names. split drops trailing empty pieces, and
			// Arrays.asList returns a fixed-size list, so adding to sendsList or ccsList throws.
			String[] sendArray = sends.split(";");
			List<String> sendList = Arrays.asList(sendArray);
			reportbean.sendsList = sendList;
		}

		String ccs = jsonObject.optString("ccs");
		if (ccs != null && !ccs.equals("")) {
			String[] sendArray = ccs.split(";");
			List<String> sendList = Arrays.asList(sendArray);
			reportbean.ccsList = sendList;
		}
		JSONArray itemJsonArray = jsonObject.optJSONArray("files");

		// Each file keeps only file_name, stored as the subject, and name, stored as member_names;
		// DayWeekBean is reused as the holder.
		if (itemJsonArray != null && itemJsonArray.length() > 0) {

			reportbean.files = new ArrayList<DayWeekBean>();

			for (int i = 0; i < itemJsonArray.length(); i++) {
				DayWeekBean dayWeekBean = new DayWeekBean();
				JSONObject itemjsObject = itemJsonArray.getJSONObject(i);

				dayWeekBean.setSubject(itemjsObject.optString("file_name"));
				dayWeekBean.setMember_names(itemjsObject.optString("name"));
				reportbean.files.add(dayWeekBean);
			}

		}
		return reportbean;
	}
}
