/*
 * A stand-in for the SSO server, which can't be had here: it is not the product's server, only enough of one
 * for OpAgent and the example to run against on this machine. There is no user store; login.do signs in
 * whoever it is given and keeps the sessions it issues in memory. Tokens are made with the project's own
 * OnepassCipher and the same conf/, so what it encrypts the agent decrypts.
 */
import com.lanvalia.onepass.OnepassCipher;
import com.lanvalia.onepass.cipher.util.ByteUtils;
import com.lanvalia.onepass.cipher.util.OnepassUtil;
import com.lanvalia.onepass.cipher.util.UiUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SsoServerStub {
	private static final String[] USER_FIELDS = {"onepassid", "secvalue", "empnumber", "groupid"};
	private static final OnepassCipher CIPHER = new OnepassCipher("");
	private static final SecureRandom RANDOM = new SecureRandom();
	// sMatePTK and eMateUTK -> {onepassid, secvalue, empnumber, groupid, sMatePTK, eMateUTK}
	private static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sso/login.do", SsoServerStub::login);
		server.createContext("/sso/cookAuthentic.do", exchange -> authentic(exchange, "sMatePTK"));
		server.createContext("/sso/authentic.do", exchange -> authentic(exchange, "eMateUTK"));
		server.createContext("/sso/logout.do", SsoServerStub::logout);
		server.start();
		System.out.println("SSO server stand-in on http://127.0.0.1:" + port + "/sso/");
	}

	private static void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		if (form.getOrDefault("onepassid", "").isEmpty()) {
			StringBuffer page = new StringBuffer("<form action=\"login.do\">");
			for (String field : USER_FIELDS) {
				page.append(field).append(" <input name=\"").append(field).append("\"><br>");
			}
			answer(exchange, 200, "text/html", page.append("<button>Login</button></form>").toString());
			return;
		}
		String[] user = new String[6];
		for (int i = 0; i < 4; i++) {
			user[i] = form.getOrDefault(USER_FIELDS[i], "");
		}
		String serverIp = exchange.getLocalAddress().getAddress().getHostAddress();
		user[4] = random(16);
		user[5] = random(20) + serverIp.substring(serverIp.lastIndexOf('.') + 1);
		SESSIONS.put(user[4], user);
		SESSIONS.put(user[5], user);

		String fields = new StringBuffer(OnepassUtil.fGetDateTime()).append("|").append(String.join("|", user[0], user[1], user[2], user[3]))
				.append("|").append(exchange.getRemoteAddress().getAddress().getHostAddress()).toString();
		String eMatePTK = CIPHER.xCipher(fields + "|" + UiUtils.encrypt_sha1(fields), "E");

		exchange.getResponseHeaders().add("Set-Cookie", "sMatePTK=" + user[4] + "; Path=/");
		exchange.getResponseHeaders().add("Set-Cookie", "onepassid=" + URLEncoder.encode(user[0], StandardCharsets.UTF_8) + "; Path=/");
		answer(exchange, 200, "text/plain", "signed in " + user[0] + "\nsMatePTK=" + user[4] + "\neMateUTK=" + user[5] + "\neMatePTK=" + eMatePTK + "\n");
	}

	private static void authentic(HttpExchange exchange, String tokenName) throws IOException {
		String token = form(exchange).get(tokenName);
		String[] user = token == null ? null : SESSIONS.get(token);
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><userInfo>");
		if (user == null) {
			element(xml, "ssomessage", "unknown " + tokenName);
		} else {
			for (int i = 0; i < 4; i++) {
				element(xml, USER_FIELDS[i], user[i]);
			}
		}
		answer(exchange, 200, "text/xml", xml.append("</userInfo></result>").toString());
	}

	private static void logout(HttpExchange exchange) throws IOException {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
			if (cookie.startsWith("sMatePTK=")) {
				String[] user = SESSIONS.remove(cookie.substring(9));
				if (user != null) {
					SESSIONS.remove(user[5]);
				}
			}
		}
		exchange.getResponseHeaders().add("Set-Cookie", "sMatePTK=; Path=/; Max-Age=0");
		exchange.getResponseHeaders().add("Set-Cookie", "onepassid=; Path=/; Max-Age=0");
		answer(exchange, 200, "text/plain", "signed out\n");
	}

	private static void element(StringBuffer xml, String name, String value) {
		xml.append("<").append(name).append(">").append(CIPHER.xCipher(value, "E")).append("</").append(name).append(">");
	}

	private static String random(int bytes) {
		byte[] value = new byte[bytes];
		RANDOM.nextBytes(value);
		return ByteUtils.toHexString(value);
	}

	// the query string and, for a POST, the form body
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
