/*
 * Attendance (clocking, app 3) on the office server stand-in. State: punches (seeded and made by
 * check-in), applications (leave 1, overtime 2, make-up 3, outwork 5) that wait at the approvers
 * that the applicant's department names, the check-in places and rules, the leave types. The day
 * records, the month overview and the lists are computed from these on each request. Seeded days
 * and times count from the day the stand-in started.
 */
package cn.com.pelrovio.projectk.server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class ClockingRoutes {

	static final int NO_RIGHT = 31001;
	static final int NOT_YOURS = 31002;
	static final int ALREADY_DONE = 31003;
	static final int NOT_YOUR_TURN = 31004;
	static final int BAD_TIME = 31006;
	static final int DUPLICATE = 31009;
	static final int OUT_OF_RANGE = 31010;
	static final int NEED_PHOTO = 31011;
	static final int NOT_FIELD_STAFF = 31012;
	static final int APP_ID = 3;
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Working hours: morning 09:00-12:00, afternoon 13:00-18:00. */
	private static final LocalTime[][] HALVES = { { LocalTime.of(9, 0), LocalTime.of(12, 0) }, { LocalTime.of(13, 0), LocalTime.of(18, 0) } };

	private final OfficeServer s;

	ClockingRoutes(OfficeServer server) {
		s = server;
		s.seed("clocking-seed.json");
		for (JsonElement e : s.table("clocking_punches")) {
			JsonObject p = e.getAsJsonObject();
			p.addProperty("date", s.today.plusDays(p.get("day").getAsLong()).toString());
		}
		for (JsonElement e : s.table("clocking_actions")) {
			JsonObject a = e.getAsJsonObject();
			LocalDate day = s.today.plusDays(a.get("day").getAsLong());
			LocalDate endDay = a.has("end_day") ? s.today.plusDays(a.get("end_day").getAsLong()) : day;
			a.addProperty("company_id", OfficeServer.str(s.member(str(a, "member_id")), "company_id"));
			a.addProperty("action_start_time", OfficeServer.seconds(day, str(a, "start")));
			a.addProperty("action_end_time", OfficeServer.seconds(endDay, str(a, "end")));
			a.addProperty("add_date", day.minusDays(1).atTime(10, 0).format(STAMP));
		}
		s.route(HttpAddress.CLOCKING_WORK_RECORD, this::workRecord);
		s.route(HttpAddress.CLOCKING_OVERVIEW, this::overview);
		s.route(HttpAddress.CLOCKING_APPLY, this::apply);
		s.route(HttpAddress.CLOCKING_EXTRA_WORK, this::applications);
		s.route(HttpAddress.CLOCKING_RECORD_DETAIL, this::detail);
		s.route(HttpAddress.CLOCKING_DELETE_ACTION, this::withdraw);
		s.route(HttpAddress.CLOCKING_APPROVAL, this::approve);
		s.route(HttpAddress.CLOCKING_HAVE_BEEN_LIST, this::approvedByMe);
		s.route(HttpAddress.CLOCKING_LEAVE_WORK_APPLY_TYPE, (p, me) -> new Reply(0, s.ofCompany("clocking_leave_types", me)));
		s.route(HttpAddress.CLOCKING_GET_LEAVE_HOUR, this::leaveHours);
		s.route(HttpAddress.GET_NOW_LEAVE_LIST, this::absentToday);
		s.route(HttpAddress.CLOCKING_CHECK_IN_PLACE, this::places);
		s.route(HttpAddress.CLOCKING_CHECK_IN, (p, me) -> checkIn(p, me, false));
		s.route(HttpAddress.CLOCKING_CHECK_IN_OUTWORK, (p, me) -> checkIn(p, me, true));
		s.route(HttpAddress.CLOCKING_GET_CHILD_MEMBERLIST, this::juniors);
	}

	private static String str(JsonElement o, String key) {
		return OfficeServer.str(o, key);
	}

	private static LocalDateTime time(JsonObject a, String key) {
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(a.get(key).getAsLong()), ZoneId.systemDefault());
	}

	private static String hm(int hours) {
		return hours / 8 + "/" + hours % 8;
	}

	private String name(String memberId) {
		JsonObject m = s.member(memberId);
		return m == null ? "" : str(m, "member_name");
	}

	/** The member whose data is asked for: oneself, or (member_id) one of the members one leads. */
	private JsonObject target(Map<String, String> p, JsonObject me) {
		String id = p.getOrDefault("member_id", "0");
		if (id.isEmpty() || "0".equals(id) || id.equals(str(me, "member_id"))) {
			return me;
		}
		JsonObject m = s.member(id);
		return m != null && str(m, "superior_id").equals(str(me, "member_id")) ? m : null;
	}

	private List<String> punches(String memberId, LocalDate day) {
		List<String> times = new ArrayList<String>();
		for (JsonElement e : s.table("clocking_punches")) {
			if (str(e, "member_id").equals(memberId) && str(e, "date").equals(day.toString())) {
				times.add(str(e, "time"));
			}
		}
		times.sort(null);
		return times;
	}

	private List<JsonObject> actionsOf(String memberId, int type) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("clocking_actions")) {
			if (str(e, "member_id").equals(memberId) && e.getAsJsonObject().get("action_type_id").getAsInt() == type) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	/** One day's record as the calendar reads it: each half's punch, its state and the application on it. */
	private JsonObject dayRecord(String memberId, LocalDate day) {
		JsonObject r = new JsonObject();
		List<String> times = punches(memberId, day);
		String[] punch = { times.isEmpty() || times.get(0).compareTo("12:00") >= 0 ? null : times.get(0),
				times.isEmpty() || times.get(times.size() - 1).compareTo("12:00") < 0 ? null : times.get(times.size() - 1) };
		String[] key = { "start", "end" };
		boolean applied = false;
		for (int h = 0; h < 2; h++) {
			int unusual = punch[h] == null ? -1 : h == 0 && punch[h].compareTo("09:00") > 0 ? 1 : h == 1 && punch[h].compareTo("18:00") < 0 ? 2 : 0;
			String shown = punch[h] == null ? "00:00" : punch[h];
			int actionId = 0;
			int active = 0;
			LocalDateTime from = day.atTime(HALVES[h][0]);
			LocalDateTime to = day.atTime(HALVES[h][1]);
			for (JsonObject a : actionsOf(memberId, 3)) {
				if (str(a, "start_day").equals(day.toString()) && a.get("type_id").getAsInt() == h + 1) {
					actionId = a.get("action_id").getAsInt();
					active = a.get("active").getAsInt();
					if (active == 1) {
						unusual = 5;
						shown = HALVES[h][h].toString();
					}
				}
			}
			for (JsonObject a : actionsOf(memberId, 1)) {
				if (time(a, "action_start_time").isBefore(to) && time(a, "action_end_time").isAfter(from)) {
					actionId = a.get("action_id").getAsInt();
					active = a.get("active").getAsInt();
					unusual = 3;
				}
			}
			applied |= actionId != 0;
			r.addProperty("unusual_type_id_" + key[h], unusual);
			r.addProperty("checking_time_" + key[h], shown);
			r.addProperty("action_id_" + key[h], actionId);
			r.addProperty("action_" + key[h] + "_active", active);
		}
		boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
		r.addProperty("member_id", Integer.parseInt(memberId));
		r.addProperty("checking_date_format", day.toString());
		r.addProperty("no_import", day.isBefore(s.today.minusDays(60)) ? 1 : 0);
		r.addProperty("rest_day", weekend && times.isEmpty() && !applied ? 1 : 0);
		r.addProperty("empty_checking_record", !weekend && times.isEmpty() && !applied ? 1 : 0);
		return r;
	}

	/** The month's days up to today, "yyyy-MM-dd" to record. */
	private Reply workRecord(Map<String, String> p, JsonObject me) {
		JsonObject who = target(p, me);
		if (who == null) {
			return new Reply(NO_RIGHT, "");
		}
		LocalDate first = LocalDate.of(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")), 1);
		JsonObject days = new JsonObject();
		for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
			days.add(d.toString(), dayRecord(str(who, "member_id"), d));
		}
		return new Reply(0, days);
	}

	private int approvedHours(String memberId, int type, int typeId, LocalDate from, LocalDate to) {
		int hours = 0;
		for (JsonObject a : actionsOf(memberId, type)) {
			LocalDate start = time(a, "action_start_time").toLocalDate();
			if (a.get("active").getAsInt() == 1 && (typeId == 0 || a.get("type_id").getAsInt() == typeId) && !start.isBefore(from) && !start.isAfter(to)) {
				hours += Integer.parseInt(str(a, "action_run_time"));
			}
		}
		return hours;
	}

	/** Each month of the year up to this one: days, hours and counts from the day records and the approved applications. */
	private Reply overview(Map<String, String> p, JsonObject me) {
		JsonObject who = target(p, me);
		if (who == null) {
			return new Reply(NO_RIGHT, "");
		}
		String id = str(who, "member_id");
		int year = Integer.parseInt(p.get("year"));
		JsonArray months = new JsonArray();
		for (LocalDate first = LocalDate.of(year, 1, 1); first.getYear() == year && !first.isAfter(LocalDate.now()); first = first.plusMonths(1)) {
			LocalDate last = first.plusMonths(1).minusDays(1);
			int workDays = 0, actual = 0, late = 0, early = 0, missing = 0, realMissing = 0;
			for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
				workDays += d.getDayOfWeek().getValue() < 6 ? 1 : 0;
				if (d.isAfter(LocalDate.now())) {
					continue;
				}
				JsonObject r = dayRecord(id, d);
				if (r.get("rest_day").getAsInt() == 1 || r.get("no_import").getAsInt() == 1) {
					continue;
				}
				actual += punches(id, d).isEmpty() ? 0 : 1;
				late += r.get("unusual_type_id_start").getAsInt() == 1 ? 1 : 0;
				early += r.get("unusual_type_id_end").getAsInt() == 2 ? 1 : 0;
				for (String half : new String[] { "start", "end" }) {
					int unusual = r.get("unusual_type_id_" + half).getAsInt();
					boolean noPunch = "00:00".equals(str(r, "checking_time_" + half)) || unusual == 5;
					missing += noPunch && unusual != 3 ? 1 : 0;
					realMissing += unusual == -1 ? 1 : 0;
				}
			}
			LocalDate jan = first.withDayOfYear(1);
			JsonObject o = new JsonObject();
			o.addProperty("member_id", Integer.parseInt(id));
			o.addProperty("statistics_year", year);
			o.addProperty("statistics_month", first.getMonthValue());
			o.addProperty("work_day", String.valueOf(workDays));
			o.addProperty("actual_work_day", actual + "/0");
			o.addProperty("extra_work_time_total", hm(approvedHours(id, 2, 0, first, last)));
			o.addProperty("leave_time_total", hm(approvedHours(id, 1, 0, first, last)));
			o.addProperty("remain_exchange_worktime", hm(Math.max(0, approvedHours(id, 2, 0, jan, last) - approvedHours(id, 1, 3, jan, last))));
			o.addProperty("remain_annual_leave", hm(Math.max(0, 40 - approvedHours(id, 1, 2, jan, last))));
			o.addProperty("late_num", String.valueOf(late));
			o.addProperty("early_num", String.valueOf(early));
			o.addProperty("real_no_checking_num", String.valueOf(realMissing));
			o.addProperty("no_checking_num", String.valueOf(missing));
			months.add(o);
		}
		return new Reply(0, months);
	}

	private static LocalDateTime parse(String text) {
		return text.length() <= 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text, MINUTE);
	}

	/** Working hours (whole hours) between two times: the overlap with each weekday's two halves. */
	private static int workHours(LocalDateTime from, LocalDateTime to) {
		long minutes = 0;
		for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
			for (int h = 0; h < 2 && d.getDayOfWeek().getValue() < 6; h++) {
				LocalDateTime a = d.atTime(HALVES[h][0]).isAfter(from) ? d.atTime(HALVES[h][0]) : from;
				LocalDateTime b = d.atTime(HALVES[h][1]).isBefore(to) ? d.atTime(HALVES[h][1]) : to;
				minutes += Math.max(0, ChronoUnit.MINUTES.between(a, b));
			}
		}
		return (int) (minutes / 60);
	}

	private Reply leaveHours(Map<String, String> p, JsonObject me) {
		LocalDateTime from = parse(p.get("start_date"));
		LocalDateTime to = parse(p.get("end_date"));
		if (!to.isAfter(from)) {
			return new Reply(BAD_TIME, "");
		}
		JsonObject data = new JsonObject();
		data.addProperty("leaver_total_hour", workHours(from, to));
		return new Reply(0, data);
	}

	/** Tells a member of an application's step (type: 1 passed at last, 2 refused, 3 in hand, 4 passed on, 5 waits for you). */
	private void notify(String memberId, JsonObject a, int type, String byMember) {
		int typeId = new int[] { 0, 10, 11, 12, 0, 0 }[a.get("action_type_id").getAsInt()];
		if (type == 5) {
			typeId = 14;
		}
		if (typeId == 0) {
			return;
		}
		JsonObject c = new JsonObject();
		c.addProperty("type", type);
		c.addProperty("leave_member_name", name(byMember));
		c.addProperty("leave_name", str(a, "type_name"));
		c.addProperty("add_date", str(a, "add_date"));
		if (a.has("start_day")) {
			c.addProperty("checking_unusual_apply_date", str(a, "start_day"));
		}
		s.addMessage(memberId, APP_ID, typeId, c);
	}

	/** A new application (make-up 3 for a day's half; leave 1, overtime 2, outwork 5 for a span), waiting at the department's approver. */
	private Reply apply(Map<String, String> p, JsonObject me) {
		int type = Integer.parseInt(p.getOrDefault("action_type_id", "0"));
		String content = p.getOrDefault("content", "").trim();
		if (type < 1 || type > 5 || type == 4 || content.isEmpty() || !p.containsKey("start_time")) {
			return new Reply(BAD_TIME, "");
		}
		String memberId = str(me, "member_id");
		LocalDateTime start = parse(p.get("start_time"));
		JsonObject a = new JsonObject();
		int typeId = Integer.parseInt(p.getOrDefault("type_id", "0"));
		String typeName = type == 5 ? "外勤" : type == 3 ? (typeId == 1 ? "上午" : "下午") : new String[] { "", "平时", "周末", "节假日" }[Math.min(typeId, 3)];
		if (type == 3) {
			if (start.toLocalDate().isAfter(LocalDate.now())) {
				return new Reply(BAD_TIME, "");
			}
			for (JsonObject o : actionsOf(memberId, 3)) {
				if (str(o, "start_day").equals(start.toLocalDate().toString()) && o.get("type_id").getAsInt() == typeId && o.get("active").getAsInt() != 2) {
					return new Reply(DUPLICATE, "");
				}
			}
			a.addProperty("start_day", start.toLocalDate().toString());
			a.addProperty("action_end_time", start.atZone(ZoneId.systemDefault()).toEpochSecond());
			a.addProperty("action_run_time", "0");
		} else {
			LocalDateTime end = parse(p.getOrDefault("end_time", ""));
			if (!end.isAfter(start)) {
				return new Reply(BAD_TIME, "");
			}
			if (type == 1) {
				JsonObject leave = null;
				for (JsonElement t : s.ofCompany("clocking_leave_types", me)) {
					leave = t.getAsJsonObject().get("id").getAsInt() == typeId ? t.getAsJsonObject() : leave;
				}
				if (leave == null) {
					return new Reply(OfficeServer.NOT_FOUND, "");
				}
				typeName = str(leave, "name");
			}
			for (JsonObject o : actionsOf(memberId, type)) {
				if (o.get("active").getAsInt() != 2 && time(o, "action_start_time").isBefore(end) && time(o, "action_end_time").isAfter(start)) {
					return new Reply(DUPLICATE, "");
				}
			}
			int hours = type == 1 ? workHours(start, end) : (int) ChronoUnit.HOURS.between(start, end);
			if (type == 2 && (p.containsKey("day") || p.containsKey("hour"))) {
				hours = Integer.parseInt(p.getOrDefault("day", "0")) * 8 + Integer.parseInt(p.getOrDefault("hour", "0"));
			}
			a.addProperty("action_end_time", end.atZone(ZoneId.systemDefault()).toEpochSecond());
			a.addProperty("action_run_time", String.valueOf(hours));
		}
		List<String> flow = new ArrayList<String>();
		for (JsonElement f : s.table("clocking_flows")) {
			if (str(f, "department_id").equals(str(me, "department_id"))) {
				for (JsonElement approver : f.getAsJsonObject().getAsJsonArray("approvers")) {
					if (!approver.getAsString().equals(memberId)) {
						flow.add(approver.getAsString());
					}
				}
			}
		}
		JsonArray flowRow = new JsonArray();
		flow.forEach(flowRow::add);
		a.addProperty("action_id", s.nextId("clocking_actions", "action_id"));
		a.addProperty("company_id", str(me, "company_id"));
		a.addProperty("member_id", memberId);
		a.addProperty("action_type_id", type);
		a.addProperty("type_id", typeId);
		a.addProperty("type_name", typeName);
		a.addProperty("action_start_time", start.atZone(ZoneId.systemDefault()).toEpochSecond());
		a.addProperty("content", content);
		a.addProperty("add_date", LocalDateTime.now().format(STAMP));
		// With no one above the applicant, the application stands approved at once.
		a.addProperty("active", flow.isEmpty() ? 1 : 0);
		a.add("flow", flowRow);
		a.addProperty("audit_member_id", flow.isEmpty() ? memberId : flow.get(0));
		a.add("passed", new JsonArray());
		a.add("audits", new JsonArray());
		a.add("content_list", new JsonArray());
		s.table("clocking_actions").add(a);
		if (!flow.isEmpty()) {
			notify(flow.get(0), a, 5, memberId);
		}
		JsonObject data = new JsonObject();
		data.add("action_id", a.get("action_id"));
		return new Reply(0, data);
	}

	/** An application as the lists read it. */
	private JsonObject row(JsonObject a) {
		JsonObject r = new JsonObject();
		for (String key : new String[] { "action_id", "company_id", "member_id", "action_type_id", "type_name", "action_start_time", "action_end_time", "action_run_time", "active", "content", "add_date" }) {
			r.add(key, a.get(key));
		}
		r.addProperty("action_active", a.get("active").getAsInt());
		r.addProperty("member_name", name(str(a, "member_id")));
		r.addProperty("leader", name(str(a, "audit_member_id")));
		List<String> passed = new ArrayList<String>();
		a.getAsJsonArray("passed").forEach(m -> passed.add(name(m.getAsString())));
		r.addProperty("pass_leader", String.join("、", passed));
		r.addProperty("action_content", a.has("action_content") ? str(a, "action_content") : "");
		r.addProperty("leave_unit", 1);
		return r;
	}

	private List<JsonObject> newestFirst(List<JsonObject> rows) {
		rows.sort((x, y) -> Long.compare(y.get("action_start_time").getAsLong(), x.get("action_start_time").getAsLong()));
		List<JsonObject> out = new ArrayList<JsonObject>();
		rows.forEach(a -> out.add(row(a)));
		return out;
	}

	/** type 1 leave, 2 overtime, 5 outwork: the member's applications starting in the year action_time; type 3: what waits for me. */
	private Reply applications(Map<String, String> p, JsonObject me) {
		int type = Integer.parseInt(p.getOrDefault("type", "0"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (type == 3) {
			for (JsonElement e : s.ofCompany("clocking_actions", me)) {
				if (str(e, "audit_member_id").equals(str(me, "member_id")) && e.getAsJsonObject().get("active").getAsInt() == 0) {
					rows.add(e.getAsJsonObject());
				}
			}
		} else {
			JsonObject who = target(p, me);
			if (who == null) {
				return new Reply(NO_RIGHT, "");
			}
			String year = p.getOrDefault("action_time", String.valueOf(LocalDate.now().getYear()));
			for (JsonObject a : actionsOf(str(who, "member_id"), type)) {
				if (String.valueOf(time(a, "action_start_time").getYear()).equals(year)) {
					rows.add(a);
				}
			}
		}
		JsonArray out = new JsonArray();
		newestFirst(rows).forEach(out::add);
		return new Reply(0, out);
	}

	private Reply approvedByMe(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.ofCompany("clocking_actions", me)) {
			if (e.getAsJsonObject().getAsJsonArray("audits").contains(me.get("member_id"))) {
				rows.add(e.getAsJsonObject());
			}
		}
		JsonArray out = new JsonArray();
		newestFirst(rows).forEach(out::add);
		return new Reply(0, out);
	}

	private JsonObject action(String id) {
		return s.find("clocking_actions", "action_id", id);
	}

	/** An application, its remarks (the applicant's first) and its approvers, for the applicant or an approver. */
	private Reply detail(Map<String, String> p, JsonObject me) {
		JsonObject a = action(p.getOrDefault("action_id", ""));
		if (a == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!str(a, "member_id").equals(str(me, "member_id")) && !a.getAsJsonArray("flow").contains(me.get("member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		JsonObject info = new JsonObject();
		info.add("action_type_id", a.get("action_type_id"));
		info.add("add_date", a.get("add_date"));
		info.add("active", a.get("active"));
		JsonArray contents = new JsonArray();
		JsonObject first = new JsonObject();
		first.add("content", a.get("content"));
		first.addProperty("member_id", Integer.parseInt(str(a, "member_id")));
		contents.add(first);
		contents.addAll(a.getAsJsonArray("content_list"));
		JsonArray flow = new JsonArray();
		for (JsonElement m : a.getAsJsonArray("flow")) {
			JsonObject node = new JsonObject();
			node.addProperty("member_id", m.getAsInt());
			JsonObject nameInfo = new JsonObject();
			nameInfo.addProperty("member_name", name(m.getAsString()));
			node.add("member_id_info", nameInfo);
			flow.add(node);
		}
		JsonObject data = new JsonObject();
		data.add("action_info", info);
		data.add("content_list", contents);
		data.add("flow", flow);
		if (a.get("active").getAsInt() == 0) {
			JsonObject audit = new JsonObject();
			audit.addProperty("audit_member_id", a.get("audit_member_id").getAsInt());
			data.add("audit_info", audit);
		} else {
			data.add("audit_info", new JsonArray());
		}
		return new Reply(0, data);
	}

	/** The applicant takes back an application nobody has decided yet; its approver is told. */
	private Reply withdraw(Map<String, String> p, JsonObject me) {
		JsonObject a = action(p.getOrDefault("action_id", ""));
		if (a == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!str(a, "member_id").equals(str(me, "member_id"))) {
			return new Reply(NOT_YOURS, "");
		}
		if (a.get("active").getAsInt() != 0) {
			return new Reply(ALREADY_DONE, "");
		}
		s.table("clocking_actions").remove(a);
		JsonObject c = new JsonObject();
		c.addProperty("send_member_name", str(me, "member_name"));
		c.addProperty("add_time", str(a, "add_date"));
		c.addProperty("leave_type_name", str(a, "type_name"));
		c.addProperty("action_start_time", time(a, "action_start_time").format(MINUTE));
		c.addProperty("action_end_time", time(a, "action_end_time").format(MINUTE));
		c.addProperty("action_run_time", str(a, "action_run_time"));
		if (!str(a, "audit_member_id").equals(str(me, "member_id"))) {
			s.addMessage(str(a, "audit_member_id"), APP_ID, 19, c);
		}
		return new Reply(0, "");
	}

	/** status 1 passes (to the next approver, or at last), 2 takes it in hand, 3 refuses with a reason. */
	private Reply approve(Map<String, String> p, JsonObject me) {
		JsonObject a = action(p.getOrDefault("action_id", ""));
		if (a == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (a.get("active").getAsInt() != 0) {
			return new Reply(ALREADY_DONE, "");
		}
		String meId = str(me, "member_id");
		if (!str(a, "audit_member_id").equals(meId)) {
			return new Reply(NOT_YOUR_TURN, "");
		}
		String applicant = str(a, "member_id");
		String status = p.getOrDefault("status", "");
		if (!a.getAsJsonArray("audits").contains(me.get("member_id"))) {
			a.getAsJsonArray("audits").add(meId);
		}
		if ("1".equals(status)) {
			a.getAsJsonArray("passed").add(meId);
			List<String> flow = new ArrayList<String>();
			a.getAsJsonArray("flow").forEach(m -> flow.add(m.getAsString()));
			int next = flow.indexOf(meId) + 1;
			if (next < flow.size()) {
				a.addProperty("audit_member_id", flow.get(next));
				notify(applicant, a, 4, meId);
				notify(flow.get(next), a, 5, applicant);
			} else {
				a.addProperty("active", 1);
				notify(applicant, a, 1, meId);
			}
		} else if ("2".equals(status)) {
			notify(applicant, a, 3, meId);
		} else if ("3".equals(status) && !p.getOrDefault("content", "").trim().isEmpty()) {
			a.addProperty("active", 2);
			a.addProperty("action_content", p.get("content").trim());
			JsonObject c = new JsonObject();
			c.addProperty("content", p.get("content").trim());
			c.addProperty("member_id", Integer.parseInt(meId));
			a.getAsJsonArray("content_list").add(c);
			notify(applicant, a, 2, meId);
		} else {
			return new Reply(BAD_TIME, "");
		}
		return new Reply(0, "");
	}

	/** The company's approved leave that covers this moment's day. */
	private Reply absentToday(Map<String, String> p, JsonObject me) {
		LocalDateTime from = LocalDate.now().atStartOfDay();
		LocalDateTime to = from.plusDays(1);
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.ofCompany("clocking_actions", me)) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("action_type_id").getAsInt() == 1 && a.get("active").getAsInt() == 1 && time(a, "action_start_time").isBefore(to) && time(a, "action_end_time").isAfter(from)) {
				JsonObject r = new JsonObject();
				r.addProperty("avatar", str(s.member(str(a, "member_id")), "avatar"));
				r.addProperty("leave_type_name", str(a, "type_name"));
				r.addProperty("member_id", a.get("member_id").getAsInt());
				r.addProperty("member_name", name(str(a, "member_id")));
				r.addProperty("action_start_date", time(a, "action_start_time").format(MINUTE));
				r.addProperty("action_end_date", time(a, "action_end_time").format(MINUTE));
				rows.add(r);
			}
		}
		JsonObject data = new JsonObject();
		data.add("today_leave_list", rows);
		return new Reply(0, data);
	}

	private JsonObject settings(JsonObject me) {
		return s.find("clocking_settings", "company_id", str(me, "company_id"));
	}

	private Reply places(Map<String, String> p, JsonObject me) {
		JsonObject data = settings(me).deepCopy();
		data.remove("company_id");
		data.add("place_list", s.ofCompany("clocking_places", me));
		return new Reply(0, data);
	}

	/** A punch now: at a preset place (within its range), or for field staff anywhere; a photo where the company asks for one. */
	private Reply checkIn(Map<String, String> p, JsonObject me, boolean outwork) {
		JsonObject rules = settings(me);
		double lat = Double.parseDouble(p.getOrDefault("latitude", "0"));
		double lng = Double.parseDouble(p.getOrDefault("longitude", "0"));
		String pic = p.getOrDefault("imgFile", "");
		if (outwork && me.get("is_outwrok").getAsInt() != 1) {
			return new Reply(NOT_FIELD_STAFF, "");
		}
		if (rules.get(outwork ? "outwork_need_take_photo" : "need_take_photo").getAsInt() == 1 && s.file(pic) == null) {
			return new Reply(NEED_PHOTO, "");
		}
		String address = p.getOrDefault("address", "");
		String placeId = p.getOrDefault("checkin_place_id", "0");
		JsonArray places = s.ofCompany("clocking_places", me);
		if (!outwork && (places.size() > 0 || !"0".equals(placeId))) {
			JsonObject place = null;
			for (JsonElement e : places) {
				place = str(e, "checkin_place_id").equals(placeId) ? e.getAsJsonObject() : place;
			}
			if (place == null) {
				return new Reply(OUT_OF_RANGE, "");
			}
			double dLat = Math.toRadians(place.get("latitude").getAsDouble() - lat);
			double dLng = Math.toRadians(place.get("longitude").getAsDouble() - lng);
			double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(place.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
			if (6371000 * 2 * Math.asin(Math.sqrt(h)) > rules.get("checkin_distance").getAsDouble()) {
				return new Reply(OUT_OF_RANGE, "");
			}
			address = str(place, "address");
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		JsonObject punch = new JsonObject();
		punch.addProperty("member_id", str(me, "member_id"));
		punch.addProperty("date", now.toLocalDate().toString());
		punch.addProperty("time", now.toLocalTime().toString().substring(0, 5));
		punch.addProperty("place_id", outwork ? "0" : placeId);
		punch.addProperty("address", address);
		punch.addProperty("pic", pic);
		punch.addProperty("outwork", outwork ? 1 : 0);
		s.table("clocking_punches").add(punch);
		JsonObject data = new JsonObject();
		data.addProperty("checkin_time", now.format(STAMP));
		data.addProperty("pic", pic);
		return new Reply(0, data);
	}

	/** The members whose superior is superior_id, as the member switch lists them. */
	private Reply juniors(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement m : s.ofCompany("members", me)) {
			if (str(m, "superior_id").equals(p.getOrDefault("superior_id", ""))) {
				JsonObject r = new JsonObject();
				r.addProperty("member_id", m.getAsJsonObject().get("member_id").getAsInt());
				r.addProperty("member_name", str(m, "member_name"));
				rows.add(r);
			}
		}
		return new Reply(0, rows);
	}
}
