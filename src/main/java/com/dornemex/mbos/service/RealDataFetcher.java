/*
 * Fetches one real page of query rows eagerly and holds them as maps keyed by column name.
 * createInstance runs the page query at once, so getData is ready right after creation. reload
 * reruns the query with the current exec, start and length, which the setters may have changed.
 * The total for the caller comes from getRowCount, a separate count query on id.
 */
package com.dornemex.mbos.service;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.jdbc.rowset.IRowSetMetaData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RealDataFetcher{

	private IQueryExecutor exec;

	private List data;

	private int count;

	private int start;

	private int length;

	public static RealDataFetcher createInstance(IQueryExecutor exec,
			int start, int length){
		RealDataFetcher fetcher = new RealDataFetcher(exec,start,length);
		fetcher.executeRealPageData();
		return fetcher;
	}

	private RealDataFetcher(IQueryExecutor exec,
			int start, int length){
		this.exec = exec;
		this.start = start;
		this.length = length;
	}

	public int getRowCount(){
		try{
			return exec.getRowCountByFields(new String[]{"id"});
		}catch (BOSException e){
			// A failed count falls back to 10000 instead of propagating, so callers still get a
			// size.
			return 10000;
		}
	}

	/**
	 * Any failure is rethrown as a RuntimeException; by then data has already been replaced by an
	 * empty list.
	 */
	private void executeRealPageData(){
		try{
			data = new LinkedList();
			IRowSet rowSet = exec.executeQueryForRealPage(start,length);
			IRowSetMetaData md = rowSet.getRowSetMetaData();
			while(rowSet.next()){
				Map map = new HashMap();
				int count = md.getColumnCount();
				for(int i = 1;i<=count;){
					String columnName = md.getColumnName(i);
					Object value = rowSet.getObject(i);
					map.put(columnName,value);
					i++;
				}
				data.add(map);
			}
			// count is the number of rows on this page, not the total reported by getRowCount.
			this.count = data.size();
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}

	public IQueryExecutor getExec(){
		return exec;
	}

	public void setExec(IQueryExecutor exec){
		this.exec = exec;
	}

	public List getData(){
		return data;
	}

	public void  setData(List data){
		this.data = data;
	}

	public int getCount(){
		return count;
	}

	public void setCount(int count){
		this.count = count;
	}

	public int getStart(){
		return start;
	}

	public void setStart(int start){
		this.start = start;
	}

	public int getLength(){
		return length;
	}

	public void setLength(int length){
		this.length = length;
	}

	public void reload(){
		executeRealPageData();
	}

	/**
	 * index is 0-based within the current page, not the position in the full result.
	 */
	public Object getRowData(int index){
		return data.get(index);
	}

}
