/*
 * Registers and checks this server with the remote deploy service and reports each outcome as a
 * small string map of operation, success and msg. deployMbos posts the parameters through
 * httpsPost, and checkMbos posts them through HttpClientTool. Both go to URLs built once from the
 * mbos.deploy.url setting. The workflow calls only check their parameters. getMessage and
 * httpsPost each open their own SSLClient with 5-second timeouts and close it after one post.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.eas.base.weibo.util.HttpClientTool;
import com.dornemex.mbos.yzj.SSLClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MBosUtil {
	
	private static final String CHECKMBOS_OPERATION = "checkmbos";
	private static final String DEPLOYMBOS_OPERATION = "deploymbos";
	
	private static final String CHECKMBOS_OPERATION_W = "checkworkflow";
	private static final String DEPLOYMBOS_OPERATION_W = "deployworkflow";
	
	// deploy service host: property mbos.deploy.url of the XTInfo item in XTServiceConfig.xml
	private static final String DEPLOYHOST = WXMenuUtil.setting("XTInfo", "mbos.deploy.url", "https://deploy-service.example");
	/**
	 * Both URLs are fixed when the class loads, so a changed mbos.deploy.url only takes effect
	 * after a reload.
	 */
	private static final String REGISTER_URL =DEPLOYHOST + "/mbos/auth/registerGroup" ;
	private static final String CHECK_URL=DEPLOYHOST + "/mbos/auth/pingEasUrl";
	

	
	public static Map<String,String> buildError(String operation,String msg){
		Map<String,String> result = new HashMap<String,String>();
		result.put("operation", operation);
		// success is the string "false" or "true", not a boolean, in every map these builders
		// return.
		result.put("success", "false");
		result.put("msg", msg);
		return result;
	}
	
	public static Map<String,String> buildSuccess(String operation){
		Map<String,String> result = new HashMap<String,String>();
		result.put("operation", operation);
		result.put("success", "true");
		return result;
	}
	
	/**
	 * 注册到华为云
	 * @param params
	 * @return
	 */
	public static Map deployMbos(Map params){
		// Only the presence of both keys is checked; a key mapped to null or an empty string still
		// passes.
		if(!(params.containsKey("eid") && params.containsKey("easurl"))){
			return buildError(DEPLOYMBOS_OPERATION,"企业号或EAS外网地址不能为空");
		}
		String result = "";
		JSONObject jo = null;
		StringBuilder resultMsg = new StringBuilder();
		try{
			result = httpsPost(REGISTER_URL, null,params);
			jo = (JSONObject)JSONObject.parse(result);
			// Only a success value equal to the string "false" counts as refusal; any other answer
			// that parses leaves resultMsg empty and so succeeds.
			if("false".equals(jo.get("success"))){
				resultMsg.append("华为云注册失败："+jo.getString("msg"));
			} 
		}catch(Exception e){
				String errorMessage = e.getMessage();
				resultMsg.append("华为云注册失败：");
				// The denial is looked for in the response text and a timeout in the exception
				// message. Otherwise the raw response is appended, which stays empty when the post
				// itself threw.
				if(result != null && result.indexOf("Access denied")>-1){
					resultMsg.append("访问被拒绝");
				}else if(errorMessage!=null && errorMessage.indexOf("connect timed out")>-1){
					resultMsg.append("网络连接超时");
				}else{
					resultMsg.append(result);
				}
		}
		
		// An empty message is the only success path; any text gathered above turns into an error
		// map.
		if(resultMsg.toString().equals("")){
			return buildSuccess(DEPLOYMBOS_OPERATION);
		}else{
			return buildError(DEPLOYMBOS_OPERATION,resultMsg.toString());
		}
	}
	
	/**
	 * 检查连接和认证
	 * @param params
	 * @return
	 */
	public static Map checkMbos(Map params){
		// Posts the map through HttpClientTool with a fresh commons-httpclient client whose
		// connect and read timeouts are 5000 ms.
		String result = HttpClientTool.httpPost(getClient(), CHECK_URL, params);
		System.out.println("-----------checkMbos--------:"+result);
		JSONObject jo = null;
		JSONObject jo1 = null;
		try{
			jo = (JSONObject)JSONObject.parse(result);
			if("false".equals(jo.get("success"))){
				return buildError(CHECKMBOS_OPERATION,jo.getString("msg"));
			}
			
		}catch(Exception e){
			// Unlike deployMbos, both the denial and the timeout are searched for in the response
			// text, which is also the message when neither matches.
			if(result != null && result.indexOf("Access denied")>-1){
				return buildError(CHECKMBOS_OPERATION,"访问被拒绝");
			}else if(result !=null && result.indexOf("connect timed out")>-1){
				return buildError(CHECKMBOS_OPERATION,"网络连接超时");
			}else{
				return buildError(CHECKMBOS_OPERATION,result);
			}
		}
		return buildSuccess(CHECKMBOS_OPERATION);
	}
	
	public static Map deployWorkflow(Map params){
		// Checks the same two keys as deployMbos and then reports success without any remote call.
		if(!(params.containsKey("eid") && params.containsKey("easurl"))){
			return buildError(DEPLOYMBOS_OPERATION_W,"企业号或EAS外网地址不能为空");
		}
		return buildSuccess(DEPLOYMBOS_OPERATION_W);
	}
	
	public static Map checkWorkflow(Map params){
		return buildSuccess(CHECKMBOS_OPERATION_W);
	}
	
	private static  HttpClient getClient(){
		HttpClient httpClient = new HttpClient();   
	    httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000); 
	    httpClient.getHttpConnectionManager().getParams().setSoTimeout(5000);
	    return httpClient ;
	}
	
	
	private static DefaultHttpClient createSingleHttpClient() throws Exception{
		// The 5000 ms apply to both connecting and waiting for data.
		DefaultHttpClient client=new SSLClient();
		
		HostConfiguration config = new HostConfiguration();  
		client.getParams().setParameter("http.connection.timeout", 5000);//连接超时
		client.getParams().setParameter("http.socket.timeout", 5000);//数据传输超时
		return client;
	}
	
	
	public static String getMessage(String surl,Map map) {
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		Object result = "";
		try {
				httpClient = createSingleHttpClient();
				httpPost = new HttpPost(surl);
				httpPost.addHeader("Connection", "close");

            	List<NameValuePair> list = new ArrayList<NameValuePair>();
	    		Iterator iterator = map.entrySet().iterator();
	    		while(iterator.hasNext()) {
	    			Map.Entry<String, String> elem = (Map.Entry<String, String>) iterator.next();
	    			list.add(new BasicNameValuePair(elem.getKey(), elem.getValue()));
	    		}
	    		// An empty map sends the post with no body.
	    		if (list.size() > 0){
	    			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
	    			httpPost.setEntity(entity);
	    		}       	
	    		
				HttpResponse response = httpClient.execute(httpPost);
				if (response != null) {
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						result = EntityUtils.toString(resEntity, "utf-8");
					}
				}
		} catch (Exception t) {			
			// getMessage never throws: any failure, including a map entry that is not String to
			// String, is returned as the exception message in place of a body.
			result = t.getMessage() != null ? t.getMessage() : t.toString();
		} finally {
			// The connection is released and the client closed on every path, so each call pays
			// for a new client.
			if(httpPost!=null)
				httpPost.releaseConnection();
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return result.toString();
	}
	
	/**
	 * @param url
	 * @param reqHead
	 * @param paramMap
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws Exception
	 */
	public static String httpsPost(String url, Map<String, String> reqHead,
			Map<String, String> paramMap) throws ParseException, IOException,
			Exception {
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			httpClient = createSingleHttpClient();
			httpPost = new HttpPost(url);
			httpPost.addHeader("Connection", "close");
			// The form content type is set explicitly, even when paramMap is null and no body is
			// sent.
			httpPost.addHeader("Content-Type","application/x-www-form-urlencoded");
			if (reqHead != null) {// 添加head
				Set<String> keySet = reqHead.keySet();
				for (String key : keySet) {
					httpPost.addHeader(key, reqHead.get(key));
				}
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (paramMap != null) {
				for (Map.Entry<String, String> entry : paramMap.entrySet()) {
					 nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			}
			CloseableHttpResponse closeableHttpResponse = httpClient.execute(httpPost);
			// A missing response or entity gives null; exceptions, unlike in getMessage, reach the
			// caller.
			if(closeableHttpResponse == null )
				return null;
		        HttpEntity resEntity = closeableHttpResponse.getEntity();
		        if(resEntity == null){
		        	return null;
		        }else{
		        	return EntityUtils.toString(resEntity, "utf-8");
		        }
		} finally {
			if (httpPost != null)
				httpPost.releaseConnection();
			if (httpClient != null)
				httpClient.close();
		}
	}
}
