/*
 * Serializable description of one leave type with an id, a name and a day_with_pay count, either
 * parsed from a JSON array by json2List or built directly.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveType implements Serializable {
    private int day_with_pay;

    private int id;

    private String name;

    /**
     * The argument order is id, day_with_pay, name, which differs from the field order. The class
     * has no no-argument constructor, so Gson does not call this one, and parsed instances get
     * their fields only from the JSON.
     */
    public LeaveType(int id, int day_with_pay, String name) {
        this.id = id;
        this.day_with_pay = day_with_pay;
        this.name = name;
    }

    public static ArrayList<LeaveType> json2List(String jsonStr) {
        return new Gson().fromJson(jsonStr,
                new TypeToken<ArrayList<LeaveType>>() {
                }.getType());
    }

    public int getDay_with_pay() {
        return day_with_pay;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDay_with_pay(int day_with_pay) {
        this.day_with_pay = day_with_pay;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
