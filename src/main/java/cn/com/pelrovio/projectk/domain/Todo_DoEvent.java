package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable; every field is a primitive, a String or a Boolean, so Java
 * serialization of an entry needs nothing further.
 */
public class Todo_DoEvent implements Serializable
{
    public int todolist_id;
    public int member_id;
    public int company_id;
    public String content;

    public int status;
    public int is_important_c;
    public int is_urgent_c;
    public int is_important;

    public int is_urgent;
    public long tip_time_c;
    public long create_time;
    public long tip_time;

    public long finish_time;
    /**
     * Starts at -1, not 0. Gson runs the implicit no-arg constructor, so the -1 survives when the
     * JSON has no interval_time key, and a JSON value replaces it.
     */
    public int interval_time = -1;
    /**
     * These three flags are boxed Boolean, not boolean: they start as false, but a JSON null sets
     * them to null, and unboxing such a getter result into a boolean throws NullPointerException.
     */
    public Boolean  is_importantChange =false;//是否是重要
    public Boolean is_urgentChange  =false;//是否是紧急
    public Boolean is_tip_time  = false;//提醒时间

    public int  operateStatue  = 0;

    /**
     * Package-private, so only classes in this package can call it. Gson returns null for a null
     * json argument and throws JsonSyntaxException on malformed text.
     */
    static Todo_DoEvent json2bean(String json) {      //json转化为bean
        return new Gson().fromJson(json, new TypeToken<Todo_DoEvent>() {}.getType());
    }

    public static List<Todo_DoEvent> json2list(String json) {      //json转化为list
        return new Gson().fromJson(json, new TypeToken<List<Todo_DoEvent>>() {}.getType());
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getFinish_time() {
        return finish_time;
    }

    public int getInterval_time() {
        return interval_time;
    }

    public int getIs_important() {
        return is_important;
    }

    public Boolean getIs_importantChange() {
        return is_importantChange;
    }

    public int getIs_important_c() {
        return is_important_c;
    }

    public Boolean getIs_tip_time() {
        return is_tip_time;
    }

    public int getIs_urgent() {
        return is_urgent;
    }

    public Boolean getIs_urgentChange() {
        return is_urgentChange;
    }

    public int getIs_urgent_c() {
        return is_urgent_c;
    }

    public int getMember_id() {
        return member_id;
    }

    public int getOperateStatue() {
        return operateStatue;
    }

    public int getStatus() {
        return status;
    }

    public long getTip_time() {
        return tip_time;
    }

    public long getTip_time_c() {
        return tip_time_c;
    }

    public int getTodolist_id() {
        return todolist_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setFinish_time(long finish_time) {
        this.finish_time = finish_time;
    }

    public void setInterval_time(int interval_time) {
        this.interval_time = interval_time;
    }

    public void setIs_important(int is_important) {
        this.is_important = is_important;
    }

    public void setIs_importantChange(Boolean is_importantChange) {
        this.is_importantChange = is_importantChange;
    }

    public void setIs_important_c(int is_important_c) {
        this.is_important_c = is_important_c;
    }

    public void setIs_tip_time(Boolean is_tip_time) {
        this.is_tip_time = is_tip_time;
    }

    public void setIs_urgent(int is_urgent) {
        this.is_urgent = is_urgent;
    }

    public void setIs_urgentChange(Boolean is_urgentChange) {
        this.is_urgentChange = is_urgentChange;
    }

    public void setIs_urgent_c(int is_urgent_c) {
        this.is_urgent_c = is_urgent_c;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public void setOperateStatue(int operateStatue) {
        this.operateStatue = operateStatue;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTip_time(long tip_time) {
        this.tip_time = tip_time;
    }

    public void setTip_time_c(long tip_time_c) {
        this.tip_time_c = tip_time_c;
    }

    public void setTodolist_id(int todolist_id) {
        this.todolist_id = todolist_id;
    }
}
