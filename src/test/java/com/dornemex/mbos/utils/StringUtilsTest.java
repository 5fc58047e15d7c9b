/*
 * Checks StringUtils placeholder replacement and emptiness, and checks that DB.batchExecuteInsert
 * skips rows already present.
 */
package com.dornemex.mbos.utils;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void testPlaceholdersAndEmptiness() {
		Map<String, CharSequence> values = Collections.<String, CharSequence>singletonMap("name", "<b>");
		// With the int argument the value is HTML-escaped and the unknown placeholder is removed;
		// with false, both are left as written.
		assertEquals("Hi &lt;b&gt;, ", StringUtils.replacePlaceHolder("Hi <<name>>, <<gone>>", values, 1).toString());
		assertEquals("Hi <b>, <<gone>>", StringUtils.replacePlaceHolder("Hi <<name>>, <<gone>>", values, false).toString());
		// A "null" string padded with spaces counts as empty.
		assertTrue(StringUtils.isEmpty(" null "));
		assertFalse(StringUtils.isEmpty("x"));
	}

	@Test
	public void testBatchInsertSkipsRowsAlreadyThere() {
		DB db = DBFactory.getDBUtil();
		String id = "b" + System.nanoTime();
		JSONArray rows = JSONArray.parseArray("[{\"name\":\"" + id + "\",\"num\":\"1\"},{\"name\":\"" + id + "\",\"num\":\"2\"}]");
		db.ensureTable("t_test_batch", new String[] { "create table t_test_batch (name varchar(32), num int)" });
		db.batchExecuteInsert("t_test_batch", rows);
		// The second insert of the same rows adds nothing, so two rows remain.
		db.batchExecuteInsert("t_test_batch", rows);
		assertEquals(2, db.executeQuery("select num from t_test_batch where name=?", id).size());
	}
}
