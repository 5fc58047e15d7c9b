// Stand-in for the ERP host: the options of a query executor (public fields, as the host has them).
package com.dornemex.bos.dao.query;

public class QueryExecutorOption {
	public boolean isIgnoreOrder;
	public boolean isAutoTranslateBoolean;
	public boolean isAutoTranslateEnum;
	public boolean isIgnoreRowCount;
	public boolean isAutoIgnoreZero;
	public boolean isAutoIgnoreDuplicatedRow;
	public boolean isIgnorePermissionCheck;
	public int topCount;
	public int pageCount;
}
