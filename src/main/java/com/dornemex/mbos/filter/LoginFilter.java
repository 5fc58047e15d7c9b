/*
 * Gates each request behind a session login, keeping a per-user context ready for the handlers
 * further down the chain. Static assets, the admin path, the login form pages and a bare /mbos
 * request are passed through or redirected first, and everything else goes to _doFilter. There the
 * login source comes from web_from or is inferred by identifyFrom, and a stored SessionInfo is
 * kept or dropped. The matching login action runs only when needLoginEas reports a stale or
 * missing session. Bind requests instead go through tryBind, doBind and bind0, which log into EAS
 * with user and password and write a third-party id mapping; state passes between steps through
 * HttpSession attributes and SessionManager.
 */
package com.dornemex.mbos.filter;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.metadata.configure.ConfigMDUtil;
import com.dornemex.bos.util.CryptoTean;
import com.dornemex.eas.cp.common.web.util.WebContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.CrystrUtils;
import com.dornemex.mbos.util.JsonBuilder;
import com.dornemex.mbos.util.RSAUtils;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.LocaleUtils;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Key;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Holds no instance state beyond the static logger, and init and destroy are empty, so one
 * instance serves every request using only request and session data.
 */
public class LoginFilter implements Filter  {
	
	static private final Logger logger = Logger.getLogger(LoginFilter.class);
	
	/**
	 * Checks the exempt cases in order and hands the rest to _doFilter; an MBosException is logged
	 * and rethrown unchanged, and any other throwable, including IOException or ServletException,
	 * is wrapped as Other_Unknow.
	 */
	@SuppressWarnings("unused")
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		try {
			// The start time is only used for the cost log, which is written only when _doFilter
			// returns normally; early-return paths log nothing.
			long t1 = System.currentTimeMillis();
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			// Read here only for the /download/ exemption; _doFilter reads crystr again for the
			// ssotype login.
			String crystr = httpRequest.getParameter("crystr");
			String servletPath = httpRequest.getServletPath();
			// Suffix tests use the servlet path only, so a path ending in .html also skips login;
			// a /download/ path passes only when CrystrUtils.isRightCrystr accepts the crystr
			// parameter, e.g. /download/a.pdf with a rejected crystr falls through to login.
			if(
					(servletPath.endsWith(".js")) ||
			  		(servletPath.endsWith(".css")) ||
			  		(servletPath.endsWith(".map")) ||
			  		(servletPath.endsWith(".jpg")) || 
			  		(servletPath.endsWith(".jpeg")) ||
			  		(servletPath.endsWith(".gif")) ||
			  		(servletPath.endsWith(".bmp")) || 
			  		(servletPath.endsWith(".png")) ||
			  		(servletPath.endsWith(".woff"))||
			  		(servletPath.endsWith(".woff2"))||
			  		(servletPath.endsWith(".ttf")) ||
			  		(servletPath.endsWith(".eot")) ||
			  		(servletPath.endsWith(".svg")) ||
			  		(servletPath.endsWith(".woff")) ||
			  		(servletPath.endsWith(".html")) ||
			  		(servletPath.startsWith("/download/") && CrystrUtils.isRightCrystr(crystr))
			   ){ // 对资源访问不需要登录
				chain.doFilter(request, response);
				return;
			}
			else if(requestPath(httpRequest).startsWith("/mbos/manage/")){ // 管理员页面不需要登录
				chain.doFilter(request, response);
				return;
			} else if("/auth/loginForm".equals(servletPath) || "/auth/getLoginImage".equals(servletPath)){ // 登录页面不需要登录
				chain.doFilter(request, response);
				return;
			} else if("/mbos".equals(httpRequest.getRequestURI()) && httpRequest.getParameterMap().size()==0 || ("/mbos/".equals(httpRequest.getRequestURI()) && httpRequest.getParameterMap().size()==0)){
				// 无参数访问 /mbos 时，转到 /mbos/index.html
				String redirect = httpResponse.encodeRedirectURL("/mbos/index.html");
				// && binds tighter than ||, so the redirect fires only for exactly /mbos or /mbos/
				// with no parameters at all; /mbos?x=1 goes on to login.
				httpResponse.sendRedirect(redirect);
				return;
			}
			// _doFilter either writes a response itself (bind, logout, batch approval,
			// action=login) or continues the chain.
			_doFilter(httpRequest, httpResponse, chain);

			long cost = System.currentTimeMillis() - t1;
			String message = "LoginFilter cost: " + cost + ", " + ((HttpServletRequest)request).getRequestURI();
			logger.info(message);
		} catch(MBosException e) {
			// An MBosException here already carries its error code, so it is rethrown as is and
			// not rewrapped below.
			logger.error("login error : " + e.getMessage(), e);
			throw e;
		}catch(Throwable t) {
			logger.error("login error : " + t.getMessage(), t);
			throw new MBosException(ErrorCode.Other_Unknow, t);
		}
	}
	
	/**
	 * Concatenates the three parts, using an empty string for each null part; the query string is
	 * never included.
	 */
	private static String requestPath(HttpServletRequest httpRequest) {
		String contextPath = httpRequest.getContextPath();
		String servletPath = httpRequest.getServletPath();
		String pathInfo = httpRequest.getPathInfo();
		return (contextPath == null ? "" : contextPath)
				+ (servletPath == null ? "" : servletPath)
				+ (pathInfo == null ? "" : pathInfo);
	}

	/**
	 * Serializes the exception through its own toJson and writes it with the same JSON content
	 * type as other responses.
	 */
	private void writeMBosException(ServletResponse response, MBosException e) throws IOException {
		String json = e.toJson();
		responseWriteJson(response, json);
	}

	/**
	 * Wraps any throwable in Other_Unknow first so the client gets the same JSON shape as for an
	 * MBosException.
	 */
	private void writeUnknowException(ServletResponse response, Throwable t) throws IOException {
		MBosException e = new MBosException(ErrorCode.Other_Unknow, t);
		String json = e.toJson();
		responseWriteJson(response, json);
	}

	/**
	 * Handles three cases: bind, logout, or a normal request that may need a login; only the last
	 * one can continue the chain, and then only when a SessionInfo exists afterwards.
	 */
	@SuppressWarnings("unused")
	private void _doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// May be null; a non-null eid that differs from the session's eid forces a fresh login
		// below.
		String eid = request.getParameter("eid");		// 企业 eid
		
		String ticket = request.getParameter("ticket");
		String appId = request.getParameter("appid");
		String ltpatoken = httpRequest.getParameter("ltpatoken"); //Eas单点登录cookie
		String ip = httpRequest.getParameter("ip");
		// Decoded with the single-argument URLDecoder.decode, which uses the platform default
		// charset, while user below is decoded as UTF-8.
		if (!StringUtils.isEmpty(ltpatoken)) {
			ltpatoken = URLDecoder.decode(ltpatoken);
		}
		String user = httpRequest.getParameter("user");
		
		// The decoded value is later compared with the session's user name when action=login.
		if (user != null)
			user = URLDecoder.decode(user, "utf-8");
		
		String code = httpRequest.getParameter("code");
		String state = httpRequest.getParameter("state");
		String ssotype=httpRequest.getParameter("ssotype");
		String token = httpRequest.getParameter("token");
		
		String authCode = httpRequest.getParameter("authCode");
		String appKey = httpRequest.getParameter("appKey");
		
		String welinkCode = httpRequest.getParameter("welinkCode");
		String welinkClientId = httpRequest.getParameter("welinkClientId");
		// idaas 单点
		String idaas = httpRequest.getParameter("idaas");

		String entryRole = httpRequest.getParameter("entryRole");
		// Null when neither web_from nor any recognised login parameter is present; the default is
		// chosen after the session check.
		String from = identifyFrom(httpRequest);

		String action = request.getParameter("action");	// 登录
		// Bind is checked before logout and login; tryBind writes the whole response, so the chain
		// is not called.
		if("bind".equalsIgnoreCase(action) || ("/auth/bind".equals(httpRequest.getServletPath()))){ // 绑定
			tryBind(httpRequest, httpResponse, from);
			return;
		}else if("logout".equalsIgnoreCase(action)) {
			// SessionInfo is removed while the session is still valid, then the session is
			// invalidated and a success JSON is written without continuing the chain.
			SessionManager.removeSessionInfo(httpRequest);
			httpRequest.getSession().invalidate();
			responseWriteJson(httpResponse, JsonBuilder.buildSuccess());
			return;
		}else{ // 普通登录

			SessionInfo sessionInfo = SessionManager.getSessionInfo(httpRequest);
			
			String lang = request.getParameter("lang");
			logger.error("lang :"+lang);
			// Only the code l1 is translated; any other value is passed to LocaleUtils.getLocale
			// as given.
			if("l1".equals(lang)){
				lang="en_US";
			}
			// Updates the locale of the stored context only when it differs; this runs before the
			// session is validated, so a session dropped just below has still been changed.
			if(!StringUtils.isEmpty(lang) && sessionInfo!=null && !lang.equals(sessionInfo.getContext().getLocale().toString())){
				Context ctx = sessionInfo.getContext();
				ctx.setLocale(LocaleUtils.getLocale(lang));
			}	
			
			// 检查 sessionInfo 是否有效
			if(sessionInfo != null) {
				// A missing eid parameter keeps the session; only a present, different eid drops
				// it.
				if( (!sessionInfo.getEid().equals(eid)) && eid!=null){ // 如果 eid 不匹配，则重新去登录
					sessionInfo = null;
				}
				
				if(sessionInfo != null) { // 如果传入了用户名，用户名不匹配，则需要重新登录
					// A user mismatch drops the session only on an explicit action=login that
					// carries a user parameter.
					if(user != null && "login".equalsIgnoreCase(action) && !sessionInfo.getContext().getUserName().equals(user)) {
						sessionInfo = null;
					}
				}
			}
			
			// Without a usable session the source defaults to FROM_COMMON; with one, a request
			// carrying no login parameters keeps the session's own source, e.g. a plain page
			// request on a WX session re-enters the WX branch.
			if(sessionInfo == null) {
				if(from==null) {
					from = WebFrom.FROM_COMMON; 
				}
			}
			else {
				if(from == null) {
					from = sessionInfo.getFrom();	
				}
			}
			
			String result = JsonBuilder.buildSuccess();
			try {
				// The XT ticket branch also takes any source other than workflow that carries both
				// ticket and appid; e.g. web_from set to WX with ticket and appid present skips
				// the WX branch and calls XTLoginAction.login.
				if( (!WebFrom.FROM_XT.equals(from)) && (StringUtils.isEmpty(ticket) || StringUtils.isEmpty(appId) || WebFrom.FROM_WORKFLOW.equals(from))) {
					//非星空web登录
					
					if(WebFrom.FROM_EASSSO.equals(from)){
						// Each source branch follows one pattern: when a re-login is needed,
						// parameters missing from this request are restored from the stored
						// SessionInfo, the old SessionInfo is removed, then the source's login
						// action is called.
						if(LoginFilter.needLoginEas(httpRequest)){
							// Only eid is restored here; ltpatoken, user and ip always come from
							// the current request.
							if(ticket == null && sessionInfo != null){
								eid = sessionInfo.getEid();	
							}
							SessionManager.removeSessionInfo(httpRequest);
							XTLoginAction.loginByEASTicket(httpRequest, eid, ltpatoken,user,ip);						
						}
					}else if(WebFrom.FROM_WX.equals(from)){
						if(LoginFilter.needLoginEas(httpRequest)){
							// code and state are the keys tryBind stores for a WX binding, so a
							// re-login can replay them without a new callback.
							if(code == null && sessionInfo!=null) {
								code = (String) sessionInfo.getString("code");
								state = (String)sessionInfo.getString("state");
								eid = sessionInfo.getEid();
							}
							SessionManager.removeSessionInfo(httpRequest);
							WXLoginAction.login(httpRequest, eid, code, state);
						}
					} else if(WebFrom.FROM_DINGTALK.equals(from)) {
						if(LoginFilter.needLoginEas(httpRequest)){
							if(authCode == null && sessionInfo!=null) {
								authCode = sessionInfo.getString("authCode");
								appKey = sessionInfo.getString("appKey");
								eid = sessionInfo.getEid();
							}
							SessionManager.removeSessionInfo(httpRequest);
							DingtalkLoginAction.login(httpRequest, eid, authCode, appKey);
						}
					} else if(WebFrom.FROM_WELINK.equals(from)) {
						if(LoginFilter.needLoginEas(httpRequest)){
							if(welinkCode == null && sessionInfo!=null) {
								welinkCode= sessionInfo.getString("welinkCode");
								welinkClientId= sessionInfo.getString("welinkClientId");
								eid = sessionInfo.getEid();
							}
							SessionManager.removeSessionInfo(httpRequest);
							WeLinkLoginAction.login(httpRequest, eid, welinkCode, welinkClientId);
						}
					} else if(WebFrom.FROM_KCCLIGHT.equals(from)) {
						if(LoginFilter.needLoginEas(httpRequest)){
							// Restores eid, code and entryRole from the session under those keys
							// when the request has no code.
							if(code == null && sessionInfo!=null) {
								eid = sessionInfo.getEid();
								code = sessionInfo.getString("code");
								entryRole = sessionInfo.getString("entryRole");
							}
							SessionManager.removeSessionInfo(httpRequest);
							KccLightLoginAction.login(httpRequest, eid, code, entryRole);
						}
					} else if(WebFrom.FROM_IDAAS.equals(from)) {
						if(LoginFilter.needLoginEas(httpRequest)){
							// Unlike the other branches, nothing is restored and the old
							// SessionInfo is not removed before the IDaaS login.
							IdassLoginAction.login(httpRequest, eid, idaas);
						}
					} else if (!StringUtils.isEmpty(ssotype)) {
						String openid = httpRequest.getParameter("openid");
						String crystr=httpRequest.getParameter("crystr");
						// ssotype 1 without crystr runs a batch login and approval, writes its
						// result map as JSON and returns without the session check or the chain.
						if("1".equals(ssotype)&& StringUtils.isEmpty(crystr)){ //批量登录并审批
							Map re= WorkflowLoginAction.batchLoginAndDeal(httpRequest);
							JSONObject jsonObject = new JSONObject(re);
							responseWriteJson(httpResponse, jsonObject.toString());
							return;
						}
											
						// The decrypted string is split on "||" into user id, openid and a
						// millisecond timestamp; fewer than three parts or a non-numeric timestamp
						// throws, and the catch below turns that into Login_Unknown.
						if(LoginFilter.needLoginEas(httpRequest)){
							if (!StringUtils.isEmpty(crystr)) {
								crystr = URLDecoder.decode(crystr);
							}
							//解析加密串
							byte [] b= Base64.decodeBase64(crystr.getBytes());
							Key privateKey = RSAUtils.getPubKey();
							byte[] re = RSAUtils.deEncrypt(b,privateKey);
							String s = new String(re,"utf-8");
							//解析微信用户id
							String [] sl=s.split("\\|\\|");							
							openid = sl[1];
							long strTime=Long.parseLong(sl[2]);
							long now=System.currentTimeMillis();
							logger.error("openid s:"+s);
							// Rejects strings older than ten minutes (600000 ms); e.g. a timestamp
							// 700000 ms before now throws, one 300000 ms before now passes.
							if((now-strTime)>1000*60*10){
								throw new MBosException(ErrorCode.Other_Unknow,"登录验证超时,s:"+s+",now:"+now);
							}
							if("attach".equals(ssotype)){
								// attach logs in by the decrypted user id and openid and, unlike
								// the other path, leaves the old SessionInfo in place.
								WorkflowLoginAction.loginByUserId(httpRequest, sl[0],openid);
							}else{
								if(openid == null && sessionInfo!=null) {
									openid = sessionInfo.getString("openid");
									appId = sessionInfo.getString("appId");
									eid = sessionInfo.getEid();	
								}
								SessionManager.removeSessionInfo(httpRequest);
								WorkflowLoginAction.login(httpRequest, eid, openid, appId);
							}							
						}
					} else if(!StringUtils.isEmpty(token)) {
						 HttpSession sess=httpRequest.getSession();  
						 Context ctx = null;
						 String user1 = httpRequest.getParameter("user");
						 String password = httpRequest.getParameter("password");
						 // Without both user and password the token is used, and only when a login
						 // is needed; with both present the password login always runs.
						 if(StringUtils.isEmpty(user1) || StringUtils.isEmpty(password)) {
							 //不传user和password时使用token登录
							 if(LoginFilter.needLoginEas(httpRequest)){							
									APPLoginAction.login(httpRequest,eid,token);
							 }
						 } else {
							//用户名密码登录
							UserLoginAction.login(from, httpRequest, httpResponse);
						 }
					} else if(sessionInfo == null) { // 用户名密码登录			
						// With a still-valid session nothing is done here and the request
						// continues with that session.
						UserLoginAction.login(from, httpRequest, httpResponse);						
					}
				}else{
					if(LoginFilter.needLoginEas(httpRequest)){
						// ticket, appId and eid are restored from the session when the request has
						// no ticket, matching what tryBind stores for XT bindings.
						if(ticket == null && sessionInfo!=null) {
							ticket = sessionInfo.getString("ticket");
							appId = sessionInfo.getString("appId");
							eid = sessionInfo.getEid();	
						}
						SessionManager.removeSessionInfo(httpRequest);
						XTLoginAction.login(httpRequest, eid, ticket, appId);
					}
				}
				// Failures are reported only by exceptions, so the result is always the success
				// JSON.
				result = JsonBuilder.buildSuccess();
				
			}catch(MBosException e) {
				logger.error("login error : " + e.getMessage(), e);
				throw e;
			} catch (Throwable e) {
				logger.error("logger error:"+e.getMessage(),e);
				// Only the direct cause is inspected: ConfigFile_Exception becomes
				// ConfigFile_Login_Exception, ConfigFile_EidDeploy_Exception keeps its code, and
				// anything else becomes Login_Unknown.
				Throwable cause = e.getCause();
				if(cause instanceof MBosException){
					MBosException mbosException = (MBosException)cause;
					if(ErrorCode.ConfigFile_Exception.equals(mbosException.getErrorCode())){
						throw new MBosException(ErrorCode.ConfigFile_Login_Exception, mbosException.getDetail());
					}else if(ErrorCode.ConfigFile_EidDeploy_Exception.equals(mbosException.getErrorCode())){
						throw new MBosException(ErrorCode.ConfigFile_EidDeploy_Exception, mbosException.getDetail());
					}else{
						throw new MBosException(ErrorCode.Login_Unknown,  e.getMessage(),  e);
					}
				}else{
					throw new MBosException(ErrorCode.Login_Unknown, e.getMessage(), e);
				}
			}
			
			// 登录请求，直接返回登录结果
			if("login".equalsIgnoreCase(action)) {		
				// An explicit login request ends here with the result written through getWriter;
				// the SessionInfo is read again because the login actions replace it, and the
				// language is reapplied to the new context.
				HttpServletResponse res = (HttpServletResponse) response;
				sessionInfo = SessionManager.getSessionInfo(httpRequest); //当前的用户对象
				if(!StringUtils.isEmpty(lang) && sessionInfo!=null && !lang.equals(sessionInfo.getContext().getLocale().toString())){
					Context ctx = sessionInfo.getContext();
					ctx.setLocale(LocaleUtils.getLocale(lang));
				}
				res.getWriter().write(result);
				res.getWriter().flush();
				return;
			}
			
			Context ctx = ConfigMDUtil.getContext(); // 获取用户Context	
			// Re-read because a login action may have replaced or created the SessionInfo above.
			sessionInfo = SessionManager.getSessionInfo(httpRequest);
			
			// Copies the session attribute openid into the SessionInfo under the key openId.
			sessionInfo.put("openId",httpRequest.getSession().getAttribute("openid"));
			
			
			if(!StringUtils.isEmpty(lang) && sessionInfo!=null && !lang.equals(sessionInfo.getContext().getLocale().toString())){
				ctx = sessionInfo.getContext();
				ctx.setLocale(LocaleUtils.getLocale(lang));
			}
			
			if(sessionInfo != null) {
				if(sessionInfo.getContext() != null) {
					// Pushes the user's context and locale to the thread and environment and
					// initialises RPC config, so handlers further down the chain run as this user.
					ConfigMDUtil.setContextToThread(sessionInfo.getContext());
					ConfigMDUtil.setContextToEnv(sessionInfo.getContext());
					ContextUtils.setLocaleToThread(sessionInfo.getContext().getLocale());
					ContextUtils.setLocaleToEnv(sessionInfo.getContext().getLocale());
					WebContextUtil.initRpcConfig(sessionInfo.getContext());
				}
				
				String canChangeLanguage = request.getParameter("canChangeLanguage");
				// With a valid session, canChangeLanguage=0 ends the request with Language_Change
				// instead of continuing.
				if(canChangeLanguage != null && "0".equals(canChangeLanguage)) {
					throw new MBosException(ErrorCode.Language_Change);
				}
				
			}else {
				// Reaching here without a SessionInfo means no login produced one, which is
				// reported as a session timeout.
				throw new MBosException(ErrorCode.Login_Unknown,"session timeout.");					
			}
		}
		
		// Only reached by the normal path with a valid session and context set up.
		chain.doFilter(request, response);
		return;
	}
	
	/**
	 * An explicit web_from always wins; otherwise the first match in this order decides, e.g. code
	 * with accountId and entryRole gives FROM_KCCLIGHT, code alone gives FROM_WX, and a ticket
	 * beats all of them.
	 */
	private String identifyFrom(HttpServletRequest httpRequest) {
		String from = httpRequest.getParameter("web_from");
		if(from == null && !StringUtils.isEmpty(httpRequest.getParameter("ticket"))) {
			from = WebFrom.FROM_XT;
		} 
		else if (from == null && !StringUtils.isEmpty(httpRequest.getParameter("code"))
				 && !StringUtils.isEmpty(httpRequest.getParameter("accountId")) 
				 && !StringUtils.isEmpty(httpRequest.getParameter("entryRole"))
				 ) { // 同时带 code、accountId、entryRole 参数
			from = WebFrom.FROM_KCCLIGHT;
		}
		else if(from == null && !StringUtils.isEmpty(httpRequest.getParameter("code"))) {
			from = WebFrom.FROM_WX;
		} else if(from == null && !StringUtils.isEmpty(httpRequest.getParameter("ssotype"))) {
			from = WebFrom.FROM_SSOTYPE;
		} else if(from == null && !StringUtils.isEmpty(httpRequest.getParameter("ltpatoken"))) {
			from = WebFrom.FROM_EASSSO;
		} else if(from == null && !StringUtils.isEmpty(httpRequest.getParameter("authCode"))) {
			from = WebFrom.FROM_DINGTALK;
		} else if(from == null && !StringUtils.isEmpty(httpRequest.getParameter("welinkCode"))) {
			from = WebFrom.FROM_WELINK;
		} else if(from == null && !StringUtils.isEmpty(httpRequest.getParameter("idaas"))) {
			from = WebFrom.FROM_IDAAS;
		}
		return from;
	}
	
	/**
	 * Closing the writer also closes the response output stream, so nothing more can be written to
	 * this response afterwards.
	 */
	private void responseWriteJson(ServletResponse response, String resultJson) throws UnsupportedEncodingException, IOException {
		response.setContentType("text/json;charset=utf-8");
		OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
		writer.write(resultJson);
		writer.flush();
		writer.close();
	}

	/**
	 * Reports that no login is needed only when the sessionTime attribute, in milliseconds, is
	 * under 110 minutes old (6600000 ms) and a SessionInfo exists; e.g. 100 minutes old with a
	 * session gives false, 120 minutes gives true.
	 */
	private static boolean needLoginEas(HttpServletRequest httpRequest){
		boolean need = true;
		// getSession() creates a session when none exists, so a new session has no sessionTime and
		// always needs a login.
		HttpSession session = httpRequest.getSession();	
		if(session.getAttribute("sessionTime") != null){
			long nowDate = System.currentTimeMillis();
			long oldDate = Long.parseLong(session.getAttribute("sessionTime").toString());
			long valideTime = nowDate-oldDate;
			if(valideTime<1000*60*110){
				need = false;	
			}
		}
		if(!need && SessionManager.getSessionInfo(httpRequest) == null){
			need = true;
		}
		return need;
	}
	
	/**
	 * Reads no filter configuration; all settings come from request parameters and other classes.
	 */
	public void init(FilterConfig fConfig) throws ServletException {
		
	}
	  
	public void destroy() {

	}
	
	/**
	 * Runs doBind and, on success, stores a new SessionInfo so the next request finds a session;
	 * the response is a redirect for /auth/bind and a JSON map otherwise.
	 */
	private void tryBind(HttpServletRequest httpRequest, ServletResponse response, String from) throws IOException {
		String result;
		try {
			Map map = doBind(httpRequest);
			if("ok".equals(map.get("result"))) {
				
				// Only the presence of these session attributes is tested, not their values; WX is
				// checked first, then DingTalk, WeLink and entryRole, with XT as the fallback.
				if(from == null) {

					if(httpRequest.getSession().getAttribute("isWX") != null) { // 公众号
						from = WebFrom.FROM_WX;
					}
					else if(httpRequest.getSession().getAttribute("isDingtalk") != null) { // 钉钉
						from = WebFrom.FROM_DINGTALK;
					}
					else if(httpRequest.getSession().getAttribute("isWelink") != null) { // WeLink
						from = WebFrom.FROM_WELINK;
					} else if(httpRequest.getSession().getAttribute("entryRole") != null) {
						from = WebFrom.FROM_KCCLIGHT;
					}
					else { // 默认星空
						from = WebFrom.FROM_XT;
					}
				}
				
				logger.error("BIND from is:"+from);
				map.put("from", from);
				String eid = (String) httpRequest.getSession().getAttribute("eid");
				// XTContext is the context doBind stored after the EAS login.
				Context ctx = (Context)httpRequest.getSession().getAttribute("XTContext");
				
				SessionInfo sessionInfo = new SessionInfo(from, eid, ctx);
				// Stores the source's own callback parameters so a later re-login in _doFilter can
				// replay them; every other source, KCCLIGHT included, stores ticket and appid.
				if(WebFrom.FROM_WX.equals(from)) { // 微信公众号
					sessionInfo.put("code", httpRequest.getParameter("code"));
					sessionInfo.put("state", httpRequest.getParameter("state"));
				} 
				else if(WebFrom.FROM_DINGTALK.equals(from)) { // 钉钉
					sessionInfo.put("authCode", httpRequest.getParameter("authCode"));
					sessionInfo.put("appKey", httpRequest.getParameter("appKey"));
				} 
				else if(WebFrom.FROM_WELINK.equals(from)) { // WeLink
					sessionInfo.put("welinkCode", httpRequest.getParameter("welinkCode"));
					sessionInfo.put("welinkClientId", httpRequest.getParameter("welinkClientId"));
				} 				
				else {
					sessionInfo.put("ticket", httpRequest.getParameter("ticket"));
					sessionInfo.put("appId", httpRequest.getParameter("appid"));
				}
				SessionManager.putSessionInfo(httpRequest, sessionInfo);
			}
			
			JSONObject jsonObject = new JSONObject(map);
			result = jsonObject.toString();
		} catch (Throwable e) {
			logger.error("LightAppLoginFilter bind error:", e);
			result = "{error:\"" + e.getMessage() + "\"}";
			
			// Mirrors the login error mapping but maps ConfigFile_Exception to
			// ConfigFile_Bind_Exception; other failures become Login_Unknown with the cause's
			// message when there is a cause.
			Throwable cause = e.getCause();
			if(cause instanceof MBosException){
				MBosException mbosException = (MBosException)cause;
				if(ErrorCode.ConfigFile_Exception.equals(mbosException.getErrorCode())){
					throw new MBosException(ErrorCode.ConfigFile_Bind_Exception, mbosException.getDetail());
				}else if(ErrorCode.ConfigFile_EidDeploy_Exception.equals(mbosException.getErrorCode())){
					throw new MBosException(ErrorCode.ConfigFile_EidDeploy_Exception, mbosException.getDetail());
				}
			}
			
			Throwable e1 = (cause != null) ? cause : e;
			
			throw new MBosException(ErrorCode.Login_Unknown, e1.getMessage());
		}
		// Redirects only to a path starting with a single slash (not // or /\) or to a URL
		// starting with this request's scheme, host and port plus a slash; any other redirect
		// value leaves the response empty.
		if("/auth/bind".equals(httpRequest.getServletPath())){
			String redirect = httpRequest.getParameter("redirect");
			logger.error("/auth/bind redirect:"+redirect);
			String requestUrl = httpRequest.getRequestURL().toString();
			String origin = requestUrl.substring(0, requestUrl.indexOf(httpRequest.getRequestURI()));
			if(redirect != null && (redirect.startsWith("/") && !redirect.startsWith("//") && !redirect.startsWith("/\\") || redirect.startsWith(origin + "/"))){
				((HttpServletResponse)response).sendRedirect(redirect);
			}
		} else{	
			responseWriteJson(response, result);
		}
	}

	/**
	 * 绑定第三方账号与EAS用户
	 * @param httpRequest
	 */
	@SuppressWarnings({"rawtypes"})
	public Map<String, String> doBind(HttpServletRequest httpRequest) throws Exception {
		
		// Binds the caller's third-party id to an EAS user: the id comes from the session openid
		// or, when absent, from the XT API via appid and ticket; eid comes from the parameter or
		// the session; then it logs into EAS and writes the mapping for the app type.
		HttpSession session = httpRequest.getSession();
		String user = httpRequest.getParameter("user");
		String password = httpRequest.getParameter("password");
		String eid = httpRequest.getParameter("eid");
		Map<String, String> result = new HashMap<String, String>();
		String openid = (String)session.getAttribute("openid");
		
		if(StringUtils.isEmpty(openid)){
			// The configured API version selects the XTAPI implementation used for the token and
			// openid lookups.
			String version = (String)XTServiceConfig.getInstance().getXTInfoProperties().get("apiVersion");
			XTAPI xtapi = XTAPIFactory.getXTAPI(version);			
			String accessToken = xtapi.getAccessToken(httpRequest, httpRequest.getParameter("appid"), httpRequest.getParameter("ticket"));
			openid = xtapi.getOpenId(httpRequest, accessToken, httpRequest.getParameter("ticket"));
			
		}
		
		if(eid == null) {
			eid = (String)session.getAttribute("eid");
		}
		
		// 1: 星空 2: 微信公众号 3: 钉钉 4: WeLink
		int appType = 1;
		// Values are compared to true case-insensitively, with WX taking precedence over DingTalk
		// and DingTalk over WeLink.
		if("true".equalsIgnoreCase((String)session.getAttribute("isWX"))) {
			appType = 2;
		}else if ("true".equalsIgnoreCase((String)session.getAttribute("isDingtalk"))) {
			appType = 3;
		} else if("true".equalsIgnoreCase((String)session.getAttribute("isWelink"))) {
			appType = 4;
		}
		//云版本不加密密码
		password = MBOSVersion.ISCLOUD ? password : encryptPassword(user, password);
		
		try{
			// Encryption above runs on the raw, still URL-encoded parameters, and both values are
			// URL-decoded as UTF-8 only here; the resulting context is kept in the session for
			// tryBind.
			Context ctx = XTLoginHelper.loginEAS(eid, URLDecoder.decode(user, "UTF-8"), URLDecoder.decode(password, "UTF-8"), "203.0.113.10",null,null,httpRequest.getParameter("pagePath"));
			session.setAttribute("XTContext", ctx);
			// DingTalk binds with the session unionid and a present entryRole uses the KccLight
			// binding; only the remaining types reach bind0.
			if(appType == 3) {
				String unionid = (String)session.getAttribute("unionid");
				DingtalkLoginAction.handleDingtalkBind(ctx, openid, unionid);
			} else if (session.getAttribute("entryRole") != null) {
				KccLightLoginAction.handleKccLightBind(ctx, (String)session.getAttribute("entryRole"), openid);
			} else {
				this.bind0(ctx, openid, appType);
			}
			
			result.put("result", "ok");
			return result;
		}catch(Exception e){
			logger.error("bind error:"+e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * On an encryption error it logs and returns the password unchanged.
	 */
	private String encryptPassword(String user, String password) {
		try{
			password =CryptoTean.encrypt(user, password);
		}catch(Exception e){
			logger.error("encryptPassword error:"+e.getMessage(), e);
		}
		return password;
	}
	
	/**
	 * Picks the mapping table by app type: 2 for WX, 4 for WeLink, and any other value, including
	 * 1, for XT.
	 */
	private void bind0(Context ctx, String openid, int appType) throws SQLException {
		String userid = ctx.getCaller().toString();
		String tableName = "T_PM_EASXTUSERMAP";
		String sql = null;
		if(appType == 2) {
			tableName = "T_PM_EASWXUSERMAP";
		}
		else if (appType == 4) {
			tableName = "T_PM_EASWLUSERMAP";
		}
		
		// Finds an existing mapping for this user, joined to T_PM_USER either by person id or by
		// user id.
		sql = "SELECT B.FPERSONID FROM " + tableName + " A,T_PM_USER B WHERE (A.FPERSONID = B.FPERSONID OR A.FUSERID = B.FID ) AND A.FUSERID = ? ";

		// 映射表不存在，先创建表
		final String createSql = "if not exists (select * from KSQL_USERTABLES where KSQL_TABNAME ='"+ tableName + "') " +
		  		"create table " + tableName + " ( " +
		  		"FID varchar(44) not null, " +
		  		"FPersonId varchar(44)  null, " +
		  		"FUserId varchar(44) null, " +
		  		"FXtId varchar(44) null, " +
		  		"FPersonName nvarchar(80)  null, " +
		  		"FCell nvarchar(80)  null, " +    
		  		"FOrgLongName nvarchar(200) null, " +
		  		"FPosition nvarchar(80) null,  " + //职位
		  		"FEmail nvarchar(80)null, " +  //邮箱
		  		"FUserNumber nvarchar(80)," + //用户账号（登录用户名）
		  		"FUserName nvarchar(80), " + //用户名称（姓名）
		  		"FStatus int default 1 not null, " +
		  		"FIsSynch int default 1 not null, " + 
		  		"FDescription nvarchar(200) null, " + 
		  		 "FForbidden int default 0  null, " + //使用中的话默认为 0
		  		"FIsDelete int default 0  null, " + //未删除情况下默认为 0
		  		"FAgentUser int default 0  null, " + //未代办默认为 0
		  		"FcreateTime datetime, " + 
		      "CONSTRAINT PK_" + tableName + " PRIMARY KEY (FID) " + 
		  		"); ";
		 
		// Creates the mapping table when it is missing; a failure here is only logged at debug, so
		// any real problem shows up in the query below.
		try {
			DbUtil.execute(ctx, createSql);
		}catch(Exception e) {
			logger.debug("create table error: ", e);
		}
		
		// 已有映射则更新，否则插入新映射
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, new Object[]{userid});
			// An existing mapping is updated in place; an empty person id is stored as user_only.
			if(rs.next()) {
				String fpersonid = rs.getString("FPERSONID");
				fpersonid = StringUtils.isEmpty(fpersonid) ? "user_only" : fpersonid;
				sql = "UPDATE " + tableName + " SET FXTID = ?,FPERSONID = ? WHERE FUserID = ? ";
				DbUtil.execute(ctx, sql, new Object[]{openid, fpersonid, userid});
			}else {
				// Without a mapping the user's person id, number and name are loaded; if the user
				// row is missing they stay null and the person id becomes user_only.
				sql = "select fid, fpersonid, fnumber, fname_l2 from t_pm_user where fid = ?";
				rs = DbUtil.executeQuery(ctx, sql, new Object[]{userid});
				String fpersonid = null ;
				String fnumber = null;
				String fname = null;
				if(rs.next()){
					fpersonid = rs.getString(2);
					fnumber = rs.getString(3);
					fname = rs.getString(4);
				}
				fpersonid = StringUtils.isEmpty(fpersonid) ? "user_only" : fpersonid;
				sql = "insert into " + tableName +" (fid, fpersonid, fuserid, fxtid, fusernumber,fusername,fpersonname) "
						+ " values(newbosid('ABCD8899'),?,?,?,?,?,'流程助手绑定')";
				logger.debug("bind sql :"+sql);
				DbUtil.execute(ctx, sql, new Object[]{fpersonid, userid, openid,fnumber,fname});
				
			}
		}catch(BOSException e) {
			// Only BOSException is wrapped as SQL_Exception; a SQLException from the row set
			// propagates unchanged.
			logger.debug("bind0 error: ", e);
			throw new MBosException(ErrorCode.SQL_Exception, e.getMessage(), e);
		}			
	}

}
