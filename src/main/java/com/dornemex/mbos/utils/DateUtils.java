/*
 * Formats today, or today shifted by whole months, as yyyy-MM-dd text.
 */
package com.dornemex.mbos.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dates as yyyy-MM-dd text.
 */
public class DateUtils {
	private static final String PATTERN = "yyyy-MM-dd";

	public static String getNowString() {
		return new SimpleDateFormat(PATTERN).format(Calendar.getInstance().getTime());
	}

	public static String getDateAfterMonths(int months) {
		Calendar cal = Calendar.getInstance();
		// When the month is shorter, the day is clamped: Jan 31 plus 1 month gives Feb 28 or 29.
		// Negative values go back.
		cal.add(Calendar.MONTH, months);
		return new SimpleDateFormat(PATTERN).format(cal.getTime());
	}
}
