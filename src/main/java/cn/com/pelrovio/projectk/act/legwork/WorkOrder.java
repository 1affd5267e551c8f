/*
 * Holds one work order (ticket) as read from the server's JSON, with plain getters and setters for
 * each field. Gson fills the fields by name in json2List, so the field names must match the JSON
 * keys exactly. Two fields carry list state, not server data: active drives the status badge and
 * menu in WorkOrderAdapter, and expand records whether a row's feedback panel is open.
 * WorkOrderFeedbackActivity and the adapter's mark-as-read request change active on the server,
 * and the adapter then mirrors that change locally.
 */
package cn.com.pelrovio.projectk.act.legwork;

import cn.com.pelrovio.projectk.domain.Member_id_info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 *  工单
 */
public class WorkOrder implements Serializable {
	/**
	 * json2List does not read this key; it parses a top-level JSON array directly. Gson skips
	 * static fields, so this constant is never read from or written to JSON.
	 */
	public static final String ROOT_ELEMENT = "array_ticket";
	
	/**
	 * Gson matches these names to JSON keys, so renaming a field silently leaves it at its default
	 * value of 0 or null.
	 */
	private int ticket_id;
	private int company_id;
	private int member_id;
	private String target_address;
	private double target_latitude;
	private double target_longitude;
	private String target_finish_date;
	private String content;
	private long add_time;
	private String add_date;
	private long last_update_time;
	private String last_update_date;
	/**
	 * Status as the adapter shows it: 0 is a new ticket, 1 is in progress and
	 * WorkOrderFeedbackActivity.ACTIVE_COMPLETE (2) is completed.
	 */
	private int active;

	/**
	 * Per-row panel state: 0 means collapsed and any other value means expanded. The adapter
	 * writes it when the arrow animation ends and reads it on each bind, so a recycled row is
	 * redrawn in the right state.
	 */
	private int expand;
	public int expandCount;
	
	private int source_member_id;
	/**
	 * The adapter reads the member name from this whenever content is non-empty, so it has to be
	 * present in the JSON in that case.
	 */
	private Member_id_info member_id_info;
	
	private int ticket_source_id;
	private String ticket_source_content;
	
	private String time;
	private long timeMillis;
	
	/**
	 * Turns a JSON array of work orders into a list. Gson returns null for a null or empty string
	 * and throws JsonSyntaxException on malformed input.
	 */
	public static List<WorkOrder> json2List(String json){	
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type List<WorkOrder>, so Gson builds
		// WorkOrder elements rather than generic maps.
		Type type = new TypeToken<List<WorkOrder>>() {
		}.getType();
		
		return gson.fromJson(json, type);
	}

	
	
	
	public int getActive() {
		return active;
	}

	public String getAdd_date() {
		return add_date;
	}

	public long getAdd_time() {
		return add_time;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getContent() {
		return content;
	}

	public int getExpand() {
		return expand;
	}

	public String getLast_update_date() {
		return last_update_date;
	}

	public long getLast_update_time() {
		return last_update_time;
	}

	public int getMember_id() {
		return member_id;
	}

	public Member_id_info getMember_id_info() {
		return member_id_info;
	}

	public int getSource_member_id() {
		return source_member_id;
	}

	public String getTarget_address() {
		return target_address;
	}

	public String getTarget_finish_date() {
		return target_finish_date;
	}

	public double getTarget_latitude() {
		return target_latitude;
	}

	public double getTarget_longitude() {
		return target_longitude;
	}

	public int getTicket_id() {
		return ticket_id;
	}

	public String getTicket_source_content() {
		return ticket_source_content;
	}

	public int getTicket_source_id() {
		return ticket_source_id;
	}

	public String getTime() {
		return time;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExpand(int expand) {
		this.expand = expand;
	}

	public void setLast_update_date(String last_update_date) {
		this.last_update_date = last_update_date;
	}

	public void setLast_update_time(long last_update_time) {
		this.last_update_time = last_update_time;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setMember_id_info(Member_id_info member_id_info) {
		this.member_id_info = member_id_info;
	}

	public void setSource_member_id(int source_member_id) {
		this.source_member_id = source_member_id;
	}

	public void setTarget_address(String target_address) {
		this.target_address = target_address;
	}

	public void setTarget_finish_date(String target_finish_date) {
		this.target_finish_date = target_finish_date;
	}

	public void setTarget_latitude(double target_latitude) {
		this.target_latitude = target_latitude;
	}

	public void setTarget_longitude(double target_longitude) {
		this.target_longitude = target_longitude;
	}

	public void setTicket_id(int ticket_id) {
		this.ticket_id = ticket_id;
	}

	public void setTicket_source_content(String ticket_source_content) {
		this.ticket_source_content = ticket_source_content;
	}

	public void setTicket_source_id(int ticket_source_id) {
		this.ticket_source_id = ticket_source_id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
	
}
