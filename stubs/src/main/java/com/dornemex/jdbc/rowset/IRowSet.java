// Stand-in for the ERP host: disconnected query result of the host database.
package com.dornemex.jdbc.rowset;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public interface IRowSet extends CachedRowSet {
	IRowSetMetaData getRowSetMetaData() throws SQLException;
}
