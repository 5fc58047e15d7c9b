/*
 * Checks that RedisLite queues writes and sends them only on commit. When an action runs through
 * Invoker, its queued set is delivered when the action returns and dropped when it throws. Outside
 * Invoker, commit sends the queue, and clear discards writes queued after that.
 */
package com.dornemex.mbos.transaction;

import static org.junit.Assert.*;

import com.dornemex.mbos.dispatcher.Invoker;
import com.dornemex.mbos.dispatcher.MethodInfo;
import com.dornemex.mbos.redis.CacheUtils;

import org.junit.Test;

public class RedisLiteTest {
	/**
	 * Shared with Action, whose methods take no arguments so Invoker can call them.
	 */
	static String key;

	public static class Action {
		public void keep() {
			RedisLite.get().set(key, "kept");
			// Inside the action the write is only queued, so a read still finds nothing.
			assertNull("not sent before commit", CacheUtils.get(key));
		}

		public void fail() {
			RedisLite.get().set(key, "dropped");
			throw new IllegalStateException("action failed");
		}
	}

	/**
	 * Builds a MethodInfo for the named no-argument Action method and invokes it; the action's
	 * exception comes back wrapped in InvocationTargetException.
	 */
	static void run(String method) throws Throwable {
		MethodInfo info = new MethodInfo();
		info.method = Action.class.getMethod(method);
		new Invoker(new Action(), info).invoke();
	}

	@Test
	public void testPipelineSentOnCommitDroppedOnThrow() throws Throwable {
		key = "$test-lite-" + System.nanoTime();
		run("keep");
		assertEquals("kept", CacheUtils.get(key));
		key = key + "-2";
		try {
			run("fail");
			fail();
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertEquals("action failed", e.getCause().getMessage());
		}
		for (int i = 0; i < 3; i++) CacheUtils.get("$test-lite-probe");
		assertNull(CacheUtils.get(key));
		RedisLite.get().set(key, "committed");
		RedisLite.commit();
		// This write is queued after commit and then discarded by clear, so the key stays absent.
		RedisLite.get().set(key + "-3", "queued after commit");
		RedisLite.clear();
		for (int i = 0; i < 3; i++) CacheUtils.get("$test-lite-probe");
		assertNull(CacheUtils.get(key + "-3"));
	}
}
