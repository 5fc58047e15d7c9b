/*
 * Runs bills, base data and office-form bills through their save handlers as the demo user,
 * round-tripping each object as JSON. New objects come from createNewData or createNewDetailData,
 * are filled in, saved or submitted, read back through getObjectValue, then deleted twice to check
 * the "no object" answer. Key order is kept on every parse, because the model is sent back as JSON
 * with bosType first. The office-form test also signs in as lisi to see the submitted claim in
 * that user's to-do list.
 */
package com.dornemex.mbos.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.junit.BeforeClass;
import org.junit.Test;

/** Bills and base data through the edit handlers: new, save, read, submit, delete ([api-business] bills). */
public class BillApiTest {
	/**
	 * V is the client version; BILL, MATERIAL and CLAIM are the bostypes of the purchase bill, the
	 * material and the office-form claim.
	 */
	static final String V = "1.22", BILL = "D3000002", MATERIAL = "D3000001", CLAIM = "D3000020";
	static ApiClient demo;

	@BeforeClass
	public static void signIn() throws Exception {
		demo = new ApiClient("demo", "demo123");
	}

	/** A business object's JSON, its keys kept in order ("bosType" first, as the reader needs). */
	static JSONObject obj(String json) {
		return JSON.parseObject(json, Feature.OrderedField);
	}

	static JSONObject get(String id) throws Exception {
		// param1 is an empty options object, so the object is read back with its default fields.
		return obj(demo.call(V, "getObjectValue", "parameters", "{\"param0\":\"" + id + "\",\"param1\":{}}"));
	}

	static JSONObject line(String material, int qty) throws Exception {
		// A blank entry from the server gets a material reference and a quantity set before it is
		// added to the bill.
		JSONObject entry = obj(demo.call(V, "createNewDetailData", "bostype", BILL, "entryName", "entries", "initMap", "{}"));
		entry.put("material", obj("{\"bosType\":\"" + MATERIAL + "\",\"id\":\"" + material + "\"}"));
		entry.put("qty", qty);
		return entry;
	}

	@Test
	public void billSaveGetSubmitDelete() throws Exception {
		JSONObject bill = obj(demo.call(V, "createNewData", "bostype", BILL));
		String id = bill.getString("id");
		bill.put("number", "PO-900");
		bill.put("amount", 42.5);
		bill.put("entries", new JSONArray().fluentAdd(line("AAAAAAAAAAAAAAAAAAAAAdMAAAE=", 3)).fluentAdd(line("AAAAAAAAAAAAAAAAAAAAAtMAAAE=", 5)));
		// saveModel answers the id as a JSON string; JSON.parse strips the quotes for the
		// comparison.
		assertEquals(id, JSON.parse(demo.call(V, "saveModel", "bostype", BILL, "model", bill.toJSONString())));

		JSONObject saved = get(id);
		assertEquals("PO-900", saved.getString("number"));
		JSONArray entries = saved.getJSONArray("entries");
		assertEquals(2, entries.size());
		// Entries keep the order they were added in, so index 1 holds the second material.
		assertEquals("Copper wire", entries.getJSONObject(1).getJSONObject("material").getString("name"));

		saved.put("description", "submitted");
		assertEquals(id, JSON.parse(demo.call(V, "submitModel", "bostype", BILL, "model", saved.toJSONString())));
		JSONObject submitted = get(id);
		assertEquals("submitted", submitted.getString("description"));
		// After submit the status enum holds 20, one of the values [10,20,30] that getEnum lists.
		assertEquals(20, submitted.getJSONObject("status").getIntValue("value"));

		demo.call(V, "deleteModel", "bostype", BILL, "id", id);
		// Deleting an id that is already gone reports "no object" instead of succeeding silently.
		String again = demo.call(V, "deleteModel", "bostype", BILL, "id", id);
		assertTrue(again, again.contains("no object"));
	}

	@Test
	public void baseDataGoesThroughItsHandler() throws Exception {
		JSONObject material = obj(demo.call(V, "createNewData", "bostype", MATERIAL));
		material.put("number", "M900");
		material.put("name", "Washer");
		String id = (String) JSON.parse(demo.call(V, "saveModel", "bostype", MATERIAL, "model", material.toJSONString()));
		assertEquals("Washer", get(id).getString("name"));
		String wrongHandler = demo.call(V, "saveModel", "bostype", MATERIAL, "handlername", "com.dornemex.mbos.biz.handler.MbosNoSuchHandler", "model", "{}");
		// An unknown handlername fails with the Other_Unknow error.
		assertTrue(wrongHandler, wrongHandler.contains("Other_Unknow"));
	}

	/** An office form bill goes through the DWP handler: numbered on save, into its flow on submit (lisi's to-do). */
	@Test
	public void officeFormSaveSubmitDelete() throws Exception {
		JSONObject claim = obj("{\"bosType\":\"D3000020\",\"title\":\"Taxi\",\"amount\":100,\"requestDate\":\"2026-02-01 09:00:00\",\"formid\":\"FORM-CLAIM\","
				+ "\"proposer\":{\"bosType\":\"80A3B1C2\",\"id\":\"AAAAAAAAAAAAAAAAAACgCYCjscI=\"}}");
		String id = (String) JSON.parse(demo.call(V, "saveDWPModel", "bostype", CLAIM, "model", claim.toJSONString()));
		JSONObject saved = get(id);
		// Saving through the DWP handler assigns a number with the CLAIM- prefix.
		assertTrue(saved.toString(), saved.getString("number").startsWith("CLAIM-"));
		saved.put("formid", "FORM-CLAIM");
		assertEquals(id, JSON.parse(demo.call(V, "submitDWPModel", "bostype", CLAIM, "model", saved.toJSONString())));
		// After submit, the claim appears in lisi's to-do list under its fbizobjid.
		assertTrue(WorkflowApiTest.listed(WorkflowApiTest.signIn("lisi", "lisi123"), "todo", "fbizobjid", id));
		String again = demo.call(V, "submitDWPModel", "bostype", CLAIM, "model", saved.toJSONString());
		// A second submit of a bill already in its flow is refused with this message.
		assertTrue(again, again.contains("单据已在流程中"));
		demo.call(V, "deleteDWPModel", "bostype", CLAIM, "id", id);
		assertTrue(demo.call(V, "deleteDWPModel", "bostype", CLAIM, "id", id).contains("no object"));
	}
}
