/*
 * Registers an app with the WX enterprise API and adds a menu button that opens it through an
 * OAuth authorize link. createMenu takes the corp id and secret from XTServiceConfig, builds the
 * link with getUrlForApp, fetches an access token, posts the app settings, reads the current menu,
 * and posts a new menu only when no top-level button already points at that link. Every remote
 * call goes through getMessage, which sends a POST on a new client and returns the response text.
 * The result map keeps success true unless the create call returns a nonzero errcode or an
 * exception is caught.
 */
package com.dornemex.mbos.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.mbos.yzj.SSLClient;
import com.dornemex.util.ConfigurationItem;

import java.net.URLDecoder;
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

public class WXMenuUtils {
	
	 private static final int BUFFER_SIZE = 4096;
	private static Object synchronizedKey=new Object();
	// API host: property WxHost of the WX item in XTServiceConfig.xml
	private static final String WXHOST = XTServiceConfig.getInstance().getConfigurationItemByPath("WX").getProperty("WxHost", "https://qyapi.weixin.qq.com");
	/**
	 * These endpoints are built from WXHOST once, when the class loads, so a changed WxHost
	 * setting only applies after a reload.
	 */
	private static final String ACCESSTOKENURL = WXHOST + "/cgi-bin/gettoken";
	private static final String MENUCREATEURL = WXHOST + "/cgi-bin/menu/create";
	private static final String MENUGETURL = WXHOST + "/cgi-bin/menu/get";
	private static final String OUTHURL="https://open.weixin.qq.com/connect/oauth2/authorize";
	private static final String APPSETURL=WXHOST + "/cgi-bin/agent/set";
	
	public static Map createMenu(Map paramMap) {
		
		Map resultMap=new HashMap();
		// The corpid and secret read from the caller's map are overwritten below by configured
		// values, so only wxAppId, appAdress, appName and note from the caller affect the
		// requests.
		String corpid=(String)paramMap.get("corpid");
		String appid=(String)paramMap.get("wxAppId");
		String secret=(String)paramMap.get("secret");
		String menuUrl=(String)paramMap.get("appAdress");
		String name=URLDecoder.decode((String)paramMap.get("appName"));
		String note=(String)paramMap.get("note");
		
		resultMap.put("success", Boolean.valueOf(true));
			
		ConfigurationItem item = XTServiceConfig.getInstance().getConfigurationItem("WX");
		corpid = item.getProperty("corpid", "");
		secret=XTServiceConfig.getInstance().getWXSecret(appid);
		
		// Built before the try block, so an exception here goes straight to the caller instead of
		// into the result map.
		String appurl=getUrlForApp(corpid,appid,secret,menuUrl);
		
		try{
			StringBuilder url= new StringBuilder(ACCESSTOKENURL + "?corpid="
					+ URLEncoder.encode(corpid, "UTF-8")
					+ "&corpsecret="
					+URLEncoder.encode(secret,"UTF-8"));
			// getMessage does not throw: a failed request returns the error text, so a network
			// failure shows up only when this text is parsed.
			String result = getMessage(url.toString(),"");
			JSONObject jb=JSON.parseObject(result);
			// If the response has no access_token, the calls below go out with an empty token.
			String access_token = "";
			if (jb.containsKey("access_token")){
				access_token=jb.getString("access_token");
			}
			
			String appSetUrl=APPSETURL+"?access_token="+access_token;
			Map appMap=new HashMap();
			appMap.put("agentid", appid);
			appMap.put("name", name);
			appMap.put("redirect_domain", Config.getInstance().getMbosHomePage());
			appMap.put("description", note);
			// The reply to the settings update is not read, so a failure here does not stop the
			// menu steps.
			getMessage(appSetUrl,JSON.toJSONString(appMap));
			
			url = new StringBuilder(MENUGETURL + "?access_token="+access_token+"&agentid="+appid);
			String getMenuResult = getMessage(url.toString(),"");
			JSONObject jb1=(JSONObject)JSON.parse(getMenuResult);
			List btnList=new ArrayList();
			// A menu reply without a button key leaves an empty list, so the created menu holds
			// only the new button.
			if (jb1.containsKey("button")){
				btnList=(List)jb1.get("button");
			}
			boolean hasMenu=false;
			for(int i=0;i<btnList.size();i++){
				JSONObject obj=(JSONObject)btnList.get(i);
				String lczsurl=(String) obj.get("url");
				// Only top-level buttons are compared, by exact string; appurl is never null, so a
				// button without a url simply does not match.
				if(appurl.equals(lczsurl)){
					hasMenu=true;
					break;
				}
			}
			if(!hasMenu){
				Map btnMap=new HashMap();
				btnMap.put("type", "view");
				btnMap.put("name", name);
				btnMap.put("key", "lczs");
				btnMap.put("url", appurl);
				List bList=new ArrayList(btnList);
				bList.add(btnMap);
				
				// The create request carries the buttons read above plus this new button.
				url = new StringBuilder(MENUCREATEURL + "?access_token="+access_token+"&agentid="+appid);
				Map map=new HashMap();
				map.put("button", bList);
				String createMenuResult = getMessage(url.toString(),JSON.toJSONString(map));
				JSONObject jb2=JSON.parseObject(createMenuResult);
				// An errcode of 0 returns success true; a reply without errcode falls through to
				// the final return, also with success true.
				if(jb2.containsKey("errcode")){
					int errcode=jb2.getIntValue("errcode");
					if(errcode!=0){
						resultMap.put("operation", "createwxmenu");
						resultMap.put("success", Boolean.valueOf(false));
						resultMap.put("msg", jb2.get("errmsg"));
						resultMap.put("appurl", appurl);
					}
					return resultMap;
				}
			}
		} catch (Exception e) {
			resultMap.put("operation", "createwxmenu");
			resultMap.put("success", Boolean.valueOf(false));
			resultMap.put("msg", e.getMessage());
			resultMap.put("appurl", appurl);
		}
		return resultMap;
	}

	
	
	/**
	 * Sends the body as UTF-8 even when it is empty, as it is for the token and menu reads. It
	 * returns the response body decoded as UTF-8, an empty string when there is no entity, or the
	 * exception's message (or its toString) on failure. The client is closed on every path.
	 */
	public static String getMessage(String surl,String map){
		DefaultHttpClient httpClient = null;
		HttpPost httpPost=null;
		Object result="";
		try {
			httpClient = createSingleHttpClient();
			httpPost = new HttpPost(surl);
			httpPost.addHeader("Connection", "close");
			StringEntity entity = new StringEntity(map,"utf-8");
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					result = EntityUtils.toString(resEntity, "utf-8");
				}
			}
		}catch (Exception t) {
			// Error text is returned in the same channel as a normal body, so callers cannot tell
			// the two apart without parsing.
			result=t.getMessage() != null ? t.getMessage() : t.toString();
		} finally {
			if(httpPost!=null){
				httpPost.releaseConnection();
			}
			if(httpClient!=null){
				httpClient.close();
			}
		} 
		return result.toString();
	}
	
	private static DefaultHttpClient createSingleHttpClient() throws Exception {
		DefaultHttpClient client = new SSLClient();

		HostConfiguration hostconfig = new HostConfiguration();

		// Connect timeout is 5000 ms and read timeout 60000 ms.
		client.getParams().setParameter("http.connection.timeout", Integer.valueOf(5000));

		client.getParams().setParameter("http.socket.timeout", Integer.valueOf(60000));
		return client;
	}
	
	/**
	 * Decodes menuUrl twice, adds eid and agentid, and URL-encodes the result as redirect_uri. For
	 * example, "a%253Fb" decodes to "a%3Fb" and then to "a?b", which becomes
	 * "a?b&eid=C&agentid=7". The corp id is used both as appid and as state.
	 */
	private static String  getUrlForApp(String corpid, String appid,String secret,String menuUrl){
		menuUrl=URLDecoder.decode(URLDecoder.decode(menuUrl));
		String lczsurl=menuUrl+"&eid="+corpid+"&agentid="+appid;
		String url=OUTHURL +"?appid="
                + corpid
                + "&redirect_uri="
                + URLEncoder.encode(lczsurl)
                + "&response_type=code&scope=snsapi_base&agentid="
                + appid
                + "&state=" + corpid + "#wechat_redirect";
		
		return url;
	}
	
}
