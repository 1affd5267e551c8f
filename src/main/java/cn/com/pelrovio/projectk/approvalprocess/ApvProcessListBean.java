/*
 * Serializable holder for one approval-process entry, with plain getters and setters and no logic.
 * FinanceBaseAct reads an instance from the "ApvProcessListBean" intent extra.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import java.io.Serializable;

public class ApvProcessListBean implements Serializable {
	/**
	 * Fields without a modifier are package-private, so classes in this package can read or set
	 * them without going through the accessors.
	 */
	String title;
	int flow_id;
	int type_id;
	int is_setting;
	int active;
	private String current_audit_process;
	/**
	 * The setter stores the caller's array and the getter returns that same reference, so changes
	 * made through either are shared.
	 */
	private String[] current_audit_process_key;
	String content;
	String files;

	public int getActive() {
		return active;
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

	public int getFlow_id() {
		return flow_id;
	}

	public int getIs_setting() {
		return is_setting;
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

	public void setFlow_id(int flow_id) {
		this.flow_id = flow_id;
	}

	public void setIs_setting(int is_setting) {
		this.is_setting = is_setting;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

}
