/*
 * Runs SQL against the database through DbUtil, taking the Context from the current session's
 * SessionInfo for each call. Queries turn every row into a JSONObject keyed by the lower-cased
 * column label, with each value read as a string. Updates, batches and deletes pass straight to
 * DbUtil, and failures are rethrown as MBosException. ensureTable probes a table and runs its
 * create statements when the probe fails. batchExecuteInsert builds one parameterised insert per
 * JSON object and sends each one through innerExecuteUpdate.
 */
package com.dornemex.mbos.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class EASDBUtils implements DB{
	private EASDBUtils() {}
	private final static Logger logger = Logger.getLogger(EASDBUtils.class);
	
	/**
	 * Shared instance, created the first time getInstance is called.
	 */
	protected static EASDBUtils instance = null;
	public static EASDBUtils getInstance() {
		if(instance == null) {
			instance = new EASDBUtils();
		}
		return instance;
	}
	
	/**
	 * 执行查询语句，列名转为小写作为key
	 * @param sql
	 * @param params
	 * @return
	 */
	public JSONArray innerExecuteQuery(String sql, Object[] params) {
		
		// Returned as it stands when the query yields no rows, so callers get an empty array
		// rather than null.
		JSONArray result = new JSONArray();
		
		// Requires a current session, because the database Context is taken from it.
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		try {
			IRowSet rowSet = DbUtil.executeQuery(ctx,sql,params);
			
            ResultSetMetaData rsmd = rowSet.getMetaData();  
            int columnCount = rsmd.getColumnCount();  
            if(rowSet.size() >0){  
            	String abspath=null;
	            while(rowSet.next()){  
	            	JSONObject obj = new JSONObject();
	                // Result-set columns are numbered from 1, so i is shifted; with columnCount 3
	                // the indices read are 1, 2 and 3.
	                for(int i=0; i<columnCount; i++){ 
	                	int columnIndex = i+1;
	                	
	                	String label = rsmd.getColumnLabel(columnIndex);
	                	// Lower-casing makes keys independent of the database's case, so "USER_ID"
	                	// becomes "user_id"; two labels that differ only by case share a key, and
	                	// the later column overwrites the earlier one.
	                	label = label.toLowerCase();
	                	// Every column is read as a string whatever its SQL type, so numbers and
	                	// dates reach the JSON as text.
	                	String value = rowSet.getString(columnIndex);
	                	
	                	obj.put(label,value);
	                }  
	                result.add(obj);
	            }
	           
			} 
		} catch (SQLException e) {
			throw new MBosException(ErrorCode.SQL_Exception,e.getMessage());
		} catch (BOSException e) {
			// Only the BOSException branch is logged; both branches keep only the message and use
			// SQL_Exception.
			logger.error(e.getMessage(), e);
			throw new MBosException(ErrorCode.SQL_Exception,e.getMessage());
		}
	   
		return result;
	}
	
	/**
	 * 执行查询语句
	 * @param sql
	 * @return
	 */
	public JSONArray executeQuery(String sql) {
	    // An empty parameter array lets the no-argument form share the same path as the
	    // parameterised one.
	    final String[] params = {};
		return innerExecuteQuery(sql,params);
	}
	/**
	 * 执行查询语句
	 * @param sql
	 * @param params
	 * @return
	 */
	public JSONArray executeQuery(String sql, Object... params) {
		return innerExecuteQuery(sql,params);
	}
	/**
	 * 执行增删改等操作语句
	 * @param sql
	 */
	public void executeUpdate(String sql) {
		try {
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = sessionInfo.getContext();
			
			// Unlike the parameterised overload, failures here carry only the message and the
			// SQL_Exception code, not the cause.
			DbUtil.execute(ctx, sql);
		}
		catch (Exception e) {
			throw new MBosException(ErrorCode.SQL_Exception,e.getMessage());
		}
	}
	
	/**
	 * 执行增删改等操作语句
	 * @param sql
	 * @param params
	 */
	public void executeUpdate(String sql,Object... params) {
		innerExecuteUpdate(sql, params);
	}
	/**
	 * 批量执行增删改等操作语句
	 * @param sql
	 * @param paramsList 
	 */
	public void executeUpdateBatch(String sql,List paramsList) {
		try {
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = sessionInfo.getContext();
			// paramsList is passed to DbUtil.executeBatch unchanged, so its element shape is
			// whatever DbUtil expects.
			DbUtil.executeBatch(ctx, sql, paramsList);
		} 
		catch (Exception e) {
			throw new MBosException(ErrorCode.Storage_DBSQLException,e);
		}
	}

	
	public void innerExecuteUpdate(String sql,Object[] params) {
		try {
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = sessionInfo.getContext();
			// Any exception is wrapped together with its cause under Storage_DBSQLException;
			// batchExecuteInsert depends on this method.
			DbUtil.execute(ctx, sql, params);
		} 
		catch (Exception e) {
			throw new MBosException(ErrorCode.Storage_DBSQLException,e);
		}
	}

	/**
	 * 确保表存在
	 * @param tableName
	 */
	public void ensureTable(String tableName,String[] sql) {
		try {
			// For tableName "t_log" the probe is "select 1 from t_log limit 1", which only checks
			// that the table can be queried.
			String test = new StringBuilder("select 1 from ").append(tableName).append(" limit 1").toString();
			ensureCreate(sql, test);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MBosException(ErrorCode.Storage_DBSQLException,e);
		}
	}
	
	private void ensureCreate(String[] creates,String test) throws SQLException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		try {
			// If the probe succeeds nothing else runs; any exception is treated as meaning the
			// table is absent.
			DbUtil.executeQuery(ctx, test);
		} catch (Exception e) {
			  // probe query failed, so run the create statements
		      for (int i = 0; i < creates.length; i++) {
		    	try {
					DbUtil.execute(ctx, creates[i]);
				} catch (BOSException e1) {
					e1.printStackTrace();
					throw new MBosException(ErrorCode.Storage_DBSQLException,e1);
				}
		      }
		}
	}
	
	/**
	 * 删除
	 * @param sql
	 */
	public void delete(String sql) {
		try {
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = sessionInfo.getContext();
			// Same as executeUpdate(String), except that failures keep their cause and use
			// Storage_DBSQLException.
			DbUtil.execute(ctx, sql);
		} 
		catch (Exception e) {
			throw new MBosException(ErrorCode.Storage_DBSQLException,e);
		}
	}
	/**
	 * 批量执行Insert,对json中我们只需要传递key:value
	 * @param tableName
	 * @param ja
	 */
	public void batchExecuteInsert(String tableName,JSONArray ja) {
		// Each element becomes its own insert statement; an empty array executes nothing.
		for(int i=0;i<ja.size();i++) {
			JSONObject jo = ja.getJSONObject(i);
			Set<String> set = jo.keySet();
			StringBuffer keys = new StringBuffer();
			StringBuffer values = new StringBuffer();
			String[] params = new String[set.size()];
			keys.append("insert into ").append(tableName).append("(");
			values.append("(");
			Iterator<String> it = set.iterator();
			int n = 0;
			// Column names, placeholders and params are filled in one pass over the key set, so
			// they stay aligned; {"a":1,"b":"x"} gives "insert into T(a,b) values (?,?)" with
			// params ["1","x"].
			while(it.hasNext()) {
				String key = it.next();
				params[n++] = jo.getString(key);
				keys.append(key);
				values.append("?");
				// A comma goes only between entries, never after the last one.
				if(it.hasNext()) {
					keys.append(",");
					values.append(",");
				}
			}
			keys.append(") values ").append(values.append(")"));
			
			// Rows are sent one at a time, so a failure on one row throws after the earlier rows
			// have already been executed.
			innerExecuteUpdate(keys.toString(), params);
		}
	}
}
