package com.dornemex.mbos.service;

import com.dornemex.bos.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's ERP services for a signed-in user (EasServerInstance_V100 is the full set; this
 * holds what the request filters use until that one is joined in).
 */
public class EasServerInstance {
	private final Context ctx;

	private EasServerInstance(Context ctx) {
		this.ctx = ctx;
	}

	public static EasServerInstance getInstance(Context ctx) {
		return new EasServerInstance(ctx);
	}

	/** The signed-in user's details as EasServerInstance_V100.getEasContext gives them first. */
	public Map<String, Object> getEasContext() {
		Map<String, Object> easContext = new HashMap<String, Object>();
		easContext.put("ais", ctx.getAIS());
		easContext.put("userID", ctx.getCaller().toString());
		easContext.put("userName", ctx.getUserName());
		easContext.put("locale", ctx.getLocale().toString());
		return easContext;
	}
}
