package com.dornemex.mbos.ende;

/**
 * Keys for EndeFactory lookup. HashMap matching is case-sensitive, so the exact string must be
 * used.
 */
public interface Mode {
	public final static String SQL_REPLACE1 = "SQLREPLACE1";
	public final static String BASE64 = "BASE64";
}
