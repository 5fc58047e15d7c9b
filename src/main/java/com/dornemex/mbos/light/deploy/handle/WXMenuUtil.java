/*
 * Makes sure a WeChat Work app menu has a "流程助手" view button that points to an OAuth URL built for
 * the given corp and agent. createMenu asks for an access token, posts the agent settings, reads
 * the current menu, and posts the existing buttons plus the new one if no button already has that
 * URL. Every HTTP call goes through getMessage, which returns the body or the exception text as a
 * string. parseJson turns that string into a JSONObject or throws a RuntimeException that
 * createMenu catches. The endpoint host comes from the WX item of XTServiceConfig.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.ConfigurationItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WXMenuUtil {
	private static final int BUFFER_SIZE = 4096;
	private static Object synchronizedKey = new Object();
	// WeChat Work API host: property WxHost of the WX item in XTServiceConfig.xml
	private static final String WXHOST = setting("WX", "WxHost", "https://qyapi.weixin.qq.com");

	/**
	 * The endpoint URLs are built once, when the class is initialized, so a later XTServiceConfig
	 * reload does not change them.
	 */
	private static final String ACCESSTOKENURL = WXHOST + "/cgi-bin/gettoken";
	private static final String MENUCREATEURL = WXHOST + "/cgi-bin/menu/create";
	private static final String MENUGETURL = WXHOST + "/cgi-bin/menu/get";
	// 重定向urlhttps://open.weixin.qq.com/connect/oauth2/authorize?appid=CORPID&redirect_uri=REDIRECT_URI&response_type=code&scope=SCOPE&agentid=AGENTID&state=STATE#wechat_redirect
	private static final String OUTHURL ="https://open.weixin.qq.com/connect/oauth2/authorize";
	//设置应用配置
	private static final String APPSETURL = WXHOST + "/cgi-bin/agent/set";
	
	
	/**
	 * Reads the String values wxcorpid, wxappid and wxsecret from paramMap. success stays "true"
	 * unless the token request fails, menu creation returns a non-zero errcode, or an exception is
	 * thrown; failures also carry msg and appurl.
	 */
	public static Map<String, String> createMenu(Map paramMap) {
		String corpid = (String) paramMap.get("wxcorpid");
		String appid = (String) paramMap.get("wxappid");
		String secret = (String) paramMap.get("wxsecret");
		Map resultMap = new HashMap();

		resultMap.put("operation", "createwxmenu");
		// 默认true
		resultMap.put("success", "true");
		
		// Computed before the try so that the catch block can report it; a null corpid or secret
		// makes URLEncoder.encode below throw NullPointerException, which is caught as a failure.
		String appurl =  getUrlForApp(corpid, appid, secret);
		
		try {
			// 获取凭证
			String url = ACCESSTOKENURL + "?corpid="
					+ URLEncoder.encode(corpid, "UTF-8") + "&corpsecret="
					+ URLEncoder.encode(secret, "UTF-8");
			// An empty body string makes getMessage send a POST with no entity.
			String result = getMessage(url, "");

			JSONObject jb = parseJson(result);
			String access_token = "";
			if (jb.containsKey("access_token")) {
				access_token = (String) jb.getString("access_token");
				
				//创建应用，设置应用可信域名

				String appSetUrl = APPSETURL + "?access_token=" + access_token;
				Map appMap = new HashMap();
				appMap.put("agentid", appid);
				appMap.put("name", "流程助手");

				// This domain matches the host of the redirect URL built in getUrlForApp.
				appMap.put("redirect_domain", "app.vendor.example");
				String createAppResult = getMessage(appSetUrl, JSON.toJSONString(appMap));
				// The agent/set result is only printed and is not checked, so a failure here does
				// not stop the menu steps.
				System.out.println(createAppResult);
				// 获取菜单
				url = MENUGETURL + "?access_token=" + access_token + "&agentid=" + appid;
				String getMenuResult = getMessage(url, "");
				
				JSONObject jb1 = parseJson(getMenuResult);
				List btnList = new ArrayList();
				// A response without "button", such as an error reply or an app with no menu,
				// leaves the list empty, so the button gets added.
				if(jb1.containsKey("button")){
					btnList = (List)jb1.get("button");
				}
				
				boolean hasMenu = false;
				for(int i = 0 ; i < btnList.size() ; i++){
					JSONObject obj = (JSONObject)btnList.get(i);
					// Buttons without a url give null, and equals(null) is false, so they never
					// count as a match.
					String lczsurl = (String)obj.get("url");
					if(appurl.equals(lczsurl)){
						hasMenu = true;
						break;
					}
				}
				// 如果没有流程助手菜单，则增加
				if(!hasMenu){
					Map btnMap = new HashMap();
					btnMap.put("type", "view");
					btnMap.put("name", "流程助手");
					btnMap.put("key", "lczs");
					btnMap.put("url", appurl);
					
					// The request body holds the existing buttons plus this one.
					List bList = new ArrayList(btnList);
					bList.add(btnMap);
					//创建菜单
					url = MENUCREATEURL + "?access_token="+access_token+"&agentid="+appid ;
					Map map = new HashMap();
					map.put("button", bList);
					String param = JSON.toJSONString(map);
					String retMenuCreateResult =  getMessage(url, param);
					JSONObject jb2 = parseJson(retMenuCreateResult);
					// A non-zero errcode marks failure; with or without failure the method returns
					// here. A reply without errcode falls through and reports success.
					if (jb2.containsKey("errcode")) {
						// String.valueOf lets a numeric errcode 0 compare equal to "0".
						String errcode = String.valueOf(jb2.get("errcode"));
						if (!"0".equals(errcode)) {
							resultMap.put("operation", "createwxmenu");
							resultMap.put("success", "false");
							resultMap.put("msg", jb2.get("errmsg"));
							resultMap.put("appurl", appurl);
						}
						return resultMap;
					}
				}
			} else {
				// The token request failed, so the errmsg from that reply becomes msg.
				resultMap.put("operation", "createwxmenu");
				resultMap.put("success", "false");
				resultMap.put("msg", jb.get("errmsg"));
				resultMap.put("appurl", appurl);
				return resultMap;
			}
		} catch (Exception e) {
			resultMap.put("operation", "createwxmenu");
			resultMap.put("success", "false");
			resultMap.put("msg", e.getMessage());
			resultMap.put("appurl", appurl);
		}
		return resultMap;
	}
	
	/**
	 * Always sends a POST, even for gettoken and menu/get; the map parameter is the raw request
	 * body, and null or empty means no body. It never throws: exception text is returned as the
	 * result, which is what parseJson's "Access denied" and "connect timed out" checks look for.
	 */
	public static String getMessage(String surl, String map) {
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		Object result = "";
	
		try {
			httpClient = createSingleHttpClient();
			httpPost = new HttpPost(surl);
			// Each call uses a new client and asks the server to close the connection, so no
			// connection is reused between calls.
			httpPost.addHeader("Connection", "close");
			// 请求体为JSON字符串
			if (map != null && map.length() > 0) {
				httpPost.setEntity(new StringEntity(map, "UTF-8"));
			}

			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					result = EntityUtils.toString(resEntity, "utf-8");
				}
			}
		} catch (Exception t) {
			result = t.getMessage() != null ? t.getMessage() : t.toString();
		} finally {
			if (httpPost != null) {
				httpPost.releaseConnection();
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return result.toString();
	}
	


	/**
	 * Builds a new client for each request with 5000 ms connect and socket timeouts, set through
	 * the string parameter names.
	 */
	private static DefaultHttpClient createSingleHttpClient() throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HostConfiguration hostConfig = new HostConfiguration();
		client.getParams().setParameter("http.connection.timeout", 5000);
		client.getParams().setParameter("http.socket.timeout", 5000);
		return client;
	}
	
	
	// 流程助手url
	private static String getUrlForApp(String corpid, String appid, String secret) {
		// Example: corpid "ww1" and appid "5" give lczsurl ...main.html?eid=ww1&agentid=5, which
		// is encoded once as
		// redirect_uri=https%3A%2F%2Fapp.vendor.example%2Fworkflow%2Fmain.html%3Feid%3Dww1%26agentid%3D5.
		// corpid also fills the appid and state parameters.
		String lczsurl = "https://app.vendor.example/workflow/main.html?eid="
				+ corpid + "&agentid=" + appid;
		String url = OUTHURL
				+ "?appid=" + corpid
				+ "&redirect_uri="
				+ URLEncoder.encode(lczsurl)
				+ "&response_type=code"
				+ "&scope=snsapi_base"
				+ "&agentid="+appid
				+ "&state=" + corpid
				+ "#wechat_redirect";
		return url;
	}
	
	
	/**
	 * Text that is not JSON, such as exception text returned by getMessage, raises JSONException
	 * and becomes a RuntimeException. A JSON array instead fails the cast with ClassCastException,
	 * which this catch does not handle.
	 */
	private static JSONObject parseJson(String json) {
		try {
			JSONObject jb = (JSONObject) JSON.parse(json);
			return jb;
		} catch (JSONException e) {
			if ((json != null) && (json.indexOf("Access denied") > -1)) {
				throw new RuntimeException("访问被拒绝");
			}
			if ((json != null) && (json.indexOf("connect timed out") > -1)) {
				throw new RuntimeException("网络连接超时");
			}
			throw new RuntimeException(json);
		}
	}
	
	


	/**
	 * Returns defaultValue when the configuration item is absent; otherwise it returns the item's
	 * property, falling back to defaultValue.
	 */
	static String setting(String item, String key, String defaultValue) {
		ConfigurationItem ci = XTServiceConfig.getInstance().getConfigurationItemByPath(item);
		return ci == null ? defaultValue : ci.getProperty(key, defaultValue);
	}
}
