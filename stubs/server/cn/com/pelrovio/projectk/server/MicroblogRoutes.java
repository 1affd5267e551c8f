/*
 * Micro-blog (app 5) endpoints of the office server stand-in: the feed in its views, a post and its
 * comments, publishing (with photos, audio or video uploaded first, or forwarding a post),
 * comments and replies, likes, favourites, deleting and votes. Seeded from microblog-seed.json:
 * posts of company 1 (and one of company 2) on days counted from the server's start, comments,
 * likes, favourites, a vote with ballots. A post's text is kept as the member wrote it; replies
 * carry it with the rich tags the app reads (<KK{json}KK>: type 4 an emoji, 2 an @member, 3 an
 * @department or group). Counts are computed from what members did; an @mention, a comment, a
 * reply and a forward each give the member concerned a feed message (app 5, types 7, 5, 6, 8).
 */
package cn.com.pelrovio.projectk.server;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.example.androidwidgetlibrary.face.Expressions;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class MicroblogRoutes {

	static final int APP_ID = 5;
	static final int NOT_AUTHOR = 12601;
	static final int NO_POST = 12602;
	static final int LIKED = 12603;
	static final int NOT_LIKED = 12604;
	static final int FAVOURED = 12605;
	static final int NOT_FAVOURED = 12606;
	static final int NO_FILE = 12607;
	static final int NO_VOTE = 12608;
	static final int VOTED = 12609;
	static final int VOTE_OVER = 12610;
	static final int WRONG_OPTIONS = 12611;

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final OfficeServer server;
	/** Uploaded media paths that were sent as audio. */
	private final Set<String> audio = new HashSet<String>();

	MicroblogRoutes(OfficeServer server) {
		this.server = server;
		server.seed("microblog-seed.json");
		for (String table : new String[] { "microblog_posts", "microblog_replies" }) {
			for (JsonElement row : server.table(table)) {
				JsonObject r = row.getAsJsonObject();
				r.addProperty("create_time", OfficeServer.seconds(server.today.plusDays(r.remove("day").getAsLong()), OfficeServer.str(r, "time")));
				r.remove("time");
			}
		}
		for (JsonElement v : server.table("microblog_votes")) {
			JsonObject vote = v.getAsJsonObject();
			vote.addProperty("starttime", OfficeServer.seconds(server.today.plusDays(vote.remove("start_day").getAsLong()), "09:00"));
			vote.addProperty("endtime", OfficeServer.seconds(server.today.plusDays(vote.remove("end_day").getAsLong()), "18:00"));
		}
		for (int i = 1; i <= 2; i++) {
			server.putFile("static/microblog/photo" + i + ".png", resource("microblog-photo" + i + ".png"));
		}
		server.putFile("static/microblog/song.mp3", new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		server.putFile("static/microblog/demo.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		// lisi heard of zhangsan's @ in post 3 and of wangwu's vote (post 5) when they were posted.
		for (String[] seen : new String[][] { { "7", "3", "101" }, { "35", "5", "103" } }) {
			JsonObject post = post(seen[1]);
			notify("102", Integer.parseInt(seen[0]), post, seen[2]).addProperty("send_time", date(post) + ":00");
		}
		server.route(HttpAddress.MICRO_CHAT_LIST, this::list);
		server.route(HttpAddress.MICRO_CHAT_WEILIAO, this::one);
		server.route(HttpAddress.MICRO_CHAT_DETAIL, this::comments);
		server.route(HttpAddress.MICRO_CHAT_DELETE, this::delete);
		server.route(HttpAddress.MICRO_CHAT_PRAISE, (p, me) -> mark("microblog_likes", p, me, true, LIKED));
		server.route(HttpAddress.MICRO_CHAT_PRAISE_CANCEL, (p, me) -> mark("microblog_likes", p, me, false, NOT_LIKED));
		server.route(HttpAddress.MICRO_CHAT_FAVORITES, (p, me) -> mark("microblog_favorites", p, me, true, FAVOURED));
		server.route(HttpAddress.MICRO_CHAT_FAVORITES_CANCEL, (p, me) -> mark("microblog_favorites", p, me, false, NOT_FAVOURED));
		server.route(HttpAddress.MICRO_CHAT_REPLY, this::reply);
		server.route(HttpAddress.MICRO_NEWCHAT_PUBLISH, this::publish);
		server.route(HttpAddress.MICRO_PHOTOUPLOAD, this::photoUpload);
		server.route(HttpAddress.MICRO_MEDIAUPLOAD, this::mediaUpload);
		server.route(HttpAddress.VOTE, this::vote);
	}

	/** A file beside this class. */
	private static byte[] resource(String name) {
		try (InputStream in = MicroblogRoutes.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject post(String id) {
		return server.find("microblog_posts", "ichat_id", id);
	}

	/** The post of one's company that ichat_id names, or null. */
	private JsonObject post(Map<String, String> p, JsonObject me) {
		JsonObject post = post(p.getOrDefault("ichat_id", ""));
		return post != null && OfficeServer.str(post, "company_id").equals(OfficeServer.str(me, "company_id")) ? post : null;
	}

	/** Adds a feed message of app 5: who did it, on which post. */
	private JsonObject notify(String memberId, int typeId, JsonObject post, String fromId) {
		JsonObject content = new JsonObject();
		content.addProperty("ichat_id", post.get("ichat_id").getAsInt());
		content.addProperty("member_id", fromId);
		content.addProperty("member_name", OfficeServer.str(server.member(fromId), "member_name"));
		return server.addMessage(memberId, APP_ID, typeId, content);
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static JsonArray array(List<String> ids) {
		JsonArray out = new JsonArray();
		ids.forEach(out::add);
		return out;
	}

	private static List<String> strings(JsonObject row, String key) {
		List<String> out = new ArrayList<String>();
		if (row.has(key)) {
			row.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
		}
		return out;
	}

	/** Keeps the @members, departments and groups that a write names on its row. */
	private void mentions(JsonObject row, Map<String, String> p) {
		row.add("mentions", array(ids(p.getOrDefault("userlist", ""))));
		row.add("departments", array(ids(p.getOrDefault("department_id", ""))));
		row.add("groups", array(ids(p.getOrDefault("group_id", ""))));
	}

	/** Whether a row's @mentions reach the member: by name, department or group. */
	private boolean mentions(JsonObject row, JsonObject member) {
		String id = OfficeServer.str(member, "member_id");
		if (strings(row, "mentions").contains(id) || strings(row, "departments").contains(OfficeServer.str(member, "department_id"))) {
			return true;
		}
		for (JsonElement gm : server.table("group_members")) {
			if (OfficeServer.str(gm, "member_id").equals(id) && strings(row, "groups").contains(OfficeServer.str(gm, "group_id"))) {
				return true;
			}
		}
		return false;
	}

	/** The members that a row's @mentions reach, the writer left out. */
	private List<String> mentioned(JsonObject row) {
		List<String> out = new ArrayList<String>();
		for (JsonElement m : server.table("members")) {
			JsonObject member = m.getAsJsonObject();
			if (OfficeServer.str(member, "company_id").equals(OfficeServer.str(row, "company_id")) && mentions(row, member)
					&& !OfficeServer.str(member, "member_id").equals(OfficeServer.str(row, "member_id"))) {
				out.add(OfficeServer.str(member, "member_id"));
			}
		}
		return out;
	}

	private static String tag(int type, String identifier, String text) {
		JsonObject tag = new JsonObject();
		tag.addProperty("type", type);
		tag.addProperty("identifier", identifier);
		tag.addProperty("text", text);
		return "<KK" + tag + "KK>";
	}

	/** The text as the app reads it: HTML-safe, emoji and @names as rich tags. */
	private String rich(JsonObject row) {
		String text = OfficeServer.str(row, "content").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
		String[][] faces = { Expressions.expressionImgNames1, Expressions.expressionImgNames2 };
		for (int set = 0; set < 2; set++) {
			for (int i = 0; i < faces[set].length; i++) {
				String face = faces[set][i];
				String file = set == 0 ? "static/face/a" + i + ".gif" : String.format("static/qq/%03d.gif", i + 1);
				text = text.replace(face, tag(4, file, face.trim()) + " ");
			}
		}
		for (String id : strings(row, "mentions")) {
			String name = "@" + OfficeServer.str(server.member(id), "member_name");
			text = text.replace(name, tag(2, id, name));
		}
		for (String id : strings(row, "departments")) {
			String name = "@" + OfficeServer.str(server.find("departments", "department_id", id), "department_name") + "(部门)";
			text = text.replace(name, tag(3, id, name));
		}
		for (String id : strings(row, "groups")) {
			String name = "@" + OfficeServer.str(server.find("groups", "group_id", id), "group_name") + "(群组)";
			text = text.replace(name, tag(3, id, name));
		}
		return text;
	}

	private static String date(JsonObject row) {
		return MINUTE.format(Instant.ofEpochSecond(row.get("create_time").getAsLong()).atZone(ZoneId.systemDefault()));
	}

	private int count(String table, String key, String value) {
		int n = 0;
		for (JsonElement row : server.table(table)) {
			n += OfficeServer.str(row, key).equals(value) ? 1 : 0;
		}
		return n;
	}

	private boolean did(String table, String ichatId, JsonObject me) {
		for (JsonElement row : server.table(table)) {
			if (OfficeServer.str(row, "ichat_id").equals(ichatId) && OfficeServer.str(row, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				return true;
			}
		}
		return false;
	}

	/** Who wrote a row, as a feed row names him. */
	private void writer(JsonObject out, JsonObject row) {
		JsonObject member = server.member(OfficeServer.str(row, "member_id"));
		out.addProperty("member_id", OfficeServer.str(row, "member_id"));
		out.addProperty("member_name", OfficeServer.str(member, "member_name"));
		out.addProperty("nickname", OfficeServer.str(member, "member_name"));
		if (!OfficeServer.str(member, "avatar").isEmpty()) {
			out.addProperty("avatar", OfficeServer.str(member, "avatar"));
		}
		out.addProperty("content", rich(row));
		out.addProperty("create_time", row.get("create_time").getAsLong());
		out.addProperty("create_date", date(row));
	}

	/** A post as the feed reads it, its counts and one's own marks computed, its parent nested. */
	private JsonObject view(JsonObject post, JsonObject me) {
		String id = OfficeServer.str(post, "ichat_id");
		JsonObject out = new JsonObject();
		out.addProperty("ichat_id", post.get("ichat_id").getAsInt());
		out.addProperty("company_id", OfficeServer.str(post, "company_id"));
		writer(out, post);
		out.addProperty("address", OfficeServer.str(post, "address"));
		out.addProperty("source", post.has("source") ? OfficeServer.str(post, "source") : "Android客户端");
		JsonArray images = new JsonArray();
		for (String path : strings(post, "images")) {
			JsonObject image = new JsonObject();
			image.addProperty("images", path);
			image.addProperty("images_small", path);
			images.add(image);
		}
		out.addProperty("images", images.size() == 0 ? "" : images.toString());
		out.addProperty("media", OfficeServer.str(post, "media"));
		out.addProperty("media_type", post.has("media_type") ? post.get("media_type").getAsInt() : 0);
		out.addProperty("mreply", count("microblog_replies", "ichat_id", id));
		out.addProperty("mdig", count("microblog_likes", "ichat_id", id));
		out.addProperty("mfav", count("microblog_favorites", "ichat_id", id));
		out.addProperty("transnum", count("microblog_posts", "parent_id", id));
		out.addProperty("viewnum", 0);
		out.addProperty("isDiged", did("microblog_likes", id, me) ? 1 : 0);
		out.addProperty("isFaved", did("microblog_favorites", id, me) ? 1 : 0);
		out.addProperty("expand_type", post.has("expand_type") ? post.get("expand_type").getAsInt() : 0);
		out.addProperty("expand_id", post.has("expand_id") ? post.get("expand_id").getAsInt() : 0);
		JsonObject vote = server.find("microblog_votes", "vote_id", OfficeServer.str(post, "expand_id"));
		if (OfficeServer.str(post, "expand_type").equals("1") && vote != null) {
			out.addProperty("vote_data", voteData(vote, post, me).toString());
		}
		out.addProperty("parent_id", post.has("parent_id") ? post.get("parent_id").getAsInt() : 0);
		JsonObject parent = post(OfficeServer.str(post, "parent_id"));
		if (parent != null) {
			out.add("parent", view(parent, me));
		}
		return out;
	}

	/** A comment as the comment list reads it (and, for the comment views, with its post nested). */
	private JsonObject comment(JsonObject reply) {
		JsonObject out = new JsonObject();
		out.addProperty("reply_id", reply.get("reply_id").getAsInt());
		out.addProperty("ichat_id", reply.get("ichat_id").getAsInt());
		writer(out, reply);
		out.addProperty("parent_id", reply.has("parent_id") ? reply.get("parent_id").getAsInt() : 0);
		return out;
	}

	private List<JsonObject> posts(JsonObject me, Predicate<JsonObject> which) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement row : server.ofCompany("microblog_posts", me)) {
			if (which.test(row.getAsJsonObject())) {
				rows.add(row.getAsJsonObject());
			}
		}
		// Newest first; of posts made in the same second, the one made last.
		rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("create_time").getAsLong()).thenComparingInt(r -> r.get("ichat_id").getAsInt()).reversed());
		return rows;
	}

	/**
	 * The feed, ten a page from offset: tab 0 all of the company's posts, 1 the most discussed, 3
	 * those whose text or comments @ me, 4 mine, 5 those I forwarded, 6 my comments, 7 comments on
	 * my posts or answering my comments, 8 my favourites, 11 those with #topic#.
	 */
	private Reply list(Map<String, String> p, JsonObject me) {
		String myId = OfficeServer.str(me, "member_id");
		int tab = Integer.parseInt(p.getOrDefault("tab", "0"));
		List<JsonObject> rows;
		if (tab == 6 || tab == 7) {
			rows = new ArrayList<JsonObject>();
			for (JsonElement r : server.table("microblog_replies")) {
				JsonObject reply = r.getAsJsonObject();
				JsonObject post = post(OfficeServer.str(reply, "ichat_id"));
				JsonObject answered = server.find("microblog_replies", "reply_id", OfficeServer.str(reply, "parent_id"));
				boolean mine = OfficeServer.str(reply, "member_id").equals(myId);
				boolean toMe = OfficeServer.str(post, "member_id").equals(myId) || answered != null && OfficeServer.str(answered, "member_id").equals(myId);
				if (post != null && OfficeServer.str(post, "company_id").equals(OfficeServer.str(me, "company_id")) && (tab == 6 ? mine : toMe && !mine)) {
					JsonObject row = view(post, me);
					writer(row, reply);
					row.add("parent", view(post, me));
					row.addProperty("parent_id", post.get("ichat_id").getAsInt());
					rows.add(row);
				}
			}
			rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("create_time").getAsLong()).reversed());
			return new Reply(0, OfficeServer.page(rows, p));
		}
		String topic = "#" + p.getOrDefault("topic", "") + "#";
		Predicate<JsonObject> which = post -> true;
		if (tab == 3) {
			which = post -> mentions(post, me) || repliesMention(post, me);
		} else if (tab == 4) {
			which = post -> OfficeServer.str(post, "member_id").equals(myId);
		} else if (tab == 5) {
			which = post -> OfficeServer.str(post, "member_id").equals(myId) && post.has("parent_id");
		} else if (tab == 8) {
			which = post -> did("microblog_favorites", OfficeServer.str(post, "ichat_id"), me);
		} else if (tab == 11) {
			which = post -> OfficeServer.str(post, "content").contains(topic);
		} else if (tab == 1) {
			which = post -> heat(post) > 0;
		}
		rows = posts(me, which);
		if (tab == 1) {
			rows.sort(Comparator.comparingInt(this::heat).reversed());
		}
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject post : rows) {
			views.add(view(post, me));
		}
		return new Reply(0, OfficeServer.page(views, p));
	}

	private boolean repliesMention(JsonObject post, JsonObject me) {
		for (JsonElement r : server.table("microblog_replies")) {
			if (OfficeServer.str(r, "ichat_id").equals(OfficeServer.str(post, "ichat_id")) && mentions(r.getAsJsonObject(), me)) {
				return true;
			}
		}
		return false;
	}

	/** How much a post is talked about: its comments, likes and forwards. */
	private int heat(JsonObject post) {
		String id = OfficeServer.str(post, "ichat_id");
		return count("microblog_replies", "ichat_id", id) + count("microblog_likes", "ichat_id", id) + count("microblog_posts", "parent_id", id);
	}

	/** One post (opened from a feed message or a comment view); a deleted one has no data. */
	private Reply one(Map<String, String> p, JsonObject me) {
		JsonObject post = post(p, me);
		return new Reply(0, post == null ? "" : view(post, me));
	}

	/** A post's comments, newest first, ten a page from offset. */
	private Reply comments(Map<String, String> p, JsonObject me) {
		JsonObject post = post(p, me);
		if (post == null) {
			return new Reply(NO_POST, "");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement r : server.table("microblog_replies")) {
			if (OfficeServer.str(r, "ichat_id").equals(OfficeServer.str(post, "ichat_id"))) {
				rows.add(comment(r.getAsJsonObject()));
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("create_time").getAsLong()).thenComparingInt(r -> r.get("reply_id").getAsInt()).reversed());
		return new Reply(0, OfficeServer.page(rows, p));
	}

	/** Deletes one's own post with its comments, likes and favourites. */
	private Reply delete(Map<String, String> p, JsonObject me) {
		JsonObject post = post(p, me);
		if (post == null) {
			return new Reply(NO_POST, "");
		}
		if (!OfficeServer.str(post, "member_id").equals(OfficeServer.str(me, "member_id"))) {
			return new Reply(NOT_AUTHOR, "");
		}
		String id = OfficeServer.str(post, "ichat_id");
		server.table("microblog_posts").remove(post);
		for (String table : new String[] { "microblog_replies", "microblog_likes", "microblog_favorites" }) {
			server.table(table).asList().removeIf(r -> OfficeServer.str(r, "ichat_id").equals(id));
		}
		return new Reply(0, "");
	}

	/** Likes or favours a post (on), or takes that back; twice the same is refused. */
	private Reply mark(String table, Map<String, String> p, JsonObject me, boolean on, int refused) {
		JsonObject post = post(p, me);
		if (post == null) {
			return new Reply(NO_POST, "");
		}
		String id = OfficeServer.str(post, "ichat_id");
		if (did(table, id, me) == on) {
			return new Reply(refused, "");
		}
		if (on) {
			JsonObject row = new JsonObject();
			row.addProperty("ichat_id", post.get("ichat_id").getAsInt());
			row.addProperty("member_id", OfficeServer.str(me, "member_id"));
			server.table(table).add(row);
		} else {
			server.table(table).asList().removeIf(r -> OfficeServer.str(r, "ichat_id").equals(id) && OfficeServer.str(r, "member_id").equals(OfficeServer.str(me, "member_id")));
		}
		return new Reply(0, "");
	}

	/** A comment on a post, or (parent_id) a reply to one of its comments. */
	private Reply reply(Map<String, String> p, JsonObject me) {
		JsonObject post = post(p, me);
		if (post == null) {
			return new Reply(NO_POST, "");
		}
		String myId = OfficeServer.str(me, "member_id");
		JsonObject answered = server.find("microblog_replies", "reply_id", p.getOrDefault("parent_id", ""));
		JsonObject row = new JsonObject();
		row.addProperty("reply_id", server.nextId("microblog_replies", "reply_id"));
		row.addProperty("ichat_id", post.get("ichat_id").getAsInt());
		row.addProperty("company_id", OfficeServer.str(me, "company_id"));
		row.addProperty("member_id", myId);
		row.addProperty("content", p.getOrDefault("content", ""));
		row.addProperty("create_time", Instant.now().getEpochSecond());
		mentions(row, p);
		if (answered != null) {
			row.addProperty("parent_id", answered.get("reply_id").getAsInt());
			row.getAsJsonArray("mentions").add(OfficeServer.str(answered, "member_id"));
		}
		server.table("microblog_replies").add(row);
		Set<String> told = new HashSet<String>();
		told.add(myId);
		if (answered != null && told.add(OfficeServer.str(answered, "member_id"))) {
			notify(OfficeServer.str(answered, "member_id"), 6, post, myId);
		}
		if (told.add(OfficeServer.str(post, "member_id"))) {
			notify(OfficeServer.str(post, "member_id"), 5, post, myId);
		}
		for (String id : mentioned(row)) {
			if (told.add(id)) {
				notify(id, 7, post, myId);
			}
		}
		return new Reply(0, comment(row));
	}

	/** A new post: text, @mentions, place, photos or one audio or video file; or (parent_id) a forward. */
	private Reply publish(Map<String, String> p, JsonObject me) {
		String myId = OfficeServer.str(me, "member_id");
		JsonObject parent = p.containsKey("parent_id") ? post(p.get("parent_id")) : null;
		if (p.containsKey("parent_id") && (parent == null || !OfficeServer.str(parent, "company_id").equals(OfficeServer.str(me, "company_id")))) {
			return new Reply(NO_POST, "");
		}
		JsonObject row = new JsonObject();
		row.addProperty("ichat_id", server.nextId("microblog_posts", "ichat_id"));
		row.addProperty("company_id", OfficeServer.str(me, "company_id"));
		row.addProperty("member_id", myId);
		row.addProperty("content", p.getOrDefault("content", ""));
		row.addProperty("create_time", Instant.now().getEpochSecond());
		row.addProperty("address", p.getOrDefault("address", ""));
		mentions(row, p);
		JsonArray images = new JsonArray();
		if (p.containsKey("filedata")) {
			images.add(p.get("filedata"));
		}
		if (p.containsKey("imagetmp")) {
			for (JsonElement f : JsonParser.parseString(p.get("imagetmp")).getAsJsonArray()) {
				images.add(OfficeServer.str(f, "file_path"));
			}
		}
		row.add("images", images);
		String media = p.getOrDefault("video_src", "");
		if (!media.isEmpty()) {
			row.addProperty("media", media);
			row.addProperty("media_type", audio.contains(media) ? 2 : 1);
			row.addProperty("content", p.getOrDefault("content", "") + " 《" + p.getOrDefault("video_title", "") + "》");
		}
		if (parent != null) {
			row.addProperty("parent_id", parent.get("ichat_id").getAsInt());
		}
		server.table("microblog_posts").add(row);
		Set<String> told = new HashSet<String>();
		told.add(myId);
		if (parent != null && told.add(OfficeServer.str(parent, "member_id"))) {
			notify(OfficeServer.str(parent, "member_id"), 8, row, myId);
		}
		for (String id : mentioned(row)) {
			if (told.add(id)) {
				notify(id, 7, row, myId);
			}
		}
		return new Reply(0, view(row, me));
	}

	/** A photo uploaded ahead of a post: its path. */
	private Reply photoUpload(Map<String, String> p, JsonObject me) {
		if (server.file(p.getOrDefault("Filedata", "")) == null) {
			return new Reply(NO_FILE, "");
		}
		JsonObject data = new JsonObject();
		data.addProperty("file_path", p.get("Filedata"));
		return new Reply(0, data);
	}

	/** An audio (is_audio 1) or video file uploaded ahead of a post: its path, beside the code. */
	private Reply mediaUpload(Map<String, String> p, JsonObject me) {
		String path = p.getOrDefault("filedata", "");
		if (server.file(path) == null) {
			return new Reply(NO_FILE, "");
		}
		if ("1".equals(p.get("is_audio"))) {
			audio.add(path);
		}
		JsonObject top = new JsonObject();
		top.addProperty("path", path);
		return new Reply(0, "", top);
	}

	private List<JsonObject> ballots(JsonObject vote) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement b : server.table("microblog_ballots")) {
			if (OfficeServer.str(b, "vote_id").equals(OfficeServer.str(vote, "vote_id"))) {
				out.add(b.getAsJsonObject());
			}
		}
		return out;
	}

	/** Who voted, and each option's votes and share of all the ballots (whole percent). */
	private JsonObject result(JsonObject vote, String optionKey) {
		List<JsonObject> ballots = ballots(vote);
		Set<String> voters = new HashSet<String>();
		ballots.forEach(b -> voters.add(OfficeServer.str(b, "member_id")));
		JsonObject out = new JsonObject();
		out.addProperty("vote_num", voters.size());
		JsonArray options = new JsonArray();
		for (JsonElement o : vote.getAsJsonArray("options")) {
			int n = 0;
			for (JsonObject b : ballots) {
				n += OfficeServer.str(b, "option_id").equals(OfficeServer.str(o, "vote_option_id")) ? 1 : 0;
			}
			JsonObject option = new JsonObject();
			option.addProperty(optionKey, OfficeServer.str(o, "vote_option_id"));
			option.addProperty("text", OfficeServer.str(o, "text"));
			for (String key : new String[] { "image", "image_small", "image_large" }) {
				option.addProperty(key, OfficeServer.str(o, key));
			}
			option.addProperty("vote_num", n);
			option.addProperty("percentage", ballots.isEmpty() ? 0 : Math.round(100f * n / ballots.size()));
			options.add(option);
		}
		out.add("options", options);
		return out;
	}

	private boolean over(JsonObject vote) {
		return vote.get("endtime").getAsLong() < Instant.now().getEpochSecond();
	}

	private boolean voted(JsonObject vote, JsonObject me) {
		for (JsonObject b : ballots(vote)) {
			if (OfficeServer.str(b, "member_id").equals(OfficeServer.str(me, "member_id"))) {
				return true;
			}
		}
		return false;
	}

	/** The vote as a post's vote_data: its options with their counts, and whether one may still vote. */
	private JsonObject voteData(JsonObject vote, JsonObject post, JsonObject me) {
		JsonObject data = result(vote, "vote_option_id");
		for (String key : new String[] { "vote_id", "subject", "starttime", "endtime", "vote_type", "result_see_type" }) {
			data.addProperty(key, OfficeServer.str(vote, key));
		}
		data.addProperty("content", OfficeServer.str(post, "content"));
		data.addProperty("member_id", OfficeServer.str(post, "member_id"));
		data.addProperty("member_name", OfficeServer.str(server.member(OfficeServer.str(post, "member_id")), "member_name"));
		data.addProperty("company_id", OfficeServer.str(post, "company_id"));
		data.addProperty("option_type", vote.get("option_type").getAsInt());
		data.addProperty("end_date", MINUTE.format(Instant.ofEpochSecond(vote.get("endtime").getAsLong()).atZone(ZoneId.systemDefault())));
		data.addProperty("is_over", over(vote));
		data.addProperty("can_vote", !over(vote) && !voted(vote, me));
		return data;
	}

	/** A ballot: option_ids "a||b", at most option_type of the vote's options, once per member. */
	private Reply vote(Map<String, String> p, JsonObject me) {
		JsonObject vote = server.find("microblog_votes", "vote_id", p.getOrDefault("vote_id", ""));
		JsonObject post = vote == null ? null : post(OfficeServer.str(vote, "ichat_id"));
		if (post == null || !OfficeServer.str(post, "company_id").equals(OfficeServer.str(me, "company_id"))) {
			return new Reply(NO_VOTE, "");
		}
		if (voted(vote, me)) {
			return new Reply(VOTED, "");
		}
		if (over(vote)) {
			return new Reply(VOTE_OVER, "");
		}
		Set<String> known = new HashSet<String>();
		vote.getAsJsonArray("options").forEach(o -> known.add(OfficeServer.str(o, "vote_option_id")));
		Set<String> picked = new HashSet<String>(ids(p.getOrDefault("option_ids", "").replace("||", ",")));
		if (picked.isEmpty() || picked.size() > vote.get("option_type").getAsInt() || !known.containsAll(picked)) {
			return new Reply(WRONG_OPTIONS, "");
		}
		for (String option : picked) {
			JsonObject ballot = new JsonObject();
			ballot.addProperty("vote_id", vote.get("vote_id").getAsInt());
			ballot.addProperty("member_id", OfficeServer.str(me, "member_id"));
			ballot.addProperty("option_id", option);
			server.table("microblog_ballots").add(ballot);
		}
		JsonObject top = new JsonObject();
		top.add("info", result(vote, "option_id"));
		return new Reply(0, "", top);
	}
}
