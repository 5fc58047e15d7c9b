/*
 * Fakes a dispatched request with dynamic proxies whose getters answer one fixed object. The
 * request's getters give a session, and the session's getters give a SessionInfo for user test in
 * eid 100001. With that context set before each test and cleared after it, the tests call a
 * service through BSFInvokeUtil and several server paths through EASInvoker, including an unknown
 * path that must raise Other_Unknow.
 */
package com.dornemex.mbos.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.bos.Context;
import com.dornemex.mbos.bsf.BSFInvokeUtil;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.remote.EASInvoker;
import com.dornemex.mbos.session.SessionInfo;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** BSFInvokeUtil and EASInvoker within a dispatched request of a signed-in user. */
public class RemoteInvokeTest {
	static final String SQL = "SELECT FNUMBER FROM T_PM_USER WHERE FNUMBER = 'demo'";

	/**
	 * A method whose name starts with get answers the given object and any other method answers
	 * null; this is how getSession on the request and getAttribute on the session reach the
	 * SessionInfo.
	 */
	static <T> T proxy(Class<T> type, final Object answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
				(p, m, a) -> m.getName().startsWith("get") ? answer : null));
	}

	@Before
	public void request() {
		SessionInfo info = new SessionInfo("test", "100001", new Context(null, "eas", "mbosdemo", Locale.CHINA));
		HttpSession session = proxy(HttpSession.class, info);
		// The response proxy answers null to every call.
		DispatcherContext.setContext(proxy(HttpServletRequest.class, session), proxy(HttpServletResponse.class, null));
	}

	@After
	public void clear() {
		// Clearing keeps the faked context from reaching later tests on the same thread.
		DispatcherContext.clear();
	}

	@Test
	public void bsfInvokeUtilCallsTheService() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("sql", SQL);
		String r = BSFInvokeUtil.invoke("com.dornemex.mbos.actions.SQLServer", "executeQuery", new Object[] { p });
		assertTrue(r, r.contains("\"rows\":[[\"demo\"]]"));
	}

	@Test
	public void easInvokerReachesTheServerTwin() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("sql", SQL);
		// The answer is a map whose rows list holds arrays; the first row's first value must be
		// demo.
		Object r = new EASInvoker("http://127.0.0.1")._invoke("/mbos/sql/executeQuery", p, true);
		assertEquals("demo", ((Object[]) ((java.util.List) ((Map) r).get("rows")).get(0))[0]);

		// The same map, now with the service name, method and parameters added, is reused for the
		// bsfaction path and for the unknown path.
		p.put("serviceName", "com.dornemex.mbos.actions.SQLServer");
		p.put("serviceMethodName", "executeQuery");
		p.put("parameters", "{\"param0\":{\"sql\":\"" + SQL + "\"}}");
		r = new EASInvoker("http://127.0.0.1")._invoke("/mbos/bsfaction/invoke", p, true);
		assertTrue("" + r, r.toString().contains("\"rows\":[[\"demo\"]]"));

		Map<String, String> eid = new HashMap<String, String>();
		eid.put("eid", "100001");
		// getDataCenter for eid 100001 must report the account id 100001-mbosdemo.
		r = new EASInvoker("http://127.0.0.1")._invoke("/mbos/manage/getDataCenter", eid, true);
		assertTrue("" + r, r.toString().contains("\"accountId\":\"100001-mbosdemo\""));

		try {
			// An unknown server path surfaces as an MBosException rather than as a result.
			new EASInvoker("http://127.0.0.1")._invoke("/mbos/nosuch/invoke", p, true);
			fail();
		} catch (MBosException e) {
			assertEquals("Other_Unknow", e.getErrorCode().getCode());
		}
	}
}
