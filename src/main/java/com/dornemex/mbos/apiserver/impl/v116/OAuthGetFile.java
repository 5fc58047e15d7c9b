/*
 * Builds a signed OAuth 1.0 POST and returns the response body as bytes. post gathers the oauth_*
 * values in sorted key order, has signature sign them together with the request parameters, then
 * sends those values as the Authorization header and the parameters as a form body. form and
 * encode produce the same encoding for the signature base string, the header and the body, so all
 * three agree.
 */
package com.dornemex.mbos.apiserver.impl.v116;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 私有云文件接口: an OAuth 1.0 signed POST (always HMAC-SHA1, whatever method is named) whose answer is the
 * file content.
 */
public class OAuthGetFile {

	public static byte[] post(String consumerKey, String consumerSecret, String signatureMethod, long timestamp, String nonce,
			float version, String token, String tokenSecret, String verifier, String url, String realm,
			Map<String, String> parameters, long timeout) throws Exception {
		// The TreeMap keeps keys sorted, so the header lists them in key order.
		Map<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_consumer_key", consumerKey);
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", String.valueOf(timestamp));
		oauth.put("oauth_nonce", nonce);
		oauth.put("oauth_version", String.valueOf(version));
		if (token != null) oauth.put("oauth_token", token);
		if (verifier != null) oauth.put("oauth_verifier", verifier);
		// The signature covers the oauth_* values plus the request parameters, but only oauth_* go
		// in the header; on a shared key the request parameter wins.
		Map<String, String> all = new TreeMap<String, String>(oauth);
		all.putAll(parameters);
		oauth.put("oauth_signature", signature("POST", url, all, consumerSecret, tokenSecret));

		StringBuilder header = new StringBuilder("OAuth ");
		if (realm != null) header.append("realm=\"").append(encode(realm)).append("\", ");
		for (Map.Entry<String, String> e : oauth.entrySet())
			header.append(e.getKey()).append("=\"").append(encode(e.getValue())).append("\", ");
		// The oauth map always holds the five fixed entries, so there is always a trailing ", " to
		// cut.
		header.setLength(header.length() - 2);

		HttpURLConnection cn = (HttpURLConnection) new URL(url).openConnection();
		cn.setRequestMethod("POST");
		cn.setDoOutput(true);
		// A timeout of zero or less keeps the connection's default timeouts.
		if (timeout > 0) {
			cn.setConnectTimeout((int) timeout);
			cn.setReadTimeout((int) timeout);
		}
		cn.setRequestProperty("Authorization", header.toString());
		cn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
		OutputStream out = cn.getOutputStream();
		out.write(form(parameters).getBytes("UTF-8"));
		out.close();
		// Any status other than 200, including other 2xx codes, ends in an exception.
		if (cn.getResponseCode() != 200)
			throw new Exception("getFile: HTTP " + cn.getResponseCode());
		InputStream in = cn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			data.write(buf, 0, n);
		in.close();
		return data.toByteArray();
		} finally {
			cn.disconnect();
		}
	}

	/** The OAuth 1.0 signature (HMAC-SHA1, Base64) of a request with the given parameters (oauth_* included). */
	public static String signature(String method, String url, Map<String, String> params, String consumerSecret, String tokenSecret)
			throws Exception {
		// The method is upper-cased ("post" becomes "POST"), and the parameters are re-sorted
		// before they are joined.
		String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(form(new TreeMap<String, String>(params)));
		Mac mac = Mac.getInstance("HmacSHA1");
		// A null token secret leaves the key as the encoded consumer secret followed by "&".
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
	}

	private static String form(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		return sb.toString();
	}

	private static String encode(String s) throws Exception {
		// "a b*~" becomes "a%20b%2A~", the percent-encoding OAuth signing expects.
		return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
