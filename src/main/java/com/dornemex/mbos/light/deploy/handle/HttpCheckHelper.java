/*
 * Reachability checks: testUrl and testWitThime report whether a URL can be opened and print the
 * outcome to standard output. checkMcloud treats a host as healthy when its openauth2 token
 * endpoint returns a non-empty access_token. The two URL tests turn every exception into false,
 * while checkMcloud lets network failures from getMessage propagate.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.dornemex.bos.ctrl.kdf.data.logging.Logger;
import com.dornemex.lightapp.util.AppAuth2;
import com.dornemex.mbos.util.StringUtil;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckHelper {

	/**
	 * 校验路径是否打得开，连接可靠性
	 * 
	 * @param urlString
	 * @return
	 */
	public static boolean testUrl(String urlString) {
		URL url = null;
		boolean link = false;
		try {
			url = new URL(urlString);
			URL u = url;
			// For HTTP, a status of 400 or above makes openStream throw, so the URL counts as
			// unavailable.
			u.openStream().close();
			System.out.println("连接可用");
			link = true;
		} catch (Exception e1) {
			System.out.println("连接打不开!");
			url = null;
		}
		return link;
	}
	
	/**
	 * 测试连接，会超时（单位是millseconds）
	 * @param urlString
	 * @param timeOutMillSeconds
	 * @return
	 */
	public static boolean testWitThime(String urlString,int timeOutMillSeconds){
		URL url = null;
		boolean link = false;
		try {
			url = new URL(urlString);
			URLConnection co =  url.openConnection();
			// Only the connect step is timed and checked; no response is read, so any HTTP status
			// passes. A value of 0 means wait indefinitely.
			co.setConnectTimeout(timeOutMillSeconds);
			co.connect();
			if (co instanceof HttpURLConnection) {
				((HttpURLConnection) co).disconnect();
			}
			System.out.println("连接可用");
			link = true;
		} catch (Exception e1) {
			System.out.println("连接打不开!");
			url = null;
		}
		return link;
	}
	
	
	public static boolean checkMcloud(String mcloudHost) throws Exception{
		String appId = "YOUR_APP_ID";
		String secret = XTServiceConfig.getInstance().getAppSecret(appId);
		String url = mcloudHost + "/openauth2/api/token?grant_type=client_credential&appid=" + appId + "&secret=" + secret;
		String response = getMessage(url, appId, secret);
		String accessToken = "";
		if(StringUtil.isNotEmpty(response)){
			try {
				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj != null) {
					JSONObject obj = jsonObj;
					// getString throws JSONException when access_token is missing; that exception
					// is logged and the token stays empty, so the check returns false.
					accessToken = obj.getString("access_token");
				}
			} catch (JSONException e) {
				Logger.error(e);
			}
		}
		
		if(!StringUtils.isEmpty(accessToken))//如果token存在则认为健康度成功了
			return true;
		else
			return false;
	
	}
	
	
	private static String getMessage(String surl, String appid, String secret) throws Exception {
		String response;
		secret = XTServiceConfig.getInstance().getAppSecret(appid);
		response = null;
		HttpClient http = new HttpClient();
		GetMethod get = null;
		try {
			get = new GetMethod(surl);
			// Connecting and reading each time out after 5000 ms.
			http.setConnectionTimeout(5000);
			http.setTimeout(5000);
			String headerValue = AppAuth2.appAuth2Treaty(appid, secret);
			get.setRequestHeader("authorization", headerValue);
			// The status code is not checked; whatever body comes back is returned.
			http.executeMethod(get);
			response = new String(get.getResponseBodyAsString().getBytes(
					"UTF-8"));
		} finally {
			if (get != null) {
				get.releaseConnection();
			}
		}
		return response;
	}
}
