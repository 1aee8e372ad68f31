/*
 * Wraps the outcome of a DBStatement execution, either a JDBC ResultSet or an array of update
 * counts, and exposes cursor movement and typed column reads by 1-based index or by column name.
 * The result-set constructor caches column metadata and builds a name-to-index map, while the
 * update-count constructor leaves all column state empty. Every getter first checks hasMoreRows,
 * which next() refreshes from the ResultSet. close() releases the ResultSet and then calls back
 * into the owning DBStatement through resultClosed(). JDBC failures are turned into
 * DBLayerException by the DBMS-specific behavior, carrying the statement text and bind variables.
 */
package com.sydalia.db.dblayer;

import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.OutputStream;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class DBStatementRowSet implements RowSet {
// RowSet data:
    private ResultSet resultSet = null;
    /**
     * Null for query results; holds one count per batched row after a batch run, or a single count
     * for a non-query execution.
     */
    private int[] updateCounts = null;
    /**
     * Starts true for query results so the first next() reaches the ResultSet; stays false for
     * update-count rowsets, so next() returns false and getters throw at once.
     */
    boolean hasMoreRows = false;
    /**
     * Set by the first next() and never cleared; hasCurrentRow() pairs it with hasMoreRows to tell
     * whether the cursor sits on a valid row.
     */
    boolean hasCurrentRow = false;

// helper fields:
    private DBMSSpecificBehavior dbmsSpecific = null;
    private String stmtText = null;
    private Object[] bindVars = null;

    private ResultSetMetaData metaData = null;
    /**
     * Maps column name to its 1-based Integer index; with duplicate names the later column wins,
     * while columnNames still lists both.
     */
    private Map columnNamesMap = null;
    private String[] columnNames = null;
    private int colCnt = 0;
    /**
     * Starts as the execution time passed in and grows by the time spent in each next() call.
     */
    private long execDuration = 0;

    private Logger log = null;
    private DBStatement relatedStmt = null;
    boolean isClosed = false;

//
//  Constructors
//

    protected DBStatementRowSet(ResultSet rs, DBStatement stmt, Object[] bindVars, long execDuration) throws SQLException{
        resultSet = rs;
        metaData = rs.getMetaData();

        colCnt = metaData.getColumnCount();
        columnNamesMap = new HashMap();
        columnNames = new String[colCnt];
        // Metadata indexes are 1-based, so name i goes into columnNames[i - 1] but is stored in
        // the map as i.
        for (int i = 1; i <= colCnt; i++) {
            String name = metaData.getColumnName(i);
            columnNamesMap.put(name, new Integer(i));
            columnNames[i -1] = name;
        }

        hasMoreRows = true;
        dbmsSpecific = stmt.conn.specificImpl;
        stmtText = stmt.text;
        this.bindVars = bindVars;
        this.execDuration = execDuration;
        log = stmt.log;
        relatedStmt = stmt;
    }

    /**
     * No column metadata exists here, so colCnt stays 0 and hasMoreRows stays false.
     */
    protected DBStatementRowSet(int[] uc, DBStatement stmt, Object[] bindVars, long execDuration) {
        updateCounts = uc;

        dbmsSpecific = stmt.conn.specificImpl;
        stmtText = stmt.text;
        this.bindVars = bindVars;
        this.execDuration = execDuration;
        log = stmt.log;
        relatedStmt = stmt;
    }

//
//  General data
//

    public void setColumns(String[] columns) {
        // Renames the columns in place: the first colCnt entries of columns replace the metadata
        // names, and any extra entries are ignored.
        columnNamesMap.clear();
        for (int i = 0; i < colCnt; i++) {
            String name = columns[i];
            columnNamesMap.put(name, new Integer(i + 1));
            columnNames[i] = name;
        }
    }

    public String[] getColumns() {
        return columnNames;
    }

    public int[] getUpdateCounts() {
        return updateCounts;
    }

    public int getUpdateCount() {
        // Returns -2 when there are no counts, as for a query result or an empty batch; otherwise
        // only the first count, which for a batch is the first row's.
        if ((updateCounts == null) || (updateCounts.length == 0)) return -2;
        return updateCounts[0];
    }

//
//  Cursoring
//

    public boolean next() throws DBLayerException {
        try {
            // Once the cursor has run out, the ResultSet is not touched again, so repeated calls
            // keep returning false.
            if (!hasMoreRows)
                return false;

            long start = System.currentTimeMillis();
            hasMoreRows = resultSet.next();
            execDuration += System.currentTimeMillis() - start;
            // Set even when the ResultSet reports no row; hasCurrentRow() still returns false
            // because hasMoreRows is then false.
            hasCurrentRow = true;
            return hasMoreRows;
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to advance database cursor",
                t, stmtText, bindVars);
        }
    }

    public void close() throws DBLayerException {
        try {
            // Only query results own a ResultSet; nulling it keeps a second close() from closing
            // it again.
            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
                hasMoreRows = false;
            }

            isClosed = true;
            // Lets the statement close itself if closeWhenResultUsed() was requested on it.
            relatedStmt.resultClosed();
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to close database cursor",
                t, stmtText, bindVars);
        }
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean hasCurrentRow() {
        return hasMoreRows && hasCurrentRow;
    }

//
//  Get methods
//

    public Object get(int n) throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");

        try {
            // The JDBC column type selects the Java wrapper: integer types give Long, floating
            // types give Double, date and time types give Timestamp, and all other types give
            // String.
            int rowType = metaData.getColumnType(n);
            Object val = null;
            switch (rowType) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                val = new Long(resultSet.getLong(n));
                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
                // Scale 0 with at most 9 digits is read as Long; for example NUMERIC(9,0) gives
                // Long, while NUMERIC(10,0) or NUMERIC(9,2) gives Double.
                if ((metaData.getScale(n) == 0) && (metaData.getPrecision(n) <= 9))
                     val = new Long(resultSet.getLong(n));
                else
                     val = new Double(resultSet.getDouble(n));

                break;

            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                val = new Double(resultSet.getDouble(n));
                break;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                val = resultSet.getTimestamp(n);
                break;

            default:
                val = resultSet.getString(n);
                break;
            }

            // wasNull() is checked after the read because numeric getters return 0 for SQL NULL;
            // this turns NULL into null instead of 0.
            if (!resultSet.wasNull())
                return val;
            else
                return null;
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to get field value.", t, stmtText, bindVars);
        }
    }

    public Object get(String colName) throws DBLayerException {
        // Exact lookup against the names taken from metadata or set by setColumns; an unknown name
        // raises a DBLayerException carrying the statement context.
        Integer idx = (Integer)columnNamesMap.get(colName);
        if (idx == null)
            throw new DBLayerException("Column name " + colName + " not found", null, stmtText, bindVars);

        return get(idx.intValue());
    }

    public String getString(int n) throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");

        try {
            String strVal = null;
            int rowType = metaData.getColumnType(n);
            // Date and time columns are read through getDate and formatted with PsDateFormat; SQL
            // NULL becomes null. Other types use the driver's string form.
            if ((rowType == Types.TIME) || (rowType == Types.DATE) || (rowType == Types.TIMESTAMP)) {
                Date date = resultSet.getDate(n);
                strVal = (date == null) ? null : PsDateFormat.format(date);
            } else
                strVal = resultSet.getString(n);

            return strVal;
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to get field value.", t, stmtText, bindVars);
        }
    }

    public String getString(String colName) throws DBLayerException {
        Integer idx = (Integer)columnNamesMap.get(colName);
        if (idx == null)
            throw new DBLayerException("Column name " + colName + " not found", null, stmtText, bindVars);

        return getString(idx.intValue());
    }

    public int getInt(int n) throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");
        try {
            // Unlike get(int), the primitive getters do not check wasNull, so SQL NULL comes back
            // as the driver's default, 0 under JDBC.
            return resultSet.getInt(n);
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to get field value.", t, stmtText, bindVars);
        }
    }

    public int getInt(String colName) throws DBLayerException {
        Integer idx = (Integer)columnNamesMap.get(colName);
        if (idx == null)
            throw new DBLayerException("Column name " + colName + " not found", null, stmtText, bindVars);

        return getInt(idx.intValue());
    }

    public long getLong(int n) throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");
        try {
            return resultSet.getLong(n);
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to get field value.", t, stmtText, bindVars);
        }
    }

    public long getLong(String colName) throws DBLayerException {
        Integer idx = (Integer)columnNamesMap.get(colName);
        if (idx == null)
            throw new DBLayerException("Column name " + colName + " not found", null, stmtText, bindVars);

        return getLong(idx.intValue());
    }

    public float getFloat(int n) throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");
        try {
            return resultSet.getFloat(n);
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to get field value.", t, stmtText, bindVars);
        }
    }

    public float getFloat(String colName) throws DBLayerException {
        Integer idx = (Integer)columnNamesMap.get(colName);
        if (idx == null)
            throw new DBLayerException("Column name " + colName + " not found", null, stmtText, bindVars);

        return getFloat(idx.intValue());
    }

    public double getDouble(int i) throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");
        try {
            return resultSet.getDouble(i);
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to get field value.", t, stmtText, bindVars);
        }
    }

    public double getDouble(String colName) throws DBLayerException {
        Integer idx = (Integer)columnNamesMap.get(colName);
        if (idx == null)
            throw new DBLayerException("Column name " + colName + " not found", null, stmtText, bindVars);

        return getDouble(idx.intValue());
    }

    public byte getByte(int i) throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");
        try {
            return resultSet.getByte(i);
        } catch (Throwable t) {
            throw dbmsSpecific.createDBLayerException("Failed to get field value.", t, stmtText, bindVars);
        }
    }

    public byte getByte(String colName) throws DBLayerException {
        Integer idx = (Integer)columnNamesMap.get(colName);
        if (idx == null)
            throw new DBLayerException("Column name " + colName + " not found", null, stmtText, bindVars);

        return getByte(idx.intValue());
    }

//
//  Convenience methods
//

    public Object[] getRow() throws DBLayerException {
        if (!hasMoreRows)
            throw new DBLayerException("No more data available.");

        // Values are built through get(int), so they follow the same type mapping and NULL
        // handling.
        Object[] row = new Object[colCnt];
        for (int i = 1; i <= colCnt; i++)
            row[i - 1] = get(i);

        return row;
    }

    public List getRows(int rowNum) throws DBLayerException {
        ArrayList rows = new ArrayList();
        // Each update count comes first as its own single-element Long row, ahead of any data
        // rows.
        if (updateCounts != null)
            for (int i = 0; i < updateCounts.length; i++) {
                Object[] row = new Object[1];
                row[0] = new Long(updateCounts[i]);
                rows.add(row);
            }

        boolean first = true;
        // rowNum 0 means all remaining rows. With the cursor already on a row and rowNum 2, the
        // current row and the following one are returned; on an update-count rowset next() is
        // false, so only the count rows are returned.
        for (int i = 0; (i < rowNum) || (rowNum == 0); i++, first = false) {
            // on the first pass, use the current row if the cursor is already on one
            if (first && hasCurrentRow()) {
            } else if (!next())
                break;

            rows.add(getRow());
        }
        return rows;
    }

//
//  General methods
//
    public long getDuration() {
        return execDuration;
    }

    public int printXML(OutputStream out, int maxRows, int skipRows, int firstRowNum)
        throws DBLayerException {
        // A new RowSetToXML is built on each call and reads this rowset through its cursor, so
        // rows it consumes are no longer available here.
        return (new RowSetToXML(this)).printXML(out, maxRows, skipRows, firstRowNum);
    }

    public int toXML(Element parentEl, int maxRows, int skipRows, int firstRowNum)
        throws DBLayerException {
        return (new RowSetToXML(this)).toXML(parentEl, maxRows, skipRows, firstRowNum);
    }
}
