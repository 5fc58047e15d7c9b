/*
 * Drives the bridge API jobs through api/invoke.do and getVersion.do as the signed-in demo user
 * and checks their JSON answers against the demo data. Every test signs in anew and passes that
 * session to the shared helpers. bsf wraps positional arguments as a param0..paramN JSON object in
 * the URL-encoded parameters query value, and query builds executeQuery's six arguments on top of
 * bsf. Only the metadata test changes data: it inserts a permission item and deletes it again in a
 * finally block.
 */
package com.dornemex.mbos.apiserver;

import static com.dornemex.mbos.apiserver.WorkflowApiTest.api;
import static com.dornemex.mbos.apiserver.WorkflowApiTest.call;
import static com.dornemex.mbos.apiserver.WorkflowApiTest.fails;
import static com.dornemex.mbos.apiserver.WorkflowApiTest.ok;
import static com.dornemex.mbos.apiserver.WorkflowApiTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.mbos.ende.SQLReplace1Ende;
import com.dornemex.mbos.util.Base64;

import java.net.URLEncoder;
import java.sql.Connection;

import org.junit.Test;

/** The API jobs of [api] through api/invoke.do for the signed-in demo user. */
public class ApiTest {
	/**
	 * BILL is the purchase bill's bostype, and QUERY is the query that getDefaultQuery is expected
	 * to name for it.
	 */
	static final String BILL = "D3000002", QUERY = "com.dornemex.eas.demo.app.PurchaseBillQuery";

	/** A call of a service through the bridge: its positional arguments as "parameters". */
	static String bsf(String session, String method, String parameters) throws Exception {
		// The JSON goes in the query string, so it is URL-encoded here; only the first element of
		// call's answer, the body, is returned.
		return call(session, "/api/invoke.do?$apiMethod=" + method + "&parameters=" + URLEncoder.encode(parameters, "UTF-8"))[0];
	}

	@Test
	public void versions() throws Exception {
		String demo = signIn("demo", "demo123");
		// Without $clientApi the current version 1.22 is answered; a known older one such as 1.05
		// is echoed, and an unknown higher one such as 2.3 falls back to 1.22.
		assertEquals("1.22", ok(call(demo, "/api/getVersion.do")[0]).getString("result"));
		assertEquals("1.05", ok(call(demo, "/api/getVersion.do?$clientApi=1.05")[0]).getString("result"));
		assertEquals("1.22", ok(call(demo, "/api/getVersion.do?$clientApi=2.3")[0]).getString("result"));
		// the current version knows getDefaultQuery (1.11); a 1.05 client is not served it after that
		assertTrue(api(demo, "getDefaultQuery", "bostype", BILL).contains(QUERY));
		// The extra $clientApi parameter rides in the method string, because api appends it
		// unencoded after the method name.
		fails(api(demo, "getDefaultQuery&$clientApi=1.05", "bostype", BILL), "ActionMethodNotFound");
		assertTrue(api(demo, "getDefaultQuery&$clientApi=1.11", "bostype", BILL).contains(QUERY));
		assertEquals("8.6.0", ok(api(demo, "getEASOrBOSVersion", "type", "BOS")).getString("result"));
		fails(api(demo, "getEASOrBOSVersion", "type", "ERP"), "unknown version type");
	}

	@Test
	public void scripts() throws Exception {
		String demo = signIn("demo", "demo123");
		// The Java \\' becomes \' in the script, escaping the quotes inside the single-quoted JS
		// string. $.getParam(0) is 100 from the params array, so two PO-00 bills with an amount
		// above 100 are expected.
		String script = "var rows = $.getDBUtil().executeQueryAsList('select FNUMBER from T_DEMO_PURBILL where FNUMBER like \\'PO-00%\\' and FAMOUNT > ' + $.getParam(0));"
				+ " var m = $.newJavaMap(); m.put('count', rows.size()); m.put('who', $.getParamAsString(1)); $.setResult(m);";
		JSONObject r = JSON.parseObject(api(demo, "invokeEASScript", "script", Base64.encodeString(script), "encodeMode", "BASE64", "params", "[100, \"demo\"]"));
		assertEquals(2, r.getIntValue("count"));
		assertEquals("demo", r.getString("who"));
		script = "$.setResult($.getDBUtil().executeQueryAsList(\"select FNUMBER from T_DEMO_MATERIAL where FNUMBER in ('M001', 'M002', 'M003') and FNUMBER > 'M001'\"))";
		// Rows come back as a list of maps keyed by the lower-cased column name. FNUMBER > 'M001'
		// leaves M002 and M003 of the three listed.
		assertEquals("[{\"fnumber\":\"M002\"},{\"fnumber\":\"M003\"}]", api(demo, "invokeEASScript", "script", new SQLReplace1Ende().encode(script), "encodeMode", "SQLREPLACE1"));
		// Without encodeMode the script is sent as plain text; the thrown string has to surface in
		// the failure answer.
		fails(api(demo, "invokeEASScript", "script", "throw 'no such bill'"), "no such bill");
	}

	@Test
	public void sql() throws Exception {
		String demo = signIn("demo", "demo123");
		// The SQL is URL-encoded before the SQLREPLACE1 encoding, so executeSQL is expected to
		// undo both layers.
		String sql = new SQLReplace1Ende().encode(URLEncoder.encode("select FNUMBER, FAMOUNT from T_DEMO_PURBILL where FAMOUNT < 1000 and FNUMBER like 'PO-00%' order by FNUMBER", "UTF-8"));
		JSONObject r = JSON.parseObject(api(demo, "executeSQL", "sql", sql, "encodeMode", "SQLREPLACE1"));
		assertEquals("rowSet", r.getString("type"));
		assertEquals("[\"FNUMBER\",\"FAMOUNT\"]", r.getString("columnNames"));
		// Rows are arrays in column order; the second row in FNUMBER order is PO-003. The failure
		// message shows the whole answer.
		assertEquals(r.toString(), "PO-003", r.getJSONArray("rows").getJSONArray(1).getString(0));
		String bad = api(demo, "executeSQL", "sql", new SQLReplace1Ende().encode("select FNOSUCH from T_DEMO_PURBILL"), "encodeMode", "SQLREPLACE1");
		assertTrue(bad, bad.contains("FNOSUCH") && bad.contains("100001")); // the SQL error page
		// For client version 1.00 the SQL goes plain with a ? placeholder, filled from params
		// keyed by its 1-based position.
		r = JSON.parseObject(api(demo, "executeSQL&$clientApi=1.00", "sql", "select FNUMBER from T_DEMO_PURBILL where FNUMBER = ?", "params", "{\"1\":\"PO-002\"}"));
		assertEquals(r.toString(), "PO-002", r.getJSONArray("rows").getJSONArray(0).getString(0));
		// start is a zero-based offset and count is the total match count. Three bills match,
		// start 1 skips PO-001, so the list holds two rows even though top allows three.
		r = JSON.parseObject(api(demo, "executeSQLForPage", "sql", Base64.encodeString("select FNUMBER from T_DEMO_PURBILL where FAMOUNT > 50 and FNUMBER like 'PO-00%'"), "encodeMode", "BASE64", "start", "1", "top", "3"));
		assertEquals(3, r.getIntValue("count"));
		assertEquals("[{\"fnumber\":\"PO-002\"},{\"fnumber\":\"PO-003\"}]", r.getString("list"));
		r = JSON.parseObject(api(demo, "executeSQLForPage", "sql", "select FNUMBER from T_DEMO_PURBILL order by FNUMBER", "start", "0", "top", "2"));
		assertEquals("[{\"fnumber\":\"PO-001\"},{\"fnumber\":\"PO-002\"}]", r.getString("list"));
	}

	/** executeQuery's positional arguments: query, uuid, start, length, fields, options. */
	static String query(String session, String pk, String uuid, int start, int length, String options) throws Exception {
		// uuid and options are inserted as raw JSON, so uuid must be null or a quoted string and
		// options a JSON object; param4, the fields, is always null.
		return bsf(session, "executeQuery", "{\"param0\":\"" + pk + "\",\"param1\":" + uuid + ",\"param2\":" + start + ",\"param3\":" + length
				+ ",\"param4\":null,\"param5\":" + options + "}");
	}

	@Test
	public void queries() throws Exception {
		String demo = signIn("demo", "demo123");
		// The sorter is JSON nested as a string value inside the options JSON, so its quotes are
		// escaped once for JSON and once more for Java.
		String sorter = "{\\\"sortitems\\\":[{\\\"propertyname\\\":\\\"amount\\\",\\\"sorttype\\\":\\\"desc\\\"}]}";
		// Length 1 pages a two-row result: size counts both rows while list holds one, and the
		// descending amount sort puts PO-002 first.
		JSONObject r = JSON.parseObject(query(demo, QUERY, "null", 0, 1, "{\"defaultsorter\":\"" + sorter + "\",\"dynamicFilter\":\"amount < 1000 and number like 'PO-00%'\",\"selector\":\"id,number,amount\"}"));
		assertEquals(2, r.getIntValue("size"));
		assertEquals(BILL, r.getString("bostype"));
		assertEquals(1, r.getJSONArray("list").size());
		assertEquals("PO-002", r.getJSONArray("list").getJSONObject(0).getString("number"));
		// The uuid from the first answer reopens the same result, so start 1 reads its next row,
		// PO-003, without repeating the options.
		r = JSON.parseObject(query(demo, QUERY, "\"" + r.getString("uuid") + "\"", 1, 5, "{}"));
		assertEquals(2, r.getIntValue("size"));
		assertEquals("PO-003", r.getJSONArray("list").getJSONObject(0).getString("number"));
		r = JSON.parseObject(query(demo, QUERY, "null", 0, 5, "{\"dynamicFilter\":\"number like 'PO-00%'\"}"));
		assertEquals(3, r.getJSONArray("list").size());
		// The third row's creator comes back as a nested object carrying the user's name.
		assertEquals("Demo User", r.getJSONArray("list").getJSONObject(2).getJSONObject("creator").getString("name"));
		// An unknown query name fails with a BOS_Exception.
		fails(query(demo, "no.such.Query", "null", 0, 5, "{}"), "BOS_Exception");
		// The material bostype's default query is MaterialQuery, with two fields.
		r = JSON.parseObject(api(demo, "getDefaultQuery", "bostype", "D3000001"));
		assertEquals("com.dornemex.eas.demo.app.MaterialQuery", r.getString("fullName"));
		assertEquals(2, r.getJSONArray("fields").size());
	}

	@Test
	public void metadata() throws Exception {
		String demo = signIn("demo", "demo123");
		// The entity answer carries its table, enum-typed field metadata and the nested entries
		// entity with its own fields.
		JSONObject e = JSON.parseObject(bsf(demo, "getEntity", "{\"param0\":\"D3000002\"}"));
		assertEquals("T_DEMO_PURBILL", e.getString("tableName"));
		assertTrue(e.toString(), e.getString("fields").contains("\"fieldObject\":\"com.dornemex.eas.demo.BillStatusEnum\"")
				&& e.getJSONObject("entries").getJSONObject("entries").getString("fields").contains("\"dbName\":\"FQTY\""));
		// param1 is a property path through the entries to the material.
		assertEquals("Material", JSON.parseObject(bsf(demo, "getSubEntity", "{\"param0\":\"D3000002\",\"param1\":\"entries.material\"}")).getString("alias"));
		assertTrue(bsf(demo, "getQuery", "{\"param0\":\"" + QUERY + "\"}").contains("\"alias\":\"Purchase bills\""));
		assertEquals("{\"entries\":\"Entries\"}", bsf(demo, "getEntityEntries", "{\"param0\":\"D3000002\"}"));
		assertTrue(bsf(demo, "getSubsystemByName", "{\"param0\":\"entity\"}").contains("\"bostype\":\"D3000001\""));
		assertTrue(bsf(demo, "getSubsystemByName", "{\"param0\":\"permission\"}").contains("\"id\":\"demo_purbill_view\""));
		// a folder named like one under another parent gets its own node, holding its items
		try (Connection cn = EJBFactory.getConnection(null)) {
			// The row goes in directly through a connection from EJBFactory; the finally block
			// removes it so other tests do not see the extra item.
			cn.createStatement().execute("insert into T_PM_PERMITEM (FID, FNUMBER, FNAME_L2, FGROUP) values ('PI-T1', 'demo_sales_view', 'View sales', 'EAS系统.Sales.Purchase')");
		}
		try {
			JSONArray folders = JSON.parseObject(bsf(demo, "getSubsystemByName", "{\"param0\":\"permission\"}")).getJSONArray("children");
			for (int i = 0; i < folders.size(); i++) {
				JSONArray sub = folders.getJSONObject(i).getJSONArray("children");
				boolean sales = "Sales".equals(folders.getJSONObject(i).getString("alias"));
				// Each top folder must hold the new item exactly when its alias is Sales, so the
				// Purchase folder under Sales stays apart from any other Purchase folder.
				assertEquals(sub.toString(), sales, sub.toString().contains("demo_sales_view"));
				if (sales) {
					// Under Sales, the first child is the Purchase folder, and the item is its
					// first child.
					assertEquals("Purchase", sub.getJSONObject(0).getString("alias"));
					assertEquals("demo_sales_view", sub.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id"));
				}
			}
		} finally {
			try (Connection cn = EJBFactory.getConnection(null)) {
				cn.createStatement().execute("delete from T_PM_PERMITEM where FID = 'PI-T1'");
			}
		}
		// By type name, getEnum answers the bill status values as a bare array.
		assertEquals("[10,20,30]", api(demo, "getEnum", "enumtype", "com.dornemex.eas.demo.BillStatusEnum"));
		assertTrue(api(demo, "getEnum", "dwpenumid", "101").contains("\"alias\":\"Sick leave\""));
		assertEquals("[{\"formid\":\"FORM001\",\"sysname\":\"Office\",\"bostype\":\"D3000010\",\"name\":\"Leave request\"}]", bsf(demo, "getDWPForms", "{\"param0\":\"D3000010\"}"));
		assertEquals("{\"enumpropertyList\":[{\"leaveType\":\"101\"},{\"entrys.dayKind\":\"101\"}]}", bsf(demo, "getDWPInfo", "{\"param0\":\"D3000010\",\"param1\":\"FORM001\"}"));
		assertTrue(bsf(demo, "getDWPEnumByName", "{\"param0\":\"Leave\"}").contains("\"id\":\"102\""));
		assertTrue(bsf(demo, "getAllVariableNameAndAlias", "{}").contains("[\"@@currentUser\","));
		assertTrue(bsf(demo, "getObjectValue", "{\"param0\":\"AAAAAAAAAAAAAAAAAAAAAtMAAAI=\",\"param1\":{}}").contains("\"name\":\"Bolt\""));
		assertTrue(api(demo, "getOAEntity", "dwpassentryid", "UDH001").contains("\"name\":\"Shanghai\""));
		// The id answered for a bostype is a JSON string whose embedded object type reads back as
		// that bostype.
		assertEquals("D3000001", BOSUuid.getBOSObjectType(JSON.parseObject(bsf(demo, "getIDByBostype", "{\"param0\":\"D3000001\"}"), String.class), true).toString());
		// A malformed bostype is refused with "invalid BOSObjectType".
		fails(bsf(demo, "getEntity", "{\"param0\":\"XYZ\"}"), "invalid BOSObjectType");
	}

	@Test
	public void context() throws Exception {
		String demo = signIn("demo", "demo123");
		JSONObject r = JSON.parseObject(bsf(demo, "getEasContext", "{}"));
		assertEquals("demo", r.getString("userName"));
		assertEquals("Dornemex Sales", r.getJSONObject("10").getString("name"));
		// The map answered is keyed by each requested variable name.
		r = JSON.parseObject(bsf(demo, "getSystemParamMap", "{\"param0\":[\"@@currentCompany\",\"@@currentDept\"]}"));
		assertEquals(r.toString(), "DMX01", r.getJSONObject("@@currentCompany").getString("number"));
		assertEquals(r.toString(), "DMX0101", r.getJSONObject("@@currentDept").getString("number"));
		// A name without the @@ prefix is left out, so only one key remains.
		r = JSON.parseObject(call(demo, "/api/invoke.do?$apiMethod=getSystemParamMap&parameters=" + URLEncoder.encode("{\"param0\":[\"@@currentUser\",\"currentUser\"]}", "UTF-8"))[0]);
		assertEquals(r.toString(), "demo", r.getJSONObject("@@currentUser").getString("number"));
		assertEquals(1, r.size());
		String time = bsf(demo, "getWorkTime", "{}");
		// getWorkTime answers a JSON string in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(time, time.matches("\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\""));
		// With no type given, getEASOrBOSVersion answers the same 8.6.0 as type BOS.
		assertEquals("8.6.0", ok(api(demo, "getEASOrBOSVersion")).getString("result"));
	}
}
