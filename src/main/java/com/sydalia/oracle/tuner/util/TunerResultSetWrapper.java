/*
 * Adapts a JDBC ResultSet by forwarding each cursor, getter and updater call to the one ResultSet
 * it holds, so any SQLException reaches the caller unchanged. The four getDouble and getLong
 * overloads are the only calls that change a result: they check wasNull right after the read and
 * return null for SQL NULL instead of zero. The other numeric and boolean getters keep the JDBC
 * default of 0 or false, so callers must check wasNull themselves. Cursor position, pending
 * updates and warnings all live in the wrapped ResultSet.
 */
package com.sydalia.oracle.tuner.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class TunerResultSetWrapper {
  
  /**
   * Set once by the constructor and never replaced; every method dereferences it, so it must not
   * be null.
   */
  private ResultSet m_resultSet;
  
  /**
   * Keeps the given ResultSet itself, so scrolling or closing it directly shows through this
   * wrapper, and calls here move the same cursor.
   */
  public TunerResultSetWrapper(ResultSet resultSet)
  {
    m_resultSet = resultSet;
  }

  public int getConcurrency() throws SQLException {
    return m_resultSet.getConcurrency();
  }

  public int getFetchDirection() throws SQLException {
    return m_resultSet.getFetchDirection();
  }

  public int getFetchSize() throws SQLException {
    return m_resultSet.getFetchSize();
  }

  /**
   * JDBC numbers rows from 1, and this returns 0 when there is no current row, such as before the
   * first or after the last.
   */
  public int getRow() throws SQLException {
    return m_resultSet.getRow();
  }

  public int getType() throws SQLException {
    return m_resultSet.getType();
  }

  /**
   * afterLast and beforeFirst need a scrollable result type; on TYPE_FORWARD_ONLY the driver
   * throws SQLException.
   */
  public void afterLast() throws SQLException {
    m_resultSet.afterLast();
  }

  public void beforeFirst() throws SQLException {
    m_resultSet.beforeFirst();
  }

  /**
   * Discards update calls on the current row only if it runs before updateRow; after updateRow
   * there is nothing left to undo.
   */
  public void cancelRowUpdates() throws SQLException {
    m_resultSet.cancelRowUpdates();
  }

  public void clearWarnings() throws SQLException {
    m_resultSet.clearWarnings();
  }

  /**
   * After close, calls through this wrapper reach a closed ResultSet and throw SQLException, since
   * it holds no other state.
   */
  public void close() throws SQLException {
    m_resultSet.close();
  }

  public void deleteRow() throws SQLException {
    m_resultSet.deleteRow();
  }

  /**
   * Needs the cursor on the insert row from moveToInsertRow, and writes the values set there by
   * the update methods.
   */
  public void insertRow() throws SQLException {
    m_resultSet.insertRow();
  }

  public void moveToCurrentRow() throws SQLException {
    m_resultSet.moveToCurrentRow();
  }

  /**
   * The current position is remembered, so moveToCurrentRow can return to it after building and
   * inserting a row.
   */
  public void moveToInsertRow() throws SQLException {
    m_resultSet.moveToInsertRow();
  }

  /**
   * Reloads the current row from the database; update calls not yet sent by updateRow are lost.
   */
  public void refreshRow() throws SQLException {
    m_resultSet.refreshRow();
  }

  /**
   * Sends the changes made by the update methods on the current row; it cannot be called while on
   * the insert row.
   */
  public void updateRow() throws SQLException {
    m_resultSet.updateRow();
  }

  /**
   * These positioning calls return false rather than throwing when no row is there, for example
   * first on an empty result.
   */
  public boolean first() throws SQLException {
    return m_resultSet.first();
  }

  public boolean isAfterLast() throws SQLException {
    return m_resultSet.isAfterLast();
  }

  public boolean isBeforeFirst() throws SQLException {
    return m_resultSet.isBeforeFirst();
  }

  public boolean isFirst() throws SQLException {
    return m_resultSet.isFirst();
  }

  public boolean isLast() throws SQLException {
    return m_resultSet.isLast();
  }

  public boolean last() throws SQLException {
    return m_resultSet.last();
  }

  /**
   * The cursor starts before the first row, so one call is needed before any getter; it returns
   * false once past the last row.
   */
  public boolean next() throws SQLException {
    return m_resultSet.next();
  }

  public boolean previous() throws SQLException {
    return m_resultSet.previous();
  }

  /**
   * These report whether the driver detected a change to the current row; drivers that cannot
   * detect such changes return false.
   */
  public boolean rowDeleted() throws SQLException {
    return m_resultSet.rowDeleted();
  }

  public boolean rowInserted() throws SQLException {
    return m_resultSet.rowInserted();
  }

  public boolean rowUpdated() throws SQLException {
    return m_resultSet.rowUpdated();
  }

  /**
   * Answers for the last column read through any getter here, including the internal read inside
   * getDouble and getLong.
   */
  public boolean wasNull() throws SQLException {
    return m_resultSet.wasNull();
  }

  /**
   * Primitive getters return 0 for SQL NULL, so a stored zero and NULL look the same until wasNull
   * is checked.
   */
  public byte getByte(int columnIndex) throws SQLException {
    return m_resultSet.getByte(columnIndex);
  }

  public Double getDouble(int columnIndex) throws SQLException {
    // The value is boxed before the null test because wasNull only answers after a read. For SQL
    // NULL the read gives 0.0 and wasNull is true, so null is returned; a stored 0.0 gives wasNull
    // false and returns Double 0.0.
    Double temp = new Double(m_resultSet.getDouble(columnIndex));
    if(m_resultSet.wasNull())
    {
      return null;
    }
    else
    {
      return temp;
    }    
  }

  public float getFloat(int columnIndex) throws SQLException {
    return m_resultSet.getFloat(columnIndex);
  }

  public int getInt(int columnIndex) throws SQLException {
    return m_resultSet.getInt(columnIndex);
  }

  public Long getLong(int columnIndex) throws SQLException {
    // Same pattern as getDouble: NULL reads as 0L with wasNull true and becomes null, while a
    // stored 0 stays Long 0.
    Long temp = new Long(m_resultSet.getLong(columnIndex));
    if(m_resultSet.wasNull())
    {
      return null;
    }
    else
    {
      return temp;
    }    
  }

  public short getShort(int columnIndex) throws SQLException {
    return m_resultSet.getShort(columnIndex);
  }

  /**
   * Fetch direction and fetch size are hints to the driver. A fetch size of 0 leaves the choice to
   * the driver, and a negative size makes it throw SQLException.
   */
  public void setFetchDirection(int direction) throws SQLException {
    m_resultSet.setFetchDirection(direction);
  }

  public void setFetchSize(int rows) throws SQLException {
    m_resultSet.setFetchSize(rows);
  }

  /**
   * This and the other update methods change only the row buffer until updateRow or insertRow
   * runs.
   */
  public void updateNull(int columnIndex) throws SQLException {
    m_resultSet.updateNull(columnIndex);
  }

  /**
   * Negative numbers count from the end: absolute(-1) is the last row and absolute(1) the first; a
   * number beyond either end leaves the cursor outside the rows and returns false.
   */
  public boolean absolute(int row) throws SQLException {
    return m_resultSet.absolute(row);
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    return m_resultSet.getBoolean(columnIndex);
  }

  /**
   * relative(0) keeps the cursor where it is; moving past either end leaves the cursor before the
   * first or after the last row and returns false.
   */
  public boolean relative(int rows) throws SQLException {
    return m_resultSet.relative(rows);
  }

  /**
   * Returns null for SQL NULL, as the other object-returning getters do, so these need no wasNull
   * check.
   */
  public byte[] getBytes(int columnIndex) throws SQLException {
    return m_resultSet.getBytes(columnIndex);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    m_resultSet.updateByte(columnIndex, x);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    m_resultSet.updateDouble(columnIndex, x);
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    m_resultSet.updateFloat(columnIndex, x);
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    m_resultSet.updateInt(columnIndex, x);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    m_resultSet.updateLong(columnIndex, x);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    m_resultSet.updateShort(columnIndex, x);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    m_resultSet.updateBoolean(columnIndex, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    m_resultSet.updateBytes(columnIndex, x);
  }

  /**
   * A returned stream must be read fully before another column is read, because the next getter
   * call closes it.
   */
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    return m_resultSet.getAsciiStream(columnIndex);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    return m_resultSet.getBinaryStream(columnIndex);
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    return m_resultSet.getUnicodeStream(columnIndex);
  }

  /**
   * length is the number of bytes the driver reads from x for the column.
   */
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    m_resultSet.updateAsciiStream(columnIndex, x, length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length)
      throws SQLException 
  {
    m_resultSet.updateBinaryStream(columnIndex, x, length);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    return m_resultSet.getCharacterStream(columnIndex);
  }

  /**
   * Here length counts characters, not bytes.
   */
  public void updateCharacterStream(int columnIndex, Reader reader, int length)
      throws SQLException 
  {
    m_resultSet.updateCharacterStream(columnIndex, reader, length);
  }

  /**
   * The Java type of the result follows the column's SQL type as mapped by the driver.
   */
  public Object getObject(int columnIndex) throws SQLException {
    return m_resultSet.getObject(columnIndex);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    m_resultSet.updateObject(columnIndex, x);
  }

  /**
   * For DECIMAL and NUMERIC values, scale is the number of digits after the decimal point.
   */
  public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
    m_resultSet.updateObject(columnIndex, x, scale);
  }

  /**
   * Returns the SQL cursor name used in positioned updates; drivers without that support throw
   * SQLException.
   */
  public String getCursorName() throws SQLException {
    return m_resultSet.getCursorName();
  }

  public String getString(int columnIndex) throws SQLException {
    return m_resultSet.getString(columnIndex);
  }

  public void updateString(int columnIndex, String x) throws SQLException {
    m_resultSet.updateString(columnIndex, x);
  }

  /**
   * Name-based overloads match the label without regard to case; when several columns share a
   * label, the first match is used.
   */
  public byte getByte(String columnName) throws SQLException {
    return m_resultSet.getByte(columnName);
  }

  /**
   * Name-based form of getDouble(int), with the same conversion of SQL NULL to null.
   */
  public Double getDouble(String columnName) throws SQLException {
    Double temp = new Double(m_resultSet.getDouble(columnName));
    if(m_resultSet.wasNull())
    {
      return null;
    }
    else
    {
      return temp;
    }    
  }

  public float getFloat(String columnName) throws SQLException {
    return m_resultSet.getFloat(columnName);
  }

  /**
   * Turns a label into the 1-based index that the index overloads expect; an unknown label throws
   * SQLException.
   */
  public int findColumn(String columnName) throws SQLException {
    return m_resultSet.findColumn(columnName);
  }

  public int getInt(String columnName) throws SQLException {
    return m_resultSet.getInt(columnName);
  }

  /**
   * Name-based form of getLong(int): SQL NULL gives null, and a stored 0 gives Long 0.
   */
  public Long getLong(String columnName) throws SQLException {
    Long temp = new Long(m_resultSet.getLong(columnName));
    if(m_resultSet.wasNull())
    {
      return null;
    }
    else
    {
      return temp;
    }    
  }

  public short getShort(String columnName) throws SQLException {
    return m_resultSet.getShort(columnName);
  }

  public void updateNull(String columnName) throws SQLException {
    m_resultSet.updateNull(columnName);
  }

  public boolean getBoolean(String columnName) throws SQLException {
    return m_resultSet.getBoolean(columnName);
  }

  public byte[] getBytes(String columnName) throws SQLException {
    return m_resultSet.getBytes(columnName);
  }

  public void updateByte(String columnName, byte x) throws SQLException {
    m_resultSet.updateByte(columnName, x);
  }

  public void updateDouble(String columnName, double x) throws SQLException {
    m_resultSet.updateDouble(columnName, x);
  }

  public void updateFloat(String columnName, float x) throws SQLException {
    m_resultSet.updateFloat(columnName, x);
  }

  public void updateInt(String columnName, int x) throws SQLException {
    m_resultSet.updateInt(columnName, x);
  }

  public void updateLong(String columnName, long x) throws SQLException {
    m_resultSet.updateLong(columnName, x);
  }

  public void updateShort(String columnName, short x) throws SQLException {
    m_resultSet.updateShort(columnName, x);
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException {
    m_resultSet.updateBoolean(columnName, x);
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException {
    m_resultSet.updateBytes(columnName, x);
  }

  /**
   * Keeps the full precision of the column; the overload with scale sets the digits after the
   * decimal point.
   */
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return m_resultSet.getBigDecimal(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    return m_resultSet.getBigDecimal(columnIndex, scale);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    m_resultSet.updateBigDecimal(columnIndex, x);
  }

  /**
   * A value that is not a well-formed URL makes the driver throw SQLException.
   */
  public URL getURL(int columnIndex) throws SQLException {
    return m_resultSet.getURL(columnIndex);
  }

  public Array getArray(int columnIndex) throws SQLException {
    return m_resultSet.getArray(columnIndex);
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    m_resultSet.updateArray(columnIndex, x);
  }

  /**
   * Blob and Clob values remain valid only for the transaction in which they were read.
   */
  public Blob getBlob(int columnIndex) throws SQLException {
    return m_resultSet.getBlob(columnIndex);
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    m_resultSet.updateBlob(columnIndex, x);
  }

  public Clob getClob(int columnIndex) throws SQLException {
    return m_resultSet.getClob(columnIndex);
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    m_resultSet.updateClob(columnIndex, x);
  }

  public Date getDate(int columnIndex) throws SQLException {
    return m_resultSet.getDate(columnIndex);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    m_resultSet.updateDate(columnIndex, x);
  }

  public Ref getRef(int columnIndex) throws SQLException {
    return m_resultSet.getRef(columnIndex);
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException {
    m_resultSet.updateRef(columnIndex, x);
  }

  /**
   * Gives the column count, labels and SQL types, for example to map labels to indexes or to pick
   * a getter.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    return m_resultSet.getMetaData();
  }

  /**
   * Holds only warnings raised by calls on this ResultSet, not those of its Statement;
   * clearWarnings empties the chain.
   */
  public SQLWarning getWarnings() throws SQLException {
    return m_resultSet.getWarnings();
  }

  /**
   * Returns null when the ResultSet was not produced by a Statement, such as a database metadata
   * result.
   */
  public Statement getStatement() throws SQLException {
    return m_resultSet.getStatement();
  }

  public Time getTime(int columnIndex) throws SQLException {
    return m_resultSet.getTime(columnIndex);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException {
    m_resultSet.updateTime(columnIndex, x);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return m_resultSet.getTimestamp(columnIndex);
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    m_resultSet.updateTimestamp(columnIndex, x);
  }

  /**
   * Same rule as the index stream getters: read the stream fully before reading another column.
   */
  public InputStream getAsciiStream(String columnName) throws SQLException {
    return m_resultSet.getAsciiStream(columnName);
  }

  public InputStream getBinaryStream(String columnName) throws SQLException {
    return m_resultSet.getBinaryStream(columnName);
  }

  public InputStream getUnicodeStream(String columnName) throws SQLException {
    return m_resultSet.getUnicodeStream(columnName);
  }

  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
    m_resultSet.updateAsciiStream(columnName, x, length);
  }

  public void updateBinaryStream(String columnName, InputStream x, int length)
      throws SQLException 
  {
    m_resultSet.updateBinaryStream(columnName, x, length);
  }

  public Reader getCharacterStream(String columnName) throws SQLException {
    return m_resultSet.getCharacterStream(columnName);
  }

  public void updateCharacterStream(String columnName, Reader reader, int length)
      throws SQLException 
  {
    m_resultSet.updateCharacterStream(columnName, reader, length);
  }

  public Object getObject(String columnName) throws SQLException {
    return m_resultSet.getObject(columnName);
  }

  public void updateObject(String columnName, Object x) throws SQLException {
    m_resultSet.updateObject(columnName, x);
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException {
    m_resultSet.updateObject(columnName, x, scale);
  }

  /**
   * map gives the Java class to use for each SQL user-defined type name found in the column.
   */
  public Object getObject(int columnIndex, Map map) throws SQLException {
    return m_resultSet.getObject(columnIndex, map);
  }

  public String getString(String columnName) throws SQLException {
    return m_resultSet.getString(columnName);
  }

  public void updateString(String columnName, String x) throws SQLException {
    m_resultSet.updateString(columnName, x);
  }

  public BigDecimal getBigDecimal(String columnName) throws SQLException {
    return m_resultSet.getBigDecimal(columnName);
  }

  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
    return m_resultSet.getBigDecimal(columnName, scale);
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
    m_resultSet.updateBigDecimal(columnName, x);
  }

  public URL getURL(String columnName) throws SQLException {
    return m_resultSet.getURL(columnName);
  }

  public Array getArray(String columnName) throws SQLException {
    return m_resultSet.getArray(columnName);
  }

  public void updateArray(String columnName, Array x) throws SQLException {
    m_resultSet.updateArray(columnName, x);
  }

  public Blob getBlob(String columnName) throws SQLException {
    return m_resultSet.getBlob(columnName);
  }

  public void updateBlob(String columnName, Blob x) throws SQLException {
    m_resultSet.updateBlob(columnName, x);
  }

  public Clob getClob(String columnName) throws SQLException {
    return m_resultSet.getClob(columnName);
  }

  public void updateClob(String columnName, Clob x) throws SQLException {
    m_resultSet.updateClob(columnName, x);
  }

  public Date getDate(String columnName) throws SQLException {
    return m_resultSet.getDate(columnName);
  }

  public void updateDate(String columnName, Date x) throws SQLException {
    m_resultSet.updateDate(columnName, x);
  }

  /**
   * cal supplies the time zone used to build the value when the database stores none; without it
   * the JVM's default zone is used.
   */
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    return m_resultSet.getDate(columnIndex, cal);
  }

  public Ref getRef(String columnName) throws SQLException {
    return m_resultSet.getRef(columnName);
  }

  public void updateRef(String columnName, Ref x) throws SQLException {
    m_resultSet.updateRef(columnName, x);
  }

  public Time getTime(String columnName) throws SQLException {
    return m_resultSet.getTime(columnName);
  }

  public void updateTime(String columnName, Time x) throws SQLException {
    m_resultSet.updateTime(columnName, x);
  }

  /**
   * Same Calendar rule as getDate(int, Calendar), applied to a TIME column.
   */
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    return m_resultSet.getTime(columnIndex, cal);
  }

  public Timestamp getTimestamp(String columnName) throws SQLException {
    return m_resultSet.getTimestamp(columnName);
  }

  public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
    m_resultSet.updateTimestamp(columnName, x);
  }

  /**
   * Same Calendar rule, applied to a TIMESTAMP column by index.
   */
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return m_resultSet.getTimestamp(columnIndex, cal);
  }

  public Object getObject(String columnName, Map map) throws SQLException {
    return m_resultSet.getObject(columnName, map);
  }

  /**
   * Name-based forms with a Calendar follow the same time zone rule as the index forms.
   */
  public Date getDate(String columnName, Calendar cal) throws SQLException {
    return m_resultSet.getDate(columnName, cal);
  }

  public Time getTime(String columnName, Calendar cal) throws SQLException {
    return m_resultSet.getTime(columnName, cal);
  }

  /**
   * Last of the Calendar overloads; like every method here, it only forwards to the wrapped
   * ResultSet.
   */
  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
    return m_resultSet.getTimestamp(columnName, cal);
  }
}
