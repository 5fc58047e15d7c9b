// Stand-in for the ERP host: locale from its string form (e.g. en_US).
package com.dornemex.util;

import java.util.Locale;

public class LocaleUtils {
	public static Locale getLocale(String s) {
		String[] p = s.split("_", 3);
		if (p.length == 1)
			return new Locale(p[0]);
		if (p.length == 2)
			return new Locale(p[0], p[1]);
		return new Locale(p[0], p[1], p[2]);
	}
}
