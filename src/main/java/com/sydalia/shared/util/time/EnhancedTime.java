/*
 * Wraps one millisecond value. Date methods read it as an instant, while getDurationDescription
 * reads it as a length of time. It formats the value as GMT text, file-name text, local date or
 * time text, or an hours:minutes:seconds duration. Static helpers sleep for a given time, sleep
 * until an absolute time, and parse GMT text into milliseconds.
 */
package com.sydalia.shared.util.time;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EnhancedTime
{
	public final static long YEAR_2000 = 946684800000l;

	public static final int SECOND = 1000;
	public static final int MINUTE = SECOND * 60;
	public static final int HOUR = MINUTE * 60;

	/**
	 * The 24l literal forces long arithmetic. HOUR itself is an int. YEAR is a fixed 365 days.
	 */
	public static final long DAY = HOUR * 24l;
	public static final long WEEK = DAY * 7;
	public static final long YEAR = DAY * 365;

	private long m_time;

	public EnhancedTime(long timestamp)
	{
		m_time = timestamp;
	}

	public EnhancedTime()
	{
		this(System.currentTimeMillis());
	}

	public String toString()
	{
		return PsDateFormat.formatGMT(m_time);
	}

	public static void sleep(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (Throwable t)
		{
			// ignore
		}
	}

	/**
	 * Returns at once when the target time is already past. With print set, a remaining 90500 ms
	 * prints as 00:01:30.500.
	 */
	public static void sleepUntil(boolean print, long time)
	{
		long diff = time - System.currentTimeMillis();

		if (diff <= 0)
			return;

		if (print)
			System.out.println("sleeping for " + new EnhancedTime(diff).getDurationDescription(true));

		sleep(diff);
	}

	public static long parseGmtTime(String text) throws PssInternalException
	{
		try
		{
			return PsDateFormat.parseGMT(text).getTime();
		}
		catch (ParseException e)
		{
			// Wraps the parse failure together with the text that could not be parsed.
			throw new InfraException(e, "error formatting time field " + text);
		}
	}

	public String getTimeForFileName()
	{
		// SimpleDateFormat here uses the JVM default time zone, and a new formatter per call
		// avoids sharing this non-thread-safe class.
		return new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date(m_time));
	}

	public String getTimeForTextMessage()
	{
		return getTimeForTextMessage(false);
	}

	public String getTimeForTextMessage(boolean includeMilliseconds)
	{
		return getTimeForTextMessage(includeMilliseconds, false, false);
	}

	public String getTimeForTextMessage(boolean includeMilliseconds, boolean onlyDate, boolean onlyTime)
	{
		String format;

		// onlyDate wins when both flags are set. Milliseconds are appended to whichever pattern is
		// chosen, so onlyTime with milliseconds gives HH:mm:ss.SSS.
		if (onlyDate)
			format = "yyyy-MM-dd";
		else if (onlyTime)
			format = "HH:mm:ss";
		else
			format = "yyyy-MM-dd HH:mm:ss";

		if (includeMilliseconds)
			format = format + ".SSS";

		return new SimpleDateFormat(format).format(new Date(m_time));
	}

	public String getDurationDescription(boolean includeMilliseconds)
	{
		long time = m_time;

		// Hours do not wrap at 24, so 90000000 ms (25 hours) reads 25:00:00.
		long hours = time / HOUR;
		time -= hours * HOUR;

		long minutes = time / MINUTE;
		time -= minutes * MINUTE;

		long seconds = time / SECOND;
		time -= seconds * SECOND;
		
		long milliseconds = time;
		String format = "%02d:%02d:%02d";

		if (includeMilliseconds)
		{
			format = format + ".%03d";
			return String.format(format, hours, minutes, seconds, milliseconds);
		}

		return String.format(format, hours, minutes, seconds);
	}

	public long getPassedTime()
	{
		return System.currentTimeMillis() - m_time;
	}

	public String getWeekDayName()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(m_time);
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexes of getWeekdays, whose
		// entry 0 is empty. The name uses the default locale and time zone.
		return new DateFormatSymbols().getWeekdays()[day];
	}

	public long getTime()
	{
		return m_time;
	}

	public long getSliceTime(long sliceSize)
	{
		// Rounds down to a multiple of sliceSize, so 125000 with 60000 gives 120000. sliceSize
		// must not be zero.
		return (m_time / sliceSize) * sliceSize;
	}

}
