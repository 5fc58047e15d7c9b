/*
 * Implements the login API by HTTPS POST calls to the service. getAccessToken keeps one token per
 * accountId in a static map shared by all instances and threads, reusing it until its expireIn
 * seconds pass, and otherwise fetches a new one with the eid's secret from XTServiceConfig.
 * getUserid exchanges an authorization code and a bearer token for the user's openId. Failed or
 * unreadable responses become MBosException.
 */
package com.dornemex.mbos.kcclight;

import com.dornemex.mbos.dingtalk.DingtalkLoginAPI;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.HttpsUtils;
import com.dornemex.mbos.util.StringUtil;
import com.dornemex.mbos.utils.Base64;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * 登陆API获取接口实现
 */
public class KccLightLoginAPI implements KccLightAPI {

    private static final Logger logger = Logger.getLogger(DingtalkLoginAPI.class);

    public KccLightLoginAPI() {
    }

    @Override
    public String getVersion() {
        return "login";
    }

    /**
     * Keyed by accountId alone, so a later call with the same accountId but another eid or
     * entryRole gets the cached token.
     */
    private static ConcurrentHashMap<String, AccessTokenInfo> accessTokenMap = new ConcurrentHashMap<String, AccessTokenInfo>();

    @SuppressWarnings("unchecked")
	public String getAccessToken(String eid, String accountId, String entryRole) {
        AccessTokenInfo accessTokenInfo = null;
        // eid is not checked here; entryRole must also parse as an int further down, or the
        // NumberFormatException is wrapped as Connet_accessToken_Exception.
        if (StringUtils.isEmpty(accountId) || StringUtils.isEmpty(entryRole)) {
            throw new MBosException(ErrorCode.Variable_NotFound);
        }
        // Entries are only added after a successful fetch and never removed; an expired holder is
        // kept and its fields overwritten by the new fetch.
        if (accessTokenMap.get(accountId) != null) {
            accessTokenInfo = accessTokenMap.get(accountId);
            if (!StringUtils.isEmpty(accessTokenInfo.accessToken)) {
                //判断时间
                long curTime = System.currentTimeMillis();
                // The elapsed time is in whole seconds, truncated. With expireIn 7200, the token
                // is reused for up to 7199 s after it arrived.
                long passTime = curTime - accessTokenInfo.accessTokenTime;
                if (passTime / 1000 < accessTokenInfo.expireTime) {
                    return accessTokenInfo.accessToken;
                }
            }
        }
        // secret is configured per eid and is the only value checked for emptiness; apiSecret is a
        // global setting.
        String secret = XTServiceConfig.getInstance().getKccLightConfig(eid,"secret");
        String apiSecret = XTServiceConfig.getInstance().getKccAPIConfig("apiSecret");
        if (StringUtils.isEmpty(secret)) {
            logger.error("===  KccLightLogin getAccessToken no AppSecret ===");
            throw new MBosException(ErrorCode.Config_ClientSecret, accountId);
        }
        // The configured apiSecret is Base64-decoded and sent as the client_secret query
        // parameter.
        String url = KccLightUrlContants.GET_ACCESSTOKEN_URL + "&client_secret=" + Base64.decodeToString(apiSecret);
        try {
            if (accessTokenInfo == null) {
                accessTokenInfo = new AccessTokenInfo();
            }
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("eid", eid);  //设置参数
            param.put("accountId", accountId);  //设置参数
            // Sent as a number, so "12" becomes 12.
            param.put("entryRole", Integer.parseInt(entryRole));  //设置参数
            param.put("secret", secret);        //设置参数
            param.put("erpRole", 4);          //设置参数
            param.put("timestamp", System.currentTimeMillis());//设置参数
            String KccLightResult = HttpsUtils.doPost(url, null, param);  //执行post请求
            // 返回结果中含有accessToken，不写入日志
            logger.error("KccLightLogin getAccessToken result received");
            if (StringUtil.isEmpty(KccLightResult)) {
                throw new MBosException(ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
            } else {  //返回结果不为空
                JSONObject jsonObj = new JSONObject(KccLightResult); //生成json对象
                // A missing or false success goes to the failure branch, which prefers description
                // over message; if neither key exists, getString throws a JSONException that the
                // generic catch wraps.
                if (jsonObj.has("success") && jsonObj.getBoolean("success")) {
                    JSONObject dataObject = jsonObj.getJSONObject("data");
                    accessTokenInfo.accessToken = dataObject.getString("accessToken");
                    accessTokenInfo.accessTokenTime = System.currentTimeMillis();
                    // expireIn arrives as a string of seconds, such as "7200", matching the
                    // division by 1000 in the cache check.
                    accessTokenInfo.expireTime = Long.parseLong(dataObject.getString("expireIn"));
                    // Stored only once all three fields are set.
                    accessTokenMap.put(accountId, accessTokenInfo);
                } else {
                    String message = jsonObj.has("description") ? jsonObj.getString("description") : jsonObj.getString("message");
                    throw new MBosException(ErrorCode.Connet_accessToken_Exception, message);
                }
            }
        } catch (MBosException e) {
            logger.error("KccLightLogin getAccessToken Exception", e);
            throw e;
        } catch (Exception e) {
            logger.error("KccLightLogin getAccessToken Exception", e);
            throw new MBosException(ErrorCode.Connet_accessToken_Exception, e.getMessage());
        }
        // Catches a successful response whose accessToken is an empty string.
        if (StringUtil.isEmpty(accessTokenInfo.accessToken)) {
            throw new MBosException(ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
        }
        return accessTokenInfo.accessToken;//返回accessToken
    }


    @SuppressWarnings("unchecked")
	public String getUserid(String code, String accessToken) {
        // Starting empty means an empty response body returns "" instead of throwing.
        String userId = "";
        String apiSecret = XTServiceConfig.getInstance().getKccAPIConfig("apiSecret");
        String url = KccLightUrlContants.GET_USERINFO_URL + "&client_secret=" + Base64.decodeToString(apiSecret);
        try {
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("Authorization", "Bearer " + accessToken);
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("grant_type", "authorization_code");  //设置参数
            param.put("code", code);  //设置参数
            String KccLightResult = HttpsUtils.doPost(url, headMap, param);  //执行post请求
            logger.error("KccLightLogin getUserid result:" + KccLightResult); //log一下   
            if (StringUtil.isNotEmpty(KccLightResult)) {  //返回结果不为空
                JSONObject jsonObj = new JSONObject(KccLightResult); //生成json对象
                // Both success true and errorCode 0 are required; a missing key throws a
                // JSONException, wrapped below, and a false success skips reading errorCode.
                if (!jsonObj.getBoolean("success") || (jsonObj.getInt("errorCode") != 0)) {
                    String message = jsonObj.has("description") ? jsonObj.getString("description") : jsonObj.getString("message");
                    throw new MBosException(ErrorCode.Connet_KccUseridInfo_Exception, message);
                }
                JSONObject dataObject = jsonObj.getJSONObject("data");
                // The openId field is what this method returns as the userid.
                userId = dataObject.getString("openId");
            }
        } catch (MBosException e) {
            logger.error("KccLightLogin getUserid Exception", e);
            throw e;
        } catch (Exception e) {
            logger.error("KccLightLogin getUserid Exception", e);
            throw new MBosException(ErrorCode.Connet_KccUseridInfo_Exception, e.getMessage());
        }
        return userId;
    }

	@Override
	public HashMap<String, Object> getUseridInfo(String code, String accessToken) {
		// Makes no remote call and returns a new empty map whatever the arguments.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		return resultMap;
	}

    /**
     * accessTokenTime is epoch milliseconds and expireTime seconds; the 7000 default is replaced
     * by expireIn before a holder is stored.
     */
    private static class AccessTokenInfo {
        private String accessToken = null;
        private long accessTokenTime = 0;
        private long expireTime = 7000L;
    }
}
