/*
 * Documents: a "documents" table of folders and files, each in the folder folder_id (0: the top
 * of its type). A project's folder is one of these folders (projects' folder_id). Each seeded
 * file's text is served at "doc/<documents_id>/<name>", the file_url that DOCUMENT_DOWNLOAD gives.
 */
package cn.com.pelrovio.projectk.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.server.OfficeServer.Reply;

class DocumentRoutes {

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
	}

	private static String path(JsonElement d) {
		return "doc/" + OfficeServer.str(d, "documents_id") + "/" + OfficeServer.str(d, "documents_name");
	}

	/** The company's documents in the folder asked for (at the top: of the type asked for). */
	private Reply list(Map<String, String> p, JsonObject me) {
		String folder = p.getOrDefault("folder_id", "0");
		JsonArray rows = new JsonArray();
		for (JsonElement d : s.ofCompany("documents", me)) {
			if (OfficeServer.str(d, "folder_id").equals(folder)
					&& (!"0".equals(folder) || OfficeServer.str(d, "type").equals(p.get("type")))) {
				JsonObject row = d.getAsJsonObject().deepCopy();
				row.remove("text");
				row.addProperty("member_name", OfficeServer.str(s.member(OfficeServer.str(d, "member_id")), "member_name"));
				row.addProperty("dir_path", "");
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
		JsonObject data = new JsonObject();
		data.addProperty("file_url", HttpAddress.GL_ADDRESS + path(d));
		return new Reply(0, data);
	}
}
