/*
 * Serves data requests over HTTP for the caller's session. executeSQL runs the request's SQL with
 * bound parameters on a connection from the context, then writes the column names, JDBC type codes
 * and at most 10000 rows as JSON. executeQuery passes a query id, paging values, a field list and
 * options to the server instance and writes its result converted to JSON. Both unwrap reflective
 * errors and rethrow them wrapped with the session context.
 */
package com.dornemex.mbos.actions;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.eas.mm.common.app.SQLUtils;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.script.Converter;
import com.dornemex.mbos.service.EasServerInstance;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.ActionUtil;
import com.dornemex.util.Uuid;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

/**
 * 数据源Action 
 * 
 *   
 */
public class DataSourceAction {
	
	private Logger logger = Logger.getLogger(DataSourceAction.class);
	
	/**
	 * 执行SQL语句
	 * @param request
	 * @param response
	 * @throws HttpException
	 * @throws IOException
	 */
	public void executeSQL(HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException{
		/**
		 * 返回JSON格式：
		 * {"type":"rowSet","columnNames":[...],"columnTypes":[java.sql.Types值...],"rows":[[...],...]}
		 * 最多返回 maxRows 行
		 */
		String sql = request.getParameter("sql");
		// A missing params value becomes "{}", so bindParams always receives a string; when params
		// is present it is URL-decoded as UTF-8, like the SQL text.
		String params = request.getParameter("params");
		sql = URLDecoder.decode(sql, "utf-8");
		if(params!=null)
			params = URLDecoder.decode(params, "utf-8");
		else
			params = "{}";
		
		SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");
		response.setContentType("text/html;charset=utf-8");
		
		// 获取Context
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		Context ctx = sessionInfo.getContext();
		// Applies the session's locale through ContextUtils before any query runs.
		ContextUtils.setLocaleToEnv(ctx.getLocale());
		
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap result = new HashMap();
		// count holds the column count once the metadata is read, and maxRows caps how many rows
		// are copied into the result.
		int count = 0;
		int maxRows = 10000;

		try {
			long t1 = System.currentTimeMillis();
			logger.info("start invoke at :" + format.format(new Date()) + "");
			cn = EJBFactory.getConnection(ctx);
			// The statement is prepared from the decoded SQL text, and bindParams fills its
			// placeholders from the params string before the query executes.
			ps = cn.prepareStatement(sql);
			ActionUtil.bindParams(ps, params);
			rs = ps.executeQuery();
			
			// metaData
			ResultSetMetaData rsmd = rs.getMetaData();
			
			count = rsmd.getColumnCount();
			String[] fields = new String[count];
			int[] types = new int[count];
			
			// JDBC numbers columns from 1 while the arrays start at 0, hence i + 1. columnTypes
			// holds java.sql.Types codes, such as 12 for VARCHAR.
			for (int i = 0; i < count; i++) {
				fields[i]=rsmd.getColumnName(i + 1);
				types[i]=rsmd.getColumnType(i + 1); 
			}
			
			// value
			int index = 0;
			List<Object[]> rows = new ArrayList<Object[]>();
			
			// rs.next() is tested before the counter. With maxRows at 10000, the 10001st row is
			// fetched, but the test 10000 < 10000 fails, so the loop stops with exactly 10000
			// rows. A shorter result ends the loop at rs.next() instead.
			while (rs.next() && (index++ < maxRows)) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++) {
					// Values stay as the objects the driver returns, and their JSON form is
					// decided by fastjson at serialisation.
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			
			result.put("type", "rowSet");
			result.put("columnNames", fields);
			result.put("columnTypes", types);
			result.put("rows", rows);
			
			// fastjson serialises the map into the object described above, with columnNames,
			// columnTypes and rows as arrays.
			String json = new JSONObject(result).toJSONString();

			// 写入响应
			response.getWriter().write(json);
			response.getWriter().flush();
			response.getWriter().close();

			long t2 = System.currentTimeMillis();
			logger.info(" cost  " + (t2 - t1) + "ms.");
			logger.info("end invoke at :" + format.format(new Date()) + "");

		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}
			ExceptionUtils eh = new ExceptionUtils(logger);
			throw eh.wrapMbosException(e, ctx);
		} finally {
			// Runs on success and on failure alike, so the result set, statement and connection
			// reach SQLUtils.cleanup even when the query throws.
			SQLUtils.cleanup(rs, ps, cn);
		}
	}

	/**
	 * 执行Query数据查询
	 * 
	 * @param request
	 * @param response
	 * @throws HttpException
	 * @throws IOException
	 */
	public void executeQuery(HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException {

		// 获取Context
		SessionInfo sessionInfo = SessionManager.getSessionInfo(request);
		Context ctx = sessionInfo.getContext();
		Converter converter = new Converter(ctx);

		try {

			String queryPK = request.getParameter("queryPK");
			String s = request.getParameter("uuid");
			Uuid uuid = null;
			// A missing uuid, start, length, fields or option parameter leaves null or 0 in its
			// place. A non-numeric start or length makes Integer.parseInt throw, and the catch
			// below wraps that like any other failure.
			if (s != null) {
				uuid = Uuid.fromString(s);
			}

			int start = 0;
			int length = 0;

			s = request.getParameter("start");
			if (s != null) {
				start = Integer.parseInt(s);
			}
			s = request.getParameter("length");
			if (s != null) {
				length = Integer.parseInt(s);
			}

			s = request.getParameter("fields");
			String[] fields = null;
			if (s != null) {
				// The converter parses the fields text into a list, which is then copied into a
				// String array of the same size.
				List<String> list = converter.toList(s);
				fields = new String[list.size()];
				list.toArray(fields);
			}

			s = request.getParameter("option");
			Map option = null;
			if (s != null) {
				option = converter.toMap(s);
			}
			
			Object result = EasServerInstance.getLocalInstance(ctx).executeQuery(queryPK, uuid, start, length, fields, option);
			
			// 转换为JSON输出
			result = JSONUtils.convertObjectToJson(ctx, result);

			// 写入响应
			response.getWriter().write(result.toString());
			response.getWriter().flush();
			response.getWriter().close();

		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}
			ExceptionUtils eh = new ExceptionUtils(logger);
			throw eh.wrapMbosException(e, ctx);
		}
	}
	
	/**
	 * 执行实体数据查询
	 * 
	 * @param request
	 * @param response
	 * @throws HttpException
	 * @throws IOException
	 */
	public void executeEntity(HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException {

	}

	
	/**
	 * 执行枚举数据查询
	 * 
	 * @param request
	 * @param response
	 * @throws HttpException
	 * @throws IOException
	 */
	public void executeEnum(HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException {

	}
	
	/**
	 * 执行Server端脚本
	 * 
	 * @param request
	 * @param response
	 * @throws HttpException
	 * @throws IOException
	 */
	public void executeScript(HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException {

	}
}
