/*
 * Stand-in for the servers the app calls, none of which can be had here: the news service
 * (service.example: muru.php, feedback.php, token.php), the reverse-geocoding service
 * (maps.google.com/maps/api/geocode/json) and the image host (app.showcase.example). One HTTP
 * server on 127.0.0.1 port 80 answers all of them from the data files beside this one; stubs/hosts
 * points the host names at it (-Djdk.net.hosts.file). Start it with StubServer.start(), or run
 * main to keep it up.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static final File DIR = new File(System.getProperty("stubs.dir", "stubs"), "server");
	private static HttpServer server;
	/** Feedback messages and device tokens received, in order. */
	public static final List<String> feedback = new ArrayList<String>();
	public static final List<String> tokens = new ArrayList<String>();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		try {
			if (path.startsWith("/admin/upload/Image/")) {
				File image = new File(DIR, "images/" + new File(path).getName());
				if (image.isFile()) {
					send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
				} else {
					send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			JSONObject answer;
			if (path.equals("/muru.php")) {
				answer = news(query);
			} else if (path.equals("/feedback.php")) {
				answer = keep(feedback, query.get("content"));
			} else if (path.equals("/token.php")) {
				answer = keep(tokens, query.get("token"));
			} else if (path.equals("/maps/api/geocode/json")) {
				answer = geocode(query.get("latlng"));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(exchange, 200, "application/json; charset=utf-8",
					answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("errorCode", code).put("info", message);
	}

	private static synchronized JSONObject keep(List<String> list, String value)
			throws JSONException {
		if (value == null || value.trim().isEmpty()) {
			return error(1, "内容不能为空");
		}
		list.add(value);
		return new JSONObject().put("errorCode", 0).put("info", "ok");
	}

	/** news.txt: one article a line, id|catid|title|from|pubtime|thumb|pic|content. */
	private static List<String[]> articles() throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DIR, "news.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				list.add(line.split("\\|", 8));
			}
		}
		return list;
	}

	private static JSONObject news(Map<String, String> query) throws IOException, JSONException {
		String act = query.get("act");
		if (act == null) {
			return new JSONObject().put("errorCode", 0).put("info", "muru");
		}
		List<String[]> all = articles();
		if (act.equals("list")) {
			List<String[]> category = new ArrayList<String[]>();
			for (String[] a : all) {
				if (a[1].equals(query.get("catid"))) {
					category.add(a);
				}
			}
			if (category.isEmpty()) {
				return error(1, "没有这个分类");
			}
			int p = Integer.parseInt(query.get("p"));
			int size = Integer.parseInt(query.get("pageSize"));
			JSONArray info = new JSONArray();
			for (int i = (p - 1) * size; i >= 0 && i < Math.min(category.size(), p * size); i++) {
				String[] a = category.get(i);
				info.put(new JSONObject().put("id", a[0]).put("catid", a[1]).put("title", a[2])
						.put("pubtime", a[4]).put("thumb", a[5]).put("pic", a[6]).put("content", a[7]));
			}
			return new JSONObject().put("errorCode", 0).put("count", category.size()).put("info", info);
		}
		if (act.equals("one")) {
			for (int i = 0; i < all.size(); i++) {
				String[] a = all.get(i);
				if (a[0].equals(query.get("id"))) {
					String previd = i > 0 && all.get(i - 1)[1].equals(a[1]) ? all.get(i - 1)[0] : "";
					String nextid = i + 1 < all.size() && all.get(i + 1)[1].equals(a[1]) ? all.get(i + 1)[0] : "";
					return new JSONObject().put("errorCode", 0).put("previd", previd).put("nextid", nextid)
							.put("info", new JSONObject().put("id", a[0]).put("catid", a[1]).put("title", a[2])
									.put("from", a[3]).put("pubtime", a[4]).put("thumb", a[5]).put("pic", a[6])
									.put("content", a[7]));
				}
			}
			return error(2, "没有这篇文章");
		}
		return error(3, "不支持的操作");
	}

	/** cities.txt: one city a line, name|latitude|longitude; answers the nearest one. */
	private static JSONObject geocode(String latlng) throws IOException, JSONException {
		// Only latlng is read: the real Geocoding API also honours parameters such as language,
		// which this stub ignores. The real API can answer ZERO_RESULTS, but this stub only ever
		// answers OK or INVALID_REQUEST.
		String[] parts = latlng == null ? new String[0] : latlng.split(",");
		if (parts.length != 2) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
		}
		double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]);
		String nearest = null;
		double best = Double.MAX_VALUE;
		for (String line : Files.readAllLines(new File(DIR, "cities.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] c = line.split("\\|");
			if (c.length == 3) {
				double d = Math.pow(Double.parseDouble(c[1]) - lat, 2) + Math.pow(Double.parseDouble(c[2]) - lng, 2);
				if (d < best) {
					best = d;
					nearest = c[0];
				}
			}
		}
		// The real API returns a list of results, each with formatted_address, geometry and
		// place_id beside finer-grained address components. This stub answers a single result
		// whose only components are the nearest listed city as locality and China as country,
		// whatever the coordinates.
		JSONArray components = new JSONArray()
				.put(new JSONObject().put("long_name", nearest + "市").put("short_name", nearest)
						.put("types", new JSONArray().put("locality").put("political")))
				.put(new JSONObject().put("long_name", "中国").put("short_name", "CN")
						.put("types", new JSONArray().put("country").put("political")));
		return new JSONObject().put("status", "OK").put("results",
				new JSONArray().put(new JSONObject().put("address_components", components)));
	}
}
