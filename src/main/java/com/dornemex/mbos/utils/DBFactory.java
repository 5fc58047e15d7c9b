package com.dornemex.mbos.utils;

/**
 * Hands out the DB of a named configuration ("<DB config dir>/<name>.properties").
 */
public class DBFactory {
	public static DB getDBUtil() {
		return getDBUtil("default");
	}

	public static DB getDBUtil(String name) {
		return DBUtils.getInstance(name);
	}
}
