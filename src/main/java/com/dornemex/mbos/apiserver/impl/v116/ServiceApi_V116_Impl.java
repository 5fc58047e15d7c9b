/*
 * Adds an attachment to a bill for API version 1.16. addNewAttachment reads the request parameters
 * and can fetch the file bytes itself, then passes the content to the local EAS server instance of
 * the current session. When type is "getAttach", a non-empty fileId routes to privateCloud, which
 * posts an OAuth-signed request to the host's getFile endpoint; otherwise publicCloud downloads
 * from downloadUrl. Both helpers return the bytes Base64 encoded and then URL encoded. Failures
 * inside addNewAttachment come back as a JSON error string, not as an exception, and the shared
 * static RAND feeds the OAuth nonce.
 */
package com.dornemex.mbos.apiserver.impl.v116;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.Context;
import com.dornemex.mbos.api.ServiceApi_V116;
import com.dornemex.mbos.apiserver.impl.v115.ServiceApi_V115_Impl;
import com.dornemex.mbos.service.EasServerInstance;
import com.dornemex.mbos.session.SessionDAOFactory;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.utils.Base64;
import com.dornemex.mbos.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

public class ServiceApi_V116_Impl extends ServiceApi_V115_Impl implements ServiceApi_V116 {
    private Logger logger = Logger.getLogger(ServiceApi_V116_Impl.class);

	public static Random RAND = new Random(); // Used to generate random nonce

	@Override
	public String getVersion() {
		return "1.16";
	}

	@Override
	public String addNewAttachment(Map<String, String> paramMap) throws IOException {
		String content = paramMap.get("content");
		String billid = paramMap.get("billid");
		String extname = paramMap.get("extname");
		String filename = paramMap.get("filename");
		String assignId = paramMap.get("assignId");
		// An empty filename falls back to the current time in milliseconds, so the attachment
		// always gets a name.
		if (StringUtils.isEmpty(filename)) {
			filename = String.valueOf(System.currentTimeMillis());
		}

		String fileId = paramMap.get("fileId");
		String type = paramMap.get("type"); //获取附件方式：getAttach从私有云或公有云获取；file直接上传
		String types = paramMap.get("types"); //获取附件url方式

		String downloadUrl = paramMap.get("downloadUrl");
		String groupType = paramMap.get("groupType");
		Map<String, String> resultMap = new HashMap<String, String>();

		try {
			// Only "getAttach" makes this method fetch the content itself, and a non-empty fileId
			// takes priority over downloadUrl.
			if("getAttach".equals(type)){ //私有云或公有云方式
				if(!StringUtils.isEmpty(fileId)){ //私有云
					content = this.privateCloud(paramMap, fileId, content);
				}else{//公有云方式
					content = this.publicCloud(downloadUrl, extname, content);
				}
			}else if(!"file".equals(type)){ //非file方式时文件名追加时间戳
				// For example, filename "report" with type null becomes "report_" plus the current
				// millis; "getAttach" and "file" keep the name as given.
				filename = filename + "_"+System.currentTimeMillis();
			}

			// An assignId ending in WFWKITEM is carried inside the filename after a semicolon, so
			// "report" becomes "report;" followed by the assignId.
			if (assignId != null && assignId.endsWith("WFWKITEM")) {
				filename = filename + ";" + assignId;
			}

			// Content is URL decoded once when types is empty or "getPicthur", which undoes the
			// URLEncoder step the cloud helpers apply; for any other types value the content is
			// passed on still encoded.
			if(StringUtils.isEmpty(types) || "getPicthur".equals(types)){
				content = URLDecoder.decode(content);
			}
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = sessionInfo.getContext();
			logger.error("content:::"+content);
			// billid and filename are URL decoded here, and the id that addAttachment returns is
			// the success result.
			String id = EasServerInstance.getLocalInstance(ctx).addAttachment(URLDecoder.decode(billid), content, extname, URLDecoder.decode(filename),groupType);
			return id;
		} catch (Exception e) {
			// On any exception the caller receives {"errorCode":"-1","detail":message} instead of
			// an id, so callers must tell the two string forms apart.
			resultMap.put("errorCode", "-1");
			resultMap.put("detail",e.getMessage());
			logger.error(e.getMessage(),e);
			System.out.println("addNewAttachment："+e.getMessage());
			logger.error("addNewAttachment url:"+e.getMessage());
		}
		return JSON.toJSONString(resultMap);
	}

	/**
	 * 公有网盘方式获取文档
	 * @return Base64编码并URL编码后的文档内容
	 */
	private String publicCloud(String downloadUrl, String extname, String content){
		URL url = null;
		HttpURLConnection httpUrl  = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		int BUFFER_SIZE = 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		byte[] data = null;
		int size = 0;
		try {
			// The URL is decoded twice, so it is expected to arrive double encoded; every "http:"
			// in it, including any in the query, is then rewritten to "https:".
			String urlString = URLDecoder.decode(URLDecoder.decode(downloadUrl));
			url = new URL(urlString.replaceAll("http:", "https:"));
			logger.error("publicCloud url:"+url);
			System.out.println("publicCloud url:"+url);
			httpUrl = (HttpURLConnection) url.openConnection();
			// Only connecting is limited to 3000 ms; reading uses the connection's default
			// timeout.
			httpUrl.setConnectTimeout(3000);
			httpUrl.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			httpUrl.connect();
			bis = new BufferedInputStream(httpUrl.getInputStream());
			baos = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until end of stream and gathers the whole file in memory.
			while ((size = bis.read(buf)) != -1) {
				baos.write(buf, 0, size);
				baos.flush();
			}
			data = baos.toByteArray();
		} catch (Exception e) {
			System.out.println("IO异常："+e);
			logger.error("publicCloud url:"+url);
			System.out.println("publicCloud url:"+url);
		} finally {
			try {
				if (bis != null) bis.close();
				if (baos != null) baos.close();
				if (httpUrl != null) httpUrl.disconnect();
			} catch (IOException e) {
				System.out.println("IO异常："+e);
				logger.error("publicCloud url:"+url);
				System.out.println("publicCloud url:"+url);
			}
		}
		for (int i = 0; i < data.length; i++) {
			if (data[i] < 0) {
				data[i] += 256;
			}
		}
		// Base64 followed by URL encoding lets the bytes travel as text and matches the decode
		// step in addNewAttachment.
		content = Base64.encodeBytes(data);
		content = URLEncoder.encode(content);
		return content;
	}

	/**
	 * 私有云方式获取文档
	 * @return Base64编码并URL编码后的文档内容，失败时返回原content
	 */
	private String privateCloud(Map<String, String> paramMap, String fileId, String content){

		String host = paramMap.get("host");

		String mid = paramMap.get("mid");
		// 群组对应的key和secret
		String oauth_consumer_key = paramMap.get("consumerkey");
		String oauth_consumer_secret = paramMap.get("consumersecret");
		SessionDAOFactory.getCurrentSessionDAO().getAttributesAsMap(new String[]{"eid", "user"});

		String oauth_signature_method = null;
		//timestamp取值要去除毫秒
		long l = System.currentTimeMillis();
		// OAuth timestamps are whole seconds, so 12,345,678 ms gives 12,345.
		long oauth_timestamp = l/1000;
		// The nonce is that second count plus a random int, so it changes per call and can be
		// negative.
		String oauth_nonce = String.valueOf(oauth_timestamp + RAND.nextInt());
		float oauth_version = 1.0f;
		String oauth_token = null;
		String oauth_token_secret = null;
		String oauth_verifier = null;

		// The request goes to host plus "/openapi/third/v1/getFile", with eid taken from the mid
		// parameter; the signature method, token, token secret and verifier are all passed as
		// null.
		String url = host +"/openapi/third/v1/getFile";
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("eid", mid);
		parameters.put("fileId", fileId);
		byte[] data = null;
		try {
			data = OAuthGetFile.post(oauth_consumer_key, oauth_consumer_secret, oauth_signature_method,
	                    oauth_timestamp, oauth_nonce, oauth_version,
	                    oauth_token, oauth_token_secret, oauth_verifier,
	                    url, null, parameters, 0L);
			content = Base64.encodeBytes(data);
			content = URLEncoder.encode(content);
		} catch (Exception e) {
			// Any failure is printed and swallowed and content stays as passed in, so
			// addNewAttachment then uploads the caller's own content.
			e.printStackTrace();
		}
		return content;
	}

}
