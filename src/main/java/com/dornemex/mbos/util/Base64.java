package com.dornemex.mbos.util;

/**
 * Base64 of UTF-8 text and of bytes, beside com.dornemex.mbos.utils.Base64, which it delegates to.
 */
public class Base64 {
	public static String encodeString(String text) {
		return text == null ? null : com.dornemex.mbos.utils.Base64.encodeBytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static String decodeToString(String text) {
		return text == null ? null : com.dornemex.mbos.utils.Base64.decodeToString(text);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
