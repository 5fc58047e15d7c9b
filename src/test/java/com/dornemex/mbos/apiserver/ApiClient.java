/*
 * Signs a user in to the web app once, then posts form-encoded api/invoke.do calls that carry that
 * session's JSESSIONID cookie. The constructor must succeed before call is used, since every call
 * reuses the session captured at login. post is the transport for both, and it answers the
 * response body together with the session cookie.
 */
package com.dornemex.mbos.apiserver;

import com.dornemex.mbos.WebApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A signed-in client of api/invoke.do on the web app (WebApp). */
public class ApiClient {
	private final String session;

	public ApiClient(String user, String password) throws Exception {
		// The login sends an empty body with the credentials in the query string and a null
		// session, so no cookie goes with it; the eid is fixed at 100001.
		String[] r = post("/?action=login&eid=100001&user=" + user + "&password=" + password, "", null);
		if (!r[0].contains("\"success\":\"true\""))
			throw new IllegalStateException(r[0]);
		// This is the JSESSIONID from the login's Set-Cookie header; it is null if the server set
		// none.
		session = r[1];
	}

	/** The answer of $apiMethod for client version $clientApi, with name/value pairs as form parameters. */
	public String call(String version, String method, String... params) throws Exception {
		// Method and version go in unencoded, and so do the parameter names; only the values are
		// URL-encoded. For example, call("1.22", "download", "bostype", "D3000002") posts
		// "$apiMethod=download&$clientApi=1.22&bostype=D3000002". An odd number of params throws
		// on params[i + 1].
		StringBuilder form = new StringBuilder("$apiMethod=" + method + "&$clientApi=" + version);
		for (int i = 0; i < params.length; i += 2)
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		return post("/api/invoke.do", form.toString(), session)[0];
	}

	private static String[] post(String path, String form, String session) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebApp.url(path)).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (session != null)
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		OutputStream os = c.getOutputStream();
		os.write(form.getBytes("UTF-8"));
		os.close();
		// Reading the error stream for statuses of 400 and up returns a failing call's body
		// instead of throwing; a null error stream yields an empty body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; in != null && (n = in.read()) >= 0;)
			out.write(n);
		String cookie = c.getHeaderField("Set-Cookie");
		// substring(11) drops "JSESSIONID=" and the split drops the attributes, so
		// "JSESSIONID=abc; Path=/" gives "abc". Without that header, the session passed in is
		// kept.
		return new String[] { out.toString("UTF-8"), cookie != null && cookie.startsWith("JSESSIONID=") ? cookie.substring(11).split(";")[0] : session };
	}
}
