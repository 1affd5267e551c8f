/*
 * Serializable record of one approval instance and its audit step, with plain getters and setters
 * and no logic of its own. FinanceBaseAct reads one from the "ApvStatueBean" intent extra. When
 * present, it puts that screen into showing an existing record. flow_audit_id and flow_action_id
 * decide which detail request that screen sends.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import java.io.Serializable;

/**
 * Every field keeps its Java default (0 or null) until set, so a bean whose flow_audit_id was
 * never set is handled as the flow_action_id case.
 */
public class ApvStatueBean implements Serializable{
	/**
	 * FinanceBaseAct sends this as the request key only when flow_audit_id is 0.
	 */
	private int flow_action_id;
	private int app_id;
	private int type_id;
	private int flow_id;
	private String title;
	private String content;
	private String files;
	/**
	 * add_time and add_date are set and read separately; neither is derived from the other here.
	 */
	private long add_time;
	private int company_id;
	private int source;
	private String flow_desc;
	private int statue;
	/**
	 * A value of 0 makes FinanceBaseAct request the approve-info endpoint with flow_action_id. Any
	 * other value requests the audit-info endpoint with this id.
	 */
	private int flow_audit_id;
	private int member_id;
	private String member_name;
	private String member_position;
	private int audit_level;
	private String add_date;
	private String current_audit_process;
	/**
	 * The setter keeps the caller's array and the getter hands back the same reference without
	 * copying.
	 */
	private String[] current_audit_process_key;
	private int active;
	private String active_name;
	public int getActive() {
		return active;
	}
	public String getActive_name() {
		return active_name;
	}
	public String getAdd_date() {
		return add_date;
	}
	public long getAdd_time() {
		return add_time;
	}
	public int getApp_id() {
		return app_id;
	}
	public int getAudit_level() {
		return audit_level;
	}
	public int getCompany_id() {
		return company_id;
	}
	public String getContent() {
		return content;
	}
	public String getCurrent_audit_process() {
		return current_audit_process;
	}
	public String[] getCurrent_audit_process_key() {
		return current_audit_process_key;
	}
	public String getFiles() {
		return files;
	}
	public int getFlow_action_id() {
		return flow_action_id;
	}
	public int getFlow_audit_id() {
		return flow_audit_id;
	}
	public String getFlow_desc() {
		return flow_desc;
	}
	public int getFlow_id() {
		return flow_id;
	}
	public int getMember_id() {
		return member_id;
	}
	public String getMember_name() {
		return member_name;
	}
	public String getMember_position() {
		return member_position;
	}
	public int getSource() {
		return source;
	}
	public int getStatue() {
		return statue;
	}
	public String getTitle() {
		return title;
	}
	public int getType_id() {
		return type_id;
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
	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}
	public void setAudit_level(int audit_level) {
		this.audit_level = audit_level;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCurrent_audit_process(String current_audit_process) {
		this.current_audit_process = current_audit_process;
	}
	public void setCurrent_audit_process_key(
			String[] current_audit_process_key) {
		this.current_audit_process_key = current_audit_process_key;
	}
	public void setFiles(String files) {
		this.files = files;
	}
	public void setFlow_action_id(int flow_action_id) {
		this.flow_action_id = flow_action_id;
	}
	public void setFlow_audit_id(int flow_audit_id) {
		this.flow_audit_id = flow_audit_id;
	}
	public void setFlow_desc(String flow_desc) {
		this.flow_desc = flow_desc;
	}
	public void setFlow_id(int flow_id) {
		this.flow_id = flow_id;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public void setMember_position(String member_position) {
		this.member_position = member_position;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public void setStatue(int statue) {
		this.statue = statue;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
}
