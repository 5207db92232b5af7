package com.ixrevex.server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Replacement of the app's server for this build (test scope, not shipped): a small HTTP server
 * on loopback, written from the app's request layer (com.ixrevex.comp) and the screens that read
 * the replies. It answers apptools/*.aspx form posts in JSON, draws a placeholder picture per
 * cover under upload/, and serves plain pages under book/, about/ and welfare/. The catalogue
 * comes from stubs/server/catalog.json; accounts, bookings, comments, orders and the rest live in
 * memory. Run {@link #main} (port from server_url in src/main/res/values/strings.xml); tests use
 * {@link #start(int)} on a free port and the few calls marked "test API".
 */
public class AppServer implements HttpHandler {

	static final String SALT = "md5SeK";
	static final int PAGE = 20;

	/**
	 * The parts of the key g that each act checks, as the app builds it: CFun.CreateGUKey over the
	 * named parameters and the salt K, joined in this order.
	 */
	private static final Map<String, String> KEYS = new HashMap<String, String>();
	static {
		String[] keys = { "user/bindmobile uname,K,mc", "user/chgpass u,K,oldp", "user/loginnew uname,K,mc",
				"user/loginbypass upass,K,mc", "user/reguser uphone,K,mc", "user/getpass uphone,K",
				"user/loginqq ccode,K,mc,u", "user/loginwx ccode,K,mc,u", "user/loginwb ccode,K,mc,u",
				"user/feedback K,mc", "user/feedbacklist u,K", "user/newcomment bid,K,u",
				"user/commentlist bid,K", "user/userinfo u,K", "user/getbooking u,K", "user/getcz u,K",
				"user/paystart u,K,rmb", "user/updatenicename u,K", "user/createnew mc,K",
				"user/prise u,K,a", "user/getnote u,K", "user/clearnote u,K", "user/getflower u,K",
				"user/sendflower u,K,fl", "user/sendsupport u,K,bid", "user/cloundfav u,K",
				"user/getwelfareinfo u,K", "user/givesharemoney u,K,sc,mc", "uploadlogo/ u,K",
				"book/detail bid,K", "bookchapter/chapterlist bid,K,page", "bookchapter/chapterdetail cid,K,u",
				"bookchapter/bookingchapter cid,K,u,c", "bookchapter/batchbooking cid,K,u",
				"bookchapter/commentlist bid,K", "bookchapter/getzantotal cid,K" };
		for (String k : keys)
			KEYS.put(k.substring(0, k.indexOf(' ')), k.substring(k.indexOf(' ') + 1));
	}

	/** The parameters of one request: query string, form fields, and an uploaded file if any. */
	static final class Req {
		final Map<String, String> p = new HashMap<String, String>();
		byte[] file;

		String s(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		int i(String name) {
			try {
				return Integer.parseInt(s(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	final Catalog catalog;
	final Users users;
	final Books books;
	private final HttpServer http;
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private boolean running;
	/** The newest app release az.aspx act=ver offers: by default the build's own (AndroidManifest.xml). */
	private int newestVersion;
	private String newestName;

	private AppServer(int port) throws IOException {
		catalog = Catalog.load(new File("stubs/server/catalog.json"));
		String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()),
				StandardCharsets.UTF_8);
		Matcher v = Pattern.compile("versionCode=\"(\\d+)\"[\\s\\S]*versionName=\"([^\"]*)\"").matcher(manifest);
		if (v.find())
			setNewestVersion(Integer.parseInt(v.group(1)), v.group(2));
		users = new Users(this);
		books = new Books(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
	}

	/** Starts a server with a fresh state on the port, 0 for any free one. */
	public static AppServer start(int port) throws IOException {
		AppServer server = new AppServer(port);
		server.http.start();
		server.running = true;
		return server;
	}

	/** Not synchronized: http.stop waits for the request in flight, which may wait for this lock. */
	public void stop() {
		if (running)
			http.stop(0);
		running = false;
	}

	/** The address the app's WebUrl, WebMUrl and WebImgUrl take: http://127.0.0.1:port/ */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Test API: the last captcha the server made for this phone ("SMS" it would have sent). */
	public synchronized String captcha(String phone) {
		return users.captcha(phone);
	}

	/** Test API: marks pay order orderNo (paystart's objCode) paid; false if unknown or paid. */
	public synchronized boolean settle(int orderNo) {
		return users.settle(orderNo);
	}

	/** Test API: the service staff answers feedback id, which leaves its writer an unread note. */
	public synchronized void answerFeedback(int id, String text) {
		users.answer(id, text);
	}

	/** Test API: the publisher puts out count sequels of book id (see Catalog.publishSequels). */
	public synchronized void publishSequels(int id, int count) {
		catalog.publishSequels(id, count);
	}

	/** Test API: the launches logged for the install with this mcode (az.aspx logi), null if its install was not. */
	public synchronized Integer launches(String mcode) {
		return users.launches(mcode);
	}

	/** Test API: publishes a newer (or older) release of the app. */
	public synchronized void setNewestVersion(int code, String name) {
		newestVersion = code;
		newestName = name;
	}

	public static void main(String[] args) throws Exception {
		AppServer server = start(settingPort());
		System.out.println("app server replacement listening on " + server.url());
		Thread.currentThread().join();
	}

	/** The port of the app's setting server_url (src/main/res/values/strings.xml). */
	public static int settingPort() throws IOException {
		String xml = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()),
				StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"server_url\"[^>]*>([^<]+)<").matcher(xml);
		if (!m.find())
			throw new IllegalStateException("no server_url in strings.xml");
		return URI.create(m.group(1).trim()).getPort();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			Req r = new Req();
			form(ex.getRequestURI().getRawQuery(), r);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), r);
			else
				form(body.toString("UTF-8"), r);
			String path = ex.getRequestURI().getPath();
			Object[] reply;
			synchronized (this) {
				reply = route(path, r);
			}
			byte[] out = reply == null ? "not found".getBytes(StandardCharsets.UTF_8) : (byte[]) reply[1];
			ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : (String) reply[0]);
			ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Returns {content type, bytes}, or null for an unknown path. */
	private Object[] route(String path, Req r) throws IOException {
		Matcher m;
		if ((m = Pattern.compile("/apptools/(\\w+)\\.aspx").matcher(path)).matches()) {
			Object json = act(m.group(1), r);
			return json == null ? null : new Object[] { "application/json; charset=utf-8",
					new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8) };
		}
		if ((m = Pattern.compile("/upload/book/(\\d+)/(sml|big)cover\\.jpg").matcher(path)).matches()) {
			Catalog.Book b = catalog.book(Integer.parseInt(m.group(1)));
			return b == null ? null : new Object[] { "image/jpeg", cover(b, m.group(2).equals("big")) };
		}
		if ((m = Pattern.compile("/upload/user/(\\d+)\\.jpg").matcher(path)).matches()) {
			byte[] logo = pictures.get(m.group(1));
			return logo == null ? null : new Object[] { "image/jpeg", logo };
		}
		String html = Pages.page(this, path, r);
		return html == null ? null : new Object[] { "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8) };
	}

	private Object act(String name, Req r) {
		String act = r.s("act");
		String spec = KEYS.get(name + "/" + act);
		if (spec != null) {
			StringBuilder plain = new StringBuilder();
			for (String part : spec.split(","))
				plain.append(part.equals("K") ? SALT : r.s(part));
			if (!key(plain.toString()).equals(r.s("g")))
				return st(1, "校验码错误", 0);
		}
		switch (name) {
		case "user":
			return users.act(act, r);
		case "uploadlogo":
			return users.uploadLogo(r);
		case "az":
			// ver: the newest release, its name and where to download it
			if (act.equals("ver"))
				return m("VerCode", newestVersion, "VerName", newestName, "DownUrl", url() + "download/ixrevex-" + newestName + ".apk");
			return users.install(act, r);
		case "logdb":
			return m("rows", Users.PERIODS);
		default:
			return books.act(name, act, r);
		}
	}

	/** CFun.CreateGUKey: MD5 hex of "B" + text, without leading zeros. */
	static String key(String text) {
		return md5("B" + text);
	}

	static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A ZheStatus reply. */
	static Map<String, Object> st(int status, String remark, int objCode) {
		return m("errStatus", status, "errRemark", remark, "objCode", objCode);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	/** Page p (from 1) of size items; an empty list past the end. */
	static <T> List<T> page(List<T> list, int p, int size) {
		int from = Math.max(0, (Math.max(p, 1) - 1) * size);
		return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return now().substring(0, 10);
	}

	String coverUrl(Catalog.Book b, boolean big) {
		return url() + "upload/book/" + b.id + (big ? "/bigcover.jpg" : "/smlcover.jpg");
	}

	void storeLogo(int uid, byte[] data) {
		pictures.put(String.valueOf(uid), data);
	}

	/** The placeholder cover: one solid shape in the book's own colour (square male, disc female, bar publication). */
	private byte[] cover(Catalog.Book b, boolean big) throws IOException {
		String name = b.id + (big ? "big" : "sml");
		if (!pictures.containsKey(name)) {
			int w = big ? 180 : 90, h = w * 4 / 3;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0xF2EEE6));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.getHSBColor(b.id * 0.29f % 1f, 0.6f, 0.75f));
			if (b.channel == 2)
				g.fillRect(w / 6, h / 4, w * 2 / 3, w * 2 / 3);
			else if (b.channel == 3)
				g.fillOval(w / 6, h / 4, w * 2 / 3, w * 2 / 3);
			else
				g.fillRect(w / 6, h / 8, w * 2 / 3, h * 3 / 4);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			pictures.put(name, out.toByteArray());
		}
		return pictures.get(name);
	}

	private static void form(String text, Req r) throws IOException {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head)
				continue;
			String data = part.substring(head + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename="))
				r.file = bytes;
			else
				r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
