/*
 * Runs SQL for scripts over one connection that is fetched lazily from EJBFactory with the held
 * Context. Every query and update reuses that connection until release() closes it. Queries return
 * either a populated JdbcRowSet or a list of maps keyed by lowercase column name, and updates
 * return the affected row count. Each method closes its own statement and result set but leaves
 * the connection open, so the owner must call release() when finished, as ScriptContext.release
 * does.
 */
package com.dornemex.mbos.script;

import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.jdbc.rowset.impl.JdbcRowSet;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.util.JsonBuilder;
import com.dornemex.util.db.SQLUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.RowSet;

public class DBUtil
{
  /**
   * Cached connection shared by all calls; it is null before the first getConnection and again
   * after release.
   */
  Connection cn;
  Context ctx;
  
  public DBUtil(Context ctx)
  {
    this.ctx = ctx;
  }
  






  /**
   * Loads the rows into a JdbcRowSet before the finally block closes the result set and statement.
   * The connection stays open for later calls.
   */
  public RowSet executeQueryAsRowSet(String sql)
    throws SQLException
  {
    Connection conn = null;
    Statement statement = null;
    ResultSet rs = null;
    try {
      conn = getConnection();
      statement = conn.createStatement();
      rs = statement.executeQuery(sql);
      JdbcRowSet rowset = new JdbcRowSet();
      rowset.populate(rs);
      return rowset;
    } finally {
      SQLUtils.cleanup(rs, statement);
    }
  }
  






  /**
   * Builds the row list with toArray while the result set is still open, then cleans up.
   */
  public List executeQueryAsList(String sql)
    throws SQLException
  {
    Connection conn = null;
    Statement statement = null;
    ResultSet rs = null;
    try {
      conn = getConnection();
      statement = conn.createStatement();
      rs = statement.executeQuery(sql);
      return toArray(rs);
    } finally {
      SQLUtils.cleanup(rs, statement);
    }
  }
  








  /**
   * Binds params through prepareStatement, then loads the rows into a JdbcRowSet before cleanup.
   */
  public RowSet executeQueryAsRowSet(Context ctx, String sql, int[] types, Object[] params)
    throws SQLException
  {
    PreparedStatement psm = null;
    ResultSet rs = null;
    try {
      psm = prepareStatement(getConnection(), sql, types, params);
      rs = psm.executeQuery();
      JdbcRowSet rowset = new JdbcRowSet();
      rowset.populate(rs);
      return rowset;
    } finally {
      SQLUtils.cleanup(rs, psm);
    }
  }
  








  /**
   * Same binding as the row-set variant, but each row becomes a map keyed by lowercase column
   * name.
   */
  public List executeQueryAsList(Context ctx, String sql, int[] types, Object[] params)
    throws SQLException
  {
    PreparedStatement psm = null;
    ResultSet rs = null;
    try {
      psm = prepareStatement(getConnection(), sql, types, params);
      rs = psm.executeQuery();
      return toArray(rs);
    } finally {
      SQLUtils.cleanup(rs, psm);
    }
  }
  





  /**
   * Returns the driver's update count, for example 3 when three rows change; only the statement is
   * closed.
   */
  public int executeUpdate(String sql)
    throws SQLException
  {
    Statement stmt = null;
    try {
      Connection cn = getConnection();
      stmt = cn.createStatement();
      int i = stmt.executeUpdate(sql);
      return i;
    } finally {
      SQLUtils.cleanup(stmt);
    }
  }
  







  public int executeUpdate(String sql, int[] types, Object[] params)
    throws SQLException
  {
    PreparedStatement psm = null;
    try {
      psm = prepareStatement(getConnection(), sql, types, params);
      int i = psm.executeUpdate();
      return i;
    } finally {
      SQLUtils.cleanup(psm);
    }
  }
  
  /**
   * When types is given, its length decides how many placeholders are bound; otherwise the length
   * of params does, and nothing is bound when both are null. JDBC indices start at 1, so params[0]
   * fills the first "?".
   */
  private PreparedStatement prepareStatement(Connection cn, String sql, int[] types, Object[] params)
    throws SQLException
  {
    PreparedStatement psm = cn.prepareStatement(sql);
    int count = types == null ? (params == null ? 0 : params.length) : types.length;
    for (int i = 0; i < count; i++) {
      if (types == null) {
        psm.setObject(i + 1, params[i]);
      }
      else if (params[i] != null) {
        psm.setObject(i + 1, params[i], types[i]);
      }
      else {
        psm.setNull(i + 1, types[i]);
      }
    }
    return psm;
  }
  







  private List toArray(ResultSet rs)
    throws SQLException
  {
    ResultSetMetaData meta = rs.getMetaData();
    // One extra slot lets names[i] match JDBC's 1-based column index. For three columns the array
    // has length 4, and names[0] stays null and is never read.
    String[] names = new String[meta.getColumnCount() + 1];
    for (int i = 1; i <= meta.getColumnCount(); i++) {
      names[i] = meta.getColumnName(i).toLowerCase();
    }
    ArrayList list = new ArrayList();
    resultSet2Array(rs, names, list);
    return list;
  }
  







  private void resultSet2Array(ResultSet rs, String[] names, List list)
    throws SQLException
  {
    while (rs.next()) {
      HashMap item = new HashMap();
      for (int i = 1; i < names.length; i++) {
        Object v = rs.getObject(i);
        // Null column values are left out of the row map, so a missing key means SQL NULL, and a
        // row of only nulls becomes an empty map.
        if (v != null)
            item.put(names[i], v);
      }
      list.add(item);
    }
  }
  
  public Connection getConnection() throws SQLException
  {
    // Returns the cached connection when one is held, so all statements on this instance share a
    // single connection.
    if (this.cn != null) return this.cn;
    this.cn = EJBFactory.getConnection(this.ctx);
    return this.cn;
  }
  
  public String toJson(ResultSet rs) {
    try {
      return JsonBuilder.buildResultSet(rs);
    }
    catch (SQLException e)
    {
      throw new MBosException(ErrorCode.SQL_Exception, e.getMessage(), e); } }
  
  public String toJson(List listMap) { return JsonBuilder.buildList(listMap); }
  
  /**
   * A close error is printed and swallowed, and cn is cleared either way so that a later call
   * opens a fresh connection.
   */
  public void release()
  {
    if (this.cn != null) {
      try {
        this.cn.close();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      this.cn = null;
    }
  }
}
