// Stand-in for the ERP host: the SQL formatter of the query service.
package com.dornemex.bos.metadata.query.util;

import com.dornemex.bos.sql.formater.SQLFormater;

public class QuerySQLFormater extends SQLFormater {
	public QuerySQLFormater(StringBuffer buffer) {
		super(buffer);
	}
}
