// Stand-in for the ERP host: closes JDBC resources quietly.
package com.dornemex.util.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SQLUtils {
	public static void cleanup(Statement stmt) {
		cleanup(null, stmt, null);
	}

	public static void cleanup(ResultSet rs, Statement stmt) {
		cleanup(rs, stmt, null);
	}

	public static void cleanup(ResultSet rs, Statement stmt, Connection cn) {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception ignored) {
		}
		try {
			if (stmt != null)
				stmt.close();
		} catch (Exception ignored) {
		}
		try {
			if (cn != null)
				cn.close();
		} catch (Exception ignored) {
		}
	}
}
