// Stand-in for the ERP host: JDBC helpers of the host's application layer.
package com.dornemex.eas.mm.common.app;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLUtils {

	/** Closes what is not null, result set first, ignoring failures. */
	public static void cleanup(ResultSet rs, Statement st, Connection cn) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
		}
		try {
			if (st != null)
				st.close();
		} catch (SQLException e) {
		}
		try {
			if (cn != null)
				cn.close();
		} catch (SQLException e) {
		}
	}
}
