/*
 * Runs a script sent by an HTTP client and writes its result back as JSON. The script parameter is
 * URL-decoded and then Base64-decoded. The optional params parameter is URL-decoded JSON for an
 * argument array, and both go to ScriptService under the caller's session context. A null result
 * is replaced by a success map, and a failure is unwrapped and rethrown through ExceptionUtils.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

public class ScriptAction {
	private Logger logger = Logger.getLogger(ScriptAction.class);

	public void invoke(HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException {

		String script = request.getParameter("script");
		String params = request.getParameter("params");

		// The script parameter must be present, since URLDecoder.decode throws on null input.
		script = URLDecoder.decode(script, "utf-8");
		try {
			script = EndeFactory.getStringEnde("BASE64").decode(script);
		} catch (Exception e) {
			// A Base64 failure is only logged, and execution goes on with the URL-decoded text as
			// the script.
			logger.error(e.getMessage(), e);
		}

		if (params != null) {
			params = URLDecoder.decode(params, "utf-8");
		} else {
			// No params means an empty JSON array, so the script receives zero arguments.
			params = "[]";
		}

		// A local instance per call, so no SimpleDateFormat is shared across request threads; day
		// 5 at 14:03:09.042 logs as 05:14:03:09--042.
		SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");
		response.setContentType("text/html;charset=utf-8");

		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		Context ctx = sessionInfo.getContext();

		// The session context's locale is applied before the JSON conversion and script execution
		// run.
		ContextUtils.setLocaleToEnv(ctx.getLocale());

		try {
			long t1 = System.currentTimeMillis();
			logger.info("start invoke at :" + format.format(new Date()));

			Object[] scriptParams = (Object[]) JSONUtils.convertJsonToObject(
					ctx, params, Object[].class);

			Object result = ScriptService.getInstance(ctx).execute(script,
					scriptParams);

			// A script that returns nothing still yields a JSON body holding success set to true.
			if (result == null) {
				Map m = new HashMap();
				m.put("success", true);
				result = m;
			}

			result = JSONUtils.convertObjectToJson(ctx, result);

			response.getWriter().write(result.toString());
			response.getWriter().flush();
			response.getWriter().close();

			long t2 = System.currentTimeMillis();

			logger.info(" cost  " + (t2 - t1) + "ms.");
			logger.info("end invoke at :" + format.format(new Date()));
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				// The script's own exception arrives wrapped by reflection, and unwrapping it lets
				// the rethrown error carry the real cause.
				e = ((InvocationTargetException) e).getTargetException();
			}
			throw new ExceptionUtils(logger)
					.wrapMbosException(e, ctx);
		}

	}
}
