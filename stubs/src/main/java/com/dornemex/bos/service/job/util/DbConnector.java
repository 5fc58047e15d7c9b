// Stand-in for the ERP host: connections of the job service, to the host database.
package com.dornemex.bos.service.job.util;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class DbConnector {

	public static Connection getConnection(Context ctx) throws SQLException {
		return EJBFactory.getConnection(ctx);
	}
}
