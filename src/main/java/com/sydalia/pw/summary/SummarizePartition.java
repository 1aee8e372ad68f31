package com.sydalia.pw.summary;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This class is a specific action make when running through interval table, in the Summary-Recovery Mode.
 * An interval table is any table that contain date data in interval of time.
 */
public class SummarizePartition extends SummarizeTable {
    /**
     * The table name is bound with a trailing '%', so it matches every controller row whose name
     * starts with it.
     */
    public static final String GET_SUMMARY_DETAILS =
        " SELECT DISTINCT PWSC_TABLE_NAME FROM PS_PWSC_SUMMARY_CONTROLLER " +
                                                   "WHERE PWSC_PWII_INSTANCE_ID = ? " +
                                                     "AND PWSC_TABLE_NAME LIKE ?  " +
                                                     "AND PWSC_DATA_START_TIMESTAMP >= ? " +
                                                     "AND PWSC_DATA_START_TIMESTAMP <= ?";

    /**
     * Passes no statistics table to the parent; setStatisticTable must be called before
     * runSummary.
     */
    public SummarizePartition(int alarmId, float hourDiff, String threadGroup, JobGroup jg, long totalRuns) {
        super(alarmId, null, hourDiff, threadGroup, jg, totalRuns);
    }
    
    public void setStatisticTable (StatisticsTable statTable) {
        m_statTable = statTable;
    }

    public void setConnection (Connection con) {
        m_con = con;
    }
    
    /**
     * Check if there are summary rows in the interval between startTime to endTime
     * @param tableName the timeranged table
     * @param instance timeranged instance
     * @param startDate start of the checked interval
     * @param endDate end of the checked interval
     * @return true if summary rows exist in the interval, false otherwise.
     * @throws SQLException
     */
    public boolean isSummaryRequire(String tableName, int instance, Timestamp startDate, Timestamp endDate) throws SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = m_con.prepareStatement(GET_SUMMARY_DETAILS);
            pstmt.setInt(1, instance);
            pstmt.setString(2, tableName + "%");
            DBUtilities.setPwNotNullableTimestamp(pstmt, 3, startDate);
            DBUtilities.setPwNotNullableTimestamp(pstmt, 4, endDate);
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                // no summary rows in the given time range
                return false;
            } else {
                // summary rows exist in the given time range
                return true;
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "2000381", null, new Object[] {tableName, instance, e.getMessage()}, e);
            throw e;
        } finally {
            // Closing the statement also closes its result set under JDBC rules.
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Run the summary for single Instance ID.
     * @param instance the timeranged instance
     * @param startDate the timerange table start date
     * @param endDate the timerange table end date
     * @return the summary table name
     */
    public String runSummary(int instance, Timestamp startDate, Timestamp endDate) {
        Summary summary = null;
        String summaryLevel = null;
        TimeRangeTableManager selectTrtm = null;
        TimeRangeTableManager insertTrtm = null;

        String tableNameSum = m_statTable.getNextLevelTableName(m_statTable.getName());
        // Starts true so the loop runs at least once; it repeats while performPartitionSummary
        // reports recovery is still needed.
        boolean inRecovery = true;
        Connection pooled = null;
        try {
            m_cm = ConnectionManager.getInstance();
            // This replaces any connection given by setConnection and is returned to the
            // manager when this method ends.
            m_con = pooled = m_cm.getConnection("pw");
            m_con.setReadOnly(false);
            
            // Set the DB Server Environment parameter.
            setEnvParameter();
            
            // Reset the summary level per next level
            summaryLevel = StatisticsTable.getLevelLiteral(tableNameSum);
            // build Summary classes to run
            while (inRecovery) {
                inRecovery = false;
                selectTrtm = new TimeRangeTableManager(m_con, instance, m_statTable.getName(), m_statTable.getSummaryLevel());
                insertTrtm = new TimeRangeTableManager(m_con, instance, tableNameSum, StatisticsTable.getLevelEnum(summaryLevel));
                summary = summaryFactory(summaryLevel, selectTrtm, insertTrtm, m_con);    
                if (summary != null) {
                    try {
                        summary.m_errorInformationProps.put("The time zone off set is : ", new Float(m_hourDiff));
                        inRecovery = summary.performPartitionSummary(startDate, endDate);
                        summary.logErrorProperties(Level.FINER);
                    } catch (Exception se) {
                        if (se instanceof SQLException) {
                            int currError = ((SQLException) se).getErrorCode();
                            // errorCode is static, so the same SQL error code in a row is logged
                            // only once across all instances.
                            if (currError != errorCode) {
                                logger.log(Level.SEVERE, "2000333", null, new Object[] {m_statTable.getName(), new Integer(instance)}, new Object[] {se}, null, null, null, insertTrtm.getInstanceId(), null, false);
                                summary.logErrorProperties(Level.CONFIG);
                                errorCode = currError;
                            }
                        } else {
                            logger.log(Level.SEVERE, "2000333", null, new Object[] {m_statTable.getName(), new Integer(instance)}, new Object[] {se}, null, null, null, insertTrtm.getInstanceId(), null, false);
                            summary.logErrorProperties(Level.CONFIG);
                        }
                    }
                    
                    // A failed summary's job id takes precedence over the job ids of successful
                    // ones.
                    if (summary.m_jobFailed) {
                        tableSummaryFailed = true;
                        m_jobHistoryId = summary.getJobId();
                    } else if (!tableSummaryFailed) {
                        m_jobHistoryId = summary.getJobId();
                    }
                }
                // Clears the statements before a recovery pass builds new managers.
                selectTrtm.clearStatement();
                insertTrtm.clearStatement();
            }
            return tableNameSum;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2000332", null, new Object[] {m_statTable.getName(), new Integer(instance)}, e);
            if (selectTrtm != null) {
                selectTrtm.clearStatement();
            }
            if (insertTrtm != null) {
                insertTrtm.clearStatement();
            }
            if (summary != null && summary.m_jobFailed) {
                tableSummaryFailed = true;
                m_jobHistoryId = summary.getJobId();
            }
        } finally {
            if (pooled != null) {
                m_cm.freeConnection(pooled);
            }
        }
       return null;
    }
}
