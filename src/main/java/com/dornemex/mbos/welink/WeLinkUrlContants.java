/*
 * Builds the WeLink endpoint URLs once, when the class loads, from the host in XTServiceConfig
 * plus "/api"; a later change to the host does not reach these fields.
 */
package com.dornemex.mbos.welink;

import com.dornemex.mbos.xt.XTServiceConfig;

/**
 * welink接口
 * 
 */
public class WeLinkUrlContants {
	private static String DOMAIN = XTServiceConfig.getInstance().getWeLinkHost()+"/api";
	
	/* 获取AccessToken即access_token */
	public static String GET_ACCESSTOKEN_URL = DOMAIN + "/auth/v2/tickets";
	/* 根据临时授权码获取当前授权登录用户的相关信息 */
	public static String GET_USERINFO_URL = DOMAIN + "/auth/v2/userid";
    /*获取用户详情信息*/
    public static String GET_USERDETAILINFO_URL = DOMAIN + "/contact/v3/users";
	
}
