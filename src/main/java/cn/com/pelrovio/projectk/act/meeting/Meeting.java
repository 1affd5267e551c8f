/*
 * Holds one meeting as the server sends it in JSON, and turns JSON text into one or many instances
 * with Gson. Gson fills the private fields by matching their names to JSON keys. Renaming a field
 * therefore stops that key from being read unless the JSON changes too. The getters and setters
 * only read and write those fields.
 */
package cn.com.pelrovio.projectk.act.meeting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Meeting
{
    /**
     * strftime-style pattern giving year-month-day and hour:minute; nothing in this class applies
     * it to start_time or end_time.
     */
    public static final String DATE_FORMAT="%Y-%m-%d %H:%M";

    private String choose_member_names;

    private String content;

    private long end_time;

    private String host_member_names;

    private long invite_member_id;

    private String invite_member_name;

    private long meeting_id;

    /**
     * Numeric status stored next to its display name from meeting_status_name; the class never
     * checks that the two agree.
     */
    private int meeting_status;

    private String meeting_status_name;

    /**
     * Type code, stored alongside its name and content text in the two fields below.
     */
    private int meeting_type;

    private String meeting_type_content;

    private String meeting_type_name;

    private long member_id;

    private String must_member_names;

    private String record_member_names;

    /**
     * start_time and end_time keep the raw numbers from the JSON without conversion.
     */
    private long start_time;

    private int status;

    private String title;

    /**
     * The anonymous TypeToken subclass keeps the element type List<Meeting> at runtime, so Gson
     * builds Meeting objects rather than generic maps; empty input yields null, which
     * MeetingActivity checks before use.
     */
    public static List<Meeting> json2List(String json)
    {
        return new Gson().fromJson(json, (new TypeToken<List<Meeting>>() {}).getType());
    }
    
    /**
     * Parses a single JSON object; keys without a matching field are ignored, and missing keys
     * leave a field at its default, null for strings and 0 for numbers.
     */
    public static Meeting json2Obj(String json)
    {
    	return new Gson().fromJson(json, Meeting.class);
    }

    /**
     * The accessors below read and write the fields directly, with no validation.
     */
    public String getChoose_member_names()
    {
        return choose_member_names;
    }

    public String getContent()
    {
        return content;
    }

    public long getEnd_time()
    {
        return end_time;
    }

    public String getHost_member_names()
    {
        return host_member_names;
    }

    public long getInvite_member_id()
    {
        return invite_member_id;
    }

    public String getInvite_member_name()
    {
        return invite_member_name;
    }

    public long getMeeting_id()
    {
        return meeting_id;
    }

    public int getMeeting_status()
    {
        return meeting_status;
    }

    public String getMeeting_status_name()
    {
        return meeting_status_name;
    }

    public int getMeeting_type()
    {
        return meeting_type;
    }

    public String getMeeting_type_content()
    {
        return meeting_type_content;
    }

    public String getMeeting_type_name()
    {
        return meeting_type_name;
    }

    public long getMember_id()
    {
        return member_id;
    }

    public String getMust_member_names()
    {
        return must_member_names;
    }

    public String getRecord_member_names()
    {
        return record_member_names;
    }

    public long getStart_time()
    {
        return start_time;
    }

    public int getStatus()
    {
        return status;
    }

    public String getTitle()
    {
        return title;
    }

    public void setChoose_member_names(String choose_member_names)
    {
        this.choose_member_names = choose_member_names;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setEnd_time(long end_time)
    {
        this.end_time = end_time;
    }

    public void setHost_member_names(String host_member_names)
    {
        this.host_member_names = host_member_names;
    }

    public void setInvite_member_id(long invite_member_id)
    {
        this.invite_member_id = invite_member_id;
    }

    public void setInvite_member_name(String invite_member_name)
    {
        this.invite_member_name = invite_member_name;
    }

    public void setMeeting_id(long meeting_id)
    {
        this.meeting_id = meeting_id;
    }

    public void setMeeting_status(int meeting_status)
    {
        this.meeting_status = meeting_status;
    }

    public void setMeeting_status_name(String meeting_status_name)
    {
        this.meeting_status_name = meeting_status_name;
    }

    public void setMeeting_type(int meeting_type)
    {
        this.meeting_type = meeting_type;
    }

    public void setMeeting_type_content(String meeting_type_content)
    {
        this.meeting_type_content = meeting_type_content;
    }

    public void setMeeting_type_name(String meeting_type_name)
    {
        this.meeting_type_name = meeting_type_name;
    }

    public void setMember_id(long member_id)
    {
        this.member_id = member_id;
    }

    public void setMust_member_names(String must_member_names)
    {
        this.must_member_names = must_member_names;
    }

    public void setRecord_member_names(String record_member_names)
    {
        this.record_member_names = record_member_names;
    }

    public void setStart_time(long start_time)
    {
        this.start_time = start_time;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

}
