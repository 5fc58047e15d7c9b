// Stand-in for the ERP host: SQL on the host database (EJBFactory.getConnection); queries come back
// as disconnected IRowSets, paged queries skip "start" rows and keep at most "length".
package com.dornemex.eas.util.app;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.jdbc.rowset.IRowSetMetaData;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class DbUtil {

	public static void execute(Context ctx, String sql) throws BOSException {
		execute(ctx, sql, null);
	}

	public static void execute(Context ctx, String sql, Object[] params) throws BOSException {
		Connection cn = connect(ctx);
		try {
			PreparedStatement ps = prepare(cn, sql, params);
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		} finally {
			close(cn);
		}
	}

	public static int[] executeBatch(Context ctx, String sql, List paramsList) throws BOSException {
		Connection cn = connect(ctx);
		try {
			PreparedStatement ps = cn.prepareStatement(sql);
			for (Object params : paramsList) {
				Object[] p = (Object[]) params;
				for (int i = 0; i < p.length; i++)
					ps.setObject(i + 1, p[i]);
				ps.addBatch();
			}
			int[] counts = ps.executeBatch();
			ps.close();
			return counts;
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		} finally {
			close(cn);
		}
	}

	public static IRowSet executeQuery(Context ctx, String sql) throws BOSException {
		return executeQuery(ctx, sql, null, 0, 0);
	}

	public static IRowSet executeQuery(Context ctx, String sql, Object[] params) throws BOSException {
		return executeQuery(ctx, sql, params, 0, 0);
	}

	public static IRowSet executeQuery(Context ctx, String sql, int start, int length) throws BOSException {
		return executeQuery(ctx, sql, null, start, length);
	}

	public static IRowSet executeQuery(Context ctx, String sql, Object[] params, int start, int length)
			throws BOSException {
		Connection cn = connect(ctx);
		try {
			PreparedStatement ps = prepare(cn, sql, params);
			if (length > 0)
				ps.setMaxRows(start + length);
			ResultSet rs = ps.executeQuery();
			for (int i = 0; i < start && rs.next(); i++)
				;
			CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
			crs.populate(rs);
			ps.close();
			return wrap(crs);
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		} finally {
			close(cn);
		}
	}

	private static Connection connect(Context ctx) throws BOSException {
		try {
			return EJBFactory.getConnection(ctx);
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(Connection cn, String sql, Object[] params) throws SQLException {
		// the host translates SQL Server forms for its database: a timestamp literal {ts'...'}, DISTINCT TOP n
		PreparedStatement ps = cn.prepareStatement(sql.replaceAll("\\{ts\\s*'([^']*)'\\}", "TIMESTAMP '$1'")
				.replaceAll("(?i)SELECT\\s+DISTINCT\\s+TOP\\s+(\\d+)", "SELECT TOP $1 DISTINCT"));
		for (int i = 0; params != null && i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	private static IRowSet wrap(final CachedRowSet crs) {
		return (IRowSet) Proxy.newProxyInstance(IRowSet.class.getClassLoader(), new Class[] { IRowSet.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if ("getRowSetMetaData".equals(m.getName()))
							return delegate(IRowSetMetaData.class, crs.getMetaData());
						return call(crs, m, args);
					}
				});
	}

	/** An object of the interface type whose every call goes to target. */
	public static Object delegate(Class<?> type, final Object target) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				return call(target, m, args);
			}
		});
	}

	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	private static void close(Connection cn) {
		try {
			cn.close();
		} catch (SQLException ignored) {
		}
	}
}
