/*
 * Drives AppStoreStorage through one developer app's life. It registers a service and an ERP
 * version row, uploads the app, audits it through Invoker and then updates it. After each step it
 * checks the store flags, the listings, the Redis portal list cache and the files the audit
 * writes. A nanoTime suffix keeps the eid and app number unique per run, and a per-run home under
 * target receives the exported zip and SQL. The cloud flag and the mboshome property are
 * process-wide, so they are set before the first storage call and put back in finally.
 */
package com.dornemex.mbos.appstore;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.dispatcher.Invoker;
import com.dornemex.mbos.dispatcher.MethodInfo;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.redis.CacheUtils;
import com.dornemex.mbos.redis.RedisKeys;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.MBOSVersion;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

public class AppStoreStorageTest {
	/**
	 * Static so that AuditAction, a static nested class run through Invoker with no arguments, can
	 * read the id the upload returned.
	 */
	static String appid;

	public static class AuditAction {
		/**
		 * Wraps auditApp in a public no-argument method, so Invoker can run it the way it runs a
		 * dispatched action.
		 */
		public void run() throws Exception {
			AppStoreStorage.getInstance().auditApp(Integer.parseInt(appid));
		}
	}

	@Test
	public void testUploadAuditListAndExport() throws Throwable {
		long n = System.nanoTime();
		String eid = "a" + n, appnumber = "app" + n, store = Config.getInstance().getStoreDir();
		File home = new File("target/mboshome" + n).getAbsoluteFile();
		// The zip and insert.sql are read back from home/doc/asset later in the test.
		new File(home, "doc/asset").mkdirs();
		// mboshome sits two levels below home, yet the export is read from home/doc/asset, so the
		// test expects the asset folder to be resolved two levels above mboshome.
		System.setProperty("mboshome", home + "/webapps/mbos");
		boolean cloud = MBOSVersion.ISCLOUD;
		// The previous value is held in cloud, so the finally block can restore it even when an
		// assertion fails.
		MBOSVersion.ISCLOUD = true;
		try {
			AppStoreStorage storage = AppStoreStorage.getInstance();
			DB db = DBFactory.getDBUtil();
			String serviceid = storage.addService(eid, "svc", "0");
			// The ERP version row is named after the eid, so its generated id can be selected
			// again and passed to the upload as a one-element JSON array.
			db.executeUpdate("insert into t_as_erpversion(name) values (?)", eid);
			String erp = db.executeQuery("select id from t_as_erpversion where name=?", eid).getJSONObject(0).getString("id");
			JSONObject model = JSON.parseObject("{\"appname\":\"App\",\"version\":\"1\",\"mainpage\":\"/index\"}");
			model.put("appnumber", appnumber);
			model.put("serviceid", serviceid);
			JSONArray none = new JSONArray();
			// The returned id is kept in the static appid for AuditAction.
			appid = storage.uploadDevApp(model, eid, JSONArray.parseArray("[" + erp + "]"), none, none, none);
			assertTrue(storage.isStoreApp(eid, appnumber));
			assertEquals(serviceid, storage.getServiceId(eid, appnumber));
			assertTrue(storage.listAllAudit().toJSONString().contains(appnumber));
			// A second upload of the same app number must fail with INVALID_INPUT, even when no
			// ERP versions are given.
			try {
				storage.uploadDevApp(model, eid, none, none, none, none);
				fail("an app number is uploaded once");
			} catch (MBosException e) {
				assertEquals(ErrorCode.INVALID_INPUT, e.getErrorCode());
			}

			// An index page is placed in the developer's store folder, so the audit has a page to
			// copy into appcenter/<eid>/<appnumber>/1.
			File src = new File(store + eid + "/" + appnumber);
			src.mkdirs();
			Files.write(new File(src, "index").toPath(), "{\"title\":\"t\"}".getBytes());
			// A cached portal app list for the eid; the audit must evict it.
			CacheUtils.put(RedisKeys.portalAppList, new String[] { eid }, "[]");
			MethodInfo info = new MethodInfo();
			info.method = AuditAction.class.getMethod("run");
			// Going through Invoker rather than calling auditApp directly gives the audit the same
			// wrapping a dispatched action gets.
			new Invoker(new AuditAction(), info).invoke();
			assertNull(CacheUtils.get(RedisKeys.portalAppList, eid));
			assertFalse(storage.listAllAudit().toJSONString().contains(appnumber));
			assertEquals(serviceid, storage.getServiceId(appnumber));
			// An app number that is not known gives the service id "0".
			assertEquals("0", storage.getServiceId("none" + n));
			assertEquals(1, storage.listServiceByEid(eid).size());
			assertEquals(1, storage.listAppByDevEid(eid).size());
			assertEquals(1, storage.listAppByDevEidAndErpVersion(eid, erp).size());
			// The stored main page is rewritten to a loadPage URL: for eid a5 and mainpage /index
			// it reads /mbos/page/loadPage?storeEid=a5/index.
			assertEquals("/mbos/page/loadPage?storeEid=" + eid + "/index",
					storage.listAppByErpVersion(erp, serviceid).getJSONObject(0).getString("mainpage"));
			// The version-1 copy under appcenter has the service id written into its JSON as
			// serviceId.
			String copy = new String(Files.readAllBytes(new File(store + "appcenter/" + eid + "/" + appnumber + "/1/index").toPath()));
			assertEquals(serviceid, JSON.parseObject(copy).getString("serviceId"));
			try (ZipFile zip = new ZipFile(new File(home, "doc/asset/appcenter.zip"))) {
				assertNotNull(zip.getEntry(eid + "/" + appnumber + "/1/index"));
			}
			assertTrue(new String(Files.readAllBytes(new File(home, "doc/asset/insert.sql").toPath()), "UTF-8")
					.contains("'" + appnumber + "'"));

			// A list cached under SHR, which is not the app's eid, must also be evicted by
			// updateDevApp.
			CacheUtils.put(RedisKeys.portalAppList, new String[] { "SHR" }, "[]");
			model = new JSONObject();
			model.put("id", appid);
			model.put("appname", "App2");
			// The update model carries only id and appname; the new name is read back through
			// getDevAppByAppId.
			storage.updateDevApp(model, eid, none, none, none, none);
			assertEquals("App2", storage.getDevAppByAppId(appid, eid).getString("appname"));
			assertNull(CacheUtils.get(RedisKeys.portalAppList, "SHR"));
		} finally {
			MBOSVersion.ISCLOUD = cloud;
			System.clearProperty("mboshome");
		}
	}
}
