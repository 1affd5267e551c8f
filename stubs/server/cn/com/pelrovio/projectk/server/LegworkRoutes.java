/*
 * Field work (legwork, app 18) endpoints of the office server stand-in: the day's track and the
 * tracking service's uploads, field messages and their replies, work orders, field reports with
 * photos. Seed rows (legwork-seed.json) stand on a day counted from the day the server started;
 * lists come newest first, ten a page, below the min_*_id cursor that the app sends.
 */
package cn.com.pelrovio.projectk.server;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class LegworkRoutes {

	static final int APP_ID = 18;
	/** Reply, feedback or report without text. */
	static final int NO_CONTENT = 18001;
	/** The work order is completed already. */
	static final int ORDER_DONE = 18002;
	/** The work order was accepted already. */
	static final int ORDER_ACCEPTED = 18003;
	/** A report without a photo. */
	static final int NO_PHOTO = 18004;

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final OfficeServer server;

	LegworkRoutes(OfficeServer server) {
		this.server = server;
		server.seed("legwork-seed.json");
		for (String table : new String[] { "tracks", "outwork_messages", "outwork_replies", "work_orders", "field_reports" }) {
			for (JsonElement row : server.table(table)) {
				JsonObject r = row.getAsJsonObject();
				stamp(r, server.today.plusDays(r.get("day").getAsLong()).atTime(LocalTime.parse(OfficeServer.str(r, "time"))));
				if (r.has("finish_day")) {
					r.addProperty("target_finish_date", server.today.plusDays(r.get("finish_day").getAsLong()).toString());
				}
			}
		}
		for (int i = 1; i <= 2; i++) {
			server.putFile("static/legwork/photo" + i + ".png", resource("legwork-photo" + i + ".png"));
		}
		// The feed tells the field worker of the newest message to them and the newest new work order.
		feed("101", 45, server.find("outwork_messages", "message_id", "11"), "102");
		feed("101", 46, server.find("work_orders", "ticket_id", "12"), "102");
		server.route(HttpAddress.TRACK, this::track);
		server.route(HttpAddress.TRACK_UPLOAD, this::trackUpload);
		server.route(HttpAddress.OUTWORK_MESSAGE, this::messages);
		server.route(HttpAddress.OUTWORK_MESSAGE_REPLY_LIST, this::replies);
		server.route(HttpAddress.OUTWORK_MESSAGE_REPLY, this::reply);
		server.route(HttpAddress.WORK_ORDER_LIST, this::orders);
		server.route(HttpAddress.WORK_ORDER_OPERATE, this::operate);
		server.route(HttpAddress.REPORT_LIST, this::reports);
		server.route(HttpAddress.NEW_REPORT, this::newReport);
	}

	private static byte[] resource(String name) {
		try (InputStream in = LegworkRoutes.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a feed message of app 18 to a member: who did it and when. */
	private void feed(String memberId, int typeId, JsonObject row, String fromId) {
		JsonObject content = new JsonObject();
		content.addProperty("member_name", OfficeServer.str(server.member(fromId), "member_name"));
		content.addProperty("add_date", OfficeServer.str(row, "add_date"));
		for (String key : new String[] { "message_id", "ticket_id", "active" }) {
			if (row.has(key)) {
				content.add(key, row.get(key));
			}
		}
		server.addMessage(memberId, APP_ID, typeId, content).addProperty("send_time", OfficeServer.str(row, "add_date") + ":00");
	}

	private static void stamp(JsonObject row, LocalDateTime at) {
		row.addProperty("add_date", at.format(MINUTE));
		row.addProperty("add_time", OfficeServer.seconds(at.toLocalDate(), at.toLocalTime().toString()));
	}

	/** The member as a list row names them. */
	private JsonObject info(String memberId) {
		JsonObject m = server.member(memberId);
		JsonObject info = new JsonObject();
		for (String key : new String[] { "member_id", "member_name", "company_id", "department_id", "avatar" }) {
			info.add(key, m.get(key));
		}
		return info;
	}

	/** Rows of a table that pass the filter, newest (largest id) first, ten below the cursor min. */
	private List<JsonObject> page(String table, String key, String min, Predicate<JsonObject> keep) {
		int below = min == null || min.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(min);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (row.get(key).getAsInt() < below && keep.test(row)) {
				rows.add(row);
			}
		}
		rows.sort((a, b) -> b.get(key).getAsInt() - a.get(key).getAsInt());
		return rows.subList(0, Math.min(10, rows.size()));
	}

	private static JsonObject data(String key, JsonElement value) {
		JsonObject data = new JsonObject();
		data.add(key, value);
		return data;
	}

	private static String me(JsonObject me) {
		return OfficeServer.str(me, "member_id");
	}

	private Reply track(Map<String, String> p, JsonObject me) {
		String day = p.getOrDefault("date", "");
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.table("tracks")) {
			if (OfficeServer.str(e, "member_id").equals(me(me)) && OfficeServer.str(e, "add_date").startsWith(day)) {
				rows.add(e);
			}
		}
		return new Reply(0, data("member_track", rows));
	}

	/** The tracking service's upload: a point of the member's track, now. */
	private Reply trackUpload(Map<String, String> p, JsonObject me) {
		JsonObject row = new JsonObject();
		row.addProperty("member_id", me(me));
		row.addProperty("add_type", p.getOrDefault("add_type", "1"));
		row.addProperty("address", p.getOrDefault("address", ""));
		row.addProperty("longitude", Double.parseDouble(p.getOrDefault("longitude", "0")));
		row.addProperty("latitude", Double.parseDouble(p.getOrDefault("latitude", "0")));
		stamp(row, LocalDateTime.now().withSecond(0).withNano(0));
		server.table("tracks").add(row);
		return new Reply(0, new JsonObject());
	}

	private boolean sees(JsonObject message, JsonObject me) {
		return OfficeServer.str(message, "member_id").equals(me(me))
				|| ("," + OfficeServer.str(message, "to_member_ids") + ",").contains("," + me(me) + ",");
	}

	/** A field message as the app reads it: the author, the receivers' names, the count of replies. */
	private JsonObject notice(JsonObject m) {
		JsonObject row = m.deepCopy();
		row.add("member_id_info", info(OfficeServer.str(m, "member_id")));
		List<String> names = new ArrayList<String>();
		for (String id : OfficeServer.str(m, "to_member_ids").split(",")) {
			names.add(OfficeServer.str(server.member(id), "member_name"));
		}
		row.addProperty("to_member_names", String.join(",", names));
		int replies = 0;
		for (JsonElement r : server.table("outwork_replies")) {
			replies += OfficeServer.str(r, "message_id").equals(OfficeServer.str(m, "message_id")) ? 1 : 0;
		}
		row.addProperty("reply_total", replies);
		return row;
	}

	private Reply messages(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonObject m : page("outwork_messages", "message_id", p.get("min_message_id"), m -> sees(m, me))) {
			rows.add(notice(m));
		}
		return new Reply(0, data("array_message", rows));
	}

	private JsonObject message(Map<String, String> p, JsonObject me) {
		JsonObject m = server.find("outwork_messages", "message_id", p.getOrDefault("message_id", ""));
		return m != null && sees(m, me) ? m : null;
	}

	private Reply replies(Map<String, String> p, JsonObject me) {
		JsonObject m = message(p, me);
		if (m == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonArray rows = new JsonArray();
		String id = OfficeServer.str(m, "message_id");
		for (JsonObject r : page("outwork_replies", "reply_id", p.get("min_reply_id"), r -> OfficeServer.str(r, "message_id").equals(id))) {
			JsonObject row = r.deepCopy();
			row.add("member_id_info", info(OfficeServer.str(r, "member_id")));
			rows.add(row);
		}
		JsonObject data = data("array_message", notice(m));
		data.add("array_reply_list", rows);
		return new Reply(0, data);
	}

	/** A reply joins the thread; the message's author hears of it. */
	private Reply reply(Map<String, String> p, JsonObject me) {
		JsonObject m = message(p, me);
		if (m == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (p.getOrDefault("content", "").trim().isEmpty()) {
			return new Reply(NO_CONTENT, "");
		}
		JsonObject row = new JsonObject();
		row.addProperty("reply_id", server.nextId("outwork_replies", "reply_id"));
		row.add("message_id", m.get("message_id"));
		row.addProperty("member_id", me(me));
		row.addProperty("content", p.get("content"));
		stamp(row, LocalDateTime.now().withSecond(0).withNano(0));
		server.table("outwork_replies").add(row);
		if (!OfficeServer.str(m, "member_id").equals(me(me))) {
			feed(OfficeServer.str(m, "member_id"), 45, row, me(me));
		}
		return new Reply(0, data("reply_id", row.get("reply_id")));
	}

	/** A work order as the app reads it: the feedback's author is the member it was given to. */
	private JsonObject order(JsonObject o) {
		JsonObject row = o.deepCopy();
		row.add("member_id_info", info(OfficeServer.str(o, "member_id")));
		if (!row.has("last_update_date")) {
			row.add("last_update_date", o.get("add_date"));
		}
		return row;
	}

	private Reply orders(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonObject o : page("work_orders", "ticket_id", p.get("min_ticket_id"), o -> OfficeServer.str(o, "member_id").equals(me(me)))) {
			rows.add(order(o));
		}
		return new Reply(0, data("array_ticket", rows));
	}

	/**
	 * active 1 accepts a new order, active 2 completes an order with feedback; the one who gave the
	 * order hears of it (feed type 47).
	 */
	private Reply operate(Map<String, String> p, JsonObject me) {
		JsonObject o = server.find("work_orders", "ticket_id", p.getOrDefault("ticket_id", ""));
		String active = p.getOrDefault("active", "");
		if (o == null || !OfficeServer.str(o, "member_id").equals(me(me)) || !(active.equals("1") || active.equals("2"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		int now = o.get("active").getAsInt();
		if (now == 2) {
			return new Reply(ORDER_DONE, "");
		}
		if (active.equals("1") && now == 1) {
			return new Reply(ORDER_ACCEPTED, "");
		}
		if (active.equals("2") && p.getOrDefault("content", "").trim().isEmpty()) {
			return new Reply(NO_CONTENT, "");
		}
		o.addProperty("active", Integer.parseInt(active));
		if (active.equals("2")) {
			o.addProperty("content", p.get("content"));
		}
		String at = LocalDateTime.now().withSecond(0).withNano(0).format(MINUTE);
		o.addProperty("last_update_date", at);
		JsonObject event = new JsonObject();
		event.add("ticket_id", o.get("ticket_id"));
		event.add("active", o.get("active"));
		event.addProperty("add_date", at);
		feed(OfficeServer.str(o, "source_member_id"), 47, event, me(me));
		return new Reply(0, data("ticket_id", o.get("ticket_id")));
	}

	/** A report as the app reads it: each photo as {file_url}. */
	private static JsonObject report(JsonObject r) {
		JsonObject row = r.deepCopy();
		JsonArray files = new JsonArray();
		for (JsonElement f : r.getAsJsonArray("files")) {
			files.add(data("file_url", f));
		}
		row.add("files", files);
		return row;
	}

	private Reply reports(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonObject r : page("field_reports", "report_id", p.get("min_report_id"), r -> OfficeServer.str(r, "member_id").equals(me(me)))) {
			rows.add(report(r));
		}
		return new Reply(0, data("array_report", rows));
	}

	/** A new report: text, where, and the uploaded photos File1..File4 (kept by the upload). */
	private Reply newReport(Map<String, String> p, JsonObject me) {
		if (p.getOrDefault("content", "").trim().isEmpty()) {
			return new Reply(NO_CONTENT, "");
		}
		JsonArray files = new JsonArray();
		for (int i = 1; i <= 4; i++) {
			String path = p.get("File" + i);
			if (path != null && server.file(path) != null) {
				files.add(path);
			}
		}
		if (files.size() == 0) {
			return new Reply(NO_PHOTO, "");
		}
		JsonObject row = new JsonObject();
		row.addProperty("report_id", server.nextId("field_reports", "report_id"));
		row.add("company_id", me.get("company_id"));
		row.addProperty("member_id", me(me));
		row.addProperty("content", p.get("content"));
		row.addProperty("address", p.getOrDefault("address", ""));
		row.addProperty("longitude", Double.parseDouble(p.getOrDefault("longitude", "0")));
		row.addProperty("latitude", Double.parseDouble(p.getOrDefault("latitude", "0")));
		row.add("files", files);
		stamp(row, LocalDateTime.now().withSecond(0).withNano(0));
		server.table("field_reports").add(row);
		return new Reply(0, data("report_id", row.get("report_id")));
	}
}
