/*
 * Summarizes one statistics table up through each higher level, instance by instance, as a
 * scheduled task. runTask walks the level chain starting from the level after m_statTable's. For
 * each level it reads the instance ids recorded for the table one level below, and for each
 * instance due in this run it builds a level-specific Summary through summaryFactory and runs it.
 * setEnvParameter runs on the connection before any summary so that weekday numbering matches what
 * the day summary's SQL expects. Failures are recorded in tableSummaryFailed and m_jobHistoryId,
 * which summaryFailed and subclasses read after the run.
 */
package com.sydalia.pw.summary;

import com.sydalia.pw.scheduler.DisposableTask;
import com.sydalia.pw.scheduler.SchedulerInstancesManager;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jdom.Document;

/**
 * This class is a specific action make when running through table, in the Summary Job.
 * The summary action is performed on all instance that belong to this table.
 */
public class SummarizeTable extends DisposableTask {
    protected Logger logger = LogService.loadLogger("com.sydalia.pw.summary", null, "PW", "FP", null, null,
            false, null, InstanceServersController.getInstance());
    protected StatisticsTable m_statTable = null;
    protected Connection m_con = null;
    protected ConnectionManager m_cm = null;
    protected float m_hourDiff = 0;
    private long m_totalRuns = 0;
    /**
     * Set when any summary in the current run reports m_jobFailed.
     */
    protected boolean tableSummaryFailed = false;
    /**
     * Static, so it is shared by every instance in the JVM. A SQLException is logged only when its
     * error code differs from the last one logged, so a repeated failure is reported once across
     * tables.
     */
    protected static int errorCode = 0;

    public SummarizeTable(int alarmId, StatisticsTable statTable, float hourDiff, String threadGroup, JobGroup jg, long totalRuns) {
        super(alarmId, threadGroup, jg);
        m_statTable = statTable;
        m_hourDiff = hourDiff;
        m_totalRuns = totalRuns;
    }

    /**
     * Every step shares the one pooled connection in m_con, which is released at the end or in the
     * catch block. An exception that escapes a summary's own try ends the whole run, and the
     * remaining instances and levels are not summarized.
     */
    @Override
    public void runTask() {
        int instId = 0;
        String selectTable = null;
        String summaryLevel = null;
        String sqlText = null;
        Statement stm = null;
        ResultSet rset = null;
        tableSummaryFailed = false;
        TimeRangeTableManager selectTrtm = null;
        TimeRangeTableManager insertTrtm = null;

        String tableNameSum = m_statTable.getNextLevelTableName(m_statTable.getName());
        boolean inRecovery = false;
        Summary summary = null;

        try {
            m_cm = ConnectionManager.getInstance();
            m_con = m_cm.getConnection("pw");
            m_con.setReadOnly(false);
            
            // Set the DB Server Environment parameter.
            setEnvParameter();
            
            // build Summary classes to run
            while (tableNameSum != null) {
                // get the selected table
                selectTable = m_statTable.getPreviousLevelTableName(tableNameSum);
                // Set the summary level
                summaryLevel = StatisticsTable.getLevelLiteral(tableNameSum);
                // select what instances belong to this table
                sqlText = "SELECT PWTR_PWII_ID FROM PS_PWTR_TABLE_RANGE,PW_PWII_INSTANCE_ID " +
                          "WHERE PWTR_PWII_ID=PWII_ID AND PWTR_TABLE_NAME='"+ selectTable +"'  " +
                          "UNION SELECT PWTR_PWII_ID FROM PS_PWTR_TABLE_RANGE WHERE PWTR_PWII_ID=0 AND PWTR_TABLE_NAME='"+ selectTable +"' " +
                          "ORDER BY PWTR_PWII_ID";
                
                // UNION keeps the instance 0 rows for the table even without a matching
                // PW_PWII_INSTANCE_ID entry, and it drops duplicates; rows come in ascending id
                // order.
                stm = m_con.createStatement();
                rset = stm.executeQuery(sqlText);
                
                // Fetched once per level and used to look up each instance's run interval.
                Document doc = SchedulerInstancesManager.getInstances("PW", "PW", m_alarmId);
                
                // When inRecovery is true, rset.next() is not evaluated, so the cursor stays on
                // the same row and the same instance is summarized again until performSummary
                // returns false.
                while (inRecovery || rset.next()) {
                    inRecovery = false;
                    instId = rset.getInt(1);
                    
                    int instanceInterval = SchedulerInstancesManager.getInstanceInterval(doc, instId);
                    // An interval of -1 skips the instance; otherwise the instance runs on every
                    // interval-th run. With an interval of 4 it runs when m_totalRuns is 3 or 7
                    // and is skipped when it is 4, 5 or 6.
                    if (instanceInterval != -1 &&  (m_totalRuns+1) % instanceInterval == 0) { 
                        selectTrtm = new TimeRangeTableManager(m_con, instId, selectTable, m_statTable.getSummaryLevel());
                        insertTrtm = new TimeRangeTableManager(m_con, instId, tableNameSum, StatisticsTable.getLevelEnum(summaryLevel));
                        summary = summaryFactory(summaryLevel, selectTrtm, insertTrtm, m_con);    
                        // A null summary means a level literal other than H, D, W or M; the
                        // instance is skipped, but its statements are still cleared.
                        if (summary != null) {
                            try {
                                summary.m_errorInformationProps.put("The time zone off set is : ", new Float(m_hourDiff));
                                inRecovery = summary.performSummary();
                                summary.logErrorProperties(Level.FINER);
                            } catch (Exception se) {
                                if (se instanceof SQLException) {
                                    int currError = ((SQLException) se).getErrorCode();
                                    if (currError != errorCode) {
                                        logger.log(Level.SEVERE, "2000333", null, new Object[] {m_statTable.getName(), new Integer(instId)}, new Object[] {se}, null, null, null, insertTrtm.getInstanceId(), null, false);
                                        summary.logErrorProperties(Level.CONFIG);
                                        errorCode = currError;
                                    }
                                } else {
                                    logger.log(Level.SEVERE, "2000333", null, new Object[] {m_statTable.getName(), new Integer(instId)}, new Object[] {se}, null, null, null, insertTrtm.getInstanceId(), null, false);
                                    summary.logErrorProperties(Level.CONFIG);
                                }
                            }
                            // Once a failed summary is seen, m_jobHistoryId keeps that job's id
                            // and later successes do not overwrite it; before any failure it
                            // follows the latest summary.
                            if (summary.m_jobFailed) {
                                tableSummaryFailed = true;
                                m_jobHistoryId = summary.getJobId();
                            } else if (!tableSummaryFailed) {
                                m_jobHistoryId = summary.getJobId();
                            }
                        }
                        selectTrtm.clearStatement();
                        insertTrtm.clearStatement();
                    } else {
                        logger.fine("Skipping instance " + instId + ", interval is:" + instanceInterval + " number of runs :" + m_totalRuns);
                    }
                }
                rset.close(); 
                stm.close();
                // The chain ends when no next level name is returned.
                tableNameSum = m_statTable.getNextLevelTableName(tableNameSum);
            }
            m_cm.freeConnection(m_con);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2000332", null, new Object[] {m_statTable.getName(), new Integer(instId)}, e);
            // Cleanup errors are caught here so that the failure flag below is still updated.
            try {
                if (selectTrtm != null) {
                    selectTrtm.clearStatement();
                }
                if (insertTrtm != null) {
                    insertTrtm.clearStatement();
                }
                // Result set and statement are closed only when both were created.
                if ((rset != null) && (stm != null)) {
                    rset.close();
                    stm.close();
                }
                if (m_con!= null) {
                    m_cm.freeConnection(m_con);
                }
            } catch (SQLException sqlE) {
                logger.log(Level.SEVERE, "2000333", null, null, e);
            }
            if (summary != null && summary.m_jobFailed) {
                tableSummaryFailed = true;
                m_jobHistoryId = summary.getJobId();
            }
        }
    }
    
    /**
     * Set the DB Server Environment parameter. 
     * 1. For Oracle set the session territory to AMERICA, required for the week summary
     * so that 'TO_CHAR(..., 'D')' returns the day of week as in the US.
     * 2. For SQL Server set the datefirst parameter to 7, in order to have a week start on Sunday.
     * @throws SQLException
     */
    protected void setEnvParameter() throws SQLException {
        Statement stmt = null;
        stmt = m_con.createStatement();
        String setEnvParameter = null;
        // Any pool type other than oracle or mssql leaves the command null. A failure of execute
        // is logged here and not rethrown, so the summary goes on without the setting.
        if (m_cm.getPoolType("pw").equalsIgnoreCase("oracle")) {
            setEnvParameter = "alter session set nls_territory='AMERICA'";
        } else if (m_cm.getPoolType("pw").equalsIgnoreCase("mssql")) {
            setEnvParameter = "set datefirst 7";
        }   
        try{
            stmt.execute(setEnvParameter);
            
        } catch(Exception e){
            m_logger.log(Level.SEVERE, "2050000", null, new Object[]{" problem setting the Database env parameter",e.getMessage() }, (Throwable) null);
        }  finally{
            if(stmt != null ){
                stmt.close();
                stmt = null ;
            }
        }
    }
    
    /**
     * Matching is case-sensitive on the level literal of the target table. Only the day summary
     * receives m_hourDiff; the hour, week and month summaries get an offset of 0.
     */
    protected Summary summaryFactory (String summaryLevel, TimeRangeTableManager selectTrtm, TimeRangeTableManager insertTrtm, Connection con) throws SQLException, PssInternalException {
        if (summaryLevel.equals("H")) {
            return new SummaryHour (selectTrtm, insertTrtm, con, m_alarmId, 0.0f, m_jobGroup);
        } else if (summaryLevel.equals("D")) {
            return new SummaryDay (selectTrtm, insertTrtm, con, m_alarmId, m_hourDiff, m_jobGroup);
        } else if (summaryLevel.equals("W")) {
            return new SummaryWeek (selectTrtm, insertTrtm, con, m_alarmId, 0.0f, m_jobGroup);
        } else if (summaryLevel.equals("M")) {
            return new SummaryMonth (selectTrtm, insertTrtm, con, m_alarmId, 0.0f, m_jobGroup);
        } else {
            return null;
        }
    }
    
    /**
     * runTask clears this flag when it starts; runSummary in the partition subclass does not.
     */
    public boolean summaryFailed() {
        return tableSummaryFailed;
    }
}
