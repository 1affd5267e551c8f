/*
 * Holds one task between two members: subject, start, end, completion and creation times, member
 * ids and names, company and group ids, and an int status. Every field is public and also has a
 * getter and setter, so either route changes the same value. Nothing links the long times to their
 * matching datetime strings.
 */
package cn.com.pelrovio.projectk.domain;

public class TaskBean {
	public long task_id;
	public String subject;
	public String start_datetime;
	public String end_datetime;
	/**
	 * These longs are set independently of start_datetime, end_datetime and complete_datetime;
	 * updating one form leaves the other unchanged.
	 */
	public long start_time;
	public long end_time;
	public long complete_time;
	public String complete_datetime;
	public long member_id;
	public String member_name;
	public long to_member_id;
	public String to_member_name;
	public long company_id;
	/**
	 * Any int is accepted, and a new task reads 0 until set.
	 */
	public int status;
	public long create_time;
	public long getCompany_id() {
		return company_id;
	}
	public String getComplete_datetime() {
		return complete_datetime;
	}
	public long getComplete_time() {
		return complete_time;
	}
	public long getCreate_time() {
		return create_time;
	}
	public String getEnd_datetime() {
		return end_datetime;
	}
	public long getEnd_time() {
		return end_time;
	}
	/**
	 * Reads group_id, which is declared at the bottom of the class; Java lets members refer to
	 * fields declared later.
	 */
	public long getGroup_id() {
		return group_id;
	}
	public long getMember_id() {
		return member_id;
	}
	public String getMember_name() {
		return member_name;
	}
	public String getStart_datetime() {
		return start_datetime;
	}
	public long getStart_time() {
		return start_time;
	}
	public int getStatus() {
		return status;
	}
	public String getSubject() {
		return subject;
	}
	public long getTask_id() {
		return task_id;
	}
	public long getTo_member_id() {
		return to_member_id;
	}
	public String getTo_member_name() {
		return to_member_name;
	}
	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}
	public void setComplete_datetime(String complete_datetime) {
		this.complete_datetime = complete_datetime;
	}
	public void setComplete_time(long complete_time) {
		this.complete_time = complete_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public void setEnd_datetime(String end_datetime) {
		this.end_datetime = end_datetime;
	}
	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}
	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public void setStart_datetime(String start_datetime) {
		this.start_datetime = start_datetime;
	}
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTask_id(long task_id) {
		this.task_id = task_id;
	}
	public void setTo_member_id(long to_member_id) {
		this.to_member_id = to_member_id;
	}
	public void setTo_member_name(String to_member_name) {
		this.to_member_name = to_member_name;
	}

	/**
	 * Public like the rest and, being a long, reads 0 until setGroup_id or a direct write.
	 */
	public long group_id;
	
}
