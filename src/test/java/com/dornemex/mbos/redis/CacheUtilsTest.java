package com.dornemex.mbos.redis;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
			// qrUrlMD5 stores under "$qr-url-" plus the eid with at most an hour's expiry; the
			// lower bound of 3500 leaves slack for the time between put and ttl.
			long ttl = jedis.ttl("$qr-url-" + eid);
			assertTrue("ttl " + ttl, ttl > 3500 && ttl <= 3600);
		} finally {
			jedis.close();
		}
	}

	@Test
	public void testHashSetListAndOneSetRemove() {
		String id = "c" + System.nanoTime();
		// The third constructor argument names the structure each key uses; the nanoTime id keeps
		// runs apart.
		Key map = new Key("$test-map", "", "map"), set = new Key("$test-set", "", "set"), list = new Key("$test-list", "", "list");
		CacheUtils.put(map, new String[] { id }, Collections.singletonMap("f", "v"));
		assertEquals("v", CacheUtils.<Map<String, String>>get(map, id).get("f"));
		assertTrue(CacheUtils.exist(map, new String[] { id }, "f"));
		// "right" appends, so the list reads a then b, and rpop takes b.
		CacheUtils.put(list, new String[] { id }, "a", "right");
		CacheUtils.put(list, new String[] { id }, "b", "right");
		assertEquals(Arrays.asList("a", "b"), CacheUtils.get(list, id));
		assertEquals("b", CacheUtils.rpop(list, new String[] { id }));
		CacheUtils.put(set, new String[] { id }, "m1");
		CacheUtils.put(set, new String[] { id }, "m2");
		// Comparing SREM totals before and after shows that removing one member sends exactly one
		// command.
		long before = sremCalls();
		CacheUtils.remove(set, new String[] { id }, "m1");
		assertEquals(1, sremCalls() - before);
		assertEquals(1, CacheUtils.count(set, new String[] { id }));
		assertFalse(CacheUtils.exist(set, new String[] { id }, "m1"));
		// Without a member argument, remove drops the whole set, leaving a count of 0.
		CacheUtils.remove(set, new String[] { id });
		assertEquals(0, CacheUtils.count(set, new String[] { id }));
	}

	static long sremCalls() {
		Jedis jedis = new Jedis("127.0.0.1", 6379);
		try {
			// Parses the SREM call total from INFO commandstats; it answers 0 when no SREM has run
			// yet, because Redis then omits the line.
			Matcher m = Pattern.compile("cmdstat_srem:calls=(\\d+)").matcher(jedis.info("commandstats"));
			return m.find() ? Long.parseLong(m.group(1)) : 0;
		} finally {
			jedis.close();
		}
	}
}
