package com.dornemex.lightapp.xt;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.lightapp.xt.dto.XtParamsDTO;
import com.dornemex.mbos.xt.XTLoginHelper;

import javax.servlet.http.HttpServletRequest;

/** Signs the ERP user mapped to a light-app open id in. */
public class LightAppServiceFacade {

	public static Context loginEAS(HttpServletRequest httpRequest, XtParamsDTO params) throws Exception {
		UserInfo user = XTLoginHelper.getUserByXtId(params.getEid(), params.getOpenid(), true);
		if (user == null) {
			throw new UserNotFoundException("no user for open id " + params.getOpenid());
		}
		return XTLoginHelper.loginEAS(user, params.getEid(), httpRequest);
	}
}
