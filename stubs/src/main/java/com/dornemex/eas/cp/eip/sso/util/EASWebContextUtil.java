// Stand-in for the ERP host: prepares remote (RPC) calls of the web layer: they run in the given
// context, set for the calling thread.
package com.dornemex.eas.cp.eip.sso.util;

import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.configure.ConfigMDUtil;

public class EASWebContextUtil {

	public static void initRpcConfig(Context ctx) {
		ConfigMDUtil.setContextToThread(ctx);
	}
}
