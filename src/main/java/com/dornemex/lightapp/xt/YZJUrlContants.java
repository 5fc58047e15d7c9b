package com.dornemex.lightapp.xt;

import com.dornemex.mbos.xt.XTServiceConfig;

/**
 * 云之家接口地址, on the Yunzhijia host of XTServiceConfig.xml (XTInfo property xt.mcloud.url).
 */
public class YZJUrlContants {
	private static String DOMAIN = XTServiceConfig.getInstance().getXTMcloudUrl();

	/** 团队(team)级accessToken */
	public static String TEAM_ACCESSTOKEN_URL = DOMAIN + "/gateway/oauth2/token/getAccessToken";

	/** 流程中心模板初始化 */
	public static String FLOWCENTER_INIT_URL = DOMAIN + "/gateway/flowcenter/template/init";

	/** 创建群组 */
	public static String GROUP_CREATE_URL = DOMAIN + "/gateway/group/create";
}
