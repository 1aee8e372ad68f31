package com.sydalia.db.dblayer;

import com.sydalia.shared.util.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Basic database statement wrapper around a JDBC Statement or PreparedStatement,
 * with support for batching, bind variables and query timeouts.
 */
public class DBStatement {
    protected DBConnection conn = null;
    protected String id = null;
    protected String text = null;
    protected Logger log = null;

    protected Statement stmt = null;                // program statement
    protected PreparedStatement pstmt = null;       // program prepared statement

    protected RowSet lastRS = null;                 // cursor associated with the statement

    protected int maxBatchSize = 0;                 // maximum batch size. 0 means unlimited
    protected int currentBatchSize = 0;             // current batch size
    protected boolean addBatchCalled = false;       // was a batch-adding method called since the last execution
    protected int[] bindVarsOrder = null;

    protected boolean closeWhenResultUsed = false;

    protected int timeout = 0;
    private boolean isTOSet = false;

    /**
     * Creates the new DBStatement.
     * @param conn DBConnection that created the DBStatemnt.
     * @param id identifier of the statements. If null, the identifier will be the
     * hashcode of this instance.
     * @param text text of the statement.
     * @param bindVarsOrder order of the binding variables. if not null,
     * the order of the binding variables may differ from the default (insert order).
     * Each element is the 1-based index into the bind variables array.
     * If the order is supposed to be the same as the insert order, the parameter
     * should be null.
     */
    protected DBStatement(DBConnection conn, String id, String text, int[] bindVarsOrder) {
        this.conn = conn;
        if (id == null)
            this.id = Integer.toString(hashCode());
        else
            this.id = id;

        this.text = text;
        log = conn.log;

        this.bindVarsOrder = bindVarsOrder;
    }

    /**
     * Closes the statement (program resources, DB cursor, etc).
     */
    public void close() {
        if (conn == null)
            return;
        try {
            conn.close(id);
        } catch (Throwable t) {
            log.warning("5500203", null, new Object[]{id}, t);
            closeStmt(true);
        }
        conn = null;
    }

    /**
     * The statement should be closed when the cursor associated with it is closed.
     */
    public void closeWhenResultUsed() {
        closeWhenResultUsed = true;
    }

    /**
     * Checks if the statement is still valid (it wasn't closed yet).
     * @return true if the statement is still valid.
     */
    public boolean isValid() {
        return conn != null;
    }

    /**
     * Sets maximum batch size for the statement. The default value is 0
     * which means infinity.
     * @param maxSize If the value is negative, infinity (0) is used as the batch
     * size.
     */
    public void setBatchSize(int maxSize) {
        maxBatchSize = maxSize < 0 ? 0 : maxSize;
    }

    /**
     * This method sets query timeout for the particular query. If this
     * method wasn't called for the statement, the connection's timeout is used.
     * @param seconds timout in seconds.
     */
    public void setQueryTimeout(int seconds) {
        timeout = seconds;
        isTOSet = true;
    }

    /**
     * Executes the statement and returns RowSet as the result.
     * If there are any data that were added by addBatch method were not
     * used by the execution, it will be used here. The cursor associated with the
     * statement is not closed by the method. The cursor will be closed when
     * another execution is performed on the statement or when the statement is
     * closed.
     * @return RowSet associated with the result of the execution
     * @exception DBLayerException is thrown when error occurred.
     */
    public RowSet execute() throws DBLayerException {
        try {
            // A pending batch, or an addBatch call since the last run, sends this call down the
            // prepared path; mixing it with plain execute(sql) on the same instance fails in
            // prepareExecution.
            boolean isBatch = (currentBatchSize > 0) || addBatchCalled;

            prepareExecution(isBatch);

            if (isBatch) {
                addBatchCalled = false;
                if (currentBatchSize > 0) {
                    currentBatchSize = 0;
                    if (isTOSet)
                        stmt.setQueryTimeout(timeout);
                    else
                        stmt.setQueryTimeout(conn.timeout);
                    long start = System.currentTimeMillis();
                    int[] updCnts = pstmt.executeBatch();
                    // The row set reports the update counts of the whole batch, and its duration
                    // covers only executeBatch.
                    lastRS = new DBStatementRowSet(updCnts, this, null, System.currentTimeMillis() - start);
                } else {
                    // A batch method ran but queued no rows (e.g. an empty list), so an empty
                    // result is returned without touching the database.
                    lastRS = new DBStatementRowSet((int[])null, this, null, 0);
                }
                return lastRS;
            } else {
                // The timeout set here is re-applied on every execution, so a later
                // setQueryTimeout call takes effect on the next run. The batch branch above sets
                // it the same way.
                if (isTOSet)
                    stmt.setQueryTimeout(timeout);
                else
                    stmt.setQueryTimeout(conn.timeout);

                long start = System.currentTimeMillis();
                // execute(sql) returns false for updates and DDL; the single update count then
                // becomes the row set's only count.
                if (stmt.execute(text))
                    lastRS = new DBStatementRowSet(stmt.getResultSet(), this, null, System.currentTimeMillis() - start);
                else
                    lastRS = new DBStatementRowSet(new int[]{stmt.getUpdateCount()}, this, null, System.currentTimeMillis() - start);
            }
        } catch (DBLayerException e) {
            throw e;
        } catch (Throwable t) {
            throw conn.specificImpl.createDBLayerException(null, t, text, null);
        }
        return lastRS;
    }

    /**
     * Executes the statement after binding it with provided parameters.
     * @param bindVars array of values which describes the statement
     * parameters.
     * @return RowSet associated with the result of the execution
     * @exception DBLayerException is thrown when error occurred.
     */
    public RowSet execute(Object[] bindVars) throws DBLayerException {
        try {
            // Always prepared, even if bindVars is null, so the same instance cannot later run
            // execute().
            prepareExecution(true);

            if (isTOSet)
                stmt.setQueryTimeout(timeout);
            else
                stmt.setQueryTimeout(conn.timeout);

            setBindVars(bindVars);
            long start = System.currentTimeMillis();
            if (pstmt.execute())
                lastRS = new DBStatementRowSet(pstmt.getResultSet(), this, bindVars, System.currentTimeMillis() - start);
            else
                lastRS = new DBStatementRowSet(new int[]{pstmt.getUpdateCount()}, this, bindVars, System.currentTimeMillis() - start);

        } catch (DBLayerException e) {
            throw e;
        } catch (Throwable t) {
            throw conn.specificImpl.createDBLayerException(null, t, text, bindVars);
        }
        return lastRS;
    }

    /**
     * Add data to the batched statement. The statement will be batch executed
     * whenever the number of batched rows is equal to the
     * maxBatchSize, or when the execute method is called.
     * @param bindVars binding variables
     * @exception DBLayerException is thrown in case of failure to add the data
     * to the batch.
     */
    public void addBatch(Object[] bindVars) throws DBLayerException {
        try {
            prepareExecution(true);
            addVarsToBatch(bindVars);
        } catch (DBLayerException e) {
            throw e;
        } catch (Throwable t) {
            throw conn.specificImpl.createDBLayerException("Cannot add to the statement batch.", t, text, bindVars);
        }
    }

    /**
     * Add data to the batched statement. The statement will be batch executed
     * whenever the number of batched rows is equal to the
     * maxBatchSize, or when the execute method is called.
     * @param bindVars List populated with binding variable arrays.
     * @exception DBLayerException is thrown in case of failure to add the data
     * to the batch.
     */
    public void addBatch(List bindVars) throws DBLayerException {
        try {
            prepareExecution(true);
            // The flag is set before any row is added, so an empty list still makes the next
            // execute() take the batch branch.
            addBatchCalled = true;
            for (Iterator i = bindVars.iterator(); i.hasNext();)
                addVarsToBatch((Object[])i.next());
        } catch (DBLayerException e) {
            throw e;
        } catch (Throwable t) {
            throw conn.specificImpl.createDBLayerException("Cannot add to the statement batch.", t, text, null);
        }
    }

    /**
     * Add data to the batched statement. The statement will be batch executed
     * whenever the number of batched rows is equal to the
     * maxBatchSize, or when the execute method is called.
     * @param bindVars RowSet populated with binding variables. If it is positioned
     * on a row, that row is used first.
     * @param n indicates how many rows from the rowset should be added
     * to the batch. 0 means all remaining rows.
     * @exception DBLayerException is thrown in case of failure to add the data
     * to the batch.
     */
    public void addBatch(RowSet bindVars, int n) throws DBLayerException {
        try {
            prepareExecution(true);
            addBatchCalled = true;
            boolean first = true;
            // n == 0 means no row limit. On the first pass a row the cursor already sits on is
            // used instead of advancing, so that row is not skipped.
            for (int rowsCnt = 0; ((rowsCnt < n) || (n == 0))
                    && ((first && bindVars.hasCurrentRow()) || bindVars.next()); rowsCnt++) {
                first = false;
                addVarsToBatch(bindVars.getRow());
            }
        } catch (DBLayerException e) {
            throw e;
        } catch (Throwable t) {
            throw conn.specificImpl.createDBLayerException("Cannot add to the statement batch.", t, text, null);
        }
    }

    /**
     * Each "row" child becomes one bind array, its child texts taken in document order; every
     * value is bound as a String.
     */
    public void addBatch(Element rowset) throws DBLayerException {
        Object[] bindVars = null;
        // Set before the loop so that a rowset with no rows still counts as a batch call.
        addBatchCalled = true;
        for (Iterator rowsItr = rowset.getChildren("row").iterator(); rowsItr.hasNext();) {
            Element row = (Element)rowsItr.next();
            Iterator varsItr = row.getChildren().iterator();
            bindVars = new Object[row.getChildren().size()];
            for (int i = 0; i < bindVars.length; i++)
                bindVars[i] = ((Element)varsItr.next()).getText();
            addBatch(bindVars);
        }
    }

    /**
     * Closes the cursor and the statement.
     * @param invalidate if true the instance is invalidated before the statement
     * is closed.
     */
    protected void closeStmt(boolean invalidate) {
        // Clearing conn first makes isValid() false even if closing the cursor or statement below
        // throws.
        if (invalidate)
            conn = null;
        try {
            if ((lastRS != null) && !lastRS.isClosed())
                lastRS.close();
        } catch (Throwable t) {
            log.warning("5500204", null, new Object[]{id}, t);
        }
        try {
            if (stmt != null)
                stmt.close();
        } catch (Throwable t) {
            log.warning("5500203", null, new Object[]{id}, t);
        }

        lastRS = null;
        stmt = null;
    }

    /**
     * With bindVarsOrder, parameter i takes bindVars[bindVarsOrder[i-1]-1]. For example, order
     * {2,1} binds bindVars[1] to parameter 1 and bindVars[0] to parameter 2. The order array's
     * length sets the parameter count, and an index outside bindVars throws.
     */
    protected void setBindVars(Object[] bindVars) throws SQLException {
        // A null array binds nothing, so any parameters keep whatever was set before.
        if (bindVars != null) {
            if (bindVarsOrder != null)
                for (int i = 1; i <= bindVarsOrder.length; i++)
                    pstmt.setObject(i, bindVars[bindVarsOrder[i - 1] - 1]);
            else
                for (int i = 1; i <= bindVars.length; i++)
                    pstmt.setObject(i, bindVars[i - 1]);
        }
    }

    protected void addVarsToBatch(Object[] bindVars) throws DBLayerException {
        // A full batch is flushed before the new row is added, so at most maxBatchSize rows are
        // ever queued. The flush result replaces lastRS and its update counts are not kept.
        if ((maxBatchSize != 0) && (currentBatchSize == maxBatchSize))
            execute();

        try {
            setBindVars(bindVars);
            pstmt.addBatch();

            currentBatchSize++;
        } catch (Throwable t) {
            throw conn.specificImpl.createDBLayerException("Cannot add to the statement batch.", t, text, bindVars);
        }
    }

    /**
     * Creates the JDBC statement lazily on first use and closes the previous cursor on every later
     * use. The first call fixes whether this instance is prepared or plain.
     */
    protected void prepareExecution(boolean isPrepared) throws DBLayerException, SQLException {
        if (!isValid())
            throw new DBLayerException("Statement " + id + " is already closed.");

        if (stmt != null) {
            if (lastRS != null) {
                // Only one open cursor is kept per statement, so starting a new execution
                // invalidates the previous RowSet.
                lastRS.close();
                lastRS = null;
            }

            // stmt should be used either as a prepared statement or with execute(sql),
            // never both on the same DBStatement instance.
            if ((isPrepared && (pstmt == null))
             || (!isPrepared && (pstmt != null)))
                throw new DBLayerException("Incorrect statment usage.");
        } else {
            if (isPrepared) {
                stmt = conn.getJDBCConnection().prepareStatement(text);
                pstmt = (PreparedStatement)stmt;
            } else {
                stmt = conn.getJDBCConnection().createStatement();
                pstmt = null;
            }
        }
    }

    /**
     * Called by the row set when it closes. With closeWhenResultUsed set, closing the cursor also
     * closes this statement.
     */
    protected void resultClosed() {
        if (closeWhenResultUsed)
            close();
    }
}
