/*
 * Closes a JDBC connection, statement or result set and skips a null one. An SQLException from
 * close is logged with its stack trace and not rethrown.
 */
package com.dornemex.mbos.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Quiet close of JDBC resources; a null resource is skipped.
 */
public class SQLUtils {
	/**
	 * Because the SQLException is not rethrown, a caller using these overloads one after another
	 * still reaches each later close when an earlier one fails.
	 */
	public static void close(Connection cn) {
		try {
			if (cn != null) cn.close();
		} catch (SQLException e) {
			LogUtil.getLogger("SQLUtils").error(e.getMessage(), e);
		}
	}

	public static void close(Statement st) {
		try {
			if (st != null) st.close();
		} catch (SQLException e) {
			LogUtil.getLogger("SQLUtils").error(e.getMessage(), e);
		}
	}

	public static void close(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			LogUtil.getLogger("SQLUtils").error(e.getMessage(), e);
		}
	}
}
