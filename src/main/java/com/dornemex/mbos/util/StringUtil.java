/*
 * Static string helpers: charset re-decoding, URL encoding and decoding, emptiness checks,
 * replacement, Base64 conversion, and a segment extractor for text separated by !. Most return
 * null for null input, and they log or print encoding errors instead of throwing.
 */
package com.dornemex.mbos.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class StringUtil {

	private static Logger logger = Logger.getLogger(StringUtil.class.getName());

	@SuppressWarnings("unused")
	private StringUtil() {

	}

	/**
	 * String转换编码 由ISO-8859-1 转UTF-8
	 * 
	 * @param source
	 * @return
	 */
	public static String stringChangeCode(String source) {
		// Re-reads the text's ISO-8859-1 bytes as UTF-8, so UTF-8 bytes that were decoded as
		// Latin-1 become readable again.
		return stringChangeCode(source, "ISO-8859-1", "UTF-8");
	}

	/**
	 * 字符串转换编码
	 * 
	 * @param source
	 * @param sourceCharSet
	 * @param targetCharSet
	 * @return
	 */
	private static String stringChangeCode(String source, String sourceCharSet, String targetCharSet) {
		if (source == null) {
			return null;
		}

		String targetStr = null;
		try {
			// For an unknown charset the error is printed and null is returned.
			targetStr = new String(source.getBytes(sourceCharSet), targetCharSet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return targetStr;
	}

	/**
	 * leve 0 returns str unchanged. leve 1 returns the part after the last ! when trueL is above
	 * 2, and the part before it otherwise. Any other leve first drops the last segment and then
	 * applies leve 1. For example, a!b!c with leve 2 and trueL 3 gives b. A str with no ! throws
	 * StringIndexOutOfBoundsException in the before-the-! cases.
	 */
	public static String getN(String str, int leve, int trueL) {
		String last = "";
		if (leve == 1) {
			if (trueL > 2) {
				last = str.substring(str.lastIndexOf("!") + 1);
			} else {
				last = str.substring(0, str.lastIndexOf("!"));
			}
		} else if (leve == 0) {
			last = str;
		} else {
			last = str.substring(0, str.lastIndexOf("!"));
			last = getN(last, 1, trueL);
		}
		return last;
	}

	/**
	 * URLEncoder.encode，UTF-8编码
	 * 
	 * @param s
	 * @return
	 */
	public static String encoder(String s) {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			logger.error("字符串转UTF-8编码报错");
		}
		// If encoding fails, the error is logged and the input is returned unchanged.
		return s;
	}

	/**
	 * URLEncoder.encode，codeType
	 * 
	 * @param s
	 * @param codeType
	 * @return
	 */
	public static String encoder(String s, String codeType) {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, codeType);
		} catch (UnsupportedEncodingException e) {
			logger.error("字符串转" + codeType + "编码报错", e);
		}
		return s;
	}

	public static String decoder(String s) {
		if (s == null)
			return null;
		// The one-argument URLDecoder.decode decodes with the platform default charset.
		return URLDecoder.decode(s);
	}

	public static boolean isEmpty(String str) {
		if ((str == null) || (str.length() == 0)) {
			return true;
		}
		return false;
	}

	public static boolean isNotEmpty(String str) {
		if ((str != null) && (str.length() > 0)) {
			return true;
		}
		return false;
	}

	public static String replace(String text, String repl, String with) {
		// A null repl or with leaves text untouched. A null text with both set throws
		// NullPointerException.
		if ((repl != null) && (with != null))
			text = text.replace(repl, with);
		return text;
	}

	/**
	 * 从byte 转为 base64
	 * 
	 * @param data
	 * @return
	 */
	public static String getBase64FromByte(byte[] data) {
		String res = null;
		try {
			res = new String(org.apache.commons.codec.binary.Base64.encodeBase64(data), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 从base64 转 byte
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] getByteFromBase64(String str) {
		byte[] data = null;
		try {
			// A null str throws NullPointerException here, since only the encoding exception is
			// caught.
			data = org.apache.commons.codec.binary.Base64.decodeBase64(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}
}
