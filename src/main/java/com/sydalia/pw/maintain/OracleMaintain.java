/*
 * Runs Oracle-specific maintenance jobs for the "pw" database: gathering optimizer statistics
 * through dbms_stats, rebuilding UNUSABLE indexes, recompiling INVALID views, keeping the
 * PS_PWPR_PARTITION_RANGE table in step with the real partitions, and dropping old job-history
 * partitions. Each job reads candidate objects from Oracle dictionary views such as
 * USER_TAB_PARTITIONS, USER_INDEXES and USER_OBJECTS. It then acts on one row at a time, records
 * the action as a JobHistory from the inherited job group, and commits per object, so a failure on
 * one object leaves the earlier results recorded. The connection is cast to ConnectionTimestamp to
 * decide whether the partition-aware paths apply. The statistics queries join against the range
 * table that fixPartitionRange maintains, so they only see partitions that have a range row.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.FreeTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.partition.NonStatTablePartitionHandler;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.partition.PartitionOracle;
import com.sydalia.shared.partition.SinglePartitionList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class for managing DB Maintain jobs using Oracle.
 * 
 */
public class OracleMaintain extends MaintainDB
{

    /**
     * A prepared statement to get all of the partition names of a data table.
     * This is used by deleteJobHistoryPartitionedData.
     */
    private static final String GET_PARTITIONS_TO_DELETE = "SELECT PARTITION_NAME " + "FROM USER_TAB_PARTITIONS " + "WHERE TABLE_NAME = ?";

    /**
     * Prefix of a partition name that precedes its timestamp part.
     */
    private static final String PARTITION_NAME_PREFIX_PATTERN = "XXXX_";

   /**
    * A query for Oracle to get the latest partition of each partitioned table,
    * excluding summary level 10 partitions.
    * 
    */
    private static final String GET_PARTITIONS_FOR_STATS_ESTIMATION =
        "SELECT DISTINCT TABLE_NAME, PWPR_PARTITION_NAME PARTITION_NAME "
        + "from (SELECT TABLE_NAME, MAX(PWPR_END_TIMESTAMP) END_TIMESTAMP "
        + "FROM USER_TAB_PARTITIONS, PS_PWPR_PARTITION_RANGE "
        + "WHERE TABLE_NAME = PWPR_TABLE_NAME "
        + "AND PARTITION_NAME = PWPR_PARTITION_NAME "
        + "AND PWPR_SUMMARY_LEVEL NOT IN (10) "
        + "GROUP BY TABLE_NAME) t2, "
        + "PS_PWPR_PARTITION_RANGE "
        + "WHERE t2.TABLE_NAME = PWPR_TABLE_NAME "
        + "AND t2.END_TIMESTAMP = PWPR_END_TIMESTAMP";
    
    /**
     * A query to Oracle to get the names of all summary level 10 partitions that were not analyzed yet
     * and started more than one day before the current date.
     * 
     */
    private static final String GET_DAILY_PARTITIONS_FOR_STATS_ESTIMATION =
        "SELECT DISTINCT TABLE_NAME, PARTITION_NAME "
        + "  FROM USER_TAB_PARTITIONS, PS_PWPR_PARTITION_RANGE "
        + " WHERE TABLE_NAME = PWPR_TABLE_NAME "
        + " AND PARTITION_NAME = PWPR_PARTITION_NAME "
        + " AND PWPR_SUMMARY_LEVEL = 10"
        + " AND LAST_ANALYZED IS NULL "
        + " AND PWPR_START_TIMESTAMP < SYSDATE - 1";

    /**
     * Both statistics passes bind this query with the partition name first and the table name
     * second. They use it to list the subpartitions of each partition, so that each subpartition
     * gets its own SUBPARTITION-granularity gather after the partition-level one.
     */
    private static final String GET_SUBPARTITIONS = 
        "SELECT SUBPARTITION_NAME FROM USER_TAB_SUBPARTITIONS WHERE PARTITION_NAME = ? AND TABLE_NAME = ?";  
   
    /**
     * Hands the connection and job group to MaintainDB, then fixes the session's numeric
     * characters so that '.' is the decimal separator and ',' the group separator. A failure here
     * is only logged, so the object is still built even if the session setting was not applied.
     */
    public OracleMaintain(Connection con, JobGroup jobGroup)
    {
        super(con, jobGroup);

        // Use '.' as the decimal separator for this session
        Statement stmt = null;
        try
        {
            stmt = con.createStatement();
            // ALTER SESSION affects only this connection's session, so the setting holds only for
            // work done through this connection.
            stmt.execute("alter session set NLS_NUMERIC_CHARACTERS =\'.,\'");
            stmt.close();
        }
        catch (SQLException sqle)
        {
            // The exception is logged and not rethrown. The statement is closed quietly, and any
            // error from that close is ignored.
            m_logger.log(Level.SEVERE, sqle.getMessage());
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Estimate all oracle statistics for each table.
     */
    @Override
    public void analayzeTables() throws SQLException, PssInternalException
    {
        // The pool's user name becomes the ownname argument of every dbms_stats call, so it must
        // own the tables named in the DDML files.
        String userName = ConnectionManager.getInstance().getPoolUserName("pw");

        // m_con must be a ConnectionTimestamp, or this cast throws ClassCastException. The flag
        // chooses between partition-level and whole-table statistics for the rest of the method.
        boolean isPartition = ((ConnectionTimestamp) m_con).isUsingPartitions();
        if (isPartition)
        {
            // Runs before the table loop, so the latest partitions of partitioned tables are
            // analyzed first. Any failures in that pass are logged and recorded there, and do not
            // stop the loop below.
            estimateStatisticsForPartition(m_con, userName);
        }

        DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
        // The table list comes from the DDML definitions of the "pw" pool, not from the data
        // dictionary, so tables without a definition are never visited here.
        Tables tables = dreader.getTables();

        // Tables are walked by index in the order the DDML reader returns them. Each one gets its
        // own gather and its own commit.
        for (int currentTable = 0; currentTable < tables.getTablesNumber(); currentTable++)
        {
            Table table = tables.getTable(currentTable);

            // do not estimate statistics for freeTable (table without ddml file)
            if (table instanceof FreeTable)
                continue;

            // In partitioned mode, a StatisticsTable only ever receives the partition-level
            // gathering from the earlier pass and never a full-table gather. Every other table,
            // and every table when partitions are off, gets computeStatisticsForTable.
            if (isPartition)
            {
                // statistics tables were already handled by their partitions
                if (!(table instanceof StatisticsTable))
                {
                    computeStatisticsForTable(table, userName);
                }
            }
            else
            {
                computeStatisticsForTable(table, userName);
            }
        }
    }

 
    /**
     * Specific to Oracle.
     * With partitions, estimates statistics for the not yet analyzed summary level 10 partitions.
     * Otherwise, estimates statistics only for the tables that are defined with "true" for
     * "analyze daily" in the relevant DDML file.
     * 
     */
    @Override
    public void analayzeDailyStatistics() throws SQLException, PssInternalException
    {
        // Same owner lookup as analayzeTables; the name is used as ownname in each gather call.
        String userName = ConnectionManager.getInstance().getPoolUserName(
                "pw");

        // The cast requires m_con to be a ConnectionTimestamp. Partitioned mode handles only
        // summary level 10 partitions and never consults the analyze-daily list.
        boolean isPartition = ((ConnectionTimestamp) m_con).isUsingPartitions();
        if (isPartition)
        {
            estimateStatisticsForDailyPartition(m_con, userName);
        }
        else
        {
            // Non-partitioned path: only the tables the DDML reader reports as analyze-daily are
            // gathered.
            DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
            Tables tabs = dreader.getTables();

            // For each listed table, a failed gather is logged and recorded, and the loop
            // continues. If the statement itself cannot be created, InfraException is thrown and
            // the remaining tables are skipped.
            ArrayList <Table> tables = tabs.getAnalyzeDailyTables();
            Iterator <Table> i = tables.iterator();

            Table table;
            while(i.hasNext())
            {
                table = i.next();
                computeStatisticsForTable(table, userName);
            }
        }
    }


    /**
     * Gathers statistics for a whole table with granularity ALL, cascading to its indexes, with
     * size-1 histograms on indexed columns and an automatic sample size. When addJob() is true, a
     * JobHistory wraps the call and is finished or failed afterwards. The connection is committed
     * on both outcomes so the job row persists. A failed gather is recorded rather than thrown.
     * Only failures outside the gather, such as creating the statement or closing it in the
     * failure path, become an InfraException.
     */
    @Override
    public void computeStatisticsForTable(Table table, String userName) throws PssInternalException
    {
        Statement stmt = null;
        try
        {
            String tableName = table.getName();
            // m_jh is refreshed only here. The later addJob() checks act on this same field, so
            // they rely on addJob() giving the same answer throughout one call.
            if (addJob())
                m_jh = m_jobGroup.getNewJobHistory(0, tableName, "ESTIMATE STATISTICS");
            // A new Statement is created per table and is closed on every path before the method
            // returns.
            stmt = m_con.createStatement();

            try
            {
                // Owner and table name are placed inside single-quoted PL/SQL literals. The JDBC
                // escape {CALL ...} lets the driver run the procedure through a plain Statement.
                stmt.execute("{CALL dbms_stats.gather_table_stats("
                            + "ownname=>'" + userName
                            + "', tabname=>'" + tableName
                            + "',method_opt => 'FOR ALL INDEXED COLUMNS SIZE 1', granularity => 'ALL', cascade=>TRUE,ESTIMATE_PERCENT => DBMS_STATS.AUTO_SAMPLE_SIZE "
                            + ")}");
                // The statement is closed before the job is finished. This means a failure in
                // finishJob is not caught by the inner catch and reaches the outer one, which
                // throws InfraException.
                stmt.close();
                if (addJob())
                    m_jh.finishJob();
                // Commits the finished job-history row.
                m_con.commit();
            }
            catch (SQLException sq)
            {
                // a failure on a single table is recorded in the job history and does not abort the call
                m_logger.log(Level.SEVERE,"2000312", null, new Object[]{tableName}, sq);
                // m_errorMsg is inherited state. Each failed table overwrites it, so after a loop
                // it holds only the most recent failure.
                m_errorMsg = "Estimate statistics for:" + tableName + " failed: " + sq.getMessage();
                if (addJob())
                    m_jh.updateJobFailed(m_errorMsg);
                // The commit also runs on failure, so the failed job record is saved before the
                // next table is tried.
                m_con.commit();
                stmt.close();
            }

        }
        catch (SQLException sqle)
        {
            m_logger.log(Level.SEVERE,"2000311", null, null, sqle);
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (Exception ex)
                {
                }
            }
            // Wraps the SQLException as InfraException. In analayzeTables this stops the loop, so
            // the remaining tables are not gathered.
            throw new InfraException(sqle, "compute failed");
        }
    }


    /**
     * Rebuilds indexes, index partitions and index subpartitions that are in UNUSABLE state.
     */
    @Override
    public synchronized void rebuildIndexes(Connection con, ConnectionManager cm, boolean rebuildJobs)
    {
        // In partitioned mode, every UNUSABLE index partition and subpartition is rebuilt through
        // the PartitionHandler of its table. Otherwise, every UNUSABLE index is rebuilt with ALTER
        // INDEX. When rebuildJobs is true, a further pass rebuilds non-partitioned UNUSABLE
        // indexes. Each object gets its own JobHistory. The method is synchronized, so concurrent
        // calls on one instance run one after another. It never throws: per-row SQLExceptions are
        // recorded, and anything else is logged by the outer catch, which ends all remaining
        // passes.
        String partitionName = null;
        String tableName = null;
        PartitionHandler ph = null;

        Statement stmt = null;
        Statement alterStmt = null;
        ResultSet rset = null;
        JobHistory jh = null;

        try
        {
            // Uses the con parameter, not m_con, both for the flag and for all statements in this
            // method. The parameter must therefore also be a ConnectionTimestamp.
            boolean isPartition = ((ConnectionTimestamp) con).isUsingPartitions();
            if (isPartition)
            {
                stmt = con.createStatement();
                // Column 3 tags the branch: 1 marks a subpartition row and 2 a partition row,
                // while column 1 holds the subpartition or partition name. For example, the row
                // (SUBP_A, T1, 1) later becomes ph.rebuildIndexes(con, null, "SUBP_A"). UNION ALL
                // keeps rows from both branches, even if the same name appears in each.
                rset = stmt
                        .executeQuery("select distinct ind.subpartition_name, "
                                + "ind2.table_name, 1 "
                                + "from user_ind_subpartitions ind , user_indexes "
                                + "ind2 "
                                + "where ind2.index_name = ind.index_name "
                                + "and ind.status = 'UNUSABLE' union all "
                                + "select distinct ind.partition_name, "
                                + "ind2.table_name, 2 "
                                + "from user_ind_partitions ind, user_indexes ind2 "
                                + "where ind2.index_name = ind.index_name "
                                + "and ind.status = 'UNUSABLE'");

                DdmlFilesReader dm = DdmlFilesReader
                        .getInstance("pw");
                // The pool type is passed to handlerFactory so that it returns the handler
                // matching this database type.
                String dbmsType = cm.getPoolType("pw");

                while (rset.next())
                {
                    try
                    {
                        // The job is created with "N/A" and given its real table name once the row
                        // has been read.
                        jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "N/A", "Rebuild indexes");
                        partitionName = rset.getString(1);
                        tableName = rset.getString(2);

                        // The DDML definition is looked up by the dictionary's table name, and the
                        // partition handler is built from that definition.
                        Table table = dm.getTable(tableName, true);
                        ph = PartitionHandler.handlerFactory(table, dbmsType);

                        // Selects which argument slot receives the name: the third for a
                        // subpartition and the second for a partition.
                        boolean isSub = (rset.getInt(3) == 1);

                        jh.setTableName(tableName);

                        boolean success = true;
                        if (isSub)
                        {
                            success = ph.rebuildIndexes(con, null, partitionName);
                        }
                        else
                        {
                            success = ph.rebuildIndexes(con, partitionName, null);
                        }

                        // Only the success branch commits. A false return marks the job failed
                        // without a commit in this branch.
                        if (success)
                        {
                            jh.setRowsProcessed(1);
                            jh
                                    .setErrorMessage("Rebuild indexes of table "
                                            + tableName + " on partition "
                                            + partitionName
                                            + " needed and completed");
                            jh.finishJob();
                            con.commit();
                        }
                        else
                        {
                            jh.updateJobFailed("Rebuild indexes of table "
                                    + tableName + " on partition "
                                    + partitionName + " failed");
                        }
                    }
                    catch (SQLException sqle2)
                    {
                        // A SQLException on one row is logged and recorded, and the loop moves to
                        // the next row. Any other exception type escapes to the outer catch and
                        // ends every remaining pass.
                        m_logger.log(Level.SEVERE,"2000314",null, new Object[]{tableName,partitionName}, sqle2);
                        if (jh != null)
                        {
                            jh.updateJobFailed("Rebuild indexes of table "
                                    + tableName + " on partition "
                                    + partitionName + " failed");
                        }
                    }
                }
                rset.close();
                stmt.close();

                // Nulling the closed resources stops the finally block from closing them a second
                // time. The finally then closes only whichever pair is open when a failure
                // happens.
                rset = null;
                stmt = null;
            }
            else
            {
                String indexName = null;

                stmt = con.createStatement();
                // Non-partitioned path: one rebuild per index reported with STATUS 'UNUSABLE'.
                rset = stmt.executeQuery("SELECT INDEX_NAME FROM USER_INDEXES WHERE STATUS = 'UNUSABLE'");
                while (rset.next())
                {
                    try
                    {
                        jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "N/A", "Rebuild indexes");
                        indexName = rset.getString(1);
                        // A fresh statement is created for each ALTER INDEX. It is closed after
                        // the commit, or in the catch block if the rebuild fails.
                        alterStmt = con.createStatement();
                        jh.setTableName(indexName);
                        // The index name from the dictionary is placed directly into the DDL text.
                        alterStmt.execute("ALTER INDEX "+indexName+" REBUILD");
                        jh.setRowsProcessed(1);
                        jh.setErrorMessage("Rebuild of index "+indexName+" needed and completed");
                        // The status is set to OK explicitly before finishJob, together with a
                        // message that records the rebuild.
                        jh.setStatus(JobHistory.OK);
                        jh.finishJob();
                        con.commit();
                        alterStmt.close();
                    }
                    catch (SQLException sqle2)
                    {
                        // The failure is logged with the index name, and the loop continues with
                        // the next index.
                        m_logger.log(Level.SEVERE,"2000345",null, new Object[]{indexName}, sqle2);
                        if (alterStmt != null)
                        {
                            // If this close itself throws, the SQLException leaves the per-row
                            // catch and reaches the outer catch. That ends the method, so the
                            // remaining indexes are skipped.
                            alterStmt.close();
                        }
                        if (jh != null)
                        {
                            jh.updateJobFailed("Rebuild of index "+indexName+" failed");
                        }
                    }
                }
                rset.close();
                stmt.close();

                rset = null;
                stmt = null;

            }

            // Restricted to non-partitioned indexes. In non-partitioned mode, this pass can meet
            // indexes the first pass just handled. An index whose rebuild succeeded no longer has
            // STATUS 'UNUSABLE', so effectively only indexes still unusable are tried again.
            if (rebuildJobs==true)
            {
                String indexName = null;

                stmt = con.createStatement();
                // This query runs on the same con as the earlier passes. Its result set is
                // consumed before any ALTER INDEX is run on a separate statement.
                rset = stmt.executeQuery("SELECT INDEX_NAME FROM USER_INDEXES WHERE PARTITIONED = 'NO' AND STATUS = 'UNUSABLE'");
                while (rset.next())
                {
                    try
                    {
                        jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "N/A", "Rebuild indexes");
                        indexName = rset.getString(1);
                        alterStmt = con.createStatement();
                        jh.setTableName(indexName);
                        alterStmt.execute("ALTER INDEX "+indexName+" REBUILD");
                        jh.setRowsProcessed(1);
                        jh.setErrorMessage("Rebuild of index "+indexName+" needed and completed");
                        jh.setStatus(JobHistory.OK);
                        jh.finishJob();
                        con.commit();
                        alterStmt.close();
                    }
                    catch (SQLException sqle2)
                    {
                        m_logger.log(Level.SEVERE,"2000345",null, new Object[]{indexName}, sqle2);
                        if (alterStmt != null)
                        {
                            alterStmt.close();
                        }
                        if (jh != null)
                        {
                            jh.updateJobFailed("Rebuild of index "+indexName+" failed");
                        }
                    }
                }
                rset.close();
                stmt.close();

                rset = null;
                stmt = null;

            }
        }
        catch (Exception e)
        {
            // Catches every exception type, logs it and returns normally. Callers cannot tell from
            // the method whether a pass was cut short.
            m_logger.log(Level.SEVERE,"2000313", null, null, e);
        }
        finally
        {
            // Closes the statement and result set that were current when a failure happened. Both
            // are null after a normal finish.
            closeStatementAndResultSet(stmt, rset);
        }
    }

    /**
     * Estimate statistics for the summary level 10 partitions (and their subpartitions) that started
     * more than one day ago and have not been analyzed yet.
     *
     * @param con The JDBC connection to the main DB.
     * @param userName The owner of the tables.
     * @throws PssInternalException
     */
    private void estimateStatisticsForDailyPartition(Connection con, String userName) throws PssInternalException
    {
        // Kept outside the loop so the catch blocks can name the table and partition of the row
        // that failed.
        String tableName = null;
        String partitionName = null;
        Statement stmt = null;
        Statement estimateStmt = null;
        ResultSet rset = null;
        JobHistory jh = null;
        PreparedStatement pstmt = null;

        try
        {
            stmt = con.createStatement();
            // Each row is a (table, partition) pair. DISTINCT collapses duplicates from the join,
            // such as the several range rows that fixPartitionRange stores for one partition, one
            // per subpartition.
            rset = stmt.executeQuery(GET_DAILY_PARTITIONS_FOR_STATS_ESTIMATION);
            
            // The subpartition query is prepared once and re-bound for each partition. One
            // Statement serves every gather call in the loop.
            pstmt = con.prepareStatement(GET_SUBPARTITIONS);
            estimateStmt = con.createStatement();

            while (rset.next())
            {
                try
                {
                    tableName = rset.getString(1);
                    partitionName = rset.getString(2);

                    // One job per partition, covering the partition gather and all of its
                    // subpartition gathers.
                    jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, tableName, "ESTIMATE PARTITIONS STATISTICS");
                    jh.setTableName(tableName);

                    // PARTITION granularity with partname set gathers statistics for that one
                    // partition, cascading to the matching index partitions.
                    estimateStmt.execute("{CALL dbms_stats.gather_table_stats("
                            + "ownname=>'" + userName
                            + "', tabname=>'" + tableName
                            + "', partname=>'" + partitionName
                            + "', method_opt=>'FOR ALL INDEXED COLUMNS SIZE 1', granularity=>'PARTITION', "
                            + "cascade=>TRUE, estimate_percent=>dbms_stats.auto_sample_size "
                            + ")}");

                    // Loop through SubPartitions
                    pstmt.clearParameters();
                    pstmt.setString(1, partitionName);
                    pstmt.setString(2, tableName);

                    // A new result set is opened for each partition and closed once its
                    // subpartitions have been gathered.
                    ResultSet subPartSet = pstmt.executeQuery();

                    while (subPartSet.next())
                    {
                        String subPartName = subPartSet.getString(1);

                        // For a subpartition, partname carries the subpartition name and
                        // granularity is SUBPARTITION. For example, a partition with three
                        // subpartitions causes four gathers in total.
                        estimateStmt.execute("{CALL dbms_stats.gather_table_stats("
                                + "ownname=>'" + userName
                                + "', tabname=>'" + tableName
                                + "', partname=>'" + subPartName
                                + "', method_opt=>'FOR ALL INDEXED COLUMNS SIZE 1', granularity=>'SUBPARTITION', "
                                + "cascade=>TRUE, estimate_percent=>dbms_stats.auto_sample_size "
                                + ")}");

                    }
                    subPartSet.close();

                    // One processed row is recorded per partition, whatever the number of
                    // subpartitions.
                    jh.setRowsProcessed(1);
                    jh.setErrorMessage("Estimate statistics of table "
                            + tableName + " on partition " + partitionName
                            + " completed.");
                    jh.finishJob();
                    // Commits per partition, so the finished job row persists even if a later
                    // partition fails.
                    con.commit();
                }
                catch (SQLException sq)
                {
                    // A failed gather on one partition or subpartition is logged and recorded
                    // against that partition's job. The loop then continues, and the remaining
                    // subpartitions of that partition are skipped.
                    m_logger.log(Level.SEVERE,"2000312", null, new Object[]{tableName}, sq);
                    if (jh != null)
                    {
                        jh.updateJobFailed("Estimate statistics for the partition:"
                                + partitionName
                                + " of the table: "
                                + tableName
                                + " failed: "
                                + sq.getMessage());
                    }
                    // Commits the failed job record before the next row is processed.
                    con.commit();
                }
            }
        }
        catch (SQLException sqle)
        {
            // Reached when the query, the prepare or the statement creation fails, or when a
            // per-row commit fails. jh, if set, is the job of the most recently processed
            // partition.
            m_logger.log(Level.SEVERE,"2000311", null, null, sqle);
            if (jh != null)
            {
                jh.updateJobFailed("Estimate statistics for the partiton: "
                        + partitionName + " of the table: " + tableName
                        + " failed: " + sqle.getMessage());
            }
        }
        finally
        {
            // Each resource has its own try, so an error closing one does not stop the others from
            // being closed.
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (Exception ex)
                {
                }
            }
            if (rset != null)
            {
                try
                {
                    rset.close();
                }
                catch (Exception ex)
                {
                }
            }
            if (estimateStmt != null)
            {
                try
                {
                    estimateStmt.close();
                }
                catch (Exception ex)
                {
                }
            }
            
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Estimate statistics for the most recent partition (and its subpartitions) of each partitioned table,
     * excluding summary level 10 partitions.
     * 
     * @param con The JDBC connection to the main DB.
     * @param userName The owner of the tables.
     * @throws PssInternalException
     */
    private void estimateStatisticsForPartition(Connection con, String userName)
            throws PssInternalException
    {
        // Kept outside the loop so that log messages and job messages can name the row being
        // processed.
        String partitionName = null;
        String tableName = null;
        Statement stmt = null, estimateStmt = null;
        ResultSet rset = null;
        JobHistory jh = null;
        PreparedStatement pstmt = null;

        try
        {
                stmt = con.createStatement();
                // The query returns one latest partition per table: the one with the highest end
                // timestamp among its partitions that are not level 10. For example, if table T
                // has P1 ending at 01:00 and P2 ending at 02:00, both level 1, only (T, P2) is
                // returned. DISTINCT removes repeats caused by subpartition range rows.
                rset = stmt.executeQuery(GET_PARTITIONS_FOR_STATS_ESTIMATION);

                // Prepared once and re-bound per row, like the statistics estimation in the daily
                // variant.
                pstmt = con.prepareStatement(GET_SUBPARTITIONS);
                estimateStmt = con.createStatement();
                
                while (rset.next())
                {
                    try
                    {
                        // Created with "N/A" before the row is read, then given the table name.
                        jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "N/A",
                                "ESTIMATE PARTITIONS STATISTICS");
                        tableName = rset.getString(1);
                        partitionName = rset.getString(2);

                        jh.setTableName(tableName);

                        // Gathers only the named partition and its index partitions. Older
                        // partitions of the same table are left as they are.
                        estimateStmt.execute("{CALL dbms_stats.gather_table_stats("
                                + "ownname=>'" + userName
                                + "', tabname=>'" + tableName
                                + "', partname=>'" + partitionName
                                + "', method_opt=>'FOR ALL INDEXED COLUMNS SIZE 1', granularity=>'PARTITION', "
                                + "cascade=>TRUE, estimate_percent=>dbms_stats.auto_sample_size "
                                + ")}");
                        
                        // Loop through SubPartitions
                        pstmt.clearParameters();
                        pstmt.setString(1, partitionName);
                        pstmt.setString(2, tableName);

                        ResultSet subPartSet = pstmt.executeQuery();

                        while (subPartSet.next())
                        {
                            String subPartName = subPartSet.getString(1);

                            // Each subpartition is passed as partname with SUBPARTITION
                            // granularity, through the same estimateStmt.
                            estimateStmt.execute("{CALL dbms_stats.gather_table_stats("
                                    + "ownname=>'" + userName
                                    + "', tabname=>'" + tableName
                                    + "', partname=>'" + subPartName
                                    + "', method_opt=>'FOR ALL INDEXED COLUMNS SIZE 1', granularity=>'SUBPARTITION', "
                                    + "cascade=>TRUE, estimate_percent=>dbms_stats.auto_sample_size "
                                    + ")}");

                        }
                        subPartSet.close();


                        jh.setRowsProcessed(1);
                        jh.setErrorMessage("Estimate statistics of table "
                                + tableName + " on partition " + partitionName
                                + " completed.");
                        jh.finishJob();
                        // Commits per partition, so each finished job is saved on its own.
                        con.commit();
                    }
                    catch (SQLException sq)
                    {
                        // The failure is logged and recorded on this partition's job. The loop
                        // continues with the next table's partition.
                        m_logger.log(Level.SEVERE,"2000312",null, new Object[]{tableName}, sq);
                        if (jh != null)
                        {
                            jh.updateJobFailed("Estimate statistics for the partition:"
                                    + partitionName
                                    + " of the table: "
                                    + tableName
                                    + " failed: "
                                    + sq.getMessage());
                        }
                        con.commit();
                    }
                }
        }
        catch (SQLException sqle)
        {
            m_logger.log(Level.SEVERE,"2000311",null, null, sqle);
            // The message carries only the SQL error text, attached to the job of the last row
            // handled, if any.
            if (jh != null)
            {
                jh.updateJobFailed("Estimate tables statistics failed: "
                        + sqle.getMessage());
            }
        }
        finally
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
                if (rset != null)
                {
                    rset.close();
                }
                if (estimateStmt != null)
                {
                    estimateStmt.close();
                }
                if (pstmt != null)
                {
                    pstmt.close();
                }
                
            }
            catch (SQLException sqle2)
            {
            }
        }
    }

    /**
     * Specific to Oracle.  Recompiles every view whose status is INVALID.
     *
     * @param con - database connection details.
     */
    @Override
	public synchronized void recompileViews(Connection con)
    {
        // Compiles every view that USER_OBJECTS reports as INVALID, one job and one commit per
        // view. The method is synchronized and never throws: failures are logged, and the outer
        // catch closes the statement and result set.
        String tableName = null;
        Statement stmt = null;
        Statement alterStmt = null;
        ResultSet rset = null;

        JobHistory jh = null;

        try
        {
            stmt = con.createStatement();
            // Reads only objects of type VIEW. Other invalid object types are not touched here.
            rset = stmt.executeQuery("SELECT OBJECT_NAME FROM USER_OBJECTS WHERE OBJECT_TYPE='VIEW' AND STATUS='INVALID'");
            while (rset.next())
            {
                try
                {
                    tableName = rset.getString(1);
                    // The job is keyed by the view name, which serves as its table name.
                    jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, tableName, "Recompile views");
                    alterStmt = con.createStatement();
                    // The view name from the dictionary is placed directly into the DDL text.
                    alterStmt.execute("ALTER VIEW " + tableName + " COMPILE");
                    jh.setRowsProcessed(1);
                    jh.finishJob();
                    con.commit();
                    alterStmt.close();
                }
                catch (SQLException sqle2)
                {
                    m_logger.log(Level.SEVERE,"2000316",null, new Object[]{tableName}, sqle2);
                    // If this close throws, the SQLException escapes to the outer catch, which
                    // ends the loop over the remaining views.
                    if (alterStmt != null)
                        alterStmt.close();
                    if (jh != null)
                    {
                        jh.updateJobFailed(sqle2.getMessage());
                    }
                }
            }
            // Normal path close. On the exception path, closeStatementAndResultSet below does the
            // closing instead.
            stmt.close();
            rset.close();
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE,"2000315", null, null, e);
            // Called only on failure. On success the resources were already closed above.
            closeStatementAndResultSet(stmt, rset);
        }
    }

    /**
     * Closes the statement, then the result set, and tolerates nulls. Under JDBC, closing the
     * statement also closes its current result set, and closing an already closed result set has
     * no effect. A SQLException from the first close is swallowed and skips the second.
     */
    private void closeStatementAndResultSet(Statement stmt, ResultSet rset)
    {
        try
        {
            if (stmt != null)
                stmt.close();
            if (rset != null)
                rset.close();
        }
        catch(SQLException sqle2)
        {
        }

    }

    /**
     * Check that all new partitions has a correct record in PS_PWPR_PARTITION_RANGE.
     * @param con Connection object.
     */
    @Override
	public synchronized void fixPartitionRange(Connection con)
    {
        // Runs four passes in order. The first two insert range rows for partitions and then
        // subpartitions that lack one. The last two delete range rows whose partition or
        // subpartition no longer exists. SinglePartitionList is refreshed if any pass changed
        // something. On any exception it logs a warning, closes what is open and returns. Rows
        // already committed stay, and no refresh happens.
        m_logger.log(Level.INFO, "-1","OracleMaintan.fixPartitionRange called", null);
        
        Statement          stmt          = null ;
        PreparedStatement  insertStmt    = null;
        ResultSet          rset          = null ;
        String             tableName     = null ;
        String             partitionName = null ;
        String             instString    = null ;
        String             subPartitionName = null;
        JobHistory         jh            = null ;
        boolean            partitionRangeTableWasFixed = false;
        
        try
        {
            stmt = con.createStatement();

            // Only non-composite partitions are selected, excluding PW_DUMMY and names of 20
            // characters or more. Recycle-bin tables (BIN$ prefix) are excluded. So are tables
            // ending in "_S", where the backslash escape makes '_' a literal character instead of
            // a single-character wildcard. MINUS drops pairs that already have any range row.
            rset = stmt.executeQuery
            ("SELECT TABLE_NAME, PARTITION_NAME FROM USER_TAB_PARTITIONS "+
             "WHERE PARTITION_NAME <> 'PW_DUMMY' AND LENGTH(PARTITION_NAME) < 20 "+
              "AND COMPOSITE = 'NO' AND TABLE_NAME NOT LIKE 'BIN$%' AND TABLE_NAME NOT LIKE '%\\_S' ESCAPE '\\' "+
                "MINUS SELECT DISTINCT PWPR_TABLE_NAME, PWPR_PARTITION_NAME FROM PS_PWPR_PARTITION_RANGE");

            // Stays 0 for every partition row, because this loop runs before the subpartition loop
            // reassigns the value.
            int instInt = 0;

            insertStmt = con.prepareStatement
            ("INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_PWII_ID, PWPR_TABLE_NAME, PWPR_PARTITION_NAME, "+
              "PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_SUMMARY_LEVEL) VALUES (?,?,?,?,?,?)");

            while (rset.next())
            {
                // get non-composite partitions
                tableName = rset.getString(1);
                partitionName = rset.getString(2);

                // Both bounds are derived from the partition name by PartitionOracle, so the name
                // must carry the timestamps it expects.
                Timestamp startTime = PartitionOracle.getTimestampFromName(
                        partitionName, "start");
                Timestamp endTime = PartitionOracle.getTimestampFromName(
                        partitionName, "end");

                insertStmt.clearParameters();
                insertStmt.setInt(1, instInt);
                insertStmt.setString(2, tableName);
                insertStmt.setString(3, partitionName);
                insertStmt.setTimestamp(4, startTime);
                insertStmt.setTimestamp(5, endTime);

                // put the summary level in this field too
                String summaryLevelStr = tableName.substring(tableName.length() - 1);
                // The level is taken from the last character of the table name. When getLevelEnum
                // returns -1 for an unrecognized character, the row gets level 10. Level 10 rows
                // are the ones the daily statistics query selects and the latest-partition query
                // skips.
                int summaryLevel = StatisticsTable.getLevelEnum(summaryLevelStr);
                if (summaryLevel != -1)
                    insertStmt.setInt(6, summaryLevel);
                else
                    insertStmt.setInt(6, 10);

                // Each insert is committed right after its job record, so a failure later leaves
                // the earlier inserts in place.
                insertStmt.executeUpdate();

                jh = m_jobGroup.getNewJobHistory(instInt, tableName, "INSERT PARTITION ENTRY");
                jh.setRowsProcessed(1);
                jh.setErrorMessage("INSERTED " + tableName + "," + partitionName + " INTO PS_PWPR_PARTITION_RANGE");
                jh.setStatus(JobHistory.OK);

                jh.finishJob();
                con.commit();
                partitionRangeTableWasFixed = true;
            }

            insertStmt.close();
            stmt.close();
            rset.close();

            // Holds the position of the last "_S" in the current subpartition name.
            int index = -1;
            stmt = con.createStatement();
            // Unlike the partition query, this one has no length or COMPOSITE filter. MINUS
            // compares all three columns, so a subpartition is inserted only when its exact
            // (table, partition, subpartition) triple is missing.
            rset = stmt.executeQuery
            ("SELECT TABLE_NAME, PARTITION_NAME, SUBPARTITION_NAME FROM USER_TAB_SUBPARTITIONS "+
             "WHERE PARTITION_NAME <> 'PW_DUMMY' AND TABLE_NAME NOT LIKE 'BIN$%' AND TABLE_NAME NOT LIKE '%\\_S' ESCAPE '\\' " +
              "MINUS SELECT PWPR_TABLE_NAME, PWPR_PARTITION_NAME, PWPR_SUBPARTITION_NAME FROM PS_PWPR_PARTITION_RANGE");

            // prepare statement to insert the subpartitions into the table.
            insertStmt = con.prepareStatement
            ("INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_PWII_ID, PWPR_TABLE_NAME, PWPR_PARTITION_NAME, "+
             "PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_SUBPARTITION_NAME, PWPR_SUMMARY_LEVEL) VALUES (?,?,?,?,?,?,?)");

            while(rset.next())
            {
                // get each subpartition and insert its info to the PS_PWPR_PARTITION_RANGE table.
                tableName = rset.getString(1);
                partitionName = rset.getString(2);
                subPartitionName = rset.getString(3);

                // Rows with a null subpartition name are skipped before any parsing.
                if (subPartitionName == null)
                    continue;

                // example "WEVENT_PSK_164824149_S70" - extract "70" as instance
                index = subPartitionName.lastIndexOf("_S");
                // If the name contains no "_S", lastIndexOf returns -1 and the substring starts at
                // 1. For example, "ABC" gives "BC", which fails parseInt, so the row is skipped
                // with a warning.
                instString= subPartitionName.substring(index +
                        "_S".length(), subPartitionName.length());
                
                try {
                    // A non-numeric suffix is logged and the row is skipped without an insert. The
                    // instance id must parse as an int.
                    instInt = Integer.parseInt(instString);
                } catch (NumberFormatException exp) {
                    // Invalid instance number.
                    m_logger.warning("2000504", "Unable to fix the partition range. Got a non number for instance id: " + instString, null, exp);
                    // Continue to next sub partition
                    continue;
                }
                        
                // Bounds come from the parent partition's name, so every subpartition of one
                // partition gets the same start and end timestamps.
                Timestamp startTime = PartitionOracle.getTimestampFromName(
                        partitionName, "start");
                Timestamp endTime = PartitionOracle.getTimestampFromName(
                        partitionName, "end");

                insertStmt.clearParameters();
                // The instance id parsed from the subpartition name goes into PWPR_PWII_ID and
                // also keys the job history.
                insertStmt.setInt(1, instInt);
                insertStmt.setString(2, tableName);
                insertStmt.setString(3, partitionName);
                insertStmt.setTimestamp(4, startTime);
                insertStmt.setTimestamp(5, endTime);
                insertStmt.setString(6, subPartitionName);

                // put the summary level in this field too
                String summaryLevelStr = tableName.substring(tableName.length() - 1);
                // Same summary-level rule as the partition rows: the last character of the table
                // name, falling back to 10 when unrecognized.
                int summaryLevel = StatisticsTable.getLevelEnum(summaryLevelStr);
                if (summaryLevel != -1)
                    insertStmt.setInt(7, summaryLevel);
                else
                    insertStmt.setInt(7, 10);

                insertStmt.executeUpdate();

                jh = m_jobGroup.getNewJobHistory(instInt, tableName, "INSERT SUBPARTITION ENTRY");
                jh.setRowsProcessed(1);
                jh.setErrorMessage("INSERTED " + tableName + " , " + subPartitionName + " INTO PS_PWPR_PARTITION_RANGE");
                jh.setStatus(JobHistory.OK);

                jh.finishJob();
                // Committed per subpartition, matching the partition loop.
                con.commit();
                partitionRangeTableWasFixed = true;
            }

            insertStmt.close();
            stmt.close();
            rset.close();

            stmt = con.createStatement();
            // Opposite direction: range rows whose (table, partition) pair no longer appears in
            // USER_TAB_PARTITIONS. The comparison uses two columns only, so subpartition rows
            // under a dropped partition also match here.
            rset = stmt.executeQuery
            ("SELECT PWPR_TABLE_NAME, PWPR_PARTITION_NAME FROM PS_PWPR_PARTITION_RANGE "+
                "MINUS SELECT TABLE_NAME, PARTITION_NAME FROM USER_TAB_PARTITIONS " +
                "ORDER BY 1,2");

            while(rset.next())
            {
                // remove range entries whose partition no longer exists
                tableName = rset.getString(1);
                partitionName = rset.getString(2);

                // A null subpartition argument is passed for rows found by the two-column
                // comparison.
                deletePartitionRange(con, tableName, partitionName, null);
                partitionRangeTableWasFixed = true;
            }

            stmt.close();
            rset.close();

            stmt = con.createStatement();
            // Only rows that carry a subpartition name are checked, against the three-column
            // subpartition dictionary view.
            rset = stmt.executeQuery
            ("SELECT PWPR_TABLE_NAME, PWPR_PARTITION_NAME, PWPR_SUBPARTITION_NAME FROM PS_PWPR_PARTITION_RANGE "+
                    "WHERE PWPR_SUBPARTITION_NAME IS NOT NULL " +
                    "MINUS SELECT TABLE_NAME, PARTITION_NAME, SUBPARTITION_NAME FROM USER_TAB_SUBPARTITIONS "+
                    "ORDER BY 1,2,3");

            while(rset.next())
            {
                // remove range entries whose subpartition no longer exists
                tableName = rset.getString(1);
                partitionName = rset.getString(2);
                subPartitionName = rset.getString(3);

                // The subpartition name is passed so that the range row for that one subpartition
                // is targeted.
                deletePartitionRange(con, tableName, partitionName, subPartitionName);
                partitionRangeTableWasFixed = true;
            }

            stmt.close();
            rset.close();

            // Commits whatever the delete passes left uncommitted. The refresh below then reloads
            // the cached partition list only when some pass changed a row.
            con.commit();

            // refresh SinglePartitionList only if partition ranges were actually fixed
            if (partitionRangeTableWasFixed)
                SinglePartitionList.refresh();
        }
        catch(Exception e)
        {
            // The error is logged at warning level and the open statements are closed. Rows
            // committed by earlier passes remain, and SinglePartitionList is not refreshed on this
            // path.
            m_logger.warning("2000504", "Unable to fix the partition range.", null, e);
            try
            {
                if (insertStmt != null)
                    insertStmt.close();
                if (stmt != null)
                    stmt.close();
                if(rset != null)
                    rset.close();
            }
            catch(SQLException sqle2)
            {
            }
        }
    }

    /**
     * Intentionally empty.
     */
    @Override
	public synchronized void maintainIndexes(int threshold, String mode)
    {
    }

    /**
     * Intentionally empty.
     */
    @Override
	public void deletePerformanceTablesPartitionedData(String timeToKeep) throws PssInternalException
    {
    }
   
    /** 
     * Drops the PW_PWJH_JOB_HISTORY partitions whose timestamp (taken from the partition name)
     * is older than the given number of days.
     * 
     * @param timeToKeepData Number of days the data should be kept in the DB.
     * @throws PssInternalException        In case of SQL error. See {@link InfraException}.
     */
    @Override
	public void deleteJobHistoryPartitionedData(String timeToKeepData) throws PssInternalException
    {
        // Holds the last name read from the dictionary; the SQLException log message uses it.
        String            partitionName            = null ;
        
        PreparedStatement pstmt         = null ;
        ResultSet         rset          = null ;
        
        // All names are collected first, so the result set is closed before any partition is
        // dropped.
        ArrayList partitionNames = new ArrayList();

        try
        {
            pstmt  = m_con.prepareStatement(GET_PARTITIONS_TO_DELETE);
            // SELECT PARTITION_NAME
            // FROM USER_TAB_PARTITIONS
            // WHERE TABLE_NAME = ?
            pstmt.setString(1, "PW_PWJH_JOB_HISTORY");
            // Lists every partition of PW_PWJH_JOB_HISTORY, including ones whose names carry no
            // timestamp.
            rset = pstmt.executeQuery();
            
            while (rset.next())
            {
                partitionName = rset.getString(1);
                partitionNames.add(partitionName);
            }
            
            pstmt.close();
            rset.close();

            // The pattern must match the part of the name after the prefix. SimpleDateFormat.parse
            // reads from the start of the string and ignores any trailing text after a full match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

            Timestamp partitionHighValueDate = null;
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // The cutoff is the current time minus timeToKeepData days. For example, "30" keeps a
            // partition parsed as 29 days old and drops one parsed as 31 days old. A non-numeric
            // value throws NumberFormatException, which is not a SQLException and propagates
            // uncaught.
            Timestamp saveUntil = DateUtil.DecreaseDays(now, Integer.parseInt(timeToKeepData));
            for (Object name2 : partitionNames)
            {
                String name = (String) name2;

                try
                {
                    // The prefix is removed by its length, 5 characters. A name that does not
                    // parse raises ParseException and is skipped, while a name shorter than the
                    // prefix throws StringIndexOutOfBoundsException.
                    partitionHighValueDate = new Timestamp(sdf.parse(name.substring(PARTITION_NAME_PREFIX_PATTERN.length())).getTime());                    
                }
                catch (ParseException e)
                {
                    // try to purge the default partition - skip to next old partition
                    m_logger.log(Level.FINE, "Try to purge the default partition - skip to next old partition.");
                    continue;
                }
                // The comparison is strict, so a partition stamped exactly at the cutoff is kept.
                if (partitionHighValueDate.before(saveUntil))
                {
                    // Passes only the timestamp part of the name, the same substring parsed above,
                    // along with m_con.
                    NonStatTablePartitionHandler.dropPartition("PW_PWJH_JOB_HISTORY", name.substring(PARTITION_NAME_PREFIX_PATTERN.length()), m_con);
                }
            }
        }
        catch (SQLException sqle)
        {
            // partitionName is the last name read from the dictionary, not necessarily the
            // partition being dropped when the error happened.
            m_logger.log(Level.WARNING,"2050357", null, new Object[] { "PW_PWJH_JOB_HISTORY", partitionName }, sqle);
            throw new InfraException(sqle, "delete failed");
        }
        finally
        {
            // These were already closed after the list was read. Closing an already closed JDBC
            // resource has no effect, so these calls matter only when a failure happened earlier.
            if (rset != null)
            {
                try
                {
                    rset.close();
                }
                catch (SQLException e)
                {
                }
            }
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (SQLException e)
                {
                }
            }
        }
    }


}
