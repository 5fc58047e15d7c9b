/*
 * Drives the push-down calls through one shared signed-in client and checks their JSON or
 * plain-text replies. botp wraps each push-down parameter object as param0 of a "parameters"
 * argument, and every call except the receipt read-back goes through it. In pushDownAndItsChecks
 * the order matters: the rebuild check on PO1 reads "false" before createTo makes a receipt from
 * it and "true" afterwards, so those steps cannot be reordered. Both tests read the same seeded
 * bills PO1 and PO2.
 */
package com.dornemex.mbos.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/** Push-down (BOTP) from a purchase bill to a receipt, its rules and checks, and the workflow check ([api-business]). */
public class BotpApiTest {
	/**
	 * PO1 and PO2 are source bill ids, RECEIPT is the destination bill type expected back, and
	 * MAPPING is the rule id given to createTo; V is the first argument of every call.
	 */
	static final String V = "1.22", PO1 = "AAAAAAAAAAAAAAAAAAAAAdMAAAI=", PO2 = "AAAAAAAAAAAAAAAAAAAAAtMAAAI=", RECEIPT = "D3000004",
			MAPPING = "AAAAAAAAAAAAAAAAAACwAUuMKhE=";
	/**
	 * One session serves both tests and is opened once before either runs.
	 */
	static ApiClient demo;

	@BeforeClass
	public static void signIn() throws Exception {
		demo = new ApiClient("demo", "demo123");
	}

	/**
	 * params must already be JSON text, because it is pasted unquoted as the value of param0, e.g.
	 * {"param0":{"billIds":"..."}}.
	 */
	static String botp(String method, String params) throws Exception {
		return demo.call(V, method, "parameters", "{\"param0\":" + params + "}");
	}

	@Test
	public void pushDownAndItsChecks() throws Exception {
		// The first entry among PO1's possible destination types must be the receipt type, with
		// its display name.
		JSONArray dest = JSON.parseArray(botp("fillDestType", "{\"billIds\":\"" + PO1 + "\"}"));
		assertEquals(RECEIPT, dest.getJSONObject(0).getString("bostype"));
		assertEquals("Receipt", dest.getJSONObject(0).getString("displayname"));
		// PO1 matches two rules and PO2 matches one, whose reBuildControl is "0".
		assertEquals(2, JSON.parseArray(botp("fillRules", "{\"destType\":\"" + RECEIPT + "\",\"billIds\":\"" + PO1 + "\"}")).size());
		JSONArray small = JSON.parseArray(botp("fillRules", "{\"destType\":\"" + RECEIPT + "\",\"billIds\":\"" + PO2 + "\"}"));
		assertEquals(1, small.size());
		assertEquals("0", small.getJSONObject(0).getString("reBuildControl"));
		// No receipt has been made from PO1 yet, so the rebuild check answers "false"; it turns
		// "true" once createTo below has run.
		assertEquals("false", botp("rebuildCheck", "{\"destType\":\"" + RECEIPT + "\",\"billIds\":\"" + PO1 + "\"}"));

		// An empty entryids with entryNames "entries" pushes the whole bill down. The new
		// receipt's number is the source number plus "-1", and its id in "ids" is used for the
		// read-back.
		JSONObject made = JSON.parseObject(botp("createTo", "{\"mappingid\":\"" + MAPPING + "\",\"billIds\":\"" + PO1 + "\",\"entryNames\":\"entries\",\"entryids\":\"\"}"));
		assertEquals("PO-001-1", made.getString("number"));
		// Reading the receipt back by id, with an empty object as param1, shows the source number
		// and the second entry's material.
		JSONObject receipt = JSON.parseObject(demo.call(V, "getObjectValue", "parameters", "{\"param0\":\"" + made.getString("ids") + "\",\"param1\":{}}"));
		assertEquals("PO-001", receipt.getString("srcNumber"));
		assertEquals("Copper wire", receipt.getJSONArray("entries").getJSONObject(1).getJSONObject("material").getString("name"));
		assertEquals("true", botp("rebuildCheck", "{\"destType\":\"" + RECEIPT + "\",\"billIds\":\"" + PO1 + "\"}"));
		// Going back the other way from the new receipt gives its source type and two pull rules
		// from that type.
		assertEquals("D3000002", JSON.parseArray(botp("fillSourceType", "{\"billIds\":\"" + made.getString("ids") + "\"}")).getJSONObject(0).getString("bostype"));
		assertEquals(2, JSON.parseArray(botp("fillPullRules", "{\"sourceType\":\"D3000002\",\"billIds\":\"" + made.getString("ids") + "\"}")).size());

		// A bill with no matching rule gets a message instead of a JSON array, so the reply is
		// only searched and not parsed.
		String none = botp("fillDestType", "{\"billIds\":\"AAAAAAAAAAAAAAAAAAAAAdMAAAE=\"}");
		assertTrue(none, none.contains("没有合适的规则"));
		// Under this second mapping PO2 does not pass the filter, so the reply carries
		// NOBILLPASSFILTER.
		String refused = botp("createTo", "{\"mappingid\":\"AAAAAAAAAAAAAAAAAACwAkuMKhE=\",\"billIds\":\"" + PO2 + "\",\"entryNames\":\"entries\",\"entryids\":\"\"}");
		assertTrue(refused, refused.contains("NOBILLPASSFILTER"));
		// Two comma-separated source ids give one receipt each. The numbers come back comma-joined
		// in source order ("PO-002-1,PO-003-1"), and "ids" holds exactly two values.
		JSONObject two = JSON.parseObject(botp("createTo", "{\"mappingid\":\"" + MAPPING + "\",\"billIds\":\"" + PO2 + ",AAAAAAAAAAAAAAAAAAAAA9MAAAI=\",\"entryNames\":\"entries\",\"entryids\":\"\"}"));
		assertEquals("PO-002-1,PO-003-1", two.getString("number"));
		assertTrue(two.getString("ids"), two.getString("ids").matches("[^,]+,[^,]+"));
	}

	@Test
	public void billInWorkflow() throws Exception {
		// param0 is an object with billid here. PO1 is in a running process and gets "true"; PO2
		// gets a message saying there is no running process instance.
		assertEquals("true", demo.call(V, "checkInWorkflow", "parameters", "{\"param0\":{\"billid\":\"" + PO1 + "\"}}"));
		String idle = demo.call(V, "checkInWorkflow", "parameters", "{\"param0\":{\"billid\":\"" + PO2 + "\"}}");
		assertTrue(idle, idle.contains("没有正在运行的流程实例"));
	}
}
