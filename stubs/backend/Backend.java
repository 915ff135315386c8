// Stand-in for the app's backend: hosts A (index.php?fm=<path>) and B (/api/...), update.json and
// placeholder images, on 127.0.0.1 with an ephemeral port. All state lives in memory; start data comes
// from stubs/backend/seed.json. Tests and the start harness run it in process:
// Backend.start(), then useForApp() before the app's http.API class is loaded.
package backend;

import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.AdvertSeatVo;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.vo.AuctionOptionVo;
import com.android.fm.lock.vo.AuctionRecordVo;
import com.android.fm.lock.vo.AuctionVo;
import com.android.fm.lock.vo.BusinessDetailVo;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.vo.CashVo;
import com.android.fm.lock.vo.CommentsVo;
import com.android.fm.lock.vo.FansVo;
import com.android.fm.lock.vo.InComeVo;
import com.android.fm.lock.vo.OrderDetailVo;
import com.android.fm.lock.vo.NewRankVo;
import com.android.fm.lock.vo.NewsCategoryVo;
import com.android.fm.lock.vo.PageInfoVo;
import com.android.fm.lock.vo.ProductCommentsVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.vo.ShortNewsVo;
import com.android.fm.lock.vo.QuestionVo;
import com.android.fm.lock.vo.UpdateVo;
import com.android.fm.lock.vo.UserVo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

public class Backend {
	private static final long DAY = 24 * 3600;
	private static final int HOT_COUNT = 6;
	private static final String K_CIPHER = "RSA/ECB/PKCS1Padding";

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String base;
	private final Seed seed;
	private final PrivateKey kKey;
	private final byte[] placeholder;
	private final Gson gson = new GsonBuilder().serializeNulls().create();

	private final Map<String, User> users = new LinkedHashMap<String, User>();	// by uid
	private final Map<String, Session> sessions = new HashMap<String, Session>();	// by token
	private final List<InComeVo> ledger = new ArrayList<InComeVo>();
	private final List<Bonus> bonuses = new ArrayList<Bonus>();
	private final Set<String> failing = new HashSet<String>();	// host A paths that answer as failed (test hook)
	private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();	// by path, /upload/<n>.jpg; read unlocked
	private int nextUid = 10001;

	private Backend() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("fm.backend.port", 0)), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		String text = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
		seed = gson.fromJson(text.replace("{base}", base), Seed.class);
		for (Seed.Category c : seed.categories) {
			for (ProductVo p : c.products) {
				provide(p);
			}
		}
		placeholder = Files.readAllBytes(Paths.get("stubs/backend/placeholder.png"));
		String pem = new String(Files.readAllBytes(Paths.get("stubs/server-private-key.txt")), StandardCharsets.US_ASCII);
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		kKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	public static Backend start() throws Exception {
		Backend b = new Backend();
		b.server.start();
		return b;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** http://127.0.0.1:port */
	public String baseUrl() {
		return base;
	}

	/** Points the app's fixed hosts (http.API, http.HttpUrlUtil) here; call before those classes load. */
	public void useForApp() {
		System.setProperty("fm.server.a", base + "/index.php?fm=");
		System.setProperty("fm.server.b", base + "/");
		System.setProperty("fm.image", base);
		System.setProperty("fm.update", base + "/update.json");
		System.setProperty("fm.image.content", base);
		System.setProperty("fm.weather", base + "/weather_mini?city=");
	}

	/** Test hook: a user who can sign in with this phone and password. */
	public synchronized UserVo registerUser(String phone, String password) {
		return newUser(phone, md5(password)).vo;
	}

	private User newUser(String phone, String passwordMd5) {
		if (byPhone(phone) != null) {
			throw new IllegalStateException("phone taken: " + phone);
		}
		int id = nextUid++;
		User u = new User();
		u.vo.id = String.valueOf(id);
		u.vo.nickname = "";
		u.vo.username = phone;
		u.vo.sex = "0";
		u.vo.birthday = "";
		u.vo.telephone = "";
		u.vo.headimage = "";
		u.vo.cellphone = phone;
		u.vo.register_time = String.valueOf(now());
		u.vo.cellphone_attribution = "";
		u.vo.invitecode = Integer.toString(id, 36).toUpperCase(Locale.ROOT);
		u.password = passwordMd5;
		users.put(u.vo.id, u);
		return u;
	}

	/** Test hook: adds cash to a user's cash account. */
	public synchronized void giveCash(String uid, double amount) {
		users.get(uid).cash += amount;
	}

	/** Test hook: an active red packet of this category (1 score, 2 cash); returns how many are active. */
	public synchronized int addBonus(int catId) {
		addBonus(null, catId, catId == 1 ? 100 : 10, 5);
		int n = 0;
		for (Bonus o : bonuses) {
			n += "1".equals(o.status) ? 1 : 0;
		}
		return n;
	}

	/** Test hook: a red packet from this user (null: the house), not taken from their balance; returns its id. */
	public synchronized String addBonus(String ownerUid, int catId, double total, int qty) {
		return newBonus(ownerUid == null ? null : users.get(ownerUid), catId, total, qty, "恭喜发财").id;
	}

	/** Test hook: moves a red packet's start this many seconds into the past. */
	public synchronized void ageBonus(String id, long seconds) {
		find(id).start -= seconds;
	}

	/** Test hook: host A answers this path (fm) with success false, as a failing server does, until called with false. */
	public synchronized void fail(String fm, boolean fails) {
		if (fails) {
			failing.add(fm);
		} else {
			failing.remove(fm);
		}
	}

	/** Test hook: publishes a release as the newest (update.json); returns the one it replaces. */
	public synchronized UpdateVo release(UpdateVo update) {
		UpdateVo old = seed.update;
		seed.update = update;
		return old;
	}

	// ---- transport

	private void handle(HttpExchange ex) throws IOException {
		try {
			// raw target: URI would read the app's "//api/..." paths as an authority
			String target = ex.getRequestURI().toString();
			int q = target.indexOf('?');
			Map<String, String> p = new HashMap<String, String>();
			parse(q < 0 ? null : target.substring(q + 1), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(type, body, p);
			}
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
				send(ex, 200, "image/png", uploads.getOrDefault(path, placeholder));
				return;
			}
			if (path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
				return;
			}
			Object reply;
			synchronized (this) {
				if (path.equals("/index.php")) {
					reply = hostA(p.containsKey("fm") ? p.get("fm") : "", p);
				} else if (path.equals("/update.json")) {
					reply = seed.update;
				} else {
					reply = hostB(path, p);
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
			} else if (reply instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) reply);
			} else {
				send(ex, 200, "application/json; charset=utf-8", ascii(gson.toJson(reply)).getBytes(StandardCharsets.US_ASCII));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				into.merge(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8), k.endsWith("[]") ? (a, b) -> a + "," + b : (a, b) -> b);
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	/** JSON with every non-ASCII char as a \\uXXXX escape (they occur only inside strings). */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c < 128) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private static Map<String, Object> reply(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- host A: index.php?fm=<path>

	private Object hostA(String fm, Map<String, String> p) {
		if (failing.contains(fm)) {
			return reply("success", false, "message", "服务器繁忙");
		}
		switch (fm) {
		case "android/system/login":
			return login(p);
		case "android/ad/seat":
			List<AdvertSeatVo> seat = seats(p.get("tp"));
			return reply("success", true, "ad_list", seat != null ? seat : Collections.emptyList());
		case "system/upload/image":
			return upload(p);
		case "android/product/hotsale":
			return hotsale();
		case "android/ad/order":
			return "0".equals(p.get("type")) ? reply("success", true, "items", latestAdverts()) : advertOrder(p);
		case "android/auction/index":
			return auctions(p);
		case "android/auction/detailed":
			return auctionDetail(auction(p.get("aid"), null));
		case "android/auction/auctionusers":
			return bidders(auction(p.get("aid"), null));
		case "android/ad/type":
			return reply("success", true, "ad_types", seed.ad_types);
		case "android/system/verifycode":
			return genuineK(p.get("k")) ? captcha(p.get("euid")) : null;
		case "android/system/verfiy":
			return sendSms(p, false);
		case "android/system/forget":
			return sendSms(p, true);
		case "android/system/register":
			return register(p);
		case "android/system/forgetcheck":
			return forgetCheck(p);
		case "android/system/password":
			return resetPassword(p);
		case "android/ad/unad":
			return reply("success", true, "ad_list", seed.withdrawn.getOrDefault(p.get("tp"), Collections.emptyList()));
		case "android/ad/birthday":
			return birthday(users.get(p.get("uid")));
		case "android/news/index":
			return reply("success", true, "news", seed.news);
		case "android/product/category":
			return categories();
		case "android/product/categorylist":
			return productList(p);
		case "android/product/view":
			ProductVo product = product(p.get("pid"));
			return product == null ? reply("success", false, "message", "商品不存在") : reply("success", true, "message", "", "product", product);
		case "android/product/comments":
			return productComments(p.get("pid"));
		case "android/proceeds/shop":
			return shop(p.get("sid"));
		}
		User u = user(p.get("tk"), p.get("uid"));
		switch (fm) {
		case "android/information/get":
			return u == null ? expired() : reply("code", 200, "success", true, "information", u.vo);
		case "android/score/index":
			return u == null ? expired() : reply("success", true, "score", account(u));
		case "android/rank/person":
		case "android/rank/exchange":
		case "android/rank/total":
			return rank(u, fm.substring(fm.lastIndexOf('/') + 1));
		case "android/news/category":
			return newsCategories(u);
		case "android/news/subscribe":
			return subscribe(u, p);
		case "android/system/suggest":
			return suggest(u, p);
		case "android/proceeds/index":
			return u == null ? expired() : proceeds(u, p);
		case "android/management/fans":
			return u == null ? expired() : fans(u, p);
		case "android/information/adrbook":
			return u == null ? expired() : adrbook(p);
		case "android/task/decide":
			// true once a day per user: the app then shows its "sign today" dialog
			return u == null ? expired() : reply("success", once(u, "decide"));
		case "android/task/sign":
			return u == null ? expired() : sign(u);
		case "android/auction/canbid":
			return u == null ? expired() : reply("success", live(auction(null, p.get("paper"))));
		case "android/auction/bid":
			return u == null ? expired() : bid(u, p);
		case "android/auction/record":
			return u == null ? expired() : auctionRecords(u, p);
		case "android/score/scoreoption":
			return scoreOption(u, p);
		case "android/ad/detailed":
			return advertDetail(u, p.get("aid"));
		case "android/task/question":
			return reply("success", true, "questions", questions(u, p.get("aid")));
		case "android/management/password":
			return u == null ? expired() : changePassword(u, p);
		case "android/system/logout":
			return u == null ? expired() : reply("success", sessions.remove(p.get("tk")) != null, "message", "已退出");
		case "android/deliver/list":
		case "android/deliver/add":
		case "android/deliver/edit":
		case "android/deliver/delete":
			return u == null ? expired() : deliver(u, fm.substring(fm.lastIndexOf('/') + 1), p);
		case "android/detail/index":
			return u == null ? expired() : orders(u, p);
		case "android/detail/confirm":
			return u == null ? expired() : confirmOrder(u, p.get("did"));
		case "android/detail/remark":
			return u == null ? expired() : remarkOrder(u, p);
		case "android/management/mycommet":
			return u == null ? expired() : myComments(u, p);
		}
		return null;
	}

	private Object expired() {
		return reply("success", false, "code", 1001, "message", "登录已失效,请重新登录");
	}

	/** Host B's answer to an unknown or expired token. */
	private Object expiredB() {
		return reply("success", false, "message", "登录已失效,请重新登录", "data", null);
	}

	private Object login(Map<String, String> p) {
		if (!genuineK(p.get("k"))) {
			return reply("success", false, "message", "请求无效");
		}
		User u = byPhone(String.valueOf(p.get("cp")));
		if (u == null || !u.password.equalsIgnoreCase(String.valueOf(p.get("cpp")))) {
			return reply("success", false, "message", "手机号或密码错误");
		}
		return signedIn(u, "登录成功");
	}

	/** k = URL-encoded (once or more) Base64 RSA of "<millis>@<suffix>" under the app's public key. */
	private boolean genuineK(String k) {
		if (k == null || k.isEmpty()) {
			return false;
		}
		try {
			while (k.contains("%")) {
				k = URLDecoder.decode(k, StandardCharsets.UTF_8);
			}
			Cipher c = Cipher.getInstance(K_CIPHER);
			c.init(Cipher.DECRYPT_MODE, kKey);
			String plain = new String(c.doFinal(Base64.getDecoder().decode(k.replace(' ', '+'))), StandardCharsets.UTF_8);
			return plain.matches("\\d+@\\w+");
		} catch (Exception e) {
			return false;
		}
	}

	private Object hotsale() {
		List<ProductVo> hot = new ArrayList<ProductVo>();
		for (Seed.Category c : seed.categories) {
			for (ProductVo p : c.products) {
				if ("1".equals(p.product_status)) {
					hot.add(p);
				}
			}
		}
		hot.sort(Comparator.comparingInt((ProductVo p) -> Integer.parseInt(p.product_purchase)).reversed());
		hot = new ArrayList<ProductVo>(hot.subList(0, Math.min(HOT_COUNT, hot.size())));
		return reply("success", true, "product", hot, "pageinfo", page(1, 1, hot.size()));
	}

	/** Adverts on show, newest first. */
	private List<AdvertVo> latestAdverts() {
		List<AdvertVo> live = new ArrayList<AdvertVo>();
		for (AdvertVo a : seed.adverts) {
			if ("1".equals(a.status) && Long.parseLong(a.down_time) > now()) {
				live.add(a);
			}
		}
		live.sort(Comparator.comparingLong((AdvertVo a) -> Long.parseLong(a.update_time)).reversed());
		return live;
	}

	/** Signs the user in for today (once a day); sign_count = consecutive days within the award cycle. */
	private Object sign(User u) {
		String last = u.doneOn.get("sign");
		boolean today = once(u, "sign");
		if (today) {
			boolean streak = day(-1).equals(last) && u.signCount < seed.sign_scores.length;
			u.signCount = streak ? u.signCount + 1 : 1;
			award(u, seed.sign_scores[u.signCount - 1], "DAILYSIGN", "连续签到" + u.signCount + "天");
		}
		return today ? reply("success", true, "sign_count", u.signCount) : reply("success", false, "sign_count", u.signCount, "message", "今日已签到");
	}

	private Object scoreOption(User u, Map<String, String> p) {
		if (u != null && INFO_TYPES.containsKey(p.get("type"))) {
			return profileOption(u, p.get("type"), p.get("value"));
		}
		if (String.valueOf(p.get("type")).matches("20[123]")) {
			return advertTask(u, p);
		}
		if (!"1003".equals(p.get("type")) && !"7".equals(p.get("type"))) {
			return lockScoreOption(u, p.get("type"));
		}
		if (u == null) {
			return reply("success", false, "score", "0", "code", 1001, "message", "登录已失效,请重新登录");
		}
		if (!once(u, "share")) {
			return reply("success", false, "score", "0", "message", "今日已分享");
		}
		award(u, seed.share_score, "OPTION_SHARE", "分享");
		return reply("success", true, "score", String.valueOf(seed.share_score));
	}

	// ---- host B: real paths

	private Object hostB(String path, Map<String, String> p) {
		switch (path) {
		case "/api/bonus/list":
			expire();
			return "1".equals(p.get("statistics")) ? bonusCount(p) : bonusList(p);
		case "/api/bonus/detail":
			return bonusDetail(p);
		case "/api/bonus/add":
			return bonusAdd(p);
		case "/api/bonus/ad/add":
			return bonusAdAdd(p);
		case "/api/bonus/receive":
			return bonusReceive(p);
		case "/api/bonus/lucky":
			return bonusLucky(p);
		case "/api/bonus/log/list":
			return bonusLogs(p);
		case "/api/bonus/log/total":
			return bonusTotal(p);
		case "/api/bonus/log/bonus":
			return bonusMine(p);
		case "/api/bonus/comment/add":
			return bonusComment(p);
		case "/weather_mini":
			return weather(p.get("city"));
		case "/api/user/cash":
			User u = user(p.get("token"), p.get("uid"));
			if (u == null) {
				return expiredB();
			}
			CashVo c = new CashVo();
			c.id = u.vo.id;
			c.uid = u.vo.id;
			c.amount = money(u.cash);
			c.bonus = money(u.cashBonus);
			c.used = money(u.cashUsed);
			c.frozen = money(u.cashFrozen);
			return reply("success", true, "message", "", "data", c);
		case "/api/trade/order":
		case "/api/trade/exchange":
			User buyer = user(p.get("token"), p.get("uid"));
			if (buyer == null) {
				return reply("success", false, "message", "登录已失效,请重新登录");
			}
			return path.endsWith("order") ? newOrder(buyer, p) : exchange(buyer, p);
		case "/api/user/cat":
			return reply("success", true, "message", "", "data", seed.merchant_cats);
		case "/api/user/attach/add":
			return attach(user(p.get("token"), p.get("uid")), p);
		case "/api/user/apply/add":
			return apply(user(p.get("token"), p.get("uid")), p);
		case "/api/user/apply/has":
			return applyHas(user(p.get("token"), p.get("uid")));
		}
		return null;
	}

	/** Counter mode: allcount = bonuses with the given status (and cat_id); with unreceived=1, those uid has not received. */
	private Object bonusCount(Map<String, String> p) {
		expire();
		int n = 0;
		for (Bonus b : bonuses) {
			boolean match = b.status.equals(p.get("status"))
					&& (!p.containsKey("cat_id") || String.valueOf(b.catId).equals(p.get("cat_id")))
					&& !("1".equals(p.get("unreceived")) && b.logOf(p.get("uid")) != null);
			if (match) {
				n++;
			}
		}
		return reply("success", true, "message", "", "allcount", n, "data", Collections.emptyList());
	}

	// ---- adverts, earn tasks and daily sign

	/** ad/order: 2 recommended (most viewed first), 3 nearby (nearest first when long/lat are sent), 1 by category (sort = ad type id). */
	private Object advertOrder(Map<String, String> p) {
		List<AdvertVo> live = latestAdverts();
		String type = String.valueOf(p.get("type"));
		if (type.equals("1")) {
			live.removeIf(a -> !a.ad_type.equals(p.get("sort")));
		} else if (type.equals("2")) {
			live.sort(Comparator.comparingInt((AdvertVo a) -> Integer.parseInt(a.ad_view)).reversed());
		} else if (type.equals("3")) {
			if (p.containsKey("long") && p.containsKey("lat")) {
				double x = Double.parseDouble(p.get("long")), y = Double.parseDouble(p.get("lat"));
				live.sort(Comparator.comparingDouble((AdvertVo a) -> Math.hypot(Double.parseDouble(a.store_longitude) - x, Double.parseDouble(a.sotre_latitude) - y)));
			}
		} else {
			return null;
		}
		return reply("success", true, "items", live);
	}

	private AdvertVo advert(String aid) {
		for (AdvertVo a : latestAdverts()) {
			if (a.id.equals(aid)) {
				return a;
			}
		}
		return null;
	}

	/** The advert with its shop; display / write: the signed-in user viewed / wrote it today. */
	private Object advertDetail(User u, String aid) {
		AdvertVo a = advert(aid);
		if (a == null) {
			return reply("success", false, "message", "广告不存在");
		}
		a.ad_view = String.valueOf(Integer.parseInt(a.ad_view) + 1);
		Map<String, Object> shop = null;
		for (BusinessDetailVo s : seed.shops) {
			if (s.id.equals(a.store_id)) {
				shop = reply("id", s.id, "user_name", s.user_name, "address", s.address, "logo", s.logo, "tel", s.tel);
			}
		}
		return reply("success", true, "advertisement", a, "admin_user", shop,
				"display", u != null && day(0).equals(u.doneOn.get("201@" + aid)),
				"write", u != null && day(0).equals(u.doneOn.get("202@" + aid)));
	}

	/** The advert's questions the user has not answered right yet. */
	private List<QuestionVo> questions(User u, String aid) {
		List<QuestionVo> open = new ArrayList<QuestionVo>();
		for (QuestionVo q : seed.questions) {
			if (q.question_ad.equals(aid) && (u == null || !u.doneOn.containsKey("203@" + q.id))) {
				open.add(q);
			}
		}
		return open;
	}

	/** 201 viewed full screen / 202 wrote the slogan: the advert's option_value once a day; 203 answered a question right: its score once. */
	private Object advertTask(User u, Map<String, String> p) {
		if (u == null) {
			return expired();
		}
		String type = p.get("type");
		if (type.equals("203")) {
			QuestionVo q = null;
			for (QuestionVo o : seed.questions) {
				q = o.id.equals(p.get("qid")) ? o : q;
			}
			if (q == null || u.doneOn.containsKey("203@" + q.id)) {
				return reply("success", false, "score", "0", "message", "该问题已回答");
			}
			if (!String.valueOf(seed.question_rights.get(q.id)).equals(p.get("index"))) {
				return reply("success", false, "score", "0", "message", "回答错误");
			}
			once(u, "203@" + q.id);
			award(u, Integer.parseInt(q.question_score), "OPTION_QUESTION", q.question_title);
			return reply("success", true, "score", q.question_score);
		}
		AdvertVo a = advert(p.get("aid"));
		if (a == null || !once(u, type + "@" + a.id)) {
			return reply("success", false, "score", "0", "message", "此任务已完成");
		}
		award(u, Integer.parseInt(a.option_value), type.equals("201") ? "OPTION_DISPLAY" : "OPTION_WRITE", a.ad_title);
		return reply("success", true, "score", a.option_value);
	}

	// ---- auctions

	/** Status 0 lists every auction (PAGE_SIZE a page); the others filter by the user's part in them, and the list names no user. */
	private Object auctions(Map<String, String> p) {
		List<AuctionVo> list = new ArrayList<AuctionVo>();
		for (Auction a : "0".equals(p.get("status")) ? seed.auctions : Collections.<Auction>emptyList()) {
			list.add(auctionVo(a));
		}
		int page = pageNumber(p);
		return reply("success", true, "pageinfo", pageOf(page, list.size()), "auction", slice(list, page, PAGE_SIZE));
	}

	/** The auction with this id or paper, or null. */
	private Auction auction(String id, String paper) {
		for (Auction a : seed.auctions) {
			if (a.id.equals(id) || a.auction_paper.equals(paper)) {
				return a;
			}
		}
		return null;
	}

	private Object auctionDetail(Auction a) {
		return a == null ? reply("success", false, "msg", "竞拍不存在", "auction", null) : reply("success", true, "msg", "", "auction", auctionVo(a));
	}

	/** Open for bids: after its begin, up to and with its end. */
	private boolean live(Auction a) {
		return a != null && now() > a.begin() && now() <= a.end();
	}

	/** auction_score = the highest bid (the start price before any), auction_score_twice = the least the next bid may offer. */
	private AuctionVo auctionVo(Auction a) {
		Auction.Bid top = a.top();
		AuctionVo v = new AuctionVo();
		v.id = a.id;
		v.auction_owner = top == null ? null : top.user.vo;
		v.auction_paper = a.auction_paper;
		v.auction_score = top == null ? a.auction_score_base : String.valueOf(top.score);
		v.auction_score_base = a.auction_score_base;
		v.auction_score_twice = String.valueOf(a.nextPrice());
		v.auction_pid = a.auction_pid;
		v.auction_product = product(a.auction_pid);
		for (AdvertVo ad : seed.adverts) {
			if (ad.id.equals(a.auction_adv)) {
				v.auction_adv = ad;
			}
		}
		v.auction_status = now() > a.end() ? "4" : "3";
		v.auction_time = top == null ? 0 : top.time;
		v.auction_begin = a.begin();
		v.auction_end = a.end();
		v.system_time = now();
		return v;
	}

	/** The bid history, highest (latest) first; auction_count = how many users bid. */
	private Object bidders(Auction a) {
		if (a == null) {
			return reply("success", false, "auction_option", Collections.emptyList(), "auction_count", "0");
		}
		List<AuctionOptionVo> list = new ArrayList<AuctionOptionVo>();
		for (int i = a.bids.size() - 1; i >= 0; i--) {
			Auction.Bid b = a.bids.get(i);
			AuctionOptionVo o = new AuctionOptionVo();
			o.id = String.valueOf(i + 1);
			o.uid = b.user.vo.id;
			o.auction_paper = a.auction_paper;
			o.auction_score = String.valueOf(b.score);
			o.auction_time = String.valueOf(b.time);
			o.user = b.user.vo;
			list.add(o);
		}
		return reply("success", true, "auction_option", list, "auction_count", String.valueOf(bidderCount(a)));
	}

	private int bidderCount(Auction a) {
		Set<User> bidders = new HashSet<User>();
		for (Auction.Bid b : a.bids) {
			bidders.add(b.user);
		}
		return bidders.size();
	}

	/** A bid holds its points until a higher one returns them; it must reach the next price and the bidder's points. */
	private Object bid(User u, Map<String, String> p) {
		Auction a = auction(null, p.get("paper"));
		if (!live(a)) {
			return reply("success", false, "message", "竞拍未在进行中");
		}
		int score;
		try {
			score = Integer.parseInt(p.get("score"));
		} catch (NumberFormatException e) {
			return reply("success", false, "message", "出价无效");
		}
		if (score < a.nextPrice()) {
			return reply("success", false, "message", "出价低于当前价格，请刷新后重试");
		}
		Auction.Bid top = a.top();
		account(u);
		if (u.score + (top != null && top.user == u ? top.score : 0) < score) {
			return reply("success", false, "message", "积分不足");
		}
		if (top != null) {
			moveScore(top.user, top.score, "AUCTION_BACK", "竞拍出价被超过，退回积分");
		}
		moveScore(u, -score, "AUCTION_USE", "竞拍出价");
		Auction.Bid b = new Auction.Bid();
		b.user = u;
		b.score = score;
		b.time = now();
		a.bids.add(b);
		return reply("success", true, "message", "竞拍成功");
	}

	/** Moves points in or out of the score without counting them as earned, and writes the ledger entry. */
	private void moveScore(User u, int value, String type, String note) {
		u.score += value;
		InComeVo e = new InComeVo();
		e.id = String.valueOf(ledger.size() + 1);
		e.uid = u.vo.id;
		e.option_type = type;
		e.option_user = u.vo.id;
		e.option_value = String.valueOf(value);
		e.option_note = note;
		e.option_time = String.valueOf(now());
		e.option_flag = "1";
		ledger.add(e);
	}

	/** One record per auction the user bid on (PAGE_SIZE a page), latest bid first; auction_status "1" = won (ended, highest bid his). */
	private Object auctionRecords(User u, Map<String, String> p) {
		List<AuctionRecordVo> list = new ArrayList<AuctionRecordVo>();
		for (Auction a : seed.auctions) {
			Auction.Bid mine = null;
			for (Auction.Bid b : a.bids) {
				mine = b.user == u ? b : mine;
			}
			if (mine == null) {
				continue;
			}
			AuctionRecordVo r = new AuctionRecordVo();
			r.id = a.id;
			r.auction_aid = a.id;
			r.auction_pid = a.auction_pid;
			r.auction_score = String.valueOf(a.top().score);
			r.auction_dispose = "0";
			r.auction_addtime = mine.time;
			r.uid = u.vo.id;
			r.auction_paper = a.auction_paper;
			r.auction_count = String.valueOf(bidderCount(a));
			r.auction_product_snapshot = product(a.auction_pid);
			r.auction_status = now() > a.end() && a.top().user == u ? "1" : "0";
			list.add(r);
		}
		list.sort(Comparator.comparingLong((AuctionRecordVo r) -> r.auction_addtime).reversed());
		int page = pageNumber(p);
		return reply("code", 200, "success", true, "message", "", "pageinfo", pageOf(page, list.size()), "auction_order", slice(list, page, PAGE_SIZE));
	}

	// ---- ranks, news subscription, feedback, update download, merchant approval

	private static final int RANK_SIZE = 50;	// rows of the exchange and total rankings
	private static final int RANK_NEAR = 5;	// rows above and below the user in "my ranking"
	private final Desk desk = new Desk();

	/**
	 * person: the user's place in the total ranking with the rows around it (none until the user has
	 * points); exchange: by points spent; total: by points ever earned.
	 */
	private Object rank(User u, String kind) {
		if (u == null) {
			return expired();
		}
		List<NewRankVo> rows = ranking("exchange".equals(kind) ? o -> o.scoreExchanged : o -> o.scoreTotal);
		int me = -1;
		for (int i = 0; i < rows.size(); i++) {
			me = rows.get(i).uid.equals(u.vo.id) ? i : me;
		}
		if ("person".equals(kind)) {
			rows = me < 0 ? Collections.<NewRankVo>emptyList() : rows.subList(Math.max(0, me - RANK_NEAR), Math.min(rows.size(), me + RANK_NEAR + 1));
		} else {
			rows = rows.subList(0, Math.min(RANK_SIZE, rows.size()));
		}
		return reply("success", true, "code", 200, "message", "", "rankdata", rows);
	}

	/** Users with points of this kind, most first (ties in sign-up order), numbered from 1. */
	private List<NewRankVo> ranking(ToIntFunction<User> points) {
		List<User> ranked = new ArrayList<User>();
		for (User o : users.values()) {
			account(o);
			if (points.applyAsInt(o) > 0) {
				ranked.add(o);
			}
		}
		ranked.sort(Comparator.comparingInt(points).reversed());
		List<NewRankVo> rows = new ArrayList<NewRankVo>();
		for (User o : ranked) {
			NewRankVo r = new NewRankVo();
			r.uid = o.vo.id;
			r.ranking = String.valueOf(rows.size() + 1);
			r.cellphone = o.vo.cellphone.substring(0, 3) + "****" + o.vo.cellphone.substring(o.vo.cellphone.length() - 4);
			r.nickname = o.vo.nickname;
			r.headimage = o.vo.headimage;
			r.score = String.valueOf(points.applyAsInt(o));
			rows.add(r);
		}
		return rows;
	}

	/** The news categories, each marked with whether this user subscribes to it. */
	private Object newsCategories(User u) {
		if (u == null) {
			return expired();
		}
		List<NewsCategoryVo> out = new ArrayList<NewsCategoryVo>();
		for (NewsCategoryVo c : seed.news_categories) {
			NewsCategoryVo v = new NewsCategoryVo();
			v.id = c.id;
			v.title = c.title;
			v.icon = c.icon;
			v.subscribe = u.newsSubscribed.contains(c.id);
			out.add(v);
		}
		return reply("code", 200, "success", true, "category", out);
	}

	/** nt = category id; sub 1 subscribes, 0 cancels. */
	private Object subscribe(User u, Map<String, String> p) {
		if (u == null) {
			return expired();
		}
		for (NewsCategoryVo c : seed.news_categories) {
			if (String.valueOf(c.id).equals(p.get("nt")) && ("1".equals(p.get("sub")) || "0".equals(p.get("sub")))) {
				if ("1".equals(p.get("sub"))) {
					u.newsSubscribed.add(c.id);
				} else {
					u.newsSubscribed.remove(c.id);
				}
				return reply("success", true, "message", "");
			}
		}
		return reply("success", false, "code", 1002, "message", "参数错误");
	}

	/** Keeps a suggestion, with the signed-in user's id when the token is valid. */
	private Object suggest(User u, Map<String, String> p) {
		String content = p.get("content") == null ? "" : p.get("content").trim();
		if (content.isEmpty()) {
			return reply("success", false, "message", "请填写反馈内容");
		}
		desk.feedback.add(new String[] { u == null ? "" : u.vo.id, content });
		return reply("success", true, "message", "");
	}

	/** Test hook: the suggestions this user sent, oldest first. */
	public synchronized List<String> feedback(String uid) {
		List<String> out = new ArrayList<String>();
		for (String[] f : desk.feedback) {
			if (f[0].equals(uid)) {
				out.add(f[1]);
			}
		}
		return out;
	}

	/** Test hook: credits points to a user the way the server's awards do, ledger entry included. */
	public synchronized void givePoints(String uid, int points) {
		award(users.get(uid), points, "REVISE", "test");
	}

	/** The newest release as an apk: a zip whose "version" entry holds its version. */
	private synchronized byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version"));
			zip.write(String.valueOf(seed.update.version).getBytes(StandardCharsets.US_ASCII));
		}
		return bytes.toByteArray();
	}

	/** Keeps an uploaded picture (content = Base64) as the user's attachment. */
	private Object attach(User u, Map<String, String> p) {
		if (u == null) {
			return expiredB();
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(p.get("content") == null ? "" : p.get("content"));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return reply("success", false, "message", "请选择图片", "data", null);
		}
		boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		Desk.Attachment a = new Desk.Attachment();
		a.id = String.valueOf(desk.attachments.size() + 1);
		a.addtime = String.valueOf(now());
		a.uid = u.vo.id;
		a.path = base + "/attach/" + a.id + (png ? ".png" : ".jpg");
		a.file_type = png ? "image/png" : "image/jpeg";
		desk.attachments.add(a);
		uploads.put(a.path.substring(base.length()), image);
		return reply("success", true, "message", "", "data", a);
	}

	/** A merchant application: one under review at a time, its type known and its papers the user's own uploads. */
	private Object apply(User u, Map<String, String> p) {
		if (u == null) {
			return reply("success", false, "message", "登录已失效,请重新登录");
		}
		if (desk.pending(u.vo.id) != null) {
			return reply("success", false, "message", "您的申请正在审核中");
		}
		String[] needed = { "store", "tel", "logo" };
		for (String k : needed) {
			if (p.get(k) == null || p.get(k).trim().isEmpty()) {
				return reply("success", false, "message", "请填写完整的商户资料");
			}
		}
		if (!seed.merchant_cats.containsKey(p.get("cat_id"))) {
			return reply("success", false, "message", "请选择商户类型");
		}
		if (!desk.owns(u.vo.id, p.get("sfz_attach[]")) || !desk.owns(u.vo.id, p.get("sj_attach[]"))) {
			return reply("success", false, "message", "请上传证件照片");
		}
		Map<String, String> a = new HashMap<String, String>(p);
		a.put("status", "0");
		desk.applications.add(a);
		return reply("success", true, "message", "提交成功");
	}

	/** success false while the user's application is under review. */
	private Object applyHas(User u) {
		if (u == null) {
			return reply("success", false, "message", "登录已失效,请重新登录");
		}
		boolean pending = desk.pending(u.vo.id) != null;
		return reply("success", !pending, "message", pending ? "您的申请正在审核中" : "");
	}

	// ---- profile, invitations, profits

	private static final int PAGE_SIZE = 10;
	/** scoreoption profile types and the ledger type of their first-time award. */
	private static final Map<String, String> INFO_TYPES = Map.of("301", "INFO_NAME", "302", "INFO_HEADIMAGE", "303", "INFO_SEX", "304", "INFO_BIRTHDAY");

	/** Test hook: a user who registered with the given invite code (a fan of its owner). */
	public synchronized UserVo registerUser(String phone, String password, String invitecode) {
		UserVo vo = registerUser(phone, password);
		for (User o : users.values()) {
			if (o.vo.invitecode.equals(invitecode)) {
				users.get(vo.id).inviter = o.vo.id;
			}
		}
		return vo;
	}

	/** Test hook: the image stored under an uploaded URL, or null. */
	public synchronized byte[] uploaded(String url) {
		return uploads.get(url.substring(base.length()));
	}

	/** Puts a multipart body's text fields into p, and each file part's bytes (as ISO-8859-1 chars). */
	private static void multipart(String type, byte[] body, Map<String, String> p) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !m.find()) {
				continue;
			}
			String value = part.substring(head + 4, part.length() - 2);	// without the CRLF before the next boundary
			boolean file = part.substring(0, head).contains("filename=");
			p.put(m.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** KindEditor-style upload of the "uploadfile" part: {error:0, url} or {error:1, message}. */
	private Object upload(Map<String, String> p) {
		String data = p.get("uploadfile");
		if (data == null || data.isEmpty()) {
			return reply("error", 1, "message", "请选择文件");
		}
		String path = "/upload/" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, data.getBytes(StandardCharsets.ISO_8859_1));
		return reply("error", 0, "url", base + path);
	}

	/** scoreoption 301-304: sets nickname, head image, sex or birthday; the first setting of each earns seed.info_score. */
	private Object profileOption(User u, String type, String value) {
		if (value == null || value.trim().isEmpty()) {
			return reply("success", false, "score", "0", "message", "参数错误");
		}
		value = value.trim();
		switch (type) {
		case "301":
			u.vo.nickname = value;
			break;
		case "302":
			u.vo.headimage = value;
			break;
		case "303":
			if (!value.matches("[012]")) {
				return reply("success", false, "score", "0", "message", "参数错误");
			}
			u.vo.sex = value;
			break;
		default:
			if (!value.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return reply("success", false, "score", "0", "message", "参数错误");
			}
			u.vo.birthday = value;
		}
		boolean first = !("303".equals(type) && "0".equals(value)) && u.rewarded.add(INFO_TYPES.get(type));
		if (first) {
			award(u, seed.info_score, INFO_TYPES.get(type), "完善资料");
		}
		return reply("success", true, "score", String.valueOf(first ? seed.info_score : 0));
	}

	/** The user's score ledger, newest first, PAGE_SIZE a page; k: 0 all, 1 earned, 2 spent. */
	private Object proceeds(User u, Map<String, String> p) {
		String k = p.getOrDefault("k", "0");
		List<InComeVo> mine = new ArrayList<InComeVo>();
		for (InComeVo e : ledger) {
			int v = Integer.parseInt(e.option_value);
			if (e.uid.equals(u.vo.id) && ("1".equals(k) ? v > 0 : "2".equals(k) ? v < 0 : true)) {
				mine.add(0, e);
			}
		}
		int page = pageNumber(p);
		return reply("code", 200, "success", true, "message", "", "pageinfo", pageOf(page, mine.size()), "proceed", slice(mine, page, PAGE_SIZE));
	}

	/** Users who registered with the user's invite code, newest first, PAGE_SIZE a page. */
	private Object fans(User u, Map<String, String> p) {
		List<FansVo> fans = new ArrayList<FansVo>();
		for (User o : users.values()) {
			if (u.vo.id.equals(o.inviter)) {
				FansVo f = new FansVo();
				f.id = o.vo.id;
				f.register_time = o.vo.register_time;
				f.nickname = o.vo.nickname;
				f.headimage = o.vo.headimage;
				f.birthday = o.vo.birthday;
				f.sex = o.vo.sex;
				f.username = o.vo.username;
				f.cellphone = o.vo.cellphone;
				f.telephone = o.vo.telephone;
				f.childcount = String.valueOf(fansOf(o));
				fans.add(0, f);
			}
		}
		int page = pageNumber(p);
		return reply("code", 200, "success", true, "pageinfo", pageOf(page, fans.size()), "fans", slice(fans, page, PAGE_SIZE));
	}

	private int fansOf(User u) {
		int n = 0;
		for (User o : users.values()) {
			n += u.vo.id.equals(o.inviter) ? 1 : 0;
		}
		return n;
	}

	/** Of the phone numbers in cp (comma separated), those that belong to registered users. */
	private Object adrbook(Map<String, String> p) {
		List<String> registered = new ArrayList<String>();
		for (String phone : p.getOrDefault("cp", "").split(",")) {
			for (User o : users.values()) {
				if (o.vo.cellphone.equals(phone.replaceAll("[^0-9]", "")) && !registered.contains(o.vo.cellphone)) {
					registered.add(o.vo.cellphone);
				}
			}
		}
		return reply("code", 200, "success", true, "registered", registered);
	}

	private static int pageNumber(Map<String, String> p) {
		return Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
	}

	private static PageInfoVo pageOf(int now, int count) {
		return page((count + PAGE_SIZE - 1) / PAGE_SIZE, now, count);
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---- sign in, register, passwords, log out

	private final Map<String, String> captchas = new HashMap<String, String>();	// image code by device (euid)
	private final Map<String, String> smsCodes = new HashMap<String, String>();	// SMS code by phone
	private final Map<String, Session> resets = new HashMap<String, Session>();	// forgetcheck's one-time tokens
	private final Random random = new Random();

	/** Test hook: the code on the last image code served for this device (a person reads it off the picture). */
	public synchronized String imageCode(String euid) {
		return captchas.get(euid);
	}

	/** Test hook: the last SMS code the server would have texted to this phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** A new four-digit image code for the device, drawn as a PNG. */
	private byte[] captcha(String euid) {
		String code = String.format("%04d", random.nextInt(10000));
		captchas.put(String.valueOf(euid), code);
		return Captcha.png(code);
	}

	/** Texts a six-digit code to cp once the device's image code matches: to a new phone (register) or a known one (reset). */
	private Object sendSms(Map<String, String> p, boolean known) {
		String cp = String.valueOf(p.get("cp"));
		if (!genuineK(p.get("k"))) {
			return reply("success", false, "message", "请求无效");
		}
		String code = captchas.get(String.valueOf(p.get("euid")));
		if (code == null || !code.equals(p.get("code"))) {
			return reply("success", false, "message", "图片验证码错误");
		}
		if ((byPhone(cp) != null) != known) {
			return reply("success", false, "message", known ? "该手机号未注册" : "该手机号已注册");
		}
		captchas.remove(String.valueOf(p.get("euid")));
		smsCodes.put(cp, String.format("%06d", random.nextInt(1000000)));
		return reply("success", true, "cellphone", cp, "message", "短信已发送");
	}

	/** True once: the SMS code texted to cp is given back. */
	private boolean smsMatches(Map<String, String> p) {
		String cp = String.valueOf(p.get("cp"));
		return smsCodes.containsKey(cp) && smsCodes.get(cp).equals(p.get("sms")) && smsCodes.remove(cp) != null;
	}

	private Object register(Map<String, String> p) {
		String cp = String.valueOf(p.get("cp"));
		String inv = p.get("invcode");
		User inviter = null;
		for (User o : users.values()) {
			inviter = o.vo.invitecode.equalsIgnoreCase(String.valueOf(inv)) ? o : inviter;
		}
		if (!genuineK(p.get("k"))) {
			return reply("success", false, "message", "请求无效");
		} else if (byPhone(cp) != null) {
			return reply("success", false, "message", "该手机号已注册");
		} else if (inv != null && !inv.isEmpty() && inviter == null) {
			return reply("success", false, "message", "邀请码无效");
		} else if (!smsMatches(p)) {
			return reply("success", false, "message", "短信验证码错误");
		}
		User u = newUser(cp, String.valueOf(p.get("cpp")).toLowerCase(Locale.ROOT));
		u.inviter = inviter == null ? null : inviter.vo.id;
		return signedIn(u, "注册成功");
	}

	private Object forgetCheck(Map<String, String> p) {
		User u = byPhone(String.valueOf(p.get("cp")));
		if (!genuineK(p.get("k"))) {
			return reply("success", false, "message", "请求无效");
		} else if (u == null || !smsMatches(p)) {
			return reply("success", false, "message", "短信验证码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		resets.put(token, new Session(u, now()));
		return reply("success", true, "message", "", "uid", u.vo.id,
				"rewrite", reply("token_code", token, "token_valid", String.valueOf(now())));
	}

	/** New password with forgetcheck's one-time token; the user's sessions end. */
	private Object resetPassword(Map<String, String> p) {
		Session s = resets.remove(String.valueOf(p.get("tk")));
		if (s == null || !s.user.vo.id.equals(p.get("uid")) || now() - s.time >= DAY) {
			return reply("success", false, "message", "重置已失效,请重新获取验证码");
		}
		return setPassword(s.user, p.get("cpp"));
	}

	private Object changePassword(User u, Map<String, String> p) {
		if (!u.password.equalsIgnoreCase(String.valueOf(p.get("rcp")))) {
			return reply("success", false, "message", "原密码错误");
		}
		return setPassword(u, p.get("cpp"));
	}

	private Object setPassword(User u, String md5) {
		if (md5 == null || md5.length() != 32) {
			return reply("success", false, "message", "密码无效");
		}
		u.password = md5.toLowerCase(Locale.ROOT);
		sessions.values().removeIf(s -> s.user == u);
		return reply("success", true, "message", "密码已修改");
	}

	/** A new session for the user: the login (and register) reply. */
	private Object signedIn(User u, String message) {
		String token = UUID.randomUUID().toString().replace("-", "");
		Session s = new Session(u, now());
		sessions.put(token, s);
		return reply("success", true, "uid", u.vo.id, "score", account(u), "user", u.vo, "message", message,
				"token_code", token, "token_valid", String.valueOf(s.time));
	}

	private User byPhone(String phone) {
		for (User o : users.values()) {
			if (o.vo.username.equals(phone)) {
				return o;
			}
		}
		return null;
	}

	// ---- lock screen: seats, withdrawn adverts, birthday card, news, weather, unlock and call-tip points

	/** Test hook: takes an advert off its seat (ad/unad then names it as withdrawn), or puts it back. */
	public synchronized void withdraw(String tp, String id, boolean withdrawn) {
		List<AdvertSeatVo> from = withdrawn ? seats(tp) : seed.withdrawn.get(tp);
		List<AdvertSeatVo> to = withdrawn ? seed.withdrawn.computeIfAbsent(tp, k -> new ArrayList<AdvertSeatVo>()) : seats(tp);
		for (AdvertSeatVo a : new ArrayList<AdvertSeatVo>(from)) {
			if (a.id.equals(id)) {
				from.remove(a);
				to.add(a);
			}
		}
	}

	/** Test hook: publishes a news item now; returns it. */
	public synchronized ShortNewsVo publishNews(String title) {
		ShortNewsVo n = new ShortNewsVo();
		n.news_id = String.valueOf(1000 + seed.news.size());
		n.news_guid = "n" + n.news_id;
		n.news_type = "1";
		n.news_title = title;
		n.news_link = base + "/page/news" + n.news_id;
		n.news_author = "";
		n.news_public = now();
		n.news_content = title;
		n.news_status = "1";
		n.news_display = "1";
		n.news_description = title;
		n.news_images = n.new NewsImageVo();
		n.news_images.news_wallpaper = base + "/images/nw" + n.news_id + ".png";
		n.news_images.cover = n.news_images.news_wallpaper;
		seed.news.add(n);
		return n;
	}

	/** Test hook: a user's score now. */
	public synchronized int score(String uid) {
		return users.get(uid).score;
	}

	private List<AdvertSeatVo> seats(String tp) {
		return seed.seats.containsKey(tp) ? seed.seats.get(tp) : seed.lock_seats.getOrDefault(tp, new ArrayList<AdvertSeatVo>());
	}

	/** The birthday card, when today is the user's birthday (profile birthday yyyy/MM/dd). */
	private Object birthday(User u) {
		String today = String.format(Locale.ROOT, "%02d/%02d", LocalDate.now().getMonthValue(), LocalDate.now().getDayOfMonth());
		if (u == null || !u.vo.birthday.replace('-', '/').endsWith(today)) {
			return reply("success", false, "birthday", null, "user", null);
		}
		Map<String, Object> card = new LinkedHashMap<String, Object>(seed.birthday);
		card.put("birthday", u.vo.birthday);
		return reply("success", true, "birthday", card, "user", u.vo);
	}

	/** The weather service's answer (weather_mini): status 1000 with today's weather, 1002 for a city it doesn't know. */
	private Object weather(String city) {
		Map<String, String> w = seed.weather.get(city);
		if (w == null) {
			return reply("status", 1002, "desc", "invilad-citykey");
		}
		return reply("status", 1000, "desc", "OK", "data", reply("city", city, "wendu", w.get("wendu"), "aqi", w.get("aqi"),
				"forecast", Collections.singletonList(reply("type", w.get("type")))));
	}

	/** Lock-screen targets (101 unlock, 102 enter the app, 103 open) and the call tip (105). */
	private Object lockScoreOption(User u, String type) {
		Integer value = seed.lock_scores.get(type);
		if (value == null) {
			return null;
		}
		if (u == null) {
			return expired();
		}
		award(u, value, "105".equals(type) ? "OPTION_CALL_TIP" : "OPTION_UNLOCK", "锁屏");
		return reply("success", true, "score", String.valueOf(value));
	}

	// ---- address book

	/** The user's delivery addresses: list, add, edit, delete; default=1 makes one the only inuse "1". */
	private Object deliver(User u, String op, Map<String, String> p) {
		AddressVo a = null;
		for (AddressVo o : u.addresses) {
			a = o.id.equals(p.get("deliver")) ? o : a;
		}
		if (op.equals("list")) {
			return reply("code", 200, "success", true, "deliver", u.addresses);
		} else if (op.equals("delete")) {
			return reply("success", a != null && u.addresses.remove(a));
		} else if ((a == null && op.equals("edit")) || isEmpty(p.get("realname")) || isEmpty(p.get("cellphone")) || isEmpty(p.get("address"))) {
			return reply("success", false, "message", "参数错误");
		} else if (op.equals("add")) {
			a = new AddressVo();
			a.id = String.valueOf(++u.lastAddress);
			u.addresses.add(a);
		}
		a.realname = p.get("realname");
		a.cellphone = p.get("cellphone");
		a.address = p.get("address");
		boolean makeDefault = "1".equals(p.get("default"));
		for (AddressVo o : u.addresses) {
			if (o == a || makeDefault) {
				o.inuse = o == a && makeDefault ? "1" : "0";
			}
		}
		return reply("success", true);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	// ---- goods mall, orders and comments

	private static final int MALL_PAGE_SIZE = 2;	// rows a page of products, orders or comments

	private Object categories() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Seed.Category c : seed.categories) {
			list.add(reply("cid", c.cid, "title", c.title));
		}
		return reply("success", true, "category", list);
	}

	/** Products on sale of a category (cid -1: all), by tid: 0 most sold, 1/2 most/fewest points, 3 nearest, 4 name has kw. */
	private Object productList(Map<String, String> p) {
		List<ProductVo> list = new ArrayList<ProductVo>();
		for (Seed.Category c : seed.categories) {
			for (ProductVo v : c.products) {
				boolean inKind = "-1".equals(p.get("cid")) || c.cid.equals(p.get("cid"));
				if (inKind && "1".equals(v.product_status) && (!"4".equals(p.get("tid")) || v.product_name.contains(String.valueOf(p.get("kw"))))) {
					list.add(v);
				}
			}
		}
		switch (String.valueOf(p.get("tid"))) {
		case "1":
			list.sort(Comparator.comparingInt((ProductVo v) -> v.product_score).reversed());
			break;
		case "2":
			list.sort(Comparator.comparingInt((ProductVo v) -> v.product_score));
			break;
		case "3":
			if (p.containsKey("lat") && p.containsKey("long")) {
				double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("long"));
				list.sort(Comparator.comparingDouble((ProductVo v) -> Math.hypot(Double.parseDouble(v.product_provider.latitude) - lat,
						Double.parseDouble(v.product_provider.longitude) - lng)));
			}
			break;
		default:
			list.sort(Comparator.comparingInt((ProductVo v) -> Integer.parseInt(v.product_purchase)).reversed());
		}
		int page = pageNumber(p);
		return reply("success", !list.isEmpty(), "product", slice(list, page, MALL_PAGE_SIZE), "pageinfo", page(pages(list), page, list.size()));
	}

	private ProductVo product(String pid) {
		for (Seed.Category c : seed.categories) {
			for (ProductVo v : c.products) {
				if (v.id.equals(pid)) {
					return v;
				}
			}
		}
		return null;
	}

	private Object shop(String sid) {
		for (BusinessDetailVo s : seed.shops) {
			if (s.id.equals(sid)) {
				return reply("success", true, "shop", s);
			}
		}
		return reply("success", false, "message", "商户不存在");
	}

	/** The reviews of a product, newest first. */
	private Object productComments(String pid) {
		List<ProductCommentsVo> list = new ArrayList<ProductCommentsVo>();
		for (User u : users.values()) {
			for (Order o : u.orders) {
				if (o.remark != null && o.snapshot.id.equals(pid)) {
					ProductCommentsVo c = new ProductCommentsVo();
					c.id = o.no;
					c.uid = u.vo.id;
					c.headimage = u.vo.headimage;
					c.nickname = u.vo.nickname;
					c.remark_detail = o.no;
					c.remark_product = pid;
					c.remark_content = o.remark;
					c.remark_start = String.valueOf(o.stars);
					c.remark_time = String.valueOf(o.remarkTime);
					list.add(0, c);
				}
			}
		}
		return reply("success", true, "pageinfo", page(1, 1, list.size()), "comments", list);
	}

	/** An unpaid order of count pieces of a product on sale; the reply carries the user's default address. */
	private Object newOrder(User u, Map<String, String> p) {
		ProductVo v = product(p.get("pid"));
		int count = Integer.parseInt(p.get("count"));
		if (v == null || !"1".equals(v.product_status)) {
			return reply("success", false, "message", "商品已下架");
		}
		if (count < 1 || count > stock(v)) {
			return reply("success", false, "message", "库存不足");
		}
		Order o = new Order();
		o.no = u.vo.id + String.format("%04d", ++u.lastOrder);
		o.time = now();
		o.snapshot = gson.fromJson(gson.toJson(v), ProductVo.class);
		o.count = count;
		u.orders.add(o);
		AddressVo deliver = null;
		for (AddressVo a : u.addresses) {
			deliver = "1".equals(a.inuse) ? a : deliver;
		}
		return reply("success", true, "message", "", "data", reply("product", o.snapshot, "order_count", String.valueOf(count), "detail", o.no,
				"order_price", String.valueOf(v.product_score * count), "deliver", deliver, "cash", money(v.product_cash * count)));
	}

	/** Pays an unpaid order with points (and cash), for the count chosen on the submit screen: mailed to the address deliver names (status 2), or picked up (deliver -1, status 3). */
	private Object exchange(User u, Map<String, String> p) {
		Order o = order(u, p.get("did"));
		int count = o == null ? 0 : p.containsKey("count") ? Integer.parseInt(p.get("count")) : o.count;
		AddressVo deliver = null;
		for (AddressVo a : u.addresses) {
			deliver = a.id.equals(p.get("deliver")) ? a : deliver;
		}
		account(u);
		int points = o == null ? 0 : o.snapshot.product_score * count;
		double cash = o == null ? 0 : o.snapshot.product_cash * count;
		ProductVo v = o == null ? null : product(o.snapshot.id);
		String refused = o == null || o.status != 1 ? "订单不存在或已支付"
				: deliver == null && !"-1".equals(p.get("deliver")) ? "请选择收货地址"
				: count > stock(v) ? "库存不足"
				: u.score < points ? "积分不足"
				: u.cash < cash - 1e-9 ? "余额不足" : null;
		if (refused != null) {
			return reply("success", false, "message", refused);
		}
		u.scoreExchanged += points;
		u.cash -= cash;
		u.cashUsed += cash;
		v.product_purchase = String.valueOf(Integer.parseInt(v.product_purchase) + count);
		o.count = count;
		o.deliver = deliver;
		o.status = deliver == null ? 3 : 2;
		moveScore(u, -points, "EXCHANGE", o.snapshot.product_name);	// takes the points; the earned totals stay
		return reply("success", true, "message", "支付成功");
	}

	private static int stock(ProductVo v) {
		return Integer.parseInt(v.product_count) - Integer.parseInt(v.product_purchase);
	}

	private static Order order(User u, String no) {
		for (Order o : u.orders) {
			if (o.no.equals(no)) {
				return o;
			}
		}
		return null;
	}

	/** The user's orders of one status, newest first. */
	private Object orders(User u, Map<String, String> p) {
		List<OrderDetailVo> list = new ArrayList<OrderDetailVo>();
		for (Order o : u.orders) {
			if (String.valueOf(o.status).equals(p.get("status"))) {
				list.add(0, detail(o));
			}
		}
		int page = pageNumber(p);
		return reply("success", true, "message", "", "pageinfo", page(pages(list), page, list.size()), "details", slice(list, page, MALL_PAGE_SIZE));
	}

	private static OrderDetailVo detail(Order o) {
		OrderDetailVo d = new OrderDetailVo();
		d.trade_detail = o.no;
		d.trade_time = String.valueOf(o.time);
		d.trade_product = o.snapshot.id;
		d.trade_status = String.valueOf(o.status);
		d.trade_snapshot = o.snapshot;
		d.trade_information = d.new TradeInformationVo();
		d.trade_information.detail_order = o.no;
		d.trade_information.detail_failed = "";
		d.trade_information.express = o.deliver != null;
		d.trade_information.deliver = o.deliver;
		d.remark = o.remark != null;
		return d;
	}

	/** Receipt confirmed: an order awaiting receipt is complete. */
	private Object confirmOrder(User u, String no) {
		Order o = order(u, no);
		if (o == null || o.status != 3) {
			return reply("success", false, "message", "订单不可确认收货");
		}
		o.status = 4;
		return reply("success", true, "detail", detail(o));
	}

	/** The buyer's one review of a complete order. */
	private Object remarkOrder(User u, Map<String, String> p) {
		Order o = order(u, p.get("did"));
		if (o == null || o.status != 4 || o.remark != null || isEmpty(p.get("remark_content"))) {
			return reply("success", false, "message", "不能评价该订单");
		}
		o.remark = p.get("remark_content");
		o.stars = Integer.parseInt(p.get("remark_start"));
		o.remarkTime = now();
		return reply("success", true, "message", "评价成功");
	}

	/** The user's reviews, newest first. */
	private Object myComments(User u, Map<String, String> p) {
		List<CommentsVo> list = new ArrayList<CommentsVo>();
		for (Order o : u.orders) {
			if (o.remark != null) {
				CommentsVo c = new CommentsVo();
				c.id = o.no;
				c.remark_product = o.snapshot;
				c.uid = u.vo.id;
				c.remark_content = o.remark;
				c.nickname = u.vo.nickname;
				c.headimage = u.vo.headimage;
				c.remark_detail = o.no;
				c.remark_start = String.valueOf(o.stars);
				c.remark_time = String.valueOf(o.remarkTime);
				c.remark_reply = "";
				list.add(0, c);
			}
		}
		int page = pageNumber(p);
		return reply("code", 200, "success", true, "pageinfo", page(pages(list), page, list.size()), "remarks", slice(list, page, MALL_PAGE_SIZE));
	}

	private static int pages(List<?> list) {
		return Math.max(1, (list.size() + MALL_PAGE_SIZE - 1) / MALL_PAGE_SIZE);
	}


	// ---- red packets: list, detail, send, grab, claims, comments, attached adverts

	private static final String HOUSE = "锁屏红包";
	private static final DateTimeFormatter START_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd[ HH:mm]");
	private int nextBonusLog = 1;

	private Bonus newBonus(User owner, int catId, double total, int qty, String notes) {
		Bonus b = new Bonus();
		b.id = String.valueOf(bonuses.size() + 1);
		b.owner = owner;
		b.catId = catId;
		b.status = "1";
		b.total = total;
		b.remain = total;
		b.qty = qty;
		b.notes = notes;
		b.start = now();
		bonuses.add(b);
		return b;
	}

	private Bonus find(String id) {
		expire();
		for (Bonus b : bonuses) {
			if (b.id != null && b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	/** Active packets past their life become expired ("-1"). */
	private void expire() {
		for (Bonus b : bonuses) {
			if ("1".equals(b.status) && now() >= b.start + Bonus.LIFE) {
				b.status = "-1";
			}
		}
	}

	/** Packets of cat_id: all (ordered by status if asked), or those receive_uid claimed, or those bonus_uid sent; newest first. */
	private Object bonusList(Map<String, String> p) {
		expire();
		String receiver = p.get("receive_uid");
		List<Bonus> found = new ArrayList<Bonus>();
		for (Bonus b : bonuses) {
			boolean match = b.id != null && (!p.containsKey("cat_id") || String.valueOf(b.catId).equals(p.get("cat_id")))
					&& (receiver == null || b.logOf(receiver) != null)
					&& (!p.containsKey("bonus_uid") || b.owner != null && b.owner.vo.id.equals(p.get("bonus_uid")));
			if (match) {
				found.add(b);
			}
		}
		Comparator<Bonus> order = Comparator.comparingLong((Bonus b) -> b.start).thenComparing(b -> Integer.parseInt(b.id)).reversed();
		if ("status".equals(p.get("orderby"))) {
			order = Comparator.comparingInt((Bonus b) -> -Integer.parseInt(b.status)).thenComparing(order);
		}
		found.sort(order);
		List<BonusResponseVo> data = new ArrayList<BonusResponseVo>();
		for (Bonus b : page(found, p)) {
			data.add(bonusVo(b, receiver != null ? receiver : p.get("uid")));
		}
		return reply("success", true, "message", "", "allcount", found.size(), "data", data);
	}

	private Object bonusDetail(Map<String, String> p) {
		Bonus b = find(p.get("id"));
		return b == null ? reply("success", false, "message", "红包不存在", "data", null)
				: reply("success", true, "message", "", "data", bonusVo(b, p.get("uid")));
	}

	/** Sends a packet: the total leaves the sender's score or cash (red-packet cash first). */
	private Object bonusAdd(Map<String, String> p) {
		User u = user(p.get("token"), p.get("uid"));
		if (u == null) {
			return expiredB();
		}
		int cat = "1".equals(p.get("cat_id")) ? 1 : 2;
		int qty;
		double total;
		try {
			qty = Integer.parseInt(p.get("qty"));
			total = Double.parseDouble(p.get("total"));
		} catch (RuntimeException e) {
			return reply("success", false, "message", "请填写红包个数和金额", "data", null);
		}
		if (qty < 1 || total < qty * unit(cat)) {
			return reply("success", false, "message", "红包金额不够分", "data", null);
		}
		if ((cat == 1 ? u.score : u.cash + u.cashBonus) < total) {
			return reply("success", false, "message", "余额不足", "data", null);
		}
		Bonus b = newBonus(u, cat, total, qty, p.containsKey("notes") ? p.get("notes") : "");
		b.typeId = "3".equals(p.get("type_id")) ? "3" : "1";
		if (p.get("start_time") != null && !p.get("start_time").isEmpty()) {
			TemporalAccessor t = START_FORMAT.parseBest(p.get("start_time"), LocalDateTime::from, LocalDate::from);
			b.start = (t instanceof LocalDateTime ? (LocalDateTime) t : ((LocalDate) t).atStartOfDay()).atZone(ZoneId.systemDefault()).toEpochSecond();
		}
		if (cat == 1) {
			award(u, -(int) total, "SEND_BONUS", "发红包");
			u.scoreTotal += (int) total;
			u.scoreToday += (int) total;
		} else {
			double fromBonus = Math.min(u.cashBonus, total);
			u.cashBonus -= fromBonus;
			u.cash -= total - fromBonus;
			u.cashUsed += total;
		}
		return reply("success", true, "message", "发送成功", "data", bonusVo(b, u.vo.id));
	}

	/** Attaches the sender's uploaded images (attach_id[]) and a link to the sender's packet. */
	private Object bonusAdAdd(Map<String, String> p) {
		User u = user(p.get("token"), p.get("uid"));
		Bonus b = find(p.get("bonus_id"));
		if (u == null || b == null || b.owner != u) {
			return reply("success", false, "message", u == null ? "登录已失效,请重新登录" : "红包不存在");
		}
		List<BonusResponseVo.AdvVo> ads = new ArrayList<BonusResponseVo.AdvVo>();
		for (String id : String.valueOf(p.get("attach_id[]")).split(",")) {
			for (Desk.Attachment a : desk.attachments) {
				if (a.id.equals(id) && a.uid.equals(u.vo.id)) {
					BonusResponseVo.AdvVo ad = new BonusResponseVo.AdvVo();
					ad.url = p.containsKey("url") ? p.get("url") : "";
					ad.attach = new BonusResponseVo.AttachVo();
					ad.attach.path = a.path;
					ads.add(ad);
				}
			}
		}
		if (ads.isEmpty()) {
			return reply("success", false, "message", "图片不存在");
		}
		b.ads.addAll(ads);
		return reply("success", true, "message", "");
	}

	/** Grabs a share: a random part of what is left (at least one unit for each share still to go), the rest for the last. */
	private Object bonusReceive(Map<String, String> p) {
		User u = user(p.get("token"), p.get("uid"));
		if (u == null) {
			return expiredB();
		}
		if (!genuineK(p.get("k"))) {
			return reply("success", false, "message", "请求无效", "data", null);
		}
		Bonus b = find(p.get("id"));
		String refused = b == null ? "红包不存在" : b.logOf(u.vo.id) != null ? "您已经领过这个红包了"
				: "-2".equals(b.status) ? "红包已被领完" : "-1".equals(b.status) ? "红包已过期" : b.start > now() ? "红包还未开始"
				: "3".equals(b.typeId) && !b.owner.vo.id.equals(u.inviter) ? "该红包仅限发红包者的粉丝领取" : null;
		if (refused != null) {
			return reply("success", false, "message", refused, "data", null);
		}
		int left = b.qty - b.logs.size();
		long units = Math.round(b.remain / unit(b.catId));
		long got = left == 1 ? units : Math.min(units - (left - 1), 1 + (long) (random.nextDouble() * Math.max(1, 2 * units / left - 1)));
		BonusLog l = new BonusLog();
		l.id = String.valueOf(nextBonusLog++);
		l.bonus = b;
		l.user = u;
		l.amount = got * unit(b.catId);
		l.time = now();
		b.logs.add(l);
		b.remain = left == 1 ? 0 : Math.round((b.remain - l.amount) * 100) / 100.0;
		if (left == 1) {
			b.status = "-2";
		}
		if (b.catId == 1) {
			award(u, (int) got, "GET_BONUS", "领取红包");
		} else {
			u.cashBonus += l.amount;
		}
		return reply("success", true, "message", "", "data", reply("bonus_id", b.id, "cat_id", b.catId, "amount", (float) l.amount, "data", ""));
	}

	/** Best and worst claim of a packet (the worst only once two have claimed, and never the same claim as the best). */
	private Object bonusLucky(Map<String, String> p) {
		Bonus b = find(p.get("bonus_id"));
		if (b == null) {
			return reply("success", false, "message", "红包不存在", "data", null);
		}
		BonusLog max = null, min = null;
		for (BonusLog l : b.logs) {
			max = max == null || l.amount > max.amount ? l : max;
			min = min == null || l.amount <= min.amount ? l : min;
		}
		return reply("success", true, "message", "", "data", reply("max_bonus", max == null ? null : logVo(max),
				"min_bonus", b.logs.size() < 2 ? null : logVo(min)));
	}

	/** Claims of one packet (bonus_id), or the signed-in user's own claims (act=get) or the claims on their packets (act=new); newest first. */
	private Object bonusLogs(Map<String, String> p) {
		List<BonusLog> found = new ArrayList<BonusLog>();
		String bonusId = p.get("bonus_id");
		User u = user(p.get("token"), p.get("uid"));
		if (bonusId == null || bonusId.isEmpty()) {
			if (u == null) {
				return reply("success", false, "message", "登录已失效,请重新登录", "allcount", 0, "data", Collections.emptyList());
			}
			for (Bonus b : bonuses) {
				for (BonusLog l : b.logs) {
					boolean match = (!p.containsKey("cat_id") || String.valueOf(b.catId).equals(p.get("cat_id")))
							&& ("new".equals(p.get("act")) ? b.owner == u : l.user == u);
					if (match) {
						found.add(l);
					}
				}
			}
		} else if (find(bonusId) != null) {
			found.addAll(find(bonusId).logs);
		}
		found.sort(Comparator.comparingLong((BonusLog l) -> l.time).thenComparing(l -> Integer.parseInt(l.id)).reversed());
		List<BoundsLogsVo> data = new ArrayList<BoundsLogsVo>();
		for (BonusLog l : page(found, p)) {
			data.add(logVo(l));
		}
		return reply("success", true, "message", "", "allcount", found.size(), "data", data);
	}

	/** The signed-in user's received sum and count, and sent sum and count (of cat_id, if given). */
	private Object bonusTotal(Map<String, String> p) {
		User u = user(p.get("token"), p.get("uid"));
		if (u == null) {
			return expiredB();
		}
		double got = 0, put = 0;
		int gets = 0, puts = 0;
		for (Bonus b : bonuses) {
			if (!p.containsKey("cat_id") || String.valueOf(b.catId).equals(p.get("cat_id"))) {
				BonusLog l = b.logOf(u.vo.id);
				got += l == null ? 0 : l.amount;
				gets += l == null ? 0 : 1;
				put += b.owner == u ? b.total : 0;
				puts += b.owner == u ? 1 : 0;
			}
		}
		int cat = "1".equals(p.get("cat_id")) ? 1 : 2;
		return reply("success", true, "message", "", "data", reply("gettotal", amount(cat, got), "puttotal", amount(cat, put),
				"get_number", String.valueOf(gets), "put_number", String.valueOf(puts)));
	}

	/** What uid got from the packet; amount null if nothing. */
	private Object bonusMine(Map<String, String> p) {
		Bonus b = find(p.get("bonus_id"));
		BonusLog l = b == null ? null : b.logOf(p.get("uid"));
		return reply("success", b != null, "message", b == null ? "红包不存在" : "", "data", reply("amount", l == null ? null : amount(b.catId, l.amount)));
	}

	/** The claimer's message on the packet (comment_target). */
	private Object bonusComment(Map<String, String> p) {
		User u = user(p.get("token"), p.get("uid"));
		Bonus b = find(p.get("comment_target"));
		BonusLog l = u == null || b == null ? null : b.logOf(u.vo.id);
		if (l == null) {
			return reply("success", false, "message", u == null ? "登录已失效,请重新登录" : "领取红包后才能留言");
		}
		l.comment = p.get("comment_content");
		return reply("success", true, "message", "留言成功");
	}

	private BonusResponseVo bonusVo(Bonus b, String uid) {
		BonusLog mine = uid == null ? null : b.logOf(uid);
		BonusResponseVo v = new BonusResponseVo();
		v.id = b.id;
		v.cat_id = b.catId;
		v.status = b.status;
		v.is_received = mine == null ? 0 : 1;
		v.start_time = b.start;
		v.total = (float) b.total;
		v.qty = String.valueOf(b.qty);
		v.receive_qty = String.valueOf(b.logs.size());
		v.remain = (float) b.remain;
		v.nickname = b.owner == null ? HOUSE : name(b.owner);
		v.headimage = b.owner == null ? "" : b.owner.vo.headimage;
		v.notes = b.notes;
		v.comment = mine == null ? null : mine.comment;
		v.ad = new ArrayList<BonusResponseVo.AdvVo>(b.ads);
		return v;
	}

	private BoundsLogsVo logVo(BonusLog l) {
		BoundsLogsVo v = new BoundsLogsVo();
		v.id = l.id;
		v.uid = l.user.vo.id;
		v.bonus_id = l.bonus.id;
		v.addtime = String.valueOf(l.time);
		v.amount = amount(l.bonus.catId, l.amount);
		v.action = "get";
		v.cat_id = l.bonus.catId;
		v.username = l.user.vo.username;
		v.comment_content = l.comment;
		v.nickname = name(l.user);
		v.headimage = l.user.vo.headimage;
		return v;
	}

	private static String name(User u) {
		return u.vo.nickname == null || u.vo.nickname.isEmpty() ? u.vo.username : u.vo.nickname;
	}

	/** Smallest share: a point, or a cent. */
	private static double unit(int catId) {
		return catId == 1 ? 1 : 0.01;
	}

	private static String amount(int catId, double v) {
		return catId == 1 ? String.valueOf(Math.round(v)) : money(v);
	}

	/** The rows of page (from 1) of pagesize (PAGE_SIZE if not given). */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		return slice(all, pageNumber(p), p.containsKey("pagesize") ? Math.max(1, Integer.parseInt(p.get("pagesize"))) : PAGE_SIZE);
	}

	// ---- state helpers

	/** The signed-in user for this token and uid, or null (unknown, other user's or older than a day). */
	private User user(String token, String uid) {
		Session s = token == null ? null : sessions.get(token);
		return s != null && s.user.vo.id.equals(uid) && now() - s.time < DAY ? s.user : null;
	}

	private static class Session {
		final User user;
		final long time;	// issued, Unix seconds; valid for a day

		Session(User user, long time) {
			this.user = user;
			this.time = time;
		}
	}

	/** Marks a daily task done today; false if it already was. */
	private boolean once(User u, String task) {
		return !day(0).equals(u.doneOn.put(task, day(0)));
	}

	/** Credits score to the account and writes the ledger entry. */
	private void award(User u, int value, String type, String note) {
		account(u);
		u.scoreTotal += value;
		u.scoreToday += value;
		moveScore(u, value, type, note);
	}

	private AccountVo account(User u) {
		if (!day(0).equals(u.scoreDay)) {
			u.scoreDay = day(0);
			u.scoreToday = 0;
		}
		AccountVo a = new AccountVo();
		a.id = u.vo.id;
		a.uid = u.vo.id;
		a.score = String.valueOf(u.score);
		a.score_total = String.valueOf(u.scoreTotal);
		a.score_reward = String.valueOf(u.scoreReward);
		a.score_today = String.valueOf(u.scoreToday);
		a.score_exchanged = String.valueOf(u.scoreExchanged);
		return a;
	}

	/** Fills a seed product's provider from its shop. */
	private void provide(ProductVo p) {
		for (BusinessDetailVo s : seed.shops) {
			if (s.id.equals(p.product_provider.shop_id)) {
				p.product_provider.store_name = s.user_name;
				p.product_provider.contact = s.contact;
				p.product_provider.tel = s.tel;
				p.product_provider.address = s.address;
				p.product_provider.url = s.link_quotient;
				p.product_provider.latitude = s.latitude;
				p.product_provider.longitude = s.longitude;
			}
		}
	}

	private static PageInfoVo page(int pages, int now, int count) {
		PageInfoVo v = new PageInfoVo();
		v.page = pages;
		v.now = now;
		v.count = count;
		return v;
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	/** Lowercase hex MD5 of the chars cast to bytes, as the app's MD5andKL hashes passwords. */
	private static String md5(String s) {
		byte[] bytes = new byte[s.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) s.charAt(i);
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
