/*
 * Stand-in for the app lock's backend server, so that the app can be tried on this machine.
 * It answers the app's requests (POST index.php?mod=applock&act=..., form-encoded UTF-8, answered
 * with {"ret": n}) from the mailbox bindings it keeps while it runs, prints each mail it would
 * send and each feedback it gets, and serves the white-list page and the update package.
 *
 * Run:  java stubs/server/AppLockServer.java PORT [VERSIONCODE]
 * VERSIONCODE is the version the server offers (0 when left out): checkupdate answers 1 when it
 * is newer than the version code the app posts. Point the app at it with
 * -Dapplock.server=http://127.0.0.1:PORT/
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppLockServer {

	static final String WHITE_PAGE = "<html><head><meta charset=\"utf-8\"><title>白名单设置</title></head><body>"
			+ "<h3>小米手机白名单设置</h3>"
			+ "<p>1. 安全中心 → 授权管理 → 自启动管理：允许应用锁自启动。</p>"
			+ "<p>2. 设置 → 电量和性能 → 神隐模式：把应用锁设为无限制。</p>"
			+ "<p>3. 最近任务中下拉应用锁，把它锁定，清理时不会被关闭。</p>"
			+ "</body></html>";

	// mailbox -> the plain gesture pattern the app sent with it
	static final Map<String, String> passwords = new HashMap<>();
	static int versionCode;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		versionCode = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		// Bound to loopback, so only this machine can reach it. A backlog of 0 takes the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AppLockServer::handle);
		server.start();
		System.out.println("listening on http://127.0.0.1:" + port + "/, offering version code " + versionCode);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/index.php")) {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A missing or unknown act gives null and falls through to the 404 below.
			Integer ret = answer(query.get("act"), form);
			if (ret != null) {
				send(exchange, "application/json", ("{\"ret\":" + ret + "}").getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else if (path.equals("/whitelist.html")) {
			send(exchange, "text/html; charset=utf-8", WHITE_PAGE.getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.endsWith(".apk")) {
			// no real package is at hand: the bytes only name the version offered
			send(exchange, "application/vnd.android.package-archive",
					("update package, version code " + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
			return;
		}
		// A length of -1 sends the headers with no body.
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	/**
	 * Synchronized because the bindings map is read and changed only here.
	 */
	static synchronized Integer answer(String act, Map<String, String> form) {
		String email = form.getOrDefault("email", "");
		if (act == null) {
			return null;
		}
		switch (act) {
		case "checkupdate":
			try {
				// With server 12 and app 11 the answer is 1; with equal codes it is 0. A missing
				// or non-numeric code throws NumberFormatException and gives 999.
				return versionCode > Integer.parseInt(form.get("versioncode")) ? 1 : 0;
			} catch (NumberFormatException e) {
				return 999;
			}
		case "forgetpass":
			if (!passwords.containsKey(email)) {
				return 999;
			}
			mail(email, "找回密码", "您的手势密码为：" + passwords.get(email));
			return 1;
		case "bindemail":
			String plainpass = form.getOrDefault("plainpass", "");
			// A mailbox that is already bound gives 999 before the empty check, so a binding is
			// never overwritten. Empty fields are never stored either, so a request without an
			// email finds no binding.
			if (passwords.containsKey(email)) {
				return 999;
			}
			if (email.isEmpty() || plainpass.isEmpty()) {
				return -2;
			}
			passwords.put(email, plainpass);
			mail(email, "邮箱绑定成功", "您的手势密码为：" + plainpass);
			return 1;
		case "unbindemail":
			if (passwords.remove(email) == null) {
				return 999;
			}
			mail(email, "邮箱已解绑", "此邮箱已不再用于找回应用锁密码");
			return 1;
		case "uploadpass":
			String newpass = form.getOrDefault("newpass", "");
			// Only an existing binding can be changed, and no mail is sent for it.
			if (!passwords.containsKey(email) || newpass.isEmpty()) {
				return 999;
			}
			passwords.put(email, newpass);
			return 1;
		case "feedback":
			String content = form.getOrDefault("content", "");
			if (content.isEmpty()) {
				return 999;
			}
			System.out.println("feedback (qq " + form.getOrDefault("qq", "") + "): " + content);
			return 1;
		default:
			return null;
		}
	}

	static void mail(String to, String subject, String body) {
		System.out.println("mail to " + to + ": " + subject + " / " + body);
	}

	static Map<String, String> parse(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return values;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			// A pair without '=' gets an empty value. A later duplicate name replaces an earlier
			// one: "a=1&a=2" gives 2.
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// The length counts bytes, not characters; each of the Chinese characters on the page
		// takes three bytes in UTF-8.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
