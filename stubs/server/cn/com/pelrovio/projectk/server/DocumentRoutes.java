/*
 * Documents: a "documents" table of folders and files, each in the folder folder_id (0: the top
 * of its type). A project's folder is one of these folders (projects' folder_id). Each seeded
 * file's text is served at "doc/<documents_id>/<name>", the file_url that DOCUMENT_DOWNLOAD gives.
 * The documents module: type 0 is a member's own (shown to others only through rights), type 1 the
 * company's; rights ("document_auths": a member, department or group as editor 2, user 3 or reader
 * 4) limit a document to its owner and those named, and a reader may not open it; a "password"
 * is asked of all but the owner. Favourites, comments and uploads change the state.
 */
package cn.com.pelrovio.projectk.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class DocumentRoutes {

	/** A wrong or missing password. */
	static final int WRONG_PASSWORD = 12701;
	/** The member's rights don't allow it. */
	static final int NO_RIGHT = 12702;

	private final OfficeServer s;

	DocumentRoutes(OfficeServer server) {
		s = server;
		s.seed("documents-seed.json");
		for (JsonElement d : s.table("documents")) {
			if (d.getAsJsonObject().has("text")) {
				s.putFile(path(d), OfficeServer.str(d, "text").getBytes(StandardCharsets.UTF_8));
			}
		}
		s.route(HttpAddress.DOCUMENT_LIST, this::list);
		s.route(HttpAddress.DOCUMENT_DOWNLOAD, this::download);
		s.route(HttpAddress.DOCUMENT_CONTENT, this::content);
		s.route(HttpAddress.DOCUMENT_FAOVRIT, this::favourite);
		s.route(HttpAddress.COMMENT_DOCUMENT_LIST, this::comments);
		s.route(HttpAddress.SUBMIT_COMMENT_DOCUMENT, this::comment);
		s.route(HttpAddress.DOCUMENT_AUTH_LIST, this::rights);
		s.route(HttpAddress.GL_ADDRESS + "api/documents/upload", this::upload);
		s.route(HttpAddress.GL_ADDRESS + "api/documents/documents_succeed_auth_add", this::inherit);
		s.route(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_add", this::addRights);
		s.route(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_update", this::changeRight);
		s.route(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_delete_do", this::deleteRight);
	}

	private static String path(JsonElement d) {
		return "doc/" + OfficeServer.str(d, "documents_id") + "/" + OfficeServer.str(d, "documents_name");
	}

	/** The company's documents in the folder asked for (at the top: of the type asked for). */
	private Reply list(Map<String, String> p, JsonObject me) {
		String folder = p.getOrDefault("folder_id", "0");
		JsonArray rows = new JsonArray();
		for (JsonElement d : s.ofCompany("documents", me)) {
			if (listed(d, me, p, folder)) {
				JsonObject row = d.getAsJsonObject().deepCopy();
				row.remove("text");
				row.addProperty("member_name", OfficeServer.str(s.member(OfficeServer.str(d, "member_id")), "member_name"));
				row.addProperty("dir_path", dirPath(d));
				row.remove("password");
				row.addProperty("is_favorite", favourite(d, me) == null ? 0 : 1);
				row.addProperty("is_auth", rightsOf(d).isEmpty() ? 0 : 1);
				row.addProperty("is_share", rightsOf(d).isEmpty() || OfficeServer.str(d, "type").equals("1") ? 0 : 1);
				row.addProperty("comment_totle", commentsOf(d).size());
				row.addProperty("last_update_member_name", OfficeServer.str(row, "member_name"));
				row.addProperty("last_update_time", s.today.plusDays(d.getAsJsonObject().has("day") ? d.getAsJsonObject().get("day").getAsInt() : 0) + " 10:00");
				rows.add(row);
			}
		}
		JsonObject data = new JsonObject();
		data.add("documents_list", rows);
		return new Reply(0, data);
	}

	private Reply download(Map<String, String> p, JsonObject me) {
		JsonObject d = s.find("documents", "documents_id", String.valueOf(p.get("documents_id")));
		if (d == null || !OfficeServer.str(d, "company_id").equals(OfficeServer.str(me, "company_id")) || d.get("is_folder").getAsInt() == 1) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		int level = level(d, me);
		if (level == 0 || level == 4) {
			return new Reply(level == 0 ? OfficeServer.NOT_FOUND : NO_RIGHT, "");
		}
		if (level != 1 && d.has("password") && !OfficeServer.str(d, "password").equals(p.get("password"))) {
			return new Reply(WRONG_PASSWORD, "");
		}
		JsonObject data = new JsonObject();
		data.addProperty("file_url", HttpAddress.GL_ADDRESS + path(d));
		return new Reply(0, data);
	}

	/**
	 * Whether a list shows the document: in a folder, what one may see; at the top, by the list
	 * asked for (type 3, shared with me: every document of another, personal or the company's,
	 * wherever it lies, whose rights name me).
	 */
	private boolean listed(JsonElement d, JsonObject me, Map<String, String> p, String folder) {
		String type = OfficeServer.str(d, "type");
		boolean mine = OfficeServer.str(d, "member_id").equals(OfficeServer.str(me, "member_id"));
		if (level(d, me) == 0) {
			return false;
		} else if ("1".equals(p.get("is_favorite"))) {
			return favourite(d, me) != null;
		} else if ("3".equals(p.get("type")) && "0".equals(folder)) {
			return !mine && !rightsOf(d).isEmpty();
		} else if (!OfficeServer.str(d, "folder_id").equals(folder)) {
			return false;
		} else if (!"0".equals(folder)) {
			return true;
		}
		String asked = p.getOrDefault("type", "");
		return type.equals(asked) && (mine || type.equals("1"));
	}

	/**
	 * What the member may do with a document: 1 its owner, else the best right given to the
	 * member, the department or a group (2 editor, 3 user, 4 reader); a company document without
	 * rights is open to use (3); 0 nothing.
	 */
	private int level(JsonElement d, JsonObject me) {
		if (OfficeServer.str(d, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return 1;
		}
		List<JsonObject> rights = rightsOf(d);
		int best = rights.isEmpty() && OfficeServer.str(d, "type").equals("1") ? 3 : 0;
		for (JsonObject r : rights) {
			if (holds(r, me)) {
				int type = r.get("auth_type").getAsInt();
				best = best == 0 ? type : Math.min(best, type);
			}
		}
		return best;
	}

	private boolean holds(JsonObject right, JsonObject me) {
		String id = OfficeServer.str(me, "member_id");
		if (OfficeServer.str(right, "member_id").equals(id)
				|| OfficeServer.str(right, "department_id").equals(OfficeServer.str(me, "department_id"))) {
			return true;
		}
		for (JsonElement g : s.table("group_members")) {
			if (OfficeServer.str(g, "member_id").equals(id) && OfficeServer.str(g, "group_id").equals(OfficeServer.str(right, "group_id"))) {
				return true;
			}
		}
		return false;
	}

	private List<JsonObject> rightsOf(JsonElement d) {
		return rows("document_auths", "documents_id", OfficeServer.str(d, "documents_id"));
	}

	private List<JsonObject> commentsOf(JsonElement d) {
		return rows("document_comments", "documents_id", OfficeServer.str(d, "documents_id"));
	}

	private List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement row : s.table(table)) {
			if (OfficeServer.str(row, key).equals(value)) {
				out.add(row.getAsJsonObject());
			}
		}
		return out;
	}

	private JsonObject favourite(JsonElement d, JsonObject me) {
		for (JsonObject f : rows("document_favourites", "documents_id", OfficeServer.str(d, "documents_id"))) {
			if (OfficeServer.str(f, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				return f;
			}
		}
		return null;
	}

	/** "/folder|id/…" down to the document's folder, and the document itself when it is a file. */
	private String dirPath(JsonElement d) {
		String path = d.getAsJsonObject().get("is_folder").getAsInt() == 1 ? "" : "/" + OfficeServer.str(d, "documents_name") + "|" + OfficeServer.str(d, "documents_id");
		for (JsonObject f = s.find("documents", "documents_id", OfficeServer.str(d, "folder_id")); f != null; f = s.find("documents", "documents_id", OfficeServer.str(f, "folder_id"))) {
			path = "/" + OfficeServer.str(f, "documents_name") + "|" + OfficeServer.str(f, "documents_id") + path;
		}
		return path;
	}

	/** A document of the member's company that the member may see, or null. */
	private JsonObject seen(String id, JsonObject me) {
		JsonObject d = s.find("documents", "documents_id", String.valueOf(id));
		return d == null || !OfficeServer.str(d, "company_id").equals(OfficeServer.str(me, "company_id")) || level(d, me) == 0 ? null : d;
	}

	/** download_auth: 0 open, 1 a password is asked, 2 no right to open it. */
	private Reply content(Map<String, String> p, JsonObject me) {
		JsonObject d = seen(p.get("documents_id"), me);
		if (d == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		int level = level(d, me);
		JsonObject data = new JsonObject();
		data.addProperty("download_auth", level == 4 ? 2 : level != 1 && d.has("password") ? 1 : 0);
		return new Reply(0, data);
	}

	/** Favourites the document, or takes it out of the favourites. */
	private Reply favourite(Map<String, String> p, JsonObject me) {
		JsonObject d = seen(p.get("documents_id"), me);
		if (d == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject f = favourite(d, me);
		if (f != null) {
			s.table("document_favourites").remove(f);
		} else {
			f = new JsonObject();
			f.addProperty("documents_id", OfficeServer.str(d, "documents_id"));
			f.addProperty("member_id", OfficeServer.str(me, "member_id"));
			s.table("document_favourites").add(f);
		}
		JsonObject data = new JsonObject();
		data.addProperty("is_favorite", f.equals(favourite(d, me)) ? 1 : 0);
		return new Reply(0, data);
	}

	/** The document's comments, the latest first, a page at a time. */
	private Reply comments(Map<String, String> p, JsonObject me) {
		JsonObject d = seen(p.get("documents_id"), me);
		if (d == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : commentsOf(d)) {
			JsonObject row = c.deepCopy();
			JsonObject m = s.member(OfficeServer.str(c, "member_id"));
			row.addProperty("member_name", OfficeServer.str(m, "member_name"));
			row.addProperty("avatar", OfficeServer.str(m, "avatar"));
			rows.add(0, row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", rows.size());
		data.add("documents_comment_list", OfficeServer.page(rows, p));
		return new Reply(0, data);
	}

	/** A comment, or a reply to one (reply_id). */
	private Reply comment(Map<String, String> p, JsonObject me) {
		JsonObject d = seen(p.get("documents_id"), me);
		String replyId = p.getOrDefault("reply_id", "0");
		if (d == null || !replyId.equals("0") && s.find("document_comments", "comment_id", replyId) == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", s.nextId("document_comments", "comment_id"));
		c.addProperty("company_id", OfficeServer.str(me, "company_id"));
		c.addProperty("documents_id", d.get("documents_id").getAsLong());
		c.addProperty("member_id", OfficeServer.str(me, "member_id"));
		c.addProperty("content", p.getOrDefault("content", ""));
		c.addProperty("create_time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		c.addProperty("reply_id", Long.parseLong(replyId));
		s.table("document_comments").add(c);
		return new Reply(0, c);
	}

	/** The rights of one type (2, 3, 4) on a document. */
	private Reply rights(Map<String, String> p, JsonObject me) {
		JsonObject d = seen(p.get("documents_id"), me);
		if (d == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonArray rows = new JsonArray();
		for (JsonObject r : rightsOf(d)) {
			if (OfficeServer.str(r, "auth_type").equals(p.get("type"))) {
				JsonObject row = r.deepCopy();
				for (String key : new String[] { "member_id", "department_id", "group_id" }) {
					row.addProperty(key, OfficeServer.str(r, key).isEmpty() ? 0 : Long.parseLong(OfficeServer.str(r, key)));
				}
				JsonObject m = s.member(OfficeServer.str(r, "member_id"));
				JsonObject info = m != null ? s.publicInfo(m) : null;
				String dept = m != null ? OfficeServer.str(info, "department_name") : "";
				String name = m != null ? OfficeServer.str(m, "member_name") : "";
				if (m == null && !OfficeServer.str(r, "department_id").isEmpty()) {
					name = OfficeServer.str(s.find("departments", "department_id", OfficeServer.str(r, "department_id")), "department_name");
					dept = "部门";
				} else if (m == null) {
					name = OfficeServer.str(s.find("groups", "group_id", OfficeServer.str(r, "group_id")), "group_name");
					dept = "群组";
				}
				row.addProperty("member_name", name);
				row.addProperty("auth_name", name);
				row.addProperty("department_name", dept);
				row.addProperty("avatar", m != null ? OfficeServer.str(m, "avatar") : "");
				rows.add(row);
			}
		}
		JsonObject data = new JsonObject();
		data.add("auth_list", rows);
		return new Reply(0, data);
	}

	/** A document of the member's company that the member owns: null, or the refusal. */
	private Reply refusal(JsonObject d, JsonObject me) {
		if (d == null || !OfficeServer.str(d, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		return level(d, me) == 1 ? null : new Reply(NO_RIGHT, "");
	}

	/** A file uploaded into a folder (0: the top) of my (type 0) or the company's (1) documents. */
	private Reply upload(Map<String, String> p, JsonObject me) {
		String folder = p.getOrDefault("folder_id", "0");
		JsonObject f = s.find("documents", "documents_id", folder);
		if (!folder.equals("0") && (f == null || level(f, me) > 2) || s.file(p.getOrDefault("Filedata", "")) == null) {
			return new Reply(f == null ? OfficeServer.NOT_FOUND : NO_RIGHT, "");
		}
		String name = p.get("Filedata").substring(p.get("Filedata").lastIndexOf('/') + 1);
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		JsonObject d = new JsonObject();
		d.addProperty("documents_id", s.nextId("documents", "documents_id"));
		d.addProperty("company_id", OfficeServer.str(me, "company_id"));
		d.addProperty("type", f == null ? Integer.parseInt(p.getOrDefault("type", "0")) : f.get("type").getAsInt());
		d.addProperty("folder_id", Integer.parseInt(folder));
		d.addProperty("is_folder", 0);
		d.addProperty("documents_name", name);
		d.addProperty("member_id", OfficeServer.str(me, "member_id"));
		d.addProperty("file_size", s.file(p.get("Filedata")).length);
		d.addProperty("file_ext", ext);
		d.addProperty("file_read", ext.equals("pdf") ? 1 : ext.matches("jpg|jpeg|png|bmp|gif") ? 2 : 0);
		s.table("documents").add(d);
		s.putFile(path(d), s.file(p.get("Filedata")));
		return new Reply(0, d);
	}

	/** The folder's rights copied to each document (documents_ids) put in it. */
	private Reply inherit(Map<String, String> p, JsonObject me) {
		JsonObject folder = s.find("documents", "documents_id", p.getOrDefault("folder_id", "0"));
		for (String id : p.getOrDefault("documents_ids", "").split(",")) {
			JsonObject d = s.find("documents", "documents_id", id);
			Reply refused = refusal(d, me);
			if (refused != null) {
				return refused;
			}
			for (JsonObject r : folder == null ? new ArrayList<JsonObject>() : rightsOf(folder)) {
				grant(d, me, OfficeServer.str(r, "member_id"), OfficeServer.str(r, "department_id"), OfficeServer.str(r, "group_id"), r.get("auth_type").getAsInt());
			}
		}
		return new Reply(0, "");
	}

	/** Rights of one type for the members, departments and groups (comma lists) named. */
	private Reply addRights(Map<String, String> p, JsonObject me) {
		JsonObject d = s.find("documents", "documents_id", p.getOrDefault("documents_ids", ""));
		Reply refused = refusal(d, me);
		if (refused != null) {
			return refused;
		}
		int type = Integer.parseInt(p.getOrDefault("auth_type", "4"));
		for (String key : new String[] { "member_id", "department_id", "group_id" }) {
			for (String id : p.getOrDefault(key, "").split(",")) {
				if (!id.isEmpty()) {
					grant(d, me, key.equals("member_id") ? id : "", key.equals("department_id") ? id : "", key.equals("group_id") ? id : "", type);
				}
			}
		}
		return new Reply(0, "");
	}

	/** Gives (or changes) one right; a member given one finds it in the feed (17 own, 18 company document). */
	private void grant(JsonObject d, JsonObject me, String member, String department, String group, int type) {
		for (JsonObject r : rightsOf(d)) {
			if (OfficeServer.str(r, "member_id").equals(member) && OfficeServer.str(r, "department_id").equals(department) && OfficeServer.str(r, "group_id").equals(group)) {
				r.addProperty("auth_type", type);
				return;
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("auth_id", s.nextId("document_auths", "auth_id"));
		r.addProperty("documents_id", OfficeServer.str(d, "documents_id"));
		r.addProperty("company_id", OfficeServer.str(d, "company_id"));
		r.addProperty("member_id", member);
		r.addProperty("department_id", department);
		r.addProperty("group_id", group);
		r.addProperty("auth_type", type);
		s.table("document_auths").add(r);
		if (!member.isEmpty()) {
			JsonObject content = new JsonObject();
			content.addProperty("member_name", OfficeServer.str(me, "member_name"));
			content.addProperty("documents_name", OfficeServer.str(d, "documents_name"));
			content.addProperty("is_folde", d.get("is_folder").getAsInt());
			content.addProperty("is_folder", d.get("is_folder").getAsInt());
			s.addMessage(member, 4, OfficeServer.str(d, "type").equals("0") ? 17 : 18, content);
		}
	}

	/** The owner's right (auth_id) of a document, or null. */
	private JsonObject right(JsonObject d, String authId) {
		for (JsonObject r : rightsOf(d)) {
			if (OfficeServer.str(r, "auth_id").equals(authId)) {
				return r;
			}
		}
		return null;
	}

	private Reply changeRight(Map<String, String> p, JsonObject me) {
		JsonObject d = s.find("documents", "documents_id", p.getOrDefault("documents_ids", ""));
		Reply refused = refusal(d, me);
		JsonObject r = refused == null ? right(d, p.get("auth_id")) : null;
		if (r == null) {
			return refused != null ? refused : new Reply(OfficeServer.NOT_FOUND, "");
		}
		r.addProperty("auth_type", Integer.parseInt(p.get("auth_type")));
		return new Reply(0, "");
	}

	private Reply deleteRight(Map<String, String> p, JsonObject me) {
		JsonObject d = s.find("documents", "documents_id", p.getOrDefault("documents_id", ""));
		Reply refused = refusal(d, me);
		JsonObject r = refused == null ? right(d, p.get("auth_id")) : null;
		if (r == null) {
			return refused != null ? refused : new Reply(OfficeServer.NOT_FOUND, "");
		}
		s.table("document_auths").remove(r);
		return new Reply(0, "");
	}
}
