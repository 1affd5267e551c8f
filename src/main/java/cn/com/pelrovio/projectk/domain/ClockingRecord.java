package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * {"checking_date":"1413388800","action_end":"۞","city_id_start":0,"unusual_during_end":"0","city_id_end":0,
"checking_date_format":"18\u0001\u00b9\u0018\u0001\u00bd\u0018\u0001\u00cf\u0018\u0001\u00c6\u001c4\u007f","unusual_terminal_end":"0","checking_time_end":"\u000e\u001c\u001948","
unusual_terminal_id_end":2,"member_id":21,"checking_time_end_source":1413416880,"
unusual_type_id_end":0,"state_end":1,"ip_end":"","checking_id_end":29790700,"
checking_id_start":29790699,"unusual_type_id_start":0,"
action_id_start":0,"action_id_end":0,"checking_time_start":"\u000e\u001c\u00198","
unusual_during_start":"0","unusual_terminal_start":"\u0001\r\u0018\u001b|\u0001I\u0018\u001b\u0001\u00c7\u001a"}}
 * */
public class ClockingRecord implements Serializable {
    private int action_end_active;
    private int action_id_end;
    private int action_id_start;
    private int action_start_active;
    private long checking_date;
    private String checking_date_format;
    private String checking_time_end;
    private int checking_time_end_source;
    private String checking_time_start;
    private long checking_time_start_source;
    private String content_end;
    private String content_start;
    private int empty_checking_record;
    private int member_id;
    private int no_import;
    private int rest_day;
    private int unusual_type_id_end;
    private int unusual_type_id_start;

    public static ArrayList<ClockingRecord> json4List(String jsonString) {
        return new Gson().fromJson(jsonString, new TypeToken<List<ClockingRecord>>() {
        }.getType());
    }

    public static HashMap<String, ClockingRecord> json4Map(String jsonString) {
        return new Gson().fromJson(jsonString, new TypeToken<HashMap<String, ClockingRecord>>() {
        }.getType());
    }

    public int getAction_end_active() {
        return action_end_active;
    }

    public int getAction_id_end() {
        return action_id_end;
    }

    public int getAction_id_start() {
        return action_id_start;
    }

    public int getAction_start_active() {
        return action_start_active;
    }

    public long getChecking_date() {
        return checking_date;
    }

    public String getChecking_date_format() {
        return checking_date_format;
    }

    public String getChecking_time_end() {
        return checking_time_end;
    }

    public int getChecking_time_end_source() {
        return checking_time_end_source;
    }

    public String getChecking_time_start() {
        return checking_time_start;
    }

    public long getChecking_time_start_source() {
        return checking_time_start_source;
    }

    public String getContent_end() {
        return content_end;
    }

    public String getContent_start() {
        return content_start;
    }

    public int getEmpty_checking_record() {
        return empty_checking_record;
    }

    public int getMember_id() {
        return member_id;
    }

    public int getNo_import() {
        return no_import;
    }

    public int getRest_day() {
        return rest_day;
    }

    public int getUnusual_type_id_end() {
        return unusual_type_id_end;
    }

    public int getUnusual_type_id_start() {
        return unusual_type_id_start;
    }

    public void setAction_end_active(int action_end_active) {
        this.action_end_active = action_end_active;
    }

    public void setAction_id_end(int action_id_end) {
        this.action_id_end = action_id_end;
    }

    public void setAction_id_start(int action_id_start) {
        this.action_id_start = action_id_start;
    }

    public void setAction_start_active(int action_start_active) {
        this.action_start_active = action_start_active;
    }

    public void setChecking_date(long checking_date) {
        this.checking_date = checking_date;
    }

    public void setChecking_date_format(String checking_date_format) {
        this.checking_date_format = checking_date_format;
    }

    public void setChecking_time_end(String checking_time_end) {
        this.checking_time_end = checking_time_end;
    }

    public void setChecking_time_end_source(int checking_time_end_source) {
        this.checking_time_end_source = checking_time_end_source;
    }

    public void setChecking_time_start(String checking_time_start) {
        this.checking_time_start = checking_time_start;
    }

    public void setChecking_time_start_source(long checking_time_start_source) {
        this.checking_time_start_source = checking_time_start_source;
    }

    public void setContent_end(String content_end) {
        this.content_end = content_end;
    }

    public void setContent_start(String content_start) {
        this.content_start = content_start;
    }

    public void setEmpty_checking_record(int empty_checking_record) {
        this.empty_checking_record = empty_checking_record;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public void setNo_import(int no_import) {
        this.no_import = no_import;
    }

    public void setRest_day(int rest_day) {
        this.rest_day = rest_day;
    }

    public void setUnusual_type_id_end(int unusual_type_id_end) {
        this.unusual_type_id_end = unusual_type_id_end;
    }

    public void setUnusual_type_id_start(int unusual_type_id_start) {
        this.unusual_type_id_start = unusual_type_id_start;
    }

}
