package com.sydalia.pw.summary;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This class suits summurize minute table to hour table.
 *
 */
public class SummaryHour extends Summary 
{
	
	/**
	 * 
	 * @param selectTrtm - select time range table manager
	 * @param insertTrtm - insert time range table manager
	 * @param con - connection object
	 * @param alarmId - the alarm table instance
	 * @throws SQLException
	 * @throws PssInternalException
	 */
	public SummaryHour(TimeRangeTableManager selectTrtm, 
            TimeRangeTableManager insertTrtm, 
            Connection con, int alarmId, 
            float hourDiff,
            JobGroup jobGroup
            ) throws SQLException, PssInternalException
	{
		super(selectTrtm, insertTrtm, con, alarmId, hourDiff, jobGroup);
		// This only sets the parameter; the value passed to the base class is unchanged.
		hourDiff = 0;
		// The registry hourly delay is used; when the registry read fails it falls back to 0.
		m_hoursDelay = m_srd.getHourDelay();
	}
	
	/**
	 * the current time is simply the curret time minus the hour offset
	 */
	@Override
	protected Timestamp getCurrentTime(Timestamp now)
	{
		// Moves the clock back by the offset in whole minutes, e.g. an offset of 2.5 hours
		// subtracts 150 minutes; minutes are truncated, not rounded.
		return DateUtil.DecreaseMinutes(now, (int)(HourOfOffSet.getHourOfOffSet()*60));
	}
	
	/**
	 * calc the end time of the hour before the given time
	 */
	@Override
	protected Timestamp lastEndTime( Timestamp t )
	{
		// E.g. 10:20 gives 09:59:59.0, the end of the last full hour.
		t = DateUtil.minusHours( t,1 );	
		return DateUtil.setMinutesTo( t, "59:59.0" );
	}
	
	/**
	 * calc the end time of the given time - from 0 minutes 0 seconds to 59 minutes and 59 seconds
	 */
	@Override
	protected Timestamp endTime( Timestamp t )
	{
		return DateUtil.setMinutesTo( t, "59:59.0" );
	}

	
	/**
	 * calc the start time of the given time - to 0 minutes and 0 seconds
	 */
	@Override
	protected Timestamp startTime(Timestamp t) 
	{
		return DateUtil.setMinutesTo( t, "00:00.0" );	
	}
	
	/**
	 * set the instance fields with the current data times
	 */
	@Override
	protected void setCurrentDataTimestamps( )
	{	
		// The first call starts at the data start time as it is; each later call moves to the top
		// of the next hour.
		if( m_currentDataStartTime == null )
			m_currentDataStartTime = m_dataStartTime;
		else	
		{		
			//increase the start time by 1 hour
			m_currentDataStartTime = DateUtil.addHour( 
					//setting the start minutes to 00:00.0
					DateUtil.setMinutesTo( m_currentDataStartTime, "00:00.0" ) );
			//make sure that the nanoseconds are 0
			m_currentDataStartTime.setNanos(0);
		}
		
		//if the current data time is after the data end time
		if( m_currentDataStartTime == null || m_currentDataStartTime.after( m_dataEndTime ) )
		{
			m_summaryNeeded = false;
			// One second past the data end stops the loop and marks the end as just beyond the
			// last row.
			m_currentDataEndTime = DateUtil.addSecs( m_dataEndTime, 1 );
		}
		else	
			m_currentDataEndTime = DateUtil.setMinutesTo( m_currentDataStartTime, "59:59.0" );			
	}
	
	/**
	 * the timestamp of the summarized row is the current data start time
	 */
	protected Timestamp getRowTimestamp()
	{
		return m_currentDataStartTime;
	}
	
	@Override
	protected String getFromText()
	{
		return " FROM "+ m_selectTrtm.getTableName();
	}
	
	@Override
	protected String getHGWhereClause()
	{
		// Hour summaries need no hour-group join, so the condition always holds.
		return "1=1";
	}
	
	@Override
	protected Timestamp getLastSliceTime(String tableName,Timestamp endTime)
	{
	    // E.g. an end of 09:59:59 becomes 10:00:00, so the slice begins at 09:45:00.
	    endTime = DateUtil.addSecs(endTime, 1);
		return DateUtil.DecreaseMinutes(endTime, 15);
	}
	
	@Override
	protected String getAvgSelect(String tablePrefix, String columnName)
	{
		// A plain average; each minute row counts the same.
		return "AVG("+columnName+")";
	}
}
