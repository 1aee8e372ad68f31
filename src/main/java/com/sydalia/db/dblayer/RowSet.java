package com.sydalia.db.dblayer;

import java.io.OutputStream;
import java.util.List;

import org.jdom.Element;

/**
 * Result of a statement execution: either a cursor over the returned rows or the update counts
 * of the executed statements. Columns are numbered from 1, as in JDBC.
 */
public interface RowSet {

//
//  General data
//

    /**
     * Replaces the names of the result columns.
     * @param columns new column names, in column order.
     */
    public void setColumns(String[] columns);

    /**
     * @return names of the result columns, in column order.
     */
    public String[] getColumns();

    /**
     * @return update counts of the execution, or null if the result consists of rows.
     */
    public int[] getUpdateCounts();

    /**
     * @return the first update count, or -2 if the result consists of rows.
     */
    public int getUpdateCount();

//
//  Cursoring
//

    /**
     * Moves the cursor to the next row.
     * @return false when there are no more rows.
     * @exception DBLayerException is thrown when the cursor cannot be advanced.
     */
    public boolean next() throws DBLayerException;

    /**
     * Closes the cursor.
     * @exception DBLayerException is thrown when the cursor cannot be closed.
     */
    public void close() throws DBLayerException;

    public boolean isClosed();

    /**
     * @return true if the cursor is positioned on a row.
     */
    public boolean hasCurrentRow();

//
//  Get methods
//

    public Object get(int n) throws DBLayerException;

    public Object get(String colName) throws DBLayerException;

    public String getString(int n) throws DBLayerException;

    public String getString(String colName) throws DBLayerException;

    public int getInt(int n) throws DBLayerException;

    public int getInt(String colName) throws DBLayerException;

    public long getLong(int n) throws DBLayerException;

    public long getLong(String colName) throws DBLayerException;

    public float getFloat(int n) throws DBLayerException;

    public float getFloat(String colName) throws DBLayerException;

    public double getDouble(int i) throws DBLayerException;

    public double getDouble(String colName) throws DBLayerException;

    public byte getByte(int i) throws DBLayerException;

    public byte getByte(String colName) throws DBLayerException;

//
//  Convenience methods
//

    /**
     * @return values of the current row, one element per column.
     */
    public Object[] getRow() throws DBLayerException;

    /**
     * Reads rows starting with the current one (if the cursor is positioned on a row).
     * @param rowNum maximal number of rows to read; 0 means all remaining rows.
     * @return list of Object[] rows.
     */
    public List getRows(int rowNum) throws DBLayerException;

//
//  General methods
//

    /**
     * @return time in milliseconds spent executing the statement and fetching the rows.
     */
    public long getDuration();

    /**
     * Writes the rows of the result as XML "row" elements into the stream.
     * @param out output stream.
     * @param maxRows maximal number of rows to write; 0 means all rows.
     * @param skipRows number of rows to skip before writing.
     * @param firstRowNum row number given to the first written row.
     * @return number of rows written.
     */
    public int printXML(OutputStream out, int maxRows, int skipRows, int firstRowNum)
        throws DBLayerException;

    /**
     * Adds the rows of the result as XML "row" elements to the given element.
     * @param parentEl element the rows are added to.
     * @param maxRows maximal number of rows to add; 0 means all rows.
     * @param skipRows number of rows to skip before adding.
     * @param firstRowNum row number given to the first added row.
     * @return number of rows added.
     */
    public int toXML(Element parentEl, int maxRows, int skipRows, int firstRowNum)
        throws DBLayerException;
}
