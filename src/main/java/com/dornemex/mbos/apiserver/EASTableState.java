/*
 * Answers whether a table, or a column of a table, exists in the database reached through a
 * Context, by querying the KSQL_USERTABLES and ksql_usercolumns catalogue views. Each answer, true
 * or false, is cached in a static map for the life of the process, keyed by the context's AIS
 * value and the lowercased names, so later calls skip the query. A query that throws returns false
 * and is not cached, so the next call tries again.
 */
package com.dornemex.mbos.apiserver;

import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class EASTableState {
	
	/**
	 * Key form is "<AIS>|<table>|<field>", for example "<AIS>|t_bill|fnumber". A ConcurrentHashMap
	 * lets request threads share the cache without locking.
	 */
	private static Map<String,Boolean> TABLE_AND_FIELDS_MAP= new ConcurrentHashMap<String,Boolean>();
	private static Map<String,Boolean> TABLES_MAP=new ConcurrentHashMap<String,Boolean>();
	
	/**
	 * 判断表是否存在
	 * @param ctx
	 * @param tableName
	 * @return
	 */
	public static boolean hasTable(Context ctx,String tableName){
		boolean hasFlag =false;
		String key = ctx.getAIS()+"|"+tableName.toLowerCase();
		if(TABLES_MAP.containsKey(key)){
			return TABLES_MAP.get(key);
		}
		try {
			// Single quotes are doubled so the name stays inside the SQL string literal.
			StringBuilder qrySql = new StringBuilder("SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME ='").append(tableName.replace("'", "''")).append("' ");
			IRowSet rowset = DbUtil.executeQuery(ctx, qrySql.toString());
			// Any returned row means the table exists.
			hasFlag = rowset.next();
		} catch (Exception e) {
			// On failure the method returns before the cache write, so nothing is cached.
			return false;
		}
		TABLES_MAP.put(key, hasFlag);
		return hasFlag;
	}
	
	/**
	 * 判断表是否存在字段
	 * @param ctx
	 * @param tableName
	 * @param field
	 * @return
	 */
	public static boolean tableHasField(Context ctx,String tableName,String field){
		boolean hasFlag = false;
		String key = ctx.getAIS()+"|"+tableName.toLowerCase()+"|"+field.toLowerCase();
		if(TABLE_AND_FIELDS_MAP.containsKey(key)){
			return TABLE_AND_FIELDS_MAP.get(key);
		}
		try {
			StringBuilder qrySql = new StringBuilder("select 1 from ksql_usercolumns where ksql_col_tabname= '").append(tableName.replace("'", "''")).append("' and ksql_col_name= '").append(field.replace("'", "''")).append("'");
			IRowSet rowset = DbUtil.executeQuery(ctx, qrySql.toString());
			hasFlag = rowset.next();
		} catch (Exception e) {
			return false;
		}
		TABLE_AND_FIELDS_MAP.put(key, hasFlag);
		return hasFlag;
	}
	
}
