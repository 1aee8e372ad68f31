package com.sydalia.pw.summary;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This class suits summurize day table to month table.
 *
 */
public class SummaryMonth extends Summary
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
	public SummaryMonth(TimeRangeTableManager selectTrtm, 
            TimeRangeTableManager insertTrtm, 
            Connection con, int alarmId, 
            float hourDiff,
            JobGroup jobGroup
            ) throws SQLException, PssInternalException
	{
		super(selectTrtm, insertTrtm, con, alarmId, hourDiff, jobGroup);
		// This only sets the parameter; the value passed to the base class is unchanged.
		hourDiff = 0;
		m_hoursDelay = m_srd.getMonthDelay();		
	}
	
	@Override
	protected Timestamp getCurrentTime(Timestamp now)
	{
		// No offset is applied for months.
		return now;
	}
	
	/**
	 * calc the end time of the month before the given time
	 */
	@Override
	protected Timestamp lastEndTime( Timestamp t )
	{
		//move the date to the first day of the month
		Timestamp ceil = DateUtil.getFirstDayOfMonthTimestamp(t);
		
		//decrease one day to suit last month
		ceil = DateUtil.DecreaseDays(ceil,1);
		
		//set the time to the end of the day
		ceil = setEnd(ceil);
		
		return ceil;
	}
	
	/**
	 * calc the end time of the given time, this is the end of the given month
	 */
	@Override
	protected Timestamp endTime( Timestamp t )
	{
		//move the date to the first day of the month
		Timestamp ceil = DateUtil.getFirstDayOfMonthTimestamp(t);
		
		//move to the first day of the next month
		ceil = DateUtil.addMonths(ceil, 1);
		
		//decrease 1 day
		ceil = DateUtil.DecreaseDays(ceil,1);
		
		//set the end time of the day
		ceil = setEnd(ceil);
		
		return ceil;
	}
	
	/**
	 * calc the start time of the given time 
	 * - the first second of the month
	 */
	@Override
	protected Timestamp startTime(Timestamp t) 
	{
		//move to the first day of month
		Timestamp ceil =  DateUtil.getFirstDayOfMonthTimestamp(t);
		
		//set it to the start of the day
		ceil = setStart(ceil);
		
		return ceil;
	}
	
	/**
	 * set the instance fields with the current data times
	 */
	@Override
	protected void setCurrentDataTimestamps( )
	{	
		// The first call covers the whole month around the data start, from its first to its last
		// day.
		if( m_currentDataStartTime == null )
		{
			//move the time stamp to first day of month
			m_currentDataStartTime = DateUtil.getFirstDayOfMonthTimestamp( m_dataStartTime );
			//move the time stamp to first day of next month
			m_currentDataEndTime = DateUtil.addOneMonthTimeStamp(m_currentDataStartTime);
			//decrease to last day of the month - so we will have start to the last day of the month
			m_currentDataEndTime = DateUtil.DecreaseDays(m_currentDataEndTime,1);
		}
		else	
		{		
			//increase the start time by 1 month - and the end time by 1 month
			m_currentDataStartTime = DateUtil.addOneMonthTimeStamp(m_currentDataStartTime);
			// The end is taken from the new start, so it is always the last day of that month.
			m_currentDataEndTime = DateUtil.addOneMonthTimeStamp(m_currentDataStartTime);
			m_currentDataEndTime = DateUtil.DecreaseDays(m_currentDataEndTime,1);
		}
		
		//if the current data time is after the data end time
		if( m_currentDataStartTime == null || m_currentDataStartTime.after( m_dataEndTime ) )
		{
			m_summaryNeeded = false;
			// Start equal to end marks an empty range once the data end has passed.
			m_currentDataEndTime = m_currentDataStartTime;
		}
		else	
		{
			//setting the start/end time to the start/end of the day
			m_currentDataStartTime = setStart(m_currentDataStartTime);
			m_currentDataEndTime = setEnd(m_currentDataEndTime);
		}
	}
	
	@Override
	protected String getFromText()
	{
		// Joins the monthly hour-group table, so only rows whose hour group, year and month match
		// a PWMG row are kept.
		return " FROM "+ m_selectTrtm.getTableName()+",PS_PWMG_MONTHLY_HOUR_GROUP ";
	}
	
	@Override
	protected String getHGWhereClause()
	{
		//check the database type of pw
		String whereString = null;
		// Only Oracle and MSSQL are handled; any other database type returns null.
		if( DBType.getPWDBType().equalsIgnoreCase("oracle") )
		{
			whereString = m_tablePrefix+ "_PWHG_ID = PWMG_HG_ID " +
					"AND TO_NUMBER(TO_CHAR("+m_tablePrefix+ "_TIMESTAMP,'YYYY')) = PWMG_YEAR " +
					"AND TO_NUMBER(TO_CHAR("+m_tablePrefix+ "_TIMESTAMP,'MM')) = PWMG_MONTH";
		}
		else if( DBType.getPWDBType().equalsIgnoreCase("mssql") )
		{
			whereString = m_tablePrefix+ "_PWHG_ID = PWMG_HG_ID " +
					"AND datepart(yyyy,"+m_tablePrefix+"_TIMESTAMP) = PWMG_YEAR " +
					"AND datepart(mm,"+m_tablePrefix+"_TIMESTAMP) = PWMG_MONTH";
		}
		return whereString;
	}
	
	@Override
	protected Timestamp getLastSliceTime(String tableName,Timestamp endTime)
	{
	    // E.g. an end of 31 Mar 23:59:59 becomes 1 Apr 00:00:00, and the slice begins one week
	    // before, on 25 Mar.
	    endTime = DateUtil.addSecs(endTime, 1);
	    //get the week slice
		return DateUtil.DecreaseWeeks(endTime, 1);
	}
	
	@Override
	protected String getAvgSelect(String tablePrefix, String columnName)
	{
		// A weighted average by minute counts, e.g. values 10 over 60 minutes and 20 over 30
		// minutes give (600+600)/90, about 13.3.
		return "SUM("+columnName+" * "+
			tablePrefix+"_MINUTES_COUNT_SUM) / SUM("+tablePrefix+"_MINUTES_COUNT_SUM)";
	}
	
	@Override
	protected Timestamp selectControllerEntry(Connection con ,
        String tableName, int instance, Timestamp currentTime)
        throws SQLException
    {
	    // Month entries use the "^M" suffix so they stay apart from other time units of the same
	    // table; the handler cuts it when reading names.
	    return m_tc.selectSummaryTimestamp(  
        		con, tableName+"^M", instance,
        		currentTime );
    }
	
	@Override
	protected void deleteSummaryController(Connection con,
        String tableName, int instance, Timestamp processStartTime,
        Timestamp dataStartTime) throws SQLException
    {
        //delete the successfully created entries after the spesified start time
        m_tc.deleteSummaryTimestamps(
        		con, tableName+"^M",
        		instance, processStartTime, dataStartTime );
    }
	
}
