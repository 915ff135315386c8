// Stand-in for the app's backend: hosts A (index.php?fm=<path>) and B (/api/...), update.json and
// placeholder images, on 127.0.0.1 with an ephemeral port. All state lives in memory; start data comes
// from stubs/backend/seed.json. Tests and the start harness run it in process:
// Backend.start(), then useForApp() before the app's http.API class is loaded.
package backend;

import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.AdvertSeatVo;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.vo.BusinessDetailVo;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.vo.CashVo;
import com.android.fm.lock.vo.InComeVo;
import com.android.fm.lock.vo.PageInfoVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.vo.UpdateVo;
import com.android.fm.lock.vo.UserVo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
	}

	/** Test hook: a user who can sign in with this phone and password. */
	public synchronized UserVo registerUser(String phone, String password) {
		for (User o : users.values()) {
			if (o.vo.username.equals(phone)) {
				throw new IllegalStateException("phone taken: " + phone);
			}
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
		u.password = md5(password);
		users.put(u.vo.id, u);
		return u.vo;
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
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
				send(ex, 200, "image/png", image(path));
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
		switch (fm) {
		case "android/system/login":
			return login(p);
		case "android/ad/seat":
			List<AdvertSeatVo> seat = seed.seats.get(p.get("tp"));
			return reply("success", true, "ad_list", seat != null ? seat : Collections.emptyList());
		case "android/product/hotsale":
			return hotsale();
		case "android/ad/order":
			return "0".equals(p.get("type")) ? reply("success", true, "items", latestAdverts()) : null;
		}
		User u = user(p.get("tk"), p.get("uid"));
		switch (fm) {
		case "android/information/get":
			return u == null ? expired() : reply("code", 200, "success", true, "information", u.vo);
		case "android/score/index":
			return u == null ? expired() : reply("success", true, "score", account(u));
		case "android/task/decide":
			// true once a day per user: the app then shows its "sign today" dialog
			return u == null ? expired() : reply("success", once(u, "decide"));
		case "android/task/sign":
			return u == null ? expired() : sign(u);
		case "android/score/scoreoption":
			return scoreOption(u, p);
		}
		return null;
	}

	private Object expired() {
		return reply("success", false, "code", 1001, "message", "登录已失效,请重新登录");
	}

	private Object login(Map<String, String> p) {
		if (!genuineK(p.get("k"))) {
			return reply("success", false, "message", "请求无效");
		}
		User u = null;
		for (User o : users.values()) {
			if (o.vo.username.equals(p.get("cp"))) {
				u = o;
			}
		}
		if (u == null || !u.password.equalsIgnoreCase(String.valueOf(p.get("cpp")))) {
			return reply("success", false, "message", "手机号或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		Session s = new Session(u, now());
		sessions.put(token, s);
		return reply("success", true, "uid", u.vo.id, "score", account(u), "user", u.vo, "message", "登录成功",
				"token_code", token, "token_valid", String.valueOf(s.time));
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
		if (once(u, "sign")) {
			boolean streak = day(-1).equals(last) && u.signCount < seed.sign_scores.length;
			u.signCount = streak ? u.signCount + 1 : 1;
			award(u, seed.sign_scores[u.signCount - 1], "DAILYSIGN", "连续签到" + u.signCount + "天");
		}
		return reply("success", true, "sign_count", u.signCount);
	}

	private Object scoreOption(User u, Map<String, String> p) {
		if (!"1003".equals(p.get("type"))) {
			return null;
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
		case "/api/user/attach/add":
			return attachAdd(p);
		case "/api/user/cash":
			User u = user(p.get("token"), p.get("uid"));
			if (u == null) {
				return reply("success", false, "message", "登录已失效,请重新登录", "data", null);
			}
			CashVo c = new CashVo();
			c.id = u.vo.id;
			c.uid = u.vo.id;
			c.amount = money(u.cash);
			c.bonus = money(u.cashBonus);
			c.used = money(u.cashUsed);
			c.frozen = money(u.cashFrozen);
			return reply("success", true, "message", "", "data", c);
		}
		return null;
	}

	/** Counter mode: allcount = bonuses with the given status (and cat_id); with unreceived=1, those uid has not received. */
	private Object bonusCount(Map<String, String> p) {
		int n = 0;
		for (Bonus b : bonuses) {
			boolean match = b.status.equals(p.get("status"))
					&& (!p.containsKey("cat_id") || String.valueOf(b.catId).equals(p.get("cat_id")))
					&& !("1".equals(p.get("unreceived")) && b.receivers.contains(p.get("uid")));
			if (match) {
				n++;
			}
		}
		return reply("success", true, "message", "", "allcount", n, "data", Collections.emptyList());
	}

	// ---- red packets (step 12): list, detail, send, grab, claims, comments, attached adverts

	private static final String HOUSE = "锁屏红包";
	private static final DateTimeFormatter START_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd[ HH:mm]");
	private final List<Attachment> attachments = new ArrayList<Attachment>();
	private final Random random = new Random();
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
			return reply("success", false, "message", "登录已失效,请重新登录", "data", null);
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
			for (Attachment a : attachments) {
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
			return reply("success", false, "message", "登录已失效,请重新登录", "data", null);
		}
		if (!genuineK(p.get("k"))) {
			return reply("success", false, "message", "请求无效", "data", null);
		}
		Bonus b = find(p.get("id"));
		String refused = b == null ? "红包不存在" : b.logOf(u.vo.id) != null ? "您已经领过这个红包了"
				: "-2".equals(b.status) ? "红包已被领完" : "-1".equals(b.status) ? "红包已过期" : b.start > now() ? "红包还未开始" : null;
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
		b.receivers.add(u.vo.id);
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

	/** Best and worst claim of a packet (the worst only once two have claimed). */
	private Object bonusLucky(Map<String, String> p) {
		Bonus b = find(p.get("bonus_id"));
		if (b == null) {
			return reply("success", false, "message", "红包不存在", "data", null);
		}
		BonusLog max = null, min = null;
		for (BonusLog l : b.logs) {
			max = max == null || l.amount > max.amount ? l : max;
			min = min == null || l.amount < min.amount ? l : min;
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
			return reply("success", false, "message", "登录已失效,请重新登录", "data", null);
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

	/** Stores an uploaded image (base64 content) and serves it under its path. */
	private Object attachAdd(Map<String, String> p) {
		User u = user(p.get("token"), p.get("uid"));
		if (u == null) {
			return reply("success", false, "message", "登录已失效,请重新登录", "data", null);
		}
		Attachment a = new Attachment();
		try {
			a.data = Base64.getMimeDecoder().decode(String.valueOf(p.get("content")));
		} catch (IllegalArgumentException e) {
			a.data = new byte[0];
		}
		if (a.data.length == 0) {
			return reply("success", false, "message", "图片无效", "data", null);
		}
		a.id = String.valueOf(attachments.size() + 1);
		a.uid = u.vo.id;
		a.path = base + "/attach/" + a.id + ".jpg";
		a.time = now();
		attachments.add(a);
		return reply("success", true, "message", "", "data", reply("id", a.id, "addtime", String.valueOf(a.time), "uid", a.uid,
				"path", a.path, "file_type", "image/jpeg"));
	}

	/** An uploaded image's bytes, else the placeholder. */
	private synchronized byte[] image(String path) {
		for (Attachment a : attachments) {
			if (a.path.endsWith(path)) {
				return a.data;
			}
		}
		return placeholder;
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

	/** The rows of page (from 1) of pagesize (10 if not given). */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int page = p.containsKey("page") ? Math.max(1, Integer.parseInt(p.get("page"))) : 1;
		int size = p.containsKey("pagesize") ? Math.max(1, Integer.parseInt(p.get("pagesize"))) : 10;
		return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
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
		u.score += value;
		u.scoreTotal += value;
		u.scoreToday += value;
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
