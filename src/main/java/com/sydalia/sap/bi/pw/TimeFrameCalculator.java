/*
 * Widens a requested start and end time by a margin chosen from how far the start lies in the
 * past, and reports the widened bounds in epoch milliseconds with a one-letter summary level. The
 * constructor does all the work and the getters only read its results. It rejects a start later
 * than the current time, picks a level from the age of the start, then moves both bounds outward
 * by four units of that level. The end time is never checked against the start or the clock.
 */
package com.sydalia.sap.bi.pw;

import com.sydalia.sap.bi.communication.SapBiException;

import java.util.Date;

public class TimeFrameCalculator
{

	/**
	 * A quarter-hour slice: 15 * 60 * 1000 = 900,000 ms.
	 */
	private static final long TIMESLICE_IN_MILLISECS = 15 * 60 * 1000;
	private long m_startTimeFrame;
	private long m_endTimeFrame;
	private SummaryLevel m_summaryLevel;
	
	private static enum SummaryLevel
	{
		TIMESLICE ("T", TIMESLICE_IN_MILLISECS),
		DAY ("D", 24 * 3600 * 1000),
		WEEK ("W", 7 * 24 * 3600 * 1000),
		/**
		 * Unlike the other levels, 31 days is 2,678,400,000 ms, which exceeds the int range, so
		 * the 31L forces long arithmetic.
		 */
		MONTH ("M", 31L * 24 * 3600 * 1000);
		
		private final String levelLetter;
		private final long levelMillisec;
		
		SummaryLevel(String levelLetter, long levelMillisec)
		{
			this.levelLetter = levelLetter;
			this.levelMillisec = levelMillisec;
		}
		
		/**
		 * The margin is four units of the level, so DAY widens each bound by 4 * 86,400,000 =
		 * 345,600,000 ms.
		 */
		public long offset() {return levelMillisec * 4;}
		public String level() {return levelLetter;}
	}
	
	public TimeFrameCalculator(Date startTime, Date endTime, String summaryLevel) throws SapBiException
	{
		m_startTimeFrame = startTime.getTime();
		m_endTimeFrame = endTime.getTime();
		
		long now = new Date().getTime();
		long range = now - m_startTimeFrame;
		
		if (range < 0)
		{
			throw new SapBiException("Illegal time frame: negative time range. Start time: " + startTime + ", End time: " + endTime);
		}
		
		// Integer division truncates to whole hours. Under 120 hours gives TIMESLICE, under 2,160
		// gives DAY, under 8,760 gives WEEK, and anything older gives MONTH. For example, a start
		// 10 days ago is 240 hours, which selects DAY.
		long lngHourRange = range / 1000 / 60 / 60;  // Millisecond to hour
		
		if (lngHourRange < 5 * 24)
		{
			m_summaryLevel = SummaryLevel.TIMESLICE;
		}
		else if (lngHourRange < 90 * 24)
		{
			m_summaryLevel = SummaryLevel.DAY;
		}
		else if (lngHourRange < 365 * 24)
		{
			m_summaryLevel = SummaryLevel.WEEK;
		}
		else
		{
			m_summaryLevel = SummaryLevel.MONTH;
		}
		
		m_startTimeFrame -= m_summaryLevel.offset();
		m_endTimeFrame += m_summaryLevel.offset();
	}
	
	public long getStartTimeFrame() {return m_startTimeFrame;}
	public long getEndTimeFrame() {return m_endTimeFrame;}
	public String getSummaryLevel() {return m_summaryLevel.level();}
}
