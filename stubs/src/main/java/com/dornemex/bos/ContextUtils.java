// Stand-in for the ERP host: per-thread locale of the running call.
package com.dornemex.bos;

import java.util.Locale;

public class ContextUtils {
	private static final ThreadLocal<Locale> threadLocale = new ThreadLocal<Locale>();
	private static final ThreadLocal<Locale> envLocale = new ThreadLocal<Locale>();

	public static void setLocaleToThread(Locale locale) {
		threadLocale.set(locale);
	}

	public static void setLocaleToEnv(Locale locale) {
		envLocale.set(locale);
	}
}
