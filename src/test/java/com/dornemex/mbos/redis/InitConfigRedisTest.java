/*
 * Checks how InitConfigRedis picks CDN script locations. Outside cloud mode an eid gets local
 * /mbos paths. With MBOSVersion.ISCLOUD set, the online store loads from t_cloud_cdn_store and
 * per-eid overrides load from t_eid_cdn, and an unlisted eid falls back to the online CDN.
 */
package com.dornemex.mbos.redis;

import static org.junit.Assert.*;

import com.dornemex.mbos.transaction.RedisLite;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.MBOSVersion;

import java.util.Map;

import org.junit.Test;

public class InitConfigRedisTest {

	@Test
	public void testLocalDefaultsThenCloudCdnTables() {
		InitConfigRedis init = InitConfigRedis.getInstance();
		assertEquals("/mbos/js/jquery.min.js", init.getEidCDN("e1").get("jquery"));
		String eid = "c" + System.nanoTime();
		boolean cloud = MBOSVersion.ISCLOUD;
		// ISCLOUD is a shared static, so its old value is saved here and restored in finally.
		MBOSVersion.ISCLOUD = true;
		try {
			DB db = DBFactory.getDBUtil();
			db.executeUpdate("insert into t_cloud_cdn_store(jquery,bootstrap,angular,status) values (?,?,?,0)", "//cdn/" + eid, "b", "a");
			db.executeUpdate("insert into t_eid_cdn(eid,jquery,bootstrap,angular) values (?,?,?,?)", eid, "//own/j", "b", "a");
			// The online store is emptied so initOnlineCdnStore refills it from the table; commit
			// sends the queued Redis writes and clear drops the queue before the Redis map is read
			// back.
			InitConfigRedis.getONLINE_CDN_STORE().clear();
			init.initOnlineCdnStore();
			RedisLite.commit();
			RedisLite.clear();
			assertEquals("//cdn/" + eid, init.getOnlineCdn().get("jquery"));
			assertEquals("//cdn/" + eid, ((Map<?, ?>) CacheUtils.get(RedisKeys.Cloud_CDN_Map)).get("jquery"));
			init.initEidCdnStore();
			assertEquals("//own/j", init.getEidCDN(eid).get("jquery"));
			// An eid with no row in t_eid_cdn gets the online CDN path.
			assertEquals("//cdn/" + eid, init.getEidCDN("other" + eid).get("jquery"));
		} finally {
			MBOSVersion.ISCLOUD = cloud;
			InitConfigRedis.getONLINE_CDN_STORE().clear();
		}
	}
}
