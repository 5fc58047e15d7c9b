// Stand-in for the ERP host: the context of the running call, per thread and per environment.
package com.dornemex.bos.metadata.configure;

import com.dornemex.bos.Context;

public class ConfigMDUtil {
	private static final ThreadLocal<Context> threadContext = new ThreadLocal<Context>();
	private static final ThreadLocal<Context> envContext = new ThreadLocal<Context>();

	public static Context getContext() {
		Context ctx = threadContext.get();
		return ctx != null ? ctx : envContext.get();
	}

	public static void setContextToThread(Context ctx) {
		threadContext.set(ctx);
	}

	public static void setContextToEnv(Context ctx) {
		envContext.set(ctx);
	}
}
