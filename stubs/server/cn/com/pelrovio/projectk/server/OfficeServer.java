/*
 * Stand-in for the office server, which can't be had here. Plain Java on the JDK's HttpServer: one
 * process, its state in memory, seeded at start from office-seed.json beside this file. Each
 * endpoint computes its reply from that state and the request; writes change the state. Wire
 * format as the app reads it: form POST or GET query in, {"code":..,"data":..} out; code 0 is
 * success, 10001 an unknown token, 10003 a wrong account or password, 10007 "pick a company".
 * Paths are the app's own HttpAddress constants less GL_ADDRESS.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=cn.com.pelrovio.projectk.server.OfficeServer
 */
package cn.com.pelrovio.projectk.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.com.pelrovio.projectk.http.HttpAddress;

public class OfficeServer {

	public static final int NO_TOKEN = 10001;
	public static final int WRONG_LOGIN = 10003;
	public static final int PICK_COMPANY = 10007;
	public static final int NOT_FOUND = 10004;

	/** An endpoint: the request's parameters and the member logged in (null on an open path) to a reply. */
	interface Handler extends BiFunction<Map<String, String>, JsonObject, Reply> {
	}

	/** A reply: code and data (and, where the app reads them there, fields beside them). */
	static final class Reply {
		final int code;
		final Object data;
		final JsonObject top;

		Reply(int code, Object data) {
			this(code, data, new JsonObject());
		}

		Reply(int code, Object data, JsonObject top) {
			this.code = code;
			this.data = data;
			this.top = top;
		}
	}

	private final Gson gson = new Gson();
	final JsonObject state;
	private final Map<String, JsonObject> sessions = new ConcurrentHashMap<String, JsonObject>();
	private final Map<String, BiFunction<Map<String, String>, JsonObject, Reply>> routes = new HashMap<String, BiFunction<Map<String, String>, JsonObject, Reply>>();
	private final Map<String, BiFunction<Map<String, String>, JsonObject, Reply>> open = new HashMap<String, BiFunction<Map<String, String>, JsonObject, Reply>>();
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	/** Uploaded and seed files by path (relative to GL_ADDRESS): served back by GET. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
	final LocalDate today = LocalDate.now();
	private HttpServer server;
	final PushServer push = new PushServer(this);

	public OfficeServer() {
		InputStream in = OfficeServer.class.getResourceAsStream("office-seed.json");
		state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		open.put(path(HttpAddress.LOGIN), this::login);
		open.put(path(HttpAddress.VERSION_CHECK), (p, me) -> new Reply(1, state.get("version")));
		routes.put(path(HttpAddress.LOGIN_OUT), (p, me) -> {
			sessions.remove(p.get("token"));
			return new Reply(0, "");
		});
		routes.put(path(HttpAddress.GET_USERINFO), this::userInfo);
		routes.put(path(HttpAddress.MESSAGE_CONFIG), (p, me) -> new Reply(0, PushServer.config(me)));
		routes.put(path(HttpAddress.GET_CALENDAR_AUTH_MEMBER), this::calendarAuthMembers);
		routes.put(path(HttpAddress.INSTALLED), this::installed);
		routes.put(path(HttpAddress.MESSAGE_MESSAGE_LIST), this::messageList);
		routes.put(path(HttpAddress.MESSAGE_DELETE), this::messageRead);
		routes.put(path(HttpAddress.MAIN_TOPNEWSLIST), (p, me) -> new Reply(0, ofCompany("news", me)));
		routes.put(path(HttpAddress.CHECK_TRACK_SETTINGS), (p, me) -> new Reply(0, company(me).get("track")));
		routes.put("api/weather/index", this::weather);
		// Each area's endpoints, in a class of their own.
		new MeetingRoutes(this);
		new StudyRoutes(this);
		new MailRoutes(this);
		new AccountRoutes(this);
		new NoticeRoutes(this);
		new ContactsRoutes(this);
		new LegworkRoutes(this);
		new CalendarRoutes(this);
		new PeopleRoutes(this);
		new AssetsRoutes(this);
		new ClockingRoutes(this);
		new TaskRoutes(this);
		new ProjectRoutes(this);
		new DocumentRoutes(this);
		new KaoqinRoutes(this);
		new QuestionRoutes(this);
		new MicroblogRoutes(this);
		new ReportRoutes(this);
		new ApprovalRoutes(this);
	}

	/** Registers an endpoint (a full HttpAddress URL) that needs a logged-in token. */
	void route(String url, Handler handler) {
		routes.put(path(url), handler);
	}

	/** The endpoint registered for a full HttpAddress URL, or null. */
	BiFunction<Map<String, String>, JsonObject, Reply> routeOf(String url) {
		return routes.get(path(url));
	}

	/** Registers an endpoint (a full HttpAddress URL) open without a token. */
	void openRoute(String url, Handler handler) {
		open.put(path(url), handler);
	}

	/** Adds an area's seed tables (a JSON object of arrays, in a file beside this one) to the state. */
	void seed(String file) {
		InputStream in = OfficeServer.class.getResourceAsStream(file);
		JsonObject tables = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : tables.entrySet()) {
			state.add(e.getKey(), e.getValue());
		}
	}

	/** A table of the state (created empty when missing). */
	JsonArray table(String name) {
		if (!state.has(name)) {
			state.add(name, new JsonArray());
		}
		return state.getAsJsonArray(name);
	}

	/** The row of a table whose key holds the value, or null. */
	JsonObject find(String table, String key, String value) {
		for (JsonElement row : table(table)) {
			if (str(row, key).equals(value)) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	/** One more than the largest numeric key in the table. */
	int nextId(String table, String key) {
		int max = 0;
		for (JsonElement row : table(table)) {
			max = Math.max(max, row.getAsJsonObject().get(key).getAsInt());
		}
		return max + 1;
	}

	/** The page of rows that offset and per_page (default 10) ask for. */
	static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
		int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		int perPage = Integer.parseInt(p.getOrDefault("per_page", "10"));
		JsonArray out = new JsonArray();
		for (JsonObject row : rows.subList(Math.min(offset, rows.size()), Math.min(offset + perPage, rows.size()))) {
			out.add(row);
		}
		return out;
	}

	/** Keeps a file to serve at path (relative to GL_ADDRESS). */
	public void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	/** A kept file, or null. */
	public byte[] file(String path) {
		return files.get(path);
	}

	/**
	 * A table of the state as JSON text: what the stand-in holds, for a test to check (not while a
	 * request is changing it).
	 */
	public synchronized String rows(String name) {
		return table(name).toString();
	}

	/** Adds a message to a member's feed (the home list, MESSAGE_MESSAGE_LIST), unread. */
	JsonObject addMessage(String memberId, int appId, int typeId, JsonObject content) {
		JsonObject m = new JsonObject();
		m.addProperty("message_id", String.valueOf(nextId("messages", "message_id")));
		m.addProperty("member_id", memberId);
		m.addProperty("app_id", appId);
		m.addProperty("type_id", typeId);
		m.addProperty("send_time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		m.addProperty("status", 0);
		m.add("content", content);
		table("messages").add(m);
		push.message(m);
		return m;
	}

	private static String path(String url) {
		return url.substring(HttpAddress.GL_ADDRESS.length());
	}

	public OfficeServer start() throws IOException {
		URI uri = URI.create(HttpAddress.GL_ADDRESS);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
		push.start();
		return this;
	}

	/** How many requests an endpoint (a full HttpAddress URL) has had. */
	public int hits(String url) {
		return hits.getOrDefault(path(url), 0);
	}

	/** The auth code last made for a mobile (there is no SMS here), or null. */
	public String authCode(String mobile) {
		JsonObject row = find("auth_codes", "mobile", mobile);
		return row == null ? null : str(row, "code");
	}

	/** The member that a token is logged in as, or null. */
	public String memberOf(String token) {
		JsonObject me = sessions.get(token);
		return me == null ? null : str(me, "member_id");
	}

	public void stop() {
		server.stop(0);
		push.stop();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		} else if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
		}
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		hits.merge(path, 1, Integer::sum);
		// No connection is kept for a next request: a test's stand-in stops and a new one starts.
		ex.getResponseHeaders().set("Connection", "close");
		Reply reply;
		if (files.containsKey(path)) {
			byte[] data = files.get(path);
			ex.sendResponseHeaders(200, data.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
			return;
		} else if (open.containsKey(path)) {
			reply = open.get(path).apply(params, null);
		} else if (routes.containsKey(path)) {
			JsonObject me = sessions.get(String.valueOf(params.get("token")));
			reply = me == null ? new Reply(NO_TOKEN, "") : routes.get(path).apply(params, me);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("code", reply.code);
		out.put("data", reply.data);
		reply.top.entrySet().forEach(e -> out.put(e.getKey(), e.getValue()));
		byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Reads a multipart/form-data body: plain fields go into params; each file is kept under
	 * "upload/<n>/<its name>" and its field is set to that path.
	 */
	private void multipart(byte[] body, String boundary, Map<String, String> params) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				String path = "upload/" + uploads.incrementAndGet() + "/" + new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				files.put(path, bytes);
				params.put(name.group(1), path);
			} else {
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	JsonObject company(JsonObject me) {
		for (JsonElement c : state.getAsJsonArray("companies")) {
			if (str(c, "company_id").equals(str(me, "company_id"))) {
				return c.getAsJsonObject();
			}
		}
		throw new IllegalStateException("member without company");
	}

	JsonArray ofCompany(String table, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement row : state.getAsJsonArray(table)) {
			if (str(row, "company_id").equals(str(me, "company_id"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	static String str(JsonElement obj, String key) {
		JsonElement e = obj.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private Reply login(Map<String, String> p, JsonObject none) {
		String name = p.getOrDefault("email", "");
		String companyId = p.getOrDefault("company_id", "");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement m : state.getAsJsonArray("members")) {
			boolean named = !name.isEmpty() && (name.equals(str(m, "account")) || name.equals(str(m, "email")));
			if (named && str(m, "password").equals(p.get("password"))
					&& (companyId.isEmpty() || companyId.equals(str(m, "company_id")))) {
				found.add(m.getAsJsonObject());
			}
		}
		if (found.isEmpty()) {
			return new Reply(WRONG_LOGIN, "");
		}
		if (found.size() > 1) {
			JsonObject companies = new JsonObject();
			for (JsonObject m : found) {
				companies.addProperty(str(m, "company_id"), str(company(m), "company_name"));
			}
			JsonObject data = new JsonObject();
			data.add("company_info", companies);
			return new Reply(PICK_COMPANY, data);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, found.get(0));
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", token);
		return new Reply(0, data);
	}

	JsonObject member(String memberId) {
		for (JsonElement m : state.getAsJsonArray("members")) {
			if (str(m, "member_id").equals(memberId)) {
				return m.getAsJsonObject();
			}
		}
		return null;
	}

	/** A member as the app reads it: no password, the department's name, the working hours. */
	JsonObject publicInfo(JsonObject m) {
		JsonObject info = m.deepCopy();
		info.remove("password");
		for (JsonElement d : state.getAsJsonArray("departments")) {
			if (str(d, "department_id").equals(str(m, "department_id"))) {
				info.addProperty("department_name", str(d, "department_name"));
			}
		}
		boolean leads = false;
		for (JsonElement o : state.getAsJsonArray("members")) {
			leads |= str(o, "superior_id").equals(str(m, "member_id"));
		}
		info.addProperty("junior", leads ? 1 : 0);
		info.addProperty("announce_create", company(m).getAsJsonArray("admins").contains(m.get("member_id")) ? 1 : 0);
		JsonArray work = new JsonArray();
		work.add(9 * 3600);
		work.add(18 * 3600);
		info.add("work_time", work);
		return info;
	}

	private Reply userInfo(Map<String, String> p, JsonObject me) {
		String id = p.get("member_id");
		JsonObject m = id == null || id.isEmpty() ? me : member(id);
		if (m == null || !str(m, "company_id").equals(str(me, "company_id"))) {
			return new Reply(NOT_FOUND, "");
		}
		return new Reply(0, publicInfo(m));
	}

	/** Whose calendars one may see: one's own and those of the members one leads. */
	private Reply calendarAuthMembers(Map<String, String> p, JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement m : ofCompany("members", me)) {
			if (m.equals(me) || str(m, "superior_id").equals(str(me, "member_id"))) {
				rows.add(publicInfo(m.getAsJsonObject()));
			}
		}
		return new Reply(0, rows);
	}

	private Reply installed(Map<String, String> p, JsonObject me) {
		JsonObject c = company(me);
		JsonArray rows = new JsonArray();
		for (JsonElement appId : c.getAsJsonArray("installed")) {
			JsonObject app = new JsonObject();
			app.addProperty("app_id", appId.getAsString());
			if (appId.getAsInt() == 20) {
				app.add("array_admin_member_id", c.getAsJsonArray("admins"));
			}
			rows.add(app);
		}
		return new Reply(0, rows);
	}

	private Reply messageList(Map<String, String> p, JsonObject me) {
		String appId = p.getOrDefault("app_id", "");
		int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		int perPage = Integer.parseInt(p.getOrDefault("per_page", "10"));
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement m : state.getAsJsonArray("messages")) {
			if (str(m, "member_id").equals(str(me, "member_id")) && (appId.isEmpty() || appId.equals(str(m, "app_id")))) {
				mine.add(m.getAsJsonObject());
			}
		}
		// Newest first; of messages sent in the same second, the one added last.
		mine.sort((a, b) -> {
			int byTime = str(b, "send_time").compareTo(str(a, "send_time"));
			return byTime != 0 ? byTime : b.get("message_id").getAsInt() - a.get("message_id").getAsInt();
		});
		JsonArray rows = new JsonArray();
		for (JsonObject m : mine.subList(Math.min(offset, mine.size()), Math.min(offset + perPage, mine.size()))) {
			JsonObject row = m.deepCopy();
			row.addProperty("company_id", str(me, "company_id"));
			row.addProperty("content", m.get("content").toString());
			rows.add(row);
		}
		return new Reply(0, rows);
	}

	private Reply messageRead(Map<String, String> p, JsonObject me) {
		for (JsonElement m : state.getAsJsonArray("messages")) {
			if (str(m, "message_id").equals(p.get("message_id")) && str(m, "member_id").equals(str(me, "member_id"))) {
				m.getAsJsonObject().addProperty("status", 1);
				Map<String, Integer> data = new HashMap<String, Integer>();
				data.put("status", 1);
				return new Reply(0, data);
			}
		}
		return new Reply(NOT_FOUND, "");
	}

	static long seconds(LocalDate day, String time) {
		return day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** The weather of the seeded city nearest to location = "lng,lat". */
	private Reply weather(Map<String, String> p, JsonObject me) {
		String[] at = p.getOrDefault("location", "").split(",");
		if (at.length != 2) {
			return new Reply(NOT_FOUND, "");
		}
		double lng = Double.parseDouble(at[0]);
		double lat = Double.parseDouble(at[1]);
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonElement c : state.getAsJsonArray("cities")) {
			JsonObject city = c.getAsJsonObject();
			double d = Math.hypot(city.get("lng").getAsDouble() - lng, city.get("lat").getAsDouble() - lat);
			if (d < bestDistance) {
				bestDistance = d;
				best = city;
			}
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("day_pic", str(best, "day_pic"));
		data.put("temperature", str(best, "temperature"));
		data.put("weather", str(best, "name") + " " + str(best, "weather"));
		return new Reply(0, data);
	}

	public static void main(String[] args) throws Exception {
		new OfficeServer().start();
		System.out.println("office server stand-in on " + HttpAddress.GL_ADDRESS);
	}
}
