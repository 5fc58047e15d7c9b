// Stand-in for the ERP host: string helpers.
package com.dornemex.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String cnulls(Object o) {
		return o == null ? "" : o.toString();
	}

	/** Splits at each occurrence of the literal separator. */
	public static String[] split(String s, String separator) {
		if (s == null)
			return null;
		List<String> parts = new ArrayList<String>();
		int from = 0, pos;
		while ((pos = s.indexOf(separator, from)) >= 0) {
			parts.add(s.substring(from, pos));
			from = pos + separator.length();
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[parts.size()]);
	}

	public static String arrayToString(Object[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static String byteArrayToString(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}
}
