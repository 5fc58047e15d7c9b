/*
 * Runs the WeLink login flow over HTTPS, using the URLs built in WeLinkUrlContants. getAccessToken
 * posts the client ID and its configured secret, then keeps the returned token per client ID in a
 * static map until its expires_in period has passed. The token is passed to getUserid as the
 * x-wlk-Authorization header, and the user ID it returns feeds getUseridInfo. Every request also
 * sends the X-HW-ID and X-HW-APPKEY values from XTServiceConfig. A reply counts as success only
 * when code is "0" and message is "ok" in any letter case.
 */
package com.dornemex.mbos.welink;

import com.dornemex.mbos.dingtalk.DingtalkLoginAPI;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.HttpsUtils;
import com.dornemex.mbos.util.StringUtil;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * welink的接口业务 此类作为实现WeLinkAPI的类，最后在WeLinkAPIFactory中实例化供调用
 *
 */
public class WeLinkLoginAPI implements WeLinkAPI {
	
    private static final Logger logger = Logger.getLogger(DingtalkLoginAPI.class);

	@Override
	public String getVersion() {
		return "login";
	}

	/**
	 * private accessToken对象
	 * 
	 */
	private static class AccessTokenInfo {
		private String accessToken = null;
		private long accessTokenTime = 0; // 获取accessToken时间
		/**
		 * Holds seconds, compared against elapsed whole seconds; each successful fetch replaces it
		 * with the server's expires_in.
		 */
		private long expireTime = 7000L; // accessToken 过期时间（以秒为单位 默认7000）
	}
    /**
     * 按clientId缓存accessToken，过期后自动重新获取
     */
	private static ConcurrentHashMap<String, AccessTokenInfo> accessTokenMap = new ConcurrentHashMap<String, AccessTokenInfo>();

	/**
	 * Returns the cached token while it is younger than its expiry, and otherwise fetches a new
	 * one. Example: with expireTime 7200, a token fetched 7199500 ms ago gives 7199500/1000 = 7199
	 * < 7200, so it is reused; 500 ms later 7200 is not less than 7200 and a refresh runs.
	 */
	@Override
	public String getAccessToken(String welinkClientId) {
		AccessTokenInfo accessTokenInfo = null;
		// An empty client ID fails before the cache or the config is read.
		if ( StringUtils.isEmpty( welinkClientId ) ) {
            throw new MBosException(ErrorCode.Config_NoWeLinkClientId );
		}

		if ( accessTokenMap.get(welinkClientId) != null ) {
			accessTokenInfo = accessTokenMap.get(welinkClientId);
			// An entry whose token is empty falls through to a new fetch.
			if ( !StringUtils.isEmpty( accessTokenInfo.accessToken ) ) {
				/*
				 * 当前时间，以毫秒为单位 System.currentTimeMillis()返回的是当前时刻与1970
				 * 年1月1日 0 时相差的毫秒数
				 */
				long curTime = System.currentTimeMillis();
				/* 计算两个时间差，以毫秒为单位 */
				long passTime = curTime - accessTokenInfo.accessTokenTime;
				if ( (passTime / (1000)) < accessTokenInfo.expireTime ) {
					/* 若两个时间差小于过期时间则不更新AccessToken */
					return accessTokenInfo.accessToken;
				}
			}
		}

		XTServiceConfig instance = XTServiceConfig.getInstance();
		String clientSecret = instance.getAppSecret( welinkClientId );
		// Without a configured secret no request is sent, and the error carries the client ID.
		if ( StringUtils.isEmpty( clientSecret ) ){
		    logger.error("===  WeLinkLogin getAccessToken no AppSecret ===");
			throw new MBosException(ErrorCode.Config_ClientSecret, welinkClientId);
		}
		String url = WeLinkUrlContants.GET_ACCESSTOKEN_URL;
		try {
			// A stale entry is reused, so a refresh overwrites the fields of the object already in
			// the map.
			if ( accessTokenInfo == null ) {
				accessTokenInfo = new AccessTokenInfo();
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("client_id", welinkClientId );
			param.put("client_secret", clientSecret );
			HashMap<String, String> headMap = new HashMap<String, String>();
			String x_hw_id = instance.getWeLinkConfig("X-HW-ID");
			String x_hw_appkey = instance.getWeLinkConfig("X-HW-APPKEY");
			headMap.put("X-HW-ID", x_hw_id);
			headMap.put("X-HW-APPKEY",x_hw_appkey);
			String weLinkResult = HttpsUtils.doPost(url,headMap, param);
			if ( StringUtil.isEmpty(weLinkResult)) {
				throw new MBosException( ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
			} else {
				JSONObject jsonObj = new JSONObject(weLinkResult); 
				// code must be the JSON string "0"; a numeric 0 comes back as an Integer and does
				// not match.
				if( "0".equals(jsonObj.get("code")) && "ok".equalsIgnoreCase(jsonObj.getString("message"))){
					accessTokenInfo.accessToken = jsonObj.getString("access_token");
					/* 记录获取accesstoken的时间 */
					accessTokenInfo.accessTokenTime = System.currentTimeMillis();
					// The value is parsed as a long; if parsing fails, the generic catch below
					// wraps the error as Connet_accessToken_Exception.
					accessTokenInfo.expireTime = Long.parseLong(jsonObj.getString("expires_in"));
					// A new entry goes into the map only after its token, time and expiry are set.
					accessTokenMap.put( welinkClientId, accessTokenInfo);
				}
				else{
					throw new MBosException( ErrorCode.Connet_accessToken_Exception, jsonObj.getString("message"));
				}
			}
		} catch ( MBosException e ) {
			logger.error("WeLinkLogin getAccessToken url"+url);
			logger.error("WeLinkLogin getAccessToken Exception", e);
			throw e;
		} catch ( Exception e ) {
			logger.error("WeLinkLogin getAccessToken url"+url);
			logger.error("WeLinkLogin getAccessToken Exception", e);
			throw new MBosException( ErrorCode.Connet_accessToken_Exception, e.getMessage() );
		}
		// Catches a success reply whose access_token is empty.
		if ( StringUtil.isEmpty( accessTokenInfo.accessToken ) ) {
			throw new MBosException( ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
		}
		return accessTokenInfo.accessToken;
	}


	/**
	 * 根据临时授权码获取用户ID
	 * 
	 */
	@Override
	public String getUserid(String welinkCode, String accessToken) {
		// Stays empty when the reply body is empty, so the caller gets "" and no exception in that
		// case.
		String userId = "";
		// The code is joined into the query string unchanged.
		String url = WeLinkUrlContants.GET_USERINFO_URL+"?code="+welinkCode;
		try {
			HashMap<String, String> headMap = new HashMap<String, String>();
			XTServiceConfig instance = XTServiceConfig.getInstance();
			String x_hw_id = instance.getConfigurationItemByPath("WeLink").getProperty("X-HW-ID");
			String x_hw_appkey = instance.getConfigurationItemByPath("WeLink").getProperty("X-HW-APPKEY");
			headMap.put("X-HW-ID", x_hw_id);
			headMap.put("X-HW-APPKEY",x_hw_appkey);
			// The token from getAccessToken authorizes this call.
			headMap.put("x-wlk-Authorization",accessToken);
			String weLinkResult = HttpsUtils.doGet(url,headMap);
			if ( StringUtil.isNotEmpty(weLinkResult)) {
				JSONObject jsonObj = new JSONObject(weLinkResult); 
				if( "0".equals(jsonObj.get("code")) && "ok".equalsIgnoreCase(jsonObj.getString("message"))){
					userId = jsonObj.getString("userId");
				}
				else{
		            logger.error("WeLinkLogin getUserid Exception" + jsonObj.getString("message"));
					throw new MBosException( ErrorCode.Connet_WLUseridInfo_Exception, jsonObj.getString("message"));
				}
			}
		} catch ( MBosException e ) {
			logger.error("WeLinkLogin getUserid url"+url);
			logger.error("WeLinkLogin getUserid Exception", e);
			throw e;
		} catch ( Exception e ) {
			logger.error("WeLinkLogin getUserid url"+url);
			logger.error("WeLinkLogin getUserid Exception", e);
			throw new MBosException( ErrorCode.Connet_WLUseridInfo_Exception, e.getMessage() );
		}
		return userId;
	}
	/**
	 * 获取welink用户详细信息
	 * 
	 */
	@Override
	public HashMap<String,Object> getUseridInfo(String userid,String accessToken ) {

		// Stays empty when the reply is empty or reports failure; neither case throws here, unlike
		// getUserid.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		String url = WeLinkUrlContants.GET_USERDETAILINFO_URL;
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("userId", userid);
			HashMap<String, String> headMap = new HashMap<String, String>();
			XTServiceConfig instance = XTServiceConfig.getInstance();
			String x_hw_id = instance.getConfigurationItemByPath("WeLink").getProperty("X-HW-ID");
			String x_hw_appkey = instance.getConfigurationItemByPath("WeLink").getProperty("X-HW-APPKEY");
			headMap.put("X-HW-ID", x_hw_id);
			headMap.put("X-HW-APPKEY",x_hw_appkey);
			headMap.put("x-wlk-Authorization",accessToken);
			headMap.put("Content-Type", "application/json");
			String weLinkResult = HttpsUtils.doPost(url,headMap, param);
			if (StringUtil.isNotEmpty(weLinkResult)) {
				JSONObject jsonObj = new JSONObject(weLinkResult);
				if ("0".equals(jsonObj.get("code")) && "ok".equalsIgnoreCase(jsonObj.getString("message"))) {
					// Copies every top-level key of the reply, code and message included, into the
					// result, reading each value through getString.
					Iterator keys = jsonObj.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						resultMap.put(key, jsonObj.getString(key));
					}
				}
			}
		} catch ( Exception e ) {
			// Every failure here, an MBosException included, is rewrapped as
			// Connet_WLUserDetailInfo_Exception.
			logger.error("WeLinkLogin getUseridInfo url"+url);
			logger.error("WeLinkLogin getUseridInfo Exception", e);
			throw new MBosException( ErrorCode.Connet_WLUserDetailInfo_Exception, e.getMessage() );
		}
		return resultMap;
	}
}
