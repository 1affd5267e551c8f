/*
 * Stand-in for the office server's notice and salary slip endpoints: a company's notices (newest
 * first, paged below the last announce_id), publishing one (a feed message for each member), and
 * a member's own salary slips (list by offset, detail by wage_id, delete by wage_list_id).
 */
package cn.com.pelrovio.projectk.server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;

class NoticeRoutes {

	static final int NO_RIGHT = 11707;

	private final OfficeServer server;

	NoticeRoutes(OfficeServer server) {
		this.server = server;
		server.seed("notice-seed.json");
		server.route(HttpAddress.ANNOUCE_LIST, this::notices);
		server.route(HttpAddress.ANNOUCE_CONTENT, this::content);
		server.route(HttpAddress.ANNOUCE_PUBLISH, this::publish);
		server.route(HttpAddress.SALARYSHEET_LIST, this::slips);
		server.route(HttpAddress.SALARYSHEET_DETAIL, (p, me) -> {
			JsonObject slip = slip(me, "wage_id", p.get("wage_id"));
			return slip == null ? new OfficeServer.Reply(OfficeServer.NOT_FOUND, "") : new OfficeServer.Reply(0, slip);
		});
		server.route(HttpAddress.SALARYSHEET_DELETE, (p, me) -> {
			JsonObject slip = slip(me, "wage_list_id", p.get("wage_id"));
			return slip == null ? new OfficeServer.Reply(OfficeServer.NOT_FOUND, "")
					: new OfficeServer.Reply(server.table("wages").remove(slip) ? 0 : OfficeServer.NOT_FOUND, "");
		});
	}

	/** A notice as the list reads it: the publisher under member_id_info. */
	private JsonObject row(JsonObject notice) {
		JsonObject row = notice.deepCopy();
		row.remove("content");
		row.add("member_id_info", server.publicInfo(server.member(OfficeServer.str(notice, "member_id"))));
		return row;
	}

	/** n notices of the member's company, newest first; with min_id, those older than it. */
	private OfficeServer.Reply notices(Map<String, String> p, JsonObject me) {
		String minId = p.getOrDefault("min_id", "");
		int n = Integer.parseInt(p.getOrDefault("n", "10"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement a : server.ofCompany("announces", me)) {
			if (minId.isEmpty() || a.getAsJsonObject().get("announce_id").getAsInt() < Integer.parseInt(minId)) {
				rows.add(a.getAsJsonObject());
			}
		}
		rows.sort((a, b) -> b.get("announce_id").getAsInt() - a.get("announce_id").getAsInt());
		JsonArray out = new JsonArray();
		for (JsonObject a : rows.subList(0, Math.min(n, rows.size()))) {
			out.add(row(a));
		}
		return new OfficeServer.Reply(0, out);
	}

	private OfficeServer.Reply content(Map<String, String> p, JsonObject me) {
		JsonObject notice = server.find("announces", "announce_id", p.getOrDefault("announce_id", ""));
		if (notice == null || !OfficeServer.str(notice, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject data = new JsonObject();
		data.add("content", notice.get("content"));
		return new OfficeServer.Reply(0, data);
	}

	/** Only a member with the announce right publishes; every member of the company is told in the feed. */
	private OfficeServer.Reply publish(Map<String, String> p, JsonObject me) {
		if (server.publicInfo(me).get("announce_create").getAsInt() != 1) {
			return new OfficeServer.Reply(NO_RIGHT, "");
		}
		JsonObject notice = new JsonObject();
		notice.addProperty("announce_id", String.valueOf(server.nextId("announces", "announce_id")));
		notice.add("company_id", me.get("company_id"));
		notice.add("member_id", me.get("member_id"));
		notice.addProperty("title", p.get("title"));
		notice.addProperty("content", p.get("content"));
		notice.addProperty("create_date", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		server.table("announces").add(notice);
		for (JsonElement m : server.ofCompany("members", me)) {
			JsonObject content = new JsonObject();
			content.add("announce_id", notice.get("announce_id"));
			content.add("title", notice.get("title"));
			content.add("send_member_name", me.get("member_name"));
			content.add("add_date", notice.get("create_date"));
			server.addMessage(OfficeServer.str(m, "member_id"), 0, 15, content);
		}
		return new OfficeServer.Reply(0, row(notice));
	}

	/** The member's own slips, newest first, ten from offset. */
	private OfficeServer.Reply slips(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement w : server.table("wages")) {
			if (OfficeServer.str(w, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				rows.add(w.getAsJsonObject());
			}
		}
		rows.sort((a, b) -> OfficeServer.str(b, "create_date").compareTo(OfficeServer.str(a, "create_date")));
		return new OfficeServer.Reply(0, OfficeServer.page(rows, p));
	}

	/** One of the member's own slips by the key given, or null. */
	private JsonObject slip(JsonObject me, String key, String value) {
		for (JsonElement w : server.table("wages")) {
			if (OfficeServer.str(w, key).equals(value) && OfficeServer.str(w, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				return w.getAsJsonObject();
			}
		}
		return null;
	}
}
