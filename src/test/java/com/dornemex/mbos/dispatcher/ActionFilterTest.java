package com.dornemex.mbos.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.mbos.WebApp;

import org.junit.Test;

public class ActionFilterTest {

	@Test
	public void testActionAnswersWithEscapedParameters() throws Exception {
		Object[] res = WebApp.get("/test/test.do?a=1&b=%3Ci%3E");
		assertEquals(200, res[0]);
		String body = (String) res[1];
		assertTrue(body, body.contains("key:avalue:1"));
		assertTrue(body, body.contains("key:bvalue:&lt;i&gt;"));
	}

	@Test
	public void testUnknownPackageAndBackupNameGoDownTheChain() throws Exception {
		assertEquals(404, WebApp.get("/nopackage/test.do?a=1")[0]);
		assertEquals(404, WebApp.get("/test/test.bak?a=1")[0]);
	}
}
