/*
 * The calendar's endpoints of the office server stand-in: the month of events (home schedule tab,
 * GET_SCHEDUEL_DATA), the calendar screens (CALENDAR_V3_*) and the older editor (NEW_SCHEDUEL,
 * DEL_SCHEDULE). One store of events, the table "events" (office-seed.json, plus the rows of
 * calendar-seed.json): a row is {id, member_id, title, day, start, end_day, end, allDay,
 * is_meeting, is_finish, alarm, share}; day and end_day count from the day the stand-in started,
 * start and end are "HH:mm", alarm is minutes before the start (-1: none), share the member ids
 * that see the event too. Only the owner changes an event.
 */
package cn.com.pelrovio.projectk.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class CalendarRoutes {

	/** Not one's own event. */
	static final int NO_RIGHT = 20601;
	/** The event is already finished (or not) as asked. */
	static final int ALREADY = 20602;

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final OfficeServer server;

	CalendarRoutes(OfficeServer server) {
		this.server = server;
		server.seed("calendar-seed.json");
		for (JsonElement row : server.table("calendar_events")) {
			server.table("events").add(row);
		}
		server.state.remove("calendar_events");
		server.route(HttpAddress.GET_SCHEDUEL_DATA, this::month);
		server.route(HttpAddress.CALENDAR_V3_LIST, this::list);
		server.route(HttpAddress.CALENDAR_V3_DO, (p, me) -> save(p, me, true));
		server.route(HttpAddress.NEW_SCHEDUEL, (p, me) -> save(p, me, false));
		server.route(HttpAddress.CALENDAR_V3_FINISH, this::finish);
		server.route(HttpAddress.CALENDAR_V3_DEL, this::delete);
		server.route(HttpAddress.DEL_SCHEDULE, this::delete);
	}

	private long start(JsonObject e) {
		return OfficeServer.seconds(server.today.plusDays(e.get("day").getAsLong()), OfficeServer.str(e, "start"));
	}

	private long end(JsonObject e) {
		long day = e.has("end_day") ? e.get("end_day").getAsLong() : e.get("day").getAsLong();
		return OfficeServer.seconds(server.today.plusDays(day), OfficeServer.str(e, "end"));
	}

	private static int num(JsonObject e, String key, int missing) {
		return e.has(key) ? e.get(key).getAsInt() : missing;
	}

	/** The events that a member sees (own and shared with them) touching a month ("yyyy-MM" or "yyyy-M"), by start. */
	private List<JsonObject> events(String memberId, String month) {
		String[] ym = month.split("-");
		LocalDate first = LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1);
		long from = OfficeServer.seconds(first, "00:00");
		long to = OfficeServer.seconds(first.plusMonths(1), "00:00");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement r : server.table("events")) {
			JsonObject e = r.getAsJsonObject();
			boolean mine = OfficeServer.str(e, "member_id").equals(memberId)
					|| e.has("share") && e.getAsJsonArray("share").toString().contains("\"" + memberId + "\"");
			if (mine && start(e) < to && end(e) >= from) {
				rows.add(e);
			}
		}
		rows.sort(Comparator.comparingLong(this::start));
		return rows;
	}

	/** The home tab's month: one's own ("0") or that of a member one may see (GET_CALENDAR_AUTH_MEMBER). */
	private Reply month(Map<String, String> p, JsonObject me) {
		String who = p.getOrDefault("member_id", "0");
		String memberId = "0".equals(who) ? OfficeServer.str(me, "member_id") : who;
		JsonObject member = server.member(memberId);
		if (member == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!member.equals(me) && !OfficeServer.str(member, "superior_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonObject e : events(memberId, p.getOrDefault("date_time", ""))) {
			JsonObject row = new JsonObject();
			row.add("id", e.get("id"));
			row.add("title", e.get("title"));
			row.add("allDay", e.get("allDay"));
			row.addProperty("start", start(e));
			row.addProperty("end", end(e));
			row.addProperty("editable", OfficeServer.str(e, "member_id").equals(OfficeServer.str(me, "member_id")));
			rows.add(row);
		}
		return new Reply(0, rows);
	}

	/** An event as the calendar screens read it; alarm_millis is when the reminder rings (seconds), 0 for none. */
	private JsonObject v3(JsonObject e) {
		JsonObject row = new JsonObject();
		row.add("id", e.get("id"));
		row.add("title", e.get("title"));
		row.addProperty("start", start(e));
		row.addProperty("end", end(e));
		row.add("allDay", e.get("allDay"));
		row.addProperty("is_meeting", num(e, "is_meeting", 0));
		row.addProperty("is_finish", num(e, "is_finish", 0));
		int alarm = num(e, "alarm", -1);
		row.addProperty("alarm_millis_type", alarm);
		row.addProperty("alarm_millis", alarm < 0 ? 0 : start(e) - alarm * 60L);
		return row;
	}

	private Reply list(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject e : events(OfficeServer.str(me, "member_id"), p.getOrDefault("date_time", ""))) {
			rows.add(v3(e));
		}
		return new Reply(0, OfficeServer.page(rows, p));
	}

	/** The owner's event of calendar_id, or the reply that refuses. */
	private Object own(Map<String, String> p, JsonObject me) {
		JsonObject e = server.find("events", "id", p.getOrDefault("calendar_id", ""));
		if (e == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		return OfficeServer.str(e, "member_id").equals(OfficeServer.str(me, "member_id")) ? e : new Reply(NO_RIGHT, "");
	}

	/**
	 * Adds (calendar_id 0) or changes an event. The calendar screens send the reminder as minutes
	 * before the start and get the event back; the older editor sends when it rings (seconds),
	 * the members it is shared with, and gets the id.
	 */
	private Reply save(Map<String, String> p, JsonObject me, boolean v3) {
		JsonObject e;
		JsonArray before = new JsonArray();
		if ("0".equals(p.getOrDefault("calendar_id", "0"))) {
			e = new JsonObject();
			e.addProperty("id", server.nextId("events", "id"));
			e.addProperty("member_id", OfficeServer.str(me, "member_id"));
			server.table("events").add(e);
		} else {
			Object found = own(p, me);
			if (found instanceof Reply) {
				return (Reply) found;
			}
			e = (JsonObject) found;
			before = e.has("share") ? e.getAsJsonArray("share") : before;
		}
		LocalDateTime start = LocalDateTime.parse(p.get("start"), MINUTE);
		LocalDateTime end = LocalDateTime.parse(p.get("end"), MINUTE);
		e.addProperty("title", p.get("title"));
		e.addProperty("day", ChronoUnit.DAYS.between(server.today, start.toLocalDate()));
		e.addProperty("start", start.toLocalTime().toString());
		e.addProperty("end_day", ChronoUnit.DAYS.between(server.today, end.toLocalDate()));
		e.addProperty("end", end.toLocalTime().toString());
		e.addProperty("allDay", "1".equals(p.get("all_day")));
		String alarm = p.getOrDefault("alarm_millis", v3 ? "-1" : "");
		long startSeconds = start.atZone(ZoneId.systemDefault()).toEpochSecond();
		e.addProperty("alarm", v3 ? Integer.parseInt(alarm) : alarm.isEmpty() ? -1 : (startSeconds - Long.parseLong(alarm)) / 60);
		if (!v3) {
			JsonArray share = new JsonArray();
			for (String id : p.getOrDefault("share_member_ids", "").split(",")) {
				if (!id.isEmpty()) {
					share.add(id);
				}
			}
			e.add("share", share);
			tell(me, e, share, before, 1);
			tell(me, e, before, share, 2);
		}
		if (v3) {
			return new Reply(0, v3(e));
		}
		JsonObject data = new JsonObject();
		data.add("id", e.get("id"));
		return new Reply(0, data);
	}

	/** A feed message (app 0, type 26) of the given kind to each member of to who is not in but. */
	private void tell(JsonObject me, JsonObject e, JsonArray to, JsonArray but, int type) {
		for (JsonElement id : to) {
			if (!but.contains(id)) {
				JsonObject content = new JsonObject();
				content.addProperty("type", type);
				content.addProperty("member_name", OfficeServer.str(me, "member_name"));
				content.addProperty("title", OfficeServer.str(e, "title"));
				server.addMessage(id.getAsString(), 0, 26, content);
			}
		}
	}

	private Reply finish(Map<String, String> p, JsonObject me) {
		Object found = own(p, me);
		if (found instanceof Reply) {
			return (Reply) found;
		}
		JsonObject e = (JsonObject) found;
		int finish = Integer.parseInt(p.getOrDefault("is_finish", "1"));
		if (num(e, "is_finish", 0) == finish) {
			return new Reply(ALREADY, "");
		}
		e.addProperty("is_finish", finish);
		return new Reply(0, v3(e));
	}

	private Reply delete(Map<String, String> p, JsonObject me) {
		Object found = own(p, me);
		if (found instanceof Reply) {
			return (Reply) found;
		}
		JsonObject e = (JsonObject) found;
		server.table("events").remove(e);
		tell(me, e, e.has("share") ? e.getAsJsonArray("share") : new JsonArray(), new JsonArray(), 4);
		return new Reply(0, "");
	}
}
