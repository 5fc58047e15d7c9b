// Stand-in for the ERP host: the user and current company of a context (from what sign-in put into it).
package com.dornemex.eas.base.permission;

import com.dornemex.bos.Context;
import com.dornemex.eas.basedata.org.CompanyOrgUnitInfo;
import com.dornemex.eas.util.app.ContextUtil;

public class ContextUtils {
	public static UserInfo getUser(Context ctx) {
		return ContextUtil.getCurrentUserInfo(ctx);
	}

	public static CompanyOrgUnitInfo getCurrentCompanyInfo(Context ctx) {
		return ContextUtil.getCurrentFIUnit(ctx);
	}
}
