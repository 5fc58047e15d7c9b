/*
 * Exercises the light-app deploy helpers end to end. deployEditsDbInfoLocally edits a copy of
 * XTServiceConfig.xml in a temporary properties directory and checks that XTServiceConfig sees
 * each change. checksMenuAndToken runs the reachability checks, the MBOS check and deploy pair and
 * menu creation against a local SignInServer on port 18090, then logs in to read a token. The
 * properties-directory system property and the server config cache are shared process state, so
 * both are restored in finally blocks.
 */
package com.dornemex.mbos.light.deploy.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.mbos.common.util.loginUtil;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.stubs.SignInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Job 11 of [sign-in]: the light-app deploy on a host without other servers, against the stand-in. */
public class LightDeployTest {

	/**
	 * Builds a map from alternating key and value arguments; an odd-length array throws
	 * ArrayIndexOutOfBoundsException on its last key, and a repeated key keeps the later value.
	 */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void deployEditsDbInfoLocally() throws Exception {
		String dir = System.getProperty("eas.properties.dir");
		// The deploy works on a copy, so the XML under the configured directory is left untouched.
		File tmp = Files.createTempDirectory("xtcfg").toFile();
		Files.copy(new File(dir, "XTServiceConfig.xml").toPath(), new File(tmp, "XTServiceConfig.xml").toPath());
		System.setProperty("eas.properties.dir", tmp.getPath());
		try {
			// The cache is cleared after the property points at the copy, so config cached from
			// the original directory is not reused.
			new ServerConfigStoreImpl().clearAllServersXTServiceConfigCache();
			lightDeployUtil util = new lightDeployUtil();
			// The deploy answers the enterprise ids now sharing the database: 100001 was already
			// there, and 100002 is added.
			assertEquals("[100001, 100002]", util.deploy(map("eid", "100002", "dbCode", "mbosdemo", "dbType", "3",
					"slnName", "eas", "locale", "L2")).toString());
			assertEquals("mbosdemo", XTServiceConfig.getInstance().getDbCode("100002"));
			util.deleteDbinfo("100002");
			// With 100002 removed, the dbCode lookup answers 100001, which also uses mbosdemo.
			assertEquals("100001", XTServiceConfig.getInstance().getEidByDbCode("mbosdemo"));
			// The no-argument delete leaves no eid mapped to mbosdemo.
			util.deleteDbinfo();
			assertNull(XTServiceConfig.getInstance().getEidByDbCode("mbosdemo"));
		} finally {
			// The original directory is restored and the cache cleared, so later reads see the
			// untouched file, as the check after this block proves.
			System.setProperty("eas.properties.dir", dir);
			new ServerConfigStoreImpl().doClearCache();
		}
		assertEquals("100001", XTServiceConfig.getInstance().getEidByDbCode("mbosdemo"));
	}

	@Test
	public void checksMenuAndToken() throws Exception {
		// The local server registers two app id and secret pairs; the menu calls below use the
		// second pair.
		SignInServer outside = new SignInServer(18090).app("YOUR_APP_ID", "xtsecret").app("wxcorp", "wxsecret").start();
		try {
			assertTrue(HttpCheckHelper.checkMcloud("http://127.0.0.1:18090"));
			assertFalse(HttpCheckHelper.testUrl("http://127.0.0.1:18090/none"));
			// checkMbos fails until deployMbos has stored an easurl for 100001, and a deploy
			// without easurl fails.
			assertEquals("false", MBosUtil.checkMbos(map("eid", "100001")).get("success"));
			assertEquals("true", MBosUtil.deployMbos(map("eid", "100001", "easurl", "http://127.0.0.1:8080")).get("success"));
			assertEquals("true", MBosUtil.checkMbos(map("eid", "100001")).get("success"));
			assertEquals("false", MBosUtil.deployMbos(map("eid", "100001")).get("success"));

			Map<String, Object> wx = map("wxcorpid", "wxcorp", "wxappid", "1000002", "wxsecret", "wxsecret");
			assertEquals("true", WXMenuUtil.createMenu(wx).get("success"));
			// Creating the same menu twice still succeeds.
			assertEquals("true", WXMenuUtil.createMenu(wx).get("success"));
			// The server records the posted menu under menu:1000002, and its URLs carry
			// scope=snsapi_base.
			assertTrue(((String) outside.platform("menu:1000002")).contains("scope=snsapi_base"));
			// A secret the server doesn't know makes creation fail.
			wx.put("wxsecret", "wrong");
			assertEquals("false", WXMenuUtil.createMenu(wx).get("success"));
		} finally {
			outside.stop();
		}
		// Runs after the server has stopped, so the login and token read don't go through it.
		Map token = loginUtil.getToken(XTLoginHelper.loginEAS("100001", "demo", "demo123"));
		assertEquals("100001", token.get("eid"));
		assertEquals("demo", token.get("userName"));
	}
}
