/*
 * Sends HTTP GET and POST requests through a new SSLClient for each call, with connect and socket
 * timeouts, a "Connection: close" header plus any caller headers, and returns the response body as
 * a string. POST bodies are the parameter map serialized to JSON by fastjson. The shorter
 * overloads fill in 10-second defaults and null headers or parameters. The request and the client
 * are released in finally, so no connection carries over between calls.
 */
package com.dornemex.mbos.utils;

import com.alibaba.fastjson.JSON;
import com.dornemex.mbos.yzj.SSLClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 发送http请求 工具类
 */
public class HttpsUtils {

	/**
	 * Milliseconds: 10000 is 10 s for both the connect limit and the wait for response data.
	 */
	private static int DEFAULT_CON_TIMEOUT = 10000;// 10s
	private static int DEFAULT_SO_TIMEOUT = 10000;// 10s

	public static String doPost(String surl) throws ParseException,
			IOException, Exception {
		return doPost(surl, null, null);
	}
	/**
	 * 发送http post请求 并返回结果
	 * 
	 * @param url
	 *            发送http请求 url
	 * @param reqHead
	 *            请求头
	 * @param paramMap
	 *            请求参数列表
	 * @return 返回结果 字符串
	 * @throws Exception
	 * @throws IOException
	 * @throws ParseException
	 */
	public static String doPost(String url, Map<String, String> reqHead,
			Map<String, ?> paramMap) throws ParseException, IOException,
			Exception {
		// Uses the 10 s default for both timeouts.
		return doPost(url, reqHead, paramMap, DEFAULT_CON_TIMEOUT,
				DEFAULT_SO_TIMEOUT);

	}

	/**
	 * 带超时时间的post
	 * 
	 * @param url
	 * @param reqHead
	 * @param paramMap
	 * @param connetTimeOut
	 * @param soTimeOut
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws Exception
	 */
	public static String doPost(String url, Map<String, String> reqHead,
			Map<String, ?> paramMap, int connetTimeOut, int soTimeOut)
			throws ParseException, IOException, Exception {
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = createSingleHttpClient(connetTimeOut, soTimeOut);
			httpPost = new HttpPost(url);
			httpPost.addHeader("Connection", "close");
			
			if (reqHead != null) {
				Set<String> keySet = reqHead.keySet();
				for (String key : keySet) {
					httpPost.addHeader(key, reqHead.get(key));
				}
			}
			if (paramMap != null) {
				// A null paramMap sends no body; a map {"a":1} is sent as the UTF-8 text {"a":1}.
				StringEntity stringEntity = new StringEntity(
						JSON.toJSONString(paramMap), "UTF-8");
				httpPost.setEntity(stringEntity);
			}
			// The status code is never checked, so the body of an error response is returned like
			// any other.
			HttpResponse response = httpClient.execute(httpPost);
			if (response == null) {
				return null;
			}
			HttpEntity resEntity = response.getEntity();

			if (resEntity == null) {
				return null;
			}
			// EntityUtils uses the charset declared by the response if there is one, and UTF-8
			// only as the fallback.
			return EntityUtils.toString(resEntity, "utf-8");

		} finally {
			if (httpPost != null) {
				httpPost.releaseConnection();
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}

	}

	/**
	 * Same request pattern as doPost but with no body; headers must come as a HashMap.
	 */
	private static String doGet(String surl, HashMap<String, String> reqHead,
			int connetTimeOut, int soTimeOut) throws ParseException,
			IOException, Exception {
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		try {
			
			httpClient = createSingleHttpClient(connetTimeOut, soTimeOut);
			httpGet = new HttpGet(surl);
			httpGet.addHeader("Connection", "close");
			if (reqHead != null) {
				Set<String> keySet = reqHead.keySet();
				for (String key : keySet) {
					httpGet.addHeader(key, reqHead.get(key));
				}
			}
			HttpResponse response = httpClient.execute(httpGet);
			if (response == null) {
				return null;
			}
			HttpEntity resEntity = response.getEntity();
			if (resEntity == null) {
				return null;
			}
			return EntityUtils.toString(resEntity, "utf-8");
		} finally {
			if (httpGet != null) {
				httpGet.releaseConnection();
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}

	public static String doGet(String surl, HashMap<String, String> reqHead)
			throws ParseException, IOException, Exception {
		return doGet(surl, reqHead, DEFAULT_CON_TIMEOUT, DEFAULT_SO_TIMEOUT);

	}

	public static String doGet(String surl) throws ParseException,
			IOException, Exception {
		return doGet(surl, null, DEFAULT_CON_TIMEOUT, DEFAULT_SO_TIMEOUT);

	}

	private static DefaultHttpClient createSingleHttpClient(int connetTimeOut,
			int soTimeOut) throws Exception {
		DefaultHttpClient client = new SSLClient();
		@SuppressWarnings("deprecation")
		HostConfiguration hostConfig = new HostConfiguration();

		// CONNECTION_TIMEOUT limits establishing the connection and SO_TIMEOUT limits each wait
		// for data; both are in milliseconds.
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, connetTimeOut);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				soTimeOut);
		return client;
	}
}
