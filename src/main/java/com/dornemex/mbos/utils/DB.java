package com.dornemex.mbos.utils;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * Access to one of the program's databases: queries answer rows as JSON objects keyed by column
 * label. DBUtils serves the MySQL databases, EASDBUtils the ERP database.
 */
public interface DB {
	public JSONArray innerExecuteQuery(String sql, Object[] params);

	public JSONArray executeQuery(String sql);

	public JSONArray executeQuery(String sql, Object... params);

	public void executeUpdate(String sql);

	public void executeUpdate(String sql, Object... params);

	public void innerExecuteUpdate(String sql, Object[] params);

	public void executeUpdateBatch(String sql, List paramsList);

	public void ensureTable(String tableName, String[] sql);

	public void delete(String sql);

	public void batchExecuteInsert(String tableName, JSONArray ja);
}
