/*
 * Daily, weekly and monthly reports: one's own reports and those sent or copied to one (filtered by
 * writer, paged by offset/perpage), one's subordinates, one's superior, writing a report (a feed
 * message to each recipient and copy), a report's detail with its attachments, its comments
 * (posting one tells the writer) and deleting one's own report. Seeded from report-seed.json:
 * report_type 0 daily, 1 weekly, 2 monthly, dated by "day" counted from today.
 */
package cn.com.pelrovio.projectk.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class ReportRoutes {

	/** The member asked for is unknown. */
	static final int NO_MEMBER = 13101;
	/** A report needs at least one recipient. */
	static final int NO_RECIPIENT = 13102;
	/** The report is neither one's own nor sent or copied to one. */
	static final int NOT_YOURS = 13103;
	/** A comment needs text. */
	static final int EMPTY_COMMENT = 13104;
	/** Only the writer deletes a report. */
	static final int NOT_WRITER = 13105;

	private final OfficeServer server;

	ReportRoutes(OfficeServer server) {
		this.server = server;
		server.seed("report-seed.json");
		for (JsonElement e : server.table("reports")) {
			JsonObject r = e.getAsJsonObject();
			LocalDate day = server.today.plusDays(r.remove("day").getAsInt());
			int type = r.get("report_type").getAsInt();
			r.addProperty("start_date", type == 0 ? "" : type == 1 ? day.minusDays(6).toString() : String.valueOf(day.getYear()));
			r.addProperty("report_date", type == 2 ? String.valueOf(day.getMonthValue()) : day.toString());
			r.addProperty("create_datetime", day + " 18:00:00");
			r.addProperty("done_data", "[{\"work\":\"" + OfficeServer.str(r, "done") + "\",\"info\":\"\",\"status\":1}]");
			r.addProperty("next_data", "[{\"work\":\"" + OfficeServer.str(r, "next") + "\",\"info\":\"\",\"status\":0}]");
		}
		server.putFile("static/report/progress.xls", "周进度\t已完成\n".getBytes(StandardCharsets.UTF_8));
		server.route(HttpAddress.REPORT, this::list);
		server.route(HttpAddress.REPORT_SUBMEMBER, (p, me) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement m : server.ofCompany("members", me)) {
				if (OfficeServer.str(m, "superior_id").equals(OfficeServer.str(me, "member_id"))) {
					rows.add(brief(m.getAsJsonObject()));
				}
			}
			return new Reply(0, rows);
		});
		server.route(HttpAddress.REPORT_LEADER, (p, me) -> {
			JsonObject m = server.member(p.getOrDefault("member_id", ""));
			return m == null || !OfficeServer.str(m, "company_id").equals(OfficeServer.str(me, "company_id"))
					? new Reply(NO_MEMBER, "") : new Reply(0, brief(m));
		});
		server.route(HttpAddress.REPORT_WRITE, this::write);
		server.route(HttpAddress.REPORT_DETAIL, this::detail);
		server.route(HttpAddress.REPORT_COMMENT_LIST, this::comments);
		server.route(HttpAddress.REPORT_COMMENT_SUBMIT, this::comment);
		server.route(HttpAddress.REPORT_DELETE, (p, me) -> {
			JsonObject r = server.find("reports", "report_id", p.getOrDefault("id", ""));
			if (r == null || !readable(r, me)) {
				return new Reply(r == null ? OfficeServer.NOT_FOUND : NOT_YOURS, "");
			}
			if (!OfficeServer.str(r, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				return new Reply(NOT_WRITER, "");
			}
			server.table("reports").remove(r);
			return new Reply(0, "");
		});
	}

	private static JsonObject brief(JsonObject m) {
		JsonObject row = new JsonObject();
		row.add("member_id", m.get("member_id"));
		row.add("member_name", m.get("member_name"));
		return row;
	}

	/** The report type of a tab: 0/1 daily, 2/3 weekly, 4/5 monthly. */
	private static int type(String tab) {
		int t = Integer.parseInt(tab.isEmpty() ? "0" : tab);
		return t < 2 ? 0 : t < 4 ? 1 : 2;
	}

	private static boolean own(String tab) {
		return tab.equals("0") || tab.equals("2") || tab.equals("5") || tab.isEmpty();
	}

	private static boolean receives(JsonObject r, JsonObject me) {
		return r.getAsJsonArray("send_to").contains(me.get("member_id")) || r.getAsJsonArray("send_cc").contains(me.get("member_id"));
	}

	private static boolean readable(JsonObject r, JsonObject me) {
		return OfficeServer.str(r, "member_id").equals(OfficeServer.str(me, "member_id")) || receives(r, me);
	}

	private String title(JsonObject r) {
		String name = OfficeServer.str(server.member(OfficeServer.str(r, "member_id")), "member_name");
		switch (r.get("report_type").getAsInt()) {
		case 0:
			return name + OfficeServer.str(r, "report_date") + "的工作日报";
		case 1:
			return name + OfficeServer.str(r, "start_date") + "至" + OfficeServer.str(r, "report_date") + "的工作周报";
		default:
			return name + OfficeServer.str(r, "start_date") + "-" + OfficeServer.str(r, "report_date") + "的工作月报";
		}
	}

	/** Own tabs: one's own reports of the tab's type; the others: those sent or copied to one, by member_id (0 all). */
	private Reply list(Map<String, String> p, JsonObject me) {
		String tab = p.getOrDefault("tab", "0");
		String writer = p.getOrDefault("member_id", "0");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.table("reports")) {
			JsonObject r = e.getAsJsonObject();
			boolean mine = OfficeServer.str(r, "member_id").equals(OfficeServer.str(me, "member_id"));
			if (r.get("report_type").getAsInt() == type(tab) && (own(tab) ? mine
					: receives(r, me) && (writer.equals("0") || writer.equals(OfficeServer.str(r, "member_id"))))) {
				rows.add(r);
			}
		}
		rows.sort((a, b) -> OfficeServer.str(b, "create_datetime").compareTo(OfficeServer.str(a, "create_datetime")));
		p.put("per_page", p.getOrDefault("perpage", "10"));
		JsonArray out = new JsonArray();
		for (JsonElement r : OfficeServer.page(rows, p)) {
			JsonObject row = new JsonObject();
			row.add("report_id", r.getAsJsonObject().get("report_id"));
			row.addProperty("subject", title(r.getAsJsonObject()));
			out.add(row);
		}
		return new Reply(0, out);
	}

	/** A new report; each recipient and copy gets a feed message (21 daily, 22 weekly, 82 monthly). */
	private Reply write(Map<String, String> p, JsonObject me) {
		JsonArray to = ids(p.getOrDefault("send_to", ""));
		if (to.isEmpty()) {
			return new Reply(NO_RECIPIENT, "");
		}
		JsonObject content = JsonParser.parseString(p.getOrDefault("content_json", "{}")).getAsJsonObject();
		JsonObject r = new JsonObject();
		r.addProperty("report_id", server.nextId("reports", "report_id"));
		r.add("company_id", me.get("company_id"));
		r.add("member_id", me.get("member_id"));
		r.addProperty("report_type", Integer.parseInt(p.getOrDefault("report_type", "0")));
		r.add("send_to", to);
		r.add("send_cc", ids(p.getOrDefault("send_cc", "")));
		r.addProperty("start_date", p.getOrDefault("start_date", ""));
		r.addProperty("report_date", p.getOrDefault("report_date", ""));
		r.addProperty("create_datetime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		r.addProperty("needhelp", OfficeServer.str(content, "needhelp"));
		r.addProperty("done_data", OfficeServer.str(content, "done_data"));
		r.addProperty("next_data", OfficeServer.str(content, "next_data"));
		server.table("reports").add(r);
		int type = r.get("report_type").getAsInt();
		JsonArray told = to.deepCopy();
		told.addAll(r.getAsJsonArray("send_cc"));
		for (JsonElement id : told) {
			JsonObject m = new JsonObject();
			m.add("member_name", me.get("member_name"));
			m.addProperty("content", type == 0 ? OfficeServer.str(r, "report_date") : title(r));
			m.add("report_id", r.get("report_id"));
			server.addMessage(id.getAsString(), 10, type == 0 ? 21 : type == 1 ? 22 : 82, m);
		}
		return new Reply(0, r.get("report_id"));
	}

	private static JsonArray ids(String list) {
		JsonArray out = new JsonArray();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return out;
	}

	private String names(JsonArray ids) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement id : ids) {
			JsonObject m = server.member(id.getAsString());
			sb.append(sb.length() == 0 ? "" : ";").append(m == null ? id.getAsString() : OfficeServer.str(m, "member_name"));
		}
		return sb.toString();
	}

	/** The report, readable by its writer, recipients and copies; null with the refusal in reply[0]. */
	private JsonObject readable(Map<String, String> p, JsonObject me, Reply[] refused) {
		JsonObject r = server.find("reports", "report_id", p.getOrDefault("report_id", ""));
		if (r == null || !readable(r, me)) {
			refused[0] = new Reply(r == null ? OfficeServer.NOT_FOUND : NOT_YOURS, "");
			return null;
		}
		return r;
	}

	private Reply detail(Map<String, String> p, JsonObject me) {
		Reply[] refused = new Reply[1];
		JsonObject r = readable(p, me, refused);
		if (r == null) {
			return refused[0];
		}
		JsonObject writer = server.publicInfo(server.member(OfficeServer.str(r, "member_id")));
		JsonObject data = r.deepCopy();
		for (String key : new String[] { "member_name", "department_name", "position_name" }) {
			data.add(key, writer.get(key));
		}
		if (r.get("report_type").getAsInt() == 2) {
			data.add("year", r.get("start_date"));
			data.add("month", r.get("report_date"));
		}
		data.addProperty("sends", names(r.getAsJsonArray("send_to")));
		data.addProperty("ccs", names(r.getAsJsonArray("send_cc")));
		if (!data.has("files")) {
			data.add("files", new JsonArray());
		}
		return new Reply(0, data);
	}

	private Reply comments(Map<String, String> p, JsonObject me) {
		Reply[] refused = new Reply[1];
		JsonObject r = readable(p, me, refused);
		if (r == null) {
			return refused[0];
		}
		JsonArray rows = new JsonArray();
		for (JsonElement c : server.table("report_comments")) {
			if (OfficeServer.str(c, "report_id").equals(OfficeServer.str(r, "report_id"))) {
				JsonObject row = new JsonObject();
				row.add("comment_id", c.getAsJsonObject().get("comment_id"));
				row.add("member_name", server.member(OfficeServer.str(c, "member_id")).get("member_name"));
				row.add("content", c.getAsJsonObject().get("content"));
				row.add("create_date", c.getAsJsonObject().get("time"));
				rows.add(row);
			}
		}
		return new Reply(0, rows);
	}

	/** A comment; the writer, when someone else comments, gets a feed message (50 daily, 51 weekly, 90 monthly). */
	private Reply comment(Map<String, String> p, JsonObject me) {
		Reply[] refused = new Reply[1];
		JsonObject r = readable(p, me, refused);
		if (r == null) {
			return refused[0];
		}
		String text = p.getOrDefault("content", "").trim();
		if (text.isEmpty()) {
			return new Reply(EMPTY_COMMENT, "");
		}
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", server.nextId("report_comments", "comment_id"));
		c.add("report_id", r.get("report_id"));
		c.add("member_id", me.get("member_id"));
		c.addProperty("content", text);
		c.addProperty("time", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		server.table("report_comments").add(c);
		String writer = OfficeServer.str(r, "member_id");
		if (!writer.equals(OfficeServer.str(me, "member_id"))) {
			int type = r.get("report_type").getAsInt();
			JsonObject m = new JsonObject();
			m.add("member_name", me.get("member_name"));
			m.add("report_member_name", server.member(writer).get("member_name"));
			m.addProperty("content", text);
			m.add("report_id", r.get("report_id"));
			m.addProperty("tab", type == 0 ? 0 : type == 1 ? 2 : 5);
			server.addMessage(writer, 10, type == 0 ? 50 : type == 1 ? 51 : 90, m);
		}
		return new Reply(0, c.get("comment_id"));
	}
}
