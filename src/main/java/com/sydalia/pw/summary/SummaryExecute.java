package com.sydalia.pw.summary;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Performs the insert step of a summary action.
 */
public interface SummaryExecute {

    /**
     * Summarize the table, using the variables of this class and the invoked class.
     * @param con database connection
     * @param rand
     * @param tableName
     * @param tablePrefix
     * @param hourDiff
     * @param minStartTime
     * @param maxEndTime
     * @param startTime start time of required insert
     * @param endTime end time of required insert 
     * @param truncsStartDates start date of each interval
     * @param truncsEndDates end date of each interval
     * @return the number of insert rows in the action.
     * @throws SQLException
     */
    public int runInsert(Connection con, int rand, String tableName, String tablePrefix, float hourDiff, 
                         Timestamp minStartTime, Timestamp maxEndTime, 
                         Timestamp startTime, Timestamp endTime, 
                         Timestamp truncsStartDates, Timestamp truncsEndDates) throws SQLException;
}
