/*
 * Holds one row of the summary-list response, filled by Gson from JSON keys that match the field
 * names exactly. The list fragment reads the status, archive flag, auditors and ids to draw rows
 * and to address approve, reject and revoke calls.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import java.util.List;

import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListItemBean.Members_info;

public class SummaryListItemBean {
    int summary_id;
    /**
     * SummaryListFragment's adapter gives codes 0 through 4 a label and a color.
     */
    int audit_status;
    /**
     * Passed with the approve or reject result to SummaryOperate.
     */
    int audit_id;
    String title;
    String create_time;
    String start_time;
    int meeting_id;
    /**
     * The value 1 shows the row as archived; any other value shows it as not archived.
     */
    int is_file;
    Members_info noter_info;
    /**
     * Iterated without a null check when a row is drawn, so the response must supply the array.
     */
    List<Members_info> audits_info;
    public int getAudit_id() {
		return audit_id;
	}
	public void setAudit_id(int audit_id) {
		this.audit_id = audit_id;
	}
	public int getAudit_status() {
		return audit_status;
	}
	public void setAudit_status(int audit_status) {
		this.audit_status = audit_status;
	}
	public List<Members_info> getAudits_info() {
		return audits_info;
	}
	public void setAudits_info(List<Members_info> audits_info) {
		this.audits_info = audits_info;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getIs_file() {
		return is_file;
	}
	public void setIs_file(int is_file) {
		this.is_file = is_file;
	}
	public int getMeeting_id() {
		return meeting_id;
	}
	public void setMeeting_id(int meeting_id) {
		this.meeting_id = meeting_id;
	}
	public Members_info getNoter_info() {
		return noter_info;
	}
	public void setNoter_info(Members_info noter_info) {
		this.noter_info = noter_info;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public int getSummary_id() {
		return summary_id;
	}
	public void setSummary_id(int summary_id) {
		this.summary_id = summary_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
