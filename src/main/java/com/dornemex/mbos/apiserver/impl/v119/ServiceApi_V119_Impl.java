/*
 * Reports whether the kkFileView integration is configured by reading its directory and URL from
 * Config, and returns JSON such as {"hasKKfile":"true"}.
 */
package com.dornemex.mbos.apiserver.impl.v119;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.api.ServiceApi_V119;
import com.dornemex.mbos.apiserver.impl.v118.ServiceApi_V118_Impl;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V119_Impl extends ServiceApi_V118_Impl implements ServiceApi_V119 {
	private Logger logger = Logger.getLogger(ServiceApi_V119_Impl.class);

	@Override
	public String getVersion() {
		return "1.19";
	}

	/**
	 * 判断kkfileview填了没，用于集成kkfileview
	 */
	public String hasKKfile(Map<String, String> paramMap) throws IOException {
		logger.error("v119  开始:");
		System.out.println("v119  开始:");
		String hasKKfile = "true";//默认为true
		String kkfileviewPath = Config.getInstance().getKKfileViewDir();
		String kkfileViewUrl = Config.getInstance().getKKfileViewUrl();
		// If either value is empty the result is "false"; the flag is sent as a string, not as a
		// JSON boolean.
		if(StringUtils.isEmpty(kkfileviewPath)|| StringUtils.isEmpty(kkfileViewUrl)){
			hasKKfile = "false";
		}
		logger.error("v119  hasKKfile:"+hasKKfile);
		System.out.println("v119  hasKKfile:"+hasKKfile);
		JSONObject json = new JSONObject();
		json.put("hasKKfile", hasKKfile);
		return JSON.toJSONString(json);
	}

}
