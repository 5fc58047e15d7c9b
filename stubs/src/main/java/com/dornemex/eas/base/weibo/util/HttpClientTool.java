// Stand-in for the ERP host: form POST with commons-httpclient; a failure comes back as its message.
package com.dornemex.eas.base.weibo.util;

import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpClientTool {
	public static String httpPost(HttpClient client, String url, Map params) {
		PostMethod post = new PostMethod(url);
		try {
			post.getParams().setContentCharset("UTF-8");
			if (params != null)
				for (Object k : params.keySet())
					post.addParameter(String.valueOf(k), String.valueOf(params.get(k)));
			client.executeMethod(post);
			return post.getResponseBodyAsString();
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			post.releaseConnection();
		}
	}
}
