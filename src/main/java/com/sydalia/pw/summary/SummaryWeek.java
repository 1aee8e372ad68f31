/*
 * Computes weekly summary periods on top of Summary. Each time helper aligns a timestamp to the
 * week given by DateUtil.getFirstDayOfWeekTimestamp, then passes it through the inherited setStart
 * or setEnd. setCurrentDataTimestamps uses the current window fields it shares with Summary and
 * moves that window one week per call, clearing m_summaryNeeded once the window passes
 * m_dataEndTime. The SQL fragments join the source table to the weekly hour group table and weight
 * averages by minute counts. Controller entries are kept under the table name with "^W" appended.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SummaryWeek extends Summary
{

	public SummaryWeek(TimeRangeTableManager selectTrtm, TimeRangeTableManager insertTrtm, Connection con, int alarmId,
	        float hourDiff, JobGroup jobGroup) 
	throws SQLException, PssInternalException
	{
		super(selectTrtm, insertTrtm, con, alarmId, hourDiff, jobGroup);
		hourDiff = 0;
		m_hoursDelay = m_srd.getWeekDelay();
	}

	protected Timestamp getCurrentTime(Timestamp time)
	{
		return time;
	}

	protected Timestamp lastEndTime(Timestamp time)
	{
		time = DateUtil.getFirstDayOfWeekTimestamp(time);
		// The previous week ends the day before the current week starts, so lastEndTime falls one
		// day before what startTime gives for the same input.
		time = DateUtil.DecreaseDays(time, 1);
		return setEnd(time);
	}

	protected Timestamp endTime(Timestamp time)
	{
		time = DateUtil.getFirstDayOfWeekTimestamp(time);
		time = DateUtil.addWeeks(time, 1);
		// Adding a week and stepping back a day gives the last day of the week that startTime
		// begins, so each window spans seven days.
		time = DateUtil.DecreaseDays(time, 1);
		return setEnd(time);
	}


	protected Timestamp startTime(Timestamp time)
	{
		time = DateUtil.getFirstDayOfWeekTimestamp(time);
		return setStart(time);
	}

	protected void setCurrentDataTimestamps() 
	{

		// On the first call the window is the week holding m_dataStartTime; later calls move both
		// ends forward one week.
		if (m_currentDataStartTime == null)
		{
			m_currentDataStartTime = DateUtil.getFirstDayOfWeekTimestamp(m_dataStartTime);
			m_currentDataEndTime = DateUtil.addWeeks(m_currentDataStartTime, 1);
			m_currentDataEndTime = DateUtil.DecreaseDays(m_currentDataEndTime, 1);
		}
		else
		{
			m_currentDataStartTime = DateUtil.getFirstDayOfWeekTimestamp(m_currentDataStartTime);
			m_currentDataStartTime = DateUtil.addWeeks(m_currentDataStartTime, 1);
			// move the current end to the next week
			m_currentDataEndTime = DateUtil.addWeeks(m_currentDataEndTime, 1);
		}

		// Once the new start is after m_dataEndTime the walk stops, and setting the end equal to
		// the start leaves an empty window.
		if (m_currentDataStartTime != null && !m_currentDataStartTime.after(m_dataEndTime))
		{
			m_currentDataStartTime = setStart(m_currentDataStartTime);
			m_currentDataEndTime = setEnd(m_currentDataEndTime);
		}

		else
		{
			// nothing needs to be done this is the end
			m_summaryNeeded = false;
			m_currentDataEndTime = m_currentDataStartTime;
		}

	}

	protected String getFromText() 
	{
		return " FROM " + 
		m_selectTrtm.getTableName() + " ST , " +
		"PS_PWWG_WEEKLY_HOUR_GROUP HG ";
	}

	protected String getHGWhereClause() 
	{
		return m_tablePrefix + "_PWHG_ID = PWWG_HG_ID ";
	}

	protected Timestamp getLastSliceTime(String timestampColumn,  Timestamp currentEndDate)
	{
		// Adding one second before dropping a day means an end of 23:59:59 becomes the next
		// midnight and then the midnight that starts the end day itself.
		currentEndDate = DateUtil.addSecs(currentEndDate,1);
		return (DateUtil.DecreaseOneDay(currentEndDate));
	}

	protected String getAvgSelect(String tableAlias, String column)
	{
		
		// This is a mean weighted by minute counts: values 10 and 20 with counts 60 and 30 give
		// (600 + 600) / 90, about 13.33, so rows covering more minutes count more.
		return "SUM(" + column +  " * " + tableAlias + 
		"_MINUTES_COUNT_SUM) / SUM(" + tableAlias + 
		"_MINUTES_COUNT_SUM)";
	}

	protected void deleteSummaryController(Connection con, String tableName,
	        int instanceID, Timestamp processStartTime, Timestamp dataStartTime) 
	throws SQLException
	{
		// The "^W" suffix keeps weekly controller entries apart from other entries for the same
		// table, and selectControllerEntry looks them up with the same key.
		m_tc.deleteSummaryTimestamps(con, tableName + "^W", instanceID, 
		        processStartTime, dataStartTime);
	}

	protected Timestamp selectControllerEntry(Connection con,
	        String tableName, int instanceID, Timestamp dataEndTime) 
	throws SQLException
	{
		return m_tc.selectSummaryTimestamp(con, tableName + "^W", instanceID, dataEndTime);
	}


}
