/*
 * Saves a log instance and an error record through the two asynchronous writers, then polls until
 * they land. The log instance must appear in a Redis hash with a TTL, and the error record in
 * t_error_record and t_error_record_week of the webstat database.
 */
package com.dornemex.mbos.exception;

import static org.junit.Assert.*;

import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class AsyncRecordTest {

	@Test
	public void testRecordsReachTablesAndLogInstancesRedis() throws Exception {
		String eid = "x" + System.nanoTime();
		DB db = DBFactory.getDBUtil("webstat");
		// the week table keeps seven days: the day that drops out is deleted before the first write
		db.executeUpdate("insert into t_error_record_week(eid,errorCode,time) values (?,?,now() - interval 7 day)", eid, "OLD");
		ExceptionLogInstInfo inst = new ExceptionLogInstInfo(eid, "js1", "cookie1", "ts1");
		AsyncExceptionLogInst.getInstance().saveRecord(inst);
		AsyncExceptionRecord.getInstance().saveRecord(new ExceptionRecordInfo(eid, "o1", "E1", "/p", "app", "/app", "stack1"));
		// The hash key uses the first two characters of the log instance id, and each field is
		// <logInstId>-<eid>.
		String key = "$key-session-log-" + inst.getLogInstId().substring(0, 2);
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			String value = null;
			// Up to 50 polls 200 ms apart, about 10 seconds.
			for (int i = 0; i < 50 && value == null; i++, Thread.sleep(200)) value = jedis.hget(key, inst.getLogInstId() + "-" + eid);
			assertEquals(inst.getInfoJsonStr(), value);
			assertTrue(jedis.ttl(key) > 0);
		}
		String sql = "select r.path, w.stack, w.errorCode from t_error_record r, t_error_record_week w where r.eid=? and w.eid=r.eid";
		// Up to 140 polls 500 ms apart, about 70 seconds; the join needs a row for the eid in both
		// tables.
		for (int i = 0; i < 140 && db.executeQuery(sql, eid).size() == 0; i++) Thread.sleep(500);
		// Exactly one row: if the OLD week row were still present, the join would yield two.
		assertEquals(1, db.executeQuery(sql, eid).size());
		assertEquals("stack1", db.executeQuery(sql, eid).getJSONObject(0).getString("stack"));
	}
}
