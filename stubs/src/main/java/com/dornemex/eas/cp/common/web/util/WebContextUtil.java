// Stand-in for the ERP host: binds the context that host calls of this thread run under.
package com.dornemex.eas.cp.common.web.util;

import com.dornemex.bos.Context;

public class WebContextUtil {
	private static final ThreadLocal<Context> rpcContext = new ThreadLocal<Context>();

	public static void initRpcConfig(Context ctx) {
		rpcContext.set(ctx);
	}
}
