// Stand-in for the ERP host: the host's row set filled from a JDBC result set (DBUtil of the scripts);
// every call goes to a JDK CachedRowSet holding the rows.
package com.dornemex.jdbc.rowset.impl;

import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.jdbc.rowset.IRowSetMetaData;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import javax.sql.*;
import javax.sql.rowset.*;
import javax.sql.rowset.spi.*;

public class JdbcRowSet implements IRowSet {
	protected final CachedRowSet d;

	public JdbcRowSet() throws SQLException {
		d = RowSetProvider.newFactory().createCachedRowSet();
	}

	public IRowSetMetaData getRowSetMetaData() throws SQLException {
		return (IRowSetMetaData) DbUtil.delegate(IRowSetMetaData.class, d.getMetaData());
	}

	public <T> T getObject(int a0, Class<T> a1) throws SQLException { return d.getObject(a0, a1); }
	public <T> T getObject(String a0, Class<T> a1) throws SQLException { return d.getObject(a0, a1); }
	public <T> T unwrap(Class<T> a0) throws SQLException { return d.unwrap(a0); }
	public boolean absolute(int a0) throws SQLException { return d.absolute(a0); }
	public boolean columnUpdated(int a0) throws SQLException { return d.columnUpdated(a0); }
	public boolean columnUpdated(String a0) throws SQLException { return d.columnUpdated(a0); }
	public boolean first() throws SQLException { return d.first(); }
	public boolean getBoolean(int a0) throws SQLException { return d.getBoolean(a0); }
	public boolean getBoolean(String a0) throws SQLException { return d.getBoolean(a0); }
	public boolean getEscapeProcessing() throws SQLException { return d.getEscapeProcessing(); }
	public boolean getShowDeleted() throws SQLException { return d.getShowDeleted(); }
	public boolean isAfterLast() throws SQLException { return d.isAfterLast(); }
	public boolean isBeforeFirst() throws SQLException { return d.isBeforeFirst(); }
	public boolean isClosed() throws SQLException { return d.isClosed(); }
	public boolean isFirst() throws SQLException { return d.isFirst(); }
	public boolean isLast() throws SQLException { return d.isLast(); }
	public boolean isReadOnly() { return d.isReadOnly(); }
	public boolean isWrapperFor(Class a0) throws SQLException { return d.isWrapperFor(a0); }
	public boolean last() throws SQLException { return d.last(); }
	public boolean next() throws SQLException { return d.next(); }
	public boolean nextPage() throws SQLException { return d.nextPage(); }
	public boolean previous() throws SQLException { return d.previous(); }
	public boolean previousPage() throws SQLException { return d.previousPage(); }
	public boolean relative(int a0) throws SQLException { return d.relative(a0); }
	public boolean rowDeleted() throws SQLException { return d.rowDeleted(); }
	public boolean rowInserted() throws SQLException { return d.rowInserted(); }
	public boolean rowUpdated() throws SQLException { return d.rowUpdated(); }
	public boolean wasNull() throws SQLException { return d.wasNull(); }
	public byte getByte(int a0) throws SQLException { return d.getByte(a0); }
	public byte getByte(String a0) throws SQLException { return d.getByte(a0); }
	public byte[] getBytes(int a0) throws SQLException { return d.getBytes(a0); }
	public byte[] getBytes(String a0) throws SQLException { return d.getBytes(a0); }
	public double getDouble(int a0) throws SQLException { return d.getDouble(a0); }
	public double getDouble(String a0) throws SQLException { return d.getDouble(a0); }
	public float getFloat(int a0) throws SQLException { return d.getFloat(a0); }
	public float getFloat(String a0) throws SQLException { return d.getFloat(a0); }
	public int findColumn(String a0) throws SQLException { return d.findColumn(a0); }
	public int getConcurrency() throws SQLException { return d.getConcurrency(); }
	public int getFetchDirection() throws SQLException { return d.getFetchDirection(); }
	public int getFetchSize() throws SQLException { return d.getFetchSize(); }
	public int getHoldability() throws SQLException { return d.getHoldability(); }
	public int getInt(int a0) throws SQLException { return d.getInt(a0); }
	public int getInt(String a0) throws SQLException { return d.getInt(a0); }
	public int getMaxFieldSize() throws SQLException { return d.getMaxFieldSize(); }
	public int getMaxRows() throws SQLException { return d.getMaxRows(); }
	public int getPageSize() { return d.getPageSize(); }
	public int getQueryTimeout() throws SQLException { return d.getQueryTimeout(); }
	public int getRow() throws SQLException { return d.getRow(); }
	public int getTransactionIsolation() { return d.getTransactionIsolation(); }
	public int getType() throws SQLException { return d.getType(); }
	public int size() { return d.size(); }
	public int[] getKeyColumns() throws SQLException { return d.getKeyColumns(); }
	public int[] getMatchColumnIndexes() throws SQLException { return d.getMatchColumnIndexes(); }
	public InputStream getAsciiStream(int a0) throws SQLException { return d.getAsciiStream(a0); }
	public InputStream getAsciiStream(String a0) throws SQLException { return d.getAsciiStream(a0); }
	public InputStream getBinaryStream(int a0) throws SQLException { return d.getBinaryStream(a0); }
	public InputStream getBinaryStream(String a0) throws SQLException { return d.getBinaryStream(a0); }
	public InputStream getUnicodeStream(int a0) throws SQLException { return d.getUnicodeStream(a0); }
	public InputStream getUnicodeStream(String a0) throws SQLException { return d.getUnicodeStream(a0); }
	public Reader getCharacterStream(int a0) throws SQLException { return d.getCharacterStream(a0); }
	public Reader getCharacterStream(String a0) throws SQLException { return d.getCharacterStream(a0); }
	public Reader getNCharacterStream(int a0) throws SQLException { return d.getNCharacterStream(a0); }
	public Reader getNCharacterStream(String a0) throws SQLException { return d.getNCharacterStream(a0); }
	public Object getObject(int a0) throws SQLException { return d.getObject(a0); }
	public Object getObject(int a0, Map a1) throws SQLException { return d.getObject(a0, a1); }
	public Object getObject(String a0) throws SQLException { return d.getObject(a0); }
	public Object getObject(String a0, Map a1) throws SQLException { return d.getObject(a0, a1); }
	public String getCommand() { return d.getCommand(); }
	public String getCursorName() throws SQLException { return d.getCursorName(); }
	public String getDataSourceName() { return d.getDataSourceName(); }
	public String getNString(int a0) throws SQLException { return d.getNString(a0); }
	public String getNString(String a0) throws SQLException { return d.getNString(a0); }
	public String getPassword() { return d.getPassword(); }
	public String getString(int a0) throws SQLException { return d.getString(a0); }
	public String getString(String a0) throws SQLException { return d.getString(a0); }
	public String getTableName() throws SQLException { return d.getTableName(); }
	public String getUrl() throws SQLException { return d.getUrl(); }
	public String getUsername() { return d.getUsername(); }
	public String[] getMatchColumnNames() throws SQLException { return d.getMatchColumnNames(); }
	public BigDecimal getBigDecimal(int a0) throws SQLException { return d.getBigDecimal(a0); }
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { return d.getBigDecimal(a0, a1); }
	public BigDecimal getBigDecimal(String a0) throws SQLException { return d.getBigDecimal(a0); }
	public BigDecimal getBigDecimal(String a0, int a1) throws SQLException { return d.getBigDecimal(a0, a1); }
	public URL getURL(int a0) throws SQLException { return d.getURL(a0); }
	public URL getURL(String a0) throws SQLException { return d.getURL(a0); }
	public Array getArray(int a0) throws SQLException { return d.getArray(a0); }
	public Array getArray(String a0) throws SQLException { return d.getArray(a0); }
	public Blob getBlob(int a0) throws SQLException { return d.getBlob(a0); }
	public Blob getBlob(String a0) throws SQLException { return d.getBlob(a0); }
	public Clob getClob(int a0) throws SQLException { return d.getClob(a0); }
	public Clob getClob(String a0) throws SQLException { return d.getClob(a0); }
	public Date getDate(int a0) throws SQLException { return d.getDate(a0); }
	public Date getDate(int a0, Calendar a1) throws SQLException { return d.getDate(a0, a1); }
	public Date getDate(String a0) throws SQLException { return d.getDate(a0); }
	public Date getDate(String a0, Calendar a1) throws SQLException { return d.getDate(a0, a1); }
	public NClob getNClob(int a0) throws SQLException { return d.getNClob(a0); }
	public NClob getNClob(String a0) throws SQLException { return d.getNClob(a0); }
	public Ref getRef(int a0) throws SQLException { return d.getRef(a0); }
	public Ref getRef(String a0) throws SQLException { return d.getRef(a0); }
	public ResultSet getOriginal() throws SQLException { return d.getOriginal(); }
	public ResultSet getOriginalRow() throws SQLException { return d.getOriginalRow(); }
	public ResultSetMetaData getMetaData() throws SQLException { return d.getMetaData(); }
	public RowId getRowId(int a0) throws SQLException { return d.getRowId(a0); }
	public RowId getRowId(String a0) throws SQLException { return d.getRowId(a0); }
	public SQLWarning getWarnings() throws SQLException { return d.getWarnings(); }
	public SQLXML getSQLXML(int a0) throws SQLException { return d.getSQLXML(a0); }
	public SQLXML getSQLXML(String a0) throws SQLException { return d.getSQLXML(a0); }
	public Statement getStatement() throws SQLException { return d.getStatement(); }
	public Time getTime(int a0) throws SQLException { return d.getTime(a0); }
	public Time getTime(int a0, Calendar a1) throws SQLException { return d.getTime(a0, a1); }
	public Time getTime(String a0) throws SQLException { return d.getTime(a0); }
	public Time getTime(String a0, Calendar a1) throws SQLException { return d.getTime(a0, a1); }
	public Timestamp getTimestamp(int a0) throws SQLException { return d.getTimestamp(a0); }
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { return d.getTimestamp(a0, a1); }
	public Timestamp getTimestamp(String a0) throws SQLException { return d.getTimestamp(a0); }
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { return d.getTimestamp(a0, a1); }
	public Collection toCollection() throws SQLException { return d.toCollection(); }
	public Collection toCollection(int a0) throws SQLException { return d.toCollection(a0); }
	public Collection toCollection(String a0) throws SQLException { return d.toCollection(a0); }
	public Map getTypeMap() throws SQLException { return d.getTypeMap(); }
	public RowSet createShared() throws SQLException { return d.createShared(); }
	public CachedRowSet createCopy() throws SQLException { return d.createCopy(); }
	public CachedRowSet createCopyNoConstraints() throws SQLException { return d.createCopyNoConstraints(); }
	public CachedRowSet createCopySchema() throws SQLException { return d.createCopySchema(); }
	public RowSetWarning getRowSetWarnings() throws SQLException { return d.getRowSetWarnings(); }
	public SyncProvider getSyncProvider() throws SQLException { return d.getSyncProvider(); }
	public long getLong(int a0) throws SQLException { return d.getLong(a0); }
	public long getLong(String a0) throws SQLException { return d.getLong(a0); }
	public short getShort(int a0) throws SQLException { return d.getShort(a0); }
	public short getShort(String a0) throws SQLException { return d.getShort(a0); }
	public void acceptChanges() throws SyncProviderException { d.acceptChanges(); }
	public void acceptChanges(Connection a0) throws SyncProviderException { d.acceptChanges(a0); }
	public void addRowSetListener(RowSetListener a0) { d.addRowSetListener(a0); }
	public void afterLast() throws SQLException { d.afterLast(); }
	public void beforeFirst() throws SQLException { d.beforeFirst(); }
	public void cancelRowUpdates() throws SQLException { d.cancelRowUpdates(); }
	public void clearParameters() throws SQLException { d.clearParameters(); }
	public void clearWarnings() throws SQLException { d.clearWarnings(); }
	public void close() throws SQLException { d.close(); }
	public void commit() throws SQLException { d.commit(); }
	public void deleteRow() throws SQLException { d.deleteRow(); }
	public void execute() throws SQLException { d.execute(); }
	public void execute(Connection a0) throws SQLException { d.execute(a0); }
	public void insertRow() throws SQLException { d.insertRow(); }
	public void moveToCurrentRow() throws SQLException { d.moveToCurrentRow(); }
	public void moveToInsertRow() throws SQLException { d.moveToInsertRow(); }
	public void populate(ResultSet a0) throws SQLException { d.populate(a0); }
	public void populate(ResultSet a0, int a1) throws SQLException { d.populate(a0, a1); }
	public void refreshRow() throws SQLException { d.refreshRow(); }
	public void release() throws SQLException { d.release(); }
	public void removeRowSetListener(RowSetListener a0) { d.removeRowSetListener(a0); }
	public void restoreOriginal() throws SQLException { d.restoreOriginal(); }
	public void rollback() throws SQLException { d.rollback(); }
	public void rollback(Savepoint a0) throws SQLException { d.rollback(a0); }
	public void rowSetPopulated(RowSetEvent a0, int a1) throws SQLException { d.rowSetPopulated(a0, a1); }
	public void setArray(int a0, Array a1) throws SQLException { d.setArray(a0, a1); }
	public void setAsciiStream(int a0, InputStream a1) throws SQLException { d.setAsciiStream(a0, a1); }
	public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException { d.setAsciiStream(a0, a1, a2); }
	public void setAsciiStream(String a0, InputStream a1) throws SQLException { d.setAsciiStream(a0, a1); }
	public void setAsciiStream(String a0, InputStream a1, int a2) throws SQLException { d.setAsciiStream(a0, a1, a2); }
	public void setBigDecimal(int a0, BigDecimal a1) throws SQLException { d.setBigDecimal(a0, a1); }
	public void setBigDecimal(String a0, BigDecimal a1) throws SQLException { d.setBigDecimal(a0, a1); }
	public void setBinaryStream(int a0, InputStream a1) throws SQLException { d.setBinaryStream(a0, a1); }
	public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException { d.setBinaryStream(a0, a1, a2); }
	public void setBinaryStream(String a0, InputStream a1) throws SQLException { d.setBinaryStream(a0, a1); }
	public void setBinaryStream(String a0, InputStream a1, int a2) throws SQLException { d.setBinaryStream(a0, a1, a2); }
	public void setBlob(int a0, InputStream a1) throws SQLException { d.setBlob(a0, a1); }
	public void setBlob(int a0, InputStream a1, long a2) throws SQLException { d.setBlob(a0, a1, a2); }
	public void setBlob(int a0, Blob a1) throws SQLException { d.setBlob(a0, a1); }
	public void setBlob(String a0, InputStream a1) throws SQLException { d.setBlob(a0, a1); }
	public void setBlob(String a0, InputStream a1, long a2) throws SQLException { d.setBlob(a0, a1, a2); }
	public void setBlob(String a0, Blob a1) throws SQLException { d.setBlob(a0, a1); }
	public void setBoolean(int a0, boolean a1) throws SQLException { d.setBoolean(a0, a1); }
	public void setBoolean(String a0, boolean a1) throws SQLException { d.setBoolean(a0, a1); }
	public void setByte(int a0, byte a1) throws SQLException { d.setByte(a0, a1); }
	public void setByte(String a0, byte a1) throws SQLException { d.setByte(a0, a1); }
	public void setBytes(int a0, byte[] a1) throws SQLException { d.setBytes(a0, a1); }
	public void setBytes(String a0, byte[] a1) throws SQLException { d.setBytes(a0, a1); }
	public void setCharacterStream(int a0, Reader a1) throws SQLException { d.setCharacterStream(a0, a1); }
	public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException { d.setCharacterStream(a0, a1, a2); }
	public void setCharacterStream(String a0, Reader a1) throws SQLException { d.setCharacterStream(a0, a1); }
	public void setCharacterStream(String a0, Reader a1, int a2) throws SQLException { d.setCharacterStream(a0, a1, a2); }
	public void setClob(int a0, Reader a1) throws SQLException { d.setClob(a0, a1); }
	public void setClob(int a0, Reader a1, long a2) throws SQLException { d.setClob(a0, a1, a2); }
	public void setClob(int a0, Clob a1) throws SQLException { d.setClob(a0, a1); }
	public void setClob(String a0, Reader a1) throws SQLException { d.setClob(a0, a1); }
	public void setClob(String a0, Reader a1, long a2) throws SQLException { d.setClob(a0, a1, a2); }
	public void setClob(String a0, Clob a1) throws SQLException { d.setClob(a0, a1); }
	public void setCommand(String a0) throws SQLException { d.setCommand(a0); }
	public void setConcurrency(int a0) throws SQLException { d.setConcurrency(a0); }
	public void setDataSourceName(String a0) throws SQLException { d.setDataSourceName(a0); }
	public void setDate(int a0, Date a1) throws SQLException { d.setDate(a0, a1); }
	public void setDate(int a0, Date a1, Calendar a2) throws SQLException { d.setDate(a0, a1, a2); }
	public void setDate(String a0, Date a1) throws SQLException { d.setDate(a0, a1); }
	public void setDate(String a0, Date a1, Calendar a2) throws SQLException { d.setDate(a0, a1, a2); }
	public void setDouble(int a0, double a1) throws SQLException { d.setDouble(a0, a1); }
	public void setDouble(String a0, double a1) throws SQLException { d.setDouble(a0, a1); }
	public void setEscapeProcessing(boolean a0) throws SQLException { d.setEscapeProcessing(a0); }
	public void setFetchDirection(int a0) throws SQLException { d.setFetchDirection(a0); }
	public void setFetchSize(int a0) throws SQLException { d.setFetchSize(a0); }
	public void setFloat(int a0, float a1) throws SQLException { d.setFloat(a0, a1); }
	public void setFloat(String a0, float a1) throws SQLException { d.setFloat(a0, a1); }
	public void setInt(int a0, int a1) throws SQLException { d.setInt(a0, a1); }
	public void setInt(String a0, int a1) throws SQLException { d.setInt(a0, a1); }
	public void setKeyColumns(int[] a0) throws SQLException { d.setKeyColumns(a0); }
	public void setLong(int a0, long a1) throws SQLException { d.setLong(a0, a1); }
	public void setLong(String a0, long a1) throws SQLException { d.setLong(a0, a1); }
	public void setMatchColumn(int a0) throws SQLException { d.setMatchColumn(a0); }
	public void setMatchColumn(int[] a0) throws SQLException { d.setMatchColumn(a0); }
	public void setMatchColumn(String a0) throws SQLException { d.setMatchColumn(a0); }
	public void setMatchColumn(String[] a0) throws SQLException { d.setMatchColumn(a0); }
	public void setMaxFieldSize(int a0) throws SQLException { d.setMaxFieldSize(a0); }
	public void setMaxRows(int a0) throws SQLException { d.setMaxRows(a0); }
	public void setMetaData(RowSetMetaData a0) throws SQLException { d.setMetaData(a0); }
	public void setNCharacterStream(int a0, Reader a1) throws SQLException { d.setNCharacterStream(a0, a1); }
	public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException { d.setNCharacterStream(a0, a1, a2); }
	public void setNCharacterStream(String a0, Reader a1) throws SQLException { d.setNCharacterStream(a0, a1); }
	public void setNCharacterStream(String a0, Reader a1, long a2) throws SQLException { d.setNCharacterStream(a0, a1, a2); }
	public void setNClob(int a0, Reader a1) throws SQLException { d.setNClob(a0, a1); }
	public void setNClob(int a0, Reader a1, long a2) throws SQLException { d.setNClob(a0, a1, a2); }
	public void setNClob(int a0, NClob a1) throws SQLException { d.setNClob(a0, a1); }
	public void setNClob(String a0, Reader a1) throws SQLException { d.setNClob(a0, a1); }
	public void setNClob(String a0, Reader a1, long a2) throws SQLException { d.setNClob(a0, a1, a2); }
	public void setNClob(String a0, NClob a1) throws SQLException { d.setNClob(a0, a1); }
	public void setNString(int a0, String a1) throws SQLException { d.setNString(a0, a1); }
	public void setNString(String a0, String a1) throws SQLException { d.setNString(a0, a1); }
	public void setNull(int a0, int a1) throws SQLException { d.setNull(a0, a1); }
	public void setNull(int a0, int a1, String a2) throws SQLException { d.setNull(a0, a1, a2); }
	public void setNull(String a0, int a1) throws SQLException { d.setNull(a0, a1); }
	public void setNull(String a0, int a1, String a2) throws SQLException { d.setNull(a0, a1, a2); }
	public void setObject(int a0, Object a1) throws SQLException { d.setObject(a0, a1); }
	public void setObject(int a0, Object a1, int a2) throws SQLException { d.setObject(a0, a1, a2); }
	public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { d.setObject(a0, a1, a2, a3); }
	public void setObject(String a0, Object a1) throws SQLException { d.setObject(a0, a1); }
	public void setObject(String a0, Object a1, int a2) throws SQLException { d.setObject(a0, a1, a2); }
	public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { d.setObject(a0, a1, a2, a3); }
	public void setOriginalRow() throws SQLException { d.setOriginalRow(); }
	public void setPageSize(int a0) throws SQLException { d.setPageSize(a0); }
	public void setPassword(String a0) throws SQLException { d.setPassword(a0); }
	public void setQueryTimeout(int a0) throws SQLException { d.setQueryTimeout(a0); }
	public void setReadOnly(boolean a0) throws SQLException { d.setReadOnly(a0); }
	public void setRef(int a0, Ref a1) throws SQLException { d.setRef(a0, a1); }
	public void setRowId(int a0, RowId a1) throws SQLException { d.setRowId(a0, a1); }
	public void setRowId(String a0, RowId a1) throws SQLException { d.setRowId(a0, a1); }
	public void setSQLXML(int a0, SQLXML a1) throws SQLException { d.setSQLXML(a0, a1); }
	public void setSQLXML(String a0, SQLXML a1) throws SQLException { d.setSQLXML(a0, a1); }
	public void setShort(int a0, short a1) throws SQLException { d.setShort(a0, a1); }
	public void setShort(String a0, short a1) throws SQLException { d.setShort(a0, a1); }
	public void setShowDeleted(boolean a0) throws SQLException { d.setShowDeleted(a0); }
	public void setString(int a0, String a1) throws SQLException { d.setString(a0, a1); }
	public void setString(String a0, String a1) throws SQLException { d.setString(a0, a1); }
	public void setSyncProvider(String a0) throws SQLException { d.setSyncProvider(a0); }
	public void setTableName(String a0) throws SQLException { d.setTableName(a0); }
	public void setTime(int a0, Time a1) throws SQLException { d.setTime(a0, a1); }
	public void setTime(int a0, Time a1, Calendar a2) throws SQLException { d.setTime(a0, a1, a2); }
	public void setTime(String a0, Time a1) throws SQLException { d.setTime(a0, a1); }
	public void setTime(String a0, Time a1, Calendar a2) throws SQLException { d.setTime(a0, a1, a2); }
	public void setTimestamp(int a0, Timestamp a1) throws SQLException { d.setTimestamp(a0, a1); }
	public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException { d.setTimestamp(a0, a1, a2); }
	public void setTimestamp(String a0, Timestamp a1) throws SQLException { d.setTimestamp(a0, a1); }
	public void setTimestamp(String a0, Timestamp a1, Calendar a2) throws SQLException { d.setTimestamp(a0, a1, a2); }
	public void setTransactionIsolation(int a0) throws SQLException { d.setTransactionIsolation(a0); }
	public void setType(int a0) throws SQLException { d.setType(a0); }
	public void setTypeMap(Map a0) throws SQLException { d.setTypeMap(a0); }
	public void setURL(int a0, URL a1) throws SQLException { d.setURL(a0, a1); }
	public void setUrl(String a0) throws SQLException { d.setUrl(a0); }
	public void setUsername(String a0) throws SQLException { d.setUsername(a0); }
	public void undoDelete() throws SQLException { d.undoDelete(); }
	public void undoInsert() throws SQLException { d.undoInsert(); }
	public void undoUpdate() throws SQLException { d.undoUpdate(); }
	public void unsetMatchColumn(int a0) throws SQLException { d.unsetMatchColumn(a0); }
	public void unsetMatchColumn(int[] a0) throws SQLException { d.unsetMatchColumn(a0); }
	public void unsetMatchColumn(String a0) throws SQLException { d.unsetMatchColumn(a0); }
	public void unsetMatchColumn(String[] a0) throws SQLException { d.unsetMatchColumn(a0); }
	public void updateArray(int a0, Array a1) throws SQLException { d.updateArray(a0, a1); }
	public void updateArray(String a0, Array a1) throws SQLException { d.updateArray(a0, a1); }
	public void updateAsciiStream(int a0, InputStream a1) throws SQLException { d.updateAsciiStream(a0, a1); }
	public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { d.updateAsciiStream(a0, a1, a2); }
	public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { d.updateAsciiStream(a0, a1, a2); }
	public void updateAsciiStream(String a0, InputStream a1) throws SQLException { d.updateAsciiStream(a0, a1); }
	public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { d.updateAsciiStream(a0, a1, a2); }
	public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { d.updateAsciiStream(a0, a1, a2); }
	public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException { d.updateBigDecimal(a0, a1); }
	public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException { d.updateBigDecimal(a0, a1); }
	public void updateBinaryStream(int a0, InputStream a1) throws SQLException { d.updateBinaryStream(a0, a1); }
	public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { d.updateBinaryStream(a0, a1, a2); }
	public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { d.updateBinaryStream(a0, a1, a2); }
	public void updateBinaryStream(String a0, InputStream a1) throws SQLException { d.updateBinaryStream(a0, a1); }
	public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { d.updateBinaryStream(a0, a1, a2); }
	public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { d.updateBinaryStream(a0, a1, a2); }
	public void updateBlob(int a0, InputStream a1) throws SQLException { d.updateBlob(a0, a1); }
	public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { d.updateBlob(a0, a1, a2); }
	public void updateBlob(int a0, Blob a1) throws SQLException { d.updateBlob(a0, a1); }
	public void updateBlob(String a0, InputStream a1) throws SQLException { d.updateBlob(a0, a1); }
	public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { d.updateBlob(a0, a1, a2); }
	public void updateBlob(String a0, Blob a1) throws SQLException { d.updateBlob(a0, a1); }
	public void updateBoolean(int a0, boolean a1) throws SQLException { d.updateBoolean(a0, a1); }
	public void updateBoolean(String a0, boolean a1) throws SQLException { d.updateBoolean(a0, a1); }
	public void updateByte(int a0, byte a1) throws SQLException { d.updateByte(a0, a1); }
	public void updateByte(String a0, byte a1) throws SQLException { d.updateByte(a0, a1); }
	public void updateBytes(int a0, byte[] a1) throws SQLException { d.updateBytes(a0, a1); }
	public void updateBytes(String a0, byte[] a1) throws SQLException { d.updateBytes(a0, a1); }
	public void updateCharacterStream(int a0, Reader a1) throws SQLException { d.updateCharacterStream(a0, a1); }
	public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { d.updateCharacterStream(a0, a1, a2); }
	public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { d.updateCharacterStream(a0, a1, a2); }
	public void updateCharacterStream(String a0, Reader a1) throws SQLException { d.updateCharacterStream(a0, a1); }
	public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { d.updateCharacterStream(a0, a1, a2); }
	public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { d.updateCharacterStream(a0, a1, a2); }
	public void updateClob(int a0, Reader a1) throws SQLException { d.updateClob(a0, a1); }
	public void updateClob(int a0, Reader a1, long a2) throws SQLException { d.updateClob(a0, a1, a2); }
	public void updateClob(int a0, Clob a1) throws SQLException { d.updateClob(a0, a1); }
	public void updateClob(String a0, Reader a1) throws SQLException { d.updateClob(a0, a1); }
	public void updateClob(String a0, Reader a1, long a2) throws SQLException { d.updateClob(a0, a1, a2); }
	public void updateClob(String a0, Clob a1) throws SQLException { d.updateClob(a0, a1); }
	public void updateDate(int a0, Date a1) throws SQLException { d.updateDate(a0, a1); }
	public void updateDate(String a0, Date a1) throws SQLException { d.updateDate(a0, a1); }
	public void updateDouble(int a0, double a1) throws SQLException { d.updateDouble(a0, a1); }
	public void updateDouble(String a0, double a1) throws SQLException { d.updateDouble(a0, a1); }
	public void updateFloat(int a0, float a1) throws SQLException { d.updateFloat(a0, a1); }
	public void updateFloat(String a0, float a1) throws SQLException { d.updateFloat(a0, a1); }
	public void updateInt(int a0, int a1) throws SQLException { d.updateInt(a0, a1); }
	public void updateInt(String a0, int a1) throws SQLException { d.updateInt(a0, a1); }
	public void updateLong(int a0, long a1) throws SQLException { d.updateLong(a0, a1); }
	public void updateLong(String a0, long a1) throws SQLException { d.updateLong(a0, a1); }
	public void updateNCharacterStream(int a0, Reader a1) throws SQLException { d.updateNCharacterStream(a0, a1); }
	public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { d.updateNCharacterStream(a0, a1, a2); }
	public void updateNCharacterStream(String a0, Reader a1) throws SQLException { d.updateNCharacterStream(a0, a1); }
	public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { d.updateNCharacterStream(a0, a1, a2); }
	public void updateNClob(int a0, Reader a1) throws SQLException { d.updateNClob(a0, a1); }
	public void updateNClob(int a0, Reader a1, long a2) throws SQLException { d.updateNClob(a0, a1, a2); }
	public void updateNClob(int a0, NClob a1) throws SQLException { d.updateNClob(a0, a1); }
	public void updateNClob(String a0, Reader a1) throws SQLException { d.updateNClob(a0, a1); }
	public void updateNClob(String a0, Reader a1, long a2) throws SQLException { d.updateNClob(a0, a1, a2); }
	public void updateNClob(String a0, NClob a1) throws SQLException { d.updateNClob(a0, a1); }
	public void updateNString(int a0, String a1) throws SQLException { d.updateNString(a0, a1); }
	public void updateNString(String a0, String a1) throws SQLException { d.updateNString(a0, a1); }
	public void updateNull(int a0) throws SQLException { d.updateNull(a0); }
	public void updateNull(String a0) throws SQLException { d.updateNull(a0); }
	public void updateObject(int a0, Object a1) throws SQLException { d.updateObject(a0, a1); }
	public void updateObject(int a0, Object a1, int a2) throws SQLException { d.updateObject(a0, a1, a2); }
	public void updateObject(int a0, Object a1, SQLType a2) throws SQLException { d.updateObject(a0, a1, a2); }
	public void updateObject(int a0, Object a1, SQLType a2, int a3) throws SQLException { d.updateObject(a0, a1, a2, a3); }
	public void updateObject(String a0, Object a1) throws SQLException { d.updateObject(a0, a1); }
	public void updateObject(String a0, Object a1, int a2) throws SQLException { d.updateObject(a0, a1, a2); }
	public void updateObject(String a0, Object a1, SQLType a2) throws SQLException { d.updateObject(a0, a1, a2); }
	public void updateObject(String a0, Object a1, SQLType a2, int a3) throws SQLException { d.updateObject(a0, a1, a2, a3); }
	public void updateRef(int a0, Ref a1) throws SQLException { d.updateRef(a0, a1); }
	public void updateRef(String a0, Ref a1) throws SQLException { d.updateRef(a0, a1); }
	public void updateRow() throws SQLException { d.updateRow(); }
	public void updateRowId(int a0, RowId a1) throws SQLException { d.updateRowId(a0, a1); }
	public void updateRowId(String a0, RowId a1) throws SQLException { d.updateRowId(a0, a1); }
	public void updateSQLXML(int a0, SQLXML a1) throws SQLException { d.updateSQLXML(a0, a1); }
	public void updateSQLXML(String a0, SQLXML a1) throws SQLException { d.updateSQLXML(a0, a1); }
	public void updateShort(int a0, short a1) throws SQLException { d.updateShort(a0, a1); }
	public void updateShort(String a0, short a1) throws SQLException { d.updateShort(a0, a1); }
	public void updateString(int a0, String a1) throws SQLException { d.updateString(a0, a1); }
	public void updateString(String a0, String a1) throws SQLException { d.updateString(a0, a1); }
	public void updateTime(int a0, Time a1) throws SQLException { d.updateTime(a0, a1); }
	public void updateTime(String a0, Time a1) throws SQLException { d.updateTime(a0, a1); }
	public void updateTimestamp(int a0, Timestamp a1) throws SQLException { d.updateTimestamp(a0, a1); }
	public void updateTimestamp(String a0, Timestamp a1) throws SQLException { d.updateTimestamp(a0, a1); }
}
