// Stand-in for the ERP host: the row limit of a select (TOP n).
package com.dornemex.bos.sql.dom;

public class SqlSelectLimit {
	public int rowCount;

	public SqlSelectLimit(int rowCount) {
		this.rowCount = rowCount;
	}
}
