package com.dornemex.mbos.dingtalk;

import com.dornemex.mbos.xt.XTServiceConfig;

/**
 * Endpoint URLs, all on one DingTalk host (property apiHost of the Dingtalk item in XTServiceConfig.xml). Callers append the query string themselves.
 */
public class DingtalkUrlContants {
    
    private static String DOMAIN = XTServiceConfig.getInstance().getConfigurationItemByPath("Dingtalk").getProperty("apiHost", "https://oapi.dingtalk.com");
        
    public static String GET_ACCESSTOKEN_URL = DOMAIN + "/gettoken";
    
    public static String GET_USERINFO_URL = DOMAIN + "/user/getuserinfo";
    
    public static String GET_USERDETAILINFO_URL = DOMAIN + "/user/get";
    
    public static String PUSH_TODO_URL = DOMAIN + "/topapi/workrecord/add";
    
    public static String UPDATE_TODO_URL = DOMAIN + "/topapi/workrecord/update";
    
    /**
     * The v2 endpoints are called by POST with access_token in the query string.
     */
    public static String GET_USERINFO_V2URL = DOMAIN + "/topapi/v2/user/getuserinfo";
    
    public static String GET_USERDETAILINFO_V2URL = DOMAIN + "/topapi/v2/user/get";
    
    public static String GET_JSAPI_TICKET = DOMAIN + "/get_jsapi_ticket";
    
}
