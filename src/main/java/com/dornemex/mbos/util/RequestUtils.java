/*
 * Copies the request's parameters into a plain map of name to value.
 */
package com.dornemex.mbos.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** Reading request parameters. */
public class RequestUtils {

	/** Each parameter name with its (first) value. */
	public static Map<String, String> getParamMap(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// getParameter gives only the first value of a repeated parameter, so later values are
			// dropped.
			map.put(name, request.getParameter(name));
		}
		return map;
	}
}
