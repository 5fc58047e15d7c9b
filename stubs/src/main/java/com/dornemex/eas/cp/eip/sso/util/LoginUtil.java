// Stand-in for the ERP host: binds a host session's context for the host calls that follow.
package com.dornemex.eas.cp.eip.sso.util;

import com.dornemex.bos.Context;
import com.dornemex.eas.cp.common.web.util.WebContextUtil;

public class LoginUtil {
	public static void initRpcConfig(Context ctx, String sessionID) {
		WebContextUtil.initRpcConfig(ctx);
	}
}
