/*
 * Gets a team access token for an enterprise's app: the stateless singleton posts eid, appId, the
 * secret, the current time and scope "team" to the team token URL and returns data.accessToken
 * from the JSON reply.
 */
package com.dornemex.lightapp.pa.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.lightapp.xt.YZJUrlContants;
import com.dornemex.mbos.utils.HttpsUtils;
import com.dornemex.mbos.utils.StringUtils;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 云之家接口调用
 */
public class YZJInvokeUtil {
	private static final YZJInvokeUtil INSTANCE = new YZJInvokeUtil();

	public static YZJInvokeUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 获取团队accessToken: the app's secret is the one given, else the one XTServiceConfig.xml keeps for the app.
	 */
	public String getTeamAccessToken(String eid, String appId, String secret) throws Exception {
		Map<String, String> param = new HashMap<String, String>();
		param.put("eid", eid);
		param.put("appId", appId);
		param.put("secret", StringUtils.isEmpty(secret) ? XTServiceConfig.getInstance().getAppSecret(appId) : secret);
		// Milliseconds since the epoch, taken fresh on each call.
		param.put("timestamp", String.valueOf(System.currentTimeMillis()));
		param.put("scope", "team");
		String result = HttpsUtils.doPost(YZJUrlContants.TEAM_ACCESSTOKEN_URL, null, param);
		JSONObject json = JSON.parseObject(result);
		// A null reply, or a success value that is not true (a missing one included), throws with
		// the raw reply in the message.
		if (json == null || !json.getBooleanValue("success")) {
			throw new Exception("getTeamAccessToken: " + result);
		}
		return json.getJSONObject("data").getString("accessToken");
	}
}
