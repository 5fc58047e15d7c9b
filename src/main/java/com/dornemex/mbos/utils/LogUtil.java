/*
 * Hands out log4j loggers and treats a null name as the root logger.
 */
package com.dornemex.mbos.utils;

import org.apache.log4j.Logger;

public class LogUtil {
	public static Logger getLogger() {
		return Logger.getRootLogger();
	}

	public static Logger getLogger(String name) {
		return name == null ? Logger.getRootLogger() : Logger.getLogger(name);
	}
}
