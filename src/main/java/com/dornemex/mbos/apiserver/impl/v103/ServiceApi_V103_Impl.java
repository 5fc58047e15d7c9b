/*
 * Version 1.03 of the service API adds two operations to the 1.02 implementation. The first looks
 * up user-defined data entries by head id, optionally narrowed to a single entry id. The second
 * runs a script sent by the client with JSON arguments. Both read URL-encoded values from the
 * request map and use the Context of the current session from SessionManager. Each returns its
 * result as JSON and passes any failure through ExceptionUtils, so callers receive the wrapped
 * exception rather than the raw one.
 */
package com.dornemex.mbos.apiserver.impl.v103;

import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.api.ServiceApi_V103;
import com.dornemex.mbos.apiserver.impl.v102.ServiceApi_V102_Impl;
import com.dornemex.mbos.ende.EndeFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.json.JSONExt;
import com.dornemex.mbos.service.ScriptService;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V103_Impl extends ServiceApi_V102_Impl implements
		ServiceApi_V103 {
	/**
	 * Private to this class, so the methods declared here always log under this class name, even
	 * when they run on a subclass instance.
	 */
	private Logger logger = Logger.getLogger(ServiceApi_V103_Impl.class);

	@Override
	public String getVersion() {
		return "1.03";
	}

	public String getOAEntity(Map<String, String> paraMap) throws IOException {
		String dwpassentryid = paraMap.get("dwpassentryid");
		String selectedid = paraMap.get("selectedid");
		// dwpassentryid must be present, since decode is given no null check before the query is
		// built. The one-argument decode uses the platform default charset, unlike the utf-8 used
		// in invokeEASScript.
		dwpassentryid = URLDecoder.decode(dwpassentryid);
		String sql = "select fid,fnumber,fdatavalue_l2 name from   T_BAS_UserDefinedDataEntry "
				+ " where  fhead=?";
		List<Object> sqlParams = new ArrayList<Object>();
		sqlParams.add(dwpassentryid);
		// A null or empty selectedid returns every entry under the head; otherwise a second bound
		// parameter restricts the result to that one fid.
		if (!StringUtils.isEmpty(selectedid)) {
			selectedid = URLDecoder.decode(selectedid);
			sql += " and fid = ?";
			sqlParams.add(selectedid);
		}
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		List list = new ArrayList();
		try {
			IRowSet rowset = DbUtil.executeQuery(ctx, sql, sqlParams.toArray());
			while (rowset.next()) {
				Map map = new HashMap();
				map.put("fid", rowset.getString("fid"));
				map.put("fnumber", rowset.getString("fnumber"));
				// The query aliases fdatavalue_l2 as name, so each row map carries the keys fid,
				// fnumber and name.
				map.put("name", rowset.getString("name"));

				list.add(map);
			}
			return JSONUtils.convertObjectToJson(ctx, list);
		} catch (Exception e) {
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
	}

	@Override
	public String invokeEASScript(Map<String, String> paraMap)
			throws IOException {
		String script = paraMap.get("script");
		String params = paraMap.get("params");
		String tx = paraMap.get("transactionLevel");
		// The script is URL-decoded first and only then passed to the named decoder, so a BASE64
		// or HEX script must also be URL-encoded in the request.
		script = URLDecoder.decode(script, "utf-8");
		String encodeMode = paraMap.get("encodeMode");//encodeMode 为BASE64 ,HEX等,否则为UTF-8
		if (encodeMode != null) {
			script = EndeFactory.getStringEnde(encodeMode).decode(script);
		}

		if (params != null) {
			params = URLDecoder.decode(params, "utf-8");
		} else {
			// Without params the script still gets an argument array, converted from the empty
			// JSON array.
			params = "[]";
		}
		SimpleDateFormat f = new SimpleDateFormat("dd:HH:mm:ss--SSS");
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		ContextUtils.setLocaleToEnv(ctx.getLocale());
		try {
			long start = System.currentTimeMillis();
			logger.info("start invoke at :" + f.format(new Date()));

			Object[] objs = (Object[]) JSONUtils.convertJsonToObject(ctx,
					params, Object[].class);
			Object objResult = ScriptService.getInstance(ctx).execute(script,
					objs, tx);

			// A script that returns null yields {"success":true} instead of a JSON null.
			if (objResult == null) {
				Map m = new HashMap();
				m.put("success", true);
				objResult = m;
			}
			String json = null;
			// String results are returned unchanged, which lets a script hand back JSON it has
			// built itself; any other object is serialized with the JSONExt Gson instance.
			if (objResult instanceof String) {
				json = (String) objResult;
			} else {
				json = JSONUtils.convertObjectToJson(ctx, objResult,
						JSONExt.getGson());
			}

			long end = System.currentTimeMillis();
			logger.info(" cost  " + (end - start) + "ms.");

			logger.info("end invoke at :" + f.format(new Date()));
			return json;
		} catch (Throwable e) {
			// Errors thrown inside a reflectively invoked script arrive wrapped in
			// InvocationTargetException; unwrapping it passes the script's own exception to the
			// wrapper. Catching Throwable routes Errors through the same path.
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}

	}
}
