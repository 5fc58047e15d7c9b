// Stand-in for the ERP host: the row set a query executor answers (rows of the host database); as a
// collection it is the list of its rows, each the list of its column values.
package com.dornemex.jdbc.rowset.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class DynamicRowSet extends JdbcRowSet {
	public DynamicRowSet() throws SQLException {
		super();
	}

	public Collection<?> toCollection() throws SQLException {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		int columns = d.getMetaData().getColumnCount();
		int row = d.getRow();
		d.beforeFirst();
		while (d.next()) {
			ArrayList<Object> values = new ArrayList<Object>();
			for (int i = 1; i <= columns; i++)
				values.add(d.getObject(i));
			rows.add(values);
		}
		if (row > 0)
			d.absolute(row);
		else
			d.beforeFirst();
		return rows;
	}
}
