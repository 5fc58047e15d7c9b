/*
 * Adapts Map-based calls to ManageAction. getInstance ignores its context and returns a new
 * object, and each method creates a new ManageAction.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.Context;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;

/**
 * 管理服务 (ManageAction 的服务端入口，参数为 Map)
 */
public class ManageServer {

	public static ManageServer getInstance(Context ctx) {
		ManageServer instance = new ManageServer();
		return instance;
	}

	public Object getDataCenter(Map map) {
		// Reads eid, local and appType from the map as Strings. A missing key passes null.
		return new ManageAction().getDataCenter((String) map.get("eid"), (String) map.get("local"), (String) map.get("appType"));
	}

	public String checkVersion(Map map) {
		return new ManageAction().checkVersion();
	}

	public void updateWar(Map map) throws HttpException, IOException {
		// The map is ignored, and updateWar receives null for both arguments.
		new ManageAction().updateWar(null, null);
	}
}
