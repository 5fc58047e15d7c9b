/*
 * Calls DingTalk HTTP endpoints to get access tokens, jsapi tickets, user ids from login codes,
 * and user details. Tokens and tickets are cached per app key in static maps shared by all
 * instances and reused for 7000 seconds. getJsapiTicket obtains its token through getAccessToken.
 * Avatar lookups read a per-userid cache; on a miss they resolve the enterprise's app key, a token
 * and the user details in that order. Every reply must carry errcode 0 and errmsg "ok", or an
 * MBosException with an operation-specific ErrorCode is thrown.
 */
package com.dornemex.mbos.dingtalk;

import com.dornemex.bos.Context;
import com.dornemex.lightapp.pa.api.IMessageAdapter;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.HttpsUtils;
import com.dornemex.mbos.util.StringUtil;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * dingtalk
 * 
 */
public class DingtalkLoginAPI implements DingtalkAPI {
	
	private static final Logger logger = Logger.getLogger(DingtalkLoginAPI.class);

    @Override
    public String getVersion() {
        return "login";
    }
    
	/**
	 * The map is static so the cache outlives the per-call instances the factory creates. It is
	 * keyed by app key.
	 */
	private static ConcurrentHashMap<String, AccessTokenInfo> accessTokenMap = new ConcurrentHashMap<String, AccessTokenInfo>();

    // accessToken包装
	private static class AccessTokenInfo {
    	/**
    	 * accessTokenTime is in epoch milliseconds and expireTime is in seconds. They are compared
    	 * by dividing the elapsed milliseconds by 1000.
    	 */
    	private String accessToken = null;
    	private long accessTokenTime = 0;
    	private long expireTime = 7000; // 单位：秒
    }
	
	@Override
	public String getAccessToken(String appKey) {
		AccessTokenInfo accessTokenInfo = null;
		if (StringUtils.isEmpty(appKey)) {
			throw new MBosException(ErrorCode.Config_NoAppkey);
		}
		if (accessTokenMap.get(appKey) != null) {
			accessTokenInfo = accessTokenMap.get(appKey);
			if (!StringUtils.isEmpty(accessTokenInfo.accessToken)) {
				long curTime = System.currentTimeMillis();
				long passTime = curTime - accessTokenInfo.accessTokenTime;
				// Integer division truncates. A token fetched 6999.9 s ago gives 6999900 / 1000 =
				// 6999, which is below 7000, so it is reused. At 7000 s it is fetched again.
				if (passTime / 1000 < accessTokenInfo.expireTime) {
					return accessTokenInfo.accessToken;
				}
			}
		}

		String accessToken = "";
		// A missing secret throws Config_AppSecret before any network call is made.
		String AppSecret = XTServiceConfig.getInstance().getAppSecret(appKey);
		if (StringUtils.isEmpty(AppSecret)) {
			logger.error("===  DingtalkLogin getAccessToken no AppSecret ===");
			throw new MBosException(ErrorCode.Config_AppSecret, appKey);
		}
		// 获取ddingtalk accesstoken的url
		String url = DingtalkUrlContants.GET_ACCESSTOKEN_URL + "?appkey=" + appKey + "&appsecret=" + AppSecret;
		try {
			// An expired cache entry is updated in place. A new holder is created only when the
			// app key has no entry.
			if (accessTokenInfo == null)
			    accessTokenInfo = new AccessTokenInfo();
			String dingtalkResult = HttpsUtils.doGet(url);
			if (StringUtil.isEmpty(dingtalkResult)) {
				throw new MBosException(ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
			} else {
				JSONObject jsonObj = new JSONObject(dingtalkResult);
				// The check needs errcode 0 and errmsg equal to "ok", ignoring case. If either key
				// is missing, the JSONObject getter throws, and the generic catch below wraps that
				// as Connet_accessToken_Exception.
				if (0 != jsonObj.getLong("errcode") || !"ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
					throw new MBosException(ErrorCode.Connet_accessToken_Exception, jsonObj.getString("errmsg"));
				}
				accessTokenInfo.accessToken = jsonObj.getString("access_token");
				accessTokenInfo.accessTokenTime = System.currentTimeMillis();
				// The cache is written only after a successful reply, with the time taken when the
				// reply is received.
				accessTokenMap.put(appKey, accessTokenInfo);
			}
		} catch (MBosException e) {
			// MBosException is rethrown as is to keep its error code. Any other failure is wrapped
			// with its message.
			logger.error("DingtalkLogin getAccessToken Exception", e);
			throw e;
		} catch (Exception e) {
			logger.error("DingtalkLogin getAccessToken Exception", e);
			throw new MBosException(ErrorCode.Connet_accessToken_Exception, e.getMessage());
		}
		// This catches a successful reply whose access_token is empty.
		if (StringUtil.isEmpty(accessTokenInfo.accessToken)) {
			throw new MBosException(ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
		}
		return accessTokenInfo.accessToken;
	}
	
	@Override
	public String getUserid(String authCode, String accessToken) {
		// An empty reply body returns this empty string instead of throwing.
		String userId = "";
		String url = DingtalkUrlContants.GET_USERINFO_URL + "?access_token=" + accessToken + "&code=" + authCode;
		try {
			String dingtalkResult = HttpsUtils.doGet(url);
			if (StringUtil.isNotEmpty(dingtalkResult)) {
				JSONObject jsonObj = new JSONObject(dingtalkResult);
				if (0 != jsonObj.getLong("errcode") || !"ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
					logger.error("DingtalkLogin getUserid Exception" + jsonObj.getString("errmsg"));
					throw new MBosException(ErrorCode.Connet_DtUseridInfo_Exception, jsonObj.getString("errmsg"));
				}
				// A reply without "userid" makes getString throw, which is wrapped as
				// Connet_DtUseridInfo_Exception.
				userId = jsonObj.getString("userid");
			}
		} catch (MBosException e) {
			logger.error("DingtalkLogin getUserid Exception", e);
			System.out.println("DingtalkLogin getUserid Exception:" + e.getMessage());
			throw e;
		} catch (Exception e) {
			logger.error("DingtalkLogin getUserid Exception", e);
			System.out.println("DingtalkLogin getUserid Exception:" + e.getMessage());
			throw new MBosException(ErrorCode.Connet_DtUseridInfo_Exception, e.getMessage());
		}
		return userId;
	}
	
	/* (non-Javadoc)
	 * @see com.dornemex.mbos.dingtalk.DingtalkAPI#getUseridInfo(java.lang.String, java.lang.String)
	 */
	@Override
	public HashMap<String, Object> getUseridInfo(String userid, String accessToken) {
		// An empty reply returns an empty map; an error reply throws, as in getUserid.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		// Each call makes a fresh request; user details are not cached, only the avatar taken from
		// them.
		String url = DingtalkUrlContants.GET_USERDETAILINFO_URL + "?access_token=" + accessToken + "&userid=" + userid;
		try {
			String dingtalkResult = HttpsUtils.doGet(url);
			logger.error("DingtalkLogin getUseridInfo result:" + dingtalkResult);
			System.out.println("DingtalkLogin getUseridInfo result:" + dingtalkResult);
			if (StringUtil.isNotEmpty(dingtalkResult)) {
				JSONObject jsonObj = new JSONObject(dingtalkResult);
				if (0 != jsonObj.getLong("errcode") || !"ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
					throw new MBosException(ErrorCode.Connet_DtUserDetailInfo_Exception, jsonObj.getString("errmsg"));
				}
				Iterator<String> keys = jsonObj.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					// Every top-level value is read with getString, so the map holds the reply's
					// fields keyed by their JSON names.
					resultMap.put(key, jsonObj.getString(key));
				}
				String picUrl = (String)resultMap.get("avatar");
				if (StringUtil.isNotEmpty(picUrl)) {
					// Fills the avatar cache so later picture lookups for this userid skip the
					// network. Only non-empty avatars are stored here.
					useridPicture.put(userid, picUrl);
				}
			}
			return resultMap;
		} catch (Exception e) {
			System.out.println("DingtalkLogin getUseridInfo Exception:" + e.getMessage());
			logger.error("DingtalkLogin getUseridInfo Exception", e);
			throw new MBosException(ErrorCode.Connet_DtUserDetailInfo_Exception, e.getMessage());
		}
	}
	
	/**
	 * The map is keyed by DingTalk userid and is synchronized for concurrent callers. The code
	 * here never removes or expires entries.
	 */
	private static Map<String, String> useridPicture = Collections.synchronizedMap(new HashMap<String, String>());
	
	/* (non-Javadoc)
	 * @see com.dornemex.mbos.dingtalk.DingtalkAPI#getUseridPicture(java.lang.String, java.util.Set)
	 */
	public HashMap<String, String> getUseridPicture(String eid, Set<String> userids) {
		// Results are keyed by userid. Each one goes through the single-user lookup, so every
		// cache miss costs up to three remote calls.
		HashMap<String, String> resultMap = new HashMap<String, String>();
		for (String userid : userids) {
			resultMap.put(userid, getUseridPicture(eid, userid));
		}
		return resultMap;
	}
	
	/* (non-Javadoc)
	 * @see com.dornemex.mbos.dingtalk.DingtalkAPI#getUseridPicture(java.lang.String, java.util.Map)
	 */
	@Override
	public HashMap<String, String> getUseridPicture(String eid, Map<String, String> idsMap) {
		// Results are keyed by person id. Two persons mapped to the same userid hit the cache
		// after the first lookup.
		HashMap<String, String> resultMap = new HashMap<String, String>();
		Set<Map.Entry<String, String>> entrySet = idsMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String personid = entry.getKey();
			String userid = entry.getValue();
			resultMap.put(personid, getUseridPicture(eid, userid));
		}
		return resultMap;
	}
	
	private String getUseridPicture(String eid, String userid) {
		String picUrl = "";
		// The test is containsKey, so an entry stored with a null avatar is still treated as
		// cached and returned without a refetch.
		if (useridPicture.containsKey(userid)) {
			picUrl = useridPicture.get(userid);
		} else {
			// The app key is resolved from the enterprise id, and the token comes from the token
			// cache when it is still valid.
			String appKey = XTServiceConfig.getInstance().getDingtalkAppKey(eid);
			String accessToken = getAccessToken(appKey);
			HashMap<String, Object> useridInfo = getUseridInfo(userid, accessToken);
			// The avatar is stored even when it is null or absent, so a user without a picture is
			// not fetched again.
			useridPicture.put(userid, (String)useridInfo.get("avatar"));
			picUrl = useridPicture.get(userid);
		}
		return picUrl;
	}

	@Override
	public HashMap<String, Object> pushTodoMessage(Context ctx, List<IMessageAdapter> msgAdapList) {
		return null;
	}

	@Override
	public HashMap<String, Object> updateTodoMessage(Context ctx, String userId, String recordId) {
		return null;
	}

	@Override
	public HashMap<String, Object> pushNoticeMessage(Context ctx, List<IMessageAdapter> msgAdapList) {
		return null;
	}
	
	/**
	 * Jsapi tickets are cached per app key with the same 7000-second reuse rule as access tokens.
	 */
	private static ConcurrentHashMap<String, JsapiTicketInfo> jsapiTicketnMap = new ConcurrentHashMap<String, JsapiTicketInfo>();
	
    /* (non-Javadoc)
     * @see com.dornemex.mbos.dingtalk.DingtalkAPI#getJsapiTicket(java.lang.String)
     */
	@Override
	public String getJsapiTicket(String appKey) {
		JsapiTicketInfo jsapiTicketInfo = null;
		// Unlike getAccessToken there is no empty check first, and ConcurrentHashMap.get throws
		// NullPointerException for a null key.
		if (jsapiTicketnMap.get(appKey) != null) {
			jsapiTicketInfo = jsapiTicketnMap.get(appKey);
			if (!StringUtils.isEmpty(jsapiTicketInfo.jsapiTicket)) {
				long curTime = System.currentTimeMillis();
				long passTime = curTime - jsapiTicketInfo.jsapiTicketTime;
				if (passTime / 1000 < jsapiTicketInfo.expireTime) {
					return jsapiTicketInfo.jsapiTicket;
				}
			}
		}
		// The token is fetched before the try block, so its MBosException reaches the caller
		// without being logged here.
		String accessToken = getAccessToken(appKey);
		String url = DingtalkUrlContants.GET_JSAPI_TICKET + "?access_token=" + accessToken;
		try {
			if (jsapiTicketInfo == null)
				jsapiTicketInfo = new JsapiTicketInfo();
			String dingtalkResult = HttpsUtils.doGet(url);
			if (StringUtil.isEmpty(dingtalkResult)) {
				throw new MBosException(ErrorCode.Connet_JsapiTicket_Exception, "未获取到jsapiTicket");
			} else {
				JSONObject jsonObj = new JSONObject(dingtalkResult);
				if (0 != jsonObj.getLong("errcode") || !"ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
					throw new MBosException(ErrorCode.Connet_JsapiTicket_Exception, jsonObj.getString("errmsg"));
				}
				jsapiTicketInfo.jsapiTicket = jsonObj.getString("ticket");
				jsapiTicketInfo.jsapiTicketTime = System.currentTimeMillis();
				jsapiTicketnMap.put(appKey, jsapiTicketInfo);
			}
		} catch (MBosException e) {
			logger.error("DingtalkLogin getJsapiTicket Exception", e);
			throw e;
		} catch (Exception e) {
			logger.error("DingtalkLogin getJsapiTicket Exception", e);
			throw new MBosException(ErrorCode.Connet_JsapiTicket_Exception, e.getMessage());
		}
		return jsapiTicketInfo.jsapiTicket;
	}
	
	/**
	 * Has the same shape as AccessTokenInfo: fetch time in milliseconds and lifetime in seconds.
	 */
	private static class JsapiTicketInfo {
    	private String jsapiTicket = null;
    	private long jsapiTicketTime = 0;
    	private long expireTime = 7000; // 单位：秒
    }
}
