/*
 * Date and time arithmetic on java.sql.Timestamp values, done in three ways: slicing the fixed
 * "yyyy-mm-dd hh:mm:ss.f" text of Timestamp.toString and parsing the pieces back with
 * Timestamp.valueOf; setting fields on a Calendar in the JVM default zone; or adding raw
 * milliseconds. Several methods are loops over single-step methods, such as addDays over
 * addOneDay, addMonths over addOneMonthTimeStamp and minusMonthsTimeStamp over
 * minusOneMonthTimeStamp. The daylight-saving variants probe TimeZone.inDaylightTime a little
 * ahead and add or drop an hour. The local start and end of day are computed from the hour offset
 * that HourOfOffSet reports. Each public method other than main returns null when given a null
 * date, and main prints sample results plus the start and end of day around the daylight-saving
 * changes found in 2005.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.pw.HourOfOffSet;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Holds no fields, so calls share no state apart from the default time zone that
 * Calendar.getInstance and new GregorianCalendar read on every call.
 */
public class DateUtil
{
	/**
	 * Private, and every member is static, so the class is only used through its static methods.
	 */
	private DateUtil()
	{
	}

/**
	addOneMonth
		returns the date one month ahead of the date passed in.
*/
	public static String addOneMonth( String addDate )
	{
		String RetVal = null;
		Timestamp baseTime = null;

		if ( null == addDate ) {
			return null;
		}

		// Timestamp.valueOf needs "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and throws
		// IllegalArgumentException otherwise; nothing here catches it, so a malformed string
		// propagates instead of giving null.
		baseTime = Timestamp.valueOf( addDate );
		baseTime = addOneMonthTimeStamp( baseTime );
		if ( null == baseTime ) {
			RetVal = null;
		} else {
			// Because addOneMonthTimeStamp zeroes the nanos, the text always ends in ".0", e.g.
			// "2002-01-31 10:00:00" becomes "2002-02-28 10:00:00.0".
			RetVal = baseTime.toString();
		}
		return RetVal;
	}
	
	 /**
	  * Moves the date one calendar month ahead, keeping the wall-clock time in the default zone. A
	  * date on the last day of its month stays on the last day of the new month, and any other day
	  * is clamped by Calendar when the new month is shorter.
	  */
	 public static Timestamp addOneMonthTimeStamp( Timestamp addDateTimeStamp )
	 {
	  Timestamp RetVal = null;
	  String addDate = null;
		String sysMDate     = "";
		String sysSecDate   = "";
		int intMonDate= 0;
		int intYearDate = 0;
		int intHourDate = 0;
		int minIntMDate    = 0;
		int intMinDate   = 0;
		int intSecDate   = 0;
		
		if ( null == addDateTimeStamp ) {
			return null;
		}

		// Fixed positions in toString: year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16,
		// second 17-19.
		addDate = addDateTimeStamp.toString();
		intMonDate = Integer.parseInt( addDate.substring( 5, 7) );
		intYearDate = Integer.parseInt( addDate.substring ( 0, 4 ) );
		minIntMDate = Integer.parseInt( addDate.substring ( 8, 10) );
		intHourDate = Integer.parseInt( addDate.substring ( 11, 13) );
		sysMDate = addDate.substring ( 14, 16 );
		sysSecDate = addDate.substring ( 17, 19 );
		intMinDate = Integer.parseInt( sysMDate );
		intSecDate = Integer.parseInt( sysSecDate );
		boolean isMaxDay = false;
		Calendar c1 = Calendar.getInstance();

		// Month is zero-based in Calendar, hence the minus one. set does not clear MILLISECOND,
		// which keeps the value captured from the current time by getInstance; setNanos(0) below
		// removes it.
		c1.set( intYearDate, intMonDate - 1 , minIntMDate , intHourDate, intMinDate, intSecDate );
		// remember whether the date is the last day of its month
		if ( c1.getActualMaximum( Calendar.DAY_OF_MONTH) == minIntMDate) {
			isMaxDay = true;
		}
		// Calendar.add clamps to the end of a shorter month, so a non-last day such as 2002-01-30
		// becomes 2002-02-28.
		c1.add( Calendar.MONTH, +1); // go forward 1 month
		if ( isMaxDay) { // keep it on the last day of the new month
			// Example: 2002-02-28 is February's maximum, so after the add the day is raised from
			// 28 to 31, giving 2002-03-31 rather than 2002-03-28.
			c1.set( Calendar.DAY_OF_MONTH, c1.getActualMaximum( Calendar.DAY_OF_MONTH));
		}
		RetVal = new Timestamp( c1.getTime().getTime() );
		// Drops the leftover milliseconds from the calendar so that the result has a whole second.
		RetVal.setNanos(0);
		return RetVal;
	}

	/**
	addYearsTimeStamp
		returns the first day of the month numYear years ahead of the date passed in.
*/
	public static Timestamp addYearsTimeStamp( Timestamp addDateTimeStamp, int numYear )
	{
		Timestamp RetVal = null;
		String addDate = null;
		String maxYearDate = "";
		String maxMonDate = "";

		int maxIntMon = 0;
		int maxIntYear = 0;

		if ( null == addDateTimeStamp ) {
			return null;
		}

		try {
			addDate = "";
			addDate = addDateTimeStamp.toString();
			maxYearDate = addDate.substring(0,4);
			maxMonDate = addDate.substring(5,7);
			maxIntMon = Integer.parseInt(maxMonDate);
			maxIntYear = Integer.parseInt(maxYearDate);
			// Only the year and month of the input survive; day and time are replaced. For
			// instance, 2003-10-15 10:30 with numYear 2 gives 2005-10-01 00:00:00.0, and a
			// negative numYear moves back.
			maxIntYear += numYear;

			// test for double digit month numbers, like October, November, Decemeber
			if (maxIntMon<10) {
				// Months 1 to 9 get a leading zero so that the string matches the two-digit month
				// layout.
				addDate = maxIntYear + "-0" + maxIntMon + "-01";
			} else {
				addDate = maxIntYear + "-" + maxIntMon + "-01";
			}
			// add the time part in
			addDate = addDate + " 00:00:00.0";
			Timestamp addDateTS = Timestamp.valueOf( addDate );
			RetVal = addDateTS;
		} catch (Exception e) {
			// Any exception from slicing, parsing or Timestamp.valueOf gives null instead of
			// propagating.
			RetVal = null;
		 }
		 return RetVal;
	}

	/**
	 * Builds the text of midnight on the first day of the previous month from the year and month
	 * characters alone, e.g. "2004-03-20 10:00:00.0" gives "2004-02-01 00:00:00.0"; returns null
	 * if parsing fails.
	 */
	private static String minusOneMonth( String minusDate )
	{
		String RetVal = null;
		String minus = null;
		int minusIntMonDate = 0;
		int minusIntYearDate = 0;

		if ( null == minusDate) {
			return null;
		}

		try {
			minusIntMonDate = Integer.parseInt( minusDate.substring( 5, 7) );
			minusIntYearDate = Integer.parseInt( minusDate.substring( 0, 4 ) );

			// January wraps to December of the prior year: "2004-01-20 ..." gives "2003-12-01
			// 00:00:00.0".
			if ( minusIntMonDate == 1 ) {
				minusIntMonDate = 12;
				minusIntYearDate--;
			} else {
				minusIntMonDate--;
			}
			if ( minusIntMonDate < 10 ) {
				minus = minusIntYearDate + "-0" + minusIntMonDate + "-01";
			} else {
				minus = minusIntYearDate + "-" + minusIntMonDate + "-01";
			}
			RetVal = minus + " 00:00:00.0";
		} catch (Exception e ) {
			RetVal = null;
		}
		return RetVal;
	}

	/**
	 * Turns the text from minusOneMonth back into a Timestamp, so the result is always midnight on
	 * the 1st of the previous month.
	 */
	private static Timestamp minusOneMonthTimeStamp( Timestamp minusDateTimeStamp )
	{
		Timestamp RetVal = null;
		String newTime = null;

		if ( null == minusDateTimeStamp) {
			return null;
		}
		newTime = minusOneMonth( minusDateTimeStamp.toString() );
		if ( null == newTime) {
			RetVal = null;
		} else {
			RetVal = Timestamp.valueOf(newTime);
		}
		return RetVal;
	}

	/**
	 * Steps back one month numMonths times. After the first step the value is midnight on the 1st,
	 * e.g. 2004-03-20 10:00 with 2 gives 2004-01-01 00:00:00.0; zero or a negative count returns
	 * the input unchanged.
	 */
	public static Timestamp minusMonthsTimeStamp(Timestamp minusDateTimeStamp, int numMonths )
	{
      Timestamp RetVal = null;

		if ( null == minusDateTimeStamp ) {
			return null;
		}
		Timestamp minusDate = minusDateTimeStamp;

		for ( int counter = 0; counter < numMonths; counter++ ) {
			minusDate = minusOneMonthTimeStamp( minusDate );
		}
		RetVal = minusDate;
		return RetVal;
	}

	public static Timestamp getFirstDayOfWeekTimestamp( Timestamp t )
	{
		// 2 is the value of Calendar.MONDAY.
		int firstDay = 2;

		if ( null == t ) {
			return null;
		}

		Calendar c = new GregorianCalendar();
		// With Monday as the first day, a Sunday belongs to the week that began six days earlier,
		// e.g. Sunday 2004-10-31 maps to Monday 2004-10-25.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(t);
		c.set(Calendar.DAY_OF_WEEK, firstDay);
		// Only the calendar's date is kept; the time is forced to midnight through the formatted
		// string.
		t = Timestamp.valueOf(getTimestampFormat(c, "00:00:00.0"));
		return t;
	}
	
	
	/**
	 * Formats the calendar's date as "yyyy-mm-dd " followed by the given time. Month and day are
	 * padded by prefixing "0" and keeping the last two characters: month 3 gives "03", and month
	 * 10 gives "010", which becomes "10".
	 */
	private static String getTimestampFormat(Calendar calendar, String time)
	{
		String calendarMonth = "0" + (calendar.get(Calendar.MONTH) + 1);
		calendarMonth = calendarMonth.substring(calendarMonth.length() - 2);
		String calendarDate = "0" + calendar.get(Calendar.DATE);
		calendarDate = calendarDate.substring(calendarDate.length() - 2); 
		return calendar.get(Calendar.YEAR) + "-" + calendarMonth + "-" + calendarDate + " " + time;
	}


/**
	getEndOfWeekTimestamp
	 gets the last day of the week.
*/
	public static Timestamp getEndOfWeekTimestamp( Timestamp t )
	{
		// 8 is one past Calendar.SATURDAY (7). The lenient calendar resolves it relative to the
		// Monday-based week set below, landing on the day that closes that week.
		int endDay = 8;

		if ( null == t ) {
			return null;
		}
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(t);
		t = addWeek(t);
		c.set(Calendar.DAY_OF_WEEK, endDay);
		// The time is forced to 23:59:59.0 on the resolved day, whatever the input time was.
		t = Timestamp.valueOf(getTimestampFormat(c, "23:59:59.0"));
		return t;
	}

	/**
	 * Subtracts a fixed 86,400,000 ms. Across a daylight-saving change the wall-clock hour of the
	 * result shifts by one, unlike addOneDay, which works by calendar day.
	 */
	public static Timestamp DecreaseOneDay( Timestamp minusOneDay )
	{
		Timestamp RetVal = null;

		if ( null == minusOneDay ) {
			return null;
		}

		RetVal = new Timestamp( minusOneDay.getTime() - (24 * 1000 * 60 * 60 ) ); // take out a day

		return RetVal;
	}

	/**
	 * Repeats the fixed 24-hour subtraction numOfDays times; zero or a negative count returns the
	 * input unchanged.
	 */
	public static Timestamp DecreaseDays( Timestamp minusDays, int numOfDays )
	{
		Timestamp RetVal = null;

		if ( null == minusDays ) {
			return null;
		}

		Timestamp b = minusDays;
		for ( int i = 0; i < numOfDays; i++ ) {
			b = new Timestamp( b.getTime() - (24 * 1000 * 60 * 60 ) ); // take out a day
		}
		RetVal = b;

		return RetVal;
	}


	/**
	 * The product is int arithmetic, so numOfMinutes is limited to about plus or minus 35,791
	 * before it overflows.
	 */
	public static Timestamp DecreaseMinutes( Timestamp t, int numOfMinutes )
	{
		Timestamp RetVal = null;
		if ( null == t ) {
			return null;
		}
		Timestamp b = t;
		b = new Timestamp( b.getTime() - ( 1000 * 60 *numOfMinutes) ); // take out the minutes
		RetVal = b;
		return RetVal;
	}

	/**
	 * Moves back numberOfWeeks weeks by calendar, so the wall-clock time is kept even across a
	 * daylight-saving change. A negative count moves forward.
	 */
	public static Timestamp DecreaseWeeks( Timestamp minusWeeks, int numberOfWeeks )
	{
		Timestamp RetVal = null;
		String addDate  = null;
		int intMonDate = 0;
		int intYearDate = 0;
		int intDayDate = 0;
		int intHourDate = 0;
		int intMinutesDate = 0;
		int intSecDate = 0;

		if ( null == minusWeeks ) {
			return null;
		}
		Calendar c1 = Calendar.getInstance();
		HourOfOffSet.getTimezone();
		addDate = minusWeeks.toString();
		intMonDate = Integer.parseInt( addDate.substring( 5, 7) );
		intYearDate = Integer.parseInt( addDate.substring ( 0, 4 ) );
		intDayDate = Integer.parseInt( addDate.substring ( 8, 10) );
		intHourDate = Integer.parseInt( addDate.substring ( 11, 13) );
		intMinutesDate = Integer.parseInt( addDate.substring ( 14, 16) );
		intSecDate = Integer.parseInt( addDate.substring ( 17, 19) );
		// The fields are parsed from the text and set in the default zone, so the calendar holds
		// the same wall-clock reading as the input.
		c1.set( intYearDate, intMonDate - 1 , intDayDate , intHourDate, intMinutesDate, intSecDate );

		// Adding to WEEK_OF_YEAR shifts by whole weeks of days, not by a fixed 168 hours.
		c1.add( Calendar.WEEK_OF_YEAR, -numberOfWeeks);

		Timestamp t = new Timestamp( c1.getTime().getTime() );
		// Clears the milliseconds left over from Calendar.getInstance and any nanos of the input.
		t.setNanos(0);
		RetVal = t;
		return RetVal;
	}


	/**
	 * Same field-by-field parse as DecreaseWeeks, moving one week forward by calendar and keeping
	 * the wall-clock time, with nanos zeroed.
	 */
	public static Timestamp addWeek( Timestamp addWeeks )
	{
		Timestamp RetVal = null;
		String addDate  = null;
		int intMonDate = 0;
		int intYearDate = 0;
		int intDayDate = 0;
		int intHourDate = 0;
		int intMinutesDate = 0;
		int intSecDate = 0;

		if ( null == addWeeks ) {
			return null;
		}

		Calendar c1 = Calendar.getInstance();
		HourOfOffSet.getTimezone();

		addDate = addWeeks.toString();
		intMonDate = Integer.parseInt( addDate.substring( 5, 7) );
		intYearDate = Integer.parseInt( addDate.substring ( 0, 4 ) );
		intDayDate = Integer.parseInt( addDate.substring ( 8, 10) );
		intHourDate = Integer.parseInt( addDate.substring ( 11, 13) );
		intMinutesDate = Integer.parseInt( addDate.substring ( 14, 16) );
		intSecDate = Integer.parseInt( addDate.substring ( 17, 19) );

		c1.set( intYearDate, intMonDate - 1 , intDayDate , intHourDate, intMinutesDate, intSecDate );
		c1.add( Calendar.WEEK_OF_YEAR, +1); // go forward 1 week

		Timestamp t = new Timestamp( c1.getTime().getTime() );
		t.setNanos(0);
		RetVal = t;
		return RetVal;
	}

	/**
	 * Has no null check of its own: a null input reaches addWeek, which returns null, and a count
	 * of zero or less returns the argument as given.
	 */
	public static Timestamp addWeeks( Timestamp addWeeks, int numOfWeeks )
	{
		Timestamp RetVal = null;
		Timestamp t = null;

		t = addWeeks;
		for ( int i = 0; i < numOfWeeks; i++ ) {
			t = addWeek(t);
		}
		RetVal = t;
		return RetVal;
	}


	/**
	 * Repeats addOneMonthTimeStamp, so once a step lands on a month end the later steps stay on
	 * month ends. For example, 2002-01-30 plus 2 gives Feb 28 and then Mar 31.
	 */
	public static Timestamp addMonths( Timestamp addMonths, int numOfMonths )
	{
		Timestamp RetVal = null;
		Timestamp t = null;

		t = addMonths;
		for ( int i = 0; i < numOfMonths; i++ ) {
			t = addOneMonthTimeStamp(t);
		}
		RetVal = t;
		return RetVal;
	}

/**
 * get the next day - not using 24 hr logic - just use 1 calendar day
 */
public static Timestamp addOneDay(Timestamp t)
{
	Timestamp RetVal = null;
	int dst = 0;

	if (null == t)
	{
		return null;
	}

	Timestamp b = t;
	// The zone comes from a fresh default Calendar, so the result depends on the JVM default time
	// zone.
	TimeZone tz = Calendar.getInstance().getTimeZone();
	// The daylight state now is compared with the state 25 hours ahead to see whether a change
	// happens within the next day.
	if (tz.inDaylightTime(new Date(b.getTime()))
		&& (!tz.inDaylightTime(new Date(b.getTime() + 25 * 3600000))))
	{
		// Leaving daylight time makes the local day 25 hours long, so one extra hour is added.
		dst = 3600000;
	} else if (
		(!tz.inDaylightTime(new Date(b.getTime())))
			&& (tz.inDaylightTime(new Date(b.getTime() + 25 * 3600000))))
	{
		// Entering daylight time makes the local day 23 hours long, so one hour is removed.
		dst = -3600000;
	}

	b = new Timestamp(b.getTime() + (24 * 1000 * 60 * 60) + dst); // add a day
	
	// step forward an hour at a time until the calendar date changes
	while (b.toString().substring(0,10).equals(t.toString().substring(0,10)))
	{
		// Runs only while the yyyy-mm-dd part still equals the input's, adding an hour each time
		// until the date changes. On ordinary days the 24-hour step already changes the date, so
		// the loop does not run.
		b = new Timestamp(b.getTime() + 1 * 1000 * 60 * 60);
	}
	RetVal = b;
	return RetVal;
}

	/**
	 * Repeats addOneDay numberOfDays times; zero or a negative count returns the input unchanged.
	 */
	public static Timestamp addDays(Timestamp t, int numberOfDays)
	{
		Timestamp RetVal = null;

		if (null == t)
		{
			return null;
		}
		Timestamp b = t;

		for (int i = 0; i < numberOfDays; i++)
		{
			b = addOneDay(b);
		}

		RetVal = b;
		return RetVal;
	}

	public static Timestamp getFirstDayOfMonthTimestamp( Timestamp sysDateTimeStamp )
	{
		Timestamp RetVal = null;
		String sysDateStr = "";
		Timestamp sysDate = null;
		String firstDay="01";

		if ( null == sysDateTimeStamp ) {
			return null;
		}

		try {
			sysDateStr = "";
			sysDateStr = sysDateTimeStamp.toString();
			// Keeps "yyyy-mm-" and appends "01 00:00:00.0", e.g. 2004-10-31 01:00 gives 2004-10-01
			// 00:00:00.0.
			sysDateStr = sysDateStr.substring(0,8);
			sysDateStr += firstDay + " 00:00:00.0";
			sysDate = Timestamp.valueOf(sysDateStr);
		} catch (Exception e) {
			// sysDate is still null when anything throws, and the assignment after the catch
			// copies it, so a failure returns null.
			RetVal = null;
		}

		RetVal = sysDate;
		return RetVal;
	}

/**
	getLastDayOfMonthTimestamp
	gets the last day of the month
*/
	public static Timestamp getLastDayOfMonthTimestamp( Timestamp lastDayOfMonth )
	{
		Timestamp RetVal = null;
		Timestamp lastDay = null;
		String monNum = "";
		int monthNum = 0;
		int yearNum = 0;
		int dayOfMonth = 0;

		if ( null == lastDayOfMonth ) {
			return null;
		}

		try {
			// A GregorianCalendar in the default zone; MONTH is zero-based, hence the plus one on
			// the next line.
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(lastDayOfMonth);
			monthNum = calendar.get(Calendar.MONTH)+1;
			yearNum = calendar.get(Calendar.YEAR);

			// The actual maximum follows leap years, e.g. a date in February 2004 gives 29 and one
			// in February 2002 gives 28.
			dayOfMonth = calendar.getActualMaximum(Calendar.DATE);

			if (monthNum<10) {
				monNum = "0" + monthNum;
			} else {
				monNum = "" + monthNum;
				Integer monthIntNum = new Integer(monNum);
				monNum = monthIntNum.toString();
			}

			// The day needs no padding because it is always at least 28. The time is midnight of
			// the last day, not its end: 2004-02-10 gives 2004-02-29 00:00:00.0.
			String lastDayString = yearNum + "-" + monNum + "-" + dayOfMonth + " 00:00:00.0";
			lastDay =  Timestamp.valueOf(lastDayString);
		} catch ( Exception e ) {
			RetVal = null;
		}

		RetVal = lastDay;
		return RetVal;
	}

	/**
	 * Keeps the yyyy-mm-dd part and sets the time to 23:59:59.0; any exception gives null. setEnd
	 * and lastEndTime rely on it.
	 */
	public static Timestamp setLastSec( Timestamp lastDate )
	{
		Timestamp RetVal = null;
		String lastDateStr = "";
		Timestamp last = null;

		if ( null == lastDate ) {
			return null;
		}

		try {
			lastDateStr = "";
			lastDateStr = lastDate.toString();
			lastDateStr = lastDateStr.substring(0,10);
			lastDateStr = lastDateStr + " " + "23:59:59.0";
			last = Timestamp.valueOf( lastDateStr );
		} catch ( Exception e ) {
			RetVal = null;
		}
		RetVal = last;
		return RetVal;
	}

	/**
	 * Keeps the yyyy-mm-dd part and sets the time to midnight with zero fraction; any exception
	 * gives null.
	 */
	public static Timestamp setFirstSec( Timestamp firstDate )
	{
		Timestamp RetVal = null;
		String firstDateStr = "";
		Timestamp first = null;

		if ( null == firstDate ) {
			return null;
		}
		try {
			firstDateStr = "";
			firstDateStr = firstDate.toString();
			firstDateStr = firstDateStr.substring(0,10);
			firstDateStr = firstDateStr + " " + "00:00:00.000";
			first = Timestamp.valueOf( firstDateStr );
		} catch( Exception e ) {
			RetVal = null;
		}
		RetVal = first;
		return RetVal;
	}

/** 
	setMinutesTo
	set the minutes to this
*/
	public static Timestamp setMinutesTo( Timestamp t, String minutes )
	{
		Timestamp RetVal = null;
		String firstDateStr = "";
		Timestamp time = null;

		if ( null == t ) {
			return null;
		}
		try {
			firstDateStr = "";
			firstDateStr = t.toString();
			// The first 14 characters are "yyyy-mm-dd hh:". The minutes argument must supply at
			// least "mm:ss", because valueOf requires seconds: "30:00" gives hh:30:00, while a
			// bare "30" throws and the method returns null.
			firstDateStr = firstDateStr.substring(0,14);
			firstDateStr = firstDateStr + minutes ;
			time = Timestamp.valueOf( firstDateStr );
		} catch( Exception e ) {
			RetVal = null;
		}
		RetVal = time;
		return RetVal;
	}

/** 
	getStartOfDay
	get the start of the day - 00:00:00.0 time
*/
	public static Timestamp getStartOfDay( Timestamp t )
	{
		Timestamp RetVal = null;
		String firstDateStr = "";
		Timestamp time = null;

		if ( null == t ) {
			return null;
		}
			firstDateStr = t.toString();
			// The 11 characters include the space after the date, so the time text can be appended
			// directly. There is no try block here, so a parse failure propagates.
			firstDateStr = firstDateStr.substring(0,11);
			firstDateStr = firstDateStr + "00:00:00";
			time = Timestamp.valueOf( firstDateStr );
		RetVal = time;
		return RetVal;
	}

	/**
	addHours
	add hours to an exisitng timestamps
*/
	public static Timestamp addHours( Timestamp firstDate, int numHours )
	{
		Timestamp RetVal = null;

		if ( null == firstDate ) {
			return null;
		}
		// int math overflows past about 596 hours.
		RetVal = new Timestamp( firstDate.getTime() + ( numHours * 1000 * 60 * 60 ) );
		return RetVal;
	}

	/**
	 * Adds numHours hours of elapsed time, plus one more hour when daylight time ends between the
	 * input and numHours+1 hours after it.
	 */
	public static Timestamp addHoursWithDayLight( Timestamp firstDate, int numHours ){
		Timestamp RetVal = null;
		int dst = 0;

		if ( null == firstDate) {
			return null;
		}

		Timestamp b = firstDate;
		TimeZone tz = java.util.Calendar.getInstance().getTimeZone(); 
			// The probe uses long arithmetic and looks numHours+1 hours ahead. For example, with
			// numHours 3 and daylight time ending within the next 4 hours, the result is 4 hours
			// of elapsed time later.
			if (tz.inDaylightTime(new java.util.Date(b.getTime())) && !tz.inDaylightTime(new java.util.Date(b.getTime() + ((numHours+1) * 3600000L)))) {
				dst = 3600000;
			} else if (!tz.inDaylightTime(new java.util.Date(b.getTime()))	&& tz.inDaylightTime(new java.util.Date(b.getTime() + ((numHours+1) * 3600000L)))) {
			}
		// Uses long multiplication, so unlike addHours it has no overflow limit at around 596
		// hours.
		b = new Timestamp( b.getTime() + ( numHours * 3600000L )+dst); // add hours
		RetVal = b;
		return RetVal;
	}
	
	public static Timestamp addMinutes( Timestamp firstDate, int numMinutes )
	{
		Timestamp RetVal = null;

		if ( null == firstDate) {
			return null;
		}

		// int math overflows past about 35,791 minutes.
		RetVal = new Timestamp( firstDate.getTime() + ( numMinutes * 1000 * 60) ); // add minutes
		return RetVal;
	}
	
	
	public static Timestamp addMinutesWithDayLight( Timestamp firstDate, int numMinutes ){
		Timestamp RetVal = null;
		int dst = 0;

		if ( null == firstDate) {
			return null;
		}

		Timestamp b = firstDate;
		TimeZone tz = java.util.Calendar.getInstance().getTimeZone();
			// The probe looks numMinutes+1 minutes ahead. The products here are int, so the same
			// 35,791-minute limit as addMinutes applies.
			if (tz.inDaylightTime(new java.util.Date(b.getTime())) && !tz.inDaylightTime(new java.util.Date(b.getTime() + ((numMinutes+1) * 60000)))) {
				// A whole hour is added even for a short span: 10 minutes that cross the end of
				// daylight time give 70 minutes of elapsed time.
				dst = 3600000;
			} else if (!tz.inDaylightTime(new java.util.Date(b.getTime()))	&& tz.inDaylightTime(new java.util.Date(b.getTime() + ((numMinutes+1) * 60000)))) {
			}
		b = new Timestamp( b.getTime() +( numMinutes * 60000 ) + dst); // add minutes
		RetVal = b;
		return RetVal;
	}

	public static Timestamp addSecs( Timestamp firstDate, int numSecs )
	{
		Timestamp RetVal = null;
		if ( null == firstDate) {
			return null;
		}

		// Adds one millisecond on top of numSecs seconds, e.g. addSecs(t, -1) on 12:00:00.000
		// gives 11:59:59.001. getEndOfDayInLocalTime clears that millisecond afterwards with
		// setNanos(0).
		RetVal = new Timestamp( firstDate.getTime() + 1 + ( numSecs * 1000 ) ); // add seconds
		return RetVal;
	}

	public static Timestamp addHour( Timestamp firstDate  )
	{
		Timestamp RetVal = null;
		int numHours = 1;

		if ( null == firstDate ) {
			return null;
		}

		// Delegates to addHours, so this is a fixed 3,600,000 ms step with no daylight-saving
		// correction.
		RetVal = addHours( firstDate, numHours );
		return RetVal;
	}

		/**
	minusHours
	subtract hours from an existing timestamp
*/
	public static Timestamp minusHours( Timestamp firstDate, int numHours )
	{
		Timestamp RetVal = null;

		if ( null == firstDate ) {
			return null;
		}
		// int product like addHours, so numHours is limited to about 596 before it overflows.
		RetVal = new Timestamp( firstDate.getTime() - ( numHours * 1000 * 60 * 60 ) );
		return RetVal;
	}

	/**
	 * Finds the instant on the input's clock at which a day begins for a zone hourDiff hours away,
	 * choosing the day that contains the input, and returns null on any exception.
	 * getEndOfDayInLocalTime gives the matching end.
	 */
	public static Timestamp getStartOfDayInLocalTime(Timestamp day){
		if ( null == day) {
			return null;
		}
		Timestamp date = null;
		try {
			String firstDateStr = "";
			firstDateStr = day.toString();
			// The value from HourOfOffSet.getOffset is treated as hours, with any fraction as part
			// of an hour.
			float hourDiff = HourOfOffSet.getOffset(new Date(day.getTime()));
			int hours = (int)hourDiff ;
			// The fractional hour becomes whole minutes with the same sign as hourDiff: 5.5 gives
			// 30, and -3.5 gives -30.
			int minutes = (int)( (hourDiff - (int) hourDiff) * 60.0 ) ;
			String startHour = "00";
			int startMinutes = 0;
			if ( hourDiff > 0 ) {
				// Positive offset, e.g. 5.5: startHour "19" and startMinutes 19*60-30 = 1110,
				// which means 18:30 on the previous evening.
				startHour = String.valueOf(24 - hours);
				startMinutes = (24 - hours ) * 60 - minutes;
			} else {
				// Zero or negative offset, e.g. -5: startHour "05" and startMinutes 300. For -3.5
				// the values are "03" and 180-30 = 150, i.e. 03:30. Zero gives midnight.
				startHour = "0" + String.valueOf(0 - hours);
				startMinutes = -hours * 60 + minutes;
			}
			// Minutes since midnight of the input's own hh:mm, e.g. 10:30 gives 630.
			int minutesFromStartDay = Integer.valueOf(firstDateStr.substring(11, 13)).intValue() * 60 + Integer.valueOf(firstDateStr.substring(14, 16)).intValue();
			// An input earlier than the boundary belongs to the day that began on the previous
			// date. With offset 5.5, 2003-10-01 10:30 (630 < 1110) uses 2003-09-30.
			if ( minutesFromStartDay < startMinutes ) {
				firstDateStr = DecreaseOneDay(day).toString();
			} 
			firstDateStr = firstDateStr.substring(0, 11);
			firstDateStr = firstDateStr + startHour + ":00:00.000" ;
			date = Timestamp.valueOf( firstDateStr );
			// Subtracting the fractional minutes finishes the boundary. 19:00 minus 30 gives
			// 18:30, so the example returns 2003-09-30 18:30:00.0; a negative value such as -30
			// adds minutes instead, giving 03:30.
			date = DecreaseMinutes(date, minutes );
			date.setNanos(0);
		} catch (Exception e ) {
			date = null;
		}
		return date;
	}

	/**
	 * Finds the last second of the same local day that getStartOfDayInLocalTime begins. Unlike
	 * that method it has no try block, so a parse failure propagates.
	 */
	public static Timestamp getEndOfDayInLocalTime(Timestamp day){
		if ( null == day) {
			return null;
		}
		Timestamp date = null;
			String lastDateStr = "";
			lastDateStr = day.toString();
			float hourDiff = HourOfOffSet.getOffset(new Date(day.getTime()));
			int hours = (int) hourDiff;
			int minutes = (int) ((hourDiff - (int) hourDiff) * 60.0) ;
			TimeZone tz = HourOfOffSet.getTimezone();
			String endHour = "00";
			// If daylight time starts or ends within the next 24 hours, the whole-hour part of the
			// offset is moved by one before the end hour is chosen.
			if ( !tz.inDaylightTime(new Date(day.getTime())) && tz.inDaylightTime(new Date(day.getTime() + (3600000 * 24))) ) {
				hours++;
			} else if ( tz.inDaylightTime(new Date(day.getTime())) && !tz.inDaylightTime(new Date(day.getTime() + (3600000 * 24))) ) {
				hours--;
			}
			int endMinutes = 0;	
			if ( hours > 0 ) {
				// Positive offset, e.g. 5.5 with no daylight change: endHour "19" and endMinutes
				// 19*60-30 = 1110.
				endHour = String.valueOf((24 - hours) % 24);
				endMinutes = hours == 0 ? -minutes : ( 24 - (int)hourDiff) * 60 - minutes;
			} else if ( hours < 0 ) {
				// Negative offset, e.g. -5: endHour "05" and endMinutes 300. A zero offset falls
				// to the next branch, with midnight as the boundary.
				endHour = "0" + String.valueOf(-hours);
				endMinutes = -(int)hourDiff * 60 + minutes;
			} else {
				endHour =  "00";
			}
			int minutesFromStartDay = Integer.valueOf(lastDateStr.substring(11, 13)).intValue() * 60 + Integer.valueOf(lastDateStr.substring(14, 16)).intValue();
			// An input at or after the boundary has its day end on the next date, reached by
			// calendar day through addOneDay. With offset -5, 2003-10-01 10:30 (630 >= 300) uses
			// 2003-10-02.
			if ( minutesFromStartDay >= endMinutes ) {
				lastDateStr = addOneDay(day).toString();
			}
			lastDateStr = lastDateStr.substring(0,11);
			lastDateStr = lastDateStr + endHour + ":00:00.000";
			// Boundary minus the fractional minutes, then minus one second plus one millisecond.
			// 2003-10-02 05:00 becomes 04:59:59.001, and setNanos(0) on the next line leaves
			// 04:59:59.0.
			date = addSecs( DecreaseMinutes( Timestamp.valueOf( lastDateStr ), minutes ), -1 );
			date.setNanos(0);
		return date;
	}

	/**
	 * return the last second of the last day of the previous month
	 */

	public static Timestamp lastEndTime(Timestamp t) {
		// Midnight on the 1st, back a fixed 24 hours, then 23:59:59. For example, 2004-03-15 goes
		// to 2004-03-01, then 2004-02-29, and gives 2004-02-29 23:59:59.0; a null input gives null
		// through each step.
		Timestamp ceil = DateUtil.getFirstDayOfMonthTimestamp(t);
		ceil = DateUtil.DecreaseDays(ceil,1);
		ceil = DateUtil.setEnd(ceil);
		return ceil;
	}
	
	/**
	 * Same result as setLastSec: the input's date at 23:59:59.0.
	 */
	public static Timestamp setEnd(Timestamp date) {
		return setLastSec(date);
	}
	
	



/**
 * Prints sample results in the default zone. The first block chains the local start of day with
 * addDays to walk across several days, and the later blocks run the same set of operations on
 * fixed dates.
 */
public static void main(String [] args)
   throws Exception
{
	Timestamp t = Timestamp.valueOf("2003-10-01 10:30:00.0");
      
   System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	t = DateUtil.addDays(getStartOfDayInLocalTime(t),1);
	System.out.println("t:" + t);
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	t = DateUtil.addDays(getStartOfDayInLocalTime(t),1);
	System.out.println("t:" + t);
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	t = DateUtil.addDays(getStartOfDayInLocalTime(t),1);
	System.out.println("t:" + t);
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	t = addDays(t,1);
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	
	
	System.out.println("minus 1 sec: " + addSecs(t, -1));
	System.out.println("minus 15 minutes: " + DecreaseMinutes(t,15));
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2001-10-11 00:00:00.0");

	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2004-10-31 01:00:00.0");

	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2004-10-31 00:00:00.0");

	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	// Timestamp.valueOf accepts a one-digit day, so "2004-10-3" parses as 3 October.
	t = Timestamp.valueOf("2004-10-3 00:00:00.0");

	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2004-10-30 01:00:00.0");

	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2004-10-31 00:00:00.0");

	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	
	
	t = Timestamp.valueOf("2001-10-14 13:00:00.0");
	
		System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2001-10-31 04:00:00.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2001-09-16 23:00:00.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2001-12-31 05:00:00.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2002-02-28 05:00:00.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2002-02-28 23:59:59.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2003-04-06 23:59:59.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2003-10-26 23:59:59.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");

	t = Timestamp.valueOf("2003-10-27 00:00:00.0");
	System.out.println("ORIGINAL DATE: " + t.toString());
	System.out.println("first day of the week: " + getFirstDayOfWeekTimestamp(t));
	System.out.println("last day of the week: " + getEndOfWeekTimestamp(t));
	System.out.println("first day of the month: " + getFirstDayOfMonthTimestamp(t));
	System.out.println("end of day local: " + getEndOfDayInLocalTime(t));
	System.out.println("start of day local: " + getStartOfDayInLocalTime(t));
	System.out.println("add one day: " + addDays(t, 1));
	System.out.println("add 3 hours: " + addHours(t, 3));
	System.out.println("add 2 months: " + addMonths(t, 2));
	System.out.println("last day of month: " + getLastDayOfMonthTimestamp(t));
	System.out.println("minus 3 hours: " + minusHours(t, 3));
	System.out.println("add week: " + addWeek(t));
	System.out.println("add 2 weeks: " + addWeeks(t, 2));
	System.out.println("add 11 seconds: " + addSecs(t, 11));
	System.out.println("add 2 years: " + addYearsTimeStamp(t, 2));
	System.out.println("minus one month: " + minusOneMonthTimeStamp(t));
	System.out.println("");


	// Placeholders set to the epoch; getDSTDates overwrites them in place through setTime.
	Timestamp endCheckTime = new Timestamp(0);
	Timestamp startCheckTime = new Timestamp(0);

	getDSTDates(startCheckTime,endCheckTime);
	
	System.out.println(HourOfOffSet.getTimezone ().getID() + " DAYLIGHT SAVING TEST");
	// The arguments are swapped on purpose to match the parameter order: endCheckTime is passed as
	// fromDST and startCheckTime as toDST.
	testStartAndEndOfDay(endCheckTime,startCheckTime);
	
}

	


	/**
	 * Fills its two arguments in place. It starts from 2005-01-01 and steps a day at a time:
	 * startCheckTime ends as the last probe before daylight time begins, and endCheckTime as one
	 * hour before the last daily probe still in daylight time. If the first probe is already in
	 * daylight time, neither argument is changed.
	 */
	private static void getDSTDates(Timestamp startCheckTime,Timestamp endCheckTime) 
	{
		
		TimeZone tz = HourOfOffSet.getTimezone ();
		GregorianCalendar gc = new GregorianCalendar(2005,0,1);
		
		gc.setTimeZone(tz);
		startCheckTime.setTime(gc.getTime().getTime());
		// Exits only through the break below, once a daily probe finds daylight time the next day;
		// it keeps stepping for as long as no such probe is found.
		while(!tz.inDaylightTime(new Date(startCheckTime.getTime()))){
			if(tz.inDaylightTime(new Date(startCheckTime.getTime() + 24 * 3600000))){
				gc.add(Calendar.HOUR,24);
				endCheckTime.setTime(gc.getTime().getTime());
				while(tz.inDaylightTime(new Date(endCheckTime.getTime()))){
					if(!tz.inDaylightTime(new Date(endCheckTime.getTime() + 24 * 3600000))){
						//We found the transition date (the last day) we are now in daylight saving time
						gc.add(Calendar.HOUR,-1);//make this into the last hour before we leave daylight saving
						endCheckTime.setTime(gc.getTime().getTime());
						break;
					} else {
						//daylight saving time lasts longer than 24 hrs, keep moving forward a day at a time
						gc.add(Calendar.HOUR,24);
						endCheckTime.setTime(gc.getTime().getTime());
					}
				}
				// Leaves the outer loop after the end time is found, so startCheckTime keeps the
				// last probe before daylight time.
				break;
			} else {
				//we lengthen the period
				gc.add(Calendar.HOUR,24);
				// Advances the start probe one day while both today and tomorrow are outside
				// daylight time.
				startCheckTime .setTime(gc.getTime().getTime());
			}
				
				
		}
		
	}

	
	/**
	 * Prints the local start and end of day for the given time and then for each of the next three
	 * days, moving on with addOneDay from each computed start.
	 */
	private static void testStartandEndOfDay(Timestamp t)
	{
		Timestamp time = t;
		System.out.println("ORIGINAL DATE: " + time.toString());		
		time = getStartOfDayInLocalTime(time);
		System.out.println("start of day local: " + time);
		System.out.println("end of day local: " + getEndOfDayInLocalTime(time));
		time = addOneDay(time);
		System.out.println("adding day " + time.toString());
		time = getStartOfDayInLocalTime(time);
		System.out.println("start of day local: " + time);					
		System.out.println("end of day local: " + getEndOfDayInLocalTime(time));
		time = addOneDay(time);
		System.out.println("adding day " + time.toString());
		time = getStartOfDayInLocalTime(time);
		System.out.println("start of day local: " + time);					
		System.out.println("end of day local: " + getEndOfDayInLocalTime(time));
		time = addOneDay(time);
		System.out.println("adding day " + time.toString());
		time = getStartOfDayInLocalTime(time);
		System.out.println("start of day local: " + time);					
		System.out.println("end of day local: " + getEndOfDayInLocalTime(time));
	}
		
	/**
	 * Runs the day-boundary printout for the time near the end of daylight time, then for the time
	 * just before it begins.
	 */
	private static void testStartAndEndOfDay(Timestamp fromDST,Timestamp toDST)
	{
		System.out.println("Testing move from DST:");
		testStartandEndOfDay(fromDST);
		System.out.println("Testing move to DST:");
		testStartandEndOfDay(toDST);
	}
	
}
