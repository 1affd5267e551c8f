/*
 * Holds one attendance check-in record as parsed from server JSON with Gson. json2Map turns a JSON
 * object whose values are records into a map of records keyed by the object's keys; the field
 * names must match the JSON keys, because no naming annotations are used.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 考勤 签到记录 实体类
 * 
 */
public class CheckInRecord implements Serializable{

    private String aid;//签到 ID
    private String checkin_date;//签到日期
    private String member_id;//签到成员 ID
    private String checkin_time;//签到时间
    private Action action;//签到操作
    /**
     * Holds the literal strings MORNING or EVENING.
     */
    private String day_type;//签到日期 ID, MORNING 标识为 上班，EVENING 标识为 下班
    private String day_type_name;//签 到日期名称
    private String is_unusual;//签到是否异常
    private String is_deal;//异常是否已处理，处理后则调整为1
  
    private String import_id;//导 入标识 1：导入签到，0：签到打卡签到
    private String last_update_time;//最后处理时间
    private String last_update_date;//最后处理日期
    
    /**
     * 1 means highlighted, 0 means not highlighted.
     */
    private int is_highlight;//1为高亮，0为非高亮

    private List<Point> checkin_point_data;

    /**
     * Uses a TypeToken so Gson keeps the generic HashMap<String, CheckInRecord> type at runtime;
     * for a null or empty string Gson returns null rather than an empty map.
     */
    public static HashMap<String, CheckInRecord> json2Map(String json){
        Type type = new TypeToken<HashMap<String, CheckInRecord>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
    /**
     * Nested JSON object for the "action" key, with a single int field "active".
     */
    class Action {
        int active;
    }

    public Action getAction() {
        return action;
    }

    public String getAid() {
        return aid;
    }

    public String getCheckin_date() {
        return checkin_date;
    }

    public List<Point> getCheckin_point_data() {
        return checkin_point_data;
    }

    public String getCheckin_time() {
        return checkin_time;
    }

    public String getDay_type() {
        return day_type;
    }

    public String getDay_type_name() {
        return day_type_name;
    }

    public String getImport_id() {
        return import_id;
    }

    public String getIs_deal() {
        return is_deal;
    }

    public int getIs_highlight() {
		return is_highlight;
	}

	public String getIs_unusual() {
        return is_unusual;
    }

    public String getLast_update_date() {
        return last_update_date;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public String getMember_id() {
        return member_id;
    }

   

    public void setAction(Action action) {
        this.action = action;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCheckin_date(String checkin_date) {
        this.checkin_date = checkin_date;
    }

    public void setCheckin_point_data(List<Point> checkin_point_data) {
        this.checkin_point_data = checkin_point_data;
    }

    public void setCheckin_time(String checkin_time) {
        this.checkin_time = checkin_time;
    }

    public void setDay_type(String day_type) {
        this.day_type = day_type;
    }

    public void setDay_type_name(String day_type_name) {
        this.day_type_name = day_type_name;
    }

    public void setImport_id(String import_id) {
        this.import_id = import_id;
    }

    public void setIs_deal(String is_deal) {
        this.is_deal = is_deal;
    }

    public void setIs_highlight(int is_highlight) {
		this.is_highlight = is_highlight;
	}

	public void setIs_unusual(String is_unusual) {
        this.is_unusual = is_unusual;
    }

    public void setLast_update_date(String last_update_date) {
        this.last_update_date = last_update_date;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

   

}
