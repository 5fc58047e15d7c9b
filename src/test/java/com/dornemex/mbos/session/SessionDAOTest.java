/*
 * Drives SessionDAOFactory through a local servlet container. In cluster mode the first request
 * stores an attribute in a Redis hash named by the session id, with an hour's expiry. A second
 * request passing that id as cid reads it back after the local copy is evicted. Switching off the
 * private isCluster flag shows that the factory then hands out a LocalSessionDAO.
 */
package com.dornemex.mbos.session;

import static org.junit.Assert.*;

import com.dornemex.mbos.session.dao.RedisSessionDAO;
import com.dornemex.mbos.utils.LocalCache;
import com.dornemex.mbos.utils.Serve;

import java.lang.reflect.Field;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class SessionDAOTest {

	@Test
	public void testClusterSessionInRedisAndLocalSessionInContainer() throws Throwable {
		// A one-element array lets the handler lambda hand the session id back to the test thread.
		final String[] sid = new String[1];
		String base = Serve.start((req, resp) -> {
			String cid = req.getParameter("cid");
			SessionDAO dao = SessionDAOFactory.getSessionDAO(req, cid);
			assertSame(dao, SessionDAOFactory.getCurrentSessionDAO());
			if (cid == null) {
				dao.setAttribute("eid", "e1");
				dao.afterRequest();
				SessionDAO again = SessionDAOFactory.getSessionDAO(req, null);
				assertEquals("e1", again.getAttribute("eid"));
				sid[0] = dao.getSessionId();
			} else {
				assertEquals("e1", dao.getAttribute("eid"));
				assertTrue(dao.isLogin());
			}
			resp.getWriter().print(dao.getClass().getSimpleName());
		});
		assertEquals("RedisSessionDAO", new String(Serve.send(base + "/", null, null)));
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			assertEquals("e1", jedis.hget(sid[0], "eid"));
			long ttl = jedis.ttl(sid[0]);
			// The lower bound of 3500 leaves slack for the time between the request and the ttl
			// read.
			assertTrue("ttl " + ttl, ttl > 3500 && ttl <= 3600);
			// The locally cached copy is evicted, so the cid request cannot be served from
			// LocalCache.
			LocalCache.delm(sid[0]);
			assertEquals("RedisSessionDAO", new String(Serve.send(base + "/?cid=" + sid[0], null, null)));
			RedisSessionDAO fresh = new RedisSessionDAO(sid[0]);
			fresh.remove();
			assertFalse(fresh.exists());
		}

		// isCluster is a private static, so reflection switches it off and finally sets it back to
		// true.
		Field cluster = SessionDAOFactory.class.getDeclaredField("isCluster");
		cluster.setAccessible(true);
		cluster.set(null, false);
		try {
			assertEquals("LocalSessionDAO", new String(Serve.send(base + "/", null, null)));
		} finally {
			cluster.set(null, true);
		}
	}
}
