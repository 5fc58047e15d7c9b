/*
 * Builds a new DingtalkAPI on each call. It returns DingtalkLoginAPIv2 when the "ApiType" property
 * of the "Dingtalk" configuration item is "3", and DingtalkLoginAPI for any other value, null
 * included.
 */
package com.dornemex.mbos.dingtalk;

import com.dornemex.mbos.xt.XTServiceConfig;

public class DingtalkAPIFactory {
    
    public static DingtalkAPI getDingTalkAPI(String version) {
    	XTServiceConfig instance = XTServiceConfig.getInstance();
    	String api = instance.getConfigurationItemByPath("Dingtalk").getProperty("ApiType");
    	
    	if("3".equals(api))
    		return new DingtalkLoginAPIv2();
    	
        return new DingtalkLoginAPI();
    }

}
