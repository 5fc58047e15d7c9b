// Stand-in for the ERP host: the client framework's error log, written to log4j.
package com.dornemex.bos.ctrl.kdf.data.logging;

public class Logger {
	private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(Logger.class);

	public static void error(Throwable t, String message) {
		LOG.error(message, t);
	}
}
