/*
 * Copies authenticated session data into the per-request context before passing each request along
 * the filter chain. When MBOSVersion.ISCLOUD is set the request goes straight through. Otherwise
 * it looks up the SessionInfo and fills the request's SessionDAO and EAS context, setting only
 * values that are still empty. Any Throwable raised while copying is logged and the chain still
 * runs, so a failure here never stops the request.
 */
package com.dornemex.bos.actiondispatcher;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.mbos.core.RequestContext;
import com.dornemex.mbos.service.EasServerInstance;
import com.dornemex.mbos.session.SessionDAO;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.utils.MBOSVersion;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PrivateRequestFilter implements Filter {
	
	private static Logger logger = Logger.getLogger(PrivateRequestFilter.class);
	
	/* 根命名路径 */
	public static final String ROOT_NAME = "/mbos";

	public PrivateRequestFilter() {}

	public void destroy() {
		
	}
	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		/*微云部署微信服务器环境则放行*/
		if (MBOSVersion.ISCLOUD) {
			chain.doFilter(request, response);
			return;
		}
		
		
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		httpRequest.getServletPath();
		
		try {
			// 获取已认证的session信息，并同步到当前请求的会话中
			SessionInfo sessionInfo = SessionManager.getSessionInfo(httpRequest);
			// Nothing is copied unless both the session info and the current thread's
			// RequestContext exist.
			if (sessionInfo != null && RequestContext.get() != null) {
				SessionDAO aDAO = RequestContext.get().getSessionDAO();
				// eid is the only check for both keys, so when eid is already set, user is not
				// rewritten either.
				if (aDAO.getAttribute("eid") == null) {
					aDAO.setAttribute("eid", sessionInfo.getEid());
					aDAO.setAttribute("user", sessionInfo.getContext().getUserName());
				}
				// The EAS context is turned into JSON only while the request context has none, so
				// it is built at most once per context.
				if (RequestContext.get().getEasContext() == null) {
					EasServerInstance svc = EasServerInstance.getInstance(sessionInfo.getContext());
					Object easContext = svc.getEasContext();
					try {	
						String js = JSONUtils.convertObjectToJson(sessionInfo.getContext(), easContext, Kson.getGson());
						RequestContext.get().setEasContext(js);
					} catch (BOSException e) {
						// If serialization fails the EAS context stays unset, and the authCode and
						// code copying below still runs.
						logger.error(e.getMessage(), e);
					}
				}
				String authCode = (String)sessionInfo.get("authCode");
				// authCode and code are copied only when the session has them and the DAO does
				// not, so existing DAO values are never overwritten.
				if (authCode != null && aDAO.getAttribute("authCode") == null) {
					aDAO.setAttribute("authCode", authCode);
				}
				String wxCode = (String)sessionInfo.get("code");
				if (wxCode != null && aDAO.getAttribute("code") == null) {
					aDAO.setAttribute("code", wxCode);
				}
			}
		
		} catch (Throwable e) {
			// Catching Throwable here means even errors from the session lookup still fall through
			// to chain.doFilter.
			logger.error(e.getMessage(), e);
		}
	
		chain.doFilter(request, response);
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}
}
