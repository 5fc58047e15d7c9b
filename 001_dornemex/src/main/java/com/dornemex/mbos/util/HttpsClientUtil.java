package com.dornemex.mbos.util;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP(S) calls to the outside sign-in services: GET, and POST with the parameters as a JSON body.
 * The answer body is returned as text.
 */
public class HttpsClientUtil {

	public static String httpsGet(String url) throws IOException {
		return httpsGet(url, null);
	}

	public static String httpsGet(String url, Map<String, String> headers) throws IOException {
		return send("GET", url, headers, null);
	}

	public static String httpsPost(String url, Map<String, String> headers, Map<String, Object> params)
			throws IOException {
		return send("POST", url, headers, params == null ? "{}" : JSON.toJSONString(params));
	}

	private static String send(String method, String url, Map<String, String> headers, String body)
			throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet())
				con.setRequestProperty(h.getKey(), h.getValue());
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
		}
		return new String(buf.toByteArray(), "UTF-8");
	}
}
