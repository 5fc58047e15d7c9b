/*
 * Calls the MBOS server, whose address is Config's home page, to register the enterprise (deploy)
 * or to test the EAS address (check). Both post the caller's params as they are through
 * HttpClientTool with a fresh client, read the reply as JSON and turn it into a string map of
 * operation, success and, on failure, msg, built by buildError or buildSuccess.
 */
package com.dornemex.lightapp.deploy.handle;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.eas.base.weibo.util.HttpClientTool;
import com.dornemex.mbos.config.Config;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;

public class MBosUtil {
	private final static String CHECKMBOS_OPERATION = "checkmbos";
	private final static String DEPLOYMBOS_OPERATION = "deploymbos";
	/**
	 * Built once when the class is initialized, so a later change of the home page in Config is
	 * not picked up.
	 */
	private final static String REGISTER_URL = Config.getInstance().getMbosHomePage()+"mbos/auth/registerGroup";
	private final static String CHECK_URL = Config.getInstance().getMbosHomePage()+"mbos/auth/pingEasUrl";
	
	/**
	 * 构造错误报文
	 * @param operation
	 * @param msg
	 * @return
	 */
	public static Map<String,String> buildError(String operation, String msg){
		Map<String,String> result = new HashMap<String,String>();
		result.put("operation", operation);
		result.put("success", "false");
		result.put("msg", msg);
		return result;
	}
	
	/**
	 * 构造成功报文
	 * @param operation
	 */
	public static Map<String,String> buildSuccess(String operation){
		Map<String,String> result = new HashMap<String,String>();
		result.put("operation", operation);
		result.put("success", "true");
		return result;
	}
	
	private static HttpClient getClient(){
		HttpClient httpClient = new HttpClient();
		// Waits at most 5 seconds to connect and 10 seconds on each read.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(10000);
		return httpClient;
	}
	
	/**
	 * 部署MBOS的方法
	 * @param params
	 * @return
	 */
	public static Map deploy(Map params){
		// Both keys must be present, but their values are not checked, so a null value still
		// passes.
		if(params.containsKey("eid") && params.containsKey("easurl")){
			String result = HttpClientTool.httpPost(getClient(),REGISTER_URL, params);
			JSONObject jo = (JSONObject) JSONObject.parse(result);
			// Only a success field holding the string "false" counts as failure; a missing field
			// or a JSON boolean is reported as success. A reply that is not a JSON object fails in
			// parse or the cast, and that exception reaches the caller.
			if("false".equals(jo.get("success"))){
				return buildError(DEPLOYMBOS_OPERATION,jo.getString("msg"));
			}
			return buildSuccess(DEPLOYMBOS_OPERATION);
		}else{
			return buildError(DEPLOYMBOS_OPERATION,"企业号或EAS外网地址不能为空");
		}
	}
	
	/**
	 * 检测APP Server Url是否正确的方法
	 * @return
	 */
	public static Map check(Map params){
		String result = HttpClientTool.httpPost(getClient(),CHECK_URL, params);
		JSONObject jo = (JSONObject)JSONObject.parse(result);
		if("false".equals(jo.get("success"))){
			return buildError(CHECKMBOS_OPERATION,jo.getString("msg"));
		}else{
			return buildSuccess(CHECKMBOS_OPERATION);
		}
	}
	
}
