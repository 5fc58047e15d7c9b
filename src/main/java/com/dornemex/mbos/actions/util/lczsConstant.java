package com.dornemex.mbos.actions.util;

import java.security.MessageDigest;

/**
 * Workflow assistant (lczs) helpers: the approval mark of a page is the MD5 of its path and name.
 */
public class lczsConstant {

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String toMD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
