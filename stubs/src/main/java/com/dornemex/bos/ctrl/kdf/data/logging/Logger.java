// Stand-in for the ERP host: the host's static logger (the client framework's error log), written to log4j.
package com.dornemex.bos.ctrl.kdf.data.logging;

public class Logger {
	public static void error(Throwable t) {
		org.apache.log4j.Logger.getLogger(Logger.class).error(t.getMessage(), t);
	}

	public static void error(Throwable t, String message) {
		org.apache.log4j.Logger.getLogger(Logger.class).error(message, t);
	}
}
