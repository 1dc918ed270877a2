// Stands in for the company's backend server, which can't be had: one small in-memory server on ports 80 (HTTP) and
// 443 (HTTPS, keystore from -Dstandin.keystore), seeded from /seed.json on every start. Areas add their endpoints in
// their own file (XxxApi.register() puts handlers into ROUTES) and register it in start() below.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

	/** An endpoint: returns a String (sent as is) or any object (sent as JSON). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** action name (the x of /saas/moble/x.action or /saas/security/x.action) -> handler */
	public static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
	public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").disableHtmlEscaping().create();
	/** The seed, then every change: top-level keys of seed.json (tables are lists of rows). */
	public static Map<String, Object> DB;
	/** session id -> user id */
	public static final Map<String, Object> SESSIONS = new ConcurrentHashMap<>();
	static final Map<String, String> SMS = new ConcurrentHashMap<>();
	/** actions that others could read: asked over plain HTTP, or with the session id in the URL */
	public static final Set<String> EXPOSED = ConcurrentHashMap.newKeySet();
	static final Object LOCK = new Object(); // handlers run one at a time: areas need no locking of their own

	static HttpServer http, https;
	static ExecutorService pool;
	static Path files;
	static int uploads;

	public static synchronized void start() throws Exception {
		stop();
		try (InputStream in = StandIn.class.getResourceAsStream("/seed.json")) {
			DB = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
		}
		SESSIONS.clear();
		SMS.clear();
		EXPOSED.clear();
		uploads = 0;
		files = Files.createTempDirectory("standin");
		ROUTES.clear();
		CoreApi.register();
		// area modules register here, one line each
		OrgApi.register();
		ApproveApi.register();
		SignApi.register();
		JournalApi.register();
		CheckWorkApi.register();
		ShareApi.register();
		RepairApi.register();
		SetupApi.register();
		StartApi.register();
		MainApi.register();

		pool = Executors.newFixedThreadPool(4);
		http = HttpServer.create(new InetSocketAddress(80), 0);
		http.createContext("/", StandIn::serve);
		http.setExecutor(pool);
		http.start();
		String ks = System.getProperty("standin.keystore");
		if (ks != null) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", StandIn::serve);
			s.setExecutor(pool);
			s.start();
			https = s;
		}
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
		http = https = null;
		pool = null;
	}

	public static void main(String[] a) throws Exception {
		start();
		System.out.println("stand-in backend on :80" + (https != null ? " and :443" : ""));
	}

	// ---- requests ----

	public static class Req {
		public final HttpExchange ex;
		public String action, session;
		public final Map<String, List<String>> params = new LinkedHashMap<>();
		/** file parts: {part, name, path} where path is "upload/<n>_<name>" (served at GET or POST /saas/<path>) */
		public final List<Map<String, Object>> uploads = new ArrayList<>();
		/** the logged-in user's row, or null */
		public Map<String, Object> user;

		Req(HttpExchange ex) {
			this.ex = ex;
		}

		public String p(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		void add(String name, String value) {
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	static final Pattern ACTION = Pattern.compile("/saas/(?:moble|security)/([^/]+)\\.action");

	static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			Req r = new Req(ex);
			int js = path.toLowerCase().indexOf(";jsessionid=");
			if (js >= 0) {
				r.session = path.substring(js + 12);
				path = path.substring(0, js);
			}
			Matcher m = ACTION.matcher(path);
			if (!m.matches()) {
				Path f = files.resolve(URLDecoder.decode(path.replaceFirst("^/saas/", ""), StandardCharsets.UTF_8)).normalize();
				if (("GET".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) && path.startsWith("/saas/") && f.startsWith(files) && Files.isRegularFile(f))
					send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
				else
					send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			r.action = m.group(1);
			if (js >= 0 || !(ex instanceof HttpsExchange)) EXPOSED.add(r.action);
			Handler h = ROUTES.get(r.action);
			if (h == null) {
				send(ex, 404, "text/plain", ("no action " + r.action).getBytes());
				return;
			}
			if (r.session == null) r.session = cookie(ex, "JSESSIONID");
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) form(r, q);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Object out;
			synchronized (LOCK) {
				if (type.toLowerCase().startsWith("multipart/")) multipart(r, body, type);
				else form(r, new String(body, StandardCharsets.UTF_8));
				Object uid = r.session == null ? null : SESSIONS.get(r.session);
				r.user = uid == null ? null : find("users", "id", uid);
				try {
					out = h.handle(r);
				} catch (Fail e) {
					out = fail(e.getMessage());
				}
			}
			boolean raw = out instanceof String;
			String text = raw ? (String) out : GSON.toJson(out);
			send(ex, 200, (raw && !text.startsWith("{") && !text.startsWith("[") ? "text/plain" : "application/json")
					+ ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static String cookie(HttpExchange ex, String name) {
		for (String line : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : line.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) return kv[1];
			}
		return null;
	}

	static void form(Req r, String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			r.add(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
	}

	static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
	static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w.-]+)");

	/** multipart/form-data: text parts -> params, file parts -> files/upload/<n>_<name> + r.uploads */
	static void multipart(Req r, byte[] body, String type) throws Exception {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) return;
		byte[] d = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int pos = indexOf(b, d, 0);
		while (pos >= 0 && pos + d.length + 2 <= b.length && b[pos + d.length] != '-') {
			int start = pos + d.length + 2; // after the boundary's CRLF
			int next = indexOf(b, d, start);
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, next);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), c = CHARSET.matcher(head);
			String part = n.find() ? n.group(1) : "";
			if (f.find()) {
				if (!f.group(1).isEmpty()) {
					String name = f.group(1).replaceAll(".*[/\\\\]", "");
					String stored = "upload/" + (++uploads) + "_" + name;
					Files.createDirectories(files.resolve("upload"));
					Files.write(files.resolve(stored), content);
					Map<String, Object> u = new LinkedHashMap<>();
					u.put("part", part);
					u.put("name", name);
					u.put("path", stored);
					r.uploads.add(u);
				}
			} else {
				r.add(part, new String(content, c.find() ? Charset.forName(c.group(1)) : StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] a, byte[] x, int from) {
		outer:
		for (int i = from; i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (a[i + j] != x[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- replies ----

	/** Thrown by a handler (or requireUser) to reply fail(msg). */
	public static class Fail extends RuntimeException {
		public Fail(String msg) {
			super(msg);
		}
	}

	public static Map<String, Object> ok(Object object) {
		return ok(object, "操作成功");
	}

	public static Map<String, Object> ok(Object object, Object msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", true);
		m.put("msg", msg);
		m.put("object", object);
		return m;
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", false);
		m.put("msg", msg);
		return m;
	}

	/** The logged-in user, else the handler ends with fail("请先登录"). */
	public static Map<String, Object> requireUser(Req r) {
		if (r.user == null) throw new Fail("请先登录");
		return r.user;
	}

	/** A new session for the user: Set-Cookie JSESSIONID, and r.session/r.user set. */
	public static String newSession(Req r, Map<String, Object> user) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		SESSIONS.put(id, user.get("id"));
		r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		r.session = id;
		r.user = user;
		return id;
	}

	// ---- state ----

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) DB.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** First row of table whose key equals value, compared as strings (3 == "3"); null if none. */
	public static Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table))
			if (row.get(key) != null && String.valueOf(row.get(key)).equals(String.valueOf(value))) return row;
		return null;
	}

	/** The user of the id; else the handler ends with fail("用户不存在"). */
	public static Map<String, Object> user(Object id) {
		Map<String, Object> u = find("users", "id", id);
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	/** The name of the user's department, "" without one. */
	public static Object orgName(Map<String, Object> u) {
		Map<String, Object> o = find("orgs", "id", u.get("orgId"));
		return o == null ? "" : o.get("name");
	}

	/** An id as a string, as sent or stored: 12, 12L, 12.0 and "12.0" are all "12". */
	public static String id(Object v) {
		return String.valueOf(v).replaceAll("\\.0$", "");
	}

	/** Whether a and b are the same id (see id); never when either is null. */
	public static boolean same(Object a, Object b) {
		return a != null && b != null && id(a).equals(id(b));
	}

	/** The ids (see id) of a list, or of a "5,9," string (parts that are not a number are left out). */
	public static List<String> ids(Object v) {
		List<String> out = new ArrayList<>();
		if (v instanceof List) for (Object o : (List<?>) v) out.add(id(o));
		else if (v != null) for (String s : String.valueOf(v).split(",")) if (s.trim().matches("\\d+")) out.add(s.trim());
		return out;
	}

	/** Whether the row's list (or "5,9," string) under key holds the id. */
	public static boolean has(Map<String, Object> row, String key, Object value) {
		return ids(row.get(key)).contains(id(value));
	}

	/** A number as sent or stored (3, 3L, 3.0, "3"); 0 for null. */
	public static long num(Object o) {
		return o == null ? 0 : (long) Double.parseDouble(String.valueOf(o));
	}

	public static final int PAGE = 10;

	/** The request's page (pageIndex, from 1; 1 if not sent) of rows, ten a page; empty past the end. */
	public static <T> List<T> page(Req r, List<T> rows) {
		int index = r.p("pageIndex") == null ? 1 : Integer.parseInt(r.p("pageIndex"));
		int from = (index - 1) * PAGE;
		return index < 1 || from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	/** How many pages n rows fill. */
	public static int pages(int n) {
		return (n + PAGE - 1) / PAGE;
	}

	/** A seeded file's content, served at GET /saas/<path>. */
	public static void seedFile(Object path, String content) throws IOException {
		Path p = files.resolve(String.valueOf(path));
		Files.createDirectories(p.getParent());
		Files.writeString(p, content);
	}

	public static long nextId(String table) {
		long max = 0;
		for (Map<String, Object> row : table(table))
			max = Math.max(max, num(row.get("id")));
		return max + 1;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> settings() {
		return (Map<String, Object>) DB.get("settings");
	}

	/** "Sends" a text code: kept per phone and printed (the SMS gateway is outside). */
	public static void sms(String phone, String code) {
		SMS.put(phone, code);
		System.out.println("[stand-in SMS] " + phone + ": " + code);
	}

	public static String lastSms(String phone) {
		return SMS.get(phone);
	}

	/**
	 * A message for a user's timeline (getAllMsg.action): who it is for, who sent it, its kind (typeName), its text
	 * and the link that opens it (appLink, e.g. "share/toShareInfo.action?pageFlag=shareme&shareId=12"). More keys
	 * (pic, file, approverList, oneJournalMap, ...) may be put into the returned row.
	 */
	public static Map<String, Object> message(Object toUserId, Map<String, Object> sender, String typeName, String content, String appLink) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("msgId", nextId("messages"));
		m.put("id", m.get("msgId"));
		m.put("userId", toUserId);
		m.put("sender", sender == null ? null : sender.get("id"));
		m.put("name", sender == null ? "系统消息" : sender.get("name"));
		m.put("photo", sender == null ? "" : sender.get("photo"));
		m.put("typeName", typeName);
		m.put("content", content);
		m.put("appLink", appLink);
		m.put("showLink", appLink == null ? "n" : "y");
		m.put("sysMsgRead", "1");
		m.put("msgdate", now());
		table("messages").add(m);
		return m;
	}
}
