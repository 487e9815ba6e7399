/*
 * Serves a page guarded by OpAgent and an application logout. Each GET to the root rereads the
 * agent settings from config.properties through agent PropertyLoad and builds an OpAgent. It then
 * shows either the user fields or the result code and error with a login link. /logout clears the
 * session through op_AppLogout and links to the SSO logout address kept in the session.
 */
package com.lanvalia.onepass.example;

import com.lanvalia.onepass.agent.OpAgent;
import com.lanvalia.onepass.agent.util.PropertyLoad;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 예제 웹 애플리케이션: "/" 는 OpAgent 로 보호된 페이지, "/logout" 은 애플리케이션 로그아웃.
 */
@WebServlet(urlPatterns = {"", "/logout"})
public class ExampleServlet extends HttpServlet {
	// Every key here must exist in config.properties, since agent PropertyLoad.getProperty throws
	// on a missing one and the request ends in a ServletException.
	private static final String[] CONFIG_KEYS = {"sso.server.url", "sso.server.ip", "sso.server.port", "sso.server.context",
			"sso.server.login.url", "sso.server.logout.url", "sso.client.login", "login.view.eMateApps", "apps.login.url",
			"apps.logout.url", "app.ptk.use", "validate.request.timeout"};

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();

		if ("/logout".equals(request.getServletPath())) {
			// Read before op_AppLogout, which removes _logoutURL_ from the session.
			String ssoLogoutUrl = (String) request.getSession().getAttribute("_logoutURL_");
			OpAgent.op_AppLogout(request);
			out.println("<p>Signed out of the application.</p><a href=\"" + ssoLogoutUrl + "\">Sign out of SSO</a>");
			return;
		}

		try {
			HashMap configMap = new HashMap();
			for (int i = 0; i < CONFIG_KEYS.length; i++) {
				configMap.put(CONFIG_KEYS[i], PropertyLoad.getProperty(CONFIG_KEYS[i]));
			}
			OpAgent agent = new OpAgent(request, response, configMap);
			int result = agent.op_SsoValidate();
			if (result == OpAgent.OP_OK) {
				out.println("<p>user: " + agent.op_uId + "<br>employee number: " + agent.op_empNumber + "<br>group: "
						+ agent.op_groupId + "</p><a href=\"logout\">Logout</a>");
			} else {
				out.println("<p>code: " + result + "<br>error: " + agent.getError() + "</p><a href=\"" + agent.getLoginURL() + "\">Login</a>");
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
