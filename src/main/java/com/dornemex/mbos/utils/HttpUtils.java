/*
 * Fetches a URL with GET and returns the body as UTF-8 text. If connecting, reading or any other
 * step throws, it logs the error and returns null.
 */
package com.dornemex.mbos.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET; any failure is logged and answers null.
 */
public class HttpUtils {
	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// getInputStream throws for HTTP error statuses (4xx and 5xx), so those responses also
			// end in the null return.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.getLogger("HttpUtils").error(url + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
