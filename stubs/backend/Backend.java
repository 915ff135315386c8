// Stand-in for the app's backend: hosts A (index.php?fm=<path>) and B (/api/...), update.json and
// placeholder images, on 127.0.0.1 with an ephemeral port. All state lives in memory; start data comes
// from stubs/backend/seed.json. Tests and the start harness run it in process:
// Backend.start(), then useForApp() before the app's http.API class is loaded.
package backend;

import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.AdvertSeatVo;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.vo.BusinessDetailVo;
import com.android.fm.lock.vo.CashVo;
import com.android.fm.lock.vo.CommentsVo;
import com.android.fm.lock.vo.InComeVo;
import com.android.fm.lock.vo.OrderDetailVo;
import com.android.fm.lock.vo.PageInfoVo;
import com.android.fm.lock.vo.ProductCommentsVo;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
		Bonus b = new Bonus();
		b.catId = catId;
		b.status = "1";
		bonuses.add(b);
		int n = 0;
		for (Bonus o : bonuses) {
			n += "1".equals(o.status) ? 1 : 0;
		}
		return n;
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
				send(ex, 200, "image/png", placeholder);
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
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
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
			return "1".equals(p.get("statistics")) ? bonusCount(p) : null;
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
		case "/api/trade/order":
		case "/api/trade/exchange":
			User buyer = user(p.get("token"), p.get("uid"));
			if (buyer == null) {
				return reply("success", false, "message", "登录已失效,请重新登录");
			}
			return path.endsWith("order") ? newOrder(buyer, p) : exchange(buyer, p);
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

	// ---- address book (step 9)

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

	// ---- goods mall, orders and comments (step 10)

	private static final int PAGE_SIZE = 2;	// rows a page of products, orders or comments

	/** Test hook: adds points to a user's account. */
	public synchronized void givePoints(String uid, int points) {
		users.get(uid).score += points;
	}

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
		int page = pageNo(p);
		return reply("success", !list.isEmpty(), "product", pageOf(list, page), "pageinfo", page(pages(list), page, list.size()));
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

	/** Pays an unpaid order with points (and cash): mailed to the address deliver names (status 2), or picked up (deliver -1, status 3). */
	private Object exchange(User u, Map<String, String> p) {
		Order o = order(u, p.get("did"));
		AddressVo deliver = null;
		for (AddressVo a : u.addresses) {
			deliver = a.id.equals(p.get("deliver")) ? a : deliver;
		}
		account(u);
		int points = o == null ? 0 : o.snapshot.product_score * o.count;
		double cash = o == null ? 0 : o.snapshot.product_cash * o.count;
		ProductVo v = o == null ? null : product(o.snapshot.id);
		String refused = o == null || o.status != 1 ? "订单不存在或已支付"
				: deliver == null && !"-1".equals(p.get("deliver")) ? "请选择收货地址"
				: o.count > stock(v) ? "库存不足"
				: u.score < points ? "积分不足"
				: u.cash < cash - 1e-9 ? "余额不足" : null;
		if (refused != null) {
			return reply("success", false, "message", refused);
		}
		u.scoreExchanged += points;
		u.cash -= cash;
		u.cashUsed += cash;
		v.product_purchase = String.valueOf(Integer.parseInt(v.product_purchase) + o.count);
		o.deliver = deliver;
		o.status = deliver == null ? 3 : 2;
		award(u, -points, "EXCHANGE", o.snapshot.product_name);	// takes the points; only the earned totals stay
		u.scoreTotal += points;
		u.scoreToday += points;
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
		int page = pageNo(p);
		return reply("success", true, "message", "", "pageinfo", page(pages(list), page, list.size()), "details", pageOf(list, page));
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
		int page = pageNo(p);
		return reply("code", 200, "success", true, "pageinfo", page(pages(list), page, list.size()), "remarks", pageOf(list, page));
	}

	private static int pageNo(Map<String, String> p) {
		return p.containsKey("page") ? Math.max(1, Integer.parseInt(p.get("page"))) : 1;
	}

	private static int pages(List<?> list) {
		return Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private static <T> List<T> pageOf(List<T> list, int page) {
		int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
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
