package com.dornemex.mbos.filter;

import com.dornemex.bos.Context;
import com.dornemex.bos.util.CryptoTean;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Sign-in from XT (Yunzhijia) with a ticket, and from the EAS portal with an LTPA token.
 */
public class XTLoginAction {

	/** The ticket gives the XT open id, which is mapped to the ERP user (T_PM_EASXTUSERMAP). */
	public static void login(HttpServletRequest httpRequest, String eid, String ticket, String appId) throws Exception {
		if (StringUtils.isEmpty(appId)) {
			throw new MBosException(ErrorCode.Login_AppidIsNull);
		}
		String version = (String) XTServiceConfig.getInstance().getXTInfoProperties().get("apiVersion");
		XTAPI xtapi = XTAPIFactory.getXTAPI(version);
		String accessToken = xtapi.getAccessToken(httpRequest, appId, ticket);
		String openid = xtapi.getOpenId(httpRequest, accessToken, ticket);
		HttpSession session = httpRequest.getSession();
		session.setAttribute("openid", openid);
		session.setAttribute("eid", eid);
		Context ctx = XTLoginHelper.loginByXtId(httpRequest, eid, openid, false);
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_XT, eid, ctx);
		sessionInfo.put("ticket", ticket);
		sessionInfo.put("appId", appId);
		SessionManager.putSessionInfo(httpRequest, sessionInfo);
		session.setAttribute("sessionTime", System.currentTimeMillis());
	}

	/** The LTPA token of the EAS portal signs the user in (auth pattern BaseTrdLtpaToken). */
	public static void loginByEASTicket(HttpServletRequest httpRequest, String eid, String ltpatoken, String user,
			String ip) throws Exception {
		String password = CryptoTean.encrypt(user, ltpatoken);
		Context ctx = XTLoginHelper.loginEAS(eid, user, password, ip, null, "BaseTrdLtpaToken",
				httpRequest.getParameter("pagePath"));
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_EASSSO, eid, ctx);
		sessionInfo.put("ltpatoken", ltpatoken);
		SessionManager.putSessionInfo(httpRequest, sessionInfo);
		httpRequest.getSession().setAttribute("sessionTime", System.currentTimeMillis());
	}
}
