/*
 * Contacts and member selection: the company directory and its search, recent and frequent
 * contacts, the department tree and a department's members, groups and their members, external
 * (partner) contacts and new-contact requests. Seeded from contacts-seed.json: two sub-departments
 * of 研发部 with one member each (added to the office's tables), department leaders, groups and
 * their members, partners of other companies, contact requests (status 0 pending, 1 agreed,
 * 2 refused) and the phone contacts that members uploaded.
 */
package cn.com.pelrovio.projectk.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class ContactsRoutes {

	/** A request between the two already stands (pending or agreed). */
	static final int ALREADY_ASKED = 30001;
	/** The request was already agreed or refused. */
	static final int ALREADY_HANDLED = 30002;
	/** One's own company or oneself is no external contact. */
	static final int NOT_EXTERNAL = 30003;

	private final OfficeServer server;

	ContactsRoutes(OfficeServer server) {
		this.server = server;
		server.seed("contacts-seed.json");
		server.table("departments").addAll(server.state.remove("contacts_departments").getAsJsonArray());
		server.table("members").addAll(server.state.remove("contacts_members").getAsJsonArray());
		server.route(HttpAddress.SEARTECH_PERSON, this::search);
		server.route(HttpAddress.DEPARTMENT, this::departments);
		server.route(HttpAddress.DEPARTMENT_MENBER, this::departmentMembers);
		server.route(HttpAddress.GROUP_LIST, this::groups);
		server.route(HttpAddress.GROUP_LIST_MEMBERS, this::groupMembers);
		server.route(HttpAddress.GET_EXTERNAL_CONTACT, this::externalContacts);
		server.route(HttpAddress.CONTACT_AGREE_OR_CANCEL, this::agreeOrRefuse);
		server.route(HttpAddress.ADD_EXTERNAL_CONTACT, this::addExternal);
		server.route(HttpAddress.GL_ADDRESS + "api/contacts/upload_contact", this::uploadContacts);
	}

	/**
	 * The company's members: all of them; those matching keywords (name, nickname, mobile,
	 * position, department); or, with type "nearest" / "frequently", the ones that the member has
	 * dealt with (each letter sent, each mail sent naming them as to or cc), latest or most often first.
	 */
	private Reply search(Map<String, String> p, JsonObject me) {
		String type = p.getOrDefault("type", "");
		JsonArray rows = new JsonArray();
		if (type.equals("nearest") || type.equals("frequently")) {
			String id = OfficeServer.str(me, "member_id");
			Map<String, long[]> dealt = new LinkedHashMap<String, long[]>();
			for (JsonElement e : server.table("mails")) {
				JsonObject mail = e.getAsJsonObject();
				for (String kind : new String[] { "to", "cc" }) {
					if (OfficeServer.str(mail, "sender").equals(id) && !mail.has("draft") && mail.has(kind)) {
						for (JsonElement to : mail.getAsJsonArray(kind)) {
							deal(dealt, to.getAsString(), mail.get("create_time").getAsLong() * 1000);
						}
					}
				}
			}
			for (JsonElement letter : server.table("letters")) {
				if (OfficeServer.str(letter, "sender_member_id").equals(id)) {
					deal(dealt, OfficeServer.str(letter, "receiver_member_id"), letter.getAsJsonObject().get("send_time").getAsLong());
				}
			}
			List<String> log = new ArrayList<String>(dealt.keySet());
			Collections.reverse(log);
			Comparator<String> latest = Comparator.comparing((String c) -> dealt.get(c)[1]);
			log.sort((type.equals("nearest") ? latest : Comparator.comparing((String c) -> dealt.get(c)[0]).thenComparing(latest)).reversed());
			for (String contact : log) {
				JsonObject m = server.member(contact);
				if (m != null && OfficeServer.str(m, "company_id").equals(OfficeServer.str(me, "company_id"))) {
					rows.add(server.publicInfo(m));
				}
			}
			return new Reply(0, rows);
		}
		String keywords = p.getOrDefault("keywords", "").trim();
		for (JsonElement m : server.ofCompany("members", me)) {
			JsonObject info = server.publicInfo(m.getAsJsonObject());
			boolean hit = keywords.isEmpty();
			for (String key : new String[] { "member_name", "nickname", "mobile", "position_name", "department_name" }) {
				hit |= OfficeServer.str(info, key).contains(keywords);
			}
			if (hit) {
				rows.add(info);
			}
		}
		return new Reply(0, rows);
	}

	/** Counts one dealing with a contact ({times, latest time in ms}), the contact last dealt with last. */
	private static void deal(Map<String, long[]> dealt, String contact, long time) {
		long[] d = dealt.containsKey(contact) ? dealt.remove(contact) : new long[2];
		d[0]++;
		d[1] = Math.max(d[1], time);
		dealt.put(contact, d);
	}

	/** The company's department tree, each with its leader, level and whether it has members of its own. */
	private Reply departments(Map<String, String> p, JsonObject me) {
		return new Reply(0, subDepartments(me, p.getOrDefault("department_id", "0"), 1));
	}

	private JsonArray subDepartments(JsonObject me, String parentId, int level) {
		JsonArray rows = new JsonArray();
		for (JsonElement d : server.ofCompany("departments", me)) {
			String pid = OfficeServer.str(d, "department_pid");
			if (!(pid.isEmpty() ? "0" : pid).equals(parentId)) {
				continue;
			}
			String id = OfficeServer.str(d, "department_id");
			JsonObject leads = server.find("department_leaders", "department_id", id);
			JsonObject leader = leads == null ? null : server.member(OfficeServer.str(leads, "member_id"));
			boolean hasMembers = server.find("members", "department_id", id) != null;
			JsonObject row = new JsonObject();
			row.addProperty("company_id", Integer.parseInt(OfficeServer.str(d, "company_id")));
			row.addProperty("department_id", Integer.parseInt(id));
			row.addProperty("department_pid", Integer.parseInt(parentId));
			row.addProperty("department_order", rows.size() + 1);
			row.addProperty("department_name", OfficeServer.str(d, "department_name"));
			row.addProperty("department_leader_id", leader == null ? 0 : leader.get("member_id").getAsInt());
			row.addProperty("department_leader_name", leader == null ? "" : OfficeServer.str(leader, "member_name"));
			row.addProperty("is_department_member", hasMembers ? 1 : 0);
			row.addProperty("deep_level", level);
			row.add("childs", subDepartments(me, id, level + 1));
			rows.add(row);
		}
		return rows;
	}

	/** The members of one department of one's company. */
	private Reply departmentMembers(Map<String, String> p, JsonObject me) {
		String id = p.getOrDefault("department_id", "");
		JsonObject d = server.find("departments", "department_id", id);
		if (d == null || !OfficeServer.str(d, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement m : server.ofCompany("members", me)) {
			if (OfficeServer.str(m, "department_id").equals(id)) {
				rows.add(server.publicInfo(m.getAsJsonObject()));
			}
		}
		return new Reply(0, rows);
	}

	/** The company's groups: group_type 0 project teams, 1 interest groups, 2 both; group_owner 2 only those one belongs to. */
	private Reply groups(Map<String, String> p, JsonObject me) {
		String type = p.getOrDefault("group_type", "2");
		boolean mine = "2".equals(p.get("group_owner"));
		JsonArray rows = new JsonArray();
		for (JsonElement g : server.ofCompany("groups", me)) {
			if (!type.equals("2") && !type.equals(OfficeServer.str(g, "group_type"))
					|| mine && !inGroup(OfficeServer.str(g, "group_id"), OfficeServer.str(me, "member_id"))) {
				continue;
			}
			JsonObject row = g.getAsJsonObject().deepCopy();
			row.addProperty("group_leader_name", OfficeServer.str(server.member(OfficeServer.str(g, "group_leader")), "member_name"));
			rows.add(row);
		}
		return new Reply(0, rows);
	}

	private boolean inGroup(String groupId, String memberId) {
		for (JsonElement gm : server.table("group_members")) {
			if (OfficeServer.str(gm, "group_id").equals(groupId) && OfficeServer.str(gm, "member_id").equals(memberId)) {
				return true;
			}
		}
		return false;
	}

	/** The members of one group of one's company, its leader marked. */
	private Reply groupMembers(Map<String, String> p, JsonObject me) {
		JsonObject g = server.find("groups", "group_id", p.getOrDefault("group_id", ""));
		if (g == null || !OfficeServer.str(g, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement gm : server.table("group_members")) {
			if (OfficeServer.str(gm, "group_id").equals(OfficeServer.str(g, "group_id"))) {
				JsonObject info = server.publicInfo(server.member(OfficeServer.str(gm, "member_id")));
				info.addProperty("group_leader", OfficeServer.str(gm, "member_id").equals(OfficeServer.str(g, "group_leader")) ? 1 : 0);
				rows.add(info);
			}
		}
		return new Reply(0, rows);
	}

	/** A person by id, as an external contact sees them: a member of any company, or a partner. */
	private JsonObject person(String id) {
		JsonObject m = server.member(id);
		if (m == null) {
			JsonObject partner = server.find("partners", "member_id", id);
			return partner == null ? null : partner.deepCopy();
		}
		JsonObject info = server.publicInfo(m);
		info.addProperty("company_name", OfficeServer.str(server.company(m), "company_name"));
		return info;
	}

	private JsonObject contact(JsonObject person, JsonObject me, String ownerId, int status, int type, String localName) {
		JsonObject c = new JsonObject();
		for (String key : new String[] { "member_id", "company_id", "company_name", "department_name", "member_name", "mobile", "email", "avatar" }) {
			c.addProperty(key, OfficeServer.str(person, key));
		}
		c.addProperty("owner_id", ownerId);
		c.addProperty("owner_company_id", OfficeServer.str(me, "company_id"));
		c.addProperty("stauts", status);
		c.addProperty("type", type);
		c.addProperty("local_name", localName);
		return c;
	}

	/** The request between me and another person, or null. */
	private JsonObject requestWith(JsonObject me, String other) {
		String id = OfficeServer.str(me, "member_id");
		for (JsonElement r : server.table("contact_requests")) {
			String owner = OfficeServer.str(r, "owner_id");
			String to = OfficeServer.str(r, "member_id");
			if (owner.equals(id) && to.equals(other) || owner.equals(other) && to.equals(id)) {
				return r.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * type 0: one's external contacts (agreed requests either way). type 1: the requests one sent or
	 * got (newest first, refused ones left out), then the people of other companies whose mobile is
	 * among one's uploaded phone contacts and who are no contact yet (type 2, to add).
	 */
	private Reply externalContacts(Map<String, String> p, JsonObject me) {
		String id = OfficeServer.str(me, "member_id");
		boolean requests = "1".equals(p.get("type"));
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement r : server.table("contact_requests")) {
			int status = r.getAsJsonObject().get("status").getAsInt();
			if ((OfficeServer.str(r, "owner_id").equals(id) || OfficeServer.str(r, "member_id").equals(id)) && (requests ? status != 2 : status == 1)) {
				mine.add(r.getAsJsonObject());
			}
		}
		mine.sort(Comparator.comparing((JsonObject r) -> r.get("request_id").getAsInt()).reversed());
		JsonArray rows = new JsonArray();
		for (JsonObject r : mine) {
			String other = OfficeServer.str(r, "owner_id").equals(id) ? OfficeServer.str(r, "member_id") : OfficeServer.str(r, "owner_id");
			rows.add(contact(person(other), me, OfficeServer.str(r, "owner_id"), r.get("status").getAsInt(), requests ? 1 : 0, ""));
		}
		for (JsonElement pc : requests ? server.table("phone_contacts") : new JsonArray()) {
			if (!OfficeServer.str(pc, "owner_id").equals(id)) {
				continue;
			}
			for (JsonElement someone : allPeople()) {
				if (OfficeServer.str(someone, "mobile").equals(OfficeServer.str(pc, "mobile"))
						&& !OfficeServer.str(someone, "company_id").equals(OfficeServer.str(me, "company_id"))
						&& requestWith(me, OfficeServer.str(someone, "member_id")) == null) {
					rows.add(contact(person(OfficeServer.str(someone, "member_id")), me, id, 0, 2, OfficeServer.str(pc, "member_name")));
				}
			}
		}
		return new Reply(0, rows);
	}

	private JsonArray allPeople() {
		JsonArray all = server.table("members").deepCopy();
		all.addAll(server.table("partners"));
		return all;
	}

	/** Agrees to (type 0) or refuses (type 1) the pending request that member_id sent me. */
	private Reply agreeOrRefuse(Map<String, String> p, JsonObject me) {
		JsonObject r = requestWith(me, p.getOrDefault("member_id", ""));
		if (r == null || !OfficeServer.str(r, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (r.get("status").getAsInt() != 0) {
			return new Reply(ALREADY_HANDLED, "");
		}
		r.addProperty("status", "1".equals(p.get("type")) ? 2 : 1);
		return new Reply(0, "");
	}

	/** Asks a person of another company (member_id of company_id) to become my external contact. */
	private Reply addExternal(Map<String, String> p, JsonObject me) {
		String other = p.getOrDefault("member_id", "");
		JsonObject person = person(other);
		if (person == null || !OfficeServer.str(person, "company_id").equals(p.get("company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		if (OfficeServer.str(person, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(NOT_EXTERNAL, "");
		}
		JsonObject r = requestWith(me, other);
		if (r != null && r.get("status").getAsInt() != 2) {
			return new Reply(ALREADY_ASKED, "");
		}
		if (r == null) {
			r = new JsonObject();
			r.addProperty("request_id", server.nextId("contact_requests", "request_id"));
			server.table("contact_requests").add(r);
		}
		r.addProperty("owner_id", OfficeServer.str(me, "member_id"));
		r.addProperty("member_id", other);
		r.addProperty("status", 0);
		return new Reply(0, "");
	}

	/** Keeps the phone contacts that a member uploads (contact_data = [{member_name, mobile}]), in place of the earlier ones. */
	private Reply uploadContacts(Map<String, String> p, JsonObject me) {
		JsonArray data = JsonParser.parseString(p.getOrDefault("contact_data", "[]")).getAsJsonArray();
		server.table("phone_contacts").asList().removeIf(pc -> OfficeServer.str(pc, "owner_id").equals(OfficeServer.str(me, "member_id")));
		for (JsonElement c : data) {
			JsonObject row = c.getAsJsonObject().deepCopy();
			row.addProperty("owner_id", OfficeServer.str(me, "member_id"));
			server.table("phone_contacts").add(row);
		}
		return new Reply(0, data.size());
	}
}
