/*
 * Advanced attendance (app 23) on the server stand-in. Company 2 has the app installed, two more
 * members under 王五 (赵六 on shifts, 孙七 on fixed hours; 王五 has no schedule) and a
 * schedule (the same check-in points every day of its work days, for the members it lists); a
 * member on a dynamic schedule has plan rows that stand in for the schedule on their days (and a
 * feed message that they were changed). A point's result comes from the day's punches (each
 * punch counts for the point nearest in time),
 * an approved leave, outwork or make-up covering it. Applications go to the applicant's superior;
 * approving, passing on or refusing one changes it and tells the applicant in the feed.
 * Seeded days are counted from the day the stand-in started.
 */
package cn.com.pelrovio.projectk.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class KaoqinRoutes {

	static final int APP_ID = 23;
	/** Not the member's own nor a subordinate's record, not the approver: no right. */
	static final int NO_RIGHT = 23001;
	/** The application was handled already. */
	static final int DONE = 23002;
	/** A point that needs no make-up or has one asked for already. */
	static final int NO_MAKE_UP = 23003;
	static final int NEED_PHOTO = 23004;
	/** No superior to send an application to or to pass it on to. */
	static final int NO_APPROVER = 23005;
	static final int BAD_TIME = 23006;
	static final int NO_PLACE = 23007;
	private static final String[] KINDS = { "", "请假", "加班", "补卡", "出差", "外勤" };
	/** Feed message type for a result, by kind of application. */
	private static final int[] RESULT_TYPE = { 0, 75, 76, 77, 78, 79 };
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final OfficeServer s;

	KaoqinRoutes(OfficeServer server) {
		s = server;
		s.seed("kaoqin-seed.json");
		s.table("members").addAll(s.table("kaoqin_members"));
		// Company 1 keeps its apps; company 2 has this one.
		s.find("companies", "company_id", "2").getAsJsonArray("installed").add(APP_ID);
		for (JsonElement e : s.table("kaoqin_punches")) {
			JsonObject row = e.getAsJsonObject();
			row.addProperty("date", s.today.plusDays(row.get("day").getAsLong()).toString());
		}
		for (JsonElement e : s.table("kaoqin_actions")) {
			JsonObject a = e.getAsJsonObject();
			a.addProperty("start", OfficeServer.seconds(s.today.plusDays(a.get("start_day").getAsLong()), str(a, "start")));
			a.addProperty("end", OfficeServer.seconds(s.today.plusDays(a.get("end_day").getAsLong()), str(a, "end")));
			a.addProperty("add_date", s.today.plusDays(a.get("add_day").getAsLong()) + " 08:00:00");
		}
		// The back office's change of a member's plan, told in the feed (92): by the member's
		// superior, over the days of the member's plan rows, the evening before the first.
		Map<String, long[]> planned = new LinkedHashMap<String, long[]>();
		for (JsonElement e : s.table("kaoqin_plans")) {
			long day = e.getAsJsonObject().get("day").getAsLong();
			planned.merge(str(e, "member_id"), new long[] { day, day }, (x, y) -> new long[] { Math.min(x[0], y[0]), Math.max(x[1], y[1]) });
		}
		planned.forEach((id, days) -> {
			JsonObject note = new JsonObject();
			note.addProperty("send_member_name", str(s.member(str(s.member(id), "superior_id")), "member_name"));
			note.addProperty("start_date", s.today.plusDays(days[0]).toString());
			note.addProperty("end_date", s.today.plusDays(days[1]).toString());
			s.addMessage(id, APP_ID, 92, note).addProperty("send_time", s.today.plusDays(days[0] - 1) + " 18:00:00");
		});
		s.route(HttpAddress.KAOQIN_WORK_RECORD, this::workRecord);
		s.route(HttpAddress.KAOQIN_GET_MONTH_CHECKIN_POINT, this::monthPlan);
		s.route(HttpAddress.KAOQIN_GET_CHECKIN_POINT, (p, me) -> {
			JsonObject data = new JsonObject();
			data.add("checkin_point", toMakeUp(me, LocalDate.parse(p.getOrDefault("day", ""))));
			return new Reply(0, data);
		});
		s.route(HttpAddress.KAOQIN_APPLY, this::apply);
		s.route(HttpAddress.KAOQIN_EXTRA_WORK, this::applications);
		s.route(HttpAddress.KAOQIN_DELETE_ACTION, this::withdraw);
		s.route(HttpAddress.KAOQIN_APPROVAL, this::approve);
		s.route(HttpAddress.KAOQIN_HAVE_BEEN_LIST, this::approvedByMe);
		s.route(HttpAddress.KAOQIN_LEAVE_WORK_APPLY_TYPE, (p, me) -> new Reply(0, s.table("kaoqin_leave_types")));
		s.route(HttpAddress.KAOQIN_GET_LEAVE_HOUR, this::leaveHours);
		s.route(HttpAddress.KAOQIN_OVERVIEW, this::overview);
		// Today's absence lists the approved leave of both attendance modules (clocking registers its own first).
		BiFunction<Map<String, String>, JsonObject, Reply> clocking = s.routeOf(HttpAddress.GET_NOW_LEAVE_LIST);
		s.route(HttpAddress.GET_NOW_LEAVE_LIST, (p, me) -> {
			Reply today = todayLeave(p, me);
			if (clocking != null) {
				JsonObject more = (JsonObject) clocking.apply(p, me).data;
				((JsonObject) today.data).getAsJsonArray("today_leave_list").addAll(more.getAsJsonArray("today_leave_list"));
			}
			return today;
		});
		s.route(HttpAddress.KAOQIN_CHECK_IN_PLACE, this::places);
		s.route(HttpAddress.KAOQIN_CHECK_IN, (p, me) -> checkIn(p, me, false));
		s.route(HttpAddress.KAOQIN_CHECK_IN_OUTWORK, (p, me) -> checkIn(p, me, true));
		s.route(HttpAddress.KAOQIN_GET_CHILD_MEMBERLIST, (p, me) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement m : s.ofCompany("members", me)) {
				if (str(m, "superior_id").equals(p.get("superior_id"))) {
					JsonObject person = new JsonObject();
					person.add("member_id", m.getAsJsonObject().get("member_id"));
					person.add("member_name", m.getAsJsonObject().get("member_name"));
					rows.add(person);
				}
			}
			return new Reply(0, rows);
		});
	}

	private static String str(JsonElement row, String key) {
		return OfficeServer.str(row, key);
	}

	private JsonObject settings(JsonObject me) {
		return s.find("kaoqin_settings", "company_id", str(me, "company_id"));
	}

	/** The member asked for (member_id, absent or 0: oneself), if it is oneself or a subordinate; else null. */
	private JsonObject target(Map<String, String> p, JsonObject me) {
		String id = p.getOrDefault("member_id", "0");
		if (id.isEmpty() || "0".equals(id) || id.equals(str(me, "member_id"))) {
			return me;
		}
		JsonObject m = s.member(id);
		return m != null && str(m, "superior_id").equals(str(me, "member_id")) ? m : null;
	}

	private static int secondsOf(String hhmm) {
		return LocalTime.parse(hhmm).toSecondOfDay();
	}

	/** The check-in points of a member's day: its plan row, else the company's schedule, else none. */
	private List<JsonObject> pointsOf(JsonObject m, LocalDate day) {
		JsonArray points = null;
		for (JsonElement plan : s.table("kaoqin_plans")) {
			if (str(plan, "member_id").equals(str(m, "member_id")) && s.today.plusDays(plan.getAsJsonObject().get("day").getAsLong()).equals(day)) {
				points = plan.getAsJsonObject().getAsJsonArray("points");
			}
		}
		JsonObject set = settings(m);
		if (points == null && set != null && set.getAsJsonArray("members").contains(m.get("member_id"))
				&& set.getAsJsonArray("work_days").contains(new com.google.gson.JsonPrimitive(day.getDayOfWeek().getValue()))) {
			points = set.getAsJsonArray("points");
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : points == null ? new JsonArray() : points) {
			JsonObject point = new JsonObject();
			point.add("title", e.getAsJsonObject().get("title"));
			point.add("type", e.getAsJsonObject().get("type"));
			point.addProperty("time", secondsOf(str(e, "time")));
			out.add(point);
		}
		return out;
	}

	private List<JsonObject> actionsOf(JsonObject m, int type) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement a : s.table("kaoqin_actions")) {
			if (str(a, "member_id").equals(str(m, "member_id")) && a.getAsJsonObject().get("action_type_id").getAsInt() == type) {
				rows.add(a.getAsJsonObject());
			}
		}
		return rows;
	}

	private static boolean covers(JsonObject a, long at) {
		return a.get("start").getAsLong() <= at && at <= a.get("end").getAsLong();
	}

	private static boolean namesPoint(JsonObject makeUp, String title) {
		for (String line : str(makeUp, "checkin_point").split("\n")) {
			if (line.split("\\[")[0].trim().equals(title)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The day's points with result (0 forgotten, 1 normal, 2 late, 3 early, 4 leave, 5 made up, 7
	 * outwork) and real_time; a point still to come without any result has no "result".
	 */
	private List<JsonObject> results(JsonObject m, LocalDate day) {
		List<JsonObject> points = pointsOf(m, day);
		JsonObject[] punchOf = new JsonObject[points.size()];
		for (JsonElement e : s.table("kaoqin_punches")) {
			JsonObject punch = e.getAsJsonObject();
			if (points.isEmpty() || !str(punch, "member_id").equals(str(m, "member_id")) || !str(punch, "date").equals(day.toString())) {
				continue;
			}
			int at = secondsOf(str(punch, "time")), best = 0;
			for (int i = 1; i < points.size(); i++) {
				if (Math.abs(points.get(i).get("time").getAsInt() - at) < Math.abs(points.get(best).get("time").getAsInt() - at)) {
					best = i;
				}
			}
			JsonObject had = punchOf[best];
			boolean in = "1".equals(str(points.get(best), "type"));
			if (had == null || (in ? at < secondsOf(str(had, "time")) : at > secondsOf(str(had, "time")))) {
				punchOf[best] = punch;
			}
		}
		long dayStart = OfficeServer.seconds(day, "00:00");
		long now = LocalDateTime.now().atZone(ZoneId.systemDefault()).toEpochSecond();
		for (int i = 0; i < points.size(); i++) {
			JsonObject point = points.get(i);
			int time = point.get("time").getAsInt();
			Integer result = null;
			for (JsonObject a : actionsOf(m, 3)) {
				if (a.get("active").getAsInt() == 1 && covers(a, dayStart) && namesPoint(a, str(point, "title"))) {
					result = 5;
				}
			}
			for (int kind : new int[] { 1, 5 }) {
				for (JsonObject a : actionsOf(m, kind)) {
					if (result == null && a.get("active").getAsInt() == 1 && covers(a, dayStart + time)) {
						result = kind == 1 ? 4 : 7;
					}
				}
			}
			JsonObject punch = punchOf[i];
			if (punch != null) {
				int at = secondsOf(str(punch, "time"));
				point.addProperty("real_time", String.valueOf(at));
				if (result == null) {
					boolean in = "1".equals(str(point, "type"));
					result = punch.has("outwork") ? 7 : in ? (at <= time ? 1 : 2) : (at >= time ? 1 : 3);
				}
			} else {
				point.addProperty("real_time", "");
			}
			if (result == null && dayStart + time <= now) {
				result = 0;
			}
			if (result != null) {
				point.addProperty("result", String.valueOf(result));
			}
		}
		return points;
	}

	/** The points of a day that a make-up may name: not normal, not covered, none asked for yet. */
	private JsonArray toMakeUp(JsonObject m, LocalDate day) {
		JsonArray out = new JsonArray();
		for (JsonObject point : results(m, day)) {
			boolean asked = false;
			for (JsonObject a : actionsOf(m, 3)) {
				asked |= a.get("active").getAsInt() != 2 && covers(a, OfficeServer.seconds(day, "00:00")) && namesPoint(a, str(point, "title"));
			}
			if (!asked && (!point.has("result") || "023".contains(str(point, "result")))) {
				out.add(point);
			}
		}
		return out;
	}

	private Reply workRecord(Map<String, String> p, JsonObject me) {
		JsonObject m = target(p, me);
		if (m == null) {
			return new Reply(NO_RIGHT, "");
		}
		LocalDate first = LocalDate.of(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")), 1);
		JsonObject days = new JsonObject();
		boolean scheduled = false;
		for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
			scheduled |= !pointsOf(m, d).isEmpty();
		}
		// A member without any check-in point in the month is not under attendance: no records.
		for (LocalDate d = first; scheduled && d.getMonth() == first.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
			JsonObject record = new JsonObject();
			record.addProperty("checkin_date", d.toString());
			record.addProperty("member_id", str(m, "member_id"));
			String last = "";
			for (JsonElement punch : s.table("kaoqin_punches")) {
				if (str(punch, "member_id").equals(str(m, "member_id")) && str(punch, "date").equals(d.toString())) {
					last = str(punch, "time").substring(0, 5);
				}
			}
			record.addProperty("checkin_time", last);
			JsonArray points = new JsonArray();
			int highlight = 0;
			for (JsonObject point : results(m, d)) {
				if (point.has("result")) {
					points.add(point);
					highlight |= "023".contains(str(point, "result")) ? 1 : 0;
				}
			}
			record.addProperty("is_highlight", highlight);
			JsonObject action = new JsonObject();
			action.addProperty("active", -1);
			for (JsonObject a : actionsOf(m, 3)) {
				if (covers(a, OfficeServer.seconds(d, "00:00"))) {
					action.add("active", a.get("active"));
				}
			}
			record.add("action", action);
			record.add("checkin_point_data", points);
			days.add(d.toString(), record);
		}
		return new Reply(0, days);
	}

	private Reply monthPlan(Map<String, String> p, JsonObject me) {
		JsonObject m = target(p, me);
		if (m == null) {
			return new Reply(NO_RIGHT, "");
		}
		LocalDate first = LocalDate.of(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")), 1);
		JsonObject days = new JsonObject();
		for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
			JsonObject plan = new JsonObject();
			JsonArray points = new JsonArray();
			pointsOf(m, d).forEach(points::add);
			plan.addProperty("day_type", points.size() == 0 ? 0 : 1);
			plan.add("checkin_point", points);
			days.add(d.toString(), plan);
		}
		return new Reply(0, days);
	}

	private static LocalDateTime at(long epochSecond) {
		return LocalDateTime.ofInstant(java.time.Instant.ofEpochSecond(epochSecond), ZoneId.systemDefault());
	}

	private static long epoch(String minute) {
		return LocalDateTime.parse(minute, MINUTE).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** Scheduled working hours of a member between two instants: each sign-in point to the next sign-out. */
	private int workHours(JsonObject m, long from, long to) {
		long total = 0;
		LocalDate end = at(to).toLocalDate();
		for (LocalDate d = end.minusDays((to - from) / 86400 + 1); !d.isAfter(end); d = d.plusDays(1)) {
			List<JsonObject> points = pointsOf(m, d);
			long base = OfficeServer.seconds(d, "00:00");
			for (int i = 0; i + 1 < points.size(); i++) {
				if ("1".equals(str(points.get(i), "type")) && !"1".equals(str(points.get(i + 1), "type"))) {
					long a = Math.max(from, base + points.get(i).get("time").getAsInt());
					long b = Math.min(to, base + points.get(i + 1).get("time").getAsInt());
					total += Math.max(0, b - a);
				}
			}
		}
		return (int) (total / 3600);
	}

	private Reply leaveHours(Map<String, String> p, JsonObject me) {
		long from = epoch(p.get("start_date")), to = epoch(p.get("end_date"));
		if (to <= from) {
			return new Reply(BAD_TIME, "");
		}
		JsonObject data = new JsonObject();
		data.addProperty("leaver_total_hour", workHours(me, from, to));
		return new Reply(0, data);
	}

	private static int number(String value) {
		return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	private Reply apply(Map<String, String> p, JsonObject me) {
		int kind = Integer.parseInt(p.getOrDefault("action_type_id", "0"));
		JsonObject approver = s.member(str(me, "superior_id"));
		if (approver == null) {
			return new Reply(NO_APPROVER, "");
		}
		JsonObject a = new JsonObject();
		a.addProperty("action_id", s.nextId("kaoqin_actions", "action_id"));
		a.add("member_id", me.get("member_id"));
		a.addProperty("action_type_id", kind);
		a.addProperty("type_id", number(p.get("type_id")));
		a.addProperty("content", p.getOrDefault("content", ""));
		a.addProperty("active", 0);
		a.add("approver_id", approver.get("member_id"));
		a.addProperty("add_date", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		if (kind == 3) {
			LocalDate day = LocalDate.parse(p.getOrDefault("start_time", ""));
			JsonArray open = toMakeUp(me, day);
			List<String> titles = new ArrayList<String>();
			for (String line : p.getOrDefault("checkin_point", "").split("\n")) {
				String title = line.split("\\[")[0].trim();
				boolean found = false;
				for (JsonElement point : open) {
					found |= str(point, "title").equals(title);
				}
				if (!found) {
					return new Reply(NO_MAKE_UP, "");
				}
				titles.add(title);
			}
			a.addProperty("start", OfficeServer.seconds(day, "00:00"));
			a.addProperty("end", OfficeServer.seconds(day, "00:00"));
			a.addProperty("hours", 0);
			a.addProperty("type_name", String.join("、", titles));
			a.addProperty("checkin_point", p.get("checkin_point"));
		} else if (kind == 1 || kind == 2 || kind == 5) {
			long from = epoch(p.get("start_time")), to = epoch(p.get("end_time"));
			if (to <= from) {
				return new Reply(BAD_TIME, "");
			}
			String typeName = KINDS[kind];
			if (kind == 1) {
				JsonObject type = s.find("kaoqin_leave_types", "id", p.getOrDefault("type_id", ""));
				if (type == null) {
					return new Reply(OfficeServer.NOT_FOUND, "");
				}
				typeName = str(type, "name");
			} else if (kind == 2) {
				typeName = new String[] { "", "平时", "周末", "节假日" }[Math.min(3, Math.max(0, number(p.get("type_id"))))];
			}
			boolean typed = p.containsKey("day") || p.containsKey("hour");
			a.addProperty("start", from);
			a.addProperty("end", to);
			a.addProperty("hours", typed ? number(p.get("day")) * 8 + number(p.get("hour")) : kind == 1 ? workHours(me, from, to) : (int) ((to - from) / 3600));
			a.addProperty("type_name", typeName);
		} else {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		s.table("kaoqin_actions").add(a);
		JsonObject note = new JsonObject();
		note.add("leave_member_name", me.get("member_name"));
		note.addProperty("leave_name", KINDS[kind]);
		s.addMessage(str(approver, "member_id"), APP_ID, 80, note);
		return new Reply(0, "");
	}

	/** An application as the lists read it (times in seconds). */
	private JsonObject row(JsonObject a) {
		JsonObject r = new JsonObject();
		for (String key : new String[] { "action_id", "member_id", "action_type_id", "type_name", "active", "content", "add_date" }) {
			r.add(key, a.get(key));
		}
		r.addProperty("member_name", str(s.member(str(a, "member_id")), "member_name"));
		r.add("action_start_time", a.get("start"));
		r.add("action_end_time", a.get("end"));
		r.addProperty("action_start_date", at(a.get("start").getAsLong()).format(MINUTE));
		r.addProperty("action_end_date", at(a.get("end").getAsLong()).format(MINUTE));
		r.addProperty("action_run_time", str(a, "hours"));
		r.addProperty("leader", str(s.member(str(a, "approver_id")), "member_name"));
		r.addProperty("pass_leader", str(a, "pass_leader"));
		r.addProperty("action_content", str(a, "action_content"));
		r.addProperty("leave_unit", 1);
		r.add("action_active", a.get("active"));
		return r;
	}

	/** type 1, 2, 5: one's (or a subordinate's) leave, overtime, outwork of a year; type 3: what waits for one's approval. */
	private Reply applications(Map<String, String> p, JsonObject me) {
		int type = number(p.get("type"));
		JsonObject m = target(p, me);
		if (m == null) {
			return new Reply(NO_RIGHT, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.table("kaoqin_actions")) {
			JsonObject a = e.getAsJsonObject();
			boolean mine = type == 3 ? str(a, "approver_id").equals(str(me, "member_id")) && a.get("active").getAsInt() == 0
					: str(a, "member_id").equals(str(m, "member_id")) && a.get("action_type_id").getAsInt() == type
							&& at(a.get("start").getAsLong()).getYear() == number(p.get("action_time"));
			if (mine) {
				rows.add(row(a));
			}
		}
		return new Reply(0, rows);
	}

	private Reply withdraw(Map<String, String> p, JsonObject me) {
		JsonObject a = s.find("kaoqin_actions", "action_id", p.getOrDefault("action_id", ""));
		if (a == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!str(a, "member_id").equals(str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		if (a.get("active").getAsInt() != 0) {
			return new Reply(DONE, "");
		}
		s.table("kaoqin_actions").remove(a);
		JsonObject note = new JsonObject();
		note.add("leave_member_name", me.get("member_name"));
		note.add("add_time", a.get("add_date"));
		note.addProperty("leave_type_name", KINDS[a.get("action_type_id").getAsInt()]);
		s.addMessage(str(a, "approver_id"), APP_ID, 81, note);
		return new Reply(0, "");
	}

	/** status 1 approves, 2 approves and passes on to one's superior, 3 refuses (content: why). */
	private Reply approve(Map<String, String> p, JsonObject me) {
		JsonObject a = s.find("kaoqin_actions", "action_id", p.getOrDefault("action_id", ""));
		if (a == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!str(a, "approver_id").equals(str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		if (a.get("active").getAsInt() != 0) {
			return new Reply(DONE, "");
		}
		int status = number(p.get("status"));
		int result;
		if (status == 2) {
			JsonObject next = s.member(str(me, "superior_id"));
			if (next == null) {
				return new Reply(NO_APPROVER, "");
			}
			a.add("approver_id", next.get("member_id"));
			a.add("pass_leader", me.get("member_name"));
			JsonObject note = new JsonObject();
			note.add("leave_member_name", s.member(str(a, "member_id")).get("member_name"));
			note.addProperty("leave_name", KINDS[a.get("action_type_id").getAsInt()]);
			s.addMessage(str(next, "member_id"), APP_ID, 80, note);
			result = 4;
		} else if (status == 1) {
			a.addProperty("active", 1);
			a.add("pass_leader", me.get("member_name"));
			result = 1;
		} else {
			a.addProperty("active", 2);
			a.addProperty("action_content", p.getOrDefault("content", ""));
			result = 2;
		}
		JsonObject audit = new JsonObject();
		audit.add("action_id", a.get("action_id"));
		audit.add("member_id", me.get("member_id"));
		s.table("kaoqin_audits").add(audit);
		JsonObject note = new JsonObject();
		note.add("leave_member_name", me.get("member_name"));
		note.addProperty("type", result);
		note.addProperty("date", at(a.get("start").getAsLong()).toLocalDate().toString());
		s.addMessage(str(a, "member_id"), APP_ID, RESULT_TYPE[a.get("action_type_id").getAsInt()], note);
		return new Reply(0, "");
	}

	private Reply approvedByMe(Map<String, String> p, JsonObject me) {
		Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
		for (JsonElement audit : s.table("kaoqin_audits")) {
			JsonObject a = s.find("kaoqin_actions", "action_id", str(audit, "action_id"));
			if (a != null && str(audit, "member_id").equals(str(me, "member_id"))) {
				rows.remove(str(a, "action_id"));
				rows.put(str(a, "action_id"), row(a));
			}
		}
		JsonArray out = new JsonArray();
		List<JsonObject> latest = new ArrayList<JsonObject>(rows.values());
		for (int i = latest.size() - 1; i >= 0; i--) {
			out.add(latest.get(i));
		}
		return new Reply(0, out);
	}

	/** Who of one's company is on approved leave today. */
	private Reply todayLeave(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		long from = OfficeServer.seconds(LocalDate.now(), "00:00"), to = from + 86400;
		for (JsonElement e : s.table("kaoqin_actions")) {
			JsonObject a = e.getAsJsonObject();
			JsonObject m = s.member(str(a, "member_id"));
			if (a.get("action_type_id").getAsInt() == 1 && a.get("active").getAsInt() == 1 && str(m, "company_id").equals(str(me, "company_id"))
					&& a.get("start").getAsLong() < to && a.get("end").getAsLong() >= from) {
				JsonObject r = row(a);
				JsonObject out = new JsonObject();
				out.add("member_id", m.get("member_id"));
				out.add("member_name", m.get("member_name"));
				out.add("avatar", m.get("avatar"));
				out.add("leave_type_name", a.get("type_name"));
				out.add("action_start_date", r.get("action_start_date"));
				out.add("action_end_date", r.get("action_end_date"));
				rows.add(out);
			}
		}
		JsonObject data = new JsonObject();
		data.add("today_leave_list", rows);
		return new Reply(0, data);
	}

	/** "days/hours" of a number of hours (8 a day). */
	private static String dayHours(int hours) {
		return hours / 8 + "/" + hours % 8;
	}

	private Reply overview(Map<String, String> p, JsonObject me) {
		JsonObject m = target(p, me);
		if (m == null) {
			return new Reply(NO_RIGHT, "");
		}
		int year = number(p.get("year"));
		JsonObject set = settings(m);
		int annual = set == null ? 0 : set.get("annual_leave_hours").getAsInt();
		int exchange = 0;
		JsonArray months = new JsonArray();
		for (int month = 1; month <= 12 && !LocalDate.of(year, month, 1).isAfter(LocalDate.now()); month++) {
			int workDays = 0, present = 0, late = 0, early = 0, missed = 0, stillMissed = 0, extra = 0, leave = 0;
			LocalDate first = LocalDate.of(year, month, 1);
			for (LocalDate d = first; d.getMonthValue() == month && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
				boolean scheduled = false, punched = false;
				for (JsonObject point : results(m, d)) {
					scheduled = true;
					String r = str(point, "result");
					punched |= !str(point, "real_time").isEmpty();
					late += "2".equals(r) ? 1 : 0;
					early += "3".equals(r) ? 1 : 0;
					stillMissed += "0".equals(r) ? 1 : 0;
					missed += "0".equals(r) || ("5".equals(r) && str(point, "real_time").isEmpty()) ? 1 : 0;
				}
				workDays += scheduled ? 1 : 0;
				present += punched ? 1 : 0;
			}
			for (JsonElement e : s.table("kaoqin_actions")) {
				JsonObject a = e.getAsJsonObject();
				LocalDate start = at(a.get("start").getAsLong()).toLocalDate();
				if (!str(a, "member_id").equals(str(m, "member_id")) || a.get("active").getAsInt() != 1 || start.getYear() != year || start.getMonthValue() != month) {
					continue;
				}
				int hours = a.get("hours").getAsInt(), kind = a.get("action_type_id").getAsInt();
				extra += kind == 2 ? hours : 0;
				leave += kind == 1 ? hours : 0;
				exchange += kind == 2 ? hours : kind == 1 && a.get("type_id").getAsInt() == 4 ? -hours : 0;
				annual -= kind == 1 && a.get("type_id").getAsInt() == 3 ? hours : 0;
			}
			JsonObject o = new JsonObject();
			o.add("member_id", m.get("member_id"));
			o.addProperty("statistics_year", year);
			o.addProperty("statistics_month", month);
			o.addProperty("work_day", String.valueOf(workDays));
			o.addProperty("actual_work_day", present + "/0");
			o.addProperty("extra_work_time_total", dayHours(extra));
			o.addProperty("leave_time_total", dayHours(leave));
			o.addProperty("remain_exchange_worktime", dayHours(Math.max(0, exchange)));
			o.addProperty("remain_annual_leave", dayHours(Math.max(0, annual)));
			o.addProperty("late_num", String.valueOf(late));
			o.addProperty("early_num", String.valueOf(early));
			o.addProperty("real_no_checking_num", String.valueOf(stillMissed));
			o.addProperty("no_checking_num", String.valueOf(missed));
			months.add(o);
		}
		return new Reply(0, months);
	}

	private Reply places(Map<String, String> p, JsonObject me) {
		JsonObject set = settings(me);
		if (set == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject data = new JsonObject();
		for (String key : new String[] { "checkin_distance", "need_take_photo", "outwork_need_take_photo" }) {
			data.add(key, set.get(key));
		}
		data.add("place_list", s.ofCompany("kaoqin_places", me));
		return new Reply(0, data);
	}

	/** A punch now: at a preset place (checkin_place_id, "0" for where the phone is) or, outwork, anywhere. */
	private Reply checkIn(Map<String, String> p, JsonObject me, boolean outwork) {
		JsonObject set = settings(me);
		if (set == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		String place = p.getOrDefault("checkin_place_id", "0");
		if (!outwork && !"0".equals(place) && s.find("kaoqin_places", "checkin_place_id", place) == null) {
			return new Reply(NO_PLACE, "");
		}
		if (set.get(outwork ? "outwork_need_take_photo" : "need_take_photo").getAsInt() == 1 && s.file(p.getOrDefault("imgFile", "")) == null) {
			return new Reply(NEED_PHOTO, "");
		}
		JsonObject punch = new JsonObject();
		punch.add("member_id", me.get("member_id"));
		punch.addProperty("date", LocalDate.now().toString());
		punch.addProperty("time", LocalTime.now().withNano(0).toString());
		punch.addProperty("place", outwork ? p.getOrDefault("address", "") : place);
		punch.addProperty("latitude", p.getOrDefault("latitude", ""));
		punch.addProperty("longitude", p.getOrDefault("longitude", ""));
		punch.addProperty("photo", p.getOrDefault("imgFile", ""));
		if (outwork) {
			punch.addProperty("outwork", true);
		}
		s.table("kaoqin_punches").add(punch);
		JsonObject data = new JsonObject();
		data.addProperty("checkin_time", str(punch, "time").substring(0, 5));
		return new Reply(0, data);
	}
}
