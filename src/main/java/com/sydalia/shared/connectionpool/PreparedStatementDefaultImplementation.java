/*
 * Wraps a JDBC PreparedStatement and passes most calls straight through to it, so code that needs
 * a statement can be handed this object instead of the driver's own. The single wrapped statement
 * held in m_pstmt carries all state: parameters, batches, results, limits and warnings. A subclass
 * can override individual methods to intercept them and inherit forwarding for the rest. Calls
 * reach the driver in the order the caller makes them, so the usual JDBC sequence of setting
 * parameters, then executing, then reading results applies unchanged.
 */
package com.sydalia.shared.connectionpool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Delegating base type: a method a subclass doesn't override forwards to m_pstmt with its
 * arguments untouched, so the driver does any checking of indexes, types or statement state.
 */
public class PreparedStatementDefaultImplementation implements PreparedStatement
{
	/**
	 * Target of every forwarding call. It starts null and the constructor assigns it, so a null
	 * passed there makes the first forwarding call throw NullPointerException. Being protected,
	 * subclasses can read it or swap in another statement.
	 */
	protected PreparedStatement m_pstmt = null;

	/**
	 * Stores the given reference as is, without copying or checking it, so the wrapper and whoever
	 * built it share one statement object.
	 */
	public PreparedStatementDefaultImplementation(PreparedStatement pstmt)
	{
		m_pstmt=pstmt;
	}
	/**
	 * Closing the wrapper closes the wrapped statement. The wrapper keeps no closed flag of its
	 * own; all such state stays in m_pstmt.
	 */
	@Override
	public void close() throws SQLException
	{
		m_pstmt.close();
	}
	/**
	 * The ResultSet returned is the driver's own object, not wrapped, so its getStatement()
	 * reports the wrapped statement rather than this wrapper.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException
	{
		return m_pstmt.executeQuery();
	}
	@Override
	public int executeUpdate() throws SQLException
	{
		return m_pstmt.executeUpdate();
	}
	/**
	 * Snapshots the parameters currently set on m_pstmt as one batch entry. Call the setters
	 * first, then this, once per row, then executeBatch.
	 */
	@Override
	public void addBatch() throws SQLException
	{
		m_pstmt.addBatch();
	}
	@Override
	public void clearParameters() throws SQLException
	{
		m_pstmt.clearParameters();
	}
	@Override
	public boolean execute() throws SQLException
	{
		return m_pstmt.execute();
	}
	/**
	 * JDBC parameter indexes start at 1; the index is forwarded unchanged, so an out-of-range
	 * value surfaces as the driver's SQLException.
	 */
	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		m_pstmt.setByte(parameterIndex, x);
	}
	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		m_pstmt.setDouble(parameterIndex, x);
	}
	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		m_pstmt.setFloat(parameterIndex, x);
	}
	@Override
	public void setInt(int parameterIndex, int x) throws SQLException
	{
		m_pstmt.setInt(parameterIndex, x);
	}
	/**
	 * sqlType is one of the java.sql.Types constants; the driver uses it to bind a typed NULL.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		m_pstmt.setNull(parameterIndex,sqlType);
	}
	@Override
	public void setLong(int parameterIndex, long x) throws SQLException
	{
		m_pstmt.setLong(parameterIndex, x);
	}
	@Override
	public void setShort(int parameterIndex, short x) throws SQLException
	{
		m_pstmt.setShort(parameterIndex, x);
	}
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		m_pstmt.setBoolean(parameterIndex, x);
	}
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		m_pstmt.setBytes(parameterIndex, x);
	}
	/**
	 * The driver reads the stream itself, possibly only when the statement executes, so the caller
	 * has to keep it open until then.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException
	{
		m_pstmt.setAsciiStream(parameterIndex, x, length);
	}
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException
	{
		m_pstmt.setBinaryStream(parameterIndex, x, length);
	}
	/**
	 * Forwarded even though JDBC deprecates this setter; a driver that no longer supports it
	 * raises its own exception through this call.
	 */
	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException
	{
		m_pstmt.setUnicodeStream(parameterIndex, x, length);
	}
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
	{
		m_pstmt.setCharacterStream(parameterIndex, reader, length);
	}
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		m_pstmt.setObject(parameterIndex, x);
	}
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException
	{
		m_pstmt.setObject(parameterIndex, x, targetSqlType);
	}
	/**
	 * scale only matters for DECIMAL and NUMERIC targets, where it sets the digits kept after the
	 * decimal point; how extra digits are dropped is up to the driver.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		m_pstmt.setObject(parameterIndex, x, targetSqlType, scale);
	}
	@Override
	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException
	{
		m_pstmt.setNull(paramIndex, sqlType, typeName);
	}
	@Override
	public void setString(int parameterIndex, String x) throws SQLException
	{
		m_pstmt.setString(parameterIndex,x);
	}
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException
	{
		m_pstmt.setBigDecimal(parameterIndex, x);
	}
	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		m_pstmt.setURL(parameterIndex, x);
	}
	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		m_pstmt.setArray(parameterIndex, x);
	}
	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		m_pstmt.setBlob(parameterIndex, x);
	}
	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		m_pstmt.setClob(parameterIndex, x);
	}
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		m_pstmt.setDate(parameterIndex, x);
	}
	/**
	 * Describes the placeholders of the prepared SQL as the driver reports them, so counts and
	 * types come from m_pstmt, not from anything the wrapper tracks.
	 */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		return m_pstmt.getParameterMetaData();
	}
	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		m_pstmt.setRef(parameterIndex, x);
	}
	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return m_pstmt.getMetaData();
	}
	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		m_pstmt.setTime(parameterIndex, x);
	}
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException
	{
		m_pstmt.setTimestamp(parameterIndex, x);
	}
	/**
	 * The Calendar supplies the time zone the driver uses to turn the value into a database date;
	 * the three Calendar variants below work the same way for time and timestamp.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException
	{
		m_pstmt.setDate(parameterIndex, x, cal);
	}
	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException
	{
		m_pstmt.setTime(parameterIndex, x, cal);
	}
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException
	{
		m_pstmt.setTimestamp(parameterIndex, x, cal);
	}
	/**
	 * Each getter from here reads the setting held by m_pstmt, so a value set through the wrapper
	 * or directly on the wrapped statement is seen by both.
	 */
	@Override
	public int getFetchDirection() throws SQLException
	{
		return m_pstmt.getFetchDirection();
	}
	@Override
	public int getFetchSize() throws SQLException
	{
		return m_pstmt.getFetchSize();
	}
	@Override
	public int getMaxFieldSize() throws SQLException
	{
		return m_pstmt.getMaxFieldSize();
	}
	@Override
	public int getMaxRows() throws SQLException
	{
		return m_pstmt.getMaxRows();
	}
	@Override
	public int getQueryTimeout() throws SQLException
	{
		return m_pstmt.getQueryTimeout();
	}
	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		return m_pstmt.getResultSetConcurrency();
	}
	@Override
	public int getResultSetHoldability() throws SQLException
	{
		return m_pstmt.getResultSetHoldability();
	}
	@Override
	public int getResultSetType() throws SQLException
	{
		return m_pstmt.getResultSetType();
	}
	/**
	 * Returns -1 when the current result is a ResultSet or no results remain; together with
	 * getMoreResults this lets a caller walk every result of an execute() call.
	 */
	@Override
	public int getUpdateCount() throws SQLException
	{
		return m_pstmt.getUpdateCount();
	}
	@Override
	public void cancel() throws SQLException
	{
		m_pstmt.cancel();
	}
	@Override
	public void clearBatch() throws SQLException
	{
		m_pstmt.clearBatch();
	}
	@Override
	public void clearWarnings() throws SQLException
	{
		m_pstmt.clearWarnings();
	}
	@Override
	public boolean getMoreResults() throws SQLException
	{
		return m_pstmt.getMoreResults();
	}
	/**
	 * Returns one count per addBatch call, in the order added; for example, two rows added before
	 * this call give an array of length two.
	 */
	@Override
	public int[] executeBatch() throws SQLException
	{
		return m_pstmt.executeBatch();
	}
	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		m_pstmt.setFetchDirection(direction);
	}
	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		m_pstmt.setFetchSize(rows);
	}
	@Override
	public void setMaxFieldSize(int max) throws SQLException
	{
		m_pstmt.setMaxFieldSize(max);
	}
	@Override
	public void setMaxRows(int max) throws SQLException
	{
		m_pstmt.setMaxRows(max);
	}
	@Override
	public void setQueryTimeout(int seconds) throws SQLException
	{
		m_pstmt.setQueryTimeout(seconds);
	}
	/**
	 * current takes the Statement constants that decide whether the open ResultSet is closed or
	 * kept when moving to the next result.
	 */
	@Override
	public boolean getMoreResults(int current) throws SQLException
	{
		return m_pstmt.getMoreResults(current);
	}
	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		m_pstmt.setEscapeProcessing(enable);
	}
	/**
	 * JDBC has PreparedStatement reject the methods that take SQL text; forwarding them lets the
	 * driver raise that SQLException itself.
	 */
	@Override
	public int executeUpdate(String sql) throws SQLException
	{
		return m_pstmt.executeUpdate(sql);
	}
	@Override
	public void addBatch(String sql) throws SQLException
	{
		m_pstmt.addBatch(sql);
	}
	@Override
	public void setCursorName(String name) throws SQLException
	{
		m_pstmt.setCursorName(name);
	}
	@Override
	public boolean execute(String sql) throws SQLException
	{
		return m_pstmt.execute(sql);
	}
	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException
	{
		return m_pstmt.executeUpdate(sql, autoGeneratedKeys);
	}
	@Override
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException
	{
		return m_pstmt.execute(sql, autoGeneratedKeys);
	}
	@Override
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException
	{
		return m_pstmt.executeUpdate(sql, columnIndexes);
	}
	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException
	{
		return m_pstmt.execute(sql, columnIndexes);
	}
	/**
	 * Returns whatever connection the wrapped statement reports; the wrapper adds no connection of
	 * its own.
	 */
	@Override
	public Connection getConnection() throws SQLException
	{
		return m_pstmt.getConnection();
	}
	@Override
	public ResultSet getGeneratedKeys() throws SQLException
	{
		return m_pstmt.getGeneratedKeys();
	}
	@Override
	public ResultSet getResultSet() throws SQLException
	{
		return m_pstmt.getResultSet();
	}
	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		return m_pstmt.getWarnings();
	}
	@Override
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException
	{
		return m_pstmt.executeUpdate(sql, columnNames);
	}
	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException
	{
		return m_pstmt.execute(sql, columnNames);
	}
	@Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
		return m_pstmt.executeQuery(sql);
	}
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
	}
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
	}
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
	}
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
	}
	@Override
	public void setBlob(int parameterIndex, InputStream x) throws SQLException
	{
	}
	@Override
	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException
	{
	}
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
	}
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
	}
	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
	}
	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
	}
	@Override
	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
	}
	@Override
	public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
	}
	@Override
	public void setNClob(int parameterIndex, NClob x) throws SQLException
	{
	}
	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
	}
	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
	}
	@Override
	public void setNString(int parameterIndex, String value) throws SQLException
	{
	}
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
	}
	@Override
	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
	{
	}
	@Override
	public boolean isClosed() throws SQLException
	{
		return false;
	}
	@Override
	public boolean isPoolable() throws SQLException
	{
		return false;
	}
	@Override
	public void setPoolable(boolean poolable) throws SQLException
	{
	}
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return false;
	}
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return null;
	}
	/**
	 * The flag is set on m_pstmt, so when its result sets close the driver closes the wrapped
	 * statement directly, without calling close() on this wrapper or any subclass override of it.
	 */
	@Override
	public void closeOnCompletion() throws SQLException
	{
		m_pstmt.closeOnCompletion();
	}
	/**
	 * Reads the flag from the wrapped statement, where closeOnCompletion above set it.
	 */
	@Override
	public boolean isCloseOnCompletion() throws SQLException
	{
		return m_pstmt.isCloseOnCompletion();
	}
}
