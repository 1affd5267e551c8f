/*
 * Holds one meeting booking as parsed from server JSON by Gson, whose public field names must
 * match the JSON keys exactly. The nested Loop describes a recurrence, with separate LoopDay,
 * LoopWeek and LoopMonth blocks for each repeat style, and json2List turns a JSON array into a
 * list of these records. Every type implements Serializable so a record and its nested blocks can
 * be passed between screens as one object graph.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MeetingDetail implements Serializable {

	public long start_time;
	public long end_time;
	public String start;
	public String end;
	public String create_time;
	public int id;
	public int meeting_room_id;
	public String room_name;
	public boolean allDay;
	public String className;
	public String title;
	public String member_name;
	/**
	 * Created eagerly so a record built with new starts with an empty recurrence rather than null.
	 */
	public Loop loop = new Loop();

	public static class Loop implements Serializable {
		public String loop_type;
		public long start_datetamp;
		public long end_datetamp;
		public String start_date;
		public String end_date;
		public String start_time;
		public String end_time;
		public LoopDay loop_day = new LoopDay();
		public LoopWeek loop_week = new LoopWeek();
		public LoopMonth loop_month = new LoopMonth();

		public static class LoopDay implements Serializable {
			public int day_data;
			public int day_value;
		}

		public static class LoopWeek implements Serializable {
			public List<LoopWeekData> week_data = Lists.newArrayList();
			public int week_value;

			public static class LoopWeekData implements Serializable {
				public int id;

				public LoopWeekData(int id) {
					super();
					this.id = id;
				}
			}
		}

		public static class LoopMonth implements Serializable {
			public LoopMonthData month_week_data = new LoopMonthData();
			public int month_week_value;
			public String month_day_data;
			public int month_day_value;
			public int month_type;

			public static class LoopMonthData implements Serializable {
				public int month_data;
				public int month_value;
			}
		}
	}

	/**
	 * The anonymous TypeToken subclass keeps the List<MeetingDetail> element type at runtime,
	 * which erasure would otherwise lose; Gson returns null for null input.
	 */
	public static List<MeetingDetail> json2List(String json) {
		Gson gson = new Gson();
		Type collectionType = new TypeToken<List<MeetingDetail>>() {
		}.getType();
		return gson.fromJson(json, collectionType);
	}

}
