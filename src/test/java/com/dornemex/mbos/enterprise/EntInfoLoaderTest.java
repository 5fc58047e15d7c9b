/*
 * Takes one enterprise through add, update and delete with EntInfoLoader. After each step it
 * checks the properties file, the t_company row in easdb and the Redis keys $entInfo-Map,
 * $entInfo-eids-<eid> and ENTMAP_TIMESTAMP. It then reads one eid that is only in Redis and one
 * that is only in its file. A second test reads the proxy eid and URL from t_ac_urlmap and sets a
 * signature. A direct Jedis connection to the local Redis on 6379 inspects the keys, and the file
 * is deleted in finally.
 */
package com.dornemex.mbos.enterprise;

import static org.junit.Assert.*;

import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.utils.DBFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class EntInfoLoaderTest {

	@Test
	public void testAddGetUpdateDeleteOverFileRedisAndTables() throws Exception {
		String eid = "t" + System.nanoTime();
		// The properties file is named after the eid in the enterprise config folder.
		File file = new File(Config.getInstance().getEnterpriceConfigDir(), eid + ".properties");
		EntInfoLoader loader = EntInfoLoader.getInstance();
		Map<String, String> options = new HashMap<>();
		options.put("eid", eid);
		options.put("companyName", "Acme");
		options.put("telphone", "555");
		// The connection is opened only to inspect keys; the loader uses its own.
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// the company search is unreachable here: the caller's name stays
			loader.addEntInfo(eid, options);
			assertTrue(file.exists());
			assertEquals("Acme", loader.getEntInfo(eid).getCompanyName());
			assertEquals("Acme", DBFactory.getDBUtil("easdb")
					.executeQuery("select fname from t_company where feid=?", eid).getJSONObject(0).getString("fname"));
			assertTrue(jedis.hget("$entInfo-Map", eid).contains("Acme"));
			// After add, the hash entry and the per-eid key hold the same text.
			assertEquals(jedis.hget("$entInfo-Map", eid), jedis.get("$entInfo-eids-" + eid));

			options.clear();
			options.put("companyName", "Beta");
			loader.updateEntInfo(eid, options);
			assertEquals("Beta", loader.getEntInfo(eid).getCompanyName());
			// After an update, ENTMAP_TIMESTAMP ends with a comma and the eid.
			assertTrue(jedis.get("ENTMAP_TIMESTAMP").endsWith("," + eid));
			assertTrue(jedis.get("$entInfo-eids-" + eid).contains("Beta"));

			// Deleting removes the file, the hash entry and the loader's answer.
			loader.deleteEntInfo(eid);
			assertFalse(file.exists());
			assertNull(jedis.hget("$entInfo-Map", eid));
			assertNull(loader.getEntInfo(eid));

			// an eid only in Redis, then one only in its file
			String inRedis = eid + "r", inFile = eid + "f";
			// The stored JSON has only companyName, yet getEntInfo must report the eid it was
			// asked for.
			jedis.set("$entInfo-eids-" + inRedis, "{\"companyName\":\"FromRedis\"}");
			assertEquals(inRedis, loader.getEntInfo(inRedis).getEid());
			assertEquals("FromRedis", loader.getEntInfo(inRedis).getCompanyName());
			// This eid exists only as a properties file written here, with no Redis key.
			File f = new File(Config.getInstance().getEnterpriceConfigDir(), inFile + ".properties");
			try (FileWriter w = new FileWriter(f)) {
				w.write("eid=" + inFile + "\ncompanyName=FromFile\n");
			}
			assertEquals("FromFile", loader.getEntInfo(inFile).getCompanyName());
			loader.deleteEntInfo(inRedis);
			loader.deleteEntInfo(inFile);
			assertFalse(f.exists());
			assertNull(jedis.get("$entInfo-eids-" + inRedis));
		} finally {
			file.delete();
		}
	}

	@Test
	public void testUrlMapAndSignature() throws Exception {
		String eid = "u" + System.nanoTime();
		DBFactory.getDBUtil().executeUpdate("insert into t_ac_urlmap(eid,systemtype,proxyeid,easurl) values (?,?,?,?)",
				eid, "0", "p1", "http://127.0.0.1:1/eas");
		EntInfo info = new EntInfo(eid);
		// A row with systemtype 0 answers for shr; cpbc finds no row and gives null.
		assertEquals("p1", info.getProxyEid("shr"));
		assertEquals("http://127.0.0.1:1/eas", info.getSpecialEasUrl("shr"));
		assertNull(info.getProxyEid("cpbc"));

		EntInfoLoader loader = EntInfoLoader.getInstance();
		// A new eid has no signature until changeSignature stores one.
		assertNull(loader.getSignature(eid));
		loader.changeSignature(eid, "sig1");
		assertEquals("sig1", loader.getSignature(eid));
	}
}
