/*
 * Hands out JDBC connections from DBCP data sources, one data source per configuration name, and
 * binds the first connection a thread obtains to that thread. Data sources are built lazily from a
 * properties file in dbConfigDir and kept in a map. innerGetConnection's class lock guards that
 * map. Connections come with auto-commit off, so callers run commit or rollback and then close,
 * which closes the thread's connection and unbinds it.
 */
package com.dornemex.mbos.db;

import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.LogUtil;
import com.dornemex.mbos.utils.SQLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;

public class ConnectionManager {
	/**
	 * Keyed by configuration name and read or written only inside the synchronized
	 * innerGetConnection.
	 */
	private static HashMap<String, DataSource> cache = new HashMap<String, DataSource>();
	private static ThreadLocal<Connection> t = new ThreadLocal<Connection>();

	/**
	 * 使用默认数据源, 获取数据库连接
	 * 
	 * @return
	 */
	public static Connection getConnection() {
		Connection conn = t.get();
		if (conn != null) {
			return conn;
		}
		conn = innerGetConnection();
		t.set(conn);
		return conn;
	}

	/**
	 * 获取指定的数据库连接. 该函数获取的连接需要手动调用close函数关闭.
	 * @param eid
	 * @return
	 */
	public static Connection getConnection(String eid) {
		// A connection the thread already holds is returned even if it came from another eid. For
		// example, getConnection() followed by getConnection("e1") yields the default connection.
		Connection conn = t.get();
		if (conn != null) {
			return conn;
		}
		conn = innerGetConnection(eid);
		t.set(conn);
		return conn;
	}
	
	public static void commit() throws SQLException {
		Connection conn = t.get();
		if (conn != null) {
			try {
				conn.commit();
			} catch (SQLException e) {
				// Commit failures are logged and rethrown, so callers see this
				// SQLException.
				LogUtil.getLogger("18").error("数据库连接已超时关闭!" + e.getMessage(), e);
				throw e;
			}
		}
	}
	
	public static void rollback() throws SQLException {
		Connection conn = t.get();
		if (conn != null) {
			try {
				conn.rollback();
			} catch (Exception e) {
				LogUtil.getLogger("18").error("数据库连接已超时关闭!" + e.getMessage(), e);
			}
		}
	}
	
	public static void close() {
		Connection conn = t.get();
		if (conn != null) {
			SQLUtils.close(conn);
			// Unbinding lets the thread's next getConnection open a fresh connection.
			t.remove();
		}
	}

	/**
	 * 使用默认数据源
	 * 
	 * @return
	 */
	private static Connection innerGetConnection() {
		return innerGetConnection("default");
	}

	private static synchronized Connection innerGetConnection(String eid) {
		DataSource ds = null;
		if (cache.containsKey(eid)) {
			ds = cache.get(eid);
		} else {
			// initDs throws before the put, so a failed configuration is not cached and is retried
			// on the next call.
			ds = initDs(eid);
			cache.put(eid, ds);
		}
		try {
			Connection conn = ds.getConnection();
			conn.setAutoCommit(false);
			return conn;
		} catch (SQLException e) {
			throw new MBosException(ErrorCode.Other_Unknow, "数据库连接失败");
		}
	}

	/**
	 * 初始化数据源
	 * 
	 * @return
	 */
	private static DataSource initDs(String eid) {
		Properties prop = loadPropFile(eid);
		try {
			DataSource ds = BasicDataSourceFactory.createDataSource(prop);
			return ds;
		} catch (Exception e) {
			throw new MBosException(ErrorCode.Other_Unknow, "数据库连接失败");
		}
	}

	/**
	 * When the named file is missing, default.properties is used. If that cannot be read either,
	 * the IOException is logged and an empty Properties is returned to createDataSource.
	 */
	private static Properties loadPropFile(String dsConfig) {
		String mysqlconfigfile = Config.getInstance().getDBConfigDir() + "/"
				+ dsConfig + ".properties";
		File file = new File(mysqlconfigfile);
		if (!file.exists()) {
			mysqlconfigfile = Config.getInstance().getDBConfigDir()
					+ "/default.properties";
			file = new File(mysqlconfigfile);
		}
		Properties prop = new Properties();

		FileInputStream in = null;
		try {
			in = new FileInputStream(mysqlconfigfile);
			prop.load(in);
		} catch (IOException e) {
			LogUtil.getLogger("appCenter").error(e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return prop;
	}
}
