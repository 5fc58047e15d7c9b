// Stand-in for the ERP host: runs a query (by its metadata) with a view: selector, filter, sorter, paging.
package com.dornemex.bos.dao.query;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.util.Uuid;

import java.util.Map;

public interface IQueryExecutor {
	QueryExecutorOption option();

	void setObjectView(EntityViewInfo view);

	EntityViewInfo getObjectView();

	/** The SQL the query runs with its view. */
	String getSQL() throws BOSException;

	IRowSet executeQuery() throws BOSException;

	/** A page read straight from the database (start row, at most length rows). */
	IRowSet executeQueryForRealPage(int start, int length) throws BOSException;

	/** The number of rows of the query (counted over the given fields). */
	int getRowCountByFields(String[] fields) throws BOSException;

	IRowSet executeQuery(int start, int length) throws BOSException;

	/** A page of an earlier run (its uuid from doAllQueryTask). */
	IRowSet executeQuery(Uuid uuid, int start, int length) throws BOSException;

	/**
	 * Runs the query and answers "rowSet" (the page from start, length rows; all when length is 0 or
	 * less), "rowCount" (all rows) and "uuid" (to fetch other pages).
	 */
	Map<String, Object> doAllQueryTask(Uuid uuid, int start, int length, String[] keys, boolean isFirstTime) throws BOSException;

	Map<String, Object> doAllQueryTask(Uuid uuid, int start, int length, String[] keys, boolean isFirstTime, String keyField)
			throws BOSException;
}
