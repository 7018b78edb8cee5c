// Stand-in for Google Drive's v2 files API: a small HTTP server on 127.0.0.1 that keeps folders and
// files with their content, and answers the calls the app's Drive client makes: list by query
// (title, mimeType, trashed and 'ID' in parents, joined by "and"), insert a folder, resumable insert
// and update with content, and download. Requests need a bearer token. The URLs it hands out
// (upload sessions, downloads) are under https://www.googleapis.com/, as Drive's are, so they reach it
// the same way as the client's own calls.
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer {
	public static final String BASE = "https://www.googleapis.com";
	private static final Pattern CLAUSE = Pattern.compile(
			"(\\w+)\\s*=\\s*'([^']*)'|(\\w+)\\s*=\\s*(true|false)|'([^']*)'\\s+in\\s+parents");

	private final HttpServer server;
	private final Map<String, JsonObject> files = new LinkedHashMap<String, JsonObject>();
	private final Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
	private final Map<String, JsonObject> uploads = new LinkedHashMap<String, JsonObject>();
	private int lastId;
	private int lastUpload;

	public DriveServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Puts a file (or, with null content, a folder) straight into the drive; returns its id. */
	public synchronized String put(String title, String mimeType, String parentId, String content) {
		JsonObject file = new JsonObject();
		file.addProperty("title", title);
		file.addProperty("mimeType", mimeType);
		if (parentId != null) {
			JsonArray parents = new JsonArray();
			JsonObject parent = new JsonObject();
			parent.addProperty("id", parentId);
			parents.add(parent);
			file.add("parents", parents);
		}
		return store(file, null, content == null ? null : content.getBytes(StandardCharsets.UTF_8)).get("id")
				.getAsString();
	}

	/** The ids of the files and folders whose query (as the client writes it) matches. */
	public synchronized List<String> find(String query) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject file : files.values()) {
			if (matches(file, query)) {
				ids.add(file.get("id").getAsString());
			}
		}
		return ids;
	}

	/** Drops a file's content, so that its download fails as a broken read would. */
	public synchronized void dropContent(String id) {
		contents.remove(id);
	}

	public synchronized String content(String id) {
		byte[] content = contents.get(id);
		return content == null ? null : new String(content, StandardCharsets.UTF_8);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = body(exchange);
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Any non-empty bearer token is let through, whereas Drive checks the token and answers
		// 401 for one it does not honour.
		if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
			send(exchange, 401, error(401, "Login Required"));
			return;
		}
		if ("GET".equals(method) && "/drive/v2/files".equals(path)) {
			// Every match comes back in this one list with no nextPageToken, whereas Drive splits
			// long listings into pages.
			JsonArray items = new JsonArray();
			for (String id : find(query.get("q"))) {
				items.add(files.get(id));
			}
			JsonObject list = new JsonObject();
			list.addProperty("kind", "drive#fileList");
			list.add("items", items);
			send(exchange, 200, list);
		} else if ("POST".equals(method) && "/drive/v2/files".equals(path)) {
			send(exchange, 200, store(json(body), null, null));
		} else if (path.startsWith("/upload/drive/v2/files") && query.containsKey("upload_id")) {
			JsonObject session = uploads.remove(query.get("upload_id"));
			if (session == null) {
				send(exchange, 404, error(404, "Upload session not found"));
				return;
			}
			String id = session.has("targetId") ? session.remove("targetId").getAsString() : null;
			send(exchange, 200, store(session, id, body));
		} else if ("resumable".equals(query.get("uploadType"))
				&& (("POST".equals(method) && "/upload/drive/v2/files".equals(path))
						|| ("PUT".equals(method) && path.startsWith("/upload/drive/v2/files/")))) {
			JsonObject session = json(body);
			if ("PUT".equals(method)) {
				String id = path.substring("/upload/drive/v2/files/".length());
				if (!files.containsKey(id)) {
					send(exchange, 404, error(404, "File not found: " + id));
					return;
				}
				session.addProperty("targetId", id);
			}
			String uploadId = String.valueOf(++lastUpload);
			uploads.put(uploadId, session);
			exchange.getResponseHeaders().set("Location",
					BASE + "/upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		} else if ("GET".equals(method) && path.startsWith("/download/") && contents.containsKey(path.substring(10))) {
			byte[] content = contents.get(path.substring(10));
			exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
			exchange.getResponseBody().write(content);
			exchange.close();
		} else {
			send(exchange, 404, error(404, "Not found: " + method + " " + path));
		}
	}

	/** Creates the file, or updates the one with the id, from the metadata; content may be null. */
	private JsonObject store(JsonObject metadata, String id, byte[] content) {
		JsonObject file = id == null ? new JsonObject() : files.get(id);
		if (id == null) {
			id = "file" + (++lastId);
			file.addProperty("kind", "drive#file");
			file.addProperty("id", id);
			files.put(id, file);
		}
		for (Map.Entry<String, JsonElement> field : metadata.entrySet()) {
			file.add(field.getKey(), field.getValue());
		}
		if (!file.has("parents")) {
			file.add("parents", new JsonArray());
		}
		if (content != null) {
			contents.put(id, content);
			file.addProperty("downloadUrl", BASE + "/download/" + id);
			file.addProperty("fileSize", String.valueOf(content.length));
		}
		return file;
	}

	private static boolean matches(JsonObject file, String query) {
		if (query == null) {
			return true;
		}
		// Only these clause forms, joined by and, are understood; Drive's or, not, contains and
		// other operators make this throw instead of filtering.
		for (String clause : query.split("\\s+and\\s+")) {
			Matcher m = CLAUSE.matcher(clause.trim());
			if (!m.matches()) {
				throw new IllegalArgumentException("Unsupported query: " + clause);
			}
			if (m.group(1) != null) {
				if (!file.has(m.group(1)) || !m.group(2).equals(file.get(m.group(1)).getAsString())) {
					return false;
				}
			} else if (m.group(3) != null) {
				boolean value = file.has(m.group(3)) && file.get(m.group(3)).getAsBoolean();
				if (value != Boolean.parseBoolean(m.group(4))) {
					return false;
				}
			} else {
				boolean inParent = false;
				for (JsonElement parent : file.getAsJsonArray("parents")) {
					inParent |= m.group(5).equals(parent.getAsJsonObject().get("id").getAsString());
				}
				if (!inParent) {
					return false;
				}
			}
		}
		return true;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		return query;
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static JsonObject json(byte[] body) {
		return body.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static JsonObject error(int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject wrapper = new JsonObject();
		wrapper.add("error", error);
		return wrapper;
	}

	private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
