/*
 * Mail (微邮): each member's inbox (tab 0), sent box (tab 1) and drafts (tab 2), a mail's detail
 * (reading marks it read), deleting from one's own box, sending with attachments and saving a
 * draft. A mail keeps its sender, subject, HTML content, time, attachments and recipients by kind
 * (members, departments with their sub-departments, groups, external contacts, each as "to" or
 * "cc"); a box row puts one mail in one member's box, and its id is the micromail_id the app
 * sees. Sending gives every member reached (departments and groups expanded, the sender left
 * out) an unread inbox row and a feed message (app 6, type 9), and the sender a sent row;
 * external contacts (partners, or members of another company whose contact request with the
 * sender is agreed) are named on the mail only. Seeded from mail-seed.json: mails delivered the
 * same way at the first request (day counted from the day the stand-in started, read_by marks
 * them read, draft keeps it in the sender's drafts) and attachment files served back.
 */
package cn.com.pelrovio.projectk.server;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class MailRoutes {

	/** No such mail in one's box (deleted already, another member's, or in another box). */
	static final int NO_MAIL = 12501;
	/** A recipient (member, department or group) that one's company doesn't have. */
	static final int NO_RECIPIENT = 12502;

	private static final String[] KINDS = { "to", "cc", "to_departments", "cc_departments", "to_groups", "cc_groups", "to_outside", "cc_outside" };
	private static final String[] PARAMS = { "send_to_ids", "cc_ids", "send_department_ids", "cc_department_ids", "send_group_ids", "cc_group_ids", "send_outside_ids", "cc_outside_ids" };

	private final OfficeServer server;
	private boolean delivered;

	MailRoutes(OfficeServer server) {
		this.server = server;
		server.seed("mail-seed.json");
		for (JsonElement mail : server.table("mails")) {
			mail.getAsJsonObject().addProperty("create_time", OfficeServer.seconds(server.today.plusDays(mail.getAsJsonObject().get("day").getAsLong()), OfficeServer.str(mail, "time")));
		}
		for (JsonElement f : server.table("mail_files")) {
			server.putFile(OfficeServer.str(f, "name"), OfficeServer.str(f, "text").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		server.route(HttpAddress.WEIYOU_LIST, (p, me) -> seeded(() -> list(p, me)));
		server.route(HttpAddress.WEIYOU_DETIAL, (p, me) -> seeded(() -> detail(p, me)));
		server.route(HttpAddress.WEIYOU_DELETE, (p, me) -> seeded(() -> delete(p, me)));
		server.route(HttpAddress.WEIYOU_SEND, (p, me) -> seeded(() -> send(p, me, false)));
		server.route(HttpAddress.WEIYOU_SAVEDRAFT, (p, me) -> seeded(() -> send(p, me, true)));
	}

	/** Delivers the seed mails once, at the first request, when every area's members and groups are there. */
	private synchronized Reply seeded(java.util.function.Supplier<Reply> handler) {
		if (!delivered) {
			delivered = true;
			List<JsonElement> seeds = new ArrayList<JsonElement>();
			server.table("mails").forEach(seeds::add);
			for (JsonElement e : seeds) {
				JsonObject mail = e.getAsJsonObject();
				JsonArray readBy = mail.has("read_by") ? mail.getAsJsonArray("read_by") : new JsonArray();
				if (mail.has("draft")) {
					box(mail, OfficeServer.str(mail, "sender"), 2, false, true);
					continue;
				}
				deliver(mail, false);
				for (JsonElement b : server.table("mail_boxes")) {
					if (OfficeServer.str(b, "mail_id").equals(OfficeServer.str(mail, "mail_id")) && readBy.contains(b.getAsJsonObject().get("member_id"))) {
						b.getAsJsonObject().addProperty("is_read", 1);
					}
				}
			}
		}
		return handler.get();
	}

	/** Puts the mail in a member's box. */
	private JsonObject box(JsonObject mail, String memberId, int tab, boolean cc, boolean read) {
		JsonObject row = new JsonObject();
		row.addProperty("box_id", server.nextId("mail_boxes", "box_id"));
		row.add("mail_id", mail.get("mail_id"));
		row.addProperty("member_id", memberId);
		row.addProperty("tab", tab);
		row.addProperty("is_cc", cc ? 1 : 0);
		row.addProperty("is_read", read ? 1 : 0);
		server.table("mail_boxes").add(row);
		return row;
	}

	/** Sender's sent row, and an unread inbox row for every member reached (with a feed message when notify). */
	private void deliver(JsonObject mail, boolean notify) {
		String sender = OfficeServer.str(mail, "sender");
		box(mail, sender, 1, false, true);
		Set<String> reached = new LinkedHashSet<String>();
		for (String cc : new String[] { "", "cc" }) {
			String prefix = cc.isEmpty() ? "to" : "cc";
			Set<String> members = new LinkedHashSet<String>(ids(mail, prefix));
			for (String d : ids(mail, prefix + "_departments")) {
				members.addAll(departmentMembers(d));
			}
			for (String g : ids(mail, prefix + "_groups")) {
				for (JsonElement gm : server.table("group_members")) {
					if (OfficeServer.str(gm, "group_id").equals(g)) {
						members.add(OfficeServer.str(gm, "member_id"));
					}
				}
			}
			members.remove(sender);
			for (String m : members) {
				if (!reached.add(m)) {
					continue;
				}
				JsonObject row = box(mail, m, 0, !cc.isEmpty(), false);
				if (notify) {
					JsonObject content = new JsonObject();
					content.add("micromail_inbox_id", row.get("box_id"));
					content.addProperty("member_name", OfficeServer.str(server.member(sender), "member_name"));
					content.add("subject", mail.get("subject"));
					server.addMessage(m, 6, 9, content);
				}
			}
		}
	}

	/** The members of a department and of its sub-departments. */
	private Set<String> departmentMembers(String departmentId) {
		Set<String> out = new LinkedHashSet<String>();
		for (JsonElement m : server.table("members")) {
			if (OfficeServer.str(m, "department_id").equals(departmentId)) {
				out.add(OfficeServer.str(m, "member_id"));
			}
		}
		for (JsonElement d : server.table("departments")) {
			if (OfficeServer.str(d, "department_pid").equals(departmentId)) {
				out.addAll(departmentMembers(OfficeServer.str(d, "department_id")));
			}
		}
		return out;
	}

	private static List<String> ids(JsonObject mail, String kind) {
		List<String> out = new ArrayList<String>();
		if (mail.has(kind)) {
			mail.getAsJsonArray(kind).forEach(e -> out.add(e.getAsString()));
		}
		return out;
	}

	private static List<String> split(String csv) {
		List<String> out = new ArrayList<String>();
		for (String s : csv == null ? new String[0] : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private JsonObject mail(JsonObject box) {
		return server.find("mails", "mail_id", OfficeServer.str(box, "mail_id"));
	}

	/** One's own box row by id, in the tab asked for (any tab when none is given), or null. */
	private JsonObject ownBox(String boxId, String tab, JsonObject me) {
		JsonObject box = server.find("mail_boxes", "box_id", boxId == null ? "" : boxId);
		boolean tabOk = tab == null || tab.isEmpty() || box != null && OfficeServer.str(box, "tab").equals(tab);
		return box != null && tabOk && OfficeServer.str(box, "member_id").equals(OfficeServer.str(me, "member_id")) ? box : null;
	}

	/** The names of one kind of recipients: {id, name} rows. */
	private JsonArray named(JsonObject mail, String kind) {
		JsonArray out = new JsonArray();
		for (String id : ids(mail, kind)) {
			JsonObject row = kind.endsWith("departments") ? server.find("departments", "department_id", id)
					: kind.endsWith("groups") ? server.find("groups", "group_id", id)
					: kind.endsWith("outside") ? outside(id, server.member(OfficeServer.str(mail, "sender"))) : server.member(id);
			JsonObject n = new JsonObject();
			n.addProperty("id", id);
			n.addProperty("name", row == null ? "" : OfficeServer.str(row, kind.endsWith("departments") ? "department_name" : kind.endsWith("groups") ? "group_name" : "member_name"));
			out.add(n);
		}
		return out;
	}

	/** An external contact of the member: a member of another company whose contact request with him is agreed, or a partner; or null. */
	private JsonObject outside(String id, JsonObject me) {
		String mine = OfficeServer.str(me, "member_id");
		for (JsonElement r : server.table("contact_requests")) {
			String owner = OfficeServer.str(r, "owner_id");
			String other = OfficeServer.str(r, "member_id");
			if (OfficeServer.str(r, "status").equals("1") && server.member(id) != null && (owner.equals(mine) && other.equals(id) || owner.equals(id) && other.equals(mine))) {
				return server.member(id);
			}
		}
		return server.find("partners", "member_id", id);
	}

	/** The recipients as one line, as the app writes them: "李四;市场部(部门);摄影兴趣组(群组)". */
	private String line(JsonObject mail, String prefix) {
		StringBuilder out = new StringBuilder();
		for (String kind : new String[] { prefix, prefix + "_departments", prefix + "_groups", prefix + "_outside" }) {
			String suffix = kind.endsWith("departments") ? "(部门)" : kind.endsWith("groups") ? "(群组)" : "";
			for (JsonElement n : named(mail, kind)) {
				out.append(out.length() > 0 ? ";" : "").append(OfficeServer.str(n, "name")).append(suffix);
			}
		}
		return out.toString();
	}

	private static String datetime(long seconds) {
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** A box, newest first: the page that offset and perpage ask for; in the inbox, time > 0 asks only for mail newer than it. */
	private Reply list(Map<String, String> p, JsonObject me) {
		String tab = p.getOrDefault("tab", "0");
		long time = Long.parseLong(p.getOrDefault("time", "0"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement b : server.table("mail_boxes")) {
			JsonObject mail = mail(b.getAsJsonObject());
			if (OfficeServer.str(b, "member_id").equals(OfficeServer.str(me, "member_id")) && OfficeServer.str(b, "tab").equals(tab)
					&& (!tab.equals("0") || mail.get("create_time").getAsLong() > time)) {
				JsonObject row = new JsonObject();
				row.addProperty("micromail_id", OfficeServer.str(b, "box_id"));
				row.addProperty("micromail_content_id", OfficeServer.str(mail, "mail_id"));
				row.add("subject", mail.get("subject"));
				String text = OfficeServer.str(mail, "content").replaceAll("<[^>]*>", "");
				row.addProperty("introduction", text.length() > 40 ? text.substring(0, 40) : text);
				row.add("create_time", mail.get("create_time"));
				row.addProperty("create_datetime", datetime(mail.get("create_time").getAsLong()));
				row.addProperty("sends", line(mail, "to"));
				row.addProperty("ccs", line(mail, "cc"));
				row.addProperty("member_names", OfficeServer.str(server.member(OfficeServer.str(mail, "sender")), "member_name"));
				row.add("is_read", b.getAsJsonObject().get("is_read"));
				row.addProperty("is_cc", OfficeServer.str(b, "is_cc"));
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
		int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		int perPage = Integer.parseInt(p.getOrDefault("perpage", "10"));
		JsonArray out = new JsonArray();
		rows.subList(Math.min(offset, rows.size()), Math.min(offset + perPage, rows.size())).forEach(out::add);
		return new Reply(0, out);
	}

	/** One mail of one's box, with its recipients and attachments; an inbox mail is then read. */
	private Reply detail(Map<String, String> p, JsonObject me) {
		JsonObject box = ownBox(p.get("micromail_id"), p.get("tab"), me);
		if (box == null) {
			return new Reply(NO_MAIL, "");
		}
		box.addProperty("is_read", 1);
		JsonObject mail = mail(box);
		JsonObject sender = server.member(OfficeServer.str(mail, "sender"));
		JsonObject d = new JsonObject();
		d.add("member_id", sender.get("member_id"));
		d.add("send_name", sender.get("member_name"));
		d.addProperty("micromail_id", OfficeServer.str(box, "box_id"));
		d.add("subject", mail.get("subject"));
		d.add("content", mail.get("content"));
		d.addProperty("create_time", OfficeServer.str(mail, "create_time"));
		d.addProperty("create_datetime", datetime(mail.get("create_time").getAsLong()));
		d.addProperty("is_read", "1");
		d.addProperty("is_cc", OfficeServer.str(box, "is_cc"));
		d.addProperty("sends", line(mail, "to"));
		d.addProperty("ccs", line(mail, "cc"));
		for (int i = 0; i < KINDS.length; i++) {
			d.addProperty(PARAMS[i], String.join(",", ids(mail, KINDS[i])));
		}
		d.add("send_to_members", named(mail, "to"));
		d.add("cc_members", named(mail, "cc"));
		d.add("send_departments", named(mail, "to_departments"));
		d.add("cc_departments", named(mail, "cc_departments"));
		d.add("send_groups", named(mail, "to_groups"));
		d.add("cc_groups", named(mail, "cc_groups"));
		JsonArray files = new JsonArray();
		for (String id : ids(mail, "files")) {
			JsonObject f = server.find("mail_files", "file_id", id);
			JsonObject row = new JsonObject();
			row.addProperty("id", id);
			row.add("name", f.get("name"));
			row.add("file_name", f.get("file_name"));
			files.add(row);
		}
		d.add("files", files);
		return new Reply(0, d);
	}

	/** Takes mails (ids, or micromail_id) out of one's own box only. */
	private Reply delete(Map<String, String> p, JsonObject me) {
		List<String> ids = split(p.containsKey("ids") ? p.get("ids") : p.get("micromail_id"));
		List<JsonObject> boxes = new ArrayList<JsonObject>();
		for (String id : ids) {
			JsonObject box = ownBox(id, p.get("tab"), me);
			if (box == null) {
				return new Reply(NO_MAIL, "");
			}
			boxes.add(box);
		}
		if (boxes.isEmpty()) {
			return new Reply(NO_MAIL, "");
		}
		for (Iterator<JsonElement> it = server.table("mail_boxes").iterator(); it.hasNext();) {
			if (boxes.contains(it.next())) {
				it.remove();
			}
		}
		return new Reply(0, "");
	}

	/**
	 * Sends a mail (or, as draft, keeps it in the sender's drafts). A draft_id of one's drafts is
	 * replaced: sending it leaves the drafts box, saving it again updates it. Uploaded files
	 * (filedata_<i>, named filedata_name_<i>) and forwarded ones (file_ids) are attached.
	 */
	private Reply send(Map<String, String> p, JsonObject me, boolean draft) {
		JsonObject mail = new JsonObject();
		for (int i = 0; i < KINDS.length; i++) {
			JsonArray ids = new JsonArray();
			for (String id : split(p.get(PARAMS[i]))) {
				JsonObject row = KINDS[i].endsWith("departments") ? server.find("departments", "department_id", id)
						: KINDS[i].endsWith("groups") ? server.find("groups", "group_id", id)
						: KINDS[i].endsWith("outside") ? outside(id, me) : server.member(id);
				if (row == null || !KINDS[i].endsWith("outside") && !OfficeServer.str(row, "company_id").equals(OfficeServer.str(me, "company_id"))) {
					return new Reply(NO_RECIPIENT, "");
				}
				ids.add(id);
			}
			mail.add(KINDS[i], ids);
		}
		String draftId = p.get("draft_id");
		JsonObject draftBox = draftId == null || draftId.isEmpty() ? null : ownBox(draftId, "2", me);
		if (draftId != null && !draftId.isEmpty() && draftBox == null) {
			return new Reply(NO_MAIL, "");
		}
		JsonArray files = new JsonArray();
		int count = Integer.parseInt(p.getOrDefault("file_num", "0").isEmpty() ? "0" : p.getOrDefault("file_num", "0"));
		for (int i = 0; i < count && !draft; i++) {
			String path = p.get("filedata_" + i);
			if (path != null && server.file(path) != null) {
				JsonObject f = new JsonObject();
				f.addProperty("file_id", server.nextId("mail_files", "file_id"));
				f.addProperty("name", path);
				f.addProperty("file_name", p.getOrDefault("filedata_name_" + i, path.substring(path.lastIndexOf('/') + 1)));
				server.table("mail_files").add(f);
				files.add(f.get("file_id"));
			}
		}
		for (String id : split(p.get("file_ids"))) {
			if (server.find("mail_files", "file_id", id) != null) {
				files.add(new JsonPrimitive(Integer.parseInt(id)));
			}
		}
		mail.add("files", files);
		mail.addProperty("sender", OfficeServer.str(me, "member_id"));
		mail.addProperty("subject", p.getOrDefault("subject", ""));
		mail.addProperty("content", p.getOrDefault("content", ""));
		mail.addProperty("create_time", Instant.now().getEpochSecond());
		if (draftBox != null) {
			server.table("mail_boxes").remove(draftBox);
			server.table("mails").remove(mail(draftBox));
		}
		mail.addProperty("mail_id", server.nextId("mails", "mail_id"));
		server.table("mails").add(mail);
		if (draft) {
			mail.addProperty("draft", true);
			box(mail, OfficeServer.str(me, "member_id"), 2, false, true);
		} else {
			deliver(mail, true);
		}
		return new Reply(0, "");
	}
}
