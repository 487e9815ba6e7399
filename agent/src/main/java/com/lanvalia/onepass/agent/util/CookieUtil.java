/*
 * Returns the value of the first cookie whose name equals the given one exactly, or null when the
 * request sends no cookies or none match.
 */
package com.lanvalia.onepass.agent.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {

	/**
	 * 요청 쿠키 값, 없으면 null
	 */
	public String getCookieValue(HttpServletRequest request, HttpServletResponse response, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (name.equals(cookies[i].getName())) {
					return cookies[i].getValue();
				}
			}
		}
		return null;
	}
}
