/*
 * People: private messages, profile pictures, the score ranking, personnel files and the upload of
 * the phone's contacts. Seed rows in people-seed.json; seeded letters stand on days counted from
 * the day the stand-in started.
 */
package cn.com.pelrovio.projectk.server;

import static cn.com.pelrovio.projectk.server.OfficeServer.str;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class PeopleRoutes {

	/** A private message to oneself. */
	static final int TO_SELF = 40002;
	/** Personnel files are for the company's admins only. */
	static final int NOT_ADMIN = 40003;
	/** The address that pubv/dialog/UploadContactDialog posts the phone's contacts to. */

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private final OfficeServer s;

	PeopleRoutes(OfficeServer server) {
		s = server;
		s.seed("people-seed.json");
		for (JsonElement row : s.table("scores")) {
			JsonObject m = s.member(str(row, "member_id"));
			m.addProperty("score", str(row, "score"));
			m.addProperty("exp", str(row, "exp"));
		}
		for (JsonElement row : s.table("letters")) {
			JsonObject letter = row.getAsJsonObject();
			stamp(letter, OfficeServer.seconds(s.today.plusDays(letter.get("day").getAsLong()), str(letter, "time")) * 1000);
			letter.add("hidden", new JsonArray());
		}
		for (String table : new String[] { "preset_avatars", "preset_backgrounds" }) {
			for (JsonElement group : s.table(table)) {
				for (JsonElement picture : group.getAsJsonObject().getAsJsonArray("list")) {
					s.putFile(str(picture, "img_uri"), png(str(picture, "img_uri")));
					s.putFile(str(picture, "thumb"), png(str(picture, "thumb")));
				}
			}
		}
		s.route(HttpAddress.MINE, this::conversations);
		s.route(HttpAddress.CHAT, this::chat);
		s.route(HttpAddress.SEND_LETTER, this::sendLetter);
		s.route(HttpAddress.MESSAGE_SET_READED, (p, me) -> inRelation(p, me, (letter, id) -> {
			if (str(letter, "receiver_member_id").equals(id)) {
				letter.addProperty("read", 1);
			}
		}));
		s.route(HttpAddress.DELETE_ALL, (p, me) -> inRelation(p, me, (letter, id) -> letter.getAsJsonArray("hidden").add(id)));
		s.route(HttpAddress.SETTING_AVATAR, (p, me) -> picture(p, me, "avatar"));
		s.route(HttpAddress.SETTING_BACKGROUND, (p, me) -> picture(p, me, "background_images"));
		s.route(HttpAddress.PERSON_PEREF_AVATAR, (p, me) -> new Reply(0, s.table("preset_avatars")));
		s.route(HttpAddress.PERSON_PEREF_BG, (p, me) -> new Reply(0, s.table("preset_backgrounds")));
		s.route(HttpAddress.RANKINGSCORE, this::ranking);
		s.route(HttpAddress.PERSONELMANAGER_CARD, (p, me) -> personnel(p, me, null));
		s.route(HttpAddress.PERSONELMANAGER_POSITIONCHANGE, (p, me) -> personnel(p, me, "position_change"));
		s.route(HttpAddress.PERSONELMANAGER_WAGECHANGE, (p, me) -> personnel(p, me, "wage_change"));
	}

	/**
	 * Stores a private message from one member to another, unread, in the pair's conversation (made
	 * on the first letter). The one place where letters are written: what follows a letter (push)
	 * hooks in here.
	 */
	JsonObject letter(JsonObject from, JsonObject to, String content, String picture) {
		String a = str(from, "member_id");
		String b = str(to, "member_id");
		JsonObject relation = pair(from, to);
		if (relation == null) {
			relation = new JsonObject();
			relation.addProperty("relation_id", String.valueOf(s.nextId("pm_relations", "relation_id")));
			JsonArray members = new JsonArray();
			members.add(a);
			members.add(b);
			relation.add("members", members);
			s.table("pm_relations").add(relation);
		}
		JsonObject letter = new JsonObject();
		letter.addProperty("private_message_id", String.valueOf(s.nextId("letters", "private_message_id")));
		letter.addProperty("relation_id", str(relation, "relation_id"));
		letter.addProperty("sender_member_id", a);
		letter.addProperty("receiver_member_id", b);
		letter.addProperty("content", content);
		if (picture != null) {
			letter.addProperty("thumb_img_url", picture);
			letter.addProperty("img_url", picture);
		}
		stamp(letter, System.currentTimeMillis());
		letter.addProperty("read", 0);
		letter.add("hidden", new JsonArray());
		s.table("letters").add(letter);
		JsonObject pm = new JsonObject();
		for (String key : new String[] { "content", "relation_id", "send_date" }) {
			pm.add(key, letter.get(key));
		}
		JsonArray files = new JsonArray();
		if (picture != null) {
			files.add(picture);
		}
		pm.add("file_list", files);
		pm.addProperty("from_member_id", a);
		pm.add("from_member_name", from.get("member_name"));
		pm.addProperty("to_member_id", b);
		s.push.send(b, "pm_", pm);
		return letter;
	}

	/** The conversation of two members, or null. */
	private JsonObject pair(JsonObject a, JsonObject b) {
		for (JsonElement r : s.table("pm_relations")) {
			JsonArray members = r.getAsJsonObject().getAsJsonArray("members");
			if (members.contains(a.get("member_id")) && members.contains(b.get("member_id"))) {
				return r.getAsJsonObject();
			}
		}
		return null;
	}

	private static void stamp(JsonObject letter, long millis) {
		letter.addProperty("send_time", millis);
		letter.addProperty("send_date", DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())));
	}

	/** A member as a letter names it. */
	private JsonObject who(String memberId) {
		JsonObject m = s.member(memberId);
		JsonObject info = new JsonObject();
		info.addProperty("member_id", m.get("member_id").getAsInt());
		info.addProperty("member_name", str(m, "member_name"));
		info.addProperty("mobile", str(m, "mobile"));
		info.addProperty("avatar", str(m, "avatar"));
		return info;
	}

	/** A letter as the app reads it. */
	private JsonObject shown(JsonObject letter) {
		JsonObject row = letter.deepCopy();
		row.remove("hidden");
		row.add("sender_member_id_info", who(str(letter, "sender_member_id")));
		row.add("receiver_member_id_info", who(str(letter, "receiver_member_id")));
		return row;
	}

	/** The letters of a conversation that the member has not deleted, oldest first. */
	private List<JsonObject> visible(String relationId, JsonObject me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement l : s.table("letters")) {
			if (str(l, "relation_id").equals(relationId) && !l.getAsJsonObject().getAsJsonArray("hidden").contains(me.get("member_id"))) {
				rows.add(l.getAsJsonObject());
			}
		}
		rows.sort(Comparator.comparingInt(l -> l.get("private_message_id").getAsInt()));
		return rows;
	}

	private JsonObject relation(String relationId, JsonObject me) {
		JsonObject r = s.find("pm_relations", "relation_id", relationId);
		return r != null && r.getAsJsonArray("members").contains(me.get("member_id")) ? r : null;
	}

	/** A colleague of one's company, other than oneself, or the code that refuses them. */
	private Object colleague(String memberId, JsonObject me) {
		JsonObject to = s.member(String.valueOf(memberId));
		if (to == null || !str(to, "company_id").equals(str(me, "company_id"))) {
			return OfficeServer.NOT_FOUND;
		}
		return to.equals(me) ? (Object) TO_SELF : to;
	}

	/** MINE: one's conversations, newest first, n at a time, newer than max_time or older than min_time. */
	private Reply conversations(Map<String, String> p, JsonObject me) {
		long max = number(p.get("max_time"), Long.MIN_VALUE);
		long min = number(p.get("min_time"), Long.MAX_VALUE);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement r : s.table("pm_relations")) {
			List<JsonObject> letters = visible(str(r, "relation_id"), me);
			if (!r.getAsJsonObject().getAsJsonArray("members").contains(me.get("member_id")) || letters.isEmpty()) {
				continue;
			}
			JsonObject last = letters.get(letters.size() - 1);
			int unread = 0;
			for (JsonObject l : letters) {
				unread += str(l, "receiver_member_id").equals(str(me, "member_id")) && l.get("read").getAsInt() == 0 ? 1 : 0;
			}
			JsonObject row = shown(last);
			row.addProperty("last_send_time", last.get("send_time").getAsLong());
			row.addProperty("last_send_date", str(last, "send_date"));
			row.addProperty("last_content_id", str(last, "private_message_id"));
			row.addProperty("total_num", String.valueOf(letters.size()));
			row.addProperty("unread_total_num", String.valueOf(unread));
			long time = last.get("send_time").getAsLong();
			if (time > max && time < min) {
				rows.add(row);
			}
		}
		rows.sort((x, y) -> Long.compare(y.get("last_send_time").getAsLong(), x.get("last_send_time").getAsLong()));
		return new Reply(0, first(rows, p.get("n")));
	}

	/** CHAT: the letters with to_member_id (or of relation_id), newest first, n at a time, by max_id / min_id. */
	private Reply chat(Map<String, String> p, JsonObject me) {
		String relationId = p.getOrDefault("relation_id", "");
		if (relationId.isEmpty()) {
			Object to = colleague(p.get("to_member_id"), me);
			if (to instanceof Integer) {
				return (Integer) to == TO_SELF ? new Reply(0, new JsonArray()) : new Reply((Integer) to, "");
			}
			JsonObject relation = pair(me, (JsonObject) to);
			if (relation == null) {
				return new Reply(0, new JsonArray());
			}
			relationId = str(relation, "relation_id");
		} else if (relation(relationId, me) == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		long max = number(p.get("max_id"), Long.MIN_VALUE);
		long min = number(p.get("min_id"), Long.MAX_VALUE);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject l : visible(relationId, me)) {
			long id = l.get("private_message_id").getAsLong();
			if (id > max && id < min) {
				rows.add(0, shown(l));
			}
		}
		return new Reply(0, first(rows, p.get("n")));
	}

	private Reply sendLetter(Map<String, String> p, JsonObject me) {
		Object to = colleague(p.get("to_member_id"), me);
		if (to instanceof Integer) {
			return new Reply((Integer) to, "");
		}
		return new Reply(0, shown(letter(me, (JsonObject) to, p.getOrDefault("content", ""), p.get("imgFile"))));
	}

	/** MESSAGE_SET_READED and DELETE_ALL: an act on each letter of one's conversation relation_id. */
	private Reply inRelation(Map<String, String> p, JsonObject me, java.util.function.BiConsumer<JsonObject, String> act) {
		String relationId = p.getOrDefault("relation_id", "");
		if (relation(relationId, me) == null) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		for (JsonObject l : visible(relationId, me)) {
			act.accept(l, str(me, "member_id"));
		}
		return new Reply(0, "");
	}

	/** SETTING_AVATAR / SETTING_BACKGROUND: an uploaded picture (imageData) or one the stand-in serves (imageUrl). */
	private Reply picture(Map<String, String> p, JsonObject me, String key) {
		String path = p.get("imageData");
		if (path == null) {
			path = p.getOrDefault("imageUrl", "").replace(HttpAddress.GL_ADDRESS, "");
			if (s.file(path) == null) {
				return new Reply(OfficeServer.NOT_FOUND, "");
			}
		}
		me.addProperty(key, path);
		JsonObject data = new JsonObject();
		data.addProperty(key, path);
		return new Reply(0, data);
	}

	/** RANKINGSCORE: the company's members by score, perpage from offset; one's own score and rank. */
	private Reply ranking(Map<String, String> p, JsonObject me) {
		List<JsonObject> members = new ArrayList<JsonObject>();
		for (JsonElement m : s.ofCompany("members", me)) {
			members.add(m.getAsJsonObject());
		}
		members.sort(Comparator.comparingInt((JsonObject m) -> -m.get("score").getAsInt()).thenComparing(m -> str(m, "member_id")));
		int offset = (int) number(p.get("offset"), 0);
		int perPage = (int) number(p.get("perpage"), 10);
		JsonArray top = new JsonArray();
		for (JsonObject m : members.subList(Math.min(offset, members.size()), Math.min(offset + perPage, members.size()))) {
			JsonObject row = new JsonObject();
			row.addProperty("member_id", m.get("member_id").getAsLong());
			row.addProperty("member_name", str(m, "member_name"));
			row.addProperty("avatar", str(m, "avatar"));
			row.addProperty("position", str(m, "position_name"));
			row.addProperty("score", str(m, "score"));
			top.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("top", top);
		data.addProperty("myScore", str(me, "score"));
		data.addProperty("myRankingScore", String.valueOf(members.indexOf(me) + 1));
		return new Reply(0, data);
	}

	/** PERSONELMANAGER_*: a colleague's card (record null) or their position or wage changes; admins only. */
	private Reply personnel(Map<String, String> p, JsonObject me, String record) {
		if (!s.company(me).getAsJsonArray("admins").contains(me.get("member_id"))) {
			return new Reply(NOT_ADMIN, "");
		}
		JsonObject m = s.member(String.valueOf(p.get("view_member_id")));
		JsonObject file = s.find("personnel_files", "member_id", String.valueOf(p.get("view_member_id")));
		if (m == null || file == null || !str(m, "company_id").equals(str(me, "company_id"))) {
			return new Reply(OfficeServer.NOT_FOUND, "");
		}
		JsonObject data = new JsonObject();
		if (record == null) {
			JsonObject card = s.publicInfo(m);
			card.remove("work_time");
			JsonObject superior = s.member(str(m, "superior_id"));
			card.addProperty("superior_name", superior == null ? "" : str(superior, "member_name"));
			for (Map.Entry<String, JsonElement> e : file.entrySet()) {
				card.add(e.getKey(), e.getValue());
			}
			data.add("member_info", card);
			return new Reply(0, data);
		}
		JsonArray rows = new JsonArray();
		for (JsonElement r : s.table(record + "s")) {
			if (str(r, "member_id").equals(str(m, "member_id"))) {
				rows.add(r);
			}
		}
		data.add(record + "_record", rows);
		return new Reply(0, data);
	}

	private static JsonArray first(List<JsonObject> rows, String n) {
		JsonArray out = new JsonArray();
		rows.stream().limit(number(n, 10)).forEach(out::add);
		return out;
	}

	private static long number(String value, long otherwise) {
		return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
	}

	/** A small one-colour PNG, its colour taken from the name. */
	static byte[] png(String name) {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				image.setRGB(x, y, name.hashCode() & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
