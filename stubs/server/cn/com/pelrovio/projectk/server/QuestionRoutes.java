/*
 * Q&A: the company's questions by category, their answers (replies with parent_id 0) and the
 * comments on an answer (parent_id: the answer), favourites of questions, likes of answers and the
 * members named with "@name" (mentions; thetype 3 a question, 1 an answer, 2 a comment). Counts are
 * counted from these tables; an answer, a comment or an @ puts a message in that member's feed.
 */
package cn.com.pelrovio.projectk.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class QuestionRoutes {

	/** One's own answer can't be liked. */
	static final int OWN_ANSWER = 12751;
	/** Feed messages (app 16): @ in a question, in an answer, an answer to my question, a comment on my answer, @ in a comment. */
	private static final int APP = 16, AT_QUESTION = 36, AT_ANSWER = 37, ANSWERED = 38, COMMENTED = 39, AT_COMMENT = 40;

	private final OfficeServer s;

	QuestionRoutes(OfficeServer server) {
		s = server;
		s.seed("question-seed.json");
		for (String table : new String[] { "questions", "replies" }) {
			for (JsonElement row : s.table(table)) {
				JsonObject r = row.getAsJsonObject();
				r.addProperty("createtime", OfficeServer.seconds(s.today.plusDays(r.get("day").getAsInt()), str(r, "at")));
			}
		}
		s.route(HttpAddress.QUESTION_CATEGORYS, (p, me) -> new Reply(0, s.ofCompany("question_categories", me)));
		s.route(HttpAddress.QUESTION_LIST, this::list);
		s.route(HttpAddress.QUESTION_MY, this::my);
		s.route(HttpAddress.QUESTION_QDETIAL, this::questionDetail);
		s.route(HttpAddress.QUESTION_ADETIAL, this::answerDetail);
		s.route(HttpAddress.QUESTION_COMMENTLIST, this::replies);
		s.route(HttpAddress.QUESTION_SUBMIT, this::submit);
		s.route(HttpAddress.QUESTION_PRAISE, this::praise);
		s.route(HttpAddress.QUESTION_COLLECT, this::collect);
	}

	private static String str(JsonElement row, String key) {
		return OfficeServer.str(row, key);
	}

	private static boolean mine(JsonElement row, JsonObject me) {
		return str(row, "member_id").equals(str(me, "member_id"));
	}

	/** Rows of a table whose key holds the value. */
	private List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement row : s.table(table)) {
			if (str(row, key).equals(value)) {
				out.add(row.getAsJsonObject());
			}
		}
		return out;
	}

	private JsonObject mark(String table, String key, String id, JsonObject me) {
		for (JsonObject row : where(table, key, id)) {
			if (mine(row, me)) {
				return row;
			}
		}
		return null;
	}

	/** The question of the member's company, or null. */
	private JsonObject question(String id, JsonObject me) {
		JsonObject q = s.find("questions", "question_id", String.valueOf(id));
		return q == null || !str(q, "company_id").equals(str(me, "company_id")) ? null : q;
	}

	/** A reply of a question of the member's company, or null. */
	private JsonObject reply(String id, JsonObject me) {
		JsonObject r = s.find("replies", "reply_id", String.valueOf(id));
		return r == null || question(str(r, "question_id"), me) == null ? null : r;
	}

	/** Author, text and time as the app reads them, from a question or reply row. */
	private JsonObject shown(JsonObject row) {
		JsonObject out = new JsonObject();
		JsonObject m = s.member(str(row, "member_id"));
		long at = row.get("createtime").getAsLong();
		out.addProperty("member_id", str(row, "member_id"));
		out.addProperty("member_name", str(m, "member_name"));
		out.addProperty("avatar", str(m, "avatar"));
		out.addProperty("content", str(row, "content"));
		out.addProperty("createtime", at);
		out.addProperty("create_datetime", java.time.Instant.ofEpochSecond(at).atZone(java.time.ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' '));
		out.addProperty("question_id", row.get("question_id").getAsInt());
		return out;
	}

	private JsonObject questionRow(JsonObject q, JsonObject me) {
		JsonObject out = shown(q);
		String id = str(q, "question_id");
		out.addProperty("category_id", q.get("category_id").getAsInt());
		out.addProperty("is_essence", q.get("is_essence").getAsInt());
		out.addProperty("answernum", where("replies", "question_id", id).stream().filter(r -> str(r, "parent_id").equals("0")).count());
		out.addProperty("mfav", where("question_favs", "question_id", id).size());
		out.addProperty("is_fav", mark("question_favs", "question_id", id, me) == null ? 0 : 1);
		out.addProperty("reply_id", 0);
		return out;
	}

	private JsonObject replyRow(JsonObject r, JsonObject me) {
		JsonObject out = shown(r);
		String id = str(r, "reply_id");
		out.addProperty("reply_id", r.get("reply_id").getAsInt());
		out.addProperty("parent_id", r.get("parent_id").getAsInt());
		out.addProperty("commendnum", where("reply_praises", "reply_id", id).size());
		out.addProperty("is_commend", mark("reply_praises", "reply_id", id, me) == null ? 0 : 1);
		out.addProperty("reply_num", where("replies", "parent_id", id).size());
		return out;
	}

	private static List<JsonObject> latestFirst(List<JsonObject> rows) {
		rows.sort(Comparator.comparing((JsonObject r) -> r.get("createtime").getAsLong()).reversed());
		return rows;
	}

	/** Latest (type 0) or essence (type 1) questions, of one category (0: all), a page at a time. */
	private Reply list(Map<String, String> p, JsonObject me) {
		String category = p.getOrDefault("category_id", "0");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement q : s.ofCompany("questions", me)) {
			if ((category.equals("0") || str(q, "category_id").equals(category)) && (!"1".equals(p.get("type")) || str(q, "is_essence").equals("1"))) {
				rows.add(q.getAsJsonObject());
			}
		}
		return new Reply(0, rowsOf(latestFirst(rows), p, me));
	}

	private JsonArray rowsOf(List<JsonObject> rows, Map<String, String> p, JsonObject me) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			out.add(row.has("parent_id") ? replyRow(row, me) : questionRow(row, me));
		}
		return OfficeServer.page(out, p);
	}

	/** Tab 6 my questions, 9 my favourites, 7 my answers, 5 where I was named (perpage a page). */
	private Reply my(Map<String, String> p, JsonObject me) {
		Map<String, String> paging = new java.util.HashMap<String, String>(p);
		paging.put("per_page", p.getOrDefault("perpage", "10"));
		String tab = p.getOrDefault("tab", "");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (tab.equals("5")) {
			List<JsonObject> named = where("question_mentions", "member_id", str(me, "member_id"));
			java.util.Collections.reverse(named);
			JsonArray out = new JsonArray();
			for (JsonObject m : named) {
				JsonObject row = m.get("thetype").getAsInt() == 3 ? questionRow(s.find("questions", "question_id", str(m, "question_id")), me)
						: replyRow(s.find("replies", "reply_id", str(m, "reply_id")), me);
				row.addProperty("thetype", m.get("thetype").getAsInt());
				row.addProperty("mention_id", m.get("mention_id").getAsInt());
				out.add(row);
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			out.forEach(e -> list.add(e.getAsJsonObject()));
			return new Reply(0, OfficeServer.page(list, paging));
		}
		for (JsonElement row : s.table(tab.equals("7") ? "replies" : "questions")) {
			JsonObject r = row.getAsJsonObject();
			boolean take = tab.equals("7") ? mine(r, me) && str(r, "parent_id").equals("0")
					: tab.equals("9") ? mark("question_favs", "question_id", str(r, "question_id"), me) != null
					: tab.equals("6") && mine(r, me);
			if (take && question(str(r, "question_id"), me) != null) {
				rows.add(r);
			}
		}
		return new Reply(0, rowsOf(latestFirst(rows), paging, me));
	}

	private Reply questionDetail(Map<String, String> p, JsonObject me) {
		JsonObject q = question(p.get("question_id"), me);
		return q == null ? new Reply(OfficeServer.NOT_FOUND, "") : new Reply(0, header(shown(q)));
	}

	private Reply answerDetail(Map<String, String> p, JsonObject me) {
		JsonObject r = reply(p.get("reply_id"), me);
		return r == null || !str(r, "question_id").equals(p.get("question_id")) ? new Reply(OfficeServer.NOT_FOUND, "") : new Reply(0, header(shown(r)));
	}

	/** A detail's header: its createtime is the time as text. */
	private static JsonObject header(JsonObject row) {
		row.addProperty("createtime", str(row, "create_datetime"));
		return row;
	}

	/** A question's answers (reply_id 0), or an answer's comments, latest first, a page at a time. */
	private Reply replies(Map<String, String> p, JsonObject me) {
		String replyId = p.getOrDefault("reply_id", "0");
		JsonObject q = question(p.get("question_id"), me);
		if (q == null || !replyId.equals("0") && reply(replyId, me) == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : where("replies", "question_id", str(q, "question_id"))) {
			if (str(r, "parent_id").equals(replyId)) {
				rows.add(r);
			}
		}
		return new Reply(0, rowsOf(latestFirst(rows), p, me));
	}

	/** A question (category_id), an answer (question_id) or a comment on an answer (parent_id). */
	private Reply submit(Map<String, String> p, JsonObject me) {
		String questionId = p.getOrDefault("question_id", "0");
		String parent = p.getOrDefault("parent_id", "0");
		String content = p.getOrDefault("content", "");
		long now = java.time.Instant.now().getEpochSecond();
		JsonObject row = new JsonObject();
		String notify = null;
		int type;
		if (questionId.equals("0")) {
			String category = p.getOrDefault("category_id", "0");
			if (!category.equals("0") && s.find("question_categories", "category_id", category) == null) {
				return new Reply(OfficeServer.NOT_FOUND, "");
			}
			row.addProperty("question_id", s.nextId("questions", "question_id"));
			row.addProperty("company_id", str(me, "company_id"));
			row.addProperty("category_id", Integer.parseInt(category));
			row.addProperty("is_essence", 0);
			type = 3;
		} else {
			JsonObject q = question(questionId, me);
			JsonObject answer = parent.equals("0") ? null : reply(parent, me);
			if (q == null || !parent.equals("0") && (answer == null || !str(answer, "question_id").equals(questionId))) {
				return new Reply(OfficeServer.NOT_FOUND, "");
			}
			row.addProperty("reply_id", s.nextId("replies", "reply_id"));
			row.addProperty("question_id", Integer.parseInt(questionId));
			row.addProperty("parent_id", Integer.parseInt(parent));
			notify = str(answer == null ? q : answer, "member_id");
			type = answer == null ? 1 : 2;
		}
		row.addProperty("member_id", str(me, "member_id"));
		row.addProperty("content", content);
		row.addProperty("createtime", now);
		s.table(type == 3 ? "questions" : "replies").add(row);
		JsonObject message = new JsonObject();
		message.addProperty("member_name", str(me, "member_name"));
		message.addProperty("question_id", str(row, "question_id"));
		message.addProperty("content", content);
		if (notify != null && !notify.equals(str(me, "member_id"))) {
			s.addMessage(notify, APP, type == 1 ? ANSWERED : COMMENTED, message);
		}
		for (JsonElement m : s.ofCompany("members", me)) {
			if (content.contains("@" + str(m, "member_name")) && !mine(m, me)) {
				JsonObject named = new JsonObject();
				named.addProperty("mention_id", s.nextId("question_mentions", "mention_id"));
				named.addProperty("member_id", str(m, "member_id"));
				named.addProperty("question_id", str(row, "question_id"));
				named.addProperty("reply_id", str(row, "reply_id"));
				named.addProperty("thetype", type);
				s.table("question_mentions").add(named);
				s.addMessage(str(m, "member_id"), APP, type == 3 ? AT_QUESTION : type == 1 ? AT_ANSWER : AT_COMMENT, message);
			}
		}
		JsonObject data = new JsonObject();
		data.add("id", row.get(type == 3 ? "question_id" : "reply_id"));
		// The caller reads the id beside data.
		return new Reply(0, data, data);
	}

	/** Likes an answer, or takes the like back. */
	private Reply praise(Map<String, String> p, JsonObject me) {
		JsonObject r = reply(p.get("reply_id"), me);
		if (r == null || mine(r, me)) {
			return new Reply(r == null ? OfficeServer.NOT_FOUND : OWN_ANSWER, "");
		}
		return toggle("reply_praises", "reply_id", str(r, "reply_id"), me);
	}

	/** Favourites a question (message_id), or takes it out of the favourites. */
	private Reply collect(Map<String, String> p, JsonObject me) {
		JsonObject q = question(p.get("message_id"), me);
		return q == null ? new Reply(OfficeServer.NOT_FOUND, "") : toggle("question_favs", "question_id", str(q, "question_id"), me);
	}

	private Reply toggle(String table, String key, String id, JsonObject me) {
		JsonObject row = mark(table, key, id, me);
		if (row != null) {
			s.table(table).remove(row);
		} else {
			row = new JsonObject();
			row.addProperty(key, id);
			row.addProperty("member_id", str(me, "member_id"));
			s.table(table).add(row);
		}
		return new Reply(0, "");
	}
}
