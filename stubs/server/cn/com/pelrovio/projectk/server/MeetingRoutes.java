/*
 * Meetings and meeting rooms of the office server stand-in. Seeded from meeting-seed.json:
 * meetings {meeting_id, member_id (creator), title, day, start, end, members, share, emcee_id,
 * noter_id, ...} with their replies (meeting_receipts: status 0 none, 1 attend, 2 decline,
 * 3 pending), minutes (meeting_summaries, revoked once withdrawn) and their approvals
 * (summary_audits: status 0 waiting, 1 passed, 2 refused), the settings lists, projects, rooms and
 * room bookings (room_reserves). Seeded day counts from the day the stand-in started; at start each
 * row gets start_at/end_at ("yyyy-MM-dd HH:mm"), the form that the app sends. A meeting's status is
 * computed: revoked (-1), not yet held (0), in progress (1), held (2). Inviting a member adds a
 * feed message (app 14, type 83); revoking one tells the members (86); minutes to approve tell the
 * approver (87), an approval tells the one who submitted them (88).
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
import com.google.gson.JsonParser;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class MeetingRoutes {

	/** Not one's own meeting, reply, minutes or booking. */
	static final int NO_RIGHT = 13001;
	/** Already done: the meeting is revoked, the minutes already approved or withdrawn. */
	static final int ALREADY = 13002;
	/** The end is not after the start. */
	static final int BAD_TIME = 13003;
	/** The room is booked by another booking at that time. */
	static final int CLASH = 13004;
	/** A required field is missing. */
	static final int MISSING = 13005;

	static final int APP_ID = 14;
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] RECEIPTS = { "未回执", "参加", "不参加", "待定" };
	private final OfficeServer server;

	MeetingRoutes(OfficeServer server) {
		this.server = server;
		server.seed("meeting-seed.json");
		for (String table : new String[] { "meetings", "room_reserves" }) {
			for (JsonElement r : server.table(table)) {
				JsonObject row = r.getAsJsonObject();
				LocalDate day = server.today.plusDays(row.remove("day").getAsLong());
				row.addProperty("start_at", day + " " + OfficeServer.str(row, "start"));
				row.addProperty("end_at", day + " " + OfficeServer.str(row, "end"));
			}
		}
		for (JsonElement r : server.table("meeting_rooms")) {
			for (JsonElement f : r.getAsJsonObject().getAsJsonArray("room_file")) {
				String path = OfficeServer.str(f, "file_path");
				server.putFile(path, read(path.substring(path.lastIndexOf('/') + 1)));
				server.putFile(OfficeServer.str(f, "file_path_thumb"), read(path.substring(path.lastIndexOf('/') + 1)));
			}
		}
		for (JsonElement m : server.table("meetings")) {
			for (JsonElement d : m.getAsJsonObject().getAsJsonArray("documents")) {
				server.putFile(OfficeServer.str(d, "path"), OfficeServer.str(d, "name").getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		server.route(HttpAddress.MEETING_INDEX, this::index);
		server.route(HttpAddress.MEETING_DETIAL, this::detail);
		server.route(HttpAddress.MEETING_INVITE_DO, this::reply);
		server.route(HttpAddress.MEETING_ADD_DO, (p, me) -> save(p, me, null));
		server.route(HttpAddress.MEETING_UPDATE_DO, (p, me) -> {
			JsonObject m = server.find("meetings", "meeting_id", p.getOrDefault("meeting_id", ""));
			return m == null ? new Reply(OfficeServer.NOT_FOUND, "") : save(p, me, m);
		});
		server.route(HttpAddress.MEETING_CANCEL_DO, this::cancel);
		server.route(HttpAddress.MEETING_DELETE_DO, this::delete);
		server.route(HttpAddress.MEETING_SUMMARYLIST, this::summaries);
		server.route(HttpAddress.MEETING_SUMMARYDO, this::audit);
		server.route(HttpAddress.MEETING_REVOKE, this::revokeSummary);
		server.route(HttpAddress.GL_ADDRESS + "api/meeting/meeting_setting", this::settings);
		server.route(HttpAddress.GL_ADDRESS + "api/meeting/meeting_get_netid", (p, me) -> {
			JsonObject code = new JsonObject();
			code.addProperty("meeting_code", String.valueOf(562000 + server.nextId("meetings", "meeting_id")));
			return new Reply(0, code);
		});
		server.route(HttpAddress.MEETING_ROOM_LIST, (p, me) -> new Reply(0, server.ofCompany("meeting_rooms", me)));
		server.route(HttpAddress.MEETING_ROOM_DETAIL, this::roomDay);
		server.route(HttpAddress.MEETING_MY, this::myBookings);
		server.route(HttpAddress.MEETING_ROOM_ADD, (p, me) -> book(p, me, null));
		server.route(HttpAddress.MEETING_ROOM_UPDATE, (p, me) -> {
			JsonObject b = server.find("room_reserves", "id", p.getOrDefault("room_reserve_id", ""));
			return b == null ? new Reply(OfficeServer.NOT_FOUND, "") : book(p, me, b);
		});
		server.route(HttpAddress.MEETING_ROOM_CANCEL, this::cancelBooking);
	}

	private static byte[] read(String name) {
		try (java.io.InputStream in = MeetingRoutes.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (java.io.IOException | NullPointerException e) {
			throw new IllegalStateException("seed file " + name, e);
		}
	}

	private static long epoch(String at) {
		return LocalDateTime.parse(at, MINUTE).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static boolean has(JsonObject row, String key, String id) {
		return row.has(key) && row.getAsJsonArray(key).contains(new com.google.gson.JsonPrimitive(id));
	}

	private JsonObject info(String memberId) {
		JsonObject m = server.member(memberId) != null ? server.member(memberId) : server.find("partners", "member_id", memberId);
		JsonObject info = new JsonObject();
		info.addProperty("member_id", Integer.parseInt(memberId));
		info.addProperty("member_name", m == null ? "" : OfficeServer.str(m, "member_name"));
		info.addProperty("avatar", m == null ? "" : OfficeServer.str(m, "avatar"));
		return info;
	}

	private int status(JsonObject m) {
		long now = System.currentTimeMillis() / 1000;
		if (m.has("cancelled")) {
			return -1;
		}
		return now < epoch(OfficeServer.str(m, "start_at")) ? 0 : now < epoch(OfficeServer.str(m, "end_at")) ? 1 : 2;
	}

	private JsonObject receipt(String meetingId, String memberId) {
		for (JsonElement r : server.table("meeting_receipts")) {
			if (OfficeServer.str(r, "meeting_id").equals(meetingId) && OfficeServer.str(r, "member_id").equals(memberId)) {
				return r.getAsJsonObject();
			}
		}
		return null;
	}

	private String name(String table, String key, String id, String field) {
		JsonObject row = server.find(table, key, id);
		return row == null ? "" : OfficeServer.str(row, field);
	}

	/** A meeting as the lists and the detail read it, for the member asking. */
	private JsonObject view(JsonObject m, JsonObject me) {
		String id = OfficeServer.str(m, "meeting_id");
		JsonObject v = new JsonObject();
		for (String key : new String[] { "title", "content", "meeting_address", "meeting_code" }) {
			v.addProperty(key, OfficeServer.str(m, key));
		}
		for (String key : new String[] { "meeting_id", "type_id", "meeting_type", "meeting_room_id", "project_id", "emcee_id", "noter_id", "member_id", "remind" }) {
			v.addProperty(key, m.has(key) ? m.get(key).getAsInt() : 0);
		}
		v.addProperty("start_time", OfficeServer.str(m, "start_at"));
		v.addProperty("end_time", OfficeServer.str(m, "end_at"));
		v.addProperty("start_timetamp", epoch(OfficeServer.str(m, "start_at")));
		v.addProperty("end_timetamp", epoch(OfficeServer.str(m, "end_at")));
		v.addProperty("status", status(m));
		v.addProperty("type_name", name("meeting_kinds", "type_id", OfficeServer.str(m, "type_id"), "name"));
		v.addProperty("meeting_type_name", name("meeting_join_ways", "id", OfficeServer.str(m, "meeting_type"), "title"));
		v.addProperty("remind_name", name("meeting_reminds", "id", OfficeServer.str(m, "remind"), "title"));
		v.addProperty("project", name("projects", "project_id", OfficeServer.str(m, "project_id"), "project_name"));
		v.add("member_info", info(OfficeServer.str(m, "member_id")));
		JsonArray members = new JsonArray();
		for (JsonElement mid : m.getAsJsonArray("members")) {
			members.add(info(mid.getAsString()));
		}
		v.add("meeting_members_info", members);
		JsonObject mine = receipt(id, OfficeServer.str(me, "member_id"));
		int replied = mine == null ? 0 : mine.get("status").getAsInt();
		v.addProperty("receipt_id", mine == null ? 0 : mine.get("receipt_id").getAsInt());
		v.addProperty("receipt_status", replied);
		v.addProperty("receipt_status_name", RECEIPTS[replied]);
		return v;
	}

	/** type 1: meetings I created, 2: meetings I am invited to, 3: meetings shared with me; latest first, paged. */
	private Reply index(Map<String, String> p, JsonObject me) {
		String type = p.getOrDefault("type", "2");
		String myId = OfficeServer.str(me, "member_id");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement r : server.table("meetings")) {
			JsonObject m = r.getAsJsonObject();
			boolean in = "1".equals(type) ? OfficeServer.str(m, "member_id").equals(myId)
					: "3".equals(type) ? has(m, "share", myId) : receipt(OfficeServer.str(m, "meeting_id"), myId) != null;
			if (in) {
				rows.add(m);
			}
		}
		rows.sort(Comparator.comparing((JsonObject m) -> OfficeServer.str(m, "start_at")).reversed());
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject m : rows) {
			views.add(view(m, me));
		}
		return new Reply(0, OfficeServer.page(views, p));
	}

	private boolean sees(JsonObject m, String myId) {
		boolean auditor = false;
		for (JsonElement s : server.table("meeting_summaries")) {
			if (OfficeServer.str(s, "meeting_id").equals(OfficeServer.str(m, "meeting_id"))) {
				auditor |= has(s.getAsJsonObject(), "cc", myId) || OfficeServer.str(s, "member_id").equals(myId);
				for (JsonElement a : server.table("summary_audits")) {
					auditor |= OfficeServer.str(a, "summary_id").equals(OfficeServer.str(s, "summary_id")) && OfficeServer.str(a, "member_id").equals(myId);
				}
			}
		}
		return auditor || OfficeServer.str(m, "member_id").equals(myId) || has(m, "share", myId)
				|| receipt(OfficeServer.str(m, "meeting_id"), myId) != null;
	}

	private Reply detail(Map<String, String> p, JsonObject me) {
		JsonObject m = server.find("meetings", "meeting_id", p.getOrDefault("meeting_id", ""));
		if (m == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!sees(m, OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		JsonObject v = view(m, me);
		v.add("emcee_info", info(OfficeServer.str(m, "emcee_id")));
		if (m.has("noter_id")) {
			v.add("noter_info", info(OfficeServer.str(m, "noter_id")));
		}
		if (m.has("loop")) {
			v.add("meeting_loop", m.get("loop"));
		}
		JsonArray receipts = new JsonArray();
		for (JsonElement r : server.table("meeting_receipts")) {
			if (OfficeServer.str(r, "meeting_id").equals(OfficeServer.str(m, "meeting_id"))) {
				JsonObject out = new JsonObject();
				out.addProperty("receipt_status", r.getAsJsonObject().get("status").getAsInt());
				out.addProperty("receipt_content", OfficeServer.str(r, "content"));
				out.add("receiver_info", info(OfficeServer.str(r, "member_id")));
				receipts.add(out);
			}
		}
		v.add("receipts", receipts);
		v.add("documents", m.getAsJsonArray("documents"));
		for (JsonElement s : server.table("meeting_summaries")) {
			if (OfficeServer.str(s, "meeting_id").equals(OfficeServer.str(m, "meeting_id")) && !s.getAsJsonObject().has("revoked")) {
				JsonObject summary = new JsonObject();
				summary.addProperty("summary_id", s.getAsJsonObject().get("summary_id").getAsInt());
				summary.addProperty("content", OfficeServer.str(s, "content"));
				summary.add("documents", new JsonArray());
				v.add("summary", summary);
			}
		}
		return new Reply(0, v);
	}

	/** My reply to an invitation: status 1 attend, 2 decline, 3 pending, with an optional comment. */
	private Reply reply(Map<String, String> p, JsonObject me) {
		JsonObject r = server.find("meeting_receipts", "receipt_id", p.getOrDefault("receipt_id", ""));
		if (r == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!OfficeServer.str(r, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		String status = p.getOrDefault("status", "");
		if (!status.matches("[123]")) {
			return new Reply(MISSING, "");
		}
		if (server.find("meetings", "meeting_id", OfficeServer.str(r, "meeting_id")).has("cancelled")) {
			return new Reply(ALREADY, "");
		}
		r.addProperty("status", Integer.parseInt(status));
		r.addProperty("content", p.getOrDefault("content", ""));
		return new Reply(0, "");
	}

	private void invite(JsonObject m, String memberId, JsonObject me) {
		if (memberId.equals(OfficeServer.str(m, "member_id")) || receipt(OfficeServer.str(m, "meeting_id"), memberId) != null) {
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("receipt_id", server.nextId("meeting_receipts", "receipt_id"));
		r.add("meeting_id", m.get("meeting_id"));
		r.addProperty("member_id", memberId);
		r.addProperty("status", 0);
		server.table("meeting_receipts").add(r);
		server.addMessage(memberId, APP_ID, 83, note(m, me, 1));
	}

	/** A feed message's content; type is the meeting event as the app's push numbers it (1 invitation, 5 revoked; 0 none). */
	private static JsonObject note(JsonObject m, JsonObject me, int type) {
		JsonObject content = new JsonObject();
		content.addProperty("type", type);
		content.add("meeting_id", m.get("meeting_id"));
		content.addProperty("title", OfficeServer.str(m, "title"));
		content.addProperty("member_name", OfficeServer.str(me, "member_name"));
		return content;
	}

	/** Creates a meeting (m null) or changes my own one; the members get replies to give and a feed message. */
	private Reply save(Map<String, String> p, JsonObject me, JsonObject m) {
		String title = p.getOrDefault("title", "").trim();
		String[] members = p.getOrDefault("meeting_members", "").split(",");
		if (title.isEmpty() || members[0].isEmpty() || p.getOrDefault("emcee_id", "").isEmpty()) {
			return new Reply(MISSING, "");
		}
		if (m != null && !OfficeServer.str(m, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		if (m != null && m.has("cancelled")) {
			return new Reply(ALREADY, "");
		}
		try {
			if (epoch(p.get("end_time")) <= epoch(p.get("start_time"))) {
				return new Reply(BAD_TIME, "");
			}
		} catch (RuntimeException e) {
			return new Reply(BAD_TIME, "");
		}
		if (m == null) {
			m = new JsonObject();
			m.addProperty("meeting_id", server.nextId("meetings", "meeting_id"));
			m.addProperty("company_id", OfficeServer.str(me, "company_id"));
			m.addProperty("member_id", OfficeServer.str(me, "member_id"));
			m.add("documents", new JsonArray());
			server.table("meetings").add(m);
		}
		m.addProperty("title", title);
		m.addProperty("content", p.getOrDefault("content", ""));
		m.addProperty("start_at", p.get("start_time"));
		m.addProperty("end_at", p.get("end_time"));
		for (String key : new String[] { "type_id", "meeting_type", "meeting_room_id", "project_id", "emcee_id", "remind" }) {
			m.addProperty(key, Math.max(0, Integer.parseInt(p.getOrDefault(key, "0").isEmpty() ? "0" : p.getOrDefault(key, "0"))));
		}
		m.remove("noter_id");
		if (!p.getOrDefault("noter_id", "").isEmpty()) {
			m.addProperty("noter_id", Integer.parseInt(p.get("noter_id")));
		}
		m.addProperty("meeting_address", p.getOrDefault("meeting_address", ""));
		m.addProperty("meeting_code", p.getOrDefault("meeting_code", ""));
		JsonElement loop = JsonParser.parseString(p.getOrDefault("loop", "null"));
		m.remove("loop");
		if (loop.isJsonObject()) {
			m.add("loop", loop);
		}
		JsonArray list = new JsonArray();
		for (String id : members) {
			list.add(id.trim());
		}
		m.add("members", list);
		String meetingId = OfficeServer.str(m, "meeting_id");
		server.table("meeting_receipts").asList().removeIf(r -> OfficeServer.str(r, "meeting_id").equals(meetingId)
				&& !list.contains(r.getAsJsonObject().get("member_id")));
		for (String id : members) {
			invite(m, id.trim(), me);
		}
		return new Reply(0, "");
	}

	private JsonObject mine(Map<String, String> p, JsonObject me, Reply[] refused) {
		JsonObject m = server.find("meetings", "meeting_id", p.getOrDefault("meeting_id", ""));
		refused[0] = m == null ? new Reply(OfficeServer.NOT_FOUND, "")
				: !OfficeServer.str(m, "member_id").equals(OfficeServer.str(me, "member_id")) ? new Reply(NO_RIGHT, "") : null;
		return m;
	}

	/** Revokes my meeting; its members are told. */
	private Reply cancel(Map<String, String> p, JsonObject me) {
		Reply[] refused = new Reply[1];
		JsonObject m = mine(p, me, refused);
		if (refused[0] != null) {
			return refused[0];
		}
		if (m.has("cancelled")) {
			return new Reply(ALREADY, "");
		}
		m.addProperty("cancelled", true);
		for (JsonElement id : m.getAsJsonArray("members")) {
			if (!id.getAsString().equals(OfficeServer.str(me, "member_id"))) {
				server.addMessage(id.getAsString(), APP_ID, 86, note(m, me, 5));
			}
		}
		return new Reply(0, "");
	}

	private Reply delete(Map<String, String> p, JsonObject me) {
		Reply[] refused = new Reply[1];
		JsonObject m = mine(p, me, refused);
		if (refused[0] != null) {
			return refused[0];
		}
		server.table("meetings").remove(m);
		server.table("meeting_receipts").asList().removeIf(r -> OfficeServer.str(r, "meeting_id").equals(OfficeServer.str(m, "meeting_id")));
		return new Reply(0, "");
	}

	private Reply settings(Map<String, String> p, JsonObject me) {
		JsonObject data = new JsonObject();
		data.add("meeting_type", server.table("meeting_join_ways"));
		data.add("type", server.ofCompany("meeting_kinds", me));
		data.add("remind_type", server.table("meeting_reminds"));
		data.addProperty("net_meeting_on", 1);
		return new Reply(0, data);
	}

	/** type 0: minutes I submitted, 1: minutes copied to me, 2: minutes for me to approve (and approved by me). */
	private Reply summaries(Map<String, String> p, JsonObject me) {
		String type = p.getOrDefault("type", "0");
		String myId = OfficeServer.str(me, "member_id");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.table("meeting_summaries")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject m = server.find("meetings", "meeting_id", OfficeServer.str(s, "meeting_id"));
			if (s.has("revoked") || m == null) {
				continue;
			}
			JsonObject myAudit = null;
			JsonArray auditors = new JsonArray();
			int refused = 0, passed = 0;
			for (JsonElement a : server.table("summary_audits")) {
				if (OfficeServer.str(a, "summary_id").equals(OfficeServer.str(s, "summary_id"))) {
					auditors.add(info(OfficeServer.str(a, "member_id")));
					int st = a.getAsJsonObject().get("status").getAsInt();
					refused += st == 2 ? 1 : 0;
					passed += st == 1 ? 1 : 0;
					myAudit = OfficeServer.str(a, "member_id").equals(myId) ? a.getAsJsonObject() : myAudit;
				}
			}
			boolean in = "0".equals(type) ? OfficeServer.str(s, "member_id").equals(myId) : "1".equals(type) ? has(s, "cc", myId) : myAudit != null;
			if (!in) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("summary_id", s.get("summary_id"));
			row.add("meeting_id", s.get("meeting_id"));
			row.addProperty("title", OfficeServer.str(m, "title"));
			row.addProperty("create_time", OfficeServer.str(s, "create_time"));
			row.addProperty("start_time", OfficeServer.str(m, "start_at"));
			row.addProperty("is_file", s.has("is_file") ? s.get("is_file").getAsInt() : 0);
			row.add("noter_info", info(OfficeServer.str(s, "member_id")));
			row.add("audits_info", auditors);
			row.addProperty("audit_id", myAudit == null ? 0 : myAudit.get("audit_id").getAsInt());
			row.addProperty("audit_status", "2".equals(type) ? myAudit.get("status").getAsInt()
					: auditors.size() == 0 ? 4 : refused > 0 ? 2 : passed == auditors.size() ? 1 : 0);
			rows.add(row);
		}
		rows.sort(Comparator.comparing((JsonObject r) -> OfficeServer.str(r, "create_time")).reversed());
		return new Reply(0, OfficeServer.page(rows, p));
	}

	/** My approval of minutes: active 1 passes, 2 refuses; the one who submitted them is told. */
	private Reply audit(Map<String, String> p, JsonObject me) {
		JsonObject a = server.find("summary_audits", "audit_id", p.getOrDefault("audit_id", ""));
		if (a == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject s = server.find("meeting_summaries", "summary_id", OfficeServer.str(a, "summary_id"));
		if (!OfficeServer.str(a, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		if (a.get("status").getAsInt() != 0 || s.has("revoked")) {
			return new Reply(ALREADY, "");
		}
		String active = p.getOrDefault("active", "");
		if (!active.matches("[12]")) {
			return new Reply(MISSING, "");
		}
		a.addProperty("status", Integer.parseInt(active));
		a.addProperty("content", p.getOrDefault("content", ""));
		server.addMessage(OfficeServer.str(s, "member_id"), APP_ID, 88, note(server.find("meetings", "meeting_id", OfficeServer.str(s, "meeting_id")), me, 0));
		return new Reply(0, "");
	}

	/** Withdraws minutes that I submitted, while no approver has acted on them. */
	private Reply revokeSummary(Map<String, String> p, JsonObject me) {
		JsonObject s = server.find("meeting_summaries", "summary_id", p.getOrDefault("summary_id", ""));
		if (s == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!OfficeServer.str(s, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		boolean acted = s.has("revoked");
		for (JsonElement a : server.table("summary_audits")) {
			acted |= OfficeServer.str(a, "summary_id").equals(OfficeServer.str(s, "summary_id")) && a.getAsJsonObject().get("status").getAsInt() != 0;
		}
		if (acted) {
			return new Reply(ALREADY, "");
		}
		s.addProperty("revoked", true);
		return new Reply(0, "");
	}

	/** Whether a booking (or one of its repeats) falls on the day. */
	private static boolean on(JsonObject b, LocalDate day) {
		LocalDate first = LocalDate.parse(OfficeServer.str(b, "start_at").substring(0, 10));
		if (day.isBefore(first)) {
			return false;
		}
		JsonObject loop = b.has("loop") ? b.getAsJsonObject("loop") : null;
		String type = loop == null ? "" : OfficeServer.str(loop, "loop_type");
		if (type.isEmpty() || !OfficeServer.str(loop, "end_date").isEmpty() && day.isAfter(LocalDate.parse(OfficeServer.str(loop, "end_date")))) {
			return day.equals(first);
		}
		long days = ChronoUnit.DAYS.between(first, day);
		if ("1".equals(type)) {
			JsonObject d = loop.getAsJsonObject("loop_day");
			return d.get("day_value").getAsInt() == 2 ? day.getDayOfWeek().getValue() < 6 : days % Math.max(1, d.get("day_data").getAsInt()) == 0;
		}
		if ("2".equals(type)) {
			JsonObject w = loop.getAsJsonObject("loop_week");
			boolean weekday = w.getAsJsonArray("week_data").toString().contains(":" + day.getDayOfWeek().getValue() + "}");
			return weekday && (days / 7) % Math.max(1, w.get("week_value").getAsInt()) == 0;
		}
		return day.getDayOfMonth() == first.getDayOfMonth();
	}

	/** A booking as the day view and "my bookings" read it. */
	private JsonObject booking(JsonObject b, JsonObject me, LocalDate day) {
		JsonObject v = new JsonObject();
		boolean mine = OfficeServer.str(b, "member_id").equals(OfficeServer.str(me, "member_id"));
		String start = day == null ? OfficeServer.str(b, "start_at") : day + OfficeServer.str(b, "start_at").substring(10);
		String end = day == null ? OfficeServer.str(b, "end_at") : day + OfficeServer.str(b, "end_at").substring(10);
		v.addProperty("id", mine ? b.get("id").getAsInt() : 0);
		v.add("meeting_room_id", b.get("meeting_room_id"));
		v.addProperty("room_name", name("meeting_rooms", "meeting_room_id", OfficeServer.str(b, "meeting_room_id"), "room_name"));
		v.addProperty("title", OfficeServer.str(b, "title"));
		v.addProperty("member_name", OfficeServer.str(server.member(OfficeServer.str(b, "member_id")), "member_name"));
		v.addProperty("start", start);
		v.addProperty("end", end);
		v.addProperty("start_time", epoch(start));
		v.addProperty("end_time", epoch(end));
		v.addProperty("create_time", OfficeServer.str(b, "create_time"));
		v.addProperty("className", mine ? "mine" : "others");
		v.addProperty("allDay", false);
		if (b.has("loop")) {
			v.add("loop", b.get("loop"));
		}
		return v;
	}

	/** Every room's bookings on a day ("today", yyyy-MM-dd) of my company. */
	private Reply roomDay(Map<String, String> p, JsonObject me) {
		LocalDate day;
		try {
			day = LocalDate.parse(p.getOrDefault("today", ""));
		} catch (RuntimeException e) {
			return new Reply(MISSING, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.table("room_reserves")) {
			JsonObject b = e.getAsJsonObject();
			if (server.find("meeting_rooms", "meeting_room_id", OfficeServer.str(b, "meeting_room_id")) != null
					&& OfficeServer.str(server.member(OfficeServer.str(b, "member_id")), "company_id").equals(OfficeServer.str(me, "company_id")) && on(b, day)) {
				rows.add(booking(b, me, day));
			}
		}
		return new Reply(0, rows);
	}

	private Reply myBookings(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.table("room_reserves")) {
			if (OfficeServer.str(e, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				rows.add(booking(e.getAsJsonObject(), me, null));
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> OfficeServer.str(r, "start")));
		JsonArray out = new JsonArray();
		rows.forEach(out::add);
		return new Reply(0, out);
	}

	/** Books a room (b null) or changes my booking; refused when another booking of the room overlaps on one of its days. */
	private Reply book(Map<String, String> p, JsonObject me, JsonObject b) {
		if (b != null && !OfficeServer.str(b, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		String room = p.getOrDefault("meeting_room_id", "");
		String title = p.getOrDefault("title", "").trim();
		if (server.find("meeting_rooms", "meeting_room_id", room) == null || title.isEmpty()) {
			return new Reply(MISSING, "");
		}
		JsonObject next = new JsonObject();
		next.addProperty("id", b == null ? server.nextId("room_reserves", "id") : b.get("id").getAsInt());
		next.addProperty("meeting_room_id", Integer.parseInt(room));
		next.addProperty("member_id", OfficeServer.str(me, "member_id"));
		next.addProperty("title", title);
		next.addProperty("start_at", p.getOrDefault("start_time", ""));
		next.addProperty("end_at", p.getOrDefault("end_time", ""));
		next.addProperty("create_time", LocalDateTime.now().format(MINUTE));
		JsonElement loop = JsonParser.parseString(p.getOrDefault("loop", "null"));
		if (loop.isJsonObject()) {
			next.add("loop", loop);
		}
		try {
			if (epoch(OfficeServer.str(next, "end_at")) <= epoch(OfficeServer.str(next, "start_at"))) {
				return new Reply(BAD_TIME, "");
			}
		} catch (RuntimeException e) {
			return new Reply(BAD_TIME, "");
		}
		String from = OfficeServer.str(next, "start_at").substring(11);
		String to = OfficeServer.str(next, "end_at").substring(11);
		LocalDate first = LocalDate.parse(OfficeServer.str(next, "start_at").substring(0, 10));
		for (JsonElement e : server.table("room_reserves")) {
			JsonObject other = e.getAsJsonObject();
			if (other == b || !OfficeServer.str(other, "meeting_room_id").equals(room)) {
				continue;
			}
			for (LocalDate day = first; day.isBefore(first.plusDays(60)); day = day.plusDays(1)) {
				if (on(next, day) && on(other, day) && from.compareTo(OfficeServer.str(other, "end_at").substring(11)) < 0
						&& OfficeServer.str(other, "start_at").substring(11).compareTo(to) < 0) {
					return new Reply(CLASH, "");
				}
			}
		}
		if (b == null) {
			server.table("room_reserves").add(next);
		} else {
			b.remove("loop");
			next.entrySet().forEach(en -> b.add(en.getKey(), en.getValue()));
		}
		return new Reply(0, "");
	}

	private Reply cancelBooking(Map<String, String> p, JsonObject me) {
		JsonObject b = server.find("room_reserves", "id", p.getOrDefault("room_reserve_id", ""));
		if (b == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!OfficeServer.str(b, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NO_RIGHT, "");
		}
		server.table("room_reserves").remove(b);
		return new Reply(0, "");
	}
}
