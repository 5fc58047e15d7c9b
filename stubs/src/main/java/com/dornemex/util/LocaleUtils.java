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

	public static final Locale locale_l1 = new Locale("en", "US");
	public static final Locale locale_l2 = new Locale("zh", "CN");
	public static final Locale locale_l3 = new Locale("zh", "TW");

	/** The suffix under which a value for the locale is kept (_l1, _l2, _l3). */
	public static String suffix(Locale locale) {
		return locale_l1.equals(locale) ? "_l1" : locale_l3.equals(locale) ? "_l3" : "_l2";
	}
}
