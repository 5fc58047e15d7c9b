// Stand-in for the ERP host: connections to the host database. The host database is an embedded
// in-memory H2 database in SQL Server mode, built on first use from host/schema.sql and
// host/seed.sql on the class path; it lives as long as the JVM.
package com.dornemex.bos.framework.ejb;

import com.dornemex.bos.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class EJBFactory {
	private static final String URL = "jdbc:h2:mem:eashost;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
	private static boolean created;

	public static Connection getConnection(Context ctx) throws SQLException {
		Connection cn = DriverManager.getConnection(URL, "sa", "");
		create(cn);
		return cn;
	}

	private static synchronized void create(Connection cn) throws SQLException {
		if (created)
			return;
		Statement st = cn.createStatement();
		try {
			st.execute("RUNSCRIPT FROM 'classpath:/host/schema.sql' CHARSET 'UTF-8'");
			st.execute("RUNSCRIPT FROM 'classpath:/host/seed.sql' CHARSET 'UTF-8'");
		} finally {
			st.close();
		}
		created = true;
	}

	/** The proxy that runs a method of target in a host transaction. */
	public static com.dornemex.bos.transaction.EJBTransactionProxy getEJBTransactionProxy(Object target) {
		return new com.dornemex.bos.transaction.EJBTransactionProxy(target);
	}
}
