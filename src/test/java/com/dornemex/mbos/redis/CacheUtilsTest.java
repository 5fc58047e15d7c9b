package com.dornemex.mbos.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class CacheUtilsTest {

	@Test
	public void testValueStoredUnderKeyWithExpiry() {
		String eid = "e" + System.nanoTime();
		CacheUtils.put(RedisKeys.qrUrlMD5, new String[] { eid }, "hash1");
		assertEquals("hash1", CacheUtils.get(RedisKeys.qrUrlMD5, eid));
		Jedis jedis = new Jedis("127.0.0.1", 6379);
		try {
			long ttl = jedis.ttl("$qr-url-" + eid);
			assertTrue("ttl " + ttl, ttl > 3500 && ttl <= 3600);
		} finally {
			jedis.close();
		}
	}
}
