/*
 * Fixed assets (home grid entry 22) on the office server stand-in. The state: the company's asset
 * types, its goods (each free, in a member's use, or scrapped) and the flows on them (1 take, 2
 * return, 3 transfer, 4 scrap), each with its approvers' audits. A take application reserves a free
 * asset of the chosen sub-type and waits for the applicant's superior (or, lacking one, the
 * company's first admin); approved, the asset is the applicant's; refused, it stays free. Seeded
 * dates are days counted from the day the stand-in started.
 */
package cn.com.pelrovio.projectk.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class AssetsRoutes {

	/** The audit was decided already, or its flow has ended. */
	static final int DECIDED = 40301;
	/** No free asset of the sub-type asked for. */
	static final int NONE_FREE = 40302;
	/** Rows of GET_AUDIT_RECORD per page. */
	static final int PER_PAGE = 5;
	private static final String[] FLOWS = { "", "领用", "归还", "转移", "报废" };
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final OfficeServer server;

	AssetsRoutes(OfficeServer server) {
		this.server = server;
		server.seed("assets-seed.json");
		for (JsonElement g : server.table("goods")) {
			if (g.getAsJsonObject().has("use_day")) {
				g.getAsJsonObject().addProperty("use_date", day(g, "use_day"));
			}
		}
		for (JsonElement f : server.table("asset_flows")) {
			JsonObject flow = f.getAsJsonObject();
			flow.addProperty("add_time", day(flow, "day") + " 09:30");
			if (flow.has("return_days")) {
				flow.addProperty("return_date", server.today.plusDays(flow.get("day").getAsLong() + flow.get("return_days").getAsLong()).toString());
			}
			for (JsonElement a : flow.getAsJsonArray("audits")) {
				if (a.getAsJsonObject().has("day")) {
					a.getAsJsonObject().addProperty("add_date", day(a, "day") + " 10:00");
				}
			}
		}
		server.route(HttpAddress.GET_MY_DEVICES, this::myDevices);
		server.route(HttpAddress.GET_ASSET_TYPE, (p, me) -> data("types", server.ofCompany("asset_types", me)));
		server.route(HttpAddress.NEWAPPLY, this::newApply);
		server.route(HttpAddress.GET_APPLY_RECORD, (p, me) -> records(me, 1));
		server.route(HttpAddress.GET_RETURN_RECORD, (p, me) -> records(me, 2));
		server.route(HttpAddress.GET_TRANSFER_RECORD, (p, me) -> records(me, 3));
		server.route(HttpAddress.GET_SCRAP_RECORD, (p, me) -> records(me, 4));
		server.route(HttpAddress.GET_AUDIT_RECORD, this::auditRecords);
		server.route(HttpAddress.APPLY_DO, this::decide);
		server.route(HttpAddress.GET_MY_UNDERLING, this::underlings);
	}

	private String day(JsonElement row, String key) {
		return server.today.plusDays(row.getAsJsonObject().get(key).getAsLong()).toString();
	}

	private static Reply data(String key, JsonElement value) {
		JsonObject data = new JsonObject();
		data.add(key, value);
		return new Reply(0, data);
	}

	private static int num(JsonElement row, String key) {
		return row.getAsJsonObject().get(key).getAsInt();
	}

	/** A member's name ("" for none). */
	private String name(String memberId) {
		JsonObject m = server.member(memberId);
		return m == null ? "" : OfficeServer.str(m, "member_name");
	}

	private JsonObject goods(int goodsId) {
		return server.find("goods", "goods_id", String.valueOf(goodsId));
	}

	/** The type and the sub-type rows of a sub-type id in a company, or null. */
	private JsonObject[] subtype(String companyId, int subtypeId) {
		for (JsonElement t : server.table("asset_types")) {
			for (JsonElement s : t.getAsJsonObject().getAsJsonArray("subtypes")) {
				if (OfficeServer.str(t, "company_id").equals(companyId) && num(s, "subtype_id") == subtypeId) {
					return new JsonObject[] { t.getAsJsonObject(), s.getAsJsonObject() };
				}
			}
		}
		return null;
	}

	/** 0 while an approver has yet to decide, 1 when all approved, 2 when one refused. */
	private static int active(JsonObject flow) {
		int active = 1;
		for (JsonElement a : flow.getAsJsonArray("audits")) {
			if (num(a, "status") == 2) {
				return 2;
			}
			active = num(a, "status") == 0 ? 0 : active;
		}
		return active;
	}

	/** Flows of the company, newest first. */
	private List<JsonObject> flows(JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement f : server.ofCompany("asset_flows", me)) {
			rows.add(f.getAsJsonObject());
		}
		rows.sort(Comparator.comparing((JsonObject f) -> OfficeServer.str(f, "add_time")).thenComparing(f -> num(f, "flow_id")).reversed());
		return rows;
	}

	/** A goods row as the lists read it: names of its type and sub-type, and the flow it waits in. */
	private JsonObject goodsView(JsonObject g) {
		JsonObject v = g.deepCopy();
		JsonObject[] t = subtype(OfficeServer.str(g, "company_id"), num(g, "subtype_id"));
		v.addProperty("type_id", num(t[0], "type_id"));
		v.addProperty("type", OfficeServer.str(t[0], "name"));
		v.addProperty("subtype", OfficeServer.str(t[1], "name"));
		v.addProperty("use_member_id", num(g, "use_member_id"));
		v.addProperty("member_name", name(OfficeServer.str(g, "use_member_id")));
		int inFlow = 0;
		for (JsonElement f : server.table("asset_flows")) {
			if (num(f, "goods_id") == num(g, "goods_id") && num(f, "flow_type") > 1 && active(f.getAsJsonObject()) == 0) {
				inFlow = num(f, "flow_type");
			}
		}
		v.addProperty("in_flow", inFlow);
		return v;
	}

	/** A flow as the record lists read it; auditId is the audit of the one who looks (0: the pending one). */
	private JsonObject flowView(JsonObject flow, int auditId) {
		JsonObject v = goodsView(goods(num(flow, "goods_id")));
		int active = active(flow);
		v.addProperty("flow_action_id", num(flow, "flow_id"));
		v.addProperty("flow_type", num(flow, "flow_type"));
		v.addProperty("flow_type_id", num(flow, "flow_type"));
		v.addProperty("active", active);
		v.addProperty("flow_active", active);
		v.addProperty("member_id", num(flow, "member_id"));
		v.addProperty("member_name", name(OfficeServer.str(flow, "member_id")));
		if (flow.has("t_member_id")) {
			v.addProperty("t_member_name", name(OfficeServer.str(flow, "t_member_id")));
		}
		v.addProperty("add_time", OfficeServer.str(flow, "add_time"));
		v.addProperty("remark", OfficeServer.str(flow, "remark"));
		JsonObject content = new JsonObject();
		content.addProperty("is_long", flow.has("is_long") ? num(flow, "is_long") : 1);
		content.addProperty("remark", OfficeServer.str(flow, "remark"));
		content.addProperty("return_date", OfficeServer.str(flow, "return_date"));
		v.addProperty("content", content.toString());
		JsonArray contents = new JsonArray();
		JsonObject process = new JsonObject();
		for (JsonElement a : flow.getAsJsonArray("audits")) {
			String by = name(OfficeServer.str(a, "member_id"));
			if (num(a, "status") != 0) {
				JsonObject said = new JsonObject();
				said.addProperty("member_id", num(a, "member_id"));
				said.addProperty("member_name", by);
				said.addProperty("content", OfficeServer.str(a, "content"));
				said.addProperty("add_date", OfficeServer.str(a, "add_date"));
				said.addProperty("type", num(a, "status"));
				contents.add(said);
			} else if (auditId == 0) {
				v.addProperty("flow_audit_id", num(a, "flow_audit_id"));
			}
			String level = OfficeServer.str(a, "level");
			if (!process.has(level)) {
				JsonObject step = new JsonObject();
				step.addProperty("type", num(a, "level"));
				step.add("audit_members", new JsonArray());
				process.add(level, step);
			}
			JsonObject member = new JsonObject();
			member.addProperty("id", num(a, "flow_audit_id"));
			member.addProperty("member_id", num(a, "member_id"));
			member.addProperty("name", by);
			member.addProperty("status", num(a, "status"));
			process.getAsJsonObject(level).getAsJsonArray("audit_members").add(member);
		}
		if (auditId != 0) {
			v.addProperty("flow_audit_id", auditId);
		}
		v.add("contents", contents);
		v.add("audit_process", process);
		return v;
	}

	private Reply myDevices(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement g : server.ofCompany("goods", me)) {
			if (OfficeServer.str(g, "use_member_id").equals(OfficeServer.str(me, "member_id"))) {
				rows.add(goodsView(g.getAsJsonObject()));
			}
		}
		return data("goods_list", rows);
	}

	/** One's own flows of a type (1 take, 2 return, 3 transfer, 4 scrap), newest first. */
	private Reply records(JsonObject me, int type) {
		JsonArray rows = new JsonArray();
		for (JsonObject f : flows(me)) {
			if (num(f, "flow_type") == type && OfficeServer.str(f, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				rows.add(flowView(f, 0));
			}
		}
		return data("flow_list", rows);
	}

	/** status 0: the flows waiting for one's decision; 1: those one decided. Pages of PER_PAGE from page 1. */
	private Reply auditRecords(Map<String, String> p, JsonObject me) {
		boolean decided = "1".equals(p.get("status"));
		int page = Integer.parseInt(p.getOrDefault("page", "1"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : flows(me)) {
			for (JsonElement a : f.getAsJsonArray("audits")) {
				boolean open = num(a, "status") == 0 && active(f) == 0;
				if (OfficeServer.str(a, "member_id").equals(OfficeServer.str(me, "member_id")) && (decided ? num(a, "status") != 0 : open)) {
					rows.add(flowView(f, num(a, "flow_audit_id")));
				}
			}
		}
		Map<String, String> window = Map.of("offset", String.valueOf((page - 1) * PER_PAGE), "per_page", String.valueOf(PER_PAGE));
		return data("audit_list", OfficeServer.page(rows, window));
	}

	/** Takes an asset: reserves a free one of the sub-type and asks the approver. */
	private Reply newApply(Map<String, String> p, JsonObject me) {
		String companyId = OfficeServer.str(me, "company_id");
		int subtypeId = Integer.parseInt(p.getOrDefault("subtype_id", "0"));
		JsonObject[] type = subtype(companyId, subtypeId);
		if (type == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject free = null;
		for (JsonElement g : server.ofCompany("goods", me)) {
			boolean reserved = false;
			for (JsonElement f : server.table("asset_flows")) {
				reserved |= num(f, "goods_id") == num(g, "goods_id") && num(f, "flow_type") == 1 && active(f.getAsJsonObject()) == 0;
			}
			if (free == null && num(g, "subtype_id") == subtypeId && "0".equals(OfficeServer.str(g, "use_member_id")) && !g.getAsJsonObject().has("scrapped") && !reserved) {
				free = g.getAsJsonObject();
			}
		}
		if (free == null) {
			return new Reply(NONE_FREE, "");
		}
		String approver = OfficeServer.str(me, "superior_id");
		if (server.member(approver) == null) {
			approver = server.company(me).getAsJsonArray("admins").get(0).getAsString();
		}
		int auditId = 1;
		for (JsonElement f : server.table("asset_flows")) {
			for (JsonElement a : f.getAsJsonObject().getAsJsonArray("audits")) {
				auditId = Math.max(auditId, num(a, "flow_audit_id") + 1);
			}
		}
		JsonObject audit = new JsonObject();
		audit.addProperty("flow_audit_id", auditId);
		audit.addProperty("member_id", approver);
		audit.addProperty("level", 1);
		audit.addProperty("status", 0);
		JsonObject flow = new JsonObject();
		flow.addProperty("flow_id", server.nextId("asset_flows", "flow_id"));
		flow.addProperty("company_id", companyId);
		flow.addProperty("flow_type", 1);
		flow.addProperty("member_id", OfficeServer.str(me, "member_id"));
		flow.add("goods_id", free.get("goods_id"));
		flow.addProperty("remark", p.getOrDefault("remark", ""));
		flow.addProperty("is_long", "1".equals(p.get("is_long")) ? 1 : 0);
		flow.addProperty("return_date", p.getOrDefault("return_date", ""));
		flow.addProperty("add_time", LocalDateTime.now().format(MINUTE));
		flow.add("audits", new JsonArray());
		flow.getAsJsonArray("audits").add(audit);
		server.table("asset_flows").add(flow);
		JsonObject message = new JsonObject();
		message.addProperty("create_member_name", OfficeServer.str(me, "member_name"));
		message.addProperty("add_date", server.today.toString());
		message.addProperty("title", OfficeServer.str(type[1], "name") + "领用申请");
		message.addProperty("type", 59);
		server.addMessage(approver, 22, 59, message);
		return data("flow_id", flow.get("flow_id"));
	}

	/** An approver's decision (active 1 approve, 2 refuse, with a comment); the last approval carries the flow out. */
	private Reply decide(Map<String, String> p, JsonObject me) {
		int active = "2".equals(p.get("active")) ? 2 : "1".equals(p.get("active")) ? 1 : 0;
		for (JsonElement f : server.ofCompany("asset_flows", me)) {
			JsonObject flow = f.getAsJsonObject();
			for (JsonElement a : flow.getAsJsonArray("audits")) {
				if (!OfficeServer.str(a, "flow_audit_id").equals(p.get("flow_audit_id")) || !OfficeServer.str(a, "member_id").equals(OfficeServer.str(me, "member_id")) || active == 0) {
					continue;
				}
				if (num(a, "status") != 0 || active(flow) != 0) {
					return new Reply(DECIDED, "");
				}
				a.getAsJsonObject().addProperty("status", active);
				a.getAsJsonObject().addProperty("content", p.getOrDefault("content", ""));
				a.getAsJsonObject().addProperty("add_date", LocalDateTime.now().format(MINUTE));
				carryOut(flow);
				return new Reply(0, "");
			}
		}
		return new Reply(OfficeServer.NOT_FOUND, "");
	}

	/** Once a flow has ended: the asset changes hands as the flow says, and the applicant hears of it. */
	private void carryOut(JsonObject flow) {
		int active = active(flow);
		if (active == 0) {
			return;
		}
		JsonObject g = goods(num(flow, "goods_id"));
		int type = num(flow, "flow_type");
		String title = OfficeServer.str(subtype(OfficeServer.str(flow, "company_id"), num(g, "subtype_id"))[1], "name") + FLOWS[type] + "申请";
		if (active == 1) {
			String user = type == 1 ? OfficeServer.str(flow, "member_id") : type == 3 ? OfficeServer.str(flow, "t_member_id") : "0";
			g.addProperty("use_member_id", user);
			g.addProperty("use_date", server.today.toString());
			if (type == 4) {
				g.addProperty("scrapped", true);
			}
			if (type == 3) {
				JsonObject got = new JsonObject();
				got.addProperty("member_name", name(OfficeServer.str(flow, "member_id")));
				got.addProperty("title", OfficeServer.str(g, "brand"));
				got.addProperty("type", 63);
				server.addMessage(user, 22, 63, got);
			}
		}
		JsonObject message = new JsonObject();
		message.addProperty("add_date", OfficeServer.str(flow, "add_time").substring(0, 10));
		message.addProperty("title", title);
		message.addProperty("type", active == 1 ? 57 : 58);
		server.addMessage(OfficeServer.str(flow, "member_id"), 22, active == 1 ? 57 : 58, message);
	}

	/** The members one leads (member_id "0": oneself) and the assets they use. */
	private Reply underlings(Map<String, String> p, JsonObject me) {
		String lead = "0".equals(p.getOrDefault("member_id", "0")) ? OfficeServer.str(me, "member_id") : p.get("member_id");
		JsonArray followers = new JsonArray();
		JsonArray goods = new JsonArray();
		for (JsonElement m : server.ofCompany("members", me)) {
			if (!OfficeServer.str(m, "superior_id").equals(lead)) {
				continue;
			}
			JsonObject follower = new JsonObject();
			follower.addProperty("member_id", num(m, "member_id"));
			follower.addProperty("member_name", OfficeServer.str(m, "member_name"));
			followers.add(follower);
			for (JsonElement g : server.ofCompany("goods", me)) {
				if (OfficeServer.str(g, "use_member_id").equals(OfficeServer.str(m, "member_id"))) {
					goods.add(goodsView(g.getAsJsonObject()));
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("followers", followers);
		data.add("goods_list", goods);
		return new Reply(0, data);
	}
}
