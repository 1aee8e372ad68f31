/*
 * Supplies the day-level pieces of a Summary run: window alignment to local days, the join to the
 * daily hour-group table by weekday, and a minute-weighted average. setCurrentDataTimestamps steps
 * through whole local days from m_dataStartTime until a day begins after m_dataEndTime. The other
 * overrides shape the times and SQL used in each step.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * It runs the day summary data.
 * Extending Summary class.
 * The SummaryDay implements methods specific to day summary.
 */
public class SummaryDay extends Summary {

    /**
     * @param selectTrtm range manager of the table summarized from
     * @param insertTrtm range manager of the day table summarized into
     * @param con database connection
     * @throws SQLException 
     * @throws PssInternalException 
     */
    public SummaryDay(TimeRangeTableManager selectTrtm,
                      TimeRangeTableManager insertTrtm, Connection con, int alarmId, float hourDiff,
                      JobGroup jobGroup) throws SQLException, PssInternalException {
        
        super(selectTrtm, insertTrtm, con, alarmId, hourDiff, jobGroup);
        
        m_hoursDelay = m_srd.getDayDelay();
   }

    
    /* (non-Javadoc)
     * @see com.sydalia.pw.summary.Summary#setDataTimestamps()
     */
    protected void setDataTimestamps() throws PssInternalException {
        super.setDataTimestamps();
        m_dataStartTime = DateUtil.getStartOfDayInLocalTime(m_dataStartTime);
    }
    
    protected Timestamp lastEndTime(Timestamp t) {
        // For the 5th at 14:00 this gives the end of the 4th in local time.
        Timestamp c = DateUtil.DecreaseDays(t, 1);
        return DateUtil.getEndOfDayInLocalTime(c);
    }

    protected Timestamp endTime(Timestamp t) {
        // With a negative hour offset the end moves to the end of the following local day.
        if (m_hourDiff < 0) {
            t = DateUtil.addDays(t, 1);
            return DateUtil.getEndOfDayInLocalTime(t);
        } else {
            return DateUtil.getEndOfDayInLocalTime(t);
        }
    }

    protected Timestamp startTime(Timestamp t) {
        return DateUtil.setFirstSec(t);
    }

    protected Timestamp getCurrentTime(Timestamp now) {
        // The cast truncates: an offset of 1.5 hours subtracts 90 minutes, and one of 0.26 hours
        // subtracts 15 minutes, not 15.6.
        return DateUtil.DecreaseMinutes(now, (int)(HourOfOffSet.getHourOfOffSet() * 60));
    }

    protected void setCurrentDataTimestamps() {
        // Null marks the first step, which starts at m_dataStartTime; each later call advances one
        // day to its local start. With data from the 1st to the end of the 3rd, the windows are
        // the 1st, 2nd and 3rd. The 4th begins after the end, so m_summaryNeeded turns false and
        // the window is empty.
        if (m_currentDataStartTime == null) {
            m_currentDataStartTime = m_dataStartTime;
        } else {
            m_currentDataStartTime = DateUtil.addOneDay(m_currentDataStartTime);
            m_currentDataStartTime = DateUtil.getStartOfDayInLocalTime(m_currentDataStartTime);
            m_currentDataStartTime.setNanos(0);
        }
        if (m_currentDataStartTime != null && !m_currentDataStartTime.after(m_dataEndTime)) {
            m_currentDataEndTime = DateUtil.getEndOfDayInLocalTime(m_currentDataStartTime);
        } else {
            m_summaryNeeded = false;
            m_currentDataEndTime = m_currentDataStartTime;
        }
    }

    protected String getFromText() {
        return " FROM " + m_selectTrtm.getTableName() + ",PS_PWDG_DAILY_HOUR_GROUP  ";
        
    }

    protected String getHGWhereClause() {
        String whereString = null;
        if (DBType.getPWDBType().equalsIgnoreCase("oracle")) {
            // Oracle's 'D' under the AMERICA territory and SQL Server's dw under datefirst 7 both
            // count Sunday as 1. MOD(d+5,7)+1 maps them to Monday=1 through Sunday=7: Sunday gives
            // (1+5)%7+1=7 and Monday gives (2+5)%7+1=1. The timestamp is first shifted by
            // m_hourDiff hours, and any other database type returns null.
            whereString= m_tablePrefix + "_PWHG_ID = PWDG_HG_ID " + 
                         "AND MOD(TO_NUMBER(TO_CHAR(" +
                         m_tablePrefix + "_TIMESTAMP+" + m_hourDiff + "/24,'D'))+5,7)+1 = PWDG_WEEKDAY";
        } else if (DBType.getPWDBType().equalsIgnoreCase("mssql")) {
            whereString= m_tablePrefix + "_PWHG_ID = PWDG_HG_ID " + 
                         "AND ((datepart(dw,dateadd(minute," + m_hourDiff*60 + "," + m_tablePrefix + "_TIMESTAMP))+5)%7)+1 = PWDG_WEEKDAY";
        } else if (DBType.getPWDBType().equalsIgnoreCase("hsql")) {
            // The SQL Server mapping; HSQLDB has MOD for the % operator.
            whereString= m_tablePrefix + "_PWHG_ID = PWDG_HG_ID " + 
                         "AND MOD(datepart(dw,dateadd(minute," + m_hourDiff*60 + "," + m_tablePrefix + "_TIMESTAMP))+5,7)+1 = PWDG_WEEKDAY";
        }
        return whereString;
    }

    protected Timestamp getLastSliceTime(String tableName, Timestamp endTime) {
        // Adding a second turns an end such as 23:59:59 into 00:00:00. The last slice then starts
        // at 23:00:00 for _H tables and at 23:45:00 for _T tables; other suffixes give null.
        endTime = DateUtil.addSecs(endTime, 1);
        if (tableName.endsWith("_H")) {
            return DateUtil.minusHours(endTime, 1);
        } else if (tableName.endsWith("_T")) {
            return DateUtil.DecreaseMinutes(endTime, 15);
        } else {
            return null;
        }
    }
    
    /* (non-Javadoc)
     * @see com.sydalia.pw.summary.Summary#getAvgSelect(java.lang.String, java.lang.String)
     */
    protected String getAvgSelect(String tablePrefix, String columnName) {
        // Weights each row's average by its minute count: 10 over 60 minutes and 20 over 30
        // minutes give (600+600)/90 = 13.33.
        return "SUM("+ columnName + " * " + tablePrefix + "_MINUTES_COUNT_SUM) / SUM(" +
        tablePrefix + "_MINUTES_COUNT_SUM)";
    }
    
}
