/*
 * Overrides executeSQL to run a caller-supplied query and return its rows as a JSON object, and
 * reports version 1.01. The query text is decoded in up to three passes, parameters are bound from
 * a JSON string through ActionUtil, and the connection is taken from the current session's context
 * and released in finally.
 */
package com.dornemex.mbos.apiserver.impl.v101;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.eas.mm.common.app.SQLUtils;
import com.dornemex.mbos.apiserver.impl.v100.ServiceApi_V100_Impl;
import com.dornemex.mbos.ende.EndeFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.ActionUtil;
import com.dornemex.mbos.utils.MBOSVersion;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V101_Impl extends ServiceApi_V100_Impl {

	private Logger logger = Logger.getLogger(ServiceApi_V100_Impl.class);

	@Override
	public String getVersion() {
		return "1.01";
	}

	@Override
	public String executeSQL(Map<String, String> paramMap)
			throws IOException {
		String sql = paramMap.get("sql");
		String params = paramMap.get("params");
		// The sql text is URL-decoded first, then passed through the named string decoder when
		// encodeMode is given, and URL-decoded again only outside the cloud build, so the order of
		// these steps must match how the client encoded it.
		sql=URLDecoder.decode(sql, "utf-8");
		String encodeMode = paramMap.get("encodeMode");
		if(encodeMode != null)  // encodeMode 解码
			sql = EndeFactory.getStringEnde(encodeMode).decode(sql);
		// 非云环境再解码一次
		if (sql != null && !MBOSVersion.ISCLOUD) {
			sql = URLDecoder.decode(sql, "utf-8");
		}
		if (params != null) {
			params = URLDecoder.decode(params, "utf-8");
		}else{
			// Missing params become an empty JSON object, so bindParams receives that rather than
			// null.
			params = "{}";
		}
		
		SimpleDateFormat format = new SimpleDateFormat("dd:hh:mm:ss--SSS");

		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		ContextUtils.setLocaleToEnv(ctx.getLocale());
		Map<String, Object> result = new HashMap<String, Object>();

		// 表达式直接执行.
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		int maxRows = 10000;
		try {

			cn = EJBFactory.getConnection(ctx);
			ps = cn.prepareStatement(sql);
			ActionUtil.bindParams(ps, params);

			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			String fields[] = new String[count];
			int types[] = new int[count];
			for (int i = 0; i < count; i++) {
				fields[i] = rsmd.getColumnName(i + 1);
				types[i] = rsmd.getColumnType(i + 1);
			}

			int index = 0;
			ArrayList<Object[]> rows = new ArrayList<Object[]>();
			// rs.next() is checked before the counter, and index is compared before it increments,
			// so at most maxRows rows are kept: once 10000 are stored index is 10000 and the loop
			// stops.
			while (rs.next() && index++ < maxRows) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			result.put("type", "rowSet");
			result.put("columnNames", fields);
			result.put("columnTypes", types);
			result.put("rows", rows);

			return new JSONObject(result).toJSONString();
		} catch (Throwable e1) {
			// Reflective failures are unwrapped so the wrapped error reports the underlying cause.
			if (e1 instanceof InvocationTargetException) {
				e1 = ((InvocationTargetException) e1).getTargetException();
			}
			throw new ExceptionUtils(logger).wrapMbosException(e1, ctx);
		} finally {
			SQLUtils.cleanup(rs, ps, cn);
		}
	}

}
