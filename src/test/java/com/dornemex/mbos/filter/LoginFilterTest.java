/*
 * Runs the web app from src/main/webapp under /mbos on a Jetty server bound to a free port, once
 * for the class. Over HTTP it exercises sign-in, the redirect to the sign-in form, logout, the
 * language switch and session release. get answers status, body, Location and session id, carrying
 * the JSESSIONID forward when the server sets a new one. The tests reach into the server's session
 * handler to read the SessionInfo held under _SessionInfo_ and check its Context. SignInTest
 * reuses start, stop, get, context and EID.
 */
package com.dornemex.mbos.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.session.SessionManagerUtil;
import com.dornemex.eas.base.usermonitor.UserMonitorFactory;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.session.SessionDAO;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.dao.LocalSessionDAO;
import com.dornemex.mbos.session.dao.RedisSessionDAO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sign-in jobs of [host], through the web app with its real web.xml. */
public class LoginFilterTest {
	static final String EID = "100001";
	static Server server;
	static WebAppContext app;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = new Server(0);
		app = new WebAppContext("src/main/webapp", "/mbos");
		// The web app's class loader defers to the test classpath first.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** GET with the session cookie; answers {status, body, location, session id}. */
	static String[] get(String path, String sessionId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (sessionId != null)
			c.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) >= 0;)
			out.write(b);
		String cookie = c.getHeaderField("Set-Cookie");
		// A Set-Cookie starting with JSESSIONID= gives the new id, 11 being the length of that
		// prefix; otherwise the id that was sent is kept.
		String id = cookie != null && cookie.startsWith("JSESSIONID=") ? cookie.substring(11).split(";")[0] : sessionId;
		return new String[] { "" + c.getResponseCode(), out.toString("UTF-8"), c.getHeaderField("Location"), id };
	}

	static String signIn() throws Exception {
		String[] r = get("/mbos/?action=login&eid=" + EID + "&user=demo&password=demo123", null);
		assertTrue(r[1], r[1].contains("\"success\":\"true\""));
		return r[3];
	}

	static HttpSession session(String id) {
		// The cookie value may carry a suffix after a dot, so the session is looked up by the part
		// before the first dot: abc.node0 finds abc.
		return app.getSessionHandler().getSession(id.replaceAll("\\..*", ""));
	}

	static Context context(String id) {
		return ((SessionInfo) session(id).getAttribute("_SessionInfo_")).getContext();
	}

	@Test
	public void signInWithUserAndPassword() throws Exception {
		Context ctx = context(signIn());
		assertEquals("demo", ctx.getUserName());
		// The caller must be the user id that SignInTest's seed row also uses for demo.
		assertEquals("AAAAAAAAAAAAAAAAAADQARO33n8=", ctx.getCaller().toString());

		// A wrong password answers Login_Wrong, and the body must hold no stack trace lines.
		String[] r = get("/mbos/?action=login&eid=" + EID + "&user=demo&password=wrong", null);
		assertTrue(r[1], r[1].contains("Login_Wrong"));
		assertFalse(r[1], r[1].contains("at com.dornemex"));
	}

	@Test
	public void protectedPathAsksForSignIn() throws Exception {
		String[] r = get("/mbos/page/open.do?a=1", null);
		assertEquals("302", r[0]);
		// An unsigned request for a protected path is redirected to loginForm with the path and
		// its encoded query in redirect; eid and appid read null because none were given.
		assertTrue(r[2], r[2].contains("/mbos/auth/loginForm?eid=null&appid=null&redirect=/mbos/page/open.do%3Fa=1"));
		// The root redirects to index.html, while script and manage paths are not redirected.
		assertTrue(get("/mbos/", null)[2].contains("/mbos/index.html"));
		assertFalse("302".equals(get("/mbos/js/none.js", null)[0]));
		assertFalse("302".equals(get("/mbos/manage/none", null)[0]));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		String id = signIn();
		String contextId = context(id).getContextID();
		String[] r = get("/mbos/?action=logout", id);
		assertTrue(r[1], r[1].contains("\"success\":\"true\""));
		// Logout removes the server-side session under the Context's id, so the old cookie gets a
		// 302 again.
		assertNull(SessionManagerUtil.getSession(contextId));
		assertEquals("302", get("/mbos/page/open.do", id)[0]);
	}

	@Test
	public void langChangesTheLocale() throws Exception {
		String id = signIn();
		get("/mbos/page/open.do?lang=l1", id);
		// lang=l1 switches the session's Context to en_US.
		assertEquals(new Locale("en", "US"), context(id).getLocale());
	}

	@Test
	public void sessionStoreAndRelease() throws Exception {
		String id = signIn();
		get("/mbos/page/open.do", id);
		HttpSession s = session(id);
		// Which store is checked follows the cluster setting: Redis keyed by session id, or the
		// local HttpSession.
		SessionDAO store = Config.getInstance().isCluster() ? new RedisSessionDAO(s.getId()) : new LocalSessionDAO(s);
		assertEquals(EID, store.getAttribute("eid"));
		assertEquals("demo", store.getAttribute("user"));

		String contextId = context(id).getContextID();
		assertNotNull(UserMonitorFactory.getRemoteInstance().getValue(contextId));
		// Invalidating the session must release both the server-side session and the user monitor
		// entry.
		s.invalidate();
		assertNull(SessionManagerUtil.getSession(contextId));
		assertNull(UserMonitorFactory.getRemoteInstance().getValue(contextId));
	}

	@Test
	public void loginFormShowsTheSignInPage() throws Exception {
		// The form posts to the redirect path and has a password field.
		String[] r = get("/mbos/auth/loginForm?eid=" + EID + "&redirect=/mbos/page/open.do", null);
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].contains("name=\"password\"") && r[1].contains("action=\"/mbos/page/open.do\""));
	}
}
