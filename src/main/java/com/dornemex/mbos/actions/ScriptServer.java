/*
 * Runs a script from a parameter map and returns its result as a JSON string instead of writing a
 * response. It follows the same decode, execute and wrap steps as ScriptAction, but takes the
 * session from SessionManager.currentSessionInfo. The script entry is URL-decoded and then
 * Base64-decoded, params defaults to an empty JSON array, and a null result becomes a success map.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.mbos.ende.EndeFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.service.ScriptService;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

public class ScriptServer {
	private Logger logger = Logger.getLogger(ScriptServer.class);

	/**
	 * The context argument is not used; each call builds a new instance with no shared state
	 * beyond its logger.
	 */
	public static ScriptServer getInstance(Context ctx) {
		ScriptServer instance = new ScriptServer();
		return instance;
	}

	public String invoke(Map map) throws HttpException, IOException {
		// Both entries must be Strings or absent, since any other type fails the cast, and the
		// script entry must be present for the decode below.
		String script = (String) map.get("script");
		String params = (String) map.get("params");

		script = URLDecoder.decode(script, "utf-8");
		try {
			script = EndeFactory.getStringEnde("BASE64").decode(script);
		} catch (Exception e) {
			// On a Base64 failure the URL-decoded text is run as it stands.
			logger.error(e.getMessage(), e);
		}

		if (params != null) {
			params = URLDecoder.decode(params, "utf-8");
		} else {
			params = "[]";
		}

		SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");

		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();

		ContextUtils.setLocaleToEnv(ctx.getLocale());
		Object result = null;
		try {
			long t1 = System.currentTimeMillis();
			logger.info("start invoke at :" + format.format(new Date()));

			Object[] scriptParams = (Object[]) JSONUtils.convertJsonToObject(
					ctx, params, Object[].class);

			result = ScriptService.getInstance(ctx).execute(script, scriptParams);

			if (result == null) {
				Map m = new HashMap();
				m.put("success", true);
				result = m;
			}
			
			// Timing stops before JSON conversion, so the logged cost covers only argument parsing
			// and script execution.
			long t2 = System.currentTimeMillis();

			logger.info(" cost  " + (t2 - t1) + "ms.");
			logger.info("end invoke at :" + format.format(new Date()));
			
			String jsonResult = JSONUtils.convertObjectToJson(ctx, result);
			return jsonResult;
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				// Unwrapping the reflection wrapper lets ExceptionUtils report the script's own
				// failure.
				e = ((InvocationTargetException) e).getTargetException();
			}
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
	}
}
