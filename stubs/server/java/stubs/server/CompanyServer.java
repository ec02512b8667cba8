// Stand-in for the company's web server (outline/*.asp), which cannot be had: it does the real work on its seed data and on what the app sends.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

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

	/** Bill record key and the CompactIndex key (BillInfo.toJson) an uploaded bill carries it in. */
	private static final String[][] UPLOAD_KEYS = { { "code", "BillCode" }, { "date", "BillDate" },
			{ "startNet", "NetDeptID" }, { "arrNet", "arrNetID" }, { "beginAdd", "BeginAdd" }, { "endAdd", "EndAdd" },
			{ "sender", "SCustName" }, { "receiver", "GCustName" }, { "receiverTel", "gTel" }, { "goods", "GoodsName" },
			{ "qty", "sQty" }, { "weight", "sWgt" }, { "volume", "sSpc" }, { "freight", "DetailTotal" },
			{ "cashFreight", "Total" }, { "arrFreight", "DetailGetTotal" }, { "backFreight", "DetailSendTotal" },
			{ "collection", "InComePrice" }, { "infoPrice", "infoPrice" }, { "payModeId", "payMode" },
			{ "sendModeId", "gFlag" }, { "backBillNum", "BackBillNum" }, { "remarks", "Comment" } };

	private interface Route {
		void handle(HttpExchange ex) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private final String changeTime;
	private final JSONObject update;                                         // Version, UpdateDesc, DownloadUrl
	private final double feeRate;                                            // 手续费 per unit of collection paid out
	private final Map<String, String> passwords = new LinkedHashMap<>();   // login name -> password
	private final Map<String, JSONArray> tables = new LinkedHashMap<>();   // infType -> rows as sent
	private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> login name
	private final Map<String, JSONObject> bills = new LinkedHashMap<>();     // BillID -> uploaded bill
	private final List<JSONObject> seedBills = new ArrayList<>();            // historic bills, as bill records
	private final List<JSONObject> payments = new ArrayList<>();             // payments on bills, keyed to them by bcode
	private final List<JSONObject> gpsPoints = new ArrayList<>();            // uploaded GPS points
	private int lastBillId = 0;
	private int lastPaymentId = 0;

	private CompanyServer(int port, File seedFile) throws IOException {
		String text = Files.readString(seedFile.toPath(), StandardCharsets.UTF_8);
		try {
			JSONObject seed = new JSONObject(text);
			changeTime = seed.getString("changeTime");
			update = seed.getJSONObject("update");
			feeRate = seed.getJSONObject("payment").getDouble("feeRate");
			JSONArray users = seed.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				passwords.put(user.getString("login"), user.getString("password"));
			}
			loadTables(seed.getJSONObject("tables"));
			JSONArray historic = seed.getJSONArray("bills");
			for (int i = 0; i < historic.length(); i++)
				seedBills.add(historic.getJSONObject(i));
		} catch (JSONException e) {
			throw new IOException(seedFile + ": " + e.getMessage(), e);
		}

		routes.put("/outline/clientCTRL.asp", this::clientCtrl);
		routes.put("/outline/QueryServices.asp", this::queryServices);
		routes.put("/outline/transprice.asp", this::transPrice);
		for (String name : new String[] { "PrintTemplate.txt", "PrintBiaoQian.txt" }) {
			byte[] template = Files.readString(new File(seedFile.getParentFile(), name).toPath()).getBytes(GB2312);
			routes.put("/outline/" + name, ex -> send(ex, 200, "text/plain; charset=GB2312", template));
		}
		routes.put("/APKUpdate.txt", this::apkUpdate);
		routes.put("/outline/PositionServices.asp", this::positionServices);
		routes.put(update.optString("DownloadUrl"), ex -> send(ex, 200, "application/vnd.android.package-archive",
				"Stand-in update: not an Android package.".getBytes(StandardCharsets.US_ASCII)));

		// Listens on the loopback address only, so the app must run on the same machine or reach
		// it through a forwarded port.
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

	// ---- outline/QueryServices.asp ---------------------------------------------------------

	/** Reports and bill tracking for the user of the request's session; without one, nothing. */
	private void queryServices(HttpExchange ex) throws Exception {
		Map<String, String> f = form(ex);
		sendJson(ex, sessionUser(ex) == null ? reply("1", "请先登录") : query(f));
	}

	/**
	 * The report qtype names, over the bills dated bDate..eDate whose net is netid (each bound only
	 * when given), or the bill whose code is billcode. Numbers go as text: counts whole, the rest with 2 decimals.
	 */
	private synchronized JSONObject query(Map<String, String> f) throws JSONException {
		JSONArray data;
		switch (f.getOrDefault("qtype", "")) {
		case "netget":
			data = sumBills(select(f, "startNet", false), "startNet", false);
			break;
		case "netarr":
			data = sumBills(select(f, "arrNet", false), "arrNet", false);
			break;
		case "netsend":
			data = sumBills(select(f, "startNet", true), "startNet", false);
			break;
		case "arrarea":
			data = sumBills(select(f, "startNet", true), null, true);
			break;
		case "arrnet":
			data = sumBills(select(f, "arrNet", true), "arrNet", false);
			break;
		case "arrnetarea":
			data = sumBills(select(f, "arrNet", true), "arrNet", true);
			break;
		case "netcoll":
			data = netColl(select(f, "startNet", false));
			break;
		case "backbill":
			data = backBills(select(f, "startNet", false));
			break;
		case "netcash":
			data = netCash(select(f, "startNet", false));
			break;
		case "netprofit":
			data = netProfit(select(f, "startNet", false));
			break;
		case "netarap":
			data = netArap(select(f, "startNet", false));
			break;
		case "billquery":
			data = billQuery(f.getOrDefault("billcode", ""));
			break;
		default:
			return reply("1", "未知的qtype");
		}
		return reply("0", "").put("data", data);
	}

	/** The historic bills, then the uploaded ones as bill records with their BillID as id: not loaded, arrived or signed, receipts 未回. */
	private List<JSONObject> allBills() throws JSONException {
		List<JSONObject> all = new ArrayList<>(seedBills);
		for (Map.Entry<String, JSONObject> bill : bills.entrySet()) {
			JSONObject index = bill.getValue().getJSONObject("CompactIndex");
			JSONObject record = new JSONObject().put("id", bill.getKey());
			for (String[] key : UPLOAD_KEYS)
				record.put(key[0], index.opt(key[1]));
			record.put("arrived", false);
			if (record.optInt("backBillNum") > 0)
				record.put("receipt", "未回");
			all.add(record);
		}
		return all;
	}

	/** The first bill record whose code is code, or null. */
	private JSONObject billByCode(String code) throws JSONException {
		for (JSONObject b : allBills())
			if (b.optString("code").equals(code))
				return b;
		return null;
	}

	/** The bills of the form's dates whose netKey net is its netid ("" = all nets); only those not loaded if asked. */
	private List<JSONObject> select(Map<String, String> f, String netKey, boolean notLoaded) throws JSONException {
		String netid = f.getOrDefault("netid", ""), bDate = f.getOrDefault("bDate", ""), eDate = f.getOrDefault("eDate", "");
		List<JSONObject> picked = new ArrayList<>();
		for (JSONObject bill : allBills()) {
			String date = bill.optString("date");
			date = date.substring(0, Math.min(10, date.length()));
			if ((netid.isEmpty() || netid.equals(bill.optString(netKey))) && (bDate.isEmpty() || date.compareTo(bDate) >= 0)
					&& (eDate.isEmpty() || date.compareTo(eDate) <= 0) && !(notLoaded && !bill.optString("loadDate").isEmpty()))
				picked.add(bill);
		}
		return picked;
	}

	/** The bills grouped by their netKey net (in netinfo order) and/or by 到达地 (in areainfo order). */
	private List<List<JSONObject>> groups(List<JSONObject> bills, String netKey, boolean byArea) {
		Comparator<JSONObject> order = Comparator.comparingInt(b -> netKey == null ? 0 : rowIndex("netinfo", "NetDeptID", b.optString(netKey)));
		if (byArea)
			order = order.thenComparingInt(b -> rowIndex("areainfo", "AreaName", b.optString("endAdd")));
		List<JSONObject> sorted = new ArrayList<>(bills);
		sorted.sort(order);
		Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
		for (JSONObject b : sorted) {
			String key = (netKey == null ? "" : b.optString(netKey)) + "\n" + (byArea ? b.optString("endAdd") : "");
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(b);
		}
		return new ArrayList<>(groups.values());
	}

	/** A group's row, started with its 网点名称 and/or 到达地. */
	private JSONObject groupRow(List<JSONObject> group, String netKey, boolean byArea) throws JSONException {
		JSONObject row = new JSONObject();
		if (netKey != null)
			row.put("网点名称", netName(group.get(0).optString(netKey)));
		if (byArea)
			row.put("到达地", group.get(0).optString("endAdd"));
		return row;
	}

	/** netget, netarr, netsend, arrarea, arrnet, arrnetarea: bills, pieces, weight, volume, freight and collection per group. */
	private JSONArray sumBills(List<JSONObject> bills, String netKey, boolean byArea) throws JSONException {
		JSONArray data = new JSONArray();
		for (List<JSONObject> group : groups(bills, netKey, byArea))
			data.put(groupRow(group, netKey, byArea).put("单据数", count(group.size())).put("件数", count(sum(group, "qty")))
					.put("重量", money(sum(group, "weight"))).put("体积", money(sum(group, "volume")))
					.put("运费", money(sum(group, "freight"))).put("代收", money(sum(group, "collection"))));
		return data;
	}

	/** netcoll: per start net, collection got on signed and due on unsigned bills, and the payments on its bills (a 货款扣 freight kept is not owed). */
	private JSONArray netColl(List<JSONObject> bills) throws JSONException {
		JSONArray data = new JSONArray();
		for (List<JSONObject> group : groups(bills, "startNet", false)) {
			double got = 0, due = 0;
			for (JSONObject b : group) {
				if (b.optString("signDate").isEmpty())
					due += b.optDouble("collection", 0);
				else
					got += b.optDouble("collection", 0);
			}
			List<JSONObject> paid = paymentsOf(group);
			double up = sum(paid, "uprice"), down = sum(paid, "dprice"), out = sum(paid, "balprice"), fee = sum(paid, "mprice");
			double kept = sum(paid, "kprice");
			data.put(groupRow(group, "startNet", false).put("已收", money(got)).put("未收", money(due)).put("增加", money(up))
					.put("减少", money(down)).put("已付", money(out)).put("未付", money(Math.max(0, got + up - down - fee - kept - out)))
					.put("手续费", money(fee)));
		}
		return data;
	}

	/** backbill: per start net, its bills with receipts (backBillNum > 0) by receipt state. */
	private JSONArray backBills(List<JSONObject> bills) throws JSONException {
		List<JSONObject> withReceipt = new ArrayList<>();
		for (JSONObject b : bills)
			if (b.optInt("backBillNum") > 0)
				withReceipt.add(b);
		JSONArray data = new JSONArray();
		for (List<JSONObject> group : groups(withReceipt, "startNet", false)) {
			int back = 0, out = 0, handedIn = 0;
			for (JSONObject b : group) {
				String receipt = b.optString("receipt");
				if (receipt.equals("已回") || receipt.equals("已交"))
					back++;
				if (receipt.equals("未回"))
					out++;
				if (receipt.equals("已交"))
					handedIn++;
			}
			data.put(groupRow(group, "startNet", false).put("已回", count(back)).put("未回", count(out))
					.put("已交", count(handedIn)).put("未交", count(back - handedIn)));
		}
		return data;
	}

	/** netcash: freight paid on sending in, collection paid out. */
	private JSONArray netCash(List<JSONObject> bills) throws JSONException {
		return new JSONArray()
				.put(new JSONObject().put("收支", "收入").put("收支项目", "现付运费").put("inPrice", money(sum(bills, "cashFreight"))))
				.put(new JSONObject().put("收支", "支出").put("收支项目", "代收款付款").put("payPrice", money(sum(paymentsOf(bills), "balprice"))));
	}

	/** netprofit: income items (inout 0) and their total (-2), expense items (1) and their total (3). */
	private JSONArray netProfit(List<JSONObject> bills) throws JSONException {
		double freight = sum(bills, "freight"), fees = sum(paymentsOf(bills), "mprice");
		double transfer = sum(bills, "transferFee"), info = sum(bills, "infoPrice");
		return new JSONArray().put(profitRow("0", "运费收入", freight)).put(profitRow("0", "手续费收入", fees))
				.put(profitRow("-2", "收入合计", freight + fees)).put(profitRow("1", "中转费", transfer))
				.put(profitRow("1", "信息费", info)).put(profitRow("3", "支出合计", transfer + info));
	}

	private static JSONObject profitRow(String inout, String type, double amount) throws JSONException {
		return new JSONObject().put("inout", inout).put("费用类型", type).put("支出金额", money(amount));
	}

	/** netarap: per start net, in this key order (the screen reads it): receivables after bBalTotal, payables after =收入小计=. */
	private JSONArray netArap(List<JSONObject> bills) throws JSONException {
		JSONArray data = new JSONArray();
		for (List<JSONObject> group : groups(bills, "startNet", false)) {
			double arr = sum(group, "arrFreight"), back = sum(group, "backFreight");
			double coll = sum(group, "collection"), info = sum(group, "infoPrice");
			data.put(groupRow(group, "startNet", false).put("bBalTotal", money(0)).put("应收到付款", money(arr))
					.put("应收回付款", money(back)).put("=收入小计=", money(arr + back)).put("应付代收款", money(coll))
					.put("应付信息费", money(info)).put("=小计支出=", money(coll + info)));
		}
		return data;
	}

	/** billquery: the first bill whose code is code, as the tracking screen shows it; none for an unknown code. */
	private JSONArray billQuery(String code) throws JSONException {
		JSONArray data = new JSONArray();
		JSONObject b = billByCode(code);
		if (b != null) {
			String state = !b.optString("signDate").isEmpty() ? "已签收" : b.optBoolean("arrived") ? "已到货"
					: !b.optString("transferDate").isEmpty() ? "已中转" : !b.optString("loadDate").isEmpty() ? "已配载" : "未配载";
			String begin = b.optString("beginAdd");
			data.put(new JSONObject().put("起始地", begin.isEmpty() ? netName(b.optString("startNet")) : begin)
					.put("到达地", b.optString("endAdd")).put("货物名称", b.optString("goods"))
					.put("件数合计", count(b.optDouble("qty", 0)))
					.put("付款方式", lookup("paymode", "PayID", b.optString("payModeId"), "PayName"))
					.put("提货方式", lookup("sendmode", "SID", b.optString("sendModeId"), "SDName"))
					.put("托运单号", code).put("状态", state).put("收货人电话", b.optString("receiverTel"))
					.put("收货人地址", b.optString("receiverAddress")).put("附加说明", b.optString("remarks"))
					.put("配载日期", b.optString("loadDate")).put("车牌号", b.optString("truckNo"))
					.put("跟踪信息", b.optString("track")).put("中转日期", b.optString("transferDate"))
					.put("签收日期", b.optString("signDate")).put("回单状态", b.optString("receipt")));
		}
		return data;
	}

	/** The payments on the given bills. */
	private List<JSONObject> paymentsOf(List<JSONObject> bills) {
		Set<String> codes = new HashSet<>();
		for (JSONObject b : bills)
			codes.add(b.optString("code"));
		List<JSONObject> paid = new ArrayList<>();
		for (JSONObject payment : payments)
			if (codes.contains(payment.optString("bcode")))
				paid.add(payment);
		return paid;
	}

	/** The net's NetDeptName, or its id when netinfo has no such net. */
	private String netName(String netId) {
		String name = lookup("netinfo", "NetDeptID", netId, "NetDeptName");
		return name.isEmpty() ? netId : name;
	}

	/** The wanted field of the first row of a seed table whose key is value, or "". */
	private String lookup(String table, String key, String value, String wanted) {
		int i = rowIndex(table, key, value);
		return i == Integer.MAX_VALUE ? "" : tables.get(table).optJSONObject(i).optString(wanted);
	}

	/** The position of the first row of a seed table whose key is value, or Integer.MAX_VALUE. */
	private int rowIndex(String table, String key, String value) {
		JSONArray rows = tables.get(table);
		for (int i = 0; i < rows.length(); i++)
			if (rows.optJSONObject(i).optString(key).equals(value))
				return i;
		return Integer.MAX_VALUE;
	}

	private static double sum(List<JSONObject> rows, String key) {
		double total = 0;
		for (JSONObject row : rows)
			total += row.optDouble(key, 0);
		return total;
	}

	private static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	private static String count(double n) {
		return String.valueOf(Math.round(n));
	}

	// ---- outline/transprice.asp ------------------------------------------------------------

	/** Paying out bills' collections, for the user of the request's session. Refusals are code "-1": payin's code is the pay id. */
	private void transPrice(HttpExchange ex) throws Exception {
		Map<String, String> f = form(ex);
		String user = sessionUser(ex);
		sendJson(ex, user == null ? reply("-1", "请先登录") : pay(user, f));
	}

	private synchronized JSONObject pay(String user, Map<String, String> f) throws JSONException {
		switch (f.getOrDefault("qtype", "")) {
		case "valid":
			return payable(f.getOrDefault("bcode", ""));
		case "payin":
			return payIn(user, f.getOrDefault("data", ""));
		default:
			return reply("-1", "未知的qtype");
		}
	}

	/**
	 * valid: the payout of the collection of the bill whose code is code, with the bill's additions and
	 * deductions, the fee at the seed rate and, for pay mode 货款扣, its freight taken off; or why it cannot be paid.
	 */
	private JSONObject payable(String code) throws JSONException {
		JSONObject b = billByCode(code);
		if (b == null)
			return reply("1", "未找到托运单号为" + code + "的运单");
		double in = b.optDouble("collection", 0);
		if (in <= 0)
			return reply("1", "该运单没有代收货款");
		if (!paymentsOf(List.of(b)).isEmpty())
			return reply("1", "该运单已付款");
		double up = b.optDouble("addPrice", 0), down = b.optDouble("deductPrice", 0);
		double fee = BigDecimal.valueOf(in).multiply(BigDecimal.valueOf(feeRate)).setScale(2, RoundingMode.HALF_UP).doubleValue();
		double freight = lookup("paymode", "PayID", b.optString("payModeId"), "PayName").equals("货款扣") ? b.optDouble("freight", 0) : 0;
		JSONObject row = new JSONObject().put("sendcus", b.optString("sender")).put("bid", b.optString("id", code)).put("bcode", code)
				.put("inprice", money(in)).put("uprice", money(up)).put("dprice", money(down)).put("mprice", money(fee))
				.put("kprice", money(freight)).put("balprice", money(in + up - down - fee - freight));
		return reply("0", "").put("data", new JSONArray().put(row));
	}

	/** payin: one payment (PayInfo.toJson) or an array of them, stored all or none, each under a new id; answers the last id. */
	private JSONObject payIn(String user, String data) throws JSONException {
		Object sent = new JSONTokener(data).nextValue();
		JSONArray list = sent instanceof JSONArray ? (JSONArray) sent : new JSONArray().put(sent);
		Set<String> codes = new HashSet<>();
		for (int i = 0; i < list.length(); i++) {
			String code = list.getJSONObject(i).optString("bcode");
			JSONObject b = billByCode(code);
			if (b == null)
				return reply("-1", "未找到托运单号为" + code + "的运单");
			if (!paymentsOf(List.of(b)).isEmpty())
				return reply("-1", "托运单号为" + code + "的运单已付款");
			if (!codes.add(code))
				return reply("-1", "托运单号为" + code + "的运单在本次付款中重复");
		}
		if (list.length() == 0)
			return reply("-1", "没有要付款的运单");
		for (int i = 0; i < list.length(); i++)
			payments.add(list.getJSONObject(i).put("id", ++lastPaymentId).put("user", user));
		return reply(String.valueOf(lastPaymentId), "");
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
