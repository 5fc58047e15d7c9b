/*
 * Gets DingTalk access tokens and jsapi tickets, turns a login auth code into a userid, and looks
 * up user profile fields. Tokens and tickets are cached per appKey in static maps and reused for
 * 7000 seconds from when they were fetched. Callers get a token with getAccessToken and pass it to
 * getUserid and getUseridInfo; getJsapiTicket and the avatar lookups fetch the token themselves.
 * Avatar URLs go into a static map shared by all instances: getUseridInfo fills it and
 * getUseridPicture reads it first. The three message-push methods do nothing and return null.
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

public class DingtalkLoginAPIv2 implements DingtalkAPI {

    private static final Logger logger = Logger.getLogger(DingtalkLoginAPIv2.class);

    /**
     * 取得API版本号
     */
    public String getVersion() {
        return "login";
    }
    
    /**
     * Keyed by appKey and shared by all instances. An entry is overwritten when its token is
     * refreshed and is never removed.
     */
    private static ConcurrentHashMap<String,AccessTokenInfo> accessTokenMap = new ConcurrentHashMap<String,AccessTokenInfo>();
    
    /**
     * 取得微应用accessToken
     */
    @Override
    public String getAccessToken(String appKey) {
        AccessTokenInfo accessTokenInfo = null;
        if (StringUtils.isEmpty(appKey)) {
            throw new MBosException(ErrorCode.Config_NoAppkey);
        }
        
        // A cached token is reused while the whole seconds since its fetch are below expireTime.
        // Integer division truncates, so with a fetch at 0 ms, 6,999,999 ms gives 6999 and the
        // token is reused, while 7,000,000 ms gives 7000 and a new token is fetched.
        if (accessTokenMap.get(appKey) != null) {
            accessTokenInfo = accessTokenMap.get(appKey);
            if (!StringUtils.isEmpty(accessTokenInfo.accessToken)) {
                long curTime = System.currentTimeMillis();
                long passTime = curTime - accessTokenInfo.accessTokenTime;
                if ((passTime/1000) < accessTokenInfo.expireTime) {
                    return accessTokenInfo.accessToken;
                }
            }
        }
        
        String accessToken = "";
        // A missing secret throws before any HTTP request is made.
        String AppSecret = XTServiceConfig.getInstance().getAppSecret(appKey);
        if (StringUtils.isEmpty(AppSecret)) {
            logger.error("===  DingtalkLogin getAccessToken no AppSecret ===");
            throw new MBosException(ErrorCode.Config_AppSecret, appKey);
        }

        String url = DingtalkUrlContants.GET_ACCESSTOKEN_URL + "?appkey=" + appKey + "&appsecret=" + AppSecret;
        try {
            // An expired cached holder is reused and its fields are updated in place. A new holder
            // is created only on the first fetch for this appKey.
            if (accessTokenInfo == null) {
                accessTokenInfo = new AccessTokenInfo();
            }
            
            String dingtalkResult = HttpsUtils.doGet(url);
            // An empty response throws, so an expired cached token is never handed back.
            if (StringUtil.isEmpty(dingtalkResult)) {
                throw new MBosException(ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
            } else {
                JSONObject jsonObj = new JSONObject(dingtalkResult);
                // Success needs errcode 0 and errmsg "ok" in any case. If either key is missing,
                // getLong or getString throws JSONException, which the generic catch wraps as
                // Connet_accessToken_Exception.
                if (0 == jsonObj.getLong("errcode") && "ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
                    accessToken = jsonObj.getString("access_token");
                    accessTokenInfo.accessToken = accessToken;
                    accessTokenInfo.accessTokenTime = System.currentTimeMillis();
                    accessTokenMap.put(appKey, accessTokenInfo);
                } else {
                    throw new MBosException(ErrorCode.Connet_accessToken_Exception, jsonObj.getString("errmsg"));
                }
            }
        } catch(MBosException e) {
            logger.error("DingtalkLogin getAccessToken Exception", e);
            throw e;
        }catch (Exception e) {
            logger.error("DingtalkLogin getAccessToken Exception", e);
            throw new MBosException(ErrorCode.Connet_accessToken_Exception, e.getMessage());
        }
        
        // Covers an "ok" response whose access_token is an empty string.
        if (StringUtil.isEmpty(accessTokenInfo.accessToken)) {
            throw new MBosException(ErrorCode.Connet_accessToken_Exception, "未获取到accesstoken");
        } else {
            return accessTokenInfo.accessToken;
        }
    }

    /**
     * 取得微应用userid
     */
    @Override
    public String getUserid(String authCode, String accessToken) {
        // If the response is empty, this method returns "" without throwing.
        String userId = "";
         
        String url = DingtalkUrlContants.GET_USERINFO_V2URL + "?access_token=" + accessToken;

        try {
            
            HashMap<String, Object> param = new HashMap<String, Object>();
            // The auth code goes in the POST parameters as "code", and the token goes in the query
            // string.
            param.put("code", authCode);
            
            String dingtalkResult = HttpsUtils.doPost(url, null, param);
            if (StringUtil.isNotEmpty(dingtalkResult)) {
                JSONObject jsonObj = new JSONObject(dingtalkResult);
                if (0 == jsonObj.getLong("errcode") && "ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
                    // The userid is read from the nested "result" object, not from the top level.
                    userId = jsonObj.getJSONObject("result").getString("userid");
                } else {
                    logger.error("DingtalkLogin getUserid Exception"+jsonObj.getString("errmsg"));
                    throw new MBosException(ErrorCode.Connet_DtUseridInfo_Exception, jsonObj.getString("errmsg"));
                }
            }
        } catch(MBosException e){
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
    
    /**
     * 取得钉钉用户信息
     */
    @Override
    public HashMap<String, Object> getUseridInfo(String userid, String accessToken) {
        // Holds at most userid, unionid, avatar and mobile. It comes back empty on an empty
        // response; a non-zero errcode throws.
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
         
        String url = DingtalkUrlContants.GET_USERDETAILINFO_V2URL + "?access_token=" + accessToken;
        try {
            
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("userid", userid);
            
            String dingtalkResult = HttpsUtils.doPost(url, null, param);
            logger.error("DingtalkLogin getUseridInfo result:" + dingtalkResult);

            if (StringUtil.isNotEmpty(dingtalkResult)) {
                JSONObject jsonObj = new JSONObject(dingtalkResult);
                if (0 == jsonObj.getLong("errcode") && "ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
                    JSONObject resultObj = jsonObj.getJSONObject("result");
                    // Only userid, unionid, avatar and mobile are copied, each read as a string.
                    // Other keys are ignored.
                    Iterator keys = resultObj.keys();
                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        if ("userid".equals(key)||"unionid".equals(key)||"avatar".equals(key)||"mobile".equals(key)) {
                            resultMap.put(key, resultObj.getString(key));
                            // The avatar is cached under the userid that was requested, not under
                            // the userid in the response. The check runs after every copied key,
                            // so once avatar is present the same URL is written again on later
                            // iterations.
                            String picUrl = (String)resultMap.get("avatar");
                            if (StringUtil.isNotEmpty(picUrl)) {
                                useridPicture.put(userid, picUrl);
                            }
                        }
                    }
                } else {
                    throw new MBosException(ErrorCode.Connet_DtUserDetailInfo_Exception, jsonObj.getString("errmsg"));
                }
            }
        }catch (Exception e) {
            System.out.println("DingtalkLogin getUseridInfo Exception:" + e.getMessage());
            logger.error("DingtalkLogin getUseridInfo Exception", e);
            throw new MBosException(ErrorCode.Connet_DtUserDetailInfo_Exception, e.getMessage());
        }
        
        return resultMap;
    }
    
    /**
     * Maps userid to avatar URL. It is static and synchronized, and entries are never evicted. A
     * value can be null (see getUseridPicture below), and such a user still counts as cached.
     */
    private static Map<String, String> useridPicture = Collections.synchronizedMap(new HashMap<String, String>());
    
    /**
     * 取得用户头像
     */
    public HashMap<String, String> getUseridPicture(String eid, Set<String> userids) {
        // The result is keyed by userid. Each entry may come from the cache or trigger its own
        // remote lookup.
        HashMap<String, String> resultMap = new HashMap<String, String>();

        for(String userid : userids) {
            resultMap.put(userid, this.getUseridPicture(eid, userid));
        }
        
        return resultMap;
    }

    /**
     * 取得用户头像
     */
    public HashMap<String, String> getUseridPicture(String eid, Map<String, String> idsMap) {
        // The result is keyed by the map's key (personid), while the lookup uses the map's value
        // (userid). Two personids with the same userid get the same URL.
        HashMap<String, String> resultMap = new HashMap<String, String>();

        Set<Map.Entry<String, String>> entrySet = idsMap.entrySet();
        for(Map.Entry<String, String> entry : entrySet) {
            String personid = entry.getKey();
            String userid = entry.getValue();
            
            resultMap.put(personid, this.getUseridPicture(eid, userid));
        }        
        
        return resultMap;
    }

    /**
     * Checks the cache first. On a miss it resolves the appKey from eid, gets a token and calls
     * getUseridInfo; that call may already have cached the avatar, and the value is written here
     * again.
     */
    private String getUseridPicture(String eid, String userid) {
        String picUrl = "";
        
        if (useridPicture.containsKey(userid)) {
            picUrl = useridPicture.get(userid);
        }else {

            String appKey = XTServiceConfig.getInstance().getDingtalkAppKey(eid);
            String accessToken = this.getAccessToken(appKey);
            HashMap<String, Object> useridInfo = this.getUseridInfo(userid, accessToken);
            // The avatar is stored even when it is null. A user with no avatar is then cached as
            // null, containsKey is true on later calls, and DingTalk is not queried for that user
            // again.
            useridPicture.put(userid, (String)useridInfo.get("avatar"));
            picUrl = useridPicture.get(userid);
        }
        
        return picUrl;        
    }

    /**
     * Not implemented for the login API; returns null.
     */
    @Override
    public HashMap<String, Object> pushTodoMessage(Context ctx,
            List<IMessageAdapter> list) {
        return null;
    }

    /**
     * Not implemented; returns null.
     */
    @Override
    public HashMap<String, Object> updateTodoMessage(Context ctx,
            String userId, String recordId) {
        return null;
    }

    /**
     * Not implemented; returns null.
     */
    @Override
    public HashMap<String, Object> pushNoticeMessage(Context ctx,
            List<IMessageAdapter> list) {
        return null;
    }
    
    /**
     * Holds one cached token. accessTokenTime is in epoch milliseconds and is compared against
     * expireTime in seconds. It stays 0 until the first successful fetch.
     */
    private static class AccessTokenInfo {

        private String accessToken = null;
        private long accessTokenTime = 0;
        
        // 以秒为单位
        private long expireTime = 7000;
        
    }

    /**
     * Keyed by appKey and works like the token cache: entries are reused for expireTime seconds,
     * overwritten on refresh and never removed.
     */
    private static ConcurrentHashMap<String,JsapiTicketInfo> jsapiTicketnMap = new ConcurrentHashMap<String,JsapiTicketInfo>();
    
    /**
     * 取得jsapiTicket
     */
    public String getJsapiTicket(String appKey) {
        // Unlike getAccessToken, this method does not check appKey up front. An empty appKey fails
        // later, inside getAccessToken, with Config_NoAppkey.
        JsapiTicketInfo jsapiTicketInfo = null;
        
        if (jsapiTicketnMap.get(appKey) != null) {
            jsapiTicketInfo = jsapiTicketnMap.get(appKey);
            if (!StringUtils.isEmpty(jsapiTicketInfo.jsapiTicket)) {
                long curTime = System.currentTimeMillis();
                long passTime = curTime - jsapiTicketInfo.jsapiTicketTime;
                if ((passTime/1000) < jsapiTicketInfo.expireTime) {
                    return jsapiTicketInfo.jsapiTicket;
                }
            }
        }
        
        // Uses the cached token or refreshes it. A token failure throws its own MBosException
        // before any ticket request is made.
        String accessToken = this.getAccessToken(appKey);
        
        String url = DingtalkUrlContants.GET_JSAPI_TICKET + "?access_token=" + accessToken;
        try {
            if (jsapiTicketInfo == null) {
                jsapiTicketInfo = new JsapiTicketInfo();
            }
            
            String dingtalkResult = HttpsUtils.doGet(url);
            if (StringUtil.isEmpty(dingtalkResult)) {
                throw new MBosException(ErrorCode.Connet_JsapiTicket_Exception, "未获取到jsapiTicket");
            } else {
                JSONObject jsonObj = new JSONObject(dingtalkResult);
                // The same success test as for the token: errcode 0 and errmsg "ok". Missing keys
                // are wrapped as Connet_JsapiTicket_Exception.
                if (0 == jsonObj.getLong("errcode") && "ok".equalsIgnoreCase(jsonObj.getString("errmsg"))) {
                    jsapiTicketInfo.jsapiTicket = jsonObj.getString("ticket");
                    jsapiTicketInfo.jsapiTicketTime = System.currentTimeMillis();
                    jsapiTicketnMap.put(appKey, jsapiTicketInfo);
                } else {
                    throw new MBosException(ErrorCode.Connet_JsapiTicket_Exception, jsonObj.getString("errmsg"));
                }
            }
        } catch(MBosException e) {
            logger.error("DingtalkLogin getJsapiTicket Exception", e);
            throw e;
        }catch (Exception e) {
            logger.error("DingtalkLogin getJsapiTicket Exception", e);
            throw new MBosException(ErrorCode.Connet_JsapiTicket_Exception, e.getMessage());
        }
        
        // An empty response has already thrown, so this is the ticket just fetched.
        return jsapiTicketInfo.jsapiTicket;
    }

    /**
     * Holds one cached ticket, with the same fields and units as AccessTokenInfo.
     */
    private static class JsapiTicketInfo {

        private String jsapiTicket = null;
        private long jsapiTicketTime = 0;
        
        // 以秒为单位
        private long expireTime = 7000;
        
    }
    
}
