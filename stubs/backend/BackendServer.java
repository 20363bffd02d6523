/*
 * Stands in for the app's backend server and photo storage, which can't be had here.
 * A small server on the JDK's HttpServer and Gson, state in memory:
 * - POST /app/<endpoint>, form field `data` = a JSON object; answers {"flag":1|0,"msg":...,"data":...}.
 * - POST /upload (multipart, field "file") keeps the photo under a new name and answers the name in data;
 *   GET /<name> serves it back (404 when unknown).
 * Drivers, orders, notices and income records come from seed.json (read at each start) or from the
 * calls a run makes; records are maps of strings, keyed as the app's models read them.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Order use times, as the app reads them. */
	private static final DateTimeFormatter USE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/** Times the app shows as they come: a record's createTime; a notice's msgTime and an income's useTime. */
	private static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MSG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** What a driver pays for giving an order back ("确定改派(20元/次)"). */
	private static final BigDecimal REASSIGN_FEE = new BigDecimal("20.00");
	private static final Set<String> NOT_FROM_APP = Set.of("driverId", "status", "dricverIncome", "sing");
	/** Endpoints that answer flag 0 when the driver / the order they name is unknown. */
	private static final Set<String> FOR_DRIVER = Set.of("selectDriverInfo", "selectAndroidHomesInfo", "selectOrders",
			"updateOrderAccept", "reassignmentOrder", "selectIncomeInfo", "selectDriverBackCards", "updateDriverBackCard",
			"getIncome", "selectDriverConfig", "setDriverConfig");
	private static final Set<String> FOR_ORDER = Set.of("selectOrderDetail", "updateOrderAccept", "updateOrdersStatus",
			"reassignmentOrder");
	private static final Random RANDOM = new Random();

	/** All state: tables of records by name; every access holds LOCK. */
	private static final Object LOCK = new Object();
	private static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private static final Map<String, byte[]> images = new HashMap<>();

	private record Reply(int flag, String msg, Object data) {}

	private record Part(String name, String filename, byte[] bytes) {}

	private final HttpServer server;

	private BackendServer(HttpServer server) {
		this.server = server;
	}

	/** Loads the seed afresh and serves on 127.0.0.1:port (0 = any free port). */
	public static BackendServer start(int port) throws IOException {
		synchronized (LOCK) {
			loadSeed();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BackendServer::handle);
		server.start();
		return new BackendServer(server);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
		System.out.println(server.url());
	}

	/**
	 * Adds an order with the fields given (named as the app reads them) and returns its orderId.
	 * Unassigned, status "1" and orderStatus "1" unless given; useTime is now unless given, or set from
	 * "day" / "time" / "offsetMinutes" as in the seed.
	 */
	public static String addOrder(Map<String, Object> fields) {
		synchronized (LOCK) {
			Map<String, String> o = record("orderId", newId("orders", "orderId", "O"), "driverId", "",
					"orderStatus", "1", "status", "1");
			fields.forEach((k, v) -> o.put(k, String.valueOf(v)));
			if (!o.containsKey("useTime") || o.containsKey("day") || o.containsKey("offsetMinutes")) {
				o.put("useTime", seedTime(o).format(USE_TIME));
			}
			t("orders").add(o);
			return o.get("orderId");
		}
	}

	/** The order as the server holds it (live), or null. */
	public static Map<String, String> order(String orderId) {
		synchronized (LOCK) {
			return find("orders", "orderId", orderId);
		}
	}

	/**
	 * The records of a table (the maps are live): drivers, orders, notices, incomes, cards, configs,
	 * locations, reassignments, reads (notices a driver has seen), codes (SMS codes sent), sings.
	 */
	public static List<Map<String, String>> table(String name) {
		synchronized (LOCK) {
			return new ArrayList<>(t(name));
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (path.startsWith("/app/")) {
				Map<String, String> in = json(fields(body, type, ex.getRequestURI().getRawQuery()).get("data"));
				String answer;
				Reply reply;
				synchronized (LOCK) {
					reply = api(path.substring(5), in);
					answer = GSON.toJson(reply != null ? reply : fail("未知接口"));
				}
				send(ex, reply != null ? 200 : 404, "application/json; charset=utf-8", answer.getBytes(UTF_8));
			} else if ("/upload".equals(path)) {
				Part file = parts(body, type).stream().filter(p -> "file".equals(p.name())).findFirst().orElse(null);
				Reply reply = file == null ? fail("没有文件") : ok("", store(file));
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
			} else {
				byte[] image;
				synchronized (LOCK) {
					image = images.get(path.substring(1));
				}
				boolean found = image != null;
				send(ex, found ? 200 : 404, path.endsWith(".png") ? "image/png" : "image/jpeg", found ? image : new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static String store(Part file) {
		String f = String.valueOf(file.filename());
		String ext = f.matches(".*\\.[A-Za-z0-9]{1,5}") ? f.substring(f.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
		synchronized (LOCK) {
			images.put(name, file.bytes());
		}
		return name;
	}

	/** The form fields of a request: url-encoded or multipart body, then the query string. */
	private static Map<String, String> fields(byte[] body, String type, String query) {
		Map<String, String> m = new HashMap<>();
		if (type.regionMatches(true, 0, "multipart/", 0, 10)) {
			for (Part p : parts(body, type)) {
				if (p.filename() == null) m.put(p.name(), new String(p.bytes(), UTF_8));
			}
		} else {
			decode(new String(body, UTF_8), m);
		}
		if (query != null) decode(query, m);
		return m;
	}

	private static void decode(String s, Map<String, String> m) {
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) m.putIfAbsent(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	private static List<Part> parts(byte[] body, String type) {
		List<Part> parts = new ArrayList<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) return parts;
		String s = new String(body, ISO_8859_1), sep = "--" + b.group(1);
		int i = s.indexOf(sep);
		while (i >= 0 && !s.startsWith("--", i + sep.length())) {
			int next = s.indexOf(sep, i + sep.length());
			if (next < 0) break;
			String chunk = s.substring(i + sep.length(), next); // CRLF, headers, CRLF CRLF, content, CRLF
			int h = chunk.indexOf("\r\n\r\n");
			if (h >= 0) {
				String head = chunk.substring(0, h);
				String content = chunk.substring(h + 4, Math.max(h + 4, chunk.length() - 2));
				parts.add(new Part(attr(head, "name"), attr(head, "filename"), content.getBytes(ISO_8859_1)));
			}
			i = next;
		}
		return parts;
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
	}

	/** The `data` JSON object as strings (nested values as their JSON text). */
	private static Map<String, String> json(String data) {
		if (data == null || data.isBlank()) return new LinkedHashMap<>();
		return strings(JsonParser.parseString(data).getAsJsonObject());
	}

	private static Map<String, String> strings(JsonObject o) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			m.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return m;
	}

	private static Reply api(String name, Map<String, String> in) {
		Map<String, String> d = driverOf(in);
		String id = d == null ? null : d.get("driverId");
		Map<String, String> o = find("orders", "orderId", in.get("orderId"));
		if (d == null && FOR_DRIVER.contains(name)) return fail("司机不存在");
		if (o == null && FOR_ORDER.contains(name)) return fail("订单不存在");
		switch (name) {
		case "getVerificationCode": {
			String phone = in.getOrDefault("phone", "");
			if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
			String code = String.format("%04d", RANDOM.nextInt(10000));
			t("codes").add(record("phone", phone, "code", code, "createTime", now(SHOW_TIME)));
			return ok(code, null);
		}
		case "phoneLogin":
			if (blank(in.get("phone"))) return fail("请输入手机号码");
			return ok(newSing(id), d == null ? new LinkedHashMap<>() : driverView(d));
		case "getSing":
			return ok(newSing(id), null);
		case "selectDriverInfo":
			return ok("", driverView(d));
		case "updateDriverInfo":
			return updateDriver(d, in);
		case "selectAndroidHomesInfo":
			return ok("", home(id));
		case "selectOrders":
			return ok("", orders(id));
		case "selectOrderDetail":
			return ok("", view(o, id));
		case "updateOrderAccept":
			return accept(d, o);
		case "updateOrdersStatus":
			return setStatus(d, o, in);
		case "insertDriverLocation":
			t("locations").add(copy(in, "createTime", now(SHOW_TIME)));
			return ok("", null);
		case "reassignmentOrder":
			return reassign(d, o);
		case "selectIncomeInfo":
			return ok("", in.containsKey("incomeType") ? incomes(id, in.get("incomeType")) : performance(d));
		case "selectDriverBackCards":
			return ok("", filter(t("cards"), r -> id.equals(r.get("driverId"))));
		case "updateDriverBackCard": {
			Map<String, String> card = copy(in, "autoId", newId("cards", "autoId", "C"), "driverId", id, "createTime", now(SHOW_TIME));
			t("cards").add(card);
			return ok("保存成功", card);
		}
		case "getIncome":
			return withdraw(d, in);
		case "selectDriverConfig": {
			Map<String, String> config = find("configs", "driverId", id);
			return config == null ? fail("尚未设置接单时间") : ok("", config);
		}
		case "setDriverConfig": {
			t("configs").remove(find("configs", "driverId", id));
			Map<String, String> config = record("driverId", id, "startTime", in.getOrDefault("startTime", "00:00"),
					"endTime", in.getOrDefault("endTime", "23:59"), "whichDay", in.getOrDefault("whichDay", "7"),
					"ifAuto", in.getOrDefault("ifAuto", "0"));
			t("configs").add(config);
			return ok("设置成功", config);
		}
		case "selectSystemNotices": {
			List<Map<String, String>> list = notices();
			list.stream().filter(n -> id != null && !readBy(id, n)).forEach(n -> t("reads").add(record("driverId", id, "autoId", n.get("autoId"))));
			return ok("", list);
		}
		default:
			return null;
		}
	}

	/** The driver a request names: by driverId, else unionId, else phone. */
	private static Map<String, String> driverOf(Map<String, String> in) {
		for (String key : new String[] {"driverId", "unionId", "phone"}) {
			Map<String, String> d = find("drivers", key, in.get(key));
			if (d != null) return d;
		}
		return null;
	}

	/** Registration: a new driver (pending review) or new data for the one with that unionId / phone. */
	private static Reply updateDriver(Map<String, String> d, Map<String, String> in) {
		if (d == null) {
			if (blank(in.get("phone")) && blank(in.get("unionId"))) return fail("缺少手机号码");
			d = record("driverId", newId("drivers", "driverId", "D"), "status", "0", "dricverIncome", "0.00",
					"createTime", now(SHOW_TIME));
			t("drivers").add(d);
		}
		for (Map.Entry<String, String> e : in.entrySet()) {
			if (!NOT_FROM_APP.contains(e.getKey())) d.put(e.getKey(), e.getValue());
		}
		return ok("提交成功", driverView(d));
	}

	private static Map<String, String> driverView(Map<String, String> d) {
		String id = d.get("driverId");
		Map<String, String> v = new LinkedHashMap<>(d);
		v.put("notCompleteOrderNum", String.valueOf(ordersOf(id).stream().filter(BackendServer::active).count()));
		v.put("systemMsgNum", String.valueOf(notices().stream().filter(n -> !readBy(id, n)).count()));
		return v;
	}

	/** HomeModel: today's and tomorrow's orders, today's figures, the latest notice. */
	private static Map<String, Object> home(String id) {
		String today = LocalDate.now(clock()).format(DateTimeFormatter.BASIC_ISO_DATE);
		String tomorrow = LocalDate.now(clock()).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		List<Map<String, String>> mine = ordersOf(id), todays = on(mine, today);
		String day = LocalDate.now(clock()).toString();
		Map<String, Object> home = obj("todayOrders", todays, "tomorrowOrders", on(mine, tomorrow), "todayIncomes", record(
				"todayIncom", fmt(sum(incomes(id, "1"), r -> r.get("createTime").startsWith(day))),
				"prepareOrderNum", count(todays, r -> !cancelled(r)),
				"completeOrderNum", count(todays, BackendServer::done),
				"notCompleteOrderNumber", count(todays, BackendServer::active)));
		List<Map<String, String>> notices = notices();
		if (!notices.isEmpty()) home.put("systemNotice", notices.get(0));
		return home;
	}

	/** OrdersModel: the tabs of "my orders". */
	private static Map<String, Object> orders(String id) {
		List<Map<String, String>> mine = ordersOf(id);
		List<Map<String, String>> will = filter(mine, BackendServer::active), done = newest(filter(mine, BackendServer::done), "useTime"),
				cancelled = newest(filter(mine, BackendServer::cancelled), "useTime");
		return obj("willNum", String.valueOf(will.size()), "complementNum", String.valueOf(done.size()),
				"cancelNum", String.valueOf(cancelled.size()), "willOrders", will, "complementsoOrders", done, "cancelOrders", cancelled);
	}

	private static Reply accept(Map<String, String> d, Map<String, String> o) {
		String owner = o.getOrDefault("driverId", "");
		if (owner.equals(d.get("driverId"))) return ok("接单成功", o);
		if (!owner.isEmpty()) return fail("订单已被其他司机接走");
		if (cancelled(o) || !"1".equals(o.get("orderStatus"))) return fail("订单已取消");
		o.put("driverId", d.get("driverId"));
		o.put("acceptTime", now(USE_TIME));
		return ok("接单成功", o);
	}

	/** Moves an order on (2–4 under way, 5 done: the fare goes to the driver's wallet). */
	private static Reply setStatus(Map<String, String> d, Map<String, String> o, Map<String, String> in) {
		String status = in.getOrDefault("orderStatus", "");
		if (d != null && !d.get("driverId").equals(o.get("driverId"))) return fail("该订单不属于您");
		if (!status.matches("[1-7]")) return fail("订单状态有误");
		if ("0".equals(o.get("status"))) return fail("乘客已取消该订单");
		for (String key : new String[] {"distanceLength", "timeLength"}) {
			if (in.containsKey(key)) o.put(key, in.get(key));
		}
		Map<String, String> owner = find("drivers", "driverId", o.get("driverId"));
		if ("5".equals(status) && !"5".equals(o.get("orderStatus"))) {
			o.put("completeTime", now(USE_TIME));
			if (owner != null) addIncome(owner, "1", money(o.get("price")), o);
		}
		o.put("orderStatus", status);
		return ok("", o);
	}

	/** The driver gives an order back: it is unassigned again, and the driver pays the fee. */
	private static Reply reassign(Map<String, String> d, Map<String, String> o) {
		if (!d.get("driverId").equals(o.get("driverId"))) return fail("该订单不属于您");
		if (!"1".equals(o.get("orderStatus"))) return fail("服务已开始，不能改派");
		o.put("driverId", "");
		t("reassignments").add(record("orderId", o.get("orderId"), "driverId", d.get("driverId"), "createTime", now(SHOW_TIME)));
		addIncome(d, "1", REASSIGN_FEE.negate(), o);
		return ok("改派成功", null);
	}

	/** Withdrawal: the money sent (at most the balance) or the whole balance, as a type-2 record. */
	private static Reply withdraw(Map<String, String> d, Map<String, String> in) {
		String card = in.get("bankcardId");
		if (!blank(card) && filter(t("cards"), r -> card.equals(r.get("autoId")) && d.get("driverId").equals(r.get("driverId"))).isEmpty()) {
			return fail("银行卡不存在");
		}
		BigDecimal balance = money(d.get("dricverIncome"));
		BigDecimal amount = blank(in.get("money")) ? balance : money(in.get("money")).min(balance);
		if (amount.signum() <= 0) return fail("余额不足");
		Map<String, String> r = addIncome(d, "2", amount.negate(), null);
		if (!blank(card)) r.put("bankcardId", card);
		return ok("提现成功", r);
	}

	/** MyPerformanceModel: this month's earnings, the balance, the earnings records. */
	private static Map<String, Object> performance(Map<String, String> d) {
		List<Map<String, String>> earned = incomes(d.get("driverId"), "1");
		String month = YearMonth.now(clock()).toString();
		return obj("toMonthIncome", fmt(sum(earned, r -> r.get("createTime").startsWith(month))),
				"dricverIncome", d.get("dricverIncome"), "IncomeInfos", earned);
	}

	private static List<Map<String, String>> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private static Map<String, String> find(String table, String key, String value) {
		if (blank(value)) return null;
		for (Map<String, String> r : t(table)) {
			if (value.equals(r.get(key))) return r;
		}
		return null;
	}

	private static List<Map<String, String>> filter(List<Map<String, String>> list, Predicate<Map<String, String>> p) {
		return list.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
	}

	private static String count(List<Map<String, String>> list, Predicate<Map<String, String>> p) {
		return String.valueOf(list.stream().filter(p).count());
	}

	private static String newId(String table, String key, String prefix) {
		int n = t(table).size() + 1;
		while (find(table, key, prefix + n) != null) n++;
		return prefix + n;
	}

	private static String newSing(String driverId) {
		String sing = UUID.randomUUID().toString().replace("-", "");
		t("sings").add(record("sing", sing, "driverId", driverId, "createTime", now(SHOW_TIME)));
		return sing;
	}

	/** A driver's orders, by use time; one the driver gave back stays with them as cancelled by the driver. */
	private static List<Map<String, String>> ordersOf(String driverId) {
		List<Map<String, String>> list = filter(t("orders"), o -> driverId.equals(o.get("driverId")) || gaveBack(driverId, o));
		list.replaceAll(o -> view(o, driverId));
		list.sort(Comparator.comparing(o -> o.getOrDefault("useTime", "")));
		return list;
	}

	private static Map<String, String> view(Map<String, String> o, String driverId) {
		if (driverId == null || driverId.equals(o.get("driverId")) || !gaveBack(driverId, o)) return o;
		Map<String, String> v = new LinkedHashMap<>(o);
		v.put("driverId", driverId);
		v.put("orderStatus", "6");
		return v;
	}

	private static boolean gaveBack(String driverId, Map<String, String> o) {
		return t("reassignments").stream().anyMatch(r -> driverId.equals(r.get("driverId")) && r.get("orderId").equals(o.get("orderId")));
	}

	private static boolean cancelled(Map<String, String> o) {
		return "0".equals(o.get("status")) || "6".equals(o.get("orderStatus")) || "7".equals(o.get("orderStatus"));
	}

	private static boolean done(Map<String, String> o) {
		return !cancelled(o) && "5".equals(o.get("orderStatus"));
	}

	private static boolean active(Map<String, String> o) {
		return !cancelled(o) && String.valueOf(o.get("orderStatus")).matches("[1-4]");
	}

	private static List<Map<String, String>> on(List<Map<String, String>> orders, String yyyyMMdd) {
		return filter(orders, o -> o.getOrDefault("useTime", "").startsWith(yyyyMMdd));
	}

	/** Published notices, newest first. */
	private static List<Map<String, String>> notices() {
		return newest(filter(t("notices"), n -> "1".equals(n.get("noticeStatus"))), "msgTime");
	}

	private static boolean readBy(String driverId, Map<String, String> n) {
		return t("reads").stream().anyMatch(r -> driverId.equals(r.get("driverId")) && r.get("autoId").equals(n.get("autoId")));
	}

	/** A driver's income records of a type (all when blank), newest first. */
	private static List<Map<String, String>> incomes(String driverId, String type) {
		return newest(filter(t("incomes"), r -> driverId.equals(r.get("driverId"))
				&& (blank(type) || type.equals(r.get("incomeType")))), "createTime");
	}

	/** Newest first by a time field; of two at the same time, the one added later first. */
	private static List<Map<String, String>> newest(List<Map<String, String>> list, String key) {
		Collections.reverse(list);
		list.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault(key, "")).reversed());
		return list;
	}

	/** Adds an income record (money signed) and moves the driver's balance by it. */
	private static Map<String, String> addIncome(Map<String, String> d, String type, BigDecimal amount, Map<String, String> o) {
		Map<String, String> r = record("autoId", newId("incomes", "autoId", "I"), "driverId", d.get("driverId"),
				"incomeType", type, "money", fmt(amount), "createTime", now(SHOW_TIME));
		if (o != null) describe(r, o);
		t("incomes").add(r);
		d.put("dricverIncome", fmt(money(d.get("dricverIncome")).add(amount)));
		return r;
	}

	private static void describe(Map<String, String> r, Map<String, String> o) {
		r.put("orderId", o.get("orderId"));
		r.put("customerName", o.get("customerName"));
		r.put("orderType", o.get("patternType"));
		try {
			r.put("useTime", LocalDateTime.parse(o.get("useTime"), USE_TIME).format(MSG_TIME));
		} catch (RuntimeException e) {
			r.put("useTime", o.get("useTime"));
		}
	}

	private static BigDecimal money(String s) {
		return blank(s) ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}

	private static BigDecimal sum(List<Map<String, String>> list, Predicate<Map<String, String>> p) {
		return list.stream().filter(p).map(r -> money(r.get("money"))).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private static String fmt(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static Map<String, String> record(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	private static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	private static Map<String, String> copy(Map<String, String> in, String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>(in);
		m.remove("sing");
		m.putAll(record(keyValues));
		return m;
	}

	private static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	private static String now(DateTimeFormatter f) {
		return LocalDateTime.now(clock()).format(f);
	}

	/** Local time through the default TimeZone (tests shift it by offsets that java.time zones can't hold). */
	private static Clock clock() {
		return Clock.offset(Clock.systemUTC(), Duration.ofMillis(TimeZone.getDefault().getOffset(System.currentTimeMillis())));
	}

	private static Reply ok(String msg, Object data) {
		return new Reply(1, msg, data);
	}

	private static Reply fail(String msg) {
		return new Reply(0, msg, null);
	}

	/** Reads the seed: the file named by -Dnordevia.seed, else stubs/backend/seed.json, else the one beside this class. */
	private static void loadSeed() throws IOException {
		tables.clear();
		images.clear();
		Path path = Path.of(System.getProperty("nordevia.seed", "stubs/backend/seed.json"));
		String text;
		if (Files.exists(path)) {
			text = Files.readString(path);
		} else {
			try (InputStream s = BackendServer.class.getResourceAsStream("seed.json")) {
				if (s == null) throw new FileNotFoundException(path.toString());
				text = new String(s.readAllBytes(), UTF_8);
			}
		}
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		for (String table : seed.keySet()) {
			for (JsonElement e : seed.getAsJsonArray(table)) {
				Map<String, String> r = strings(e.getAsJsonObject());
				if ("orders".equals(table)) r.put("useTime", seedTime(r).format(USE_TIME));
				if ("notices".equals(table)) r.put("msgTime", seedTime(r).format(MSG_TIME));
				if ("incomes".equals(table)) {
					r.put("createTime", seedTime(r).format(SHOW_TIME));
					Map<String, String> o = find("orders", "orderId", r.get("orderId"));
					if (o != null) describe(r, o);
				}
				t(table).add(r);
			}
		}
	}

	/**
	 * A time relative to now: "day" (days from today) at "time" (HH:mm), or at now + "offsetMinutes"
	 * kept within that day; or now + "offsetMinutes" alone.
	 */
	private static LocalDateTime seedTime(Map<String, String> r) {
		String day = r.remove("day"), time = r.remove("time"), offset = r.remove("offsetMinutes");
		LocalDateTime at = LocalDateTime.now(clock()).withNano(0).plusMinutes(blank(offset) ? 0 : Long.parseLong(offset));
		if (blank(day)) return at;
		LocalDate date = LocalDate.now(clock()).plusDays(Long.parseLong(day));
		if (!blank(time)) return date.atTime(LocalTime.parse(time));
		LocalDateTime first = date.atStartOfDay(), last = date.atTime(23, 59, 59);
		return at.isBefore(first) ? first : at.isAfter(last) ? last : at;
	}
}
