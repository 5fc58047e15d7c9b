/*
 * Calls a test action over HTTP with the sign-in parameters on the request itself. It checks that
 * parameter values come back HTML-escaped, and that an unknown package or a non-.do suffix gets a
 * 404.
 */
package com.dornemex.mbos.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.mbos.WebApp;

import org.junit.Test;

public class ActionFilterTest {
	// the seeded user of the host stand-in, signed in by LoginFilter on the request itself
	static final String USER = "&eid=100001&user=demo&password=demo123";

	@Test
	public void testActionAnswersWithEscapedParameters() throws Exception {
		// b is the URL-encoded <i>, which must come back as &lt;i&gt;.
		Object[] res = WebApp.get("/test/test.do?a=1&b=%3Ci%3E" + USER);
		assertEquals(200, res[0]);
		String body = (String) res[1];
		assertTrue(body, body.contains("key:avalue:1"));
		assertTrue(body, body.contains("key:bvalue:&lt;i&gt;"));
	}

	@Test
	public void testUnknownPackageAndBackupNameGoDownTheChain() throws Exception {
		// Neither request is handled as an action, so each falls through to a 404.
		assertEquals(404, WebApp.get("/nopackage/test.do?a=1" + USER)[0]);
		assertEquals(404, WebApp.get("/test/test.bak?a=1" + USER)[0]);
	}
}
