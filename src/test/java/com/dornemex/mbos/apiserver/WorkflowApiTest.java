package com.dornemex.mbos.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.mbos.WebApp;
import com.dornemex.stubs.SignInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Locale;

import org.junit.Test;

/**
 * The workflow jobs of [workflow] through api/invoke.do: demo submits purchase bills into the
 * seeded two-step process (lisi approves, then demo confirms), lisi and demo handle them.
 */
public class WorkflowApiTest {
	/**
	 * User ids: DEMO creates and starts every submitted bill, while LISI and WANGWU appear as
	 * target users in calls.
	 */
	static final String DEMO = "AAAAAAAAAAAAAAAAAADQARO33n8=", LISI = "AAAAAAAAAAAAAAAAAADQARO44n8=", WANGWU = "AAAAAAAAAAAAAAAAAACgCxO33n8=";

	/** A new purchase bill submitted by demo into the process; its id. */
	static String submitBill(String number) throws Exception {
		// A fresh id of the purchase bill type on each call, so every test works on its own bill
		// even though to-do lists also hold bills from other tests.
		String id = BOSUuid.create("D3000002").toString();
		Context ctx = new Context(new ObjectUuidPK(DEMO), "eas", "mbosdemo", new Locale("l2"));
		// The bill row must exist before the process is started on its id.
		try (Connection cn = EJBFactory.getConnection(ctx);
				PreparedStatement ps = cn.prepareStatement("insert into T_DEMO_PURBILL (FID, FNUMBER, FAMOUNT, FCREATORID) values (?,?,?,?)")) {
			ps.setString(1, id);
			ps.setString(2, number);
			ps.setInt(3, 100);
			ps.setString(4, DEMO);
			ps.execute();
		}
		// Starts process purchase-flow-WFPRDEF on the bill with demo as starter and the bill
		// number as the last argument, which puts the first step on lisi's to-do list.
		new WfStore(ctx).start("purchase-flow-WFPRDEF", id, DEMO, number);
		return id;
	}

	static String signIn(String user, String password) throws Exception {
		// Logs in without a session and keeps only the session id from the reply. It is null if
		// the reply sets no JSESSIONID cookie, because call then returns the null it was given.
		return call(null, "/?action=login&eid=100001&user=" + user + "&password=" + password)[1];
	}

	/** GET with the session cookie; {body, session id}. */
	static String[] call(String session, String path) throws Exception {
		// WebApp.url turns the path into a full address on the running app.
		HttpURLConnection c = (HttpURLConnection) new URL(WebApp.url(path)).openConnection();
		if (session != null)
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		// For status 400 and above the error body is read instead, so refusals still return their
		// text. A null stream ends the loop at once and gives an empty body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are collected first and decoded once as UTF-8 at the end, so multi-byte characters
		// are never split.
		for (int b; in != null && (b = in.read()) >= 0;)
			out.write(b);
		// Only a cookie starting with JSESSIONID= replaces the session. substring(11) drops that
		// 11-character prefix, and the split drops attributes after ";", so "JSESSIONID=abc;
		// Path=/" gives "abc". Otherwise the session passed in is kept.
		String cookie = c.getHeaderField("Set-Cookie");
		return new String[] { out.toString("UTF-8"),
				cookie != null && cookie.startsWith("JSESSIONID=") ? cookie.substring(11).split(";")[0] : session };
	}

	/**
	 * An API call; parameter values are URL-encoded twice, as the calls decode them once more (once
	 * only for a name starting with "!", which is dropped).
	 */
	static String api(String session, String method, String... kv) throws Exception {
		// kv holds name and value pairs and must have even length, or kv[i + 1] throws.
		StringBuilder q = new StringBuilder("/api/invoke.do?$apiMethod=" + method);
		for (int i = 0; i < kv.length; i += 2) {
			// Each value is encoded here once. A plain name gets a second encoding, so "a b"
			// becomes "a+b" and then "a%2Bb". A name with "!" keeps one encoding, and replace
			// removes every "!" in it.
			String v = URLEncoder.encode(kv[i + 1], "UTF-8");
			q.append('&').append(kv[i].replace("!", "")).append('=').append(kv[i].startsWith("!") ? v : URLEncoder.encode(v, "UTF-8"));
		}
		return call(session, q.toString())[0];
	}

	/**
	 * The reply must be JSON whose success is the string "true". The raw reply is the assertion
	 * message, so a failure shows what came back.
	 */
	static JSONObject ok(String json) {
		JSONObject o = JSON.parseObject(json);
		assertEquals(json, "true", o.getString("success"));
		return o;
	}

	/**
	 * Checked as text only: the reply must not contain "success":"true" and must contain the
	 * expected words. A reply that is not JSON can still pass.
	 */
	static void fails(String json, String text) {
		assertFalse(json, json.contains("\"success\":\"true\""));
		assertTrue(json, json.contains(text));
	}

	/** The caller's open to-do on the bill. */
	static String todo(String session, String billId) throws Exception {
		// Only the first 50 to-dos are searched. The result is the fassignid of the row whose
		// fbizobjid is the bill.
		JSONArray list = ok(api(session, "getList", "type", "todo", "length", "50")).getJSONObject("result").getJSONArray("list");
		for (int i = 0; i < list.size(); i++)
			if (billId.equals(list.getJSONObject(i).getString("fbizobjid")))
				return list.getJSONObject(i).getString("fassignid");
		// No matching row fails the test and shows the whole list.
		throw new AssertionError("no to-do on " + billId + ": " + list);
	}

	/**
	 * Looks for a literal "key":"value" pair in the list text, so only string-valued fields can
	 * match.
	 */
	static boolean listed(String session, String type, String key, String value) throws Exception {
		return ok(api(session, "getList", "type", type, "length", "50")).getJSONObject("result").getJSONArray("list").toString()
				.contains("\"" + key + "\":\"" + value + "\"");
	}

	@Test
	public void todoDoneAndMyLists() throws Exception {
		// Two bills give lisi at least two to-dos. The count is checked with ">=" because bills
		// from other tests may also be open.
		String bill = submitBill("WF-L1"), other = submitBill("WF-L2");
		String lisi = signIn("lisi", "lisi123"), demo = signIn("demo", "demo123");
		String assign = todo(lisi, bill);
		todo(lisi, other);
		JSONObject counts = ok(api(lisi, "getCount")).getJSONObject("result");
		assertTrue(counts.toString(), counts.getIntValue("todo") >= 2);
		assertTrue(api(lisi, "getBillTypeAndCount").contains("PurchaseBill"));
		// An unknown list type is refused.
		fails(api(lisi, "getList", "type", "everything"), "unknown list type");

		// After lisi approves the first step, the assignment is on her done list and a second
		// approval of it is refused.
		ok(api(lisi, "submitApprove", "assignId", assign, "opinion", "fine"));
		assertTrue(listed(lisi, "havedo", "fassignid", assign));
		fails(api(lisi, "submitApprove", "assignId", assign), "already handled");
		// Between the two steps the process is open.running, and the bill shows in demo's running
		// list.
		String procInst = ok(api(demo, "getProcinstState", "billId", bill)).getString("result");
		assertEquals("open.running", procInst);
		assertTrue(listed(demo, "mydoing", "fbizobjid", bill));

		ok(api(demo, "submitApprove", "assignId", todo(demo, bill)));
		assertTrue(listed(demo, "myhavedo", "fbizobjid", bill));
		assertEquals("closed.completed", ok(api(demo, "getProcinstState", "billId", bill)).getString("result"));
	}

	@Test
	public void approve() throws Exception {
		String bill = submitBill("WF-A1"), other = submitBill("WF-A2");
		String lisi = signIn("lisi", "lisi123");
		String assign = todo(lisi, bill);
		// approveInit on lisi's assignment returns the bill id and the name of the next step.
		JSONObject init = ok(api(lisi, "approveInit", "assignId", assign)).getJSONObject("result");
		assertEquals(bill, init.getString("billId"));
		assertEquals("Applier confirms", init.getJSONObject("next").getString("actDefName"));
		assertEquals("WF-A1", ok(api(lisi, "getDetail", "assignId", assign)).getJSONObject("result").getString("number"));
		assertTrue(api(lisi, "getSelectPolicy", "assignId", assign).contains(DEMO));
		assertTrue(api(lisi, "getSelectPersonNew", "assignId", assign).contains("\"canSelect\":true"));
		assertTrue(api(lisi, "estimateNode", "assignId", assign).contains("\"isEnd\":false"));
		assertTrue(api(lisi, "findPostParticipants", "assignId", assign).contains("Demo User"));
		assertTrue(api(lisi, "getActNextPersonAttributes", "assignId", assign).contains("\"enable\":true"));
		assertTrue(api(lisi, "ifExistEmptyPersonWhenPostParticipants", "assignId", assign).contains("\"result\":false"));
		assertTrue(api(lisi, "getDecisionItems", "assignId", assign).contains("不同意"));
		// Decision "7" is unknown. Decision "0" with an opinion ends the process as
		// closed.aborted.
		fails(api(lisi, "submitDecision", "assignId", assign, "decision", "7"), "unknown decision");
		ok(api(lisi, "submitDecision", "assignId", assign, "decision", "0", "opinion", "too dear"));
		assertEquals("closed.aborted", ok(api(lisi, "getProcinstState", "billId", bill)).getString("result"));

		// The ids are comma-joined. The reply as a whole succeeds, while the unknown id "nobody"
		// is reported with success false inside it.
		String quick = ok(api(lisi, "quickApprove", "assignIds", todo(lisi, other) + ",nobody")).toString();
		assertTrue(quick, quick.contains("\"success\":false") && quick.contains("nobody"));
		// The quick approval moved the other bill to demo's confirm step.
		String demo = signIn("demo", "demo123");
		todo(demo, other);
		// An empty assignId counts as missing.
		fails(api(demo, "approveInit", "assignId", ""), "missing parameter: assignId");
	}

	@Test
	public void passOnForwardAndAdd() throws Exception {
		String bill = submitBill("WF-P1");
		String lisi = signIn("lisi", "lisi123"), demo = signIn("demo", "demo123");
		// Passing the bill on to demo returns a pass id and gives demo one unread pass. demo's
		// comment below brings that count back to "0".
		String passId = ok(api(lisi, "passAssign", "billId", bill, "userIds", DEMO, "message", "please read")).getString("result");
		assertEquals("1", ok(api(demo, "getPassAssignCount")).getString("result"));
		assertTrue(api(demo, "executeQueryForPassAssign", "type", "myreceive", "unread", "true").contains(passId));
		assertTrue(api(lisi, "passAssignList").contains(passId));
		assertTrue(api(demo, "passAssignList", "type", "myreceivepass").contains("please read"));
		// Only the receiver may comment; lisi, the sender, is refused.
		fails(api(lisi, "submitPassComment", "passId", passId, "comment", "x"), "not passed on to you");
		ok(api(demo, "submitPassComment", "passId", passId, "comment", "seen"));
		assertEquals("0", ok(api(demo, "getPassAssignCount")).getString("result"));
		assertTrue(api(lisi, "passCommonDetail", "billId", bill).contains("seen"));
		assertTrue(api(lisi, "getPassAssignList").contains(passId));
		// billID is spelled with a capital D here, and passId goes through with a single encoding.
		String detail = api(demo, "passAssignDetail", "billID", bill, "type", "myreceive", "!passId", passId);
		assertTrue(detail, detail.contains("please read"));

		String assign = todo(lisi, bill);
		// Only the holder of the assignment may forward: demo is refused and lisi is allowed.
		assertTrue(api(demo, "allowForward", "assignId", assign).contains("\"result\":false"));
		assertTrue(api(lisi, "allowForward", "assignId", assign).contains("\"result\":true"));
		ok(api(lisi, "appendOpinion", "assignId", assign, "opinion", "check the price"));
		String mine = ok(api(lisi, "forward", "assignId", assign, "userId", DEMO, "opinion", "yours")).getString("result");
		assertEquals(mine, todo(demo, bill));
		// demo adds lisi as a joint approver, which gives lisi a new to-do on the bill. lisi
		// cannot add approvers on demo's assignment.
		ok(api(demo, "joinApprover", "assignId", mine, "userIds", LISI));
		String again = todo(lisi, bill);
		ok(api(lisi, "appendActivity", "assignId", again, "userIds", DEMO));
		fails(api(lisi, "joinApprover", "assignId", mine, "userIds", DEMO), "another user");
		// The bill is still on demo's to-do list at the end.
		assertTrue(api(demo, "getList", "type", "todo").contains(bill));
	}

	@Test
	public void backJumpAndAbort() throws Exception {
		String bill = submitBill("WF-B1");
		String lisi = signIn("lisi", "lisi123"), demo = signIn("demo", "demo123");
		String first = todo(lisi, bill);
		// Approving and then rolling back gives lisi a fresh to-do on the same first step.
		ok(api(lisi, "submitApprove", "assignId", first));
		ok(api(lisi, "rollbackAssignment", "assignId", first));
		String back = todo(lisi, bill);
		// Nothing lies before the first step, so the kick-back list is empty and kicking back to
		// the applier step is refused; jumping there is allowed.
		assertTrue(api(lisi, "getKickbackList", "assignId", back).contains("\"result\":[]"));
		fails(api(lisi, "kickback", "assignId", back, "actDefId", "purchase-act-applier"), "not before");
		assertTrue(api(lisi, "getJumpList", "assignId", back).contains("purchase-act-applier"));
		ok(api(lisi, "jump", "assignId", back, "actDefId", "purchase-act-applier", "opinion", "skip"));

		// After the jump demo holds the applier step, and lisi's earlier assignment can no longer
		// be rolled back.
		String second = todo(demo, bill);
		fails(api(lisi, "rollbackAssignment", "assignId", back), "only a completed assignment of the handler");
		assertTrue(api(demo, "getKickbackList", "assignId", second).contains("purchase-act-buyer"));
		// demo kicks the bill back to the buyer step, which gives lisi a to-do there with no step
		// before it to roll back to.
		ok(api(demo, "kickback", "assignId", second, "actDefId", "purchase-act-buyer", "opinion", "redo"));
		fails(api(lisi, "rollBackActInst", "assignId", todo(lisi, bill)), "no step before");
		// demo may abort and lisi may not. The create time is checked only for its leading "20".
		assertTrue(api(demo, "getIsCanAbort", "billId", bill).contains("\"result\":true"));
		assertTrue(api(lisi, "getIsCanAbort", "billId", bill).contains("\"result\":false"));
		assertTrue(ok(api(demo, "getProcinstCreateTime", "billId", bill)).getString("result").startsWith("20"));
		ok(api(demo, "abortProcess", "billId", bill));
		// A second abort is refused because the process has finished.
		fails(api(demo, "abortProcess", "billId", bill), "finished");
		assertEquals("closed.aborted", ok(api(demo, "getProcinstState", "billId", bill)).getString("result"));
	}

	@Test
	public void downloadAttachmentAndDiagram() throws Exception {
		String bill = submitBill("WF-D1");
		// A direct insert of attachment wf-att whose content is the bytes of "quote".
		Context ctx = new Context(new ObjectUuidPK(DEMO), "eas", "mbosdemo", new Locale("l2"));
		try (Connection cn = EJBFactory.getConnection(ctx);
				PreparedStatement ps = cn.prepareStatement("insert into T_BAS_ATTACHMENT (FID, FNAME_L2, FFILE) values ('wf-att', 'a.txt', ?)")) {
			ps.setBytes(1, "quote".getBytes("UTF-8"));
			ps.execute();
		}
		String demo = signIn("demo", "demo123");
		// The download returns the raw content, and an unknown id gives an empty body.
		assertEquals("quote", call(demo, "/wfdownload/download.do?id=wf-att")[0]);
		assertEquals("", call(demo, "/wfdownload/download.do?id=none")[0]);
		// The diagram is read as UTF-8 text, so the first byte of the PNG signature, which is not
		// valid UTF-8, becomes U+FFFD before "PNG".
		String png = call(demo, "/wfdownload/outProcessDiagram.do?billid=" + URLEncoder.encode(bill, "UTF-8"))[0];
		assertTrue(png.startsWith("\uFFFDPNG"));
	}

	@Test
	public void historyDiagramAndSignatures() throws Exception {
		String bill = submitBill("WF-H1");
		String lisi = signIn("lisi", "lisi123"), demo = signIn("demo", "demo123");
		String assign = todo(lisi, bill);
		ok(api(lisi, "submitApprove", "assignId", assign, "opinion", "price is fine"));
		// The history shows lisi's opinion, her name and the name of the next step.
		String history = api(demo, "getApproveHistory", "billId", bill);
		assertTrue(history, history.contains("price is fine") && history.contains("Li Si") && history.contains("Applier confirms"));
		// The bounds hold step ids and a label pairing a step with its handler.
		String bounds = api(demo, "getActBounds", "billid", bill);
		assertTrue(bounds, bounds.contains("purchase-act-applier") && bounds.contains("Buyer approval: Li Si"));
		String second = todo(demo, bill);
		// mbosUrl is encoded here and once more by api, so twice in all like the other values. The
		// reply's bare true is quoted by replace before the literal is compared.
		assertEquals("{\"success\":\"true\"}", api(lisi, "saveActAndBill", "bostype", "D3000002", "actid", "purchase-act-applier",
				"procDefid", "purchase-flow-WFPRDEF", "fpath", "demo/confirm", "!mbosUrl", URLEncoder.encode("/page/open.do?p=confirm", "UTF-8")).replace("true}", "\"true\"}"));
		// The URL just bound to the applier step is returned for demo's assignment on that step.
		assertTrue(api(demo, "getWorkflowUrl", "assignId", second).contains("/page/open.do?p=confirm"));
		fails(api(demo, "getWorkflowUrl", "assignId", "none"), "no assignment");
		assertTrue(api(demo, "getPic", "userIds", LISI).contains("\"success\":\"true\""));
		// An upload without an image is refused. The uploaded image is then read back by lisi
		// herself and by demo through lisi's id.
		fails(api(lisi, "uploadEsignature"), "missing parameter: image");
		ok(api(lisi, "uploadEsignature", "image", "iVBORw0KGgo="));
		assertTrue(api(lisi, "getEsignature").contains("iVBORw0KGgo="));
		assertTrue(api(demo, "getSignImg", "userId", LISI).contains("iVBORw0KGgo="));
	}

	@Test
	public void peopleAndOrgs() throws Exception {
		String bill = submitBill("WF-O1");
		String lisi = signIn("lisi", "lisi123"), demo = signIn("demo", "demo123");
		assertTrue(api(demo, "getPerson", "searchValue", "Li").contains(LISI));
		assertTrue(api(demo, "getPersonById", "userId", LISI).contains("Buyer"));
		// An unknown user id is refused, and the message names it.
		fails(api(demo, "getPersonById", "userId", "nobody"), "no user nobody");
		ok(api(demo, "getXtidByUserId", "userId", LISI));
		assertTrue(api(demo, "getAllOrgInfo").contains("Sales Manager"));
		assertTrue(api(lisi, "getDesignPerson", "assignId", todo(lisi, bill)).contains("Demo User"));
		// A second stub on the same port registers the Yunzhijia app and one user bound to
		// xt-wangwu. It is stopped in finally, so the port is freed even when an assertion fails.
		SignInServer yzj = new SignInServer(18090).app("xtapp", "xtsecret").user("t-w", "xt-wangwu", null, null).start();
		try { // lisi has no Yunzhijia binding and stays out
			// The stub stores the group under "group:" plus the returned id. Its member list holds
			// only the bound user.
			String group = ok(api(demo, "createYzjGroup", "userIds", LISI + "," + WANGWU, "billId", bill)).getString("result");
			assertEquals("{\"name\":\"Purchase approval WF-O1\",\"members\":[\"xt-wangwu\"]}", yzj.platform("group:" + group).toString());
		} finally {
			yzj.stop();
		}
		// sendUrgentMsg returns "1", after which lisi's to-do shows the message and ifurge 1.
		assertEquals("1", ok(api(demo, "sendUrgentMsg", "billId", bill, "message", "hurry")).getString("result"));
		assertTrue(api(lisi, "getSendUrgentMessage", "assignId", todo(lisi, bill)).contains("hurry"));
		assertTrue(api(lisi, "getList", "type", "todo").contains("\"ifurge\":1"));
	}

	@Test
	public void billData() throws Exception {
		// A seeded bill, not one made by submitBill. Attachment b.txt is linked to it by direct
		// inserts.
		String po1 = "AAAAAAAAAAAAAAAAAAAAAdMAAAI=";
		try (Connection cn = EJBFactory.getConnection(null)) {
			cn.createStatement().execute("insert into T_BAS_ATTACHMENT (FID, FNAME_L2, FFILE) values ('wf-att2', 'b.txt', X'6869')");
			cn.createStatement().execute("insert into T_BAS_BOATTCHASSO (FID, FBOID, FATTACHMENTID) values ('wf-l2', '" + po1 + "', 'wf-att2')");
		}
		String demo = signIn("demo", "demo123");
		assertTrue(api(demo, "getAttachment", "billId", po1).contains("b.txt"));
		// The attachment bytes come back Base64-encoded.
		assertEquals("aGk=", ok(api(demo, "getAttachmentAsBytes", "id", "wf-att2")).getString("result"));
		// qty summed over the bill's entries gives 30, and an unknown field name is refused.
		assertEquals(30, ok(api(demo, "fieldSum", "billId", po1, "field", "qty")).getIntValue("result"));
		fails(api(demo, "fieldSum", "billId", po1, "field", "price2"), "no number price2");
		assertTrue(api(demo, "getSummary", "billId", po1).contains("Purchase approval PO-001"));
		// The bill has two entries, and from start 1 only one is returned.
		JSONObject more = ok(api(demo, "getMoreEntries", "billId", po1, "start", "1")).getJSONObject("result");
		assertEquals(2, more.getIntValue("total"));
		assertEquals(1, more.getJSONArray("list").size());
		// The script is encoded once by hand and once by api, and the reply contains the result 2.
		assertTrue(api(demo, "invokeEASScriptnew", "!script", URLEncoder.encode("1+1", "UTF-8")).contains("2"));
	}

	@Test
	public void processBinding() throws Exception {
		String bill = submitBill("WF-K1");
		String demo = signIn("demo", "demo123");
		assertTrue(api(demo, "getProcessByBillId", "bosType", "D3000002").contains("PO-FLOW"));
		assertTrue(api(demo, "getActByProcess", "id", "purchase-flow-WFPRDEF").contains("Applier confirms"));
		// Binds the buyer step to path demo/k. The batch save below replaces demo/k's bindings
		// with the applier step alone, so the buyer binding disappears.
		assertTrue(api(demo, "saveActAndBill", "bostype", "D3000002", "actid", "purchase-act-buyer", "procDefid",
				"purchase-flow-WFPRDEF", "fpath", "demo/k", "!mbosUrl", URLEncoder.encode("/page/open.do?k=1", "UTF-8")).contains("true"));
		assertTrue(api(demo, "getBindList", "!fpath", "demo/k").contains("Buyer approval"));
		assertTrue(api(demo, "saveActAndBillBatch", "bostype", "D3000002", "!mbosUrl", "/page/open.do?k=1", "!fpath", "demo/k",
				"!bindList", "[{\"actid\":\"purchase-act-applier\",\"procDefid\":\"purchase-flow-WFPRDEF\"}]").contains("purchase-act-applier"));
		assertFalse(api(demo, "getBindList", "!fpath", "demo/k").contains("Buyer approval"));
		// A batch save for another path with no bindList leaves demo/k's applier binding in place.
		api(demo, "saveActAndBillBatch", "bostype", "D3000002", "!mbosUrl", "/page/list.do?", "!fpath", "demo/l");
		assertTrue(api(demo, "getBindList", "!fpath", "demo/k").contains("Applier confirms"));
		// Deleting the last binding leaves an empty list.
		ok(api(demo, "deleteBind", "!fpath", "demo/k", "actDefId", "purchase-act-applier", "procDefid", "purchase-flow-WFPRDEF"));
		assertEquals("[]", api(demo, "getBindList", "!fpath", "demo/k"));
		// For lisi's bill the next handler is demo on the confirm step.
		String next = api(signIn("lisi", "lisi123"), "getNextPersons", "objectvalue", "{\"bosType\":\"D3000002\",\"id\":\"" + bill + "\"}");
		assertTrue(next, next.contains("Demo User") && next.contains("Applier confirms"));
		// parameters is sent with a single encoding. A bill id that is in no process does not
		// answer "true".
		assertTrue(api(demo, "checkInWorkflow", "!parameters", "{\"param0\":{\"billid\":\"" + bill + "\"}}").contains("true"));
		assertFalse(api(demo, "checkInWorkflow", "!parameters", "{\"param0\":{\"billid\":\"none\"}}").contains("true"));
	}

	@Test
	public void formBillIntoFlow() throws Exception {
		Context ctx = new Context(new ObjectUuidPK(DEMO), "eas", "mbosdemo", new Locale("l2"));
		// The context is loaded before the facade bean is created from it.
		com.dornemex.eas.util.app.ContextUtil.load(ctx);
		// Two claim ids of bill type D3000020. The first claim has amount 100 and the second 50.
		String[] ids = { BOSUuid.create("D3000020").toString(), BOSUuid.create("D3000020").toString() };
		try (Connection cn = EJBFactory.getConnection(ctx)) {
			for (int i = 0; i < 2; i++)
				cn.createStatement().execute("insert into CT_WFB_CLAIM values ('" + ids[i] + "', 'CL-" + i + "', 'Claim " + i
						+ "', 'AAAAAAAAAAAAAAAAAACgCYCjscI=', '2026-01-05 09:00:00', " + (i == 0 ? "100" : "50") + ", '0')");
		}
		com.dornemex.eas.base.form.extend.flow.app.WFMDocumentFacadeBean bean = com.dornemex.eas.base.form.extend.flow.app.WFMDocumentFacadeBean.newInstance(ctx);
		// Submitting the first claim under FORM-CLAIM starts a process, which puts it on lisi's
		// to-do list.
		bean.submitToFlowInfo("FORM-CLAIM", ids[0], true, null);
		String lisi = signIn("lisi", "lisi123");
		assertTrue(listed(lisi, "todo", "fbizobjid", ids[0]));
		String next = api(lisi, "getNextPersons", "objectvalue", "{\"bosType\":\"D3000020\",\"id\":\"" + ids[0] + "\"}");
		assertTrue(next, next.contains("Demo User") && next.contains("Applier confirms"));
		// Submitting either claim again must throw. The first fails because it is already in a
		// process, and the second because no start condition matches.
		for (int i = 0; i < 2; i++)
			try {
				bean.submitToFlowInfo("FORM-CLAIM", ids[i], true, null); // again; a claim of 50 meets no condition
				throw new AssertionError(ids[i]);
			} catch (com.dornemex.bos.BOSException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(i == 0 ? "单据已在流程中" : "流程启动条件"));
			}
		try (Connection cn = EJBFactory.getConnection(ctx)) {
			// Joins the claim, its document info and its process instance on the claim id. Both
			// workflow status columns must be 1, the flow must be purchase-flow-WFPRDEF, and the
			// process topic must be checked.
			java.sql.ResultSet rs = cn.createStatement().executeQuery("select c.FWORKFLOWSTATUS, d.FWORKFLOWSTATUS, d.FFLOWID, p.FPROCINSTTOPIC_L2 from CT_WFB_CLAIM c,"
					+ " T_WFM_DOCUMENTINFO d, T_WFR_PROCINST p where d.FSOURCEPK=c.FID and p.FHOLDEDOBJECTID=c.FID and c.FID='" + ids[0] + "'");
			assertTrue(rs.next());
			assertEquals("1 1 purchase-flow-WFPRDEF", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3));
			assertEquals("Purchase approval CL-0", rs.getString(4)); // the process is started with the bill's number
		}
	}
}
