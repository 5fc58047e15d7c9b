/*
 * Adds a paged SQL query to the 1.04 service and reports the API version as 1.05.
 * executeSQLForPage decodes the submitted SQL and first runs a count(*) query built from its FROM
 * clause. It then has getLimitForRealPage rewrite the query into a paged form for the connection's
 * database type, and returns the count and rows as JSON under "count" and "list". The LimitInfo
 * from the rewrite tells the row loop how many leading rows to skip (start) and how many to keep
 * (lenth), so each rewrite and the loop must agree on these two numbers.
 */
package com.dornemex.mbos.apiserver.impl.v105;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.query.server.QueryConnectionProvider;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.metadata.query.util.QuerySQLFormater;
import com.dornemex.bos.sql.KSqlUtil;
import com.dornemex.bos.sql.SqlTranslateException;
import com.dornemex.bos.sql.TransUtil;
import com.dornemex.bos.sql.dom.SqlSelect;
import com.dornemex.bos.sql.dom.SqlSelectLimit;
import com.dornemex.bos.sql.formater.FormatOptions;
import com.dornemex.bos.sql.formater.SQLFormater;
import com.dornemex.bos.sql.parser.SelectParser;
import com.dornemex.mbos.api.ServiceApi_V105;
import com.dornemex.mbos.apiserver.impl.v104.ServiceApi_V104_Impl;
import com.dornemex.mbos.ende.EndeFactory;
import com.dornemex.mbos.json.JSONExt;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.util.db.SQLUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ServiceApi_V105_Impl extends ServiceApi_V104_Impl implements ServiceApi_V105{

	private Logger logger = Logger.getLogger(ServiceApi_V105_Impl.class);
	
	@Override
	public String getVersion() {
		return "1.05";
	}

	/**
	 * Reads "sql", optional "encodeMode", "start" and "top" from param; start and top are parsed
	 * before the try, so a missing or non-numeric value escapes as a NumberFormatException instead
	 * of the null return used for other failures.
	 */
	public String executeSQLForPage(Map<String, String> param) throws IOException{
		String sql = param.get("sql");
		// URL decoding runs before the encodeMode decoder, so an encoded SQL string arrives
		// URL-encoded on top of that encoding.
		sql = URLDecoder.decode(sql, "utf-8");
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String encodeMode = param.get("encodeMode");
		if(encodeMode!=null){
			sql =  EndeFactory.getStringEnde(encodeMode).decode(sql);
		}
		
		
		Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<HashMap> list = new ArrayList<HashMap>();
        HashMap mm = new HashMap();
        int txIsolation = -1;
        
        int start = Integer.parseInt(param.get("start"));
        int top = Integer.parseInt(param.get("top"));

        try
        {
            cn = QueryConnectionProvider.getConnection(ctx);

            int dbType = KSqlUtil.getDbType(cn);
            
            String lowerSql = sql.toLowerCase();
            int orderByIndex = lowerSql.lastIndexOf("order by");
            // Drops a trailing ORDER BY from the count query only when no ')' follows it, e.g.
            // "select a from t order by a" becomes "select a from t "; a ')' after the last "order
            // by" means it sits inside a subquery or function, and the whole SQL is kept.
            String countBase = (orderByIndex > 0 && lowerSql.indexOf(')', orderByIndex) < 0) ? sql.substring(0, orderByIndex) : sql;
            // The first whole-word FROM starts the count query, e.g. "select a, b from t where
            // x=1" becomes "select count(*) from t where x=1"; with no FROM, start() throws
            // IllegalStateException, which the catch below turns into a null return.
            Matcher from = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE).matcher(countBase);
            from.find();
            StringBuilder countSql =  new StringBuilder("select count(*) ").append(countBase.substring(from.start()));
            stmt = cn.prepareStatement(countSql.toString());
            rs = stmt.executeQuery();
            int count = 0;
            // A count query returns one row; should it return several, the last row's value is
            // what ends up under "count".
            while(rs.next()){
            	count = rs.getInt(1);
            	mm.put("count", count);
            }
            
            // Closed before stmt and rs are reassigned, so the finally cleanup only has to handle
            // the second pair.
            rs.close();
            stmt.close();
            LimitInfo limit = getLimitForRealPage(dbType, sql, start, top);
            sql = limit.sql;
            stmt = cn.prepareStatement(sql);
            rs = stmt.executeQuery();
            
            
            ResultSetMetaData meta = rs.getMetaData();
    		// count is reused here to hold the number of result columns.
    		count = meta.getColumnCount();
    		HashMap map = null;
    		String columnName = null;
    		Object columnObj = null;
    		
    		int startPos = 0;
    		
            // Skips limit.start rows before collecting; for LimitInfo(sql, 20, 10) rows 1 to 20
            // are discarded and rows 21 to 30 kept, while rewrites that page inside the SQL pass
            // start 0.
            while(rs.next()){
        		if(startPos<limit.start){
        			startPos++;
        			continue;
        		}
        		map = new HashMap();
        		for(int m=1; m<=count; m++){
        			// Column names are lowercased as map keys, so two columns with the same name
        			// keep only the later value.
        			columnName = meta.getColumnName(m).toLowerCase();
        			columnObj = rs.getObject(m);
        			map.put(columnName, columnObj);
        		}
        		list.add(map);
        		// A lenth of zero or less means no cap, and every remaining row is read.
        		if(limit.lenth > 0 && list.size() >= limit.lenth){
        			break;
        		}
            }
            mm.put("list", list);
            
            
            return JSONUtils.convertObjectToJson(ctx, mm, JSONExt.getGson());
        } catch(Exception e){
        	logger.error("executeSQLForPage error: ", e);
        	return null;
        }finally {
            try
            {
                if (cn != null && txIsolation != -1 && 
                  txIsolation != cn.getTransactionIsolation()) {
                    cn.setTransactionIsolation(txIsolation);
                }
            }
            catch (SQLException e)
            {
            	logger.error("getRowSet()' finally ocuur error: ", e);
            }
            SQLUtils.cleanup(rs, stmt, cn);
        }
      
	}
	
	/**
	 * Translates the SQL for dbType with TransUtil and picks a paging strategy: types 7, 8, 2 and
	 * 11 get a ROWNUM wrapper, 3 and 1/9 go to the two helpers, and any other type keeps the
	 * translated SQL and pages in the row loop, e.g. start 20, top 30 gives skip 20, keep 10.
	 */
	private static LimitInfo getLimitForRealPage(int dbType,String sql, int start, int top)
			throws BOSException, SqlTranslateException
	{
		sql = TransUtil.translate(sql, dbType, new FormatOptions());
		if((dbType == 7) || (dbType == 8) ||(dbType == 2) ||dbType == 11)
		{
			StringBuffer sqlLimit = new StringBuffer();
			// For start 20 and top 30 this selects RN > 20 AND RN <= 30, i.e. rows 21 to 30, so
			// the LimitInfo skips nothing and caps at top - start = 10.
			sqlLimit
					.append("/*dialect*/")
					.append(" SELECT * FROM(SELECT tableA.*, ROWNUM RN  FROM ( ")
					.append(sql).append(" )tableA )WHERE RN >").append(start)
					.append(" AND RN <= ").append(top);

			return new LimitInfo(sqlLimit.toString(),0,top - start);
		}
		if(dbType == 3)
			return getLimitStringForMSSqlSrv(sql, start, top);
		if((dbType == 1) || (dbType == 9))
			return getLimitStringForDB2(sql, start, top);
		return new LimitInfo(sql, start, top - start);
	}
	
	/**
	 * Relies on the uppercase " FROM " and " ORDER BY " tokens in translated SQL and splits on the
	 * first of each; with no " FROM " indexOf returns -1 and substring throws. The ORDER BY moves
	 * into ROWNUMBER() OVER(...), e.g. "SELECT A FROM T ORDER BY A" with start 20, top 30 yields
	 * rows with TA.RN BETWEEN 21 AND 30.
	 */
	private static LimitInfo getLimitStringForDB2(String sql, int start, int top)
	{
		int formIndex = sql.indexOf(" FROM ");
		String selectStr = sql.substring(0, formIndex);
		int orderIndex = sql.indexOf(" ORDER BY ");
		if (orderIndex < 0) orderIndex = sql.length();
		String orderStr = sql.substring(orderIndex);
		String fromSql = sql.substring(formIndex, orderIndex);
		StringBuffer sqlStr = new StringBuffer(" SELECT * FROM (");
		sqlStr.append(selectStr);
		sqlStr.append(",ROWNUMBER() OVER(");
		sqlStr.append(orderStr);
		sqlStr.append(") AS RN ");
		sqlStr.append(fromSql);
		sqlStr.append(" ) AS TA WHERE TA.RN BETWEEN ");
		sqlStr.append(start + 1).append(" AND ").append(top);

		// The cap passed is top; BETWEEN already returns at most top - start rows, so with start 0
		// the loop keeps all of them.
		return new LimitInfo(
				(new StringBuilder("/*dialect*/")).append(
						sqlStr.toString()).toString(), 0, top);
			}

	/**
	 * Parses the SQL into a SqlSelect, sets its limit to top (Integer.MAX_VALUE when top is zero
	 * or less) and formats it back; the query returns the first top rows and the loop skips start,
	 * e.g. start 20, top 30 returns 30 rows of which 10 are kept. Any parse or format error is
	 * rethrown as a BOSException.
	 */
	private static LimitInfo getLimitStringForMSSqlSrv(String sql,
			int start, int top) throws BOSException
	{
		try
		{
			SelectParser bizSelectParser = new SelectParser(sql);
			SqlSelect bizSqlSelect = (SqlSelect) bizSelectParser.select();
			if (top > 0) {
				bizSqlSelect.limit = new SqlSelectLimit(top);
			} else {
				bizSqlSelect.limit = new SqlSelectLimit(
						2147483647);
			}
			StringBuffer selectBuffer = new StringBuffer();
			SQLFormater formater = new QuerySQLFormater(selectBuffer);
			formater.formatSelectBase(bizSqlSelect);
			sql = selectBuffer.toString();
		} catch (Exception e) {
			throw new BOSException("getLimitStringForMSSqlSrv", e);
		}
		return new LimitInfo(
				(new StringBuilder("/*dialect*/")).append(sql).toString(),
				start, top - start);

	}
	
	/**
	 * Result of a paging rewrite: sql is what gets executed, start is how many rows the loop
	 * skips, and lenth is how many it keeps, with zero or less meaning unlimited.
	 */
	static class LimitInfo {
		String sql;
		int start;
		int lenth;
		LimitInfo(String sql, int start, int lenth){
			this.sql = sql;
			this.start = start;
			this.lenth = lenth;
		}
	}
}
