/*
 * Checks the DB helper's query results as JSON. It then runs an action through Invoker that
 * inserts a row on the managed connection and throws. The exception must arrive wrapped, and the
 * insert must be rolled back.
 */
package com.dornemex.mbos.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.mbos.db.ConnectionManager;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;

import java.sql.PreparedStatement;

import org.junit.Test;

public class InvokerTest {
	static final String TABLE = "t_test_invoker";

	public static class InsertThenFail {
		/**
		 * The row goes in through ConnectionManager's connection, which the assertion below
		 * expects to be undone when run throws.
		 */
		public void run() throws Exception {
			PreparedStatement ps = ConnectionManager.getConnection()
					.prepareStatement("insert into " + TABLE + "(name, num) values (?, ?)");
			ps.setString(1, "rolled");
			ps.setInt(2, 1);
			ps.executeUpdate();
			throw new IllegalStateException("action failed");
		}
	}

	@Test
	public void testQueryAsJsonAndRollbackOfAFailedAction() throws Throwable {
		DB db = DBFactory.getDBUtil();
		db.ensureTable(TABLE, new String[] { "create table " + TABLE + " (name varchar(32), num int)" });
		// The table is emptied first, so the single-row checks hold across runs.
		db.executeUpdate("delete from " + TABLE);
		db.executeUpdate("insert into " + TABLE + "(name, num) values (?, ?)", "kept", 7);
		JSONArray rows = db.executeQuery("select name, num from " + TABLE + " where num = ?", 7);
		assertEquals(1, rows.size());
		assertEquals("kept", rows.getJSONObject(0).getString("name"));
		// Numeric columns read back as strings, so num 7 is "7".
		assertEquals("7", rows.getJSONObject(0).getString("num"));

		MethodInfo info = new MethodInfo();
		info.method = InsertThenFail.class.getMethod("run");
		try {
			new Invoker(new InsertThenFail(), info).invoke();
			fail("the action's exception is rethrown");
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertEquals("action failed", e.getCause().getMessage());
		}
		// No rolled row may remain after the failed action.
		assertEquals(0, db.executeQuery("select 1 from " + TABLE + " where name = ?", "rolled").size());
	}
}
