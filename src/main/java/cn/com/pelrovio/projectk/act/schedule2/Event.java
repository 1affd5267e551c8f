/*
 * A serializable schedule entry that is passed between screens and receivers in intent extras. It
 * has Gson helpers that fill its public fields from a JSON array or object by field name.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 日程实体对象
 */
public class Event implements Serializable{
	/**
	 * Also serves as the notification id and PendingIntent request code in AlarmReceiver.
	 */
	public int id;
	public String title;
	public long start;
	public long end;
	public int is_meeting;
	public int is_finish;
	public boolean allDay;
	
	public int alarm_millis;
	public int alarm_millis_type;
	
	public static List<Event> json2List(String json) {
		Gson gson = new Gson();	
		// The TypeToken keeps the List<Event> element type, so Gson builds Event objects rather
		// than generic maps.
		Type typeToken = new TypeToken<List<Event>>() {
		}.getType();
		return gson.fromJson(json, typeToken);
	}
	
	public static Event json2Obj(String json) {
		Gson gson = new Gson();	
		return gson.fromJson(json, Event.class);
	}
	
}
