/*
 * Serializable summary of a project, passed between screens as the "bean" intent extra.
 * ProjectDetailActivity reads it, or builds one from a detail reply, and hands it to the task and
 * document fragments. The fields are package-private, so other code in this package can also read
 * them directly.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import java.io.Serializable;

public class ProjectListBean implements Serializable {
	int project_auth;
	int project_id;
	int status;
	public int getFolder_id() {
		return folder_id;
	}
	public void setFolder_id(int folder_id) {
		this.folder_id = folder_id;
	}
	/**
	 * Filled from the detail reply's documents_id when ProjectDetailActivity builds the bean
	 * itself.
	 */
	int folder_id;
	String project_name;
	String project_manager;
	long end_time;
	public long getEnd_time() {
		return end_time;
	}
	public int getProject_auth() {
		return project_auth;
	}
	public int getProject_id() {
		return project_id;
	}
	public String getProject_manager() {
		return project_manager;
	}
	public String getProject_name() {
		return project_name;
	}

	public int getProject_progress() {
		return project_progress;
	}
	public long getStart_time() {
		return start_time;
	}
	public int getStatus() {
		return status;
	}
	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	public void setProject_auth(int project_auth) {
		this.project_auth = project_auth;
	}
	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}
	public void setProject_manager(String project_manager) {
		this.project_manager = project_manager;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public void setProject_progress(int project_progress) {
		this.project_progress = project_progress;
	}
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	int project_progress;
	long start_time;
}
