/*
 * Serializable record of one project task, holding both text and numeric forms of its create,
 * start and end times along with the members involved. Each field is package-private with a plain
 * getter and setter. No method validates or converts values, so the string and timestamp forms
 * stay consistent only if whoever fills them keeps them so.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import java.io.Serializable;

public class ProjectTaskListBean implements Serializable{

	public long getCreate_timestamp() {
		return create_timestamp;
	}

	public void setCreate_timestamp(long create_timestamp) {
		this.create_timestamp = create_timestamp;
	}

	public long getEnd_timestamp() {
		return end_timestamp;
	}

	public void setEnd_timestamp(long end_timestamp) {
		this.end_timestamp = end_timestamp;
	}

	public long getStart_timestamp() {
		return start_timestamp;
	}

	public void setStart_timestamp(long start_timestamp) {
		this.start_timestamp = start_timestamp;
	}

	/**
	 * Read through isAllDay rather than a get accessor.
	 */
	boolean allDay;
	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTask_type() {
		return task_type;
	}

	public void setTask_type(int task_type) {
		this.task_type = task_type;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public int getTo_member_id() {
		return to_member_id;
	}

	public void setTo_member_id(int to_member_id) {
		this.to_member_id = to_member_id;
	}

	public String getTo_member_name() {
		return to_member_name;
	}

	public void setTo_member_name(String to_member_name) {
		this.to_member_name = to_member_name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	String create_time;
	long create_timestamp;

	/**
	 * Stored as a long, while to_member_id is an int, so a value copied from here to there must
	 * fit in an int.
	 */
	long member_id;
	int to_member_id;
	String to_member_name;
	int project_id;
	int status;
	int task_type;
	int id;
    /**
     * Text form of the end time; end_timestamp holds the numeric form, and nothing here converts
     * between the two.
     */
    String end;
    String start;
    long end_timestamp;

    long start_timestamp;
    String title;

}
