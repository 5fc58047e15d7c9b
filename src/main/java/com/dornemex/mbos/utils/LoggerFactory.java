/*
 * Passes logger lookups to LogUtil, so a null name also gives the root logger.
 */
package com.dornemex.mbos.utils;

import org.apache.log4j.Logger;

public class LoggerFactory {
	public static Logger getLogger() {
		return LogUtil.getLogger();
	}

	public static Logger getLogger(String name) {
		return LogUtil.getLogger(name);
	}
}
