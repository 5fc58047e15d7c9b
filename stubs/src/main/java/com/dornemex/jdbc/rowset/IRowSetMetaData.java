// Stand-in for the ERP host: column description of an IRowSet.
package com.dornemex.jdbc.rowset;

import javax.sql.RowSetMetaData;

public interface IRowSetMetaData extends RowSetMetaData {
}
