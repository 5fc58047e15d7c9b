/*
 * Signs in a mobile user from an external token. login reads tokenurl, appid and secret from
 * XTServiceConfig, and getUserBytokenUrl turns the token into a JSON response. A user number is
 * taken from that response's telphone, username or message fields; if no tokenurl is configured,
 * login falls back to getUserName instead. The number is logged into EAS through XTLoginHelper,
 * and the resulting context is stored in a SessionInfo tagged FROM_TOKEN together with eid and
 * token. The HTTP session then gets a sessionTime stamp.
 */
package com.dornemex.mbos.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.lightapp.xt.util.LoginHelper;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.utils.HttpsUtils;
import com.dornemex.mbos.util.StringUtil;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class APPLoginAction{
	
	private final static Logger logger = Logger.getLogger(APPLoginAction.class);
	
	public static void login(HttpServletRequest httpRequest,String eid,String token) throws Exception{
		String tokenurl = null;
		String appid = null;
		String secret = null;
		// Config read failures are swallowed and leave the values null, so an unreadable tokenurl
		// takes the getUserName branch just like an empty one.
		try {
			tokenurl = XTServiceConfig.getInstance().getOtherAppUrl("tokenurl");
			appid =  XTServiceConfig.getInstance().getOtherAppUrl("appid");
			secret =  XTServiceConfig.getInstance().getOtherAppUrl("secret");
		} catch (Exception e) {
		}
		String usernumber =  "";
		if(!StringUtils.isEmpty(tokenurl)){
			String result = getUserBytokenUrl(tokenurl,token,appid,secret);
			JSONObject jsonObj = (JSONObject)JSON.parseObject(result);
			String telphone = (String) jsonObj.get("telphone");
			// telphone wins when present: the user is looked up by phone in the database
			// configured for eid, and the username field is ignored. A phone with no matching user
			// aborts with Login_UserNotFound.
			if(StringUtils.isEmpty(telphone)){
				usernumber = (String) jsonObj.get("username");
			}else{
				Context dbctx = new Context(null,"eas",XTServiceConfig.getInstance().getDbCode(eid),new Locale("l2"));
				UserInfo phoneUser = LoginHelper.getUserByPhone(dbctx, telphone);
				if(phoneUser == null){
					throw new MBosException(ErrorCode.Login_UserNotFound);
				}
				usernumber = phoneUser.getNumber();
			}
			// If neither the phone lookup nor the username field yields a number, the response's
			// message field is used as the user number.
			if(StringUtils.isEmpty(usernumber)){
				usernumber = (String) jsonObj.get("message");
			}
		}else{
			usernumber = getUserName(token);			
		}
		UserInfo user = new UserInfo();
		user = new UserInfo();
		// Only the number is set on this UserInfo before it is handed to loginEAS.
		user.setNumber(usernumber);
		Context ctx = XTLoginHelper.loginEAS(user, eid,httpRequest);
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_TOKEN,eid,ctx);
		sessionInfo.put("eid", eid);
		sessionInfo.put("token", token);
		SessionManager.putSessionInfo(httpRequest, sessionInfo);		
		httpRequest.getSession().setAttribute("sessionTime", System.currentTimeMillis());
	}
	public static String getUserName(String tokenString) {
		System.out.println("tokenString:"+(tokenString == null ? null : "***"));
		return "";
	}
	
	/**
	 * Appends the token as a query parameter and tries GET first. If that gives nothing usable, it
	 * falls back to POST with appid, secret and token as parameters. A response is accepted only
	 * if its raw text contains "username" or "message".
	 */
	private static String getUserBytokenUrl(String tokenurl,String token,String appid,String secret){
		try {
			String decode = XTServiceConfig.getInstance().getOtherAppUrl("decodeToken");
			// decodeToken "true" means the incoming token is URL-decoded; any other value,
			// including a missing setting, URL-encodes it for the query string.
			if("true".equalsIgnoreCase(decode)){
				token = URLDecoder.decode(token, "UTF-8");
			}else{
				token = URLEncoder.encode(token, "UTF-8");
			}
			
			// Picks the separator: "/check" becomes "/check?token=T", while "/check?x=1" becomes
			// "/check?x=1&token=T".
			if(tokenurl.indexOf("?")>-1){
				tokenurl += "&token="+token;
			}else{
				tokenurl += "?token="+token;
			}
			// The log keeps the URL but replaces the trailing token with asterisks.
			logger.error("otherapp tokenurl  = "+tokenurl.substring(0, tokenurl.length()-token.length())+"***");
			Map<String,Object> paramMap  = new HashMap<String, Object>();
			paramMap.put("appid", appid);
			paramMap.put("secret", secret);
			paramMap.put("token", token);
			
			String tokenUrlResponse = HttpsUtils.doGet(tokenurl,null);
			logger.error("otherapp get response : "+tokenUrlResponse);
			// This is a substring test on the body, not a JSON parse.
			boolean rightResult = !StringUtil.isEmpty(tokenUrlResponse)&&(tokenUrlResponse.contains("username")||tokenUrlResponse.contains("message"));
			if(StringUtil.isEmpty(tokenUrlResponse) || !rightResult){
				// GET gave no usable response, retry with POST
				tokenUrlResponse = HttpsUtils.doPost(tokenurl,null, paramMap);
				logger.error("otherapp post response : "+tokenUrlResponse);
			}
			
			rightResult = !StringUtil.isEmpty(tokenUrlResponse)&&(tokenUrlResponse.contains("username")||tokenUrlResponse.contains("message"));
			if(!rightResult){
				// The error text carries at most the first 100 characters of the response.
				tokenUrlResponse = tokenUrlResponse!=null && tokenUrlResponse.length()>100?tokenUrlResponse.substring(0, 100):tokenUrlResponse;
				throw new MBosException(ErrorCode.Connet_TokenUrl_ResponseError,"tokenurl响应："+tokenUrlResponse);
			}
			return tokenUrlResponse;
		} catch(MBosException e1)  {
			throw e1;
		} catch (Exception e) {
			logger.error("connet otherapp error:"+ e.getMessage(),e);
			// Failures are mapped by exact exception message. "Read timed out" gives
			// Connet_TokenUrl_Timout; a refused connection and every other error give
			// Connet_TokenUrl_NotAvailable, each with its own text.
			if("Read timed out".equals(e.getMessage())){
				throw new MBosException(ErrorCode.Connet_TokenUrl_Timout,"请求tokenurl读取超时,请联系管理员",e);
			}else if("Connection refused: connect".equals(e.getMessage())){
				throw new MBosException(ErrorCode.Connet_TokenUrl_NotAvailable,"无法请求tokenurl",e);
			}else {
				throw new MBosException(ErrorCode.Connet_TokenUrl_NotAvailable,"请求tokenurl超时",e);
			}
		}
	}
	/**
	 * eid and openid are written to the session before openid is checked, so a null openid is
	 * still stored before Login_XTGetOpenIdError is thrown.
	 */
	private static Context loginEAS(HttpServletRequest httpRequest,String eid,String appId,String openId) {
		Context ctx = null;
		httpRequest.getSession().setAttribute("eid", eid);//添加到Session中
		httpRequest.getSession().setAttribute("openid", openId);
		if(openId!=null){
		  ctx = XTLoginHelper.loginByXtId(httpRequest,eid,openId,false);
		}else{
			throw new MBosException(ErrorCode.Login_XTGetOpenIdError);
		}
		return ctx;
	}

}
