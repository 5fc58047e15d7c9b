/*
 * Stores and reads the logged-in SessionInfo on the request's HttpSession under the _SessionInfo_
 * attribute, and currentSessionInfo reaches the request through DispatcherContext. putSessionInfo
 * must run first for the getters to return non-null. removeSessionInfo logs the context out
 * through XTLoginHelper before it drops the attribute.
 */
package com.dornemex.mbos.session;

import com.dornemex.mbos.dispatcher.DispatcherContext;
import com.dornemex.mbos.xt.XTLoginHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionManager {
	public static SessionInfo currentSessionInfo(){
		return getSessionInfo(DispatcherContext.getHttpServletRequest());
	}

	public static SessionInfo getSessionInfo(HttpServletRequest httpRequest)
	{
		HttpSession session = httpRequest.getSession();
		if(session == null){
			return null;
		}
		return (SessionInfo) (session.getAttribute("_SessionInfo_"));
	}

	public static void putSessionInfo(HttpServletRequest httpRequest, SessionInfo sessionInfo)
	{
		HttpSession session = httpRequest.getSession();
		session.setAttribute("_SessionInfo_", sessionInfo);
		// The context is also kept under XTContext, and removeSessionInfo does not clear that
		// attribute.
		session.setAttribute("XTContext", sessionInfo.getContext());
	}

	public static void removeSessionInfo(HttpServletRequest httpRequest)
	{
		HttpSession session = httpRequest.getSession();
		if (getSessionInfo(httpRequest) != null) {
			XTLoginHelper.logout(getSessionInfo(httpRequest).getContext());
		}
		if (session != null)
			session.removeAttribute("_SessionInfo_");
	}
}
