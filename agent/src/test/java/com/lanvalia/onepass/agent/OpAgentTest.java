/*
 * Runs OpAgent against an in-process HTTP double of the SSO server on a free loopback port, using
 * Spring mock requests and a fresh config map per test. The double records the path and body of
 * each call. It replies with the status and body the test last set, usually a userInfo XML whose
 * values are encrypted with OnepassCipher.xCipher and expected back from the agent in plain form.
 * The tests cover a login already in the session, no token, point tokens checked without the
 * server, sMatePTK and eMateUTK checked by the server, server failures, and application logout.
 */
package com.lanvalia.onepass.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvalia.onepass.OnepassCipher;
import com.lanvalia.onepass.cipher.util.OnepassUtil;
import com.lanvalia.onepass.cipher.util.UiUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class OpAgentTest {
	private static final OnepassCipher CIPHER = new OnepassCipher("");
	private static HttpServer server;
	// what the SSO server double saw and answers
	private static String seenPath, seenBody;
	/**
	 * Shared by all tests and kept between them, so each test that reaches the double sets answer
	 * and status first, mostly through answerUser.
	 */
	private static int status;
	private static String answer;

	@BeforeClass
	public static void startSsoServer() throws Exception {
		// Port 0 lets the system choose a free port; config() reads it back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler serves every path under /sso/, so the server-check tests tell
		// cookAuthentic.do from authentic.do by seenPath.
		server.createContext("/sso/", exchange -> {
			seenPath = exchange.getRequestURI().getPath();
			seenBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopSsoServer() {
		server.stop(0);
	}

	/**
	 * Takes name and value pairs, so the count must be even: ("onepassid", "user1") gives an
	 * onepassid element holding xCipher("user1", "E") inside result and userInfo. It also resets
	 * status to 200, undoing a 500 left by an earlier test.
	 */
	private static void answerUser(String... namesAndValues) {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?><result><userInfo>");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			xml.append("<").append(namesAndValues[i]).append(">").append(CIPHER.xCipher(namesAndValues[i + 1], "E")).append("</").append(namesAndValues[i]).append(">");
		}
		answer = xml.append("</userInfo></result>").toString();
		status = 200;
	}

	/**
	 * A new map on each call lets a test change one key without affecting the others; the URL and
	 * port follow the port the double was given.
	 */
	private static HashMap config() {
		HashMap config = new HashMap();
		config.put("sso.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/sso/");
		config.put("sso.server.ip", "http://127.0.0");
		config.put("sso.server.port", String.valueOf(server.getAddress().getPort()));
		config.put("sso.server.context", "sso");
		config.put("sso.server.login.url", "login.do");
		config.put("sso.server.logout.url", "logout.do");
		// With N the expected login and logout URLs point at the SSO server; with Y they are
		// apps.login.url and apps.logout.url, as the second test checks.
		config.put("sso.client.login", "N");
		config.put("login.view.eMateApps", "app");
		config.put("apps.login.url", "/app/login");
		config.put("apps.logout.url", "/app/logout");
		config.put("app.ptk.use", "N");
		return config;
	}

	private static MockHttpServletRequest request() {
		// Its path /app/page is what the expected login and logout URLs carry as redURL.
		return new MockHttpServletRequest("GET", "/app/page");
	}

	private static OpAgent agent(MockHttpServletRequest request, HashMap config) {
		return new OpAgent(request, new MockHttpServletResponse(), config);
	}

	/**
	 * Checks both the agent's public fields and the four session attributes it is expected to
	 * fill.
	 */
	private static void assertUserInSession(OpAgent agent, HttpSession session) {
		assertEquals("user1", agent.op_uId);
		assertEquals("secret", agent.op_passwd);
		assertEquals("E001", agent.op_empNumber);
		assertEquals("G01", agent.op_groupId);
		assertEquals("user1", session.getAttribute("_onepassid_"));
		assertEquals("secret", session.getAttribute("_secvalue_"));
		assertEquals("E001", session.getAttribute("_empnumber_"));
		assertEquals("G01", session.getAttribute("_groupid_"));
	}

	@Test
	public void loginInSessionGivesOkWithItsFields() throws Exception {
		MockHttpServletRequest request = request();
		HttpSession session = request.getSession();
		session.setAttribute("_onepassid_", "user1");
		session.setAttribute("_secvalue_", "secret");
		session.setAttribute("_empnumber_", "E001");
		session.setAttribute("_groupid_", "G01");
		OpAgent agent = agent(request, config());
		assertEquals(OpAgent.OP_OK, agent.op_SsoValidate());
		assertUserInSession(agent, session);
	}

	@Test
	public void noTokenGives1004AndTheLoginUrlsFollowSsoClientLogin() throws Exception {
		MockHttpServletRequest request = request();
		OpAgent agent = agent(request, config());
		assertEquals(OpAgent.OP_ERR_NO_AUTH_TOKEN, agent.op_SsoValidate());
		String ssoUrl = (String) config().get("sso.server.url");
		assertEquals(ssoUrl + "login.do?eMateApps=app&redURL=/app/page", agent.getLoginURL());
		assertEquals(ssoUrl + "logout.do?eMateApps=app&redURL=/app/page", agent.getLogoutURL());
		// The logout URL is also expected in the session, where ExampleServlet reads it for its
		// logout link.
		assertEquals(agent.getLogoutURL(), request.getSession().getAttribute("_logoutURL_"));

		HashMap config = config();
		config.put("sso.client.login", "Y");
		agent = agent(request(), config);
		assertEquals(OpAgent.OP_ERR_NO_AUTH_TOKEN, agent.op_SsoValidate());
		assertEquals("/app/login", agent.getLoginURL());
		assertEquals("/app/logout", agent.getLogoutURL());
	}

	@Test
	public void pointTokenIsValidatedLocally() throws Exception {
		// Fields in the order OnepassCipher checks them: issue time, ID, password, employee
		// number, group, IP; their SHA-1 is appended as the seventh field before encryption.
		String fields = OnepassUtil.fGetDateTime() + "|user1|secret|E001|G01|127.0.0.1";
		MockHttpServletRequest request = request();
		request.addParameter("usePTK", "Y");
		request.addParameter("eMatePTK", CIPHER.xCipher(fields + "|" + UiUtils.encrypt_sha1(fields), "E"));
		OpAgent agent = agent(request, config());
		assertEquals(OpAgent.OP_OK, agent.op_SsoValidate());
		assertUserInSession(agent, request.getSession());

		request = request();
		request.addParameter("usePTK", "Y");
		// Not a decryptable token, so the error text should end with OnepassCipher's
		// TOKEN_VARIFY_ERROR.
		request.addParameter("eMatePTK", "0123abcd");
		agent = agent(request, config());
		assertEquals(OpAgent.OP_ERR_INVALID_AUTH_TOKEN, agent.op_SsoValidate());
		assertTrue(agent.getError().endsWith("ERROR CODE=" + UiUtils.TOKEN_VARIFY_ERROR));

		// With app.ptk.use set to Y, an sMatePTK given as a request parameter is expected to count
		// as no token.
		HashMap config = config();
		config.put("app.ptk.use", "Y");
		request = request();
		request.addParameter("sMatePTK", "some-session");
		assertEquals(OpAgent.OP_ERR_NO_AUTH_TOKEN, agent(request, config).op_SsoValidate());
	}

	@Test
	public void sMatePTKCookieIsValidatedByTheServer() throws Exception {
		answerUser("onepassid", "user1", "secvalue", "secret", "empnumber", "E001", "groupid", "G01");
		MockHttpServletRequest request = request();
		// The session id arrives as a cookie, and the double should find it in the request body
		// sent to cookAuthentic.do.
		request.setCookies(new Cookie("sMatePTK", "session-1"), new Cookie("onepassid", "user1"));
		OpAgent agent = agent(request, config());
		assertEquals(OpAgent.OP_OK, agent.op_SsoValidate());
		assertEquals("/sso/cookAuthentic.do", seenPath);
		assertTrue(seenBody.contains("sMatePTK=session-1"));
		assertUserInSession(agent, request.getSession());
	}

	@Test
	public void eMateUTKIsValidatedAtTheAddressItNames() throws Exception {
		answerUser("onepassid", "user1", "secvalue", "secret", "empnumber", "E001", "groupid", "G01");
		MockHttpServletRequest request = request();
		// Shaped like SsoServerStub's eMateUTK: 40 hex digits, then the last part of the server
		// address, here 1 for 127.0.0.1.
		request.addParameter("eMateUTK", "0123456789012345678901234567890123456789" + "1");
		OpAgent agent = agent(request, config());
		assertEquals(OpAgent.OP_OK, agent.op_SsoValidate());
		assertEquals("/sso/authentic.do", seenPath);
		assertUserInSession(agent, request.getSession());
	}

	@Test
	public void serverFailuresGiveTheirCodes() throws Exception {
		// Status 200 but only an ssomessage, so the agent is expected to report a parse failure
		// that carries the decrypted message.
		answerUser("ssomessage", "session expired");
		MockHttpServletRequest request = request();
		request.addParameter("sMatePTK", "session-2");
		OpAgent agent = agent(request, config());
		assertEquals(OpAgent.OP_ERR_XML_PARSING_FAILED, agent.op_SsoValidate());
		assertEquals("_ssomessage_ -> session expired", agent.getError());

		status = 500;
		assertEquals(OpAgent.OP_ERR_HTTP_COMM_ERR, agent(request, config()).op_SsoValidate());

		HashMap config = config();
		// An address where the test expects nothing to answer; a failed connection gives the same
		// code as a 500.
		config.put("sso.server.url", "http://127.0.0.1:1/sso/");
		assertEquals(OpAgent.OP_ERR_HTTP_COMM_ERR, agent(request, config).op_SsoValidate());

		request = request();
		request.addParameter("eMateUTK", "short-token");
		// An eMateUTK too short for that form gives plain OP_ERR.
		assertEquals(OpAgent.OP_ERR, agent(request, config()).op_SsoValidate());
	}

	@Test
	public void appLogoutClearsTheSession() {
		MockHttpServletRequest request = request();
		request.getSession().setAttribute("_onepassid_", "user1");
		request.getSession().setAttribute("_logoutURL_", "http://sso/logout.do");
		// Static and needs only the request; it should remove both the user ID and _logoutURL_
		// from the session.
		OpAgent.op_AppLogout(request);
		assertNull(request.getSession().getAttribute("_onepassid_"));
		assertNull(request.getSession().getAttribute("_logoutURL_"));
	}
}
