/*
 * Wraps java.util.Base64: encoding gives standard padded Base64 with no line breaks, and decoding
 * uses the MIME decoder, which ignores line breaks and other non-alphabet characters.
 */
package com.dornemex.mbos.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of bytes and UTF-8 text.
 */
public class Base64 {
	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static String encodeString(String text) {
		return encodeBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeToString(String text) {
		return new String(java.util.Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
