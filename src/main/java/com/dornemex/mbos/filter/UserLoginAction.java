package com.dornemex.mbos.filter;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.session.BOSLoginException;
import com.dornemex.bos.util.CryptoTean;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sign-in with the request's user and password into the ERP data centre of its eid. Without a
 * user the request is not signed in (Login_Unlogined, which sends it to the sign-in page); a
 * refused sign-in is Login_PasswordWrong.
 */
public class UserLoginAction {

	public static void login(String from, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws Exception {
		String eid = httpRequest.getParameter("eid");
		String user = httpRequest.getParameter("user");
		String password = httpRequest.getParameter("password");
		if (StringUtils.isEmpty(user) || password == null) {
			throw new MBosException(ErrorCode.Login_Unlogined);
		}
		// as in LoginFilter.doBind: the host takes the password encrypted, except in the cloud version
		password = MBOSVersion.ISCLOUD ? password : CryptoTean.encrypt(user, password);
		Context ctx;
		try {
			ctx = XTLoginHelper.loginEAS(eid, user, password, null, httpRequest.getParameter("pagePath"));
		} catch (BOSLoginException e) {
			throw new MBosException(ErrorCode.Login_PasswordWrong, e.getMessage(), e);
		}
		SessionManager.putSessionInfo(httpRequest, new SessionInfo(from, eid, ctx));
	}
}
