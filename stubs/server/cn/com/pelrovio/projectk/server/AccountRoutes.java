/*
 * Stand-in for the office server's account endpoints: registering a company or team (auth code,
 * company form, invited members, leaders, apps) and resetting a forgotten password. There is no
 * SMS here: an auth code is kept per mobile number (see OfficeServer.authCode).
 */
package cn.com.pelrovio.projectk.server;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.pelrovio.projectk.http.HttpAddress;

class AccountRoutes {

	static final int WRONG_CODE = 11701;
	static final int ACCOUNT_TAKEN = 11702;
	static final int UNKNOWN_MOBILE = 11703;
	static final int NOT_ADMIN = 11704;
	static final int OPENED = 11705;
	static final int PASSWORDS_DIFFER = 11706;

	private final OfficeServer server;
	private final Random random = new Random();

	AccountRoutes(OfficeServer server) {
		this.server = server;
		server.seed("account-seed.json");
		server.openRoute(HttpAddress.REGISTER_GETAUTHCODE, (p, me) -> newCode(p.get("mobile")));
		server.openRoute(HttpAddress.REGISTER_AUTH, (p, me) -> checkCode(p));
		server.openRoute(HttpAddress.REGISTER_DO, (p, me) -> register(p));
		server.route(HttpAddress.REGISTER_UPLOADMEMBERS, this::uploadMembers);
		server.route(HttpAddress.REGISTER_SETLEADER, this::setLeaders);
		server.route(HttpAddress.REGISTER_GETOFTWARE, this::apps);
		server.route(HttpAddress.REGISTER_OPENOFTWARE, this::openApps);
		server.openRoute(HttpAddress.MODIFYPW_GETAUTHCODE, (p, me) -> server.find("members", "mobile", p.getOrDefault("mobile", "")) == null
				? new OfficeServer.Reply(UNKNOWN_MOBILE, "") : newCode(p.get("mobile")));
		server.openRoute(HttpAddress.MODIFYPW_AUTH, this::checkCodeForReset);
		server.openRoute(HttpAddress.MODIFYPW_SETPW, this::setPassword);
	}

	/** Keeps a new four-digit code for the mobile (as the SMS would carry it). */
	private OfficeServer.Reply newCode(String mobile) {
		JsonObject row = server.find("auth_codes", "mobile", mobile);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("mobile", mobile);
			server.table("auth_codes").add(row);
		}
		row.addProperty("code", String.valueOf(1000 + random.nextInt(9000)));
		row.remove("pass");
		return new OfficeServer.Reply(0, "");
	}

	/** A right code gives a pass for the next step. */
	private OfficeServer.Reply checkCode(Map<String, String> p) {
		JsonObject row = server.find("auth_codes", "mobile", p.getOrDefault("mobile", ""));
		if (row == null || !OfficeServer.str(row, "code").equals(p.get("code"))) {
			return new OfficeServer.Reply(WRONG_CODE, "");
		}
		row.addProperty("pass", UUID.randomUUID().toString().replace("-", ""));
		JsonObject data = new JsonObject();
		data.add("pass", row.get("pass"));
		return new OfficeServer.Reply(0, data);
	}

	/** The mobile that a pass was given for, or null. */
	private String mobileOf(String pass) {
		JsonObject row = pass == null || pass.isEmpty() ? null : server.find("auth_codes", "pass", pass);
		return row == null ? null : OfficeServer.str(row, "mobile");
	}

	/** A new company (or team) with its first member, who is its admin. */
	private OfficeServer.Reply register(Map<String, String> p) {
		String mobile = mobileOf(p.get("pass"));
		if (mobile == null) {
			return new OfficeServer.Reply(WRONG_CODE, "");
		}
		if (server.find("members", "account", p.get("account")) != null) {
			return new OfficeServer.Reply(ACCOUNT_TAKEN, "");
		}
		if (!p.getOrDefault("password", "").equals(p.get("confirm_password"))) {
			return new OfficeServer.Reply(PASSWORDS_DIFFER, "");
		}
		String companyId = String.valueOf(server.nextId("companies", "company_id"));
		String memberId = String.valueOf(server.nextId("members", "member_id"));
		JsonObject company = new JsonObject();
		company.addProperty("company_id", companyId);
		company.addProperty("company_name", p.get("company_name"));
		company.addProperty("company_type", p.get("company_type"));
		company.add("installed", new JsonArray());
		JsonArray admins = new JsonArray();
		admins.add(memberId);
		company.add("admins", admins);
		company.add("track", server.state.getAsJsonArray("companies").get(1).getAsJsonObject().get("track"));
		server.table("companies").add(company);
		JsonObject department = new JsonObject();
		department.addProperty("department_id", String.valueOf(server.nextId("departments", "department_id")));
		department.addProperty("company_id", companyId);
		department.addProperty("department_name", p.get("company_name"));
		server.table("departments").add(department);
		server.table("members").add(newMember(memberId, company, department, p.get("account"), p.get("member_name"), mobile, p.get("password")));
		server.find("members", "member_id", memberId).addProperty("email", p.get("email"));
		return new OfficeServer.Reply(0, "");
	}

	private JsonObject newMember(String id, JsonObject company, JsonObject department, String account, String name, String mobile, String password) {
		JsonObject m = server.state.getAsJsonArray("members").get(0).getAsJsonObject().deepCopy();
		m.addProperty("member_id", id);
		m.add("company_id", company.get("company_id"));
		m.add("department_id", department.get("department_id"));
		m.addProperty("account", account);
		m.addProperty("email", "");
		m.addProperty("nickname", account);
		m.addProperty("member_name", name);
		m.addProperty("mobile", mobile);
		m.addProperty("password", password);
		m.addProperty("superior_id", "0");
		m.addProperty("position_name", "");
		m.addProperty("is_outwrok", 0);
		return m;
	}

	private boolean isAdmin(JsonObject me) {
		return server.company(me).getAsJsonArray("admins").contains(me.get("member_id"));
	}

	/**
	 * Invited members join the admin's company under their mobile as account, with no password
	 * yet: they set one through the forgotten-password steps.
	 */
	private OfficeServer.Reply uploadMembers(Map<String, String> p, JsonObject me) {
		if (!isAdmin(me)) {
			return new OfficeServer.Reply(NOT_ADMIN, "");
		}
		JsonObject department = server.find("departments", "department_id", OfficeServer.str(me, "department_id"));
		JsonArray added = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.getOrDefault("member_data", "[]")).getAsJsonArray()) {
			String mobile = OfficeServer.str(e, "mobile");
			JsonObject known = server.find("members", "mobile", mobile);
			if (known != null && OfficeServer.str(known, "company_id").equals(OfficeServer.str(me, "company_id"))) {
				continue;
			}
			String id = String.valueOf(server.nextId("members", "member_id"));
			server.table("members").add(newMember(id, server.company(me), department, mobile, OfficeServer.str(e, "member_name"), mobile, ""));
			added.add(id);
		}
		return new OfficeServer.Reply(0, added);
	}

	/** Sets each member's superior ("0": none); both must be of the admin's company. */
	private OfficeServer.Reply setLeaders(Map<String, String> p, JsonObject me) {
		if (!isAdmin(me)) {
			return new OfficeServer.Reply(NOT_ADMIN, "");
		}
		JsonArray data = JsonParser.parseString(p.getOrDefault("member_data", "[]")).getAsJsonArray();
		for (JsonElement e : data) {
			JsonObject m = server.member(OfficeServer.str(e, "member_id"));
			JsonObject leader = server.member(OfficeServer.str(e, "leader_id"));
			String company = OfficeServer.str(me, "company_id");
			if (m == null || !OfficeServer.str(m, "company_id").equals(company)
					|| !"0".equals(OfficeServer.str(e, "leader_id")) && (leader == null || !OfficeServer.str(leader, "company_id").equals(company))) {
				return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
			}
		}
		for (JsonElement e : data) {
			server.member(OfficeServer.str(e, "member_id")).addProperty("superior_id", OfficeServer.str(e, "leader_id"));
		}
		return new OfficeServer.Reply(0, "");
	}

	/** The apps that a company can open, each marked with whether this company has it. */
	private OfficeServer.Reply apps(Map<String, String> p, JsonObject me) {
		JsonArray installed = server.company(me).getAsJsonArray("installed");
		JsonArray rows = new JsonArray();
		for (JsonElement a : server.table("apps")) {
			JsonObject row = a.getAsJsonObject().deepCopy();
			boolean has = installed.contains(row.get("app_id"));
			row.add("company_id", me.get("company_id"));
			row.addProperty("installed", has ? "1" : "0");
			row.addProperty("status", has ? "1" : "0");
			rows.add(row);
		}
		return new OfficeServer.Reply(0, rows);
	}

	/** Opens one app (app_id) or, with install_all=1, every app the company lacks. */
	private OfficeServer.Reply openApps(Map<String, String> p, JsonObject me) {
		if (!isAdmin(me)) {
			return new OfficeServer.Reply(NOT_ADMIN, "");
		}
		JsonArray installed = server.company(me).getAsJsonArray("installed");
		boolean all = "1".equals(p.get("install_all"));
		JsonObject app = all ? null : server.find("apps", "app_id", p.getOrDefault("app_id", ""));
		if (!all && app == null) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		if (!all && installed.contains(app.get("app_id"))) {
			return new OfficeServer.Reply(OPENED, "");
		}
		for (JsonElement a : server.table("apps")) {
			JsonElement id = a.getAsJsonObject().get("app_id");
			if ((all || a.equals(app)) && !installed.contains(id)) {
				installed.add(id);
			}
		}
		return new OfficeServer.Reply(0, "");
	}

	/** A right code gives a pass and the accounts (one per company) of that mobile. */
	private OfficeServer.Reply checkCodeForReset(Map<String, String> p, JsonObject none) {
		OfficeServer.Reply reply = checkCode(p);
		if (reply.code != 0) {
			return reply;
		}
		JsonArray companies = new JsonArray();
		for (JsonElement m : server.table("members")) {
			if (OfficeServer.str(m, "mobile").equals(p.get("mobile"))) {
				JsonObject row = new JsonObject();
				row.add("member_id", m.getAsJsonObject().get("member_id"));
				row.addProperty("company_name", OfficeServer.str(server.company(m.getAsJsonObject()), "company_name"));
				companies.add(row);
			}
		}
		((JsonObject) reply.data).add("company_list", companies);
		return reply;
	}

	/** Sets the password of the accounts named, which must be of the mobile that the pass was given for. */
	private OfficeServer.Reply setPassword(Map<String, String> p, JsonObject none) {
		String mobile = mobileOf(p.get("pass"));
		if (mobile == null) {
			return new OfficeServer.Reply(WRONG_CODE, "");
		}
		if (!p.getOrDefault("password", "").equals(p.get("confirm_password"))) {
			return new OfficeServer.Reply(PASSWORDS_DIFFER, "");
		}
		String[] ids = p.getOrDefault("member_ids", "").split(",");
		for (String id : ids) {
			JsonObject m = server.member(id);
			if (m == null || !OfficeServer.str(m, "mobile").equals(mobile)) {
				return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
			}
		}
		for (String id : ids) {
			server.member(id).addProperty("password", p.get("password"));
		}
		server.find("auth_codes", "pass", p.get("pass")).remove("pass");
		return new OfficeServer.Reply(0, "");
	}
}
