/*
 * Meeting record with ids, start and end times, a title, status and type codes, plus maps from
 * codes to display names, all kept as plain mutable fields behind accessors. It does not implement
 * Serializable, so it cannot be passed where Java serialization is required.
 */
package cn.com.pelrovio.projectk.domain;

import java.util.Map;

public class Meeting_bean {
    /**
     * Stored as a long with no check that end_time follows start_time; the units are whatever the
     * setter receives.
     */
    private long end_time;
    private long invite_member_id;
    private String invite_member_name;
    private long meeting_id;
    /**
     * The int code and meeting_status_name are separate fields, and nothing here looks the code up
     * in meeting_status_list, so the three can disagree unless the caller keeps them consistent.
     */
    private int meeting_status;
    /**
     * Keyed by Integer, while JSON always writes object keys as strings, so a mapper filling this
     * map has to turn each key into an Integer.
     */
    private Map<Integer, String> meeting_status_list;
    private String meeting_status_name;
    private int meeting_type;
    private String meeting_type_content;
    private Map<Integer, String> meeting_type_list;
    private String meeting_type_name;
    private long member_id;
    private long start_time;
    /**
     * Separate from meeting_status; nothing in the class relates the two.
     */
    private int status;
    private String title;

    public long getEnd_time() {
        return end_time;
    }

    public long getInvite_member_id() {
        return invite_member_id;
    }

    public String getInvite_member_name() {
        return invite_member_name;
    }

    public long getMeeting_id() {
        return meeting_id;
    }

    public int getMeeting_status() {
        return meeting_status;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes made by the caller show up in
     * this object; the same holds for getMeeting_type_list.
     */
    public Map<Integer, String> getMeeting_status_list() {
        return meeting_status_list;
    }

    public String getMeeting_status_name() {
        return meeting_status_name;
    }

    public int getMeeting_type() {
        return meeting_type;
    }

    public String getMeeting_type_content() {
        return meeting_type_content;
    }

    public Map<Integer, String> getMeeting_type_list() {
        return meeting_type_list;
    }

    public String getMeeting_type_name() {
        return meeting_type_name;
    }

    public long getMember_id() {
        return member_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setInvite_member_id(long invite_member_id) {
        this.invite_member_id = invite_member_id;
    }

    public void setInvite_member_name(String invite_member_name) {
        this.invite_member_name = invite_member_name;
    }

    public void setMeeting_id(long meeting_id) {
        this.meeting_id = meeting_id;
    }

    public void setMeeting_status(int meeting_status) {
        this.meeting_status = meeting_status;
    }

    public void setMeeting_status_list(Map<Integer, String> meeting_status_list) {
        this.meeting_status_list = meeting_status_list;
    }

    public void setMeeting_status_name(String meeting_status_name) {
        this.meeting_status_name = meeting_status_name;
    }

    public void setMeeting_type(int meeting_type) {
        this.meeting_type = meeting_type;
    }

    public void setMeeting_type_content(String meeting_type_content) {
        this.meeting_type_content = meeting_type_content;
    }

    public void setMeeting_type_list(Map<Integer, String> meeting_type_list) {
        this.meeting_type_list = meeting_type_list;
    }

    public void setMeeting_type_name(String meeting_type_name) {
        this.meeting_type_name = meeting_type_name;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
