/*
 * Starts the web app of LoginFilterTest and a sign-in server on port 18090 that knows a set of
 * apps, secrets and outside users. It then signs in with each outside credential and checks who
 * ends up signed in. Several flows first show the bind page for an unbound user; binding with a
 * password in that same session lets the credential sign in directly afterwards. All tests share
 * the web app's database and workflow state, seeded once in start with a row that links demo's
 * user id to xt-demo.
 */
package com.dornemex.mbos.filter;

import static com.dornemex.mbos.filter.LoginFilterTest.EID;
import static com.dornemex.mbos.filter.LoginFilterTest.context;
import static com.dornemex.mbos.filter.LoginFilterTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaTokenManager;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.mbos.util.SignUtil;
import com.dornemex.stubs.SignInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.dornemex.mbos.enterprise.YZJContextLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The outside sign-ins of [sign-in], through the web app against the sign-in stand-in. */
public class SignInTest {
	/**
	 * The user id the tests expect for lisi: it goes into an attach crystr and is the FUSERID
	 * expected in a mapping row.
	 */
	static final String LISI = "AAAAAAAAAAAAAAAAAADQARO44n8=";
	static SignInServer outside;

	@BeforeClass
	public static void start() throws Exception {
		// LoginFilterTest's server is reused, so its get, context and base point at the app
		// started here.
		LoginFilterTest.start();
		// Each app call registers an app key with its secret. Each user call registers an outside
		// code or ticket with the outside id, then an optional mobile and an optional employee
		// number, which the flows below bind by.
		outside = new SignInServer(18090).app("xtapp", "xtsecret").app("wxcorp", "wxsecret").app("dtkey", "dtsecret")
				.app("wlclient", "wlsecret").app("YOUR_CLIENT_ID", "kccapisecret")
				.user("t-lisi", "xt-lisi", null, null).user("wx-1", "wx-lisi", null, null)
				.user("dt-1", "dt-lisi", "13800000002", null).user("wl-1", "wl-lisi", null, "E002")
				.user("kcc-1", "kcc-demo", null, null).user("tok-1", "lisi", null, null).start();
		// Links demo's user id to the outside id xt-demo, which the crystr and batch approval
		// flows sign in with.
		DbUtil.execute(new Context(null, "eas", "mbosdemo", new Locale("l2")), "insert into T_PM_EASXTUSERMAP (FID, FUSERID, FXTID)"
				+ " values ('m1', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'xt-demo')", new Object[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		outside.stop();
		LoginFilterTest.stop();
	}

	/**
	 * Asserts success and answers the user name of the session the response set.
	 */
	static String user(String[] r) {
		assertTrue(r[1], r[1].contains("\"success\":\"true\""));
		return context(r[3]).getUserName();
	}

	static String login(String query) throws Exception {
		return "/mbos/?action=login&eid=" + EID + "&" + query;
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Jobs 1 and 10: an unbound XT user gets the bind page, binds, then signs in with the ticket. */
	@Test
	public void xtTicketAndBind() throws Exception {
		// lisi is not bound yet, so the ticket leads to the bind page.
		String[] r = get(login("ticket=t-lisi&appid=xtapp"), null);
		assertTrue(r[1], r[1].contains("action=\"/mbos/auth/bind\""));
		// The bind is sent with the bind page's session, r[3], and repeats the ticket and app id.
		String[] b = get("/mbos/?action=bind&eid=" + EID + "&user=lisi&password=lisi123&ticket=t-lisi&appid=xtapp", r[3]);
		assertTrue(b[1], b[1].contains("\"result\":\"ok\""));
		assertEquals("lisi", user(get(login("ticket=t-lisi&appid=xtapp"), null)));
		// An unknown ticket also falls back to the bind page rather than to an error.
		assertTrue(get(login("ticket=t-bad&appid=xtapp"), null)[1].contains("action=\"/mbos/auth/bind\""));
		// The context loader keeps the outside context under the ticket, including its openid.
		assertEquals("xt-lisi", YZJContextLoader.getInstance().getContext("t-lisi").getString("openid"));
	}

	/** Job 2: an LTPA token of the ERP signs its own user in, not another. */
	@Test
	public void ltpaToken() throws Exception {
		// The token is URL-encoded twice before it goes into the query.
		String token = enc(enc(LtpaTokenManager.generate("demo", LtpaTokenManager.getDefaultLtpaConfig()).getTokenStr()));
		assertEquals("demo", user(get(login("user=demo&ltpatoken=" + token), null)));
		// A token made for demo, sent with user=lisi, must not sign anyone in.
		String x = get(login("user=lisi&ltpatoken=" + token), null)[1];
		assertTrue(x, !x.contains("\"success\":\"true\""));
	}

	/** Jobs 3 and 10: WeChat Work code, bind, sign-in; a bad code is refused. */
	@Test
	public void weChatWork() throws Exception {
		String[] r = get(login("code=wx-1&state=wxapp"), null);
		assertTrue(r[1], r[1].contains("action=\"/mbos/auth/bind\""));
		// This bind uses /mbos/auth/bind with no code, only eid, user, password and the bind
		// page's session.
		assertTrue(get("/mbos/auth/bind?eid=" + EID + "&user=lisi&password=lisi123", r[3])[0].startsWith("200"));
		assertEquals("lisi", user(get(login("code=wx-1&state=wxapp"), null)));
		// An unknown code answers Login_LoginEASContextFailed.
		assertTrue(get(login("code=wx-bad&state=wxapp"), null)[1].contains("Login_LoginEASContextFailed"));
	}

	/** Job 4: DingTalk binds the user with the same mobile; a bad auth code is refused. */
	@Test
	public void dingTalk() throws Exception {
		// No bind page here: the outside user's mobile matches lisi, so the first sign-in already
		// binds.
		assertEquals("lisi", user(get(login("authCode=dt-1&appKey=dtkey"), null)));
		// A second sign-in's session is used to query the mapping row for the outside id, the
		// union id and lisi's user id.
		assertTrue(DbUtil.executeQuery(context(get(login("authCode=dt-1&appKey=dtkey"), null)[3]),
				"select 1 from T_PM_EASDTUSERMAP where FXTID = 'dt-lisi' and FUNIONID = 'u-dt-lisi' and FUSERID = ?", new Object[] { LISI }).next());
		assertTrue(get(login("authCode=dt-bad&appKey=dtkey"), null)[1].contains("Connet_DtUseridInfo_Exception"));
	}

	/** Job 5: WeLink binds by person number; a bad code is refused. */
	@Test
	public void weLink() throws Exception {
		assertEquals("lisi", user(get(login("welinkCode=wl-1&welinkClientId=wlclient"), null)));
		// Repeating the sign-in must give lisi again.
		assertEquals("lisi", user(get(login("welinkCode=wl-1&welinkClientId=wlclient"), null)));
		assertTrue(get(login("welinkCode=wl-bad&welinkClientId=wlclient"), null)[1].contains("Connet_WLUseridInfo_Exception"));
	}

	/** Jobs 6 and 10: KCC light app code, bind, sign-in; a bad code is refused. */
	@Test
	public void kccLightApp() throws Exception {
		// accountId and entryRole stay fixed; only the code changes between calls.
		String q = "accountId=acc1&entryRole=2&code=";
		String[] r = get(login(q + "kcc-1"), null);
		assertTrue(r[1], r[1].contains("action=\"/mbos/auth/bind\""));
		// The bind links the outside user to demo, so later sign-ins with kcc-1 give demo.
		assertTrue(get("/mbos/?action=bind&eid=" + EID + "&user=demo&password=demo123", r[3])[1].contains("\"ok\""));
		assertEquals("demo", user(get(login(q + "kcc-1"), null)));
		assertTrue(get(login(q + "kcc-bad"), null)[1].contains("Connet_KccUseridInfo_Exception"));
	}

	/** Job 7: crystr by open id and by user id (attach); a stale one is refused. */
	@Test
	public void workflowCrystr() throws Exception {
		long now = System.currentTimeMillis();
		// The crystr text is eid||id||millis, made by the sign-in server's helper and URL-encoded
		// twice; with ssotype 2 the id is an outside id, and xt-demo gives demo.
		String c = enc(enc(SignInServer.crystr(EID + "||xt-demo||" + now)));
		assertEquals("demo", user(get(login("ssotype=2&crystr=" + c), null)));
		// With ssotype attach the id is a user id, so LISI gives lisi.
		c = enc(enc(SignInServer.crystr(EID + "||" + LISI + "||" + now)));
		assertEquals("lisi", user(get(login("ssotype=attach&crystr=" + c), null)));
		// A time an hour (3,600,000 ms) old is refused with Other_Unknow.
		c = enc(enc(SignInServer.crystr(EID + "||xt-demo||" + (now - 3600000))));
		assertTrue(get(login("ssotype=2&crystr=" + c), null)[1].contains("Other_Unknow"));
	}

	/** Job 7: a signed batch approval approves demo's to-do item (after lisi's step); a wrong signature does not. */
	@Test
	public void batchApproval() throws Exception {
		// A workflow is started on a new bill id, and lisi's step is approved first, leaving demo
		// with an open assignment.
		String bill = BOSUuid.create("D3000002").toString(), demo = "AAAAAAAAAAAAAAAAAADQARO33n8=";
		WfStore store = new WfStore(new Context(new ObjectUuidPK(demo), "eas", "mbosdemo", new Locale("l2")));
		store.start("purchase-flow-WFPRDEF", bill, demo, "SSO-1");
		store.approve(store.getOpenAssignments("FBIZOBJID=?", bill).get(0).getAssignmentId(), LISI, true, "ok", null);
		// The body carries eid, openId, sourceType and sourceIds, then sign, which the two posts
		// complete differently.
		String body = "{\"param\":{\"eid\":\"" + EID + "\",\"openId\":\"xt-demo\",\"sourceType\":\"wf\",\"sourceIds\":[\"" + bill + "\"]},\"sign\":\"";
		assertTrue(post("/mbos/?ssotype=1", body + "x\"}").contains("Login_LoginEASContextFailed"));
		// The signed text is the bill id, wf and xt-demo, sorted as strings and joined with &.
		List<String> signed = new ArrayList<String>(Arrays.asList(bill, "wf", "xt-demo"));
		Collections.sort(signed);
		// Signed with SignUtil.genHmacSHA1 under the key wfsignkey, the same values must be
		// accepted.
		String x = post("/mbos/?ssotype=1", body + SignUtil.genHmacSHA1(String.join("&", signed), "wfsignkey") + "\"}");
		assertTrue(x, x.contains("\"success\":true"));
		// Afterwards demo has no open assignment on the bill and exactly one handled one.
		assertTrue(store.getOpenAssignments("FBIZOBJID=? and FPERSONUSERID=?", bill, demo).isEmpty());
		assertEquals(1, store.getHandledAssignments("FBIZOBJID=? and FPERSONUSERID=?", bill, demo).size());
	}

	/** Jobs 8 and 9: app token against the token URL, IDaaS by employee number. */
	@Test
	public void appTokenAndIdaas() throws Exception {
		// tok-1 is checked against the token URL and gives lisi; tok-bad answers invalid token.
		assertEquals("lisi", user(get(login("token=tok-1"), null)));
		String x = get(login("token=tok-bad"), null)[1];
		assertTrue(x, x.contains("invalid token"));
		assertEquals("lisi", user(get(login("idaas=E002"), null)));
		// E999 matches no employee, and the session that attempt set is sent to a protected page
		// to see the redirect.
		assertEquals("302", get("/mbos/page/open.do", get(login("idaas=E999"), null)[3])[0]); // no one signed in
	}

	/**
	 * Posts JSON and answers the body, read from the error stream for statuses of 400 and above.
	 */
	static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(LoginFilterTest.base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) >= 0;)
			out.write(b);
		return out.toString("UTF-8");
	}
}
