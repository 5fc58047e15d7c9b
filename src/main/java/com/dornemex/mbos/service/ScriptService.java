/*
 * Creates a new instance bound to the given Context on each getInstance or getLocalInstance call,
 * and forwards script runs to ScriptEngine with that context.
 */
package com.dornemex.mbos.service;

import com.dornemex.bos.Context;
import com.dornemex.mbos.script.ScriptEngine;

public class ScriptService {

	private Context ctx;

	private ScriptService(){
	}

	public static ScriptService getInstance(Context ctx) {
		return getLocalInstance(ctx);
	}

	private static Object lock = new Object();

	public static ScriptService getLocalInstance(Context ctx) {
		ScriptService service = new ScriptService();
		service.ctx = ctx;
		return service;
	}

	public Object execute(String script,Object[] params){
		return execute(script,params,null);
	}

	/**
	 * tx is passed through as is; the two-argument form sends null.
	 */
	public Object execute(String script,Object[] params,String tx){
		return ScriptEngine.execute(ctx,script,params,tx);
	}
}
