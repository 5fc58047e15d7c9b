/*
 * Checks seat counting for a licensed service: UsingCountRedis.add admits distinct users of one
 * enterprise id up to the free count, then refuses newcomers while still admitting users who
 * already hold a seat. The tally is kept both in a Redis set and in a database table, and del
 * empties it.
 */
package com.dornemex.mbos.license;

import static org.junit.Assert.*;

import com.dornemex.mbos.utils.DBFactory;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class UsingCountRedisTest {

	@Test
	public void testSeatsUpToTheFreeCountThenRefused() {
		// A nanoTime-based id keeps each run on fresh keys and rows.
		String eid = "l" + System.nanoTime();
		LicenseInfo licence = new LicenseInfo();
		assertEquals("nothing bought", 0, licence.getAvailableCount());
		int max = licence.getFreeCount();
		for (int i = 0; i < max; i++) {
			assertTrue(UsingCountRedis.add("5", eid, "u" + i, max, 0));
		}
		assertFalse(UsingCountRedis.add("5", eid, "new", max, 0));
		// add1 answers 1 for the refused newcomer and 0 for a user who already holds a seat.
		assertEquals(1, UsingCountRedis.add1("5", eid, "new", max, 0));
		assertTrue(UsingCountRedis.add("5", eid, "u1", max, 0));
		assertEquals(0, UsingCountRedis.add1("5", eid, "u0", max, 0));
		assertEquals(max, UsingCountRedis.count("5", eid));
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			assertEquals(max, jedis.scard("$key-license-eid-" + eid + "-serviceId-5").intValue());
		}
		assertEquals(max, DBFactory.getDBUtil().executeQuery(
				"select fuid from t_license_service_user where feid=? and fservice=?", eid, "5").size());
		UsingCountRedis.del("5", eid);
		assertEquals(0, UsingCountRedis.count("5", eid));
	}
}
