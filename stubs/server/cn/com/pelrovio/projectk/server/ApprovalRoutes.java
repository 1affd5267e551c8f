/*
 * Finance approvals: the company's forms (flows) with their approval chain, the project names,
 * starting a request, one's own requests, what waits for one and what one decided (paged by
 * max/min ids), a request's detail with its history and attachments, and approving (1), refusing
 * (2) or returning (3) one. A request walks its flow's chain level by level ("_1", "_2", ...; type 1:
 * every approver of a level signs, else one suffices); each approver waiting gets a feed message
 * (25), the applicant one when it passes (23), is refused (24) or returned (56). Seeded from
 * approval-seed.json: requests at a level with a status (0 waiting, 1 passed, 2 refused, 3 returned); the audits of
 * the levels passed and the one waiting are made from them. The daily expense's extra rows come
 * joined by "|||||" and are kept as arrays.
 */
package cn.com.pelrovio.projectk.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class ApprovalRoutes {

	/** The audit is someone else's. */
	static final int NOT_YOUR_AUDIT = 13111;
	/** The audit was already decided. */
	static final int ALREADY_DECIDED = 13112;

	/** The chain of the seeded flows: 张三, then 王五. */
	private static final String CHAIN = "{\"_1\":{\"type\":1,\"audit_member_id\":{\"101\":\"张三\"}},\"_2\":{\"type\":1,\"audit_member_id\":{\"103\":\"王五\"}}}";
	private static final Set<String> NOT_FORM = Set.of("token", "source", "version", "flow_id", "type_id", "project_id", "file");

	private final OfficeServer server;

	ApprovalRoutes(OfficeServer server) {
		this.server = server;
		server.seed("approval-seed.json");
		for (JsonElement f : server.table("flows")) {
			f.getAsJsonObject().addProperty("audit_process", CHAIN);
		}
		server.putFile("static/approval/expense.xls", "日期\t项目\t金额\n".getBytes(StandardCharsets.UTF_8));
		for (JsonElement e : server.table("applications")) {
			JsonObject a = e.getAsJsonObject();
			LocalDateTime at = server.today.plusDays(a.remove("day").getAsInt()).atTime(9, 0);
			a.addProperty("add_time", at.atZone(ZoneId.systemDefault()).toEpochSecond());
			int level = a.get("level").getAsInt();
			for (int l = 1; l <= level && l <= keys(a).size(); l++) {
				for (String member : approvers(a, l)) {
					int active = l < level ? 1 : a.get("status").getAsInt();
					audit(a, member, l, active, active == 1 ? "同意" : active == 0 ? "" : "请补充材料", at.plusHours(l).toString().replace('T', ' '));
				}
			}
		}
		server.route(HttpAddress.PROJECT_PROJECTNAMES, (p, me) -> new Reply(0, server.ofCompany("projects", me)));
		server.route(HttpAddress.APPROVALPROCESS_FINANCELIST, (p, me) -> {
			JsonArray flows = new JsonArray();
			for (JsonElement f : server.ofCompany("flows", me)) {
				JsonObject row = f.getAsJsonObject().deepCopy();
				row.add("audit_process_key", keys(row));
				flows.add(row);
			}
			JsonObject data = new JsonObject();
			data.add("flow_list", flows);
			return new Reply(0, data);
		});
		server.route(HttpAddress.APPROVALPROCESS_CREAT, this::create);
		server.route(HttpAddress.APPROVALPROCESS_APPLYLIST, this::applications);
		server.route(HttpAddress.APPROVALPROCESS_AUDITLIST, this::audits);
		server.route(HttpAddress.APPROVALPROCESS_APPROVEINFO, (p, me) -> {
			JsonObject a = server.find("applications", "flow_action_id", p.getOrDefault("flow_action_id", ""));
			return a == null || !OfficeServer.str(a, "member_id").equals(OfficeServer.str(me, "member_id"))
					? new Reply(OfficeServer.NOT_FOUND, "") : info("flow_action_info", a);
		});
		server.route(HttpAddress.APPROVALPROCESS_AUDITINFO, (p, me) -> {
			JsonObject audit = server.find("audits", "flow_audit_id", p.getOrDefault("flow_audit_id", ""));
			if (audit == null || !OfficeServer.str(audit, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				return new Reply(audit == null ? OfficeServer.NOT_FOUND : NOT_YOUR_AUDIT, "");
			}
			return info("action_info", application(audit));
		});
		server.route(HttpAddress.APPROVALPROCESS_APPROVE, this::approve);
	}

	private JsonObject flow(JsonObject application) {
		return server.find("flows", "flow_id", OfficeServer.str(application, "flow_id"));
	}

	private JsonObject chain(JsonObject application) {
		return JsonParser.parseString(OfficeServer.str(flow(application), "audit_process")).getAsJsonObject();
	}

	/** The chain's level keys in order. */
	private JsonArray keys(JsonObject flowOrApplication) {
		JsonObject flow = flowOrApplication.has("audit_process") ? flowOrApplication : flow(flowOrApplication);
		JsonArray keys = new JsonArray();
		JsonParser.parseString(OfficeServer.str(flow, "audit_process")).getAsJsonObject().keySet().stream().sorted().forEach(keys::add);
		return keys;
	}

	private JsonObject level(JsonObject application, int level) {
		return chain(application).getAsJsonObject(keys(application).get(level - 1).getAsString());
	}

	private Set<String> approvers(JsonObject application, int level) {
		return level(application, level).getAsJsonObject("audit_member_id").keySet();
	}

	private JsonObject application(JsonObject audit) {
		return server.find("applications", "flow_action_id", OfficeServer.str(audit, "flow_action_id"));
	}

	private void audit(JsonObject application, String member, int level, int active, String content, String date) {
		JsonObject audit = new JsonObject();
		audit.addProperty("flow_audit_id", server.nextId("audits", "flow_audit_id"));
		audit.add("flow_action_id", application.get("flow_action_id"));
		audit.addProperty("member_id", member);
		audit.addProperty("level", level);
		audit.addProperty("active", active);
		audit.addProperty("content", content);
		audit.addProperty("add_date", date);
		server.table("audits").add(audit);
	}

	/** Each approver of the request's current level gets a waiting audit and a feed message. */
	private void ask(JsonObject application) {
		int level = application.get("level").getAsInt();
		for (String member : approvers(application, level)) {
			audit(application, member, level, 0, "", "");
			JsonObject m = new JsonObject();
			m.add("create_member_name", server.member(OfficeServer.str(application, "member_id")).get("member_name"));
			m.addProperty("add_date", addDate(application));
			m.add("title", application.getAsJsonObject("content").get("title"));
			server.addMessage(member, 11, 25, m);
		}
	}

	private static String addDate(JsonObject application) {
		return LocalDateTime.ofEpochSecond(application.get("add_time").getAsLong(), 0,
				ZoneId.systemDefault().getRules().getOffset(java.time.Instant.now())).toLocalDate().toString();
	}

	private Reply create(Map<String, String> p, JsonObject me) {
		JsonObject flow = server.find("flows", "flow_id", p.getOrDefault("flow_id", ""));
		if (flow == null || !OfficeServer.str(flow, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject content = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().startsWith("daily_expense") && !e.getValue().isEmpty()) {
				JsonArray rows = new JsonArray();
				for (String row : e.getValue().split("\\|\\|\\|\\|\\|", -1)) {
					rows.add(row);
				}
				content.add(e.getKey(), rows);
			} else if (!NOT_FORM.contains(e.getKey())) {
				content.addProperty(e.getKey(), e.getValue());
			}
		}
		if (p.containsKey("file")) {
			JsonObject file = new JsonObject();
			file.addProperty("file_url", p.get("file"));
			JsonArray files = new JsonArray();
			files.add(file);
			content.add("extra_file", files);
		}
		JsonObject project = server.find("projects", "project_id", p.getOrDefault("project_id", "0"));
		JsonObject a = new JsonObject();
		a.addProperty("flow_action_id", server.nextId("applications", "flow_action_id"));
		a.add("company_id", me.get("company_id"));
		a.add("member_id", me.get("member_id"));
		a.add("flow_id", flow.get("flow_id"));
		a.addProperty("level", 1);
		a.addProperty("status", 0);
		a.add("content", content);
		a.addProperty("project_name", project == null ? "" : OfficeServer.str(project, "project_name"));
		a.addProperty("add_time", System.currentTimeMillis() / 1000);
		server.table("applications").add(a);
		ask(a);
		return new Reply(0, a.get("flow_action_id"));
	}

	/** A list row: the request, its flow's chain, and for an audit its own id, state and the applicant. */
	private JsonObject row(JsonObject a, JsonObject audit) {
		JsonObject flow = flow(a);
		JsonObject row = new JsonObject();
		row.add("flow_action_id", a.get("flow_action_id"));
		row.add("flow_id", a.get("flow_id"));
		row.add("type_id", flow.get("type_id"));
		row.add("title", a.getAsJsonObject("content").get("title"));
		row.add("add_time", a.get("add_time"));
		row.addProperty("add_date", addDate(a));
		row.addProperty("content", a.get("content").toString());
		row.add("audit_level", a.get("level"));
		row.add("current_audit_process", flow.get("audit_process"));
		row.add("current_audit_process_key", keys(flow));
		row.add("flow_desc", flow.get("content"));
		row.add("files", flow.get("files"));
		int state = audit == null ? a.get("status").getAsInt() : audit.get("active").getAsInt();
		row.addProperty("active_name", new String[] { "待审批", "审批通过", "已拒绝", "已退回" }[state]);
		if (audit != null) {
			row.add("flow_audit_id", audit.get("flow_audit_id"));
			JsonObject applicant = server.publicInfo(server.member(OfficeServer.str(a, "member_id")));
			JsonObject info = new JsonObject();
			info.add("member_name", applicant.get("member_name"));
			info.add("department_name", applicant.get("department_name"));
			row.add("member_id_info", info);
		}
		return row;
	}

	/**
	 * Ten rows by id: with max, those above it (oldest first, as the app puts each on top); with
	 * min, those below it; else the newest.
	 */
	private static JsonArray page(List<JsonObject> rows, String key, String max, String min) {
		rows.sort((x, y) -> y.get(key).getAsInt() - x.get(key).getAsInt());
		List<JsonObject> picked = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			int id = r.get(key).getAsInt();
			if ((max.isEmpty() || id > Integer.parseInt(max)) && (min.isEmpty() || id < Integer.parseInt(min))) {
				picked.add(r);
			}
		}
		if (!max.isEmpty()) {
			java.util.Collections.reverse(picked);
		}
		JsonArray out = new JsonArray();
		picked.stream().limit(10).forEach(out::add);
		return out;
	}

	private Reply applications(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement a : server.table("applications")) {
			if (OfficeServer.str(a, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				rows.add(row(a.getAsJsonObject(), null));
			}
		}
		JsonObject data = new JsonObject();
		data.add("action_list", page(rows, "flow_action_id", p.getOrDefault("max_action_id", ""), p.getOrDefault("min_action_id", "")));
		return new Reply(0, data);
	}

	/** active "": the audits waiting for one; active 1: those one decided. */
	private Reply audits(Map<String, String> p, JsonObject me) {
		boolean decided = p.getOrDefault("active", "").equals("1");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.table("audits")) {
			JsonObject audit = e.getAsJsonObject();
			if (OfficeServer.str(audit, "member_id").equals(OfficeServer.str(me, "member_id")) && (audit.get("active").getAsInt() != 0) == decided) {
				rows.add(row(application(audit), audit));
			}
		}
		JsonObject data = new JsonObject();
		data.add("audit_list", page(rows, "flow_audit_id", p.getOrDefault("max_audit_id", ""), p.getOrDefault("min_audit_id", "")));
		return new Reply(0, data);
	}

	/** The request's form values, project and history: started, then each decision in order. */
	private Reply info(String key, JsonObject a) {
		JsonArray history = new JsonArray();
		history.add(step(OfficeServer.str(a, "member_id"), addDate(a), "发起了申请", 0));
		for (JsonElement e : server.table("audits")) {
			if (OfficeServer.str(e, "flow_action_id").equals(OfficeServer.str(a, "flow_action_id")) && e.getAsJsonObject().get("active").getAsInt() != 0) {
				history.add(step(OfficeServer.str(e, "member_id"), OfficeServer.str(e, "add_date"), OfficeServer.str(e, "content"), e.getAsJsonObject().get("active").getAsInt()));
			}
		}
		JsonObject info = new JsonObject();
		info.add("all_content", history);
		info.add("content", a.get("content"));
		info.add("project_name", a.get("project_name"));
		JsonObject data = new JsonObject();
		data.add(key, info);
		return new Reply(0, data);
	}

	private JsonObject step(String member, String date, String content, int type) {
		JsonObject name = new JsonObject();
		name.add("member_name", server.member(member).get("member_name"));
		JsonObject step = new JsonObject();
		step.addProperty("content", content);
		step.addProperty("add_date", date);
		step.add("member_id_info", name);
		step.addProperty("type_id", type);
		return step;
	}

	private Reply approve(Map<String, String> p, JsonObject me) {
		JsonObject audit = server.find("audits", "flow_audit_id", p.getOrDefault("flow_audit_id", ""));
		if (audit == null || !OfficeServer.str(audit, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(audit == null ? OfficeServer.NOT_FOUND : NOT_YOUR_AUDIT, "");
		}
		if (audit.get("active").getAsInt() != 0) {
			return new Reply(ALREADY_DECIDED, "");
		}
		int active = Integer.parseInt(p.getOrDefault("active", "1"));
		audit.addProperty("active", active);
		audit.addProperty("content", p.getOrDefault("content", ""));
		audit.addProperty("add_date", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		JsonObject a = application(audit);
		int level = a.get("level").getAsInt();
		boolean everyone = level(a, level).get("type").getAsInt() == 1;
		List<JsonElement> waiting = new ArrayList<JsonElement>();
		for (JsonElement e : server.table("audits")) {
			if (OfficeServer.str(e, "flow_action_id").equals(OfficeServer.str(a, "flow_action_id")) && e.getAsJsonObject().get("active").getAsInt() == 0) {
				waiting.add(e);
			}
		}
		if (active == 1 && everyone && !waiting.isEmpty()) {
			return new Reply(0, "");
		}
		waiting.forEach(server.table("audits")::remove);
		JsonObject m = new JsonObject();
		m.addProperty("add_date", addDate(a));
		m.add("title", a.getAsJsonObject("content").get("title"));
		if (active != 1) {
			a.addProperty("status", active);
			server.addMessage(OfficeServer.str(a, "member_id"), 11, active == 2 ? 24 : 56, m);
		} else if (level < keys(a).size()) {
			a.addProperty("level", level + 1);
			ask(a);
		} else {
			a.addProperty("level", level + 1);
			a.addProperty("status", 1);
			server.addMessage(OfficeServer.str(a, "member_id"), 11, 23, m);
		}
		return new Reply(0, "");
	}
}
