// Stand-in for the ERP host: the database type of a connection (DbType codes). The host database
// is H2 in SQL Server mode, so it counts as SQL Server.
package com.dornemex.bos.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class KSqlUtil {
	public static int getDbType(Connection cn) throws SQLException {
		String product = cn.getMetaData().getDatabaseProductName().toUpperCase();
		if (product.contains("ORACLE"))
			return DbType.ORACLE;
		if (product.contains("DB2"))
			return DbType.DB2;
		return DbType.MSSQL;
	}
}
