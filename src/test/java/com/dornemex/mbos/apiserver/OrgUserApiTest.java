/*
 * Signs in once as demo and checks organisation, permission and user lookup calls, mostly by
 * substring or by fields of the parsed JSON. orgTreeSwitchAndPermissions changes the session's
 * current organisation with switchOrg and ends by switching back to SALES. This matters because
 * userLookups uses the same session, and the permission answers depend on the current org. JUnit
 * does not fix the order of tests, so the switch back keeps the other test unaffected.
 */
package com.dornemex.mbos.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/** Organisations, users and permissions ([api-business]): org tree and switch, user lookups, function permissions. */
public class OrgUserApiTest {
	/**
	 * ROOT is the top of the org tree. SALES, TRADING and CLOSED are the org ids used for
	 * switching; the server refuses a switch to CLOSED.
	 */
	static final String V = "1.22", ROOT = "00000000-0000-0000-0000-000000000000CCE7AED4", SALES = "AAAAAAAAAAAAAAAAAACgAcznrtQ=",
			TRADING = "AAAAAAAAAAAAAAAAAACgAsznrtQ=", CLOSED = "AAAAAAAAAAAAAAAAAACgBMznrtQ=";
	static ApiClient demo;

	@BeforeClass
	public static void signIn() throws Exception {
		demo = new ApiClient("demo", "demo123");
	}

	@Test
	public void orgTreeSwitchAndPermissions() throws Exception {
		// The children of ROOT include both companies but leave out the closed branch.
		String children = demo.call(V, "getOrgList", "orgid", ROOT);
		assertTrue(children, children.contains("Dornemex Sales") && children.contains("Dornemex Trading"));
		assertFalse(children, children.contains("Closed Branch"));
		// Without showAllOrg the first entry's first child is the Sales Department. With
		// showAllOrg "true" the first entry is the group itself.
		JSONObject sales = JSON.parseArray(demo.call(V, "getOrgsList")).getJSONObject(0);
		assertEquals("Sales Department", sales.getJSONArray("child").getJSONObject(0).getString("name"));
		assertEquals("Dornemex Group", JSON.parseArray(demo.call(V, "getOrgsList", "showAllOrg", "true")).getJSONObject(0).getString("name"));
		String tree = demo.call(V, "getTreeOrg", "orgid", ROOT);
		assertTrue(tree, tree.contains("\"code\":\"DMX02\""));
		// getAuthOrgs pages by start and length. Filtered to orgtype 10, start 1 with length 1
		// returns DMX01 alone. Unfiltered, start 3 returns DMX0101. With level 2 and orgtype 10,
		// two orgs come back.
		JSONArray page = JSON.parseArray(demo.call(V, "getAuthOrgs", "orgid", "", "orgtype", "10", "isShowAll", "true", "start", "1", "length", "1"));
		assertEquals("DMX01", page.getJSONObject(0).getString("number"));
		assertEquals(1, page.size());
		page = JSON.parseArray(demo.call(V, "getAuthOrgs", "orgid", "", "isShowAll", "true", "start", "3", "length", "1"));
		assertEquals(page.toString(), "DMX0101", page.getJSONObject(0).getString("number"));
		page = JSON.parseArray(demo.call(V, "getAuthOrgs", "orgid", "", "orgtype", "10", "isShowAll", "true", "level", "2"));
		assertEquals(page.toString(), 2, page.size());

		// Permission names are sent comma-joined and answered as one object keyed by each name.
		JSONObject perms = JSON.parseObject(demo.call(V, "hasFunctionPermission", "permissionName", "bill_addnew,bill_audit"));
		assertTrue(perms.getBoolean("bill_addnew"));
		assertFalse(perms.getBoolean("bill_audit"));
		// After switching to TRADING, bill_addnew turns false, so the answer follows the current
		// org.
		assertTrue(demo.call(V, "switchOrg", "orgid", TRADING).contains("true"));
		assertFalse(JSON.parseObject(demo.call(V, "hasFunctionPermission", "permissionName", "bill_addnew")).getBoolean("bill_addnew"));
		// Switching to the closed org is refused with a BOS_Exception text in the reply.
		String refused = demo.call(V, "switchOrg", "orgid", CLOSED);
		assertTrue(refused, refused.contains("BOS_Exception"));
		// Switches back to SALES so the shared session holds that org for the other test.
		demo.call(V, "switchOrg", "orgid", SALES);
	}

	@Test
	public void userLookups() throws Exception {
		// Of three user numbers, one is unknown and count is 2. The result carries the org path
		// DMX_DMX01_DMX0101.
		JSONObject users = JSON.parseObject(demo.call(V, "getuserdata", "type", "1", "ids", "[\"demo\",\"lisi\",\"nobody\"]", "ids1", "[]"));
		assertEquals(2, users.getIntValue("count"));
		assertTrue(users.toJSONString(), users.toJSONString().contains("DMX_DMX01_DMX0101"));
		// The key "Li", searched within the given ids, finds lisi first.
		JSONObject found = JSON.parseObject(demo.call(V, "innerGetPermissionUser", "key", "Li", "ids", "[\"demo\",\"lisi\"]"));
		assertEquals("lisi", found.getJSONArray("list").getJSONObject(0).getString("fnumber"));
		// getxtmap reads the table named in _table: the user map table yields wangwu's mapped id,
		// while t_pm_user gives an empty body.
		assertTrue(demo.call(V, "getxtmap", "_table", "t_pm_easxtusermap", "ids", "[\"wangwu\"]").contains("xt-wangwu"));
		assertEquals("", demo.call(V, "getxtmap", "_table", "t_pm_user", "ids", "[\"wangwu\"]"));
		// The person id lookup yields the same mapped id, and getPerson1 resolves that id to a
		// phone number.
		assertTrue(demo.call(V, "getOpenIdsByUserOrPerson", "ids", "[\"AAAAAAAAAAAAAAAAAACgCxO33n8=\"]").contains("xt-wangwu"));
		assertTrue(demo.call(V, "getPerson1", "ids", "xt-wangwu").contains("13800000003"));
		// For two known users checkUsers returns an empty object.
		assertEquals("{}", demo.call(V, "checkUsers", "ids", "[\"demo\",\"lisi\"]"));
		assertTrue(demo.call(V, "getlczsdata", "type", "0", "_table", "t_pm_easxtusermap", "ids", "[\"wangwu\"]").contains("xt-wangwu"));
		// number "DMX!DMX01" limits the list to that org path, so demo is listed and lisi is not.
		String lister = demo.call(V, "getPersonListForSelect", "key", "", "ids", "[\"nobody\"]", "serviceId", "", "_table", "", "start", "0", "top", "10", "number", "DMX!DMX01");
		assertTrue(lister, lister.contains("demo") && !lister.contains("lisi"));
		// Paging check: asking for two entries from start 1 returns only one, and that entry
		// differs from the single entry at start 0.
		JSONArray first = JSON.parseObject(demo.call(V, "getPersonListForSelect", "key", "", "ids", "[]", "serviceId", "", "_table", "", "start", "0", "top", "1", "number", "")).getJSONArray("list");
		JSONArray second = JSON.parseObject(demo.call(V, "getPersonListForSelect", "key", "", "ids", "[]", "serviceId", "", "_table", "", "start", "1", "top", "2", "number", "")).getJSONArray("list");
		assertEquals(1, second.size());
		assertFalse(first.getJSONObject(0).getString("fnumber").equals(second.getJSONObject(0).getString("fnumber")));
		// demo is among the users returned for the light app name bill_addnew.
		assertTrue(demo.call(V, "getUsersPerpageForReportAys", "lightAppName", "bill_addnew").contains("\"number\":\"demo\""));
	}
}
