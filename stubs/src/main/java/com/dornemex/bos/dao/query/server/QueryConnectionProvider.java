// Stand-in for the ERP host: the connection the query service reads with (the host database).
package com.dornemex.bos.dao.query.server;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class QueryConnectionProvider {
	public static Connection getConnection(Context ctx) throws SQLException {
		return EJBFactory.getConnection(ctx);
	}
}
