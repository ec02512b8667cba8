// Stand-in for the company's web server (outline/*.asp), which cannot be had: it does the real work on its seed data and on what the app sends.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the paths the app calls (reference/server.md) from an in-memory copy of a seed file.
 * Requests are GB2312 form posts; replies are GB2312 JSON, as the app sends and reads them.
 */
public class CompanyServer {
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final String JSON_TYPE = "text/html; charset=GB2312";
	private static final String SESSION_COOKIE = "ASPSESSIONID";

	/** The 11 basic tables in the app's sync order, each with the keys the app reads ("name:int" where it calls getInt). */
	private static final Map<String, String[]> TABLES = new LinkedHashMap<>();
	static {
		TABLES.put("sysconfig", new String[] { "ConfigNo", "ConfigName", "ConfigValue" });
		TABLES.put("accinfo", new String[] { "AccID", "ParID", "AccNo", "AccName" });
		TABLES.put("sendmode", new String[] { "SID", "SDName", "SFName", "isShow:int", "isSort:int", "isDefault:int" });
		TABLES.put("paymode", new String[] { "PayID", "PayName", "fctName", "isShow:int", "isSort:int", "isDefault:int" });
		TABLES.put("areainfo", new String[] { "AreaID", "ParID", "AreaNo", "AreaName", "isUse:int", "TranID" });
		TABLES.put("netinfo", new String[] { "NetDeptID", "ParID", "NetDeptNo", "NetDeptName", "Manager", "Tel", "Address", "PreCode", "ComID:int" });
		TABLES.put("stockinfo", new String[] { "StockID", "ParID", "StockNo", "StockName", "NetID", "ComID:int" });
		TABLES.put("empinfo", new String[] { "EmployeeID", "ParID", "EmployeeNo", "EmployeeName", "ComID", "NetDeptID" });
		TABLES.put("user", new String[] { "EmployeeID", "EmployeeName", "ComID", "lastLogin" });
		TABLES.put("customer", new String[] { "code", "name", "tel", "address", "flag:int" });
		TABLES.put("goodsinfo", new String[] { "GoodsID", "ParID", "GoodsNo", "GoodsName", "GdPack" });
	}

	private interface Route {
		void handle(HttpExchange ex) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private final String changeTime;
	private final JSONObject update;                                         // Version, UpdateDesc, DownloadUrl
	private final Map<String, String> passwords = new LinkedHashMap<>();   // login name -> password
	private final Map<String, JSONArray> tables = new LinkedHashMap<>();   // infType -> rows as sent
	private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> login name
	private final Map<String, JSONObject> bills = new LinkedHashMap<>();     // BillID -> uploaded bill
	private final List<JSONObject> gpsPoints = new ArrayList<>();            // uploaded GPS points
	private int lastBillId = 0;

	private CompanyServer(int port, File seedFile) throws IOException {
		String text = Files.readString(seedFile.toPath(), StandardCharsets.UTF_8);
		try {
			JSONObject seed = new JSONObject(text);
			changeTime = seed.getString("changeTime");
			update = seed.getJSONObject("update");
			JSONArray users = seed.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				passwords.put(user.getString("login"), user.getString("password"));
			}
			loadTables(seed.getJSONObject("tables"));
		} catch (JSONException e) {
			throw new IOException(seedFile + ": " + e.getMessage(), e);
		}

		routes.put("/outline/clientCTRL.asp", this::clientCtrl);
		// Later: /outline/QueryServices.asp, /outline/transprice.asp.
		for (String name : new String[] { "PrintTemplate.txt", "PrintBiaoQian.txt" }) {
			byte[] template = Files.readString(new File(seedFile.getParentFile(), name).toPath()).getBytes(GB2312);
			routes.put("/outline/" + name, ex -> send(ex, 200, "text/plain; charset=GB2312", template));
		}
		routes.put("/APKUpdate.txt", this::apkUpdate);
		routes.put("/outline/PositionServices.asp", this::positionServices);
		routes.put(update.optString("DownloadUrl"), ex -> send(ex, 200, "application/vnd.android.package-archive",
				"Stand-in update: not an Android package.".getBytes(StandardCharsets.US_ASCII)));

		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::dispatch);
	}

	/** Keeps each seed row as the app reads it: only its keys, text or int as the app calls for. */
	private void loadTables(JSONObject seedTables) throws JSONException {
		for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
			JSONArray rows = seedTables.getJSONArray(table.getKey());
			JSONArray sent = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				JSONObject out = new JSONObject();
				for (String key : table.getValue()) {
					boolean isInt = key.endsWith(":int");
					String name = isInt ? key.substring(0, key.length() - 4) : key;
					out.put(name, isInt ? row.getInt(name) : row.getString(name));
				}
				sent.put(out);
			}
			tables.put(table.getKey(), sent);
		}
	}

	public static CompanyServer start(int port, File seedFile) throws IOException {
		CompanyServer s = new CompanyServer(port, seedFile);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: java stubs.server.CompanyServer <port> <seed.json>");
			System.exit(2);
		}
		try {
			CompanyServer s = start(Integer.parseInt(args[0]), new File(args[1]));
			System.out.println("http://127.0.0.1:" + s.getPort());
		} catch (IOException | NumberFormatException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	// ---- transport -------------------------------------------------------------------------

	private void dispatch(HttpExchange ex) {
		try {
			Route route = routes.get(ex.getRequestURI().getPath());
			if (route == null)
				ex.sendResponseHeaders(404, -1);
			else
				route.handle(ex);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (ex.getResponseCode() == -1)
					send(ex, 500, JSON_TYPE, ("{\"code\":\"1\",\"err\":\"服务器内部错误\"}").getBytes(GB2312));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** Fields of the query and of the form body, percent-decoded from GB2312 bytes; a body field wins. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (part == null)
				continue;
			for (String pair : part.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), GB2312);
				fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), GB2312));
			}
		}
		return fields;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
		send(ex, 200, JSON_TYPE, reply.toString().getBytes(GB2312));
	}

	private static JSONObject reply(String code, String err) throws JSONException {
		return new JSONObject().put("code", code).put("err", err);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	// ---- sessions --------------------------------------------------------------------------

	private static String sessionId(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				cookie = cookie.trim();
				if (cookie.startsWith(SESSION_COOKIE + "="))
					return cookie.substring(SESSION_COOKIE.length() + 1);
			}
		}
		return null;
	}

	/** The login name the request's session cookie was given to, or null. */
	private String sessionUser(HttpExchange ex) {
		String id = sessionId(ex);
		return id == null ? null : sessions.get(id);
	}

	private String newSessionId() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++)
			sb.append((char) ('A' + random.nextInt(26)));
		return sb.toString();
	}

	// ---- APKUpdate.txt -----------------------------------------------------------------------

	/** The update on offer, as the XML the app reads; a DownloadUrl on this server is made absolute. */
	private void apkUpdate(HttpExchange ex) throws Exception {
		String url = update.getString("DownloadUrl");
		if (url.startsWith("/"))
			url = "http://" + ex.getRequestHeaders().getFirst("Host") + url;
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Update><Version>" + update.getString("Version")
				+ "</Version><UpdateDesc>" + update.getString("UpdateDesc") + "</UpdateDesc><DownloadUrl>" + url
				+ "</DownloadUrl></Update>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	// ---- outline/clientCTRL.asp ------------------------------------------------------------

	private void clientCtrl(HttpExchange ex) throws Exception {
		Map<String, String> f = form(ex);
		String infType = f.getOrDefault("infType", "");
		JSONObject reply;
		if (infType.isEmpty()) {
			reply = login(ex, f);
		} else if (infType.equals("check")) {
			JSONObject change = new JSONObject().put("changeTime", changeTime);
			reply = reply("0", "").put("data", new JSONArray().put(change));
		} else if ((reply = denied(f)) == null) {
			if (tables.containsKey(infType))
				reply = reply("0", "").put("data", tables.get(infType));
			else if (infType.equals("billinfo"))
				reply = uploadBill(f.get("u"), f.get("data"));
			else
				reply = reply("1", "未知的infType");
		}
		sendJson(ex, reply);
	}

	/**
	 * Stores an uploaded bill (BillInfo.toJson: CompactIndex and CompactDetail) under a new BillID,
	 * or over the bill whose BillID it carries, and answers that id.
	 */
	private synchronized JSONObject uploadBill(String user, String data) throws JSONException {
		JSONObject bill = new JSONObject(data == null ? "{}" : data);
		JSONObject index = bill.optJSONObject("CompactIndex");
		if (index == null || index.optString("BillCode").isEmpty())
			return reply("1", "运单号不能为空");
		String id = index.optString("BillID");
		if (!bills.containsKey(id))
			id = String.valueOf(++lastBillId);
		bill.put("uploadedBy", user);
		bills.put(id, bill);
		return reply("0", "").put("data", new JSONArray().put(new JSONObject().put("BillID", id)));
	}

	// ---- outline/PositionServices.asp -----------------------------------------------------

	/** ptype=phgps with phone, lo, la, mc and dt: stores the point. */
	private void positionServices(HttpExchange ex) throws Exception {
		Map<String, String> f = form(ex);
		JSONObject reply = denied(f);
		if (reply == null) {
			if ("phgps".equals(f.get("ptype"))) {
				JSONObject point = new JSONObject();
				for (String key : new String[] { "u", "phone", "lo", "la", "mc", "dt" })
					point.put(key, f.getOrDefault(key, ""));
				synchronized (this) {
					gpsPoints.add(point);
				}
				reply = reply("0", "");
			} else {
				reply = reply("1", "未知的ptype");
			}
		}
		sendJson(ex, reply);
	}

	/** The error reply for a missing or wrong u/p, or null when they match a seed user. */
	private JSONObject denied(Map<String, String> f) throws JSONException {
		String u = f.get("u"), p = f.get("p");
		if (isEmpty(u) || isEmpty(p))
			return reply("1", "请输入用户名和密码");
		if (!p.equals(passwords.get(u)))
			return reply("1", "用户名或密码错误");
		return null;
	}

	/** A login starts a new session for the user; the session the request came with ends. */
	private JSONObject login(HttpExchange ex, Map<String, String> f) throws JSONException {
		String old = sessionId(ex);
		if (old != null)
			sessions.remove(old);
		JSONObject error = denied(f);
		if (error != null)
			return error;
		String id = newSessionId();
		sessions.put(id, f.get("u"));
		ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; path=/");
		return reply("0", "");
	}
}
