/*
 * Builds JSON response strings with fastjson. Each reply map carries success as the string true or
 * false, plus an optional msg, code or result. buildResultSet turns a JDBC ResultSet into column
 * names, column types and row arrays. parseResult reads such JSON back into a Map.
 */
package com.dornemex.mbos.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

public class JsonBuilder {

	private static String toJson(Map map) {
		return new JSONObject(map).toJSONString();
	}
	private static Map createSuccessMap(){
		Map map = new HashMap(1);
		map.put("success", "true");
		return map;
	}
	private static Map createFailMap(){
		Map map = new HashMap(1);
		map.put("success", "false");
		return map;
	}
	/**
	 * Built once at class load, since the plain success reply never changes: {"success":"true"}.
	 */
	private static String simpleSuccessJson = toJson(createSuccessMap());
	public static String buildSuccess(){
		return simpleSuccessJson;
	}
	public static String buildSuccessMessage(String message){
		Map map = createSuccessMap();
		map.put("msg", message);
		return toJson(map);
	}
	public static String buildSuccessResult(Object result){
		Map map = createSuccessMap();
		map.put("result", result);
		return toJson(map);
	}
	public static String buildError(String errorCode,String message){
		Map map = createFailMap();
		if(errorCode != null){
			map.put("code", errorCode);
		}
		if(message != null){
			map.put("msg", message);
		}
		return toJson(map);
	}
	public static String buildError(Exception e){
		String msg = e.getMessage();
		// With no message, the stack trace elements joined by newlines are used as msg instead.
		if (msg == null){
			StringBuffer sb = new StringBuffer();
			for(StackTraceElement elem:e.getStackTrace()){
				sb.append(elem).append("\n");
			}
			msg = sb.toString();
		}
		return buildError(null,msg);
	}
	public static Map parseResult(String json){
		return JSON.parseObject(json);
	}
	public static String buildList(List mapList){
		return new JSONArray(mapList).toJSONString();
	}
	public static String buildRowSet(RowSet rs) throws SQLException{
		return buildResultSet(rs);
	}
	public static String buildResultSet(ResultSet rs) throws SQLException{
		ResultSetMetaData rsmd = rs.getMetaData();
		int count = rsmd.getColumnCount();
		String[] fields = new String[count];
		int[] types = new int[count];
		for(int i = 0;i < count;i ++){
			// JDBC columns are 1-based, hence i+1. getColumnLabel returns the SQL alias when one
			// is given.
			fields[i] = rsmd.getColumnLabel(i+1);
			types[i] = rsmd.getColumnType(i+1);
		}
		ArrayList rows = new ArrayList();
		// Each row becomes an Object array in column order. The cursor is read to its end and is
		// not closed here.
		while(rs.next()){
			Object[] row = new Object[count];
			for(int i = 0;i < count;i ++){
				row[i] = rs.getObject(i+1);
			}
			rows.add(row);
		}
		// The result has type rowSet, columnNames, columnTypes as java.sql.Types codes, and rows.
		HashMap result = new HashMap();
		result.put("type", "rowSet");
		result.put("columnNames", fields);
		result.put("columnTypes",types);
		result.put("rows", rows);
		String json;
		json	= new JSONObject(result).toJSONString();

		return json;
	}
}
