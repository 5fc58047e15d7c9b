/*
 * Builds the nonce and the SHA-1 signature a dd.config call carries; sign concatenates the four
 * values in a fixed key order, hashes the UTF-8 bytes and returns lowercase hex.
 */
package com.dornemex.mbos.dingtalk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 钉钉JSAPI鉴权(dd.config)签名: SHA-1 over "jsapi_ticket=...&noncestr=...&timestamp=...&url=...", in hex.
 */
public class DdConfigSign {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 生成指定长度的随机字符串(字母和数字) */
	public static String getRandomStr(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 letters and digits; a length of 0
			// gives an empty string.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** 生成签名 */
	public static String sign(String ticket, String nonceStr, long timeStamp, String url) throws NoSuchAlgorithmException {
		String plain = "jsapi_ticket=" + ticket + "&noncestr=" + nonceStr + "&timestamp=" + timeStamp + "&url=" + url;
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Two hex digits per byte, e.g. -1 gives "ff" and 10 gives "0a", so the 20-byte digest
			// becomes 40 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
