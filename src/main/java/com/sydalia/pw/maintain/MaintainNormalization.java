/*
 * Removes rows from normalized tables that no referencing column still uses. It runs over the
 * normalized tables listed by the DDML reader and processes only those whose clean flag is set.
 * For each one, it copies every distinct referencing value into one temporary table, deletes the
 * normalized rows whose positive ID is not in it, then empties it for the next table. The
 * temporary table is created once before the loop and dropped after it, and the connection is
 * committed at the end. Each table gets its own job history, and a failing step marks that job
 * failed and moves on to the next table.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.normalize.NormalizedCache;
import com.sydalia.shared.dbms.utils.DeleteChunk;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.NormalizedTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MaintainNormalization {

    private ConnectionManager m_cm = null;
    private Connection m_con = null;
    private JobGroup m_jobGroup = null;
    /**
     * Job history of the table being processed; reportNormalizationError writes failures to it, so
     * after the loop it still points at the last table's job.
     */
    private JobHistory m_jh = null;
    /**
     * Stays -1 unless a failure is written to a job history, in which case it holds that job's id;
     * performNormalizationMaintain returns it.
     */
    private long jobHistoryId = -1;

    public MaintainNormalization(ConnectionManager cm, Connection con, JobGroup jobGroup) {
        m_con = con;
        m_jobGroup = jobGroup;
        m_cm = cm;
    }

    protected long performNormalizationMaintain() {
        ((ConnectionTimestamp) m_con).setActivatePres(true);
        String normTableName;
        String normTableShort;
        Statement stmt = null;
        try {
            stmt = m_con.createStatement();
            // 1. retrieve all normalized table columns from DDML
            DdmlFilesReader ddml = DdmlFilesReader.getInstance("pw");
            HashMap<String,ArrayList<Object[]>> tableColumns = ddml.getNormalizedTablesColumns();
            Iterator<String> keys = tableColumns.keySet().iterator();

            // A null name means creation failed and was already reported; the early return still
            // runs the finally block's close and commit.
            String tmpTableName = createTemporaryTable(stmt);
            if (tmpTableName == null) {
                return jobHistoryId;
            }
            while (keys.hasNext()) {
                normTableName = keys.next();
                NormalizedTable normTable = (NormalizedTable) ddml.getTable(normTableName, false);
                // Tables missing from the DDML or not flagged for cleaning are skipped without
                // creating a job history.
                if (normTable == null || !normTable.getCleanFlag()) {
                    continue;
                }
                Maintain.logger.fine("performing normalization maintenance on normalized table: " + normTableName);
                normTableShort = normTable.getShortcut();
                m_jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, normTableName, "NORMALIZE");
                // 2. populate global temporary table with ID coulmns from all external tables having normTable
                if (!populateTempTable(stmt, tableColumns, normTableName, tmpTableName)) {
                    // The job was already marked failed by populateTempTable, and finishJob is not
                    // called for it.
                    continue;
                }
                // 3. Searching de normalize table for unreferenced records.
                NormalizedCache nc = NormalizedCache.getCacheIfExists(normTable);
                if (nc != null) {
                	// The cache stays flagged as refreshing while rows are deleted, and it is
                	// refreshed whether the delete succeeds or fails.
                	nc.setRefreashing(true);
                }
                if (!deleteUnreferencedRecords(m_con, m_cm.getPoolType("pw"), normTableName, normTableShort, tmpTableName)) {
                	if (nc != null) {
                		nc.refresh();
                	}
                	continue;
                } else {
                    if (nc != null) {
                    	nc.refresh();
                    }
                }
                // Reached only when both the populate and the delete steps succeed.
                m_jh.finishJob();
                
            }
            // drop global temporary table
            dropTempTable(stmt, tmpTableName);
        } catch (Throwable t) {
            // Any Throwable stops the remaining tables and skips dropping the temporary table. The
            // failure goes to the current job, or to a new "MANAGER" job if no table had started
            // yet.
            Maintain.logger.log(Level.SEVERE, "2000302", null, null, t);
            try {
                if (m_jh != null) {
                    m_jh.updateJobFailed(t.getMessage());
                    jobHistoryId = m_jh.getJobId();
                } else {
                    try {
                        JobHistory jh1 = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "MANAGER", "NORMALIZE");
                        jh1.updateJobFailed(t.getMessage());
                        jobHistoryId = jh1.getJobId();
                    } catch (Exception ex1) {
                    }
                }
            } catch (Exception ex2) {
            }
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                // Commit is tried even after a failure, so deletes that already finished are kept;
                // errors here are swallowed.
                m_con.commit();
            } catch (Exception ex) {
            }
        }
        return jobHistoryId;
    }

    // drop the temporary table
    private boolean dropTempTable(Statement stmt, String tempTableName) {
        try {
            String poolType = ((ConnectionTimestamp) m_con).getPoolType();
            // Oracle will not drop a global temporary table while a session still holds rows in it
            // (ON COMMIT PRESERVE ROWS), so it is truncated first.
            if (poolType.equalsIgnoreCase("oracle")) {
                stmt.executeUpdate("TRUNCATE TABLE " + tempTableName);
            }
            Maintain.logger.fine("Dropping table " + tempTableName);
            stmt.executeUpdate("DROP TABLE " + tempTableName);
        } catch (SQLException e) {
            Maintain.logger.warning("2000344", null, new Object[]{tempTableName}, e);
            // insert job to job_history table that normalization is failed
            reportNormalizationError(e.getMessage());
            // The caller ignores this result; the failure is visible only through the log and the
            // job history.
            return false;
        }
        return true;
    }

    /**
     * Deletes all records that don't appear in any external table having normTableName.
     * @param tempTableName temporary table (session) name that contains all id-s
     * column values of all external table having normTableName.
     */
    private boolean deleteUnreferencedRecords(Connection con, String poolType, String normTableName, String normTableShort, String tempTableName) {
        String deleteStr = null;
        Statement stmt = null;
        try {
            // 1. delete unreferenced records in chunks using the condition:
            // [tab_shortcut]_ID > 0 AND NOT EXISTS (SELECT DISTINCT 1 FROM
            // [tmp_tab] where [tab_shortcut]_ID = ID)
            String whereClause = normTableShort + "_ID > 0 AND  " + " NOT EXISTS (SELECT DISTINCT 1 FROM " + tempTableName + " where " + normTableShort + "_ID = ID)";
            Maintain.logger.fine("about to delete table " + tempTableName);
            // Passes CUR_ID-style key column and a chunk size of 10000 to DeleteChunk.
            DeleteChunk.deleteInChunks(con, poolType, normTableName, whereClause, normTableShort + "_ID", 10000);
            stmt = con.createStatement();
            // Emptying the temporary table lets the next normalized table start with no IDs; this
            // is reached only after the delete succeeds.
            stmt.executeUpdate("TRUNCATE TABLE " + tempTableName);
        } catch (SQLException e) {
            Maintain.logger.log(Level.SEVERE, "2000305", null, new Object[]{normTableName, deleteStr}, e);
            // insert job to job_history table that normalization is failed
            reportNormalizationError(e.getMessage());
            return false;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException sqle) {
                }
            }
        }
        return true;
    }

    // mark the current job as failed
    private void reportNormalizationError(String msg) {
        // Does nothing when no table has started yet, for example when temporary table creation
        // fails before the loop.
        if (m_jh != null) {
            try {
                m_jh.updateJobFailed(msg);
            } catch (Exception e1) {
            }
            // The id is recorded even if marking the job failed threw.
            jobHistoryId = m_jh.getJobId();
        }
    }

    // populate tmp table with all ID's from external table of the current
    // normalized table
    private boolean populateTempTable(Statement stmt, HashMap<String, ArrayList<Object[]>> tableColumns, String normTableName, String tmpTableName) {
        String insertSqlStr;
        // Each entry is a [Table, Column] pair naming one referencing column. Because
        // normTableName comes from this map's own key set, the lookup returns a list.
        ArrayList<Object[]> vec = tableColumns.get(normTableName);
        for (int i = 0; i < vec.size(); ++i) {
            Table currTab = (Table) (vec.get(i))[0];
            Column currCol = (Column) (vec.get(i))[1];
            // For table ORDERS with column CUR_ID this gives "INSERT INTO tmp(ID) SELECT DISTINCT
            // CUR_ID ID FROM ORDERS". The same ID may come from several tables, which the NOT
            // EXISTS check tolerates.
            insertSqlStr = " INSERT INTO " + tmpTableName + "(ID) " + "SELECT DISTINCT " + currCol.getName() + " ID FROM " + currTab.getName();
            try {
                int num = stmt.executeUpdate(insertSqlStr);
                Maintain.logger.fine("Inserted " + num + " rows to tmp table: " + tmpTableName + " from: " + currTab.getName());
            } catch (SQLException e) {
                Maintain.logger.log(Level.SEVERE, "2000342", null, new Object[]{normTableName, insertSqlStr}, e);
                // insert job to job_history table that normalization is failed
                reportNormalizationError(e.getMessage());
                // Stops at the first failing insert; rows inserted before it stay in the temporary
                // table.
                return false;
            }
        }
        return true;
    }

    private String createTemporaryTable(Statement stmt) throws PssInternalException {
        String sqlStr;
        String poolType = ((ConnectionTimestamp) m_con).getPoolType();
        String poolVer = ((ConnectionTimestamp) m_con).getPoolVersion();
        String tmpTableName = generateTemporaryTableName(poolType, poolVer);
        try {
            if (poolType.equalsIgnoreCase("oracle")) {
                // Removes a table left by an earlier run on a thread with the same name; errors
                // are ignored because the table usually does not exist.
                stmt.executeUpdate("TRUNCATE TABLE " + tmpTableName);
            }
            stmt.executeUpdate("DROP TABLE " + tmpTableName);
        } catch (SQLException ex) {
            // exception while dropping. regulary in case that table didnt exists
        }
        // Create temporary table
        try {
            if (poolType.equalsIgnoreCase("oracle")) {
                // PRESERVE ROWS keeps the collected IDs across commits made in this session.
                sqlStr = "CREATE GLOBAL TEMPORARY TABLE " + tmpTableName + " (ID NUMBER(20)) ON COMMIT PRESERVE ROWS";
            } else {
                // On SQL Server the "#" name prefix makes this a session-local temporary table; on
                // HSQLDB it is a plain table.
                sqlStr = "CREATE TABLE " + tmpTableName + " (ID NUMERIC(20))";
            }
            stmt.executeUpdate(sqlStr);
            String idxName = "TMP_IDX_" + Math.abs((Thread.currentThread()).hashCode());
            stmt.executeUpdate("CREATE INDEX " + idxName + " ON " + tmpTableName + " (ID)");
        } catch (SQLException e) {
            Maintain.logger.log(Level.SEVERE, "2000303", null, null, e);
            // insert job to job_history table that normalization is failed
            reportNormalizationError(e.getMessage());
            // A null return makes performNormalizationMaintain stop before processing any table.
            return null;
        }
        return tmpTableName;
    }

    // this method creates and return a unique name for temporary table for
    // the current Thread that executes normalization.
    // ver - version of the DBMS
    // dbms - type of DBMS (e.g. oracle, mssql)
    public String generateTemporaryTableName(String dbms, String ver) throws PssInternalException {
        String tableName = null;
        // Hash -12345 gives "PW_TMP_MAINTAIN_A12345" and hash 4567 gives "PW_TMP_MAINTAIN_4567";
        // the "A" replaces the minus sign, which an unquoted identifier cannot contain. Threads
        // with equal hash codes get the same name.
        if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("hsql")) {
            // name of the GLOBAL TEMPORARY TABLE (on HSQLDB, of a plain table)
            int tableNum = (Thread.currentThread()).hashCode();
            String tableNumStr = null;
            if (tableNum < 0) {
                tableNum = Math.abs(tableNum);
                tableNumStr = "A" + String.valueOf(tableNum);
            } else {
                tableNumStr = String.valueOf(tableNum);
            }

            tableName = "PW_TMP_MAINTAIN_" + tableNumStr;
        } else if (dbms.equalsIgnoreCase("mssql")) {
            // name of the TEMPORARY TABLE
            tableName = "#PW_TMP_MAINTAIN_" + (Thread.currentThread()).hashCode();
        } else {
            // Any DBMS type other than oracle, hsql or mssql stops maintenance, since
            // createTemporaryTable lets this exception through.
            throw new InfraException(null, "Unsupported DBMS found: " + dbms);
        }
        return tableName;
    }


}
