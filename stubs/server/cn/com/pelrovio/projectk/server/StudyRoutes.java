/*
 * Stand-in for the office server's study endpoints (api/learning/...): course types and courses,
 * a course's detail, enrolling and likes, playing or downloading its courseware (the files are
 * served from here), its participants, discussion, information, feedback form and exam, and the
 * essence Q&A with replies, favourites and likes. Seeded from study-seed.json.
 */
package cn.com.pelrovio.projectk.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.bc.pk.sd.http.HttpAddress;

class StudyRoutes {

	static final int ALREADY = 11801;
	static final int NOT_DONE = 11802;
	static final int NOT_ENROLLED = 11803;

	private final OfficeServer server;

	StudyRoutes(OfficeServer server) {
		this.server = server;
		server.seed("study-seed.json");
		for (JsonElement a : server.table("study_attachments")) {
			server.putFile(OfficeServer.str(a, "path"), courseware(a.getAsJsonObject()));
		}
		for (JsonElement i : server.table("study_infos")) {
			server.putFile(OfficeServer.str(i, "path"), OfficeServer.str(i, "title").getBytes(StandardCharsets.UTF_8));
		}
		server.route(HttpAddress.COURSE_TYPE, (p, me) -> new OfficeServer.Reply(0, server.table("study_types")));
		server.route(HttpAddress.COURSES, this::courses);
		server.route(HttpAddress.COURSES_DETAIL, (p, me) -> {
			JsonObject course = course(me, p.get("course_id"));
			return course == null ? new OfficeServer.Reply(OfficeServer.NOT_FOUND, "") : new OfficeServer.Reply(0, view(course, me));
		});
		server.route(HttpAddress.COURSE_CHOOSE, (p, me) -> course(me, p.get("course_id")) == null ? new OfficeServer.Reply(OfficeServer.NOT_FOUND, "")
				: mark("study_selections", p.get("course_id"), me, true, "success"));
		server.route(HttpAddress.COURSE_COMMEND_DO, (p, me) -> course(me, p.get("course_id")) == null ? new OfficeServer.Reply(OfficeServer.NOT_FOUND, "")
				: mark("study_commends", "2:" + p.get("course_id"), me, true, ""));
		server.route(HttpAddress.COMMEND_DO, (p, me) -> mark("study_commends", p.get("type") + ":" + p.get("message_id"), me, true, ""));
		server.route(HttpAddress.CANCEL_COMMEND, (p, me) -> mark("study_commends", p.get("type") + ":" + p.get("message_id"), me, false, ""));
		server.route(HttpAddress.FAV_DO, (p, me) -> mark("study_favs", p.get("message_id"), me, true, ""));
		server.route(HttpAddress.CANCEL_FAV, (p, me) -> mark("study_favs", p.get("message_id"), me, false, ""));
		server.route(HttpAddress.COURSE_PLAY, this::play);
		server.route(HttpAddress.COLLEAGUE_LIST, this::colleagues);
		server.route(HttpAddress.INFOMATION_LIST, (p, me) -> new OfficeServer.Reply(0, rows("study_infos", "course_id", p.get("course_id"))));
		server.route(HttpAddress.DISCUSSION_LIST, this::discussions);
		server.route(HttpAddress.DISCUSSION_DETAIL, this::discussion);
		server.route(HttpAddress.ANSWER_QUESTION_DO, this::discuss);
		server.route(HttpAddress.FEEDBACK, (p, me) -> paper("feedback", p.get("feedback_id")));
		server.route(HttpAddress.FEEDBACK_ANSWER, (p, me) -> answer("feedback", p.get("feedback_id"), p, me));
		server.route(HttpAddress.EXAMINFO, (p, me) -> paper("exam", p.get("exam_id")));
		server.route(HttpAddress.EXAM_ANSWER, (p, me) -> answer("exam", p.get("exam_id"), p, me));
		server.route(HttpAddress.QUESTIONS_INDEX, this::questions);
		server.route(HttpAddress.REPLY_QUESTION_LIST, this::replies);
		server.route(HttpAddress.REPLY_QUESTION_DO, this::reply);
	}

	/**
	 * A video's file (its title), or slides and web pages: each page image (learning_config) and the
	 * page that shows them (learning_path) are served, and the download is a zip holding both.
	 */
	private byte[] courseware(JsonObject a) {
		String config = OfficeServer.str(a, "learning_config");
		if (config.isEmpty()) {
			return OfficeServer.str(a, "title").getBytes(StandardCharsets.UTF_8);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + OfficeServer.str(a, "title") + "</title></head><body>");
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (JsonElement page : JsonParser.parseString(config).getAsJsonArray()) {
				String name = page.getAsString().substring(page.getAsString().lastIndexOf('/') + 1);
				server.putFile(page.getAsString(), PeopleRoutes.png(page.getAsString()));
				zip.putNextEntry(new ZipEntry(name));
				zip.write(PeopleRoutes.png(page.getAsString()));
				html.append("<img src=\"").append(name).append("\"/>");
			}
			html.append("</body></html>");
			server.putFile(OfficeServer.str(a, "learning_path"), html.toString().getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(html.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	private static String member(JsonObject me) {
		return OfficeServer.str(me, "member_id");
	}

	private List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement row : server.table(table)) {
			if (OfficeServer.str(row, key).equals(value)) {
				rows.add(row.getAsJsonObject());
			}
		}
		return rows;
	}

	/** Whether the member has marked the thing (an enrolment, a like, a favourite). */
	private boolean marked(String table, String thing, JsonObject me) {
		for (JsonObject row : rows(table, "thing", thing)) {
			if (OfficeServer.str(row, "member_id").equals(member(me))) {
				return true;
			}
		}
		return false;
	}

	/** Marks or unmarks the thing for the member; marking twice, or unmarking what is not, is refused. */
	private OfficeServer.Reply mark(String table, String thing, JsonObject me, boolean on, String data) {
		if (marked(table, thing, me) == on) {
			return new OfficeServer.Reply(on ? ALREADY : NOT_DONE, "");
		}
		if (on) {
			JsonObject row = new JsonObject();
			row.addProperty("thing", thing);
			row.addProperty("member_id", member(me));
			server.table(table).add(row);
		} else {
			for (JsonObject row : rows(table, "thing", thing)) {
				if (OfficeServer.str(row, "member_id").equals(member(me))) {
					server.table(table).remove(row);
				}
			}
		}
		return new OfficeServer.Reply(0, data);
	}

	private JsonObject course(JsonObject me, String id) {
		JsonObject course = server.find("study_courses", "course_id", String.valueOf(id));
		return course == null || !OfficeServer.str(course, "company_id").equals(OfficeServer.str(me, "company_id")) ? null : course;
	}

	/** A course as the member sees it: its type's name, likes counted, whether one enrolled and liked it. */
	private JsonObject view(JsonObject course, JsonObject me) {
		JsonObject row = course.deepCopy();
		String id = OfficeServer.str(course, "course_id");
		row.addProperty("typename", OfficeServer.str(server.find("study_types", "type_id", OfficeServer.str(course, "type_id")), "typename"));
		row.addProperty("commendnum", rows("study_commends", "thing", "2:" + id).size());
		row.addProperty("is_commend", marked("study_commends", "2:" + id, me) ? 1 : 0);
		row.addProperty("is_course_select", marked("study_selections", id, me) ? 1 : 0);
		return row;
	}

	private OfficeServer.Reply courses(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement c : server.ofCompany("study_courses", me)) {
			if (!p.containsKey("type_id") || OfficeServer.str(c, "type_id").equals(p.get("type_id"))) {
				rows.add(view(c.getAsJsonObject(), me));
			}
		}
		return new OfficeServer.Reply(0, OfficeServer.page(rows, p));
	}

	/** The courseware of a course one has enrolled in: a video (no learning_config) or slides. */
	private OfficeServer.Reply play(Map<String, String> p, JsonObject me) {
		JsonObject attachment = server.find("study_attachments", "attachment_id", p.getOrDefault("attachment_id", ""));
		if (attachment == null) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject course = server.find("study_courses", "attachment_id", OfficeServer.str(attachment, "attachment_id"));
		if (!marked("study_selections", OfficeServer.str(course, "course_id"), me)) {
			return new OfficeServer.Reply(NOT_ENROLLED, "");
		}
		JsonObject data = new JsonObject();
		data.add("learning_path", attachment.get("learning_path"));
		data.add("learning_config", attachment.get("learning_config"));
		data.add("data", attachment);
		return new OfficeServer.Reply(0, data);
	}

	private OfficeServer.Reply colleagues(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject s : rows("study_selections", "thing", p.getOrDefault("course_id", ""))) {
			rows.add(server.publicInfo(server.member(OfficeServer.str(s, "member_id"))));
		}
		return new OfficeServer.Reply(0, OfficeServer.page(rows, p));
	}

	/** A post of a course's discussion, with its author and its number of answers. */
	private JsonObject post(JsonObject post) {
		JsonObject row = post.deepCopy();
		JsonObject author = server.member(OfficeServer.str(post, "member_id"));
		row.add("member_name", author.get("member_name"));
		row.add("nickname", author.get("nickname"));
		row.add("avatar", author.get("avatar"));
		row.add("company_id", author.get("company_id"));
		row.addProperty("answernum", rows("study_posts", "parent_id", OfficeServer.str(post, "question_id")).size());
		return row;
	}

	private OfficeServer.Reply discussions(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject q : rows("study_posts", "course_id", p.getOrDefault("course_id", ""))) {
			if ("0".equals(OfficeServer.str(q, "parent_id"))) {
				rows.add(0, post(q));
			}
		}
		return new OfficeServer.Reply(0, OfficeServer.page(rows, p));
	}

	private OfficeServer.Reply discussion(Map<String, String> p, JsonObject me) {
		JsonObject question = server.find("study_posts", "question_id", p.getOrDefault("question_id", ""));
		if (question == null) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		List<JsonObject> answers = new ArrayList<JsonObject>();
		for (JsonObject a : rows("study_posts", "parent_id", OfficeServer.str(question, "question_id"))) {
			answers.add(0, post(a));
		}
		JsonObject data = post(question);
		data.add("answer", OfficeServer.page(answers, p));
		return new OfficeServer.Reply(0, data);
	}

	/** A new topic (parent_id 0) or an answer to one. */
	private OfficeServer.Reply discuss(Map<String, String> p, JsonObject me) {
		String parent = p.getOrDefault("parent_id", "0");
		if (!"0".equals(parent) && server.find("study_posts", "question_id", parent) == null) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject post = new JsonObject();
		post.addProperty("question_id", server.nextId("study_posts", "question_id"));
		post.addProperty("course_id", Long.parseLong(p.getOrDefault("course_id", "0")));
		post.addProperty("parent_id", Long.parseLong(parent));
		post.addProperty("member_id", Long.parseLong(member(me)));
		post.addProperty("comment_member_id", 0);
		post.addProperty("content", p.get("content"));
		post.addProperty("source", p.getOrDefault("source", "3"));
		post.addProperty("status", 1);
		post.addProperty("mfav", 0);
		post.addProperty("createtime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		post.addProperty("updatetime", System.currentTimeMillis() / 1000);
		server.table("study_posts").add(post);
		return new OfficeServer.Reply(0, "");
	}

	/** A feedback form or an exam paper, without the exam's right answers. */
	private OfficeServer.Reply paper(String kind, String id) {
		JsonObject paper = find(kind, id);
		if (paper == null) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject shown = paper.deepCopy();
		for (JsonElement q : shown.getAsJsonArray("questions")) {
			q.getAsJsonObject().remove("right");
		}
		return new OfficeServer.Reply(0, shown);
	}

	private JsonObject find(String kind, String id) {
		for (JsonObject paper : rows("study_papers", "kind", kind)) {
			if (OfficeServer.str(paper, "paper_id").equals(id)) {
				return paper;
			}
		}
		return null;
	}

	/** Keeps one member's answers to a paper (once); an exam is scored out of 100. */
	private OfficeServer.Reply answer(String kind, String id, Map<String, String> p, JsonObject me) {
		JsonObject paper = find(kind, id);
		if (paper == null) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		if (marked("study_answers", kind + ":" + id, me)) {
			return new OfficeServer.Reply(ALREADY, "");
		}
		JsonArray answers = JsonParser.parseString(p.getOrDefault("answers", "[]")).getAsJsonArray();
		JsonArray questions = paper.getAsJsonArray("questions");
		int right = 0;
		for (JsonElement q : questions) {
			for (JsonElement a : answers) {
				right += OfficeServer.str(a, "id").equals(OfficeServer.str(q, "id"))
						&& OfficeServer.str(a, "answer").equals(OfficeServer.str(q, "right")) ? 1 : 0;
			}
		}
		int score = "exam".equals(kind) ? 100 * right / questions.size() : 0;
		JsonObject row = new JsonObject();
		row.addProperty("thing", kind + ":" + id);
		row.addProperty("member_id", member(me));
		row.add("answers", answers);
		row.addProperty("score", score);
		server.table("study_answers").add(row);
		JsonObject data = new JsonObject();
		data.addProperty("score", score);
		return new OfficeServer.Reply(0, data);
	}

	/** A reply as the Q&A screens read it: its author and its likes. */
	private JsonObject replyRow(JsonObject reply) {
		JsonObject row = reply.deepCopy();
		JsonObject author = server.member(OfficeServer.str(reply, "member_id"));
		row.add("member_name", author.get("member_name"));
		row.add("avatar", author.get("avatar"));
		row.add("company_id", author.get("company_id"));
		row.add("create_datetime", reply.get("createtime"));
		row.addProperty("commendnum", rows("study_commends", "thing", "1:" + OfficeServer.str(reply, "reply_id")).size());
		return row;
	}

	/** The company's essence questions that have replies, newest first, each with its best-liked reply. */
	private OfficeServer.Reply questions(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : server.ofCompany("study_questions", me)) {
			JsonObject q = e.getAsJsonObject().deepCopy();
			String id = OfficeServer.str(q, "question_id");
			JsonObject author = server.member(OfficeServer.str(q, "member_id"));
			q.add("member_name", author.get("member_name"));
			q.add("avatar", author.get("avatar"));
			q.add("create_datetime", q.get("createtime"));
			q.addProperty("mfav", rows("study_favs", "thing", id).size());
			q.addProperty("is_fav", marked("study_favs", id, me) ? 1 : 0);
			List<JsonObject> replies = rows("study_replies", "question_id", id);
			q.addProperty("answernum", replies.size());
			JsonObject best = null;
			for (JsonObject r : replies) {
				JsonObject row = replyRow(r);
				if (best == null || row.get("commendnum").getAsInt() > best.get("commendnum").getAsInt()) {
					best = row;
				}
			}
			if (best != null) {
				q.add("answer", best);
				rows.add(0, q);
			}
		}
		return new OfficeServer.Reply(0, OfficeServer.page(rows, p));
	}

	private OfficeServer.Reply replies(Map<String, String> p, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : rows("study_replies", "question_id", p.getOrDefault("question_id", ""))) {
			rows.add(replyRow(r));
		}
		return new OfficeServer.Reply(0, OfficeServer.page(rows, p));
	}

	private OfficeServer.Reply reply(Map<String, String> p, JsonObject me) {
		JsonObject question = server.find("study_questions", "question_id", p.getOrDefault("question_id", ""));
		if (question == null) {
			return new OfficeServer.Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("reply_id", server.nextId("study_replies", "reply_id"));
		reply.add("question_id", question.get("question_id"));
		reply.add("title", question.get("title"));
		reply.addProperty("member_id", Long.parseLong(member(me)));
		reply.addProperty("parent_id", 0);
		reply.addProperty("parent_reply_id", 0);
		reply.addProperty("content", p.get("content"));
		reply.addProperty("images", "");
		reply.addProperty("source", p.getOrDefault("source", "3"));
		reply.addProperty("status", 1);
		reply.addProperty("reply_num", 0);
		reply.addProperty("createtime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		server.table("study_replies").add(reply);
		return new OfficeServer.Reply(0, "");
	}
}
