// Stand-in for the ERP host: the row set a query executor answers (rows of the host database).
package com.dornemex.jdbc.rowset.impl;

import java.sql.SQLException;

public class DynamicRowSet extends JdbcRowSet {
	public DynamicRowSet() throws SQLException {
		super();
	}
}
