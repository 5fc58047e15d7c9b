// Stand-in for the ERP host: closes a result set, statement and connection (any may be null).
package com.dornemex.eas.mm.common.app;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLUtils {
	public static void cleanup(ResultSet rs, Statement st, Connection cn) {
		try {
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
			if (cn != null)
				cn.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
