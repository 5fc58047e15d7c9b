/*
 * Signs in over HTTP and then calls bsfaction/invoke with a service class, a method name and
 * URL-encoded JSON parameters. It checks that a query result comes back as JSON and that an
 * unknown method answers with a BOS_Exception text.
 */
package com.dornemex.mbos.bsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.mbos.WebApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;

/** bsfaction/invoke: BSFAction → WFServiceFactory → WFAPI, for the signed-in user. */
public class BSFTest {
	static final String SQL = "SELECT FNUMBER, FNAME_L2 FROM T_PM_USER WHERE FNUMBER = 'demo'";

	/**
	 * Answers the first name=value pair of Set-Cookie when the response sets one, otherwise the
	 * body; redirects are not followed, so the cookie is read from the first response.
	 */
	static String get(String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebApp.url(path)).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		// Statuses of 400 and above have their body on the error stream, which can be null, hence
		// the null check in the read loop.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) >= 0;)
			out.write(b);
		String set = c.getHeaderField("Set-Cookie");
		return set != null ? set.split(";")[0] : out.toString("UTF-8");
	}

	static String invoke(String cookie, String service, String method, String json) throws Exception {
		return get("/bsfaction/invoke.do?serviceName=" + service + "&serviceMethodName=" + method + "&parameters="
				+ URLEncoder.encode(json, "UTF-8"), cookie);
	}

	@Test
	public void invokeAnswersTheServiceResultAsJson() throws Exception {
		// The sign-in response sets the session cookie, so get answers that cookie rather than the
		// body.
		String cookie = get("/?action=login&eid=100001&user=demo&password=demo123", null);
		// The parameters JSON wraps the query in a param0 object with a sql field.
		String r = invoke(cookie, "com.dornemex.mbos.actions.SQLServer", "executeQuery", "{\"param0\":{\"sql\":\"" + SQL + "\"}}");
		assertTrue(r, r.contains("\"columnNames\":[\"FNUMBER\",\"FNAME_L2\"]") && r.contains("\"rows\":[[\"demo\","));

		r = invoke(cookie, "com.dornemex.mbos.actions.SQLServer", "noSuchMethod", "{}");
		assertTrue(r, r.contains("BOS_Exception") && r.contains("not find matched method with args:noSuchMethod"));
	}
}
