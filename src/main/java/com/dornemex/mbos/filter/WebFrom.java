/*
 * Holds the channel labels that a SessionInfo is tagged with to record where a login came from;
 * WeChat logins use FROM_WX and WeLink logins use FROM_WELINK. The fields are public and static
 * but not final.
 */
package com.dornemex.mbos.filter;

public class WebFrom {
	public static String FROM_XT = "xt";

	public static String FROM_WX = "wx";

	public static String FROM_DINGTALK = "dingtalk";

	public static String FROM_EASSSO = "eassso";

	public static String FROM_COMMON = "common";

	public static String FROM_TOKEN = "token";

	public static String FROM_WELINK = "welink";

	public static String FROM_SSOTYPE = "ssotype";
	
	public static String FROM_WORKFLOW = "workflow";

	public static String FROM_OTHERAPP = "otherapp";
	
	public static String FROM_IDAAS = "IDAAS";
	
	public static String FROM_KCCLIGHT = "kcclight";
	
}
