/*
 * Projects (act/projectmanager): my projects and those shared with me, a project's details, its
 * task timeline (its seeded events and the tasks given in it, TaskRoutes' "tasks" with group_id =
 * project_id), and its news with comments. Days in projects-seed.json count from the server's start.
 * Members get a feed message (app 21) for a project shared with them (55) and for news posted in
 * their project (54, type 5).
 */
package cn.com.pelrovio.projectk.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class ProjectRoutes {

	static final int APP = 21;
	/** Only a news item's author may edit or delete it. */
	static final int NOT_YOURS = 32001;

	private final OfficeServer s;

	ProjectRoutes(OfficeServer server) {
		s = server;
		s.seed("projects-seed.json");
		JsonArray installed = s.company(s.member("101")).getAsJsonArray("installed");
		if (!installed.contains(new JsonPrimitive(APP))) {
			installed.add(APP);
		}
		for (JsonElement p : s.table("projects")) {
			for (JsonElement to : p.getAsJsonObject().getAsJsonArray("shared")) {
				JsonObject content = new JsonObject();
				content.addProperty("member_name", OfficeServer.str(s.member(OfficeServer.str(p, "manager_id")), "member_name"));
				content.addProperty("projcet_name", OfficeServer.str(p, "project_name"));
				content.add("project_id", p.getAsJsonObject().get("project_id"));
				s.addMessage(to.getAsString(), APP, 55, content);
			}
		}
		s.route(HttpAddress.PROJECTMANAGER_PROLIST, this::list);
		s.route(HttpAddress.PROJECT_DETAIL, this::detail);
		s.route(HttpAddress.PROJECTMANAGER_TASKLIST, this::timeline);
		s.route(HttpAddress.PROJECT_DYNAMIC_LIST, this::news);
		s.route(HttpAddress.PROJECT_DYNAMIC_COMMENT_LIST, this::comments);
		s.route(HttpAddress.PROJECT_DYNAMIC_ADD, this::post);
		s.route(HttpAddress.PROJECT_DYNAMIC_COMMENT_SUBMIT, this::comment);
		s.route(HttpAddress.PROJECT_DYNAMIC_EDIT, (p, me) -> own(p, me, d -> d.addProperty("content", p.get("content"))));
		s.route(HttpAddress.PROJECT_DYNAMIC_DEL, (p, me) -> own(p, me, d -> s.table("dynamics").remove(d)));
	}

	private static boolean in(JsonObject project, String array, JsonObject me) {
		return project.getAsJsonArray(array).contains(me.get("member_id"));
	}

	/** The project if the member is in it or it is shared with them, else null. */
	private JsonObject project(String id, JsonObject me) {
		JsonObject p = s.find("projects", "project_id", String.valueOf(id));
		return p != null && (in(p, "members", me) || in(p, "shared", me)) ? p : null;
	}

	private long day(JsonObject row, String key) {
		return OfficeServer.seconds(s.today.plusDays(row.get(key).getAsLong()), "09:00");
	}

	private String name(JsonElement row, String key) {
		JsonObject m = s.member(OfficeServer.str(row, key));
		return m == null ? "" : OfficeServer.str(m, "member_name");
	}

	/** type 0: projects I am in; 1: projects shared with me. */
	private Reply list(Map<String, String> p, JsonObject me) {
		String array = "1".equals(p.get("type")) ? "shared" : "members";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("projects")) {
			JsonObject pr = e.getAsJsonObject();
			if (in(pr, array, me)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "project_id", "project_name", "project_progress", "status", "folder_id" }) {
					row.add(key, pr.get(key));
				}
				row.addProperty("project_manager", name(pr, "manager_id"));
				row.addProperty("start_time", day(pr, "start_day"));
				row.addProperty("end_time", day(pr, "end_day"));
				row.addProperty("project_auth", OfficeServer.str(pr, "manager_id").equals(OfficeServer.str(me, "member_id")) ? 1 : 0);
				rows.add(row);
			}
		}
		return new Reply(0, OfficeServer.page(rows, p));
	}

	private Reply detail(Map<String, String> p, JsonObject me) {
		JsonObject pr = project(p.get("project_id"), me);
		if (pr == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject d = new JsonObject();
		for (String key : new String[] { "project_id", "project_name", "project_progress", "client_contact_name", "client_phone", "client_company", "client_level" }) {
			d.add(key, pr.get(key));
		}
		d.addProperty("project_manager", name(pr, "manager_id"));
		d.addProperty("start_time", day(pr, "start_day"));
		d.addProperty("end_time", day(pr, "end_day"));
		d.add("documents_id", pr.get("folder_id"));
		JsonArray members = new JsonArray();
		for (JsonElement id : pr.getAsJsonArray("members")) {
			members.add(s.publicInfo(s.member(id.getAsString())));
		}
		d.add("group_member", members);
		return new Reply(0, d);
	}

	/** The project's events and the tasks given in it (task_type 0), by start. */
	private Reply timeline(Map<String, String> p, JsonObject me) {
		JsonObject pr = project(p.get("project_id"), me);
		if (pr == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("project_events")) {
			if (OfficeServer.str(e, "project_id").equals(OfficeServer.str(pr, "project_id"))) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.addProperty("start_timestamp", day(row, "start_day"));
				row.addProperty("end_timestamp", day(row, "end_day"));
				row.addProperty("to_member_name", name(row, "to_member_id"));
				rows.add(row);
			}
		}
		for (JsonElement t : s.table("tasks")) {
			if (OfficeServer.str(t, "group_id").equals(OfficeServer.str(pr, "project_id"))) {
				JsonObject row = new JsonObject();
				row.add("id", t.getAsJsonObject().get("task_id"));
				row.add("project_id", pr.get("project_id"));
				row.addProperty("task_type", 0);
				row.add("title", t.getAsJsonObject().get("subject"));
				row.add("status", t.getAsJsonObject().get("status"));
				row.add("to_member_id", t.getAsJsonObject().get("to_member_id"));
				row.addProperty("to_member_name", name(t, "to_member_id"));
				row.addProperty("start_timestamp", TaskRoutes.seconds(OfficeServer.str(t, "start")));
				row.addProperty("end_timestamp", TaskRoutes.seconds(OfficeServer.str(t, "end")));
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Long.compare(a.get("start_timestamp").getAsLong(), b.get("start_timestamp").getAsLong()));
		return new Reply(0, OfficeServer.page(rows, p));
	}

	/** A news item or a comment as DynamicBean reads it. */
	private JsonObject bean(JsonObject row) {
		JsonObject b = new JsonObject();
		for (String key : new String[] { "dynamic_id", "comment_id", "member_id", "content" }) {
			if (row.has(key)) {
				b.add(key, row.get(key));
			}
		}
		JsonObject m = s.member(OfficeServer.str(row, "member_id"));
		b.add("member_name", m.get("member_name"));
		b.add("avatar", m.get("avatar"));
		b.add("create_date", row.get("create_time"));
		if (row.has("comments")) {
			b.addProperty("comment_count", row.getAsJsonArray("comments").size());
		}
		return b;
	}

	private Reply news(Map<String, String> p, JsonObject me) {
		JsonObject pr = project(p.get("project_id"), me);
		if (pr == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement d : s.table("dynamics")) {
			if (OfficeServer.str(d, "project_id").equals(OfficeServer.str(pr, "project_id"))) {
				rows.add(0, bean(d.getAsJsonObject()));
			}
		}
		return new Reply(0, OfficeServer.page(rows, p));
	}

	/** The news item if its project is the member's, else null. */
	private JsonObject dynamic(Map<String, String> p, JsonObject me) {
		JsonObject d = s.find("dynamics", "dynamic_id", String.valueOf(p.get("dynamic_id")));
		return d != null && project(OfficeServer.str(d, "project_id"), me) != null ? d : null;
	}

	private Reply comments(Map<String, String> p, JsonObject me) {
		JsonObject d = dynamic(p, me);
		if (d == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement c : d.getAsJsonArray("comments")) {
			rows.add(bean(c.getAsJsonObject()));
		}
		return new Reply(0, rows);
	}

	private String now() {
		return java.time.LocalDateTime.now().withNano(0).withSecond(0).toString().replace('T', ' ');
	}

	private Reply post(Map<String, String> p, JsonObject me) {
		JsonObject pr = project(p.get("project_id"), me);
		if (pr == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject d = new JsonObject();
		d.addProperty("dynamic_id", s.nextId("dynamics", "dynamic_id"));
		d.add("project_id", pr.get("project_id"));
		d.add("member_id", me.get("member_id"));
		d.addProperty("content", p.get("content"));
		d.addProperty("create_time", now());
		d.add("comments", new JsonArray());
		s.table("dynamics").add(d);
		for (JsonElement to : pr.getAsJsonArray("members")) {
			if (!to.equals(me.get("member_id"))) {
				JsonObject content = new JsonObject();
				content.add("member_name", me.get("member_name"));
				content.addProperty("type", 5);
				content.add("projcet_name", pr.get("project_name"));
				content.addProperty("title", p.get("content"));
				content.add("project_id", pr.get("project_id"));
				s.addMessage(to.getAsString(), APP, 54, content);
			}
		}
		return new Reply(0, bean(d));
	}

	private Reply comment(Map<String, String> p, JsonObject me) {
		JsonObject d = dynamic(p, me);
		if (d == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonArray comments = d.getAsJsonArray("comments");
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", comments.size() + 1);
		c.add("member_id", me.get("member_id"));
		c.addProperty("content", p.get("content"));
		c.addProperty("create_time", now());
		comments.add(c);
		return new Reply(0, bean(c));
	}

	/** Edits or deletes a news item of one's own. */
	private Reply own(Map<String, String> p, JsonObject me, java.util.function.Consumer<JsonObject> change) {
		JsonObject d = dynamic(p, me);
		if (d == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!OfficeServer.str(d, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NOT_YOURS, "");
		}
		change.accept(d);
		return new Reply(0, "");
	}
}
