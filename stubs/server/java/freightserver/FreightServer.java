/*
 * Stand-in for the freight API server of the shipper app (快乐货运), which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1:
 *   8080  POST /freightAPI/server/services   body {"<name>":{...}}, reply {"<name>":{"rsp_code","rsp_msg",...}}
 *         GET  /version_update/good_freight_version_info.txt
 *   8082  GET  /images/<imagePath>           seed pictures (stubs/server/images) and uploaded ones
 * State lives in memory, loaded at start from stubs/server/seed.json (or -Dfreight.seed=<file>);
 * place names come from the app's src/main/assets/city_list (or -Dfreight.cities=<file>).
 * Every answer is computed from the request and that state. The SMS service is played by printing
 * each validation code; a driver's push notice (sendPhoneInfo) is printed too.
 * Run alone: mvn -B -q test-compile exec:java (account 13800138000 / 123456); tests call startOnce().
 */
package freightserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FreightServer {

	public static final int API_PORT = 8080, IMAGE_PORT = 8082;
	private static final long HOUR = 3600_000L, BIDDING_TIME = 24 * HOUR; // drivers may offer for 24 hours
	private static final List<String> UNITS = List.of("元/吨", "元/立方", "元/车");

	/** A refused request: answered with this rsp_code and a short rsp_msg. */
	static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static volatile FreightServer running;

	private final Path imageDir;
	private final JSONObject version;
	private final JSONArray adverts, truckTypes, cargoTypes, users, drivers, manifests, waybills, addresses;
	private final JSONArray feedback = new JSONArray(), calls = new JSONArray();
	private final Map<String, String> places = new HashMap<>();          // area/city/province code -> name
	private final Map<String, String> tokens = new HashMap<>();          // token -> userId
	private final Map<String, String> codes = new ConcurrentHashMap<>(); // mobile -> last SMS code
	private final Map<String, byte[]> uploads = new HashMap<>();         // imagePath -> picture
	private final Map<String, Function<JSONObject, JSONObject>> handlers = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Starts the server in this process on 127.0.0.1 (ports 8080 and 8082), once. */
	public static synchronized void startOnce() {
		if (running != null) {
			return;
		}
		try {
			running = seeded();
			running.listen();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Forgets every change: the running server answers from a fresh load of its seed (uploaded pictures stay). */
	public static synchronized void reset() {
		try {
			FreightServer fresh = seeded();
			fresh.uploads.putAll(running.uploads); // picture paths stay unique: the app caches pictures by address
			running = fresh;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static FreightServer seeded() throws IOException {
		return new FreightServer(Paths.get(System.getProperty("freight.seed", "stubs/server/seed.json")),
				Paths.get(System.getProperty("freight.cities", "src/main/assets/city_list")));
	}

	public static void main(String[] args) throws InterruptedException {
		startOnce();
		System.out.println("Freight API stand-in: http://127.0.0.1:" + API_PORT + "/freightAPI/server/services, images on port "
				+ IMAGE_PORT + "; log in with 13800138000 / 123456");
		new CountDownLatch(1).await();
	}

	/** The last validation code "texted" to a phone (what the SMS stand-in printed), or null. */
	public static String smsCode(String mobile) {
		return running == null ? null : running.codes.get(mobile);
	}

	FreightServer(Path seedFile, Path cityList) throws IOException {
		JSONObject seed = JSON.parseObject(Files.readString(seedFile, UTF_8));
		imageDir = seedFile.resolveSibling("images");
		version = seed.getJSONObject("version");
		adverts = seed.getJSONArray("adverts");
		truckTypes = seed.getJSONArray("truckTypes");
		cargoTypes = seed.getJSONArray("cargoTypes");
		users = seed.getJSONArray("users");
		drivers = seed.getJSONArray("drivers");
		manifests = seed.getJSONArray("manifests");
		waybills = seed.getJSONArray("waybills");
		addresses = seed.getJSONArray("addresses");
		long now = System.currentTimeMillis();
		for (JSONObject m : all(manifests)) {
			m.put("createTime", now - m.getLongValue("hoursAgo") * HOUR);
		}
		addPlaces(JSON.parseArray(Files.readAllLines(cityList, UTF_8).get(0)));

		handlers.put("adverts", this::adverts);
		handlers.put("sendValidateCode", this::sendValidateCode);
		handlers.put("register", this::register);
		handlers.put("login", this::login);
		handlers.put("forgetPassword", this::forgetPassword);
		handlers.put("registerUserInfo", this::registerUserInfo);
		handlers.put("getRule", this::getRule);
		handlers.put("searchUserDesc", this::searchUserDesc);
		handlers.put("searchUserCenterInfo", this::searchUserCenterInfo);
		handlers.put("updateUserInfo", this::updateUserInfo);
		handlers.put("uploadImage", this::uploadImage);
		handlers.put("searchManifestStatusCount", this::searchManifestStatusCount);
		handlers.put("searchUserManifest", this::searchUserManifest);
		handlers.put("searchCargoTypes", this::searchCargoTypes);
		handlers.put("searchTruckTypes", this::searchTruckTypes);
		handlers.put("addManifest", this::addManifest);
		handlers.put("selectTrucks", this::selectTrucks);
		handlers.put("deleteOfferTruck", this::deleteOfferTruck);
		handlers.put("cancelManifest", this::cancelManifest);
		handlers.put("confirmTrucks", this::confirmTrucks);
		handlers.put("manifestInfo", this::manifestInfo);
		handlers.put("searchWaybills", this::searchWaybills);
		handlers.put("searchWaybillInfo", this::searchWaybillInfo);
		handlers.put("truckpadroneDesc", this::truckpadroneDesc);
		handlers.put("finishManifest", this::finishManifest);
		handlers.put("cancelWaybill", this::cancelWaybill);
		handlers.put("applyForRefund", this::applyForRefund);
		handlers.put("addEvaluation", this::addEvaluation);
		handlers.put("searchEvaluateNumber", this::searchEvaluateNumber);
		handlers.put("searchFrequentCityInfo", this::searchFrequentCityInfo);
		handlers.put("searchUserFocus", this::searchUserFocus);
		handlers.put("addFocus", this::addFocus);
		handlers.put("cancelFocus", this::cancelFocus);
		handlers.put("sendPhoneInfo", this::sendPhoneInfo);
		handlers.put("searchFrequentAddress", this::searchFrequentAddress);
		handlers.put("modifyFrequentAddress", this::modifyFrequentAddress);
		handlers.put("deleteFrequentAddress", this::deleteFrequentAddress);
		handlers.put("addFeedback", this::addFeedback);
		handlers.put("searchCoupons", this::searchCoupons);
	}

	private void addPlaces(JSONArray list) {
		for (JSONObject p : all(list)) {
			places.put(p.getString("code"), p.getString("name"));
			if (p.containsKey("child")) {
				addPlaces(p.getJSONArray("child"));
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void listen() throws IOException {
		// the address the app is pointed at (freight.host), when it is on this machine's loopback range
		InetAddress loopback = InetAddress.getByName(java.net.URI.create(System.getProperty("freight.host", "http://127.0.0.1")).getHost());
		if (!loopback.isLoopbackAddress()) {
			loopback = InetAddress.getLoopbackAddress();
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "freight-server");
			t.setDaemon(true);
			return t;
		});
		HttpServer api = HttpServer.create(new InetSocketAddress(loopback, API_PORT), 0);
		api.createContext("/freightAPI/server/services", ex -> running.services(ex));
		api.createContext("/version_update/good_freight_version_info.txt", ex -> running.versionFile(ex));
		api.setExecutor(pool);
		HttpServer images = HttpServer.create(new InetSocketAddress(loopback, IMAGE_PORT), 0);
		images.createContext("/images/", ex -> running.image(ex));
		images.setExecutor(pool);
		api.start();
		images.start();
	}

	private void services(HttpExchange ex) throws IOException {
		String name = "error";
		JSONObject reply;
		try {
			JSONObject body = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			name = body.keySet().iterator().next();
			reply = answer(name, body.getJSONObject(name));
		} catch (RuntimeException e) {
			reply = refusal(new Refusal("0", "请求格式错误"));
		}
		JSONObject out = new JSONObject();
		out.put(name, reply);
		send(ex, 200, "application/json;charset=UTF-8", out.toJSONString().getBytes(UTF_8));
	}

	synchronized JSONObject answer(String name, JSONObject q) {
		try {
			Function<JSONObject, JSONObject> handler = handlers.get(name);
			if (handler == null) {
				throw fail("未知的请求");
			}
			if (q == null) {
				q = new JSONObject();
			}
			if (q.containsKey("token")) {
				me(q); // a token is checked wherever one is sent
			}
			JSONObject reply = handler.apply(q);
			reply.put("rsp_code", "1");
			reply.put("rsp_msg", "成功");
			return reply;
		} catch (Refusal e) {
			return refusal(e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return refusal(fail("请求参数错误"));
		}
	}

	private static JSONObject refusal(Refusal e) {
		JSONObject r = new JSONObject();
		r.put("rsp_code", e.code);
		r.put("rsp_msg", e.getMessage());
		return r;
	}

	private void versionFile(HttpExchange ex) throws IOException {
		JSONObject v = version.clone();
		JSONObject android = v.getJSONObject("android").clone();
		if (android.getString("download_url").startsWith("/")) { // on this host
			android.put("download_url", "http://" + ex.getRequestHeaders().getFirst("Host") + android.getString("download_url"));
		}
		v.put("android", android);
		send(ex, 200, "text/plain;charset=UTF-8", v.toJSONString().getBytes(UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/images/".length());
		byte[] data;
		synchronized (this) {
			data = uploads.get(path);
		}
		if (data == null && path.matches("[\\w.-]+") && Files.isRegularFile(imageDir.resolve(path))) {
			data = Files.readAllBytes(imageDir.resolve(path));
		}
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static Refusal fail(String msg) {
		return new Refusal("0", msg);
	}

	/** A text field of the request or record, trimmed, "" when absent. */
	private static String s(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v.trim();
	}

	private static List<JSONObject> all(JSONArray list) {
		return list.stream().map(o -> (JSONObject) o).collect(Collectors.toList());
	}

	private static List<JSONObject> where(JSONArray list, Predicate<JSONObject> p) {
		return all(list).stream().filter(p).collect(Collectors.toList());
	}

	private static JSONObject find(JSONArray list, String key, String value) {
		return where(list, o -> value.equals(o.getString(key))).stream().findFirst().orElse(null);
	}

	private static JSONObject need(JSONArray list, String key, String value, String msg) {
		JSONObject o = find(list, key, value);
		if (o == null) {
			throw fail(msg);
		}
		return o;
	}

	/** A copy of the named fields, "" for those the record lacks. */
	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, s(from, k));
		}
		return o;
	}

	private static JSONObject reply(String key, Object value) {
		JSONObject o = new JSONObject();
		o.put(key, value);
		return o;
	}

	private static JSONObject rows(List<JSONObject> list, Function<JSONObject, JSONObject> view) {
		return reply("rows", list.stream().map(view).collect(Collectors.toList()));
	}

	/** The page the request asks for (pageSize, currentPage from 1). */
	private static List<JSONObject> page(List<JSONObject> list, JSONObject q) {
		int size = q.getIntValue("pageSize") > 0 ? q.getIntValue("pageSize") : 10;
		int from = Math.max(0, q.getIntValue("currentPage") - 1) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	/** The next free numeric id of a list. */
	private static String newId(JSONArray list, String key) {
		return String.valueOf(all(list).stream().mapToLong(o -> o.getLongValue(key)).max().orElse(0) + 1);
	}

	private String newToken() {
		return new BigInteger(128, random).toString(16);
	}

	/** The user whose token the request carries; the user ids it sends must be that user's. */
	private JSONObject me(JSONObject q) {
		String userId = tokens.get(s(q, "token"));
		if (userId == null) {
			throw new Refusal("-1", "登录已失效，请重新登录");
		}
		for (String key : new String[] { "userId", "id", "user", "initiative" }) {
			if (!s(q, key).isEmpty() && !s(q, key).equals(userId)) {
				throw fail("用户信息不匹配");
			}
		}
		return need(users, "userId", userId, "用户不存在");
	}

	private JSONObject myManifest(JSONObject q) {
		JSONObject m = find(manifests, "manifestId", s(q, "manifestId"));
		if (m == null || !s(m, "userId").equals(s(me(q), "userId"))) {
			throw fail("货单不存在");
		}
		return m;
	}

	private JSONObject myWaybill(JSONObject q) {
		JSONObject w = find(waybills, "waybillId", s(q, "waybillId"));
		if (w == null || !s(manifestOf(w), "userId").equals(s(me(q), "userId"))) {
			throw fail("运单不存在");
		}
		return w;
	}

	private JSONObject manifestOf(JSONObject w) {
		return find(manifests, "manifestId", s(w, "manifestId"));
	}

	private JSONObject driverOf(JSONObject o) {
		return need(drivers, "truckpadroneId", s(o, "truckpadroneId"), "车主不存在");
	}

	private List<JSONObject> waybillsOf(JSONObject user) {
		return where(waybills, w -> s(manifestOf(w), "userId").equals(s(user, "userId")));
	}

	private static String typeName(JSONArray types, String code) {
		JSONObject t = find(types, "code", code);
		return t == null ? "" : t.getString("name");
	}

	private static String displayName(JSONObject user) {
		return s(user, "name").isEmpty() ? s(user, "nickName") : s(user, "name");
	}

	private static void checkMobile(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw fail("手机号码无效");
		}
	}

	private static void checkPassword(JSONObject q) {
		if (!s(q, "password").matches("[A-Za-z0-9]{6,20}")) {
			throw fail("密码为6-20位字母或数字");
		}
	}

	/** The code must be the last one sent to this phone; it is used up. */
	private void useCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			throw fail("验证码错误");
		}
		codes.remove(mobile);
	}

	private void checkPlace(String code, String msg) {
		if (!places.containsKey(code)) {
			throw fail(msg);
		}
	}

	/** Start, end, types and load of a manifest, as manifests and waybills show them. */
	private JSONObject route(JSONObject m) {
		JSONObject v = pick(m, "startDate", "startAddress", "endAddress", "capacity", "truckLength");
		v.put("trucktypeName", typeName(truckTypes, s(m, "trucktype")));
		v.put("cargotypeName", typeName(cargoTypes, s(m, "cargotype")));
		return v;
	}

	private JSONObject manifestView(JSONObject m) {
		JSONObject v = route(m);
		v.putAll(pick(m, "manifestId", "truckCount"));
		v.put("createTime", m.getLongValue("createTime"));
		long left = m.getLongValue("createTime") + BIDDING_TIME - System.currentTimeMillis();
		boolean open = "10".equals(s(m, "manifestStatus")) || "20".equals(s(m, "manifestStatus"));
		v.put("surplusHours", open && left > 0 ? (left + HOUR - 1) / HOUR + "小时" : "0");
		return v;
	}

	private JSONObject waybillView(JSONObject w) {
		JSONObject m = manifestOf(w);
		JSONObject v = route(m);
		v.putAll(pick(w, "waybillId", "manifestId", "waybillStatus", "evaluation", "price", "unit", "load", "truckCount",
				"payStatus", "type", "cause", "receiveImage"));
		v.put("pathLength", s(m, "pathLength"));
		v.put("amount", amount(w));
		v.put("rows", locations(driverOf(w)));
		return v;
	}

	/** What the shipper pays for a waybill: price a truck, or price per ton/cubic metre times the load of each truck. */
	private static String amount(JSONObject w) {
		BigDecimal v = new BigDecimal(s(w, "price")).multiply(new BigDecimal(s(w, "truckCount")));
		if (!"元/车".equals(s(w, "unit")) && !s(w, "load").isEmpty()) {
			v = v.multiply(new BigDecimal(s(w, "load")));
		}
		return v.stripTrailingZeros().toPlainString();
	}

	private List<JSONObject> cityRows(JSONObject d) {
		return d.getJSONArray("cities").toJavaList(String.class).stream()
				.map(code -> reply("cityName", places.getOrDefault(code, code))).collect(Collectors.toList());
	}

	private static List<JSONObject> locations(JSONObject d) {
		return d.getJSONArray("route").toJavaList(String.class).stream()
				.map(p -> reply("location", p)).collect(Collectors.toList());
	}

	/** Ends a manifest whose waybills are all done: finished (50) if any was finished, else closed (40). */
	private void settle(JSONObject m) {
		List<JSONObject> ws = where(waybills, w -> s(w, "manifestId").equals(s(m, "manifestId")));
		if (ws.stream().allMatch(w -> "40".equals(s(w, "waybillStatus")) || "50".equals(s(w, "waybillStatus")))) {
			m.put("manifestStatus", ws.stream().anyMatch(w -> "40".equals(s(w, "waybillStatus"))) ? "50" : "40");
		}
	}

	private static void needStatus(JSONObject o, String key, String msg, String... allowed) {
		if (!List.of(allowed).contains(s(o, key))) {
			throw fail(msg);
		}
	}

	// ---------------------------------------------------------------- account

	private JSONObject adverts(JSONObject q) {
		JSONObject a = find(adverts, "param", s(q, "param"));
		if (a == null) {
			throw fail("暂无广告");
		}
		return pick(a, "img", "url");
	}

	/** With an accountType the code is for registering (phone must be free), else for a known phone. */
	private JSONObject sendValidateCode(JSONObject q) {
		String mobile = s(q, "mobile");
		checkMobile(mobile);
		boolean known = find(users, "mobile", mobile) != null;
		if (!s(q, "accountType").isEmpty() && known) {
			throw fail("该手机号已注册");
		}
		if (s(q, "accountType").isEmpty() && !known) {
			throw fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(mobile, code);
		System.out.println("[SMS stand-in] " + mobile + " 验证码: " + code);
		return new JSONObject();
	}

	private JSONObject register(JSONObject q) {
		String mobile = s(q, "mobile");
		checkMobile(mobile);
		if (find(users, "mobile", mobile) != null) {
			throw fail("该手机号已注册");
		}
		checkPassword(q);
		if (!s(q, "password").equals(s(q, "passwordAgin"))) {
			throw fail("两次输入的密码不一致");
		}
		useCode(mobile, s(q, "validateCode"));
		JSONObject u = pick(q, "mobile", "password", "name", "nickName", "cardNum", "cardImage", "image", "refCode");
		u.put("userId", newId(users, "userId"));
		u.put("status", "0");
		u.put("score", "0");
		u.put("accountScore", "0");
		u.put("focus", new JSONArray());
		u.put("coupons", new JSONArray());
		users.add(u);
		return reply("userId", u.getString("userId"));
	}

	private JSONObject login(JSONObject q) {
		JSONObject u = find(users, "mobile", s(q, "mobile"));
		if (u == null) {
			throw fail("该手机号未注册");
		}
		if (!s(u, "password").equals(s(q, "password"))) {
			throw fail("密码错误");
		}
		String token = newToken();
		tokens.put(token, s(u, "userId"));
		u.put("pushToken", s(q, "mobile_token"));
		JSONObject r = pick(u, "userId");
		r.put("token", token);
		r.put("authentication", s(u, "status"));
		return r;
	}

	private JSONObject forgetPassword(JSONObject q) {
		JSONObject u = need(users, "mobile", s(q, "mobile"), "该手机号未注册");
		checkPassword(q);
		useCode(s(q, "mobile"), s(q, "validateCode"));
		u.put("password", s(q, "password"));
		return new JSONObject();
	}

	/** The details a new user completes after registering; the review (status) is left to the operator. */
	private JSONObject registerUserInfo(JSONObject q) {
		JSONObject u = need(users, "userId", s(q, "userId"), "用户不存在");
		if (s(q, "nickName").isEmpty() || s(q, "cardNum").isEmpty() || s(q, "cardImage").isEmpty()) {
			throw fail("请填写完整信息");
		}
		String ref = s(q, "refCode");
		if (!ref.isEmpty() && (ref.equals(s(u, "mobile"))
				|| find(users, "mobile", ref) == null && find(drivers, "mobile", ref) == null)) {
			throw fail("推荐码无效");
		}
		u.putAll(pick(q, "nickName", "refCode", "cardNum", "cardImage"));
		return new JSONObject();
	}

	private JSONObject getRule(JSONObject q) {
		return reply("rule", "1".equals(s(me(q), "status")) ? "1" : "0");
	}

	private JSONObject searchUserDesc(JSONObject q) {
		JSONObject u = need(users, "userId", s(q, "userId"), "用户不存在");
		JSONObject r = pick(u, "status", "image", "score", "accountScore");
		r.put("name", displayName(u));
		r.put("bargainNums", String.valueOf(waybillsOf(u).stream().filter(w -> "40".equals(s(w, "waybillStatus"))).count()));
		return r;
	}

	private JSONObject searchUserCenterInfo(JSONObject q) {
		return pick(me(q), "mobile", "name", "nickName", "cardNum", "status", "image", "cardImage");
	}

	private JSONObject updateUserInfo(JSONObject q) {
		JSONObject u = me(q);
		checkMobile(s(q, "mobile"));
		JSONObject other = find(users, "mobile", s(q, "mobile"));
		if (other != null && other != u) {
			throw fail("该手机号已被使用");
		}
		JSONObject changed = pick(q, "mobile", "name", "nickName", "cardNum", "image", "cardImage");
		if (changed.values().contains("")) {
			throw fail("请填写完整信息");
		}
		// A new ID number or licence picture puts the shipper back under review.
		if (!s(changed, "cardNum").equals(s(u, "cardNum")) || !s(changed, "cardImage").equals(s(u, "cardImage"))) {
			u.put("status", "0");
		}
		u.putAll(changed);
		return new JSONObject();
	}

	/** Stores a base64 picture (JPEG or PNG) and answers the path it is served at. */
	private JSONObject uploadImage(JSONObject q) {
		me(q);
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(s(q, "base64"));
		} catch (IllegalArgumentException e) {
			throw fail("图片格式错误");
		}
		boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
		boolean png = data.length > 8 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		if (!jpeg && !png) {
			throw fail("图片格式错误");
		}
		String path = "upload" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
		uploads.put(path, data);
		return reply("imagePath", path);
	}

	// ---------------------------------------------------------------- manifests (货单)

	private JSONObject searchManifestStatusCount(JSONObject q) {
		String userId = s(me(q), "userId");
		Function<String, String> count = status -> String.valueOf(
				where(manifests, m -> s(m, "userId").equals(userId) && status.equals(s(m, "manifestStatus"))).size());
		JSONObject r = reply("transitCount", count.apply("30"));
		r.put("responseCount", count.apply("20"));
		return r;
	}

	private JSONObject searchUserManifest(JSONObject q) {
		String userId = s(me(q), "userId");
		List<JSONObject> mine = where(manifests, m -> s(m, "userId").equals(userId));
		mine.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createTime")).reversed());
		return rows(page(mine, q), m -> {
			JSONObject v = manifestView(m);
			v.put("manifestStatus", s(m, "manifestStatus"));
			return v;
		});
	}

	private JSONObject searchCargoTypes(JSONObject q) {
		return rows(all(cargoTypes), t -> pick(t, "code", "name"));
	}

	private JSONObject searchTruckTypes(JSONObject q) {
		return rows(all(truckTypes), t -> pick(t, "code", "name"));
	}

	private JSONObject addManifest(JSONObject q) {
		JSONObject u = me(q);
		LocalDate date;
		try {
			date = LocalDate.parse(s(q, "startDate"), DateTimeFormatter.ofPattern("y-M-d"));
		} catch (RuntimeException e) {
			throw fail("请选择发货日期");
		}
		if (date.isBefore(LocalDate.now())) {
			throw fail("发货日期不能早于今天");
		}
		checkPlace(s(q, "startArea"), "请选择有效的起点地址");
		checkPlace(s(q, "endArea"), "请选择有效的终点地址");
		if (s(q, "startAddress").isEmpty() || s(q, "endAddress").isEmpty()) {
			throw fail("请选择起点和终点地址");
		}
		need(truckTypes, "code", s(q, "trucktype"), "车型不存在");
		need(cargoTypes, "code", s(q, "cargotype"), "货物类型不存在");
		if (!s(q, "truckCount").matches("[1-9]\\d*")) {
			throw fail("车辆数量无效");
		}
		if (s(q, "capacity").isEmpty()) {
			throw fail("请输入货物重量或体积");
		}
		boolean quoted = "-1".equals(s(q, "price"));
		if (!quoted && !(s(q, "price").matches("\\d+(\\.\\d+)?") && UNITS.contains(s(q, "unit")))) {
			throw fail("价格无效");
		}
		JSONObject m = pick(q, "startDate", "startArea", "endArea", "startAddress", "endAddress", "trucktype", "cargotype",
				"truckCount", "truckLength", "capacity", "price", "unit", "desc", "cargoImage", "receive", "receiveContact",
				"focus", "pathLength");
		m.put("unit", quoted ? "" : s(q, "unit"));
		m.put("manifestId", newId(manifests, "manifestId"));
		m.put("userId", s(u, "userId"));
		m.put("manifestStatus", "10");
		m.put("createTime", System.currentTimeMillis());
		m.put("offers", new JSONArray());
		manifests.add(m);
		return reply("manifestId", m.getString("manifestId"));
	}

	/** The manifest being handled, with the drivers' offers. */
	private JSONObject selectTrucks(JSONObject q) {
		JSONObject m = myManifest(q);
		JSONObject r = manifestView(m);
		r.putAll(rows(all(m.getJSONArray("offers")), o -> {
			JSONObject d = driverOf(o);
			JSONObject v = pick(o, "truckpadroneId", "price", "unit", "load", "truckCount");
			v.putAll(pick(d, "name", "image", "score", "mobile"));
			v.put("num", s(d, "truckNum"));
			v.put("trucktypeName", typeName(truckTypes, s(d, "trucktype")));
			return v;
		}));
		return r;
	}

	private JSONObject deleteOfferTruck(JSONObject q) {
		JSONObject m = myManifest(q);
		needStatus(m, "manifestStatus", "该货单不能删除报价", "20");
		JSONArray offers = m.getJSONArray("offers");
		if (!offers.remove(find(offers, "truckpadroneId", s(q, "truckpadroneId")))) {
			throw fail("报价不存在");
		}
		if (offers.isEmpty()) {
			m.put("manifestStatus", "10"); // no driver has offered any more
		}
		return new JSONObject();
	}

	private JSONObject cancelManifest(JSONObject q) {
		JSONObject m = myManifest(q);
		needStatus(m, "manifestStatus", "该货单不能取消", "10", "20");
		m.put("manifestStatus", "40");
		return new JSONObject();
	}

	/** The chosen offers become waybills in transit (20) and the manifest has its trucks (30). */
	private JSONObject confirmTrucks(JSONObject q) {
		JSONObject m = myManifest(q);
		needStatus(m, "manifestStatus", "该货单不能确认车辆", "20");
		List<JSONObject> chosen = new ArrayList<>();
		for (JSONObject row : all(q.getJSONArray("rows") == null ? new JSONArray() : q.getJSONArray("rows"))) {
			JSONObject offer = find(m.getJSONArray("offers"), "truckpadroneId", s(row, "truckpadroneId"));
			if (offer == null) {
				throw fail("报价不存在");
			}
			if (!chosen.contains(offer)) {
				chosen.add(offer);
			}
		}
		if (chosen.isEmpty()) {
			throw fail("请选择车主");
		}
		if (chosen.stream().mapToInt(o -> o.getIntValue("truckCount")).sum() > m.getIntValue("truckCount")) {
			throw fail("超出所需车辆数");
		}
		JSONArray ids = new JSONArray();
		for (JSONObject offer : chosen) {
			JSONObject w = pick(offer, "truckpadroneId", "price", "unit", "load", "truckCount");
			w.putAll(pick(m, "manifestId"));
			w.put("waybillId", newId(waybills, "waybillId"));
			w.put("waybillStatus", "20");
			w.put("evaluation", "-1");
			w.put("payStatus", "10");
			waybills.add(w);
			ids.add(w.getString("waybillId"));
		}
		m.put("manifestStatus", "30");
		return reply("waybillIds", ids);
	}

	/** The manifest's goods detail with its shipper. */
	private JSONObject manifestInfo(JSONObject q) {
		JSONObject m = myManifest(q);
		JSONObject u = me(q);
		JSONObject r = route(m);
		r.putAll(pick(m, "manifestId", "price", "unit", "truckCount", "desc", "cargoImage"));
		r.putAll(searchUserDesc(pick(u, "userId")));
		r.remove("accountScore");
		return r;
	}

	// ---------------------------------------------------------------- waybills (运单)

	/** The waybills of one manifest, or the user's waybills in one status (any status when none is sent). */
	private JSONObject searchWaybills(JSONObject q) {
		List<JSONObject> list;
		if (!s(q, "manifestId").isEmpty()) {
			String manifestId = s(myManifest(q), "manifestId");
			list = where(waybills, w -> s(w, "manifestId").equals(manifestId));
		} else {
			String status = s(q, "status");
			list = waybillsOf(me(q)).stream().filter(w -> status.isEmpty() || status.equals(s(w, "waybillStatus")))
					.collect(Collectors.toList());
		}
		list.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("waybillId")).reversed());
		return rows(page(list, q), this::waybillView);
	}

	private JSONObject searchWaybillInfo(JSONObject q) {
		return waybillView(myWaybill(q));
	}

	/** A driver, by truckpadroneId or by the waybill he carries; focus tells whether userId follows him. */
	private JSONObject truckpadroneDesc(JSONObject q) {
		JSONObject d = s(q, "waybillId").isEmpty() ? driverOf(q)
				: driverOf(need(waybills, "waybillId", s(q, "waybillId"), "运单不存在"));
		JSONObject user = find(users, "userId", s(q, "userId"));
		JSONObject r = pick(d, "truckpadroneId", "name", "image", "status", "score", "bargainNums", "capacity", "truckNum",
				"truckImage", "truckLength", "account", "authenticationTruckCount");
		r.put("truckpadroneMobile", s(d, "mobile"));
		r.put("trucktypeName", typeName(truckTypes, s(d, "trucktype")));
		r.put("focus", user != null && user.getJSONArray("focus").contains(s(d, "truckpadroneId")) ? "1" : "0");
		r.put("rows", cityRows(d));
		r.put("locations", locations(d));
		return r;
	}

	/** The shipper confirms an arrived waybill (30 -> 40); the driver has one more deal. */
	private JSONObject finishManifest(JSONObject q) {
		JSONObject w = myWaybill(q);
		needStatus(w, "waybillStatus", "运单尚未运达", "30");
		if ("20".equals(s(w, "payStatus"))) {
			throw fail("退款处理中，不能确认完成");
		}
		w.put("waybillStatus", "40");
		JSONObject d = driverOf(w);
		d.put("bargainNums", String.valueOf(d.getIntValue("bargainNums") + 1));
		settle(manifestOf(w));
		return new JSONObject();
	}

	private JSONObject cancelWaybill(JSONObject q) {
		JSONObject w = myWaybill(q);
		needStatus(w, "waybillStatus", "只能取消运输中的运单", "20");
		w.put("waybillStatus", "50");
		settle(manifestOf(w));
		return new JSONObject();
	}

	private JSONObject applyForRefund(JSONObject q) {
		JSONObject w = myWaybill(q);
		needStatus(w, "waybillStatus", "该运单不能申请退款", "30");
		if ("20".equals(s(w, "payStatus"))) {
			throw fail("已申请退款");
		}
		needStatus(q, "type", "请选择退款原因", "1", "2");
		if (s(q, "cause").isEmpty()) {
			throw fail("请输入退款详细原因");
		}
		w.putAll(pick(q, "type", "cause"));
		w.put("payStatus", "20");
		return new JSONObject();
	}

	/** Rates a finished waybill once; the driver's score becomes the mean of all his ratings. */
	private JSONObject addEvaluation(JSONObject q) {
		JSONObject w = myWaybill(q);
		if (!"40".equals(s(w, "waybillStatus")) || !"-1".equals(s(w, "evaluation"))) {
			throw fail("该运单不能评价");
		}
		if (!s(q, "score").matches("[1-5]")) {
			throw fail("请选择评分");
		}
		int score = Integer.parseInt(s(q, "score"));
		w.putAll(pick(q, "score", "content"));
		w.put("evaluation", "1");
		JSONObject d = driverOf(w);
		int n = d.getIntValue("ratings");
		d.put("score", String.format("%.1f", (Double.parseDouble(s(d, "score")) * n + score) / (n + 1)));
		d.put("ratings", n + 1);
		return new JSONObject();
	}

	/** How many finished waybills the user has not rated yet. */
	private JSONObject searchEvaluateNumber(JSONObject q) {
		return reply("total", waybillsOf(me(q)).stream()
				.filter(w -> "40".equals(s(w, "waybillStatus")) && "-1".equals(s(w, "evaluation"))).count());
	}

	// ---------------------------------------------------------------- drivers (车主)

	/** Drivers of a truck type whose usual cities hold the city (or lie in the province); 1000 is all China. */
	private JSONObject searchFrequentCityInfo(JSONObject q) {
		String city = s(q, "cityNum"), type = s(q, "truckTypeNum");
		List<JSONObject> found = where(drivers, d -> (type.isEmpty() || type.equals(s(d, "trucktype")))
				&& ("1000".equals(city) || d.getJSONArray("cities").toJavaList(String.class).stream()
						.anyMatch(c -> c.equals(city) || (c.substring(0, 2) + "0000").equals(city))));
		return rows(page(found, q), d -> {
			JSONObject v = pick(d, "truckpadroneId", "image", "truckNum", "mobile");
			v.put("truckpadroneName", s(d, "name"));
			v.put("truckpadroneScore", s(d, "score"));
			v.put("truckTypeName", typeName(truckTypes, s(d, "trucktype")));
			v.put("truckCapacity", s(d, "capacity"));
			v.put("cityName", cityRows(d).stream().map(c -> c.getString("cityName")).collect(Collectors.joining("、")));
			return v;
		});
	}

	private JSONObject searchUserFocus(JSONObject q) {
		List<JSONObject> followed = me(q).getJSONArray("focus").toJavaList(String.class).stream()
				.map(id -> find(drivers, "truckpadroneId", id)).filter(d -> d != null).collect(Collectors.toList());
		return rows(page(followed, q), d -> {
			JSONObject v = pick(d, "truckpadroneId", "name", "image", "score", "truckNum", "capacity", "mobile", "account");
			v.put("trucktypeName", typeName(truckTypes, s(d, "trucktype")));
			v.put("citys", cityRows(d));
			return v;
		});
	}

	private JSONObject addFocus(JSONObject q) {
		JSONArray focus = me(q).getJSONArray("focus");
		String id = s(need(drivers, "truckpadroneId", s(q, "passive"), "车主不存在"), "truckpadroneId");
		if (focus.contains(id)) {
			throw fail("已关注该车主");
		}
		focus.add(id);
		return new JSONObject();
	}

	private JSONObject cancelFocus(JSONObject q) {
		if (!me(q).getJSONArray("focus").remove(s(q, "passive"))) {
			throw fail("未关注该车主");
		}
		return new JSONObject();
	}

	/** The shipper dialled a driver: the driver's app gets a notice (printed here). */
	private JSONObject sendPhoneInfo(JSONObject q) {
		JSONObject u = me(q);
		JSONObject d = need(drivers, "truckpadroneId", s(q, "touser"), "车主不存在");
		JSONObject call = pick(q, "touser");
		call.put("user", s(u, "userId"));
		call.put("time", System.currentTimeMillis());
		calls.add(call);
		System.out.println("[push stand-in] to driver " + s(d, "truckpadroneId") + ": 货主" + displayName(u) + "给您打了电话");
		return new JSONObject();
	}

	// ---------------------------------------------------------------- addresses, feedback, coupons

	private JSONObject myAddress(JSONObject q) {
		JSONObject a = find(addresses, "frequentAddressId", s(q, "frequentAddressId"));
		if (a == null || !s(a, "userId").equals(s(me(q), "userId"))) {
			throw fail("地址不存在");
		}
		return a;
	}

	private JSONObject searchFrequentAddress(JSONObject q) {
		String userId = s(me(q), "userId");
		return rows(where(addresses, a -> s(a, "userId").equals(userId)), a -> pick(a, "frequentAddressId", "address", "areaCode"));
	}

	/** frequentAddressId "0" adds an address, another id edits that one. */
	private JSONObject modifyFrequentAddress(JSONObject q) {
		JSONObject u = me(q);
		checkPlace(s(q, "areaCode"), "请选择地区");
		if (s(q, "address").isEmpty()) {
			throw fail("请输入详细地址");
		}
		JSONObject a;
		if ("0".equals(s(q, "frequentAddressId"))) {
			a = reply("frequentAddressId", newId(addresses, "frequentAddressId"));
			a.put("userId", s(u, "userId"));
			addresses.add(a);
		} else {
			a = myAddress(q);
		}
		a.putAll(pick(q, "areaCode", "address"));
		return pick(a, "frequentAddressId");
	}

	private JSONObject deleteFrequentAddress(JSONObject q) {
		addresses.remove(myAddress(q));
		return new JSONObject();
	}

	private JSONObject addFeedback(JSONObject q) {
		JSONObject u = me(q);
		if (s(q, "content").isEmpty()) {
			throw fail("请输入反馈内容");
		}
		JSONObject f = pick(q, "content");
		f.put("userId", s(u, "userId"));
		feedback.add(f);
		System.out.println("[feedback] user " + s(u, "userId") + ": " + s(q, "content"));
		return new JSONObject();
	}

	private JSONObject searchCoupons(JSONObject q) {
		return rows(all(me(q).getJSONArray("coupons")), c -> pick(c, "name", "amount", "endDate"));
	}
}
