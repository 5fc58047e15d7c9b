/*
 * Builds the service's endpoint URLs once, at class initialization, from the apiHost setting.
 */
package com.dornemex.mbos.kcclight;

import com.dornemex.mbos.utils.StringUtils;
import com.dornemex.mbos.xt.XTServiceConfig;

/**
 * 精斗云登陆相关URL
 *
 */
public class KccLightUrlContants {
	
	
    /**
     * An empty or missing apiHost selects the built-in host; otherwise the setting is read again
     * and used as the prefix.
     */
    private static String DOMAIN=StringUtils.isEmpty(XTServiceConfig.getInstance().
    		getKccAPIConfig("apiHost"))?
    	"https://api.vendor.example/kcclightservice" : XTServiceConfig.getInstance().getKccAPIConfig("apiHost");
    
    public static String GET_ACCESSTOKEN_URL = DOMAIN + "/connect/getAccessToken?client_id=YOUR_CLIENT_ID";
    
    public static String GET_USERINFO_URL = DOMAIN + "/connect/getUserInfo?client_id=YOUR_CLIENT_ID";

    public static String GET_USERDETAILINFO_URL =DOMAIN + "/contact/v3/users";

    
}
