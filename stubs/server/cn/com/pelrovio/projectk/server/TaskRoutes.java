/*
 * To-do (act/todo) and tasks (act/task), and the groups (project teams) a task is given in.
 * Seeded task days count from the server's start; a task's times are kept as "yyyy-MM-dd HH:mm".
 * The assignee gets a feed message (app 13) for a new task (31), a reminder (29) and a delay (32).
 */
package cn.com.pelrovio.projectk.server;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class TaskRoutes {

	static final int APP = 13;
	/** A task that is already done. */
	static final int DONE = 32002;
	/** A new deadline not later than the old one. */
	static final int NOT_LATER = 32003;
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final OfficeServer s;

	TaskRoutes(OfficeServer server) {
		s = server;
		s.seed("tasks-seed.json");
		for (JsonElement e : s.table("tasks")) {
			JsonObject t = e.getAsJsonObject();
			t.addProperty("start", s.today.plusDays(t.remove("start_day").getAsLong()).atTime(9, 0).format(MINUTE));
			t.addProperty("end", s.today.plusDays(t.remove("end_day").getAsLong()).atTime(18, 0).format(MINUTE));
		}
		s.route(HttpAddress.TODOLIST, this::todos);
		s.route(HttpAddress.TODOLIST_ADD, this::addTodo);
		s.route(HttpAddress.TODOLIST_SET, (p, me) -> todo(p, me, t -> {
			for (String key : new String[] { "is_important", "is_urgent", "interval_time" }) {
				t.addProperty(key, Integer.parseInt(p.getOrDefault(key, "0")));
			}
			t.addProperty("tip_time", p.containsKey("tip_time") ? seconds(p.get("tip_time")) : 0);
			return 0;
		}));
		s.route(HttpAddress.TODOLIST_TOFINISH, (p, me) -> todo(p, me, t -> {
			if (t.get("status").getAsInt() == 1) {
				return DONE;
			}
			t.addProperty("status", 1);
			t.addProperty("finish_time", System.currentTimeMillis() / 1000);
			return 0;
		}));
		s.route(HttpAddress.TODOLIST_DELETE, (p, me) -> todo(p, me, t -> {
			s.table("todos").remove(t);
			return 0;
		}));
		s.route(HttpAddress.TASKINDEX, this::tasks);
		s.route(HttpAddress.NEWTASK, this::newTask);
		s.route(HttpAddress.TASKSETTING, (p, me) -> task(p, me, "to_member_id", t -> {
			t.addProperty("status", 1);
			t.addProperty("complete", LocalDateTime.now().format(MINUTE));
			t.addProperty("feedback", p.getOrDefault("feedback", ""));
			return 0;
		}));
		s.route(HttpAddress.SEND_TIP, (p, me) -> task(p, me, "member_id", t -> {
			tell(t, me, 29, new JsonObject());
			return 0;
		}));
		s.route(HttpAddress.DELAY, (p, me) -> task(p, me, "member_id", t -> {
			String end = p.getOrDefault("end_time", "");
			if (end.compareTo(OfficeServer.str(t, "end")) <= 0) {
				return NOT_LATER;
			}
			JsonObject content = new JsonObject();
			content.addProperty("old_end_date", OfficeServer.str(t, "end"));
			content.addProperty("new_end_date", end);
			t.addProperty("end", end);
			tell(t, me, 32, content);
			return 0;
		}));
		// The groups (project teams) are also the contacts area's: where it has seeded them first, it serves them.
		JsonElement groups = s.state.remove("task_groups");
		JsonElement members = s.state.remove("task_group_members");
		if (!s.state.has("groups")) {
			s.state.add("groups", groups);
			s.state.add("group_members", members);
			s.route(HttpAddress.GROUP_LIST, this::groups);
			s.route(HttpAddress.GROUP_LIST_MEMBERS, this::groupMembers);
		}
	}

	/** "yyyy-MM-dd HH:mm" in the server's zone to epoch seconds. */
	static long seconds(String minute) {
		return LocalDateTime.parse(minute, MINUTE).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	interface Change {
		int apply(JsonObject row);
	}

	private Reply todos(Map<String, String> p, JsonObject me) {
		String status = p.getOrDefault("status", "-1");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement t : s.table("todos")) {
			if (OfficeServer.str(t, "member_id").equals(OfficeServer.str(me, "member_id"))
					&& ("-1".equals(status) || OfficeServer.str(t, "status").equals(status))) {
				rows.add(t.getAsJsonObject());
			}
		}
		return new Reply(0, OfficeServer.page(rows, p));
	}

	private Reply addTodo(Map<String, String> p, JsonObject me) {
		JsonObject t = new JsonObject();
		t.addProperty("todolist_id", s.nextId("todos", "todolist_id"));
		t.add("member_id", me.get("member_id"));
		t.addProperty("content", p.getOrDefault("content", ""));
		t.addProperty("status", 0);
		t.addProperty("is_important", Integer.parseInt(p.getOrDefault("is_important", "0")));
		t.addProperty("is_urgent", Integer.parseInt(p.getOrDefault("is_urgent", "0")));
		t.addProperty("tip_time", 0);
		t.addProperty("interval_time", -1);
		t.addProperty("create_time", System.currentTimeMillis() / 1000);
		s.table("todos").add(t);
		return new Reply(0, t);
	}

	/** Changes one of the member's own to-dos. */
	private Reply todo(Map<String, String> p, JsonObject me, Change change) {
		JsonObject t = s.find("todos", "todolist_id", String.valueOf(p.get("todolist_id")));
		if (t == null || !OfficeServer.str(t, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		return new Reply(change.apply(t), "");
	}

	/** A task as TaskBean reads it. */
	private JsonObject bean(JsonObject t) {
		JsonObject b = new JsonObject();
		for (String key : new String[] { "task_id", "subject", "status", "member_id", "to_member_id", "group_id" }) {
			b.add(key, t.get(key));
		}
		b.add("company_id", s.member(OfficeServer.str(t, "member_id")).get("company_id"));
		b.add("member_name", s.member(OfficeServer.str(t, "member_id")).get("member_name"));
		b.add("to_member_name", s.member(OfficeServer.str(t, "to_member_id")).get("member_name"));
		String complete = t.has("complete") ? OfficeServer.str(t, "complete") : "";
		b.addProperty("complete_datetime", complete);
		b.addProperty("complete_time", complete.isEmpty() ? 0 : seconds(complete));
		b.addProperty("create_time", seconds(OfficeServer.str(t, "start")));
		b.addProperty("start_datetime", OfficeServer.str(t, "start"));
		b.addProperty("start_time", seconds(OfficeServer.str(t, "start")));
		b.addProperty("end_datetime", OfficeServer.str(t, "end"));
		b.addProperty("end_time", seconds(OfficeServer.str(t, "end")));
		return b;
	}

	/** type 4: tasks given to me; 5: tasks I gave. Newest first, 15 a page. */
	private Reply tasks(Map<String, String> p, JsonObject me) {
		String whose = "5".equals(p.get("type")) ? "member_id" : "to_member_id";
		String group = p.getOrDefault("group_id", "");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement t : s.table("tasks")) {
			if (OfficeServer.str(t, whose).equals(OfficeServer.str(me, "member_id"))
					&& (group.isEmpty() || OfficeServer.str(t, "group_id").equals(group))) {
				rows.add(0, bean(t.getAsJsonObject()));
			}
		}
		p.putIfAbsent("per_page", "15");
		return new Reply(0, OfficeServer.page(rows, p));
	}

	/** Changes a task that the member gave (who = member_id) or was given (to_member_id), not done yet. */
	private Reply task(Map<String, String> p, JsonObject me, String who, Change change) {
		JsonObject t = s.find("tasks", "task_id", String.valueOf(p.get("task_id")));
		if (t == null || !OfficeServer.str(t, who).equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		return new Reply(t.get("status").getAsInt() == 1 ? DONE : change.apply(t), "");
	}

	/** A feed message about the task for its assignee. */
	private void tell(JsonObject t, JsonObject me, int type, JsonObject content) {
		content.add("member_name", me.get("member_name"));
		content.add("content", t.get("subject"));
		content.add("end_date", t.get("end"));
		content.add("task_id", t.get("task_id"));
		s.addMessage(OfficeServer.str(t, "to_member_id"), APP, type, content);
	}

	private Reply newTask(Map<String, String> p, JsonObject me) {
		JsonObject to = s.member(p.getOrDefault("uid", ""));
		if (to == null || !OfficeServer.str(to, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject t = new JsonObject();
		t.addProperty("task_id", s.nextId("tasks", "task_id"));
		t.add("member_id", me.get("member_id"));
		t.add("to_member_id", to.get("member_id"));
		t.addProperty("subject", p.get("subject"));
		t.addProperty("status", 0);
		String group = p.getOrDefault("group_id", "");
		t.addProperty("group_id", group.isEmpty() ? 0 : Integer.parseInt(group));
		t.addProperty("start", LocalDateTime.now().format(MINUTE));
		t.addProperty("end", p.get("end_time"));
		s.table("tasks").add(t);
		tell(t, me, 31, new JsonObject());
		return new Reply(0, bean(t));
	}

	private boolean inGroup(String group, String member) {
		for (JsonElement m : s.table("group_members")) {
			if (OfficeServer.str(m, "group_id").equals(group) && OfficeServer.str(m, "member_id").equals(member)) {
				return true;
			}
		}
		return false;
	}

	/** The company's groups of the type asked for that the member is in. */
	private Reply groups(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement g : s.ofCompany("groups", me)) {
			if (OfficeServer.str(g, "group_type").equals(p.getOrDefault("group_type", "0"))
					&& inGroup(OfficeServer.str(g, "group_id"), OfficeServer.str(me, "member_id"))) {
				JsonObject row = g.getAsJsonObject().deepCopy();
				row.add("group_leader_name", s.member(OfficeServer.str(g, "group_leader")).get("member_name"));
				rows.add(row);
			}
		}
		return new Reply(0, rows);
	}

	private Reply groupMembers(Map<String, String> p, JsonObject me) {
		JsonObject g = s.find("groups", "group_id", String.valueOf(p.get("group_id")));
		if (g == null || !OfficeServer.str(g, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement m : s.table("group_members")) {
			if (OfficeServer.str(m, "group_id").equals(OfficeServer.str(g, "group_id"))) {
				JsonObject row = s.publicInfo(s.member(OfficeServer.str(m, "member_id")));
				row.addProperty("group_leader", OfficeServer.str(m, "member_id").equals(OfficeServer.str(g, "group_leader")) ? 1 : 0);
				rows.add(row);
			}
		}
		return new Reply(0, rows);
	}
}
