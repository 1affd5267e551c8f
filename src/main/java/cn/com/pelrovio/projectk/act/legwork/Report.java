/*
 * Data holder for one report, filled by Gson through its field names. json2List turns a JSON array
 * into a list of reports, and each element of files maps to an Image that carries only file_url.
 */
package cn.com.pelrovio.projectk.act.legwork;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Report {

	/**
	 * Key under which a report array is expected; json2List takes the array's own JSON text, not
	 * the object that wraps it.
	 */
	public static final String ROOT_ELEMENT = "array_report";
	
	private int member_id;
	private int report_id;
	private double longitude;
	private double latitude;
	private long add_time;
	private String add_date;
	private String address;
	private String content;
	private int company_id;
	private Image[] files;
	
	public static List<Report> json2List(String json){
		// The anonymous TypeToken keeps the generic List<Report> type for Gson. A JSON null gives
		// back null rather than an empty list.
		return new Gson().fromJson(json, 
				new TypeToken<List<Report>>(){}.getType());
	}
	
	public String getAdd_date() {
		return add_date;
	}

	public long getAdd_time() {
		return add_time;
	}

	public String getAddress() {
		return address;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getContent() {
		return content;
	}

	public Image[] getFiles() {
		return files;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getMember_id() {
		return member_id;
	}

	public int getReport_id() {
		return report_id;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFiles(Image[] files) {
		this.files = files;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setReport_id(int report_id) {
		this.report_id = report_id;
	}

	/**
	 * Gson fills only file_url from each files entry and ignores any other keys.
	 */
	class Image{
		String file_url;
	}
}
