/*
 * Holds fixed names shared across the filter layer. Most are string keys such as eid, ticket,
 * code, openid, token and lang; the rest are a charset name, two session-cookie names, one
 * cookie-cache name and one integer. Each member is a public static final constant, so references
 * elsewhere compile to the literal value, and callers must be recompiled if a value changes. Some
 * pairs share a comment but hold different values, for example EID and STOREEID, or FROM and
 * WEB_FROM, so choose the constant by its string rather than its comment.
 */
package com.dornemex.mbos.filter.util;

/**
 * The class has only static constants and no methods or state, so nothing ever needs an instance.
 * EAS_ERPROLE is the one int (4); every other member is a String. Values are case-sensitive, so
 * JSESSIONID and EAS_JESSION_ID name different keys.
 */
public class Constant {
	/**
	 * 返回undefined
	 */
	public static final String UNDEFINED = "undefined";
	/**
	 * 组织id
	 */
	public static final String EID = "eid";
	/**
	 * ticket
	 */
	public static final String TICKET = "ticket";
	/**
	 * easticket
	 */
	public static final String EASTICKET = "easticket";	
	/**
	 * 微信返回的code
	 */
	public static final String CODE = "code";
	/**
	 * appid
	 */
	public static final String APPID = "appid";
	/**
	 * 来源
	 */
	public static final String FROM = "from";
	/**
	 * 组织id
	 */
	public static final String STOREEID = "storeEid";
	/**
	 * 来源
	 */
	public static final String WEB_FROM = "web_from";
	/**
	 * 管理员id
	 */
	public final static String ADMINISTRATOR_ID = "00000000-0000-0000-0000-00000000000013B7DE7F";
	/**
	 * crystr
	 */
	public static final String CRYSTR = "crystr";
	/**
	 * ssotype
	 */
	public static final String SSOTYPE = "ssotype";
	/**
	 * agentid
	 */
	public static final String AGENTID = "agentid";
	/**
	 * state
	 */
	public static final String STATE = "state";
	/**
	 * 错误码
	 */
	public static final String ERRORCODE = "errorCode";
	/**
	 * 错误信息
	 */
	public static final String MSG = "msg";
	/**
	 * 用户Openid
	 */
	public static final String OPENID = "openid";
	/**
	 * 用户名
	 */
	public static final String USER = "user";
	/**
	 * 密码
	 */
	public static final String PASSWORD = "password";
	/**
	 * 区域
	 */
	public static final String LOCALE = "locale";
	/**
	 * 语言
	 */
	public static final String LANG = "lang";
	
	/**
	 * 请求源地址
	 */
	public static final String REDIRECT  = "redirect"; 
	/**
	 * 错误次数
	 */
	public static final String ERRORNUM  = "errornum"; 
	
	/**
	 * 编码方式
	 */
	public static final String UTF8 = "utf-8";
	
	/**
	 * 令牌
	 */
	public static final String TOKEN = "token";
	
	/**
	 * ltpaToken
	 */
	public static final String LTPATOKEN = "ltpatoken";
	/**
	 * ip地址
	 */
	public static final String IP = "ip";
	
	/**
	 * deviceType
	 */
	public static final String DEVICETYPE = "deviceType";
	
	/**
	 * authCode
	 */
	public static final String AUTHCODE = "authCode";
	
	/**
	 * appKey
	 */
	public static final String APPKEY = "appKey";
	
	/**
	 * welinkCode
	 */
	public static final String WELINKCODE = "welinkCode";
	
	/**
	 * welinkClientId
	 */
	public static final String WELINKCLIENTID = "welinkClientId";
	
	/**
	 * phone
	 */
	public static final String PHONE = "phone";

	/**
	 * signature
	 */
	public static final String SIGNATURE = "signature";

	/**
	 * local
	 */
	public static final String LOCAL = "local";

	/**
	 * entryRole
	 */
	public static final String ENTRYROLE = "entryRole";

	/**
	 * accountId
	 */
	public static final String ACCOUNTID = "accountId";

	/**
	 * erpRole
	 */
	public static final String ERPROLE = "erpRole";
	
	/**
	 * EAS ERPROLE 参数
	 */
	public static final int EAS_ERPROLE = 4;
	
	/**
	 * EAS中的sessionId
	 */
	public static final String EAS_JESSION_ID = "JSESSIONID_SERVER";
	
	/**
	 * EAS中的sessionId
	 */
	public static final String JSESSIONID = "JSESSIONID";
	
	/**
	 * EAS中的seesionCookie,可能存在多个以符号隔开
	 */
	public static final String COOKIE_CACHE = "COOKIE_CACHE";
}
