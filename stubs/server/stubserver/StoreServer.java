/*
 * Answers the app's HTTP calls from the parsed catalogue and from per-user maps of sessions,
 * devices, bookmarks and deletions, all kept in memory for the server's lifetime. Each request
 * passes through handle, which runs route while holding the instance lock, turns any exception
 * into a 500 reply and then closes the exchange. route strips the host prefix, reads the form from
 * the query and the body, and serves the sign-in pages, the banner and appstore/uri without a
 * session. Every other /api/ call finds its user by the PHPSESSID cookie and gets its result
 * through reply, which adds the Error-Code header. endStall is the one public method that does not
 * take the lock, so a test can end a stalled download while that download still holds the lock.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store server that the app's API calls reach (not the real store): a small HTTP
 * server on a free loopback port. It answers every call from the catalogue in data/catalog.json,
 * the book files in data/books and what earlier calls stored (sessions, devices, bookmarks,
 * deletions). Sign-in is a plain page with the user number, which refuses a number that the
 * catalogue's users lack. Purchase status answers "not
 * purchased" unless a test marks a volume bought with {@link #markPurchased}. Downloads check the
 * HTTP Basic credentials that the O stand-in hands the app (system properties
 * ebook.o.downloadUser / ebook.o.downloadPassword) and start with the key that FileConverter checks,
 * computed from the signed-in user.
 */
public class StoreServer {

	public static final String BASE_URL = "ebook.o.baseUrl";
	public static final String DOWNLOAD_USER = "ebook.o.downloadUser";
	public static final String DOWNLOAD_PASSWORD = "ebook.o.downloadPassword";

	private static final String SESSION_COOKIE = "PHPSESSID";
	private static final String STORE_PREFIX = "/store.example";
	/** The identity provider's sign-in form, which the store's login sends the browser to. */
	private static final String SIGN_IN_FORM = "/idp.example/auth/cgi/anidlogin";

	private final HttpServer server;
	private final File dataDir;
	private final JSONObject catalog;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Map<String, String[]>> devices = new HashMap<String, Map<String, String[]>>();
	private final Map<String, Map<String, String>> bookmarks = new HashMap<String, Map<String, String>>();
	private final Map<String, Set<String>> deleted = new HashMap<String, Set<String>>();
	private final Set<String> purchased = new HashSet<String>();
	private final Map<Long, Date> titleUpdated = new HashMap<Long, Date>();
	private final Date started = new Date();
	private BsServer bs;
	private String stalledItem;
	private int stallAfter;
	private final java.util.concurrent.BlockingQueue<Boolean> stallEnd = new java.util.concurrent.LinkedBlockingQueue<Boolean>();
	/** The Range header of the last download request (null for none). */
	public volatile String lastRange;

	public StoreServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		this.catalog = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	/**
	 * Starts a server on the data folder and points the app at it: the base URL and the download
	 * credentials go into the system properties that the O stand-in reads.
	 */
	public static StoreServer startForApp(File dataDir) throws IOException, JSONException {
		StoreServer stub = new StoreServer(dataDir);
		stub.server.start();
		System.setProperty(BASE_URL, stub.baseUrl());
		java.util.Properties settings = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(new File(dataDir, "o.properties"))) {
			settings.load(in);
		}
		for (String name : settings.stringPropertyNames()) {
			if (System.getProperty(name) == null) {
				System.setProperty(name, settings.getProperty(name));
			}
		}
		if (System.getProperty(DOWNLOAD_USER) == null) {
			System.setProperty(DOWNLOAD_USER, "ebook");
			System.setProperty(DOWNLOAD_PASSWORD, UUID.randomUUID().toString());
		}
		return stub;
	}

	/**
	 * The app lets its sign-in WebView show only pages whose address names the store's host, so
	 * the base URL carries that name as its first path segment; the server drops it.
	 */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + STORE_PREFIX + "/";
	}

	public void stop() {
		server.stop(0);
		if (bs != null) {
			try {
				bs.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** A test's own call: the volume counts as bought from now on. */
	public synchronized void markPurchased(String itemId) {
		purchased.add(itemId);
		JSONObject title = titleOf(itemId);
		if (title != null) {
			titleUpdated.put(title.optLong("title_id"), new Date());
		}
	}

	/** A test's own call: the title's newest volume goes on sale today (a new item on the shelf). */
	public synchronized void releaseToday(long titleId) throws JSONException {
		titleById(titleId).put("release_dt", dateFormat().format(new Date()));
		titleUpdated.put(titleId, new Date());
	}

	/** A test's own call: the store offers this version code of the app from now on. */
	public synchronized void publishAppVersion(int versionCode) throws JSONException {
		catalog.put("app_version", versionCode);
	}

	/**
	 * A test's own call: the next download of the volume sends the first bytes of its body and then
	 * waits (the server answers nothing else meanwhile) until the test calls {@link #endStall}.
	 */
	public synchronized void stallDownload(String itemId, int bytes) {
		stalledItem = itemId;
		stallAfter = bytes;
	}

	/** Ends the stalled download: the rest of it follows, or (reset) the connection is reset as a dropped network does. */
	public void endStall(boolean reset) {
		stallEnd.add(reset);
	}

	/** Signs a user in as the sign-in page does and returns the session id. */
	public synchronized String signIn(String userNo) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, userNo);
		return sessionId;
	}

	/** The key FileConverter expects at the start of a downloaded file for this user. */
	public static String fileKey(String userNo) throws IOException {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		for (char c : userNo.toCharArray()) {
			gzip.write(c);
		}
		gzip.finish();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					Base64.getEncoder().encodeToString(zipped.toByteArray()).getBytes(StandardCharsets.US_ASCII));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			synchronized (this) {
				route(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, null, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void route(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(STORE_PREFIX + "/")) {
			path = path.substring(STORE_PREFIX.length());
		}
		Map<String, String> form = form(exchange);
		if (path.startsWith("/api/user/login") || path.startsWith(SIGN_IN_FORM)) {
			signInPage(exchange, path, form);
			return;
		}
		if (path.startsWith("/api/advert/dispadvert")) {
			reply(exchange, 200, "000", "text/html", Files.readAllBytes(new File(dataDir, "banner.html").toPath()));
			return;
		}
		if (!path.startsWith("/api/")) {
			reply(exchange, 404, null, "text/plain", new byte[0]);
			return;
		}
		String call = path.substring("/api/".length());
		String user = userOf(exchange);
		if (call.equals("appstore/uri")) {
			text(exchange, "000", "Result=OK\nURL=" + baseUrl() + "store/app\nURL2=" + baseUrl() + "store/app");
			return;
		}
		if (user == null) {
			// Every other call needs a signed-in user: 100 sends the app to the sign-in page.
			text(exchange, "100", "Result=NG");
			return;
		}
		switch (call) {
		case "application/version":
			text(exchange, "000", String.valueOf(catalog.optInt("app_version", 1)));
			break;
		case "user/authkey":
			text(exchange, "000", "Result=OK\nacct_id=" + user);
			break;
		case "bookshelf/sync":
			shelfSync(exchange, user, form);
			break;
		case "bookshelf/onesync":
			oneSync(exchange, user, form);
			break;
		case "bookshelf/firstitem":
			firstItem(exchange, form);
			break;
		case "item/name":
			itemName(exchange, form);
			break;
		case "item/not_purchased_multi":
			notPurchased(exchange, user, form);
			break;
		case "purchase/status":
			text(exchange, "000", "Result=OK\npurchase_flg=" + (owns(user, form.get("item_id")) ? "1" : "0"));
			break;
		case "bookshelf/deleteitem":
			deleteItems(exchange, user, form);
			break;
		case "bookshelf/coverimage":
			covers(exchange, form);
			break;
		case "recommend/coverflow":
			recommend(exchange, form);
			break;
		case "imei/verify":
			if (devicesOf(user).containsKey(form.get("imei"))) {
				text(exchange, "000", "Result=OK");
			} else {
				text(exchange, "402", "Result=NG");
			}
			break;
		case "imei/register":
			registerDevice(exchange, user, form);
			break;
		case "imei/replace":
			replaceDevice(exchange, user, form);
			break;
		case "bookmark/share":
			shareBookmarks(exchange, user, form);
			break;
		case "bookmark/sync":
			syncBookmarks(exchange, user);
			break;
		case "bookmark/delete":
			Map<String, String> stored = bookmarksOf(user);
			int count = stored.size();
			stored.clear();
			text(exchange, "000", "count=" + count + "\r\n");
			break;
		case "download/content2":
		case "download/resume2":
		case "download/content":
		case "download/resume":
			download(exchange, user, form);
			break;
		case "download/complete":
			text(exchange, "000", "Result=OK");
			break;
		case "download/bsurl":
			streamedLink(exchange, user, form);
			break;
		default:
			reply(exchange, 404, null, "text/plain", new byte[0]);
		}
	}

	// ---- sign-in ---------------------------------------------------------------------------

	/**
	 * The store's login sends the browser on to the sign-in form; the form posts the user number to
	 * the end page; a number the catalogue's users lack (or none) goes back to the form, which says so.
	 */
	private void signInPage(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
		String userNo = form.get("user_no") != null ? form.get("user_no").trim() : null;
		if (path.startsWith("/api/user/loginresult") && userNo != null && !catalog.optJSONObject("users").has(userNo)) {
			exchange.getResponseHeaders().add("Location", baseUrl() + SIGN_IN_FORM.substring(1) + "?refused=" + (userNo.isEmpty() ? "empty" : "unknown"));
			reply(exchange, 303, null, "text/plain", new byte[0]);
			return;
		}
		if (path.startsWith("/api/user/loginresult") && userNo != null) {
			String sessionId = signIn(userNo);
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/");
			html(exchange, "<html><head><title>Signed in</title></head><body><p>Signed in</p>"
					+ "<form><input type=\"hidden\" name=\"user_no\" value=\"" + userNo + "\" /></form></body></html>");
			return;
		}
		if (path.startsWith("/api/user/login")) {
			exchange.getResponseHeaders().add("Location", baseUrl() + SIGN_IN_FORM.substring(1));
			reply(exchange, 302, null, "text/plain", new byte[0]);
			return;
		}
		String refused = form.get("refused");
		html(exchange, "<html><head><title>Sign in</title></head><body><p>Sign in with your user number.</p>"
				+ ("empty".equals(refused) ? "<p>Enter your user number.</p>" : "")
				+ ("unknown".equals(refused) ? "<p>No user has that number.</p>" : "")
				+ "<form method=\"post\" action=\"" + baseUrl() + "api/user/loginresult\">"
				+ "<input type=\"text\" name=\"user_no\" value=\"\" />"
				+ "<input type=\"submit\" value=\"Sign in\" /></form></body></html>");
	}

	private String userOf(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
			for (String cookie : header.split(";")) {
				String c = cookie.trim();
				// The app may write the prefix twice ("PHPSESSID=PHPSESSID=..."): the last value counts.
				int at = c.lastIndexOf('=');
				if (c.startsWith(SESSION_COOKIE + "=") && sessions.containsKey(c.substring(at + 1))) {
					return sessions.get(c.substring(at + 1));
				}
			}
		}
		return null;
	}

	// ---- shelf -----------------------------------------------------------------------------

	private void shelfSync(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		SimpleDateFormat fmt = dateFormat();
		Date since = form.get("last_upd_dt") != null ? fmt.parse(form.get("last_upd_dt")) : null;
		JSONArray all = new JSONArray();
		JSONArray titles = catalog.getJSONArray("titles");
		for (int i = 0; i < titles.length(); i++) {
			JSONObject title = titles.getJSONObject(i);
			Date updated = titleUpdated.containsKey(title.getLong("title_id")) ? titleUpdated.get(title.getLong("title_id")) : started;
			if (since != null && !updated.after(since)) {
				continue;
			}
			JSONObject entry = shelfEntry(user, title);
			if (entry.getJSONArray("detail_info").length() > 0) {
				all.put(entry);
			}
		}
		int offset = form.get("offset") != null ? Integer.parseInt(form.get("offset")) : 0;
		int pageSize = catalog.optInt("page_size", 50);
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(all.length(), offset + pageSize); i++) {
			page.put(all.get(i));
		}
		JSONObject body = new JSONObject();
		body.put("Result", "OK");
		body.put("access_dt", fmt.format(new Date()));
		body.put("total_count", all.length());
		body.put("offset", offset + page.length());
		body.put("tablet_flg", 0);
		body.put("datalist", page);
		text(exchange, "000", body.toString());
	}

	/** One title as the shelf lists it; with an item_id, that volume alone. */
	private void oneSync(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		JSONArray list = new JSONArray();
		JSONObject title = titleById(Long.parseLong(form.get("title_id")));
		if (title != null) {
			JSONObject entry = shelfEntry(user, title);
			JSONArray details = entry.getJSONArray("detail_info");
			for (int i = details.length() - 1; form.get("item_id") != null && i >= 0; i--) {
				if (!form.get("item_id").equals(details.getJSONObject(i).getString("item_id"))) {
					details.remove(i);
				}
			}
			list.put(entry);
		}
		JSONObject body = new JSONObject();
		body.put("Result", "OK");
		body.put("datalist", list);
		text(exchange, "000", body.toString());
	}

	/** The title as the shelf lists it: the volumes this user owns, deleted ones flagged. */
	private JSONObject shelfEntry(String user, JSONObject title) throws JSONException {
		JSONObject entry = new JSONObject();
		for (String key : new String[] {"title_id", "title_nm", "title_kana", "author_nm", "author_kana", "release_dt",
				"book_type", "v_cnt"}) {
			entry.put(key, title.get(key));
		}
		JSONArray volumes = title.getJSONArray("volumes");
		JSONArray details = new JSONArray();
		String newest = "";
		for (int i = 0; i < volumes.length(); i++) {
			JSONObject volume = volumes.getJSONObject(i);
			String itemId = volume.getString("item_id");
			newest = itemId;
			if (!owns(user, itemId)) {
				continue;
			}
			JSONObject detail = new JSONObject();
			detail.put("item_id", itemId);
			detail.put("item_nm", volume.getString("item_nm"));
			detail.put("item_no", volume.getInt("item_no"));
			detail.put("item_type", volume.getInt("item_type"));
			detail.put("file_name", volume.getString("file"));
			File book = new File(new File(dataDir, "books"), volume.getString("file"));
			detail.put("file_size", book.length() / 1024.0 / 1024.0);
			detail.put("book_format_id", volume.getInt("book_format_id"));
			detail.put("dl_limit_dt", volume.optString("dl_limit_dt", "2099-12-31 23:59:59"));
			detail.put("settlement_dt", title.getString("release_dt"));
			detail.put("del_flg", deletedOf(user).contains(itemId) ? "1" : "0");
			detail.put("purchase_target_device_type", 0);
			details.put(detail);
		}
		entry.put("new_item_id", newest);
		entry.put("buy_check_flg", details.length() < volumes.length() ? 1 : 0);
		entry.put("detail_info", details);
		return entry;
	}

	private void firstItem(HttpExchange exchange, Map<String, String> form) throws Exception {
		JSONObject title = titleById(Long.parseLong(form.get("title_id")));
		if (title == null) {
			text(exchange, "104", "Result=NG");
			return;
		}
		text(exchange, "000", "Result=OK\nitem_id=" + title.getJSONArray("volumes").getJSONObject(0).getString("item_id"));
	}

	private void itemName(HttpExchange exchange, Map<String, String> form) throws Exception {
		JSONObject title = titleById(Long.parseLong(form.get("title_id")));
		if (title == null) {
			text(exchange, "104", "Result=NG");
			return;
		}
		String itemId = form.get("item_id");
		JSONObject volume = itemId == null || itemId.isEmpty() ? null : volumeById(itemId);
		if (volume == null && itemId != null && !itemId.isEmpty()) {
			// no such volume (the one after a title's last): 400, which the reader takes for "no next volume"
			text(exchange, "400", "Result=NG");
			return;
		}
		text(exchange, "000", "Result=OK\nitem_nm=" + (volume != null ? volume.getString("item_nm") : title.getString("title_nm")));
	}

	private void notPurchased(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		JSONArray asked = new JSONArray(form.get("titlelist"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject title = titleById(Long.parseLong(asked.getJSONObject(i).getString("title_id")));
			if (title == null) {
				continue;
			}
			JSONArray volumes = title.getJSONArray("volumes");
			JSONObject first = null;
			JSONObject latest = null;
			for (int j = 0; j < volumes.length(); j++) {
				JSONObject volume = volumes.getJSONObject(j);
				if (!owns(user, volume.getString("item_id"))) {
					first = first == null ? volume : first;
					latest = volume;
				}
			}
			if (first != null) {
				JSONObject entry = new JSONObject();
				entry.put("title_id", String.valueOf(title.getLong("title_id")));
				entry.put("latest_item_id", latest.getString("item_id"));
				entry.put("latest_item_nm", latest.getString("item_nm"));
				entry.put("first_item_id", first.getString("item_id"));
				entry.put("first_item_nm", first.getString("item_nm"));
				list.put(entry);
			}
		}
		JSONObject body = new JSONObject();
		body.put("Result", "OK");
		body.put("datalist", list);
		text(exchange, "000", body.toString());
	}

	private void deleteItems(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		JSONArray list = new JSONArray(form.get("reqdeletelist"));
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			deletedOf(user).add(item.getString("item_id"));
			titleUpdated.put(item.getLong("title_id"), new Date());
		}
		text(exchange, "000", "Result=OK");
	}

	private void covers(HttpExchange exchange, Map<String, String> form) throws Exception {
		JSONArray asked = new JSONArray(form.get("reqcoverlist"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject item = asked.getJSONObject(i);
			long titleId = item.getLong("title_id");
			if (titleById(titleId) == null) {
				continue;
			}
			JSONObject cover = new JSONObject();
			cover.put("title_id", titleId);
			cover.put("item_id", item.optString("item_id", ""));
			cover.put("thumbnail", Base64.getEncoder().encodeToString(coverImage(titleId + item.optString("item_id", ""))));
			list.put(cover);
		}
		JSONObject body = new JSONObject();
		body.put("Result", "OK");
		body.put("datalist", list);
		text(exchange, "000", body.toString());
	}

	/** A plain cover: one solid colour taken from the id, so covers tell titles apart. */
	private static byte[] coverImage(String id) throws IOException {
		BufferedImage image = new BufferedImage(60, 84, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
		g.fillRect(0, 0, 60, 84);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private void recommend(HttpExchange exchange, Map<String, String> form) throws Exception {
		JSONArray ids = catalog.optJSONArray("recommend");
		JSONArray list = new JSONArray();
		int max = form.get("rec_cnt") != null ? Integer.parseInt(form.get("rec_cnt")) : 42;
		for (int i = 0; ids != null && i < ids.length() && i < max; i++) {
			JSONObject title = titleById(ids.getLong(i));
			JSONObject entry = new JSONObject();
			entry.put("title_id", String.valueOf(title.getLong("title_id")));
			entry.put("title_nm", title.getString("title_nm"));
			list.put(entry);
		}
		text(exchange, "000", "Result=OK\nlist=" + list.toString());
	}

	// ---- devices -----------------------------------------------------------------------------

	private void registerDevice(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		Map<String, String[]> mine = devicesOf(user);
		String imei = form.get("imei");
		if (!mine.containsKey(imei)) {
			if (mine.size() >= catalog.optInt("device_limit", 2)) {
				// SW: the device is refused; the user may replace one of those listed (the app
				// keeps LM for a refusal with no choice).
				text(exchange, "000", "Result=SW\nimeilist=" + deviceList(mine));
				return;
			}
			mine.put(imei, new String[] {form.get("dev_nm"), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())});
		}
		text(exchange, "000", "Result=OK");
	}

	private void replaceDevice(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		Map<String, String[]> mine = devicesOf(user);
		JSONArray removed = new JSONArray(form.get("del_imeilist"));
		for (int i = 0; i < removed.length(); i++) {
			mine.remove(removed.getJSONObject(i).getString("imei"));
		}
		if (!mine.containsKey(form.get("reg_imei")) && mine.size() >= catalog.optInt("device_limit", 2)) {
			text(exchange, "000", "Result=LM");
			return;
		}
		mine.put(form.get("reg_imei"), new String[] {form.get("reg_dev_nm"), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())});
		text(exchange, "000", "Result=OK");
	}

	/** ins_dt as the app reads it: yyyyMMddHHmmss, ":" being its field separator. */
	private static String deviceList(Map<String, String[]> mine) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String[]> device : mine.entrySet()) {
			JSONObject entry = new JSONObject();
			entry.put("imei", device.getKey());
			entry.put("dev_nm", device.getValue()[0]);
			entry.put("ins_dt", device.getValue()[1]);
			list.put(entry);
		}
		return list.toString();
	}

	// ---- bookmarks ---------------------------------------------------------------------------

	private void shareBookmarks(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		JSONArray list = new JSONArray(form.get("bookmarkList"));
		Map<String, String> stored = bookmarksOf(user);
		for (int i = 0; i < list.length(); i++) {
			JSONObject one = new JSONObject(list.getString(i));
			JSONObject kept = new JSONObject();
			kept.put("bookmark", one.getString("bookmark"));
			kept.put("book_format_id", one.get("book_format_id"));
			stored.put(one.getString("item_id"), kept.toString());
		}
		text(exchange, "000", "Result=OK");
	}

	private void syncBookmarks(HttpExchange exchange, String user) throws Exception {
		JSONArray list = new JSONArray();
		for (String one : bookmarksOf(user).values()) {
			list.put(new JSONObject(one));
		}
		text(exchange, "000", list.toString());
	}

	// ---- downloads ---------------------------------------------------------------------------

	private void download(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		if (!authorized(exchange)) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"download\"");
			reply(exchange, 401, null, "text/plain", new byte[0]);
			return;
		}
		boolean sample = "1".equals(form.get("sample_flg"));
		JSONObject volume = volumeById(form.get("item_id"));
		if (volume == null && sample && "".equals(form.get("item_id")) && titleById(Long.parseLong(form.get("title_id"))) != null) {
			// a title's sample (a link with no volume): the sample of its first volume
			volume = titleById(Long.parseLong(form.get("title_id"))).getJSONArray("volumes").getJSONObject(0);
		}
		if (volume == null || (!sample && !owns(user, form.get("item_id")))) {
			text(exchange, "104", "Result=NG");
			return;
		}
		File book = new File(new File(dataDir, "books"), volume.getString("file"));
		if (!book.isFile()) {
			reply(exchange, 404, null, "text/plain", new byte[0]);
			return;
		}
		byte[] key = fileKey(user).getBytes(StandardCharsets.US_ASCII);
		byte[] content = Files.readAllBytes(book.toPath());
		byte[] whole = new byte[key.length + content.length];
		System.arraycopy(key, 0, whole, 0, key.length);
		System.arraycopy(content, 0, whole, key.length, content.length);

		int from = 0;
		int to = whole.length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-");
			from = Integer.parseInt(bounds[0]);
			if (bounds.length > 1 && !bounds[1].isEmpty() && Integer.parseInt(bounds[1]) > 0) {
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
		}
		byte[] body = java.util.Arrays.copyOfRange(whole, Math.min(from, whole.length), to + 1);
		exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + volume.getString("file") + "\"");
		exchange.getResponseHeaders().add("BookType", String.valueOf(titleOf(volume.getString("item_id")).getInt("book_type")));
		exchange.getResponseHeaders().add("BookFormat", String.valueOf(volume.getInt("book_format_id")));
		if (range != null) {
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + whole.length);
		}
		lastRange = range;
		if (volume.getString("item_id").equals(stalledItem)) {
			stalledItem = null;
			exchange.getResponseHeaders().add("Error-Code", "000");
			exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
			exchange.getResponseBody().write(body, 0, stallAfter);
			exchange.getResponseBody().flush();
			if (Boolean.TRUE.equals(stallEnd.poll(60, java.util.concurrent.TimeUnit.SECONDS))) {
				// The JDK server keeps the socket in its own classes (opened to tests in the pom).
				Object socket = exchange;
				for (String field : new String[] {"impl", "connection", "chan"}) {
					java.lang.reflect.Field f = socket.getClass().getDeclaredField(field);
					f.setAccessible(true);
					socket = f.get(socket);
				}
				((java.nio.channels.SocketChannel) socket).setOption(java.net.StandardSocketOptions.SO_LINGER, 0);
				((java.nio.channels.SocketChannel) socket).close();
				return;
			}
			exchange.getResponseBody().write(body, stallAfter, body.length - stallAfter);
			return;
		}
		reply(exchange, range != null ? 206 : 200, "000", "application/octet-stream", body);
	}

	private boolean authorized(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = System.getProperty(DOWNLOAD_USER) + ":" + System.getProperty(DOWNLOAD_PASSWORD);
		return header != null && header.startsWith("Basic ")
				&& new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).equals(expected);
	}

	/**
	 * The format-40 reader's launch link for a volume the user may read: bsreader://launch? and,
	 * AES/ECB with the link key that O holds (ebook.o.linkKey) over "0000=" (parameters not
	 * encrypted again) and the parameters cgi (the content server, started on first use), name (the
	 * volume, whose files are in data/bs/&lt;item_id&gt;/) and 0101, the IMEI of the device that
	 * asked, which the reader checks before it opens.
	 */
	private void streamedLink(HttpExchange exchange, String user, Map<String, String> form) throws Exception {
		String itemId = form.get("item_id");
		if (volumeById(itemId) == null || (!"1".equals(form.get("sample_flg")) && !owns(user, itemId))) {
			text(exchange, "104", "Result=NG");
			return;
		}
		if (bs == null) {
			bs = new BsServer(new File(dataDir, "bs"), new File(dataDir, "bs40-tls.p12"));
		}
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
				System.getProperty("ebook.o.linkKey").getBytes(StandardCharsets.UTF_8), "AES"));
		byte[] link = cipher.doFinal(("0000=cgi=" + bs.cgi() + "&name=" + itemId + "&0101=" + form.get("imei")).getBytes(StandardCharsets.UTF_8));
		text(exchange, "000", "Result=OK\ndl_url=bsreader://launch?"
				+ java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(link), "UTF-8"));
	}

	// ---- data --------------------------------------------------------------------------------

	/**
	 * What the catalogue's users own: "owned" for the volumes marked owned, else a list of item ids;
	 * a user it does not name owns nothing.
	 */
	private boolean owns(String user, String itemId) {
		JSONObject volume = volumeById(itemId);
		Object owns = catalog.optJSONObject("users").opt(user);
		boolean listed = owns instanceof JSONArray && owns.toString().contains("\"" + itemId + "\"");
		return volume != null && (purchased.contains(itemId) || listed || ("owned".equals(owns) && volume.optBoolean("owned")));
	}

	private JSONObject titleById(long titleId) throws JSONException {
		JSONArray titles = catalog.getJSONArray("titles");
		for (int i = 0; i < titles.length(); i++) {
			if (titles.getJSONObject(i).getLong("title_id") == titleId) {
				return titles.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject titleOf(String itemId) {
		JSONArray titles = catalog.optJSONArray("titles");
		for (int i = 0; i < titles.length(); i++) {
			JSONArray volumes = titles.optJSONObject(i).optJSONArray("volumes");
			for (int j = 0; j < volumes.length(); j++) {
				if (volumes.optJSONObject(j).optString("item_id").equals(itemId)) {
					return titles.optJSONObject(i);
				}
			}
		}
		return null;
	}

	private JSONObject volumeById(String itemId) {
		JSONObject title = titleOf(itemId);
		if (title == null) {
			return null;
		}
		JSONArray volumes = title.optJSONArray("volumes");
		for (int j = 0; j < volumes.length(); j++) {
			if (volumes.optJSONObject(j).optString("item_id").equals(itemId)) {
				return volumes.optJSONObject(j);
			}
		}
		return null;
	}

	private Map<String, String[]> devicesOf(String user) {
		return devices.computeIfAbsent(user, u -> new LinkedHashMap<String, String[]>());
	}

	private Map<String, String> bookmarksOf(String user) {
		return bookmarks.computeIfAbsent(user, u -> new LinkedHashMap<String, String>());
	}

	private Set<String> deletedOf(String user) {
		return deleted.computeIfAbsent(user, u -> new HashSet<String>());
	}

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	// ---- HTTP --------------------------------------------------------------------------------

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query != null ? query + "&" : "") + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void text(HttpExchange exchange, String errorCode, String body) throws IOException {
		reply(exchange, 200, errorCode, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange exchange, String body) throws IOException {
		reply(exchange, 200, "000", "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String errorCode, String type, byte[] body)
			throws IOException {
		if (errorCode != null) {
			exchange.getResponseHeaders().add("Error-Code", errorCode);
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.flush();
		}
	}
}
