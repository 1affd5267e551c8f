/*
 * Holds a work plan entry, a day type plus its check-in points, as parsed by Gson from a JSON
 * object whose values are plans keyed by string.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class WorkPlan {
    private int day_type;

    /**
     * Starts as an empty list, so it is not null when the JSON omits this key.
     */
    private List<Point> checkin_point = Lists.newArrayList();

    public static HashMap<String, WorkPlan> json2Map(String json) {
        Gson       gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic HashMap<String, WorkPlan> type, which
        // Gson needs to build WorkPlan values instead of raw maps.
        Type type = new TypeToken<HashMap<String, WorkPlan>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public List<Point> getCheckin_point() {
        return checkin_point;
    }

    public int getDay_type() {
        return day_type;
    }

    public void setCheckin_point(List<Point> checkin_point) {
        this.checkin_point = checkin_point;
    }

    public void setDay_type(int day_type) {
        this.day_type = day_type;
    }
}
