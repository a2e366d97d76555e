package com.teldelix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on loopback that answers
 * the app's form POSTs with the envelope {ResultCode, Message, Data[, TotalCount]}. Its data lives
 * in memory (Store), seeded from stubs/server/seed.json; every reply is computed from the request
 * and the store. Each area of the contract registers its paths in its own class, and the pages it
 * hands out, made from the store when they are asked for. The pictures the store names under
 * images/ (and the level icons images/level<Level>.png) are plain PNGs of one colour each.
 *
 * Start alone: see README ("Start").
 */
public class StubServer {
	/** One action path's work; it answers the whole envelope. */
	public interface Route {
		JSONObject handle(Request request) throws Exception;
	}

	/** A page made from the store: its content for the name between prefix and suffix, or null (none). */
	public interface Page {
		byte[] make(String name, Request request) throws IOException;
	}

	/** A request's form fields (body and query) and, for a logged-in route, the caller's account. */
	public static class Request {
		public final Map<String, String> form = new HashMap<String, String>();
		public byte[] body;
		public String contentType;
		public JSONObject account;

		public String get(String key) {
			String value = form.get(key);
			return value == null ? "" : value;
		}

		/** The id of the caller's store. */
		public String storeId() {
			return account.getJSONObject("store").getString("id");
		}
	}

	public final Store store;
	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Boolean> needsLogin = new HashMap<String, Boolean>();
	private final Map<String, Page> pages = new HashMap<String, Page>();
	private final Map<String, String> pageSuffixes = new HashMap<String, String>();

	public StubServer(int port, File seed) throws IOException {
		store = new Store(seed);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		page("/images/", ".png", (name, request) -> picture(name));
		StoreArea.register(this);
		CustomerArea.register(this);
		FinanceArea.register(this);
		ReportArea.register(this);
		ProductContentArea.register(this);
		UploadArea.register(this);
		PayArea.register(this);
		UpdateArea.register(this);
		ProductArea.register(this);
		CartArea.register(this);
		AddressArea.register(this);
		OrderArea.register(this);
		MarketArea.register(this);
		MessageArea.register(this);
		DiscoverArea.register(this);
		CardArea.register(this);
		SmsArea.register(this);
		AccountArea.register(this);
		LibraryArea.register(this);
		ShopEditArea.register(this);
		MyShopArea.register(this);
		SignArea.register(this);
		WalletArea.register(this);
		PhotoArea.register(this);
		PasswordArea.register(this);
		WishArea.register(this);
		ShareOrderArea.register(this);
		VerifyArea.register(this);
		ProfileArea.register(this);
		TaskArea.register(this);
		MyOrderArea.register(this);
	}

	/** Registers a path that needs a valid token; an unknown token answers 1009. */
	public void route(String path, Route route) {
		routes.put(path.toLowerCase(), route);
		needsLogin.put(path.toLowerCase(), true);
	}

	/** Registers a path that anyone may call. */
	public void open(String path, Route route) {
		routes.put(path.toLowerCase(), route);
		needsLogin.put(path.toLowerCase(), false);
	}

	/** Serves the pages whose paths run from prefix to suffix (".html" or ".png"), each made when asked for. */
	public void page(String prefix, String suffix, Page page) {
		pages.put(prefix, page);
		pageSuffixes.put(prefix, suffix);
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL the app is to use, e.g. http://127.0.0.1:8080. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The full address of a path the store keeps ("images/a.png", "/upload/a.png"); "" stays "". */
	public String address(String path) {
		return path.isEmpty() ? "" : url() + "/" + path.replaceFirst("^/", "");
	}

	/** The path the store keeps of an address on this server (or of a path), without the leading "/". */
	public String path(String address) {
		return (address.startsWith(url()) ? address.substring(url().length()) : address).replaceFirst("^/", "");
	}

	/** A plain HTML page: a title and its lines. */
	public static byte[] html(String title, List<String> lines) {
		StringBuilder page = new StringBuilder("<html><body><h1>" + title + "</h1>");
		for (String line : lines) {
			page.append("<p>").append(line).append("</p>");
		}
		return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	public static JSONObject ok(Object data) {
		return envelope("1000", "成功", data);
	}

	public static JSONObject fail(String code, String message) {
		return envelope(code, message, null);
	}

	public static JSONObject envelope(String code, String message, Object data) {
		JSONObject reply = new JSONObject(true);
		reply.put("ResultCode", code);
		reply.put("Message", message);
		reply.put("Data", data);
		return reply;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Request request = new Request();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		request.body = readAll(exchange.getRequestBody());
		parseForm(exchange.getRequestURI().getRawQuery(), request.form);
		if (request.contentType == null || !request.contentType.startsWith("multipart/")) {
			parseForm(new String(request.body, StandardCharsets.UTF_8), request.form);
		}
		byte[] file = store.file(path);
		if (file != null) {
			send(exchange, 200, "application/octet-stream", file);
			return;
		}
		for (Map.Entry<String, Page> page : pages.entrySet()) {
			String prefix = page.getKey(), suffix = pageSuffixes.get(prefix);
			if (path.startsWith(prefix) && path.endsWith(suffix) && path.length() >= prefix.length() + suffix.length()) {
				byte[] made;
				synchronized (store) {
					made = page.getValue().make(path.substring(prefix.length(), path.length() - suffix.length()), request);
				}
				if (made != null) {
					send(exchange, 200, suffix.equals(".png") ? "image/png" : "text/html;charset=UTF-8", made);
					return;
				}
			}
		}
		Route route = routes.get(path.toLowerCase());
		if (route == null) {
			send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject reply;
		try {
			synchronized (store) {
				request.account = store.accountByToken(request.get("token"));
				if (needsLogin.get(path.toLowerCase()) && request.account == null) {
					reply = fail("1009", "登录已过期，请重新登录");
				} else {
					reply = route.handle(request);
				}
			}
		} catch (Exception e) {
			reply = fail("1001", "请求有误：" + e);
		}
		send(exchange, 200, "application/json;charset=UTF-8",
				JSON.toJSONString(reply, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue)
						.getBytes(StandardCharsets.UTF_8));
	}

	/** A picture the store names, or a level icon: one colour, from its name. */
	private byte[] picture(String name) throws IOException {
		String json = store.data.toJSONString(), named = "images/" + name + ".png\"";
		boolean level = name.startsWith("level") && store.find("storeLevels", "Level", name.substring(5)) != null;
		if (!level && !json.contains("\"" + named) && !json.contains("\"/" + named)) {
			return null;
		}
		BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		int colour = name.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 60; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					form.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Starts the stand-in alone: java ... com.teldelix.stub.StubServer [port]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = new StubServer(port, new File("stubs/server/seed.json")).start();
		System.out.println("backend stand-in listening on " + server.url());
	}
}
