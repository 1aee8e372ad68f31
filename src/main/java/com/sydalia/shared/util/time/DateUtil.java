/*
 * Date and time arithmetic on java.sql.Timestamp values: adding or subtracting months, years,
 * weeks, days, hours, minutes and seconds, and snapping a value to the start or end of its day,
 * week or month. Most methods read the wall-clock fields from Timestamp.toString() at fixed
 * character positions, or through a Calendar, both in the JVM default time zone, and then rebuild
 * a value with Timestamp.valueOf. The two local-day methods also take a per-instant hour offset
 * and a TimeZone from HourOfOffSet, and shift midnight by that offset. Null input passes through
 * as null in nearly every method, and the string-rebuilding methods return null on any parse
 * failure. A main method and two private test helpers print the results for fixed dates and for
 * the daylight-saving changes found in 2005.
 */
package com.sydalia.shared.util.time;

import com.sydalia.shared.pw.HourOfOffSet;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date utility methods working on Timestamps.
 */

public class DateUtil {

	/**
	 * Every member is static, and the private constructor keeps the class from being instantiated.
	 */
	private DateUtil() {
	}

	/**
	 * Round-trips through Timestamp.valueOf, so the input must be in "yyyy-[m]m-[d]d
	 * hh:mm:ss[.f...]" form. This method catches nothing, so a badly formed string throws
	 * IllegalArgumentException to the caller, and the result text always ends in ".0" because the
	 * nanos are cleared.
	 */
	public static String addOneMonth(String addDate) {

		if (addDate == null) {
			return null;
		}

		return addOneMonthTimeStamp(Timestamp.valueOf(addDate)).toString();
	}
	
    /**
     * addOneMonthTimeStamp
     *
     * add one month to a timestamp passed
     * @param addDateTimeStamp
     * @return The new date, one month later
     */
    public static Timestamp addOneMonthTimeStamp(Timestamp addDateTimeStamp) {

        // Null passes straight through, and addMonths relies on this to carry a null through its
        // loop.
        if(addDateTimeStamp == null) {
        	return null;
        }
        
        // toString gives the wall-clock fields in the default zone as "yyyy-mm-dd hh:mm:ss.f", so
        // the fixed substrings below pick out year, month, day, hour, minute and second.
        String addDate = addDateTimeStamp.toString();

        int mon = Integer.parseInt(addDate.substring(5, 7));
        int year = Integer.parseInt(addDate.substring(0, 4));
        int day = Integer.parseInt(addDate.substring(8, 10));
        int hour = Integer.parseInt(addDate.substring(11, 13));
        int minutes = Integer.parseInt(addDate.substring(14, 16));
        int seconds = Integer.parseInt(addDate.substring(17, 19));

        boolean maxDay = false;

        // Calendar.getInstance() also uses the default zone, so the parsed fields are rebuilt in
        // the same zone that toString printed them in. Calendar months are zero-based, hence mon -
        // 1.
        Calendar c1 = Calendar.getInstance();

        c1.set(year, mon - 1, day, hour, minutes, seconds);
        // Marks an input that sits on the last day of its month, so the result also lands on the
        // last day of the next month. For example, 2002-02-28 05:00 is the last day of February,
        // so the result is 2002-03-31 05:00, not 03-28.
        if (c1.getActualMaximum(Calendar.DATE) == day) {
            maxDay = true;
        }  

        // Calendar.add clamps a day that doesn't exist in the new month, so 2001-10-31 becomes
        // 2001-11-30, and the month-end branch then keeps it at 30.
        c1.add(Calendar.MONTH, 1);//Add a month
        if (maxDay) {
            c1.set(Calendar.DATE, c1.getActualMaximum(Calendar.DATE));  
        }  

        // The milliseconds field of c1 is never cleared after getInstance(), so setNanos(0)
        // removes the leftover fraction and leaves a whole second.
        Timestamp t = new Timestamp(c1.getTime().getTime());
        t.setNanos(0);

        return t;
        
    }

    /**
     * @param addDateTimeStamp
     * @param numYear
     * @return first day of the month, at midnight, with the number of years added to it
     */
    public static Timestamp addYearsTimeStamp(Timestamp addDateTimeStamp, int numYear) {

        // A null input yields null; any other failure is caught below and also yields null.
        if (addDateTimeStamp == null) {
            return null;
        }

        String addDate = "";
        try {
            String maxYearDate = ""; // for Max year and month values
            String maxMonDate = ""; // for Max year and month values
            int maxIntMon = 0; // the integer values
            int maxIntYear = 0; // the integer values

            addDate = addDateTimeStamp.toString();
            maxYearDate = addDate.substring(0, 4);
            maxMonDate = addDate.substring(5, 7);

            maxIntMon = Integer.parseInt(maxMonDate);
            maxIntYear = Integer.parseInt(maxYearDate);

            // Only the year and month are kept. Day and time are dropped, so 2001-10-11 04:00 with
            // numYear 2 gives 2003-10-01 00:00:00.0. A negative numYear goes back in years.
            maxIntYear += numYear;
            // Pads single-digit months to two digits so the text matches the format
            // Timestamp.valueOf expects.
            if (maxIntMon < 10) {
                addDate = maxIntYear + "-0" + maxIntMon + "-01";
            } else {
                addDate = maxIntYear + "-" + maxIntMon + "-01";
            }

            addDate += " 00:00:00.0";
            addDateTimeStamp = Timestamp.valueOf(addDate);

            return addDateTimeStamp;
        } catch (Exception e) {
            // Any parse or format error, such as a year that doesn't give a four-character prefix,
            // is turned into null rather than thrown.
            return null;
        }

    }

	/**
	 * Works purely on the text: it reads the year and month from a "yyyy-mm..." string and returns
	 * the first day of the month before it at midnight, as a valueOf-ready string. For example,
	 * "2001-01-15 ..." gives "2000-12-01 00:00:00.0".
	 */
	private static String minusOneMonth(String minusDate) {

		if (minusDate == null) {
			return null;
		}

		try {
			int minusIntMonDate= Integer.parseInt(minusDate.substring(5, 7));
			int minusIntYearDate= Integer.parseInt(minusDate.substring(0, 4));

			// January wraps to December of the previous year; every other month just decrements.
			if(minusIntMonDate==1) {
				minusIntMonDate = 12;
				minusIntYearDate--;
			} else {
				minusIntMonDate--;
			}

			if (minusIntMonDate < 10)
				minusDate = minusIntYearDate + "-0" + minusIntMonDate +"-01";
			else
				minusDate = minusIntYearDate + "-" + minusIntMonDate +"-01";

			// Any substring or number-format failure in the block returns null instead of
			// throwing.
			return minusDate + " 00:00:00.0";

		} catch (Exception e) {
			return null;
		}

	}

    /**
     * The string comes from toString, so the month is read in the default zone. A null from
     * minusOneMonth is passed on as null so that valueOf isn't called on it.
     */
    private static Timestamp minusOneMonthTimeStamp(Timestamp minusDateTimeStamp) {

        if (minusDateTimeStamp == null) {
            return null;
        }

        String newTime = minusOneMonth(minusDateTimeStamp.toString());

        if (null == newTime) {
            return null;
        }

        Timestamp b = Timestamp.valueOf(newTime);

        return b;
    }

    /**
     * Each step lands on the first of a month at midnight, so the result is the first of the month
     * numMonths back. For example, 2001-03-20 with 2 gives 2001-01-01 00:00:00.0.
     */
    public static Timestamp minusMonthsTimeStamp(Timestamp minusDateTimeStamp, int numMonths) {

        if (minusDateTimeStamp == null) {
            return null;
        }

        // A numMonths of zero or less skips the loop and returns the input unchanged. A null from
        // one step stays null through the remaining steps because of the null check in
        // minusOneMonthTimeStamp.
        for (int counter = 0; counter < numMonths; counter++) {
            minusDateTimeStamp = minusOneMonthTimeStamp(minusDateTimeStamp);
        }

        return minusDateTimeStamp;
    }
    
    

    /**
     * Returns the Monday that opens the Monday-based week containing t, at 00:00:00.0. For
     * example, Thursday 2001-10-11 gives 2001-10-08 00:00:00.0, and Sunday 2004-10-03 falls at the
     * end of its week and goes back to 2004-09-27.
     */
    public static Timestamp getFirstDayOfWeekTimestamp(Timestamp t) {

    	if (t == null) return null;

        Calendar c = new GregorianCalendar();
        // The first day of the week must be set before setTime and the DAY_OF_WEEK change, because
        // it decides which week the day belongs to, so a Sunday resolves to the Monday six days
        // earlier, not the next day.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.getTimeZone();
        c.setTime(t);
        int firstDay=Calendar.MONDAY;
        // Because DAY_OF_WEEK is the field set most recently, the lenient GregorianCalendar
        // resolves the date from the week fields computed by setTime together with this day of
        // week, so the date stays inside the same week.
        c.set(Calendar.DAY_OF_WEEK, firstDay);
        // Rebuilding from the formatted date drops the time of day and replaces it with midnight.
        t = Timestamp.valueOf(getTimestampFormat(c,"00:00:00.0"));

        return t;
    }

    /**
     * Builds "yyyy-mm-dd " plus the given time text from the calendar's fields. Only month and day
     * are padded, by prefixing "0" and keeping the last two characters, so month 3 gives "03" and
     * 11 gives "011" and then "11".
     */
    private static String getTimestampFormat(Calendar calendar,String time){
        String calendarMonth = "0" + (calendar.get(Calendar.MONTH)+1);
        calendarMonth = calendarMonth.substring(calendarMonth.length()-2);

        String calendarDate = "0" + calendar.get(Calendar.DATE);
        calendarDate = calendarDate.substring(calendarDate.length()-2);
        return calendar.get(Calendar.YEAR) + "-" + calendarMonth + "-" + calendarDate + " "+time;
    }

    /**
     * Returns the Sunday that closes the Monday-based week containing t, at 23:59:59.0. For
     * example, Thursday 2001-10-11 gives 2001-10-14 23:59:59.0, and a Sunday maps to itself.
     */
    public static Timestamp getEndOfWeekTimestamp(Timestamp t) {

    	if (t == null) return null;

        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(t);
        // one past Saturday: the Sunday closing a Monday-based week
        int endDay =Calendar.SATURDAY+1;
        t = addWeek(t);
        c.set(Calendar.DAY_OF_WEEK, endDay);
        // The date comes from calendar c, which was set from the input; the time of day is always
        // replaced with the last whole second.
        t = Timestamp.valueOf(getTimestampFormat(c,"23:59:59.0"));

        return t;
    }

    /**
     * Subtracts exactly 86,400,000 ms of elapsed time. Across a daylight-saving change the
     * wall-clock hour shifts by one, unlike addOneDay, which compensates.
     */
    public static Timestamp DecreaseOneDay(Timestamp minusOneDay) {

    	if (minusOneDay == null) return null;

    	Timestamp b = new Timestamp( minusOneDay.getTime() - ((long)(60 * 60 * 24 * 1000 )));

    	return b;
    }
  
    /**
     * Subtracts numOfDays fixed 24-hour spans one at a time, so the local hour can shift when a
     * daylight-saving change lies in the range. Zero or a negative count returns the input
     * unchanged.
     */
    public static Timestamp DecreaseDays(Timestamp minusDays,int numOfDays) {

        if (minusDays == null) {
            return null;
        }
        Timestamp b = minusDays;
        for (int i =0 ;i<numOfDays;i++){
            b  = new Timestamp( b.getTime() - ((long)(60 * 60 * 24 * 1000 )));
        }
        return b;
    }
    /**
     * Subtract number of minutes from the time passed
     * @param t
     * @param numOfMinutes
     * @return
     */
    public static Timestamp DecreaseMinutes(Timestamp t ,int numOfMinutes) {

        if (t == null) {
            return null;
        }
        Timestamp b = t;
        // The 60,000 ms factor is a long, so the product with numOfMinutes is done in long
        // arithmetic and can't overflow int. A negative count moves the time forward.
        b  = new Timestamp( b.getTime() - ((long)(60 *  1000 ) * numOfMinutes));
        return b;
    }

    /**
     * decreases the number of weeks from the Timestamp passed.
     * @param minusWeeks
     * @param numberOfWeeks
     * @return Timestamp
     */
    public static Timestamp DecreaseWeeks(Timestamp minusWeeks,int numberOfWeeks) {
        if (minusWeeks == null)
            return null;
        // The wall-clock fields are parsed from toString and set on a default-zone Calendar, in
        // the same way as addOneMonthTimeStamp.
        Calendar c1 = Calendar.getInstance();
        HourOfOffSet.getTimezone();

        String addDate = minusWeeks.toString();

        int mon = Integer.parseInt(addDate.substring(5, 7));
        int year = Integer.parseInt(addDate.substring(0, 4));
        int day = Integer.parseInt(addDate.substring(8, 10));
        int hour = Integer.parseInt(addDate.substring(11, 13));
        int minutes = Integer.parseInt(addDate.substring(14, 16));
        int seconds = Integer.parseInt(addDate.substring(17, 19));

        c1.set(year, mon - 1, day, hour, minutes, seconds);

        // Calendar.add on WEEK_OF_YEAR moves in local calendar weeks, so the hour of day is kept
        // even if a daylight-saving change lies in between. A negative numberOfWeeks moves
        // forward.
        c1.add(Calendar.WEEK_OF_YEAR, -numberOfWeeks);

        Timestamp t = new Timestamp(c1.getTime().getTime());
        // Clears the milliseconds carried over from Calendar.getInstance(), leaving a whole
        // second.
        t.setNanos(0);
        return t;
    }
    /**
     * Moves one calendar week forward while keeping the local time of day, using the same
     * parse-and-set steps as DecreaseWeeks.
     */
    public static Timestamp addWeek(Timestamp addWeeks) {

    	if (addWeeks == null) {
    		return null;
    	}

    	Calendar c1 = Calendar.getInstance();
    	HourOfOffSet.getTimezone();

        String addDate = addWeeks.toString();

        int mon = Integer.parseInt(addDate.substring(5, 7));
        int year = Integer.parseInt(addDate.substring(0, 4));
        int day = Integer.parseInt(addDate.substring(8, 10));
        int hour = Integer.parseInt(addDate.substring(11, 13));
        int minutes = Integer.parseInt(addDate.substring(14, 16));
        int seconds = Integer.parseInt(addDate.substring(17, 19));

        c1.set(year, mon - 1, day, hour, minutes, seconds);

    	// Adding WEEK_OF_YEAR rolls over into the next month and year as needed, so 2001-12-31
    	// 05:00 gives 2002-01-07 05:00.
    	c1.add(Calendar.WEEK_OF_YEAR, 1);

    	Timestamp t = new Timestamp(c1.getTime().getTime());
    	t.setNanos(0);

    	return t;
    }

    /**
     * Applies addWeek numOfWeeks times. Zero or a negative count returns the input as is, and a
     * null input stays null because addWeek returns null for it.
     */
    public static Timestamp addWeeks(Timestamp addWeeks, int numOfWeeks) {


    	Timestamp t = addWeeks;
    	for (int i = 0;i<numOfWeeks;i++) {
    		t = addWeek(t);
    	}
    	return t;

    }

    /**
     * Month-end state carries over between steps, because each step checks whether its own input
     * is the last day of the month. For example, 2002-01-30 plus 2 goes to 2002-02-28, which is
     * February's last day, and then to 2002-03-31. Zero or a negative count returns the input
     * unchanged.
     */
    public static Timestamp addMonths(Timestamp addMonths, int numOfMonths) {


    	Timestamp t = addMonths;
    	for (int i = 0;i<numOfMonths;i++) {
    		t = addOneMonthTimeStamp(t);
    	}
    	return t;

    }

    /**
     * Calls addOneDay once per day so that each step gets its own daylight-saving correction. Zero
     * or a negative count returns t unchanged.
     */
    public static Timestamp addDays(Timestamp t, int numberOfDays) {

        if (t == null)
			return null;

        Timestamp b = t;
        
        for (int i = 0; i < numberOfDays; i++) {
            b = addOneDay(b);
        }

        return b;
    }


    /**
     * Adds one calendar day while aiming to keep the wall-clock hour, by adding 24 hours plus or
     * minus one hour. The daylight state is checked in the default zone, at t and 25 hours later,
     * so a change anywhere in that window is caught.
     */
    public static Timestamp addOneDay(Timestamp t) {

        if (t == null)
			return null;

        Timestamp b = t;

        // Compensate when a daylight saving change falls within the next day,
        // so that durations stay consistent
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // 25 * 60 * 60 * 1000 is 90,000,000, which still fits in an int. When leaving daylight
        // time the total becomes 25 hours, and when entering it the total becomes 23 hours. A span
        // with no change gets exactly 24 hours.
        if (tz.inDaylightTime(new Date(b.getTime())) && !tz.inDaylightTime(new Date(b.getTime() + 25 * 60 * 60 * 1000))) {
        	// leaving daylight saving: add an hour
        	b = new Timestamp(b .getTime() + 1000 * 60 * 60);

        } else if (!tz.inDaylightTime(new Date(b.getTime())) && tz.inDaylightTime(new Date(b.getTime() + 25 * 60 * 60 * 1000))) {
        	// entering daylight saving: subtract an hour
        	b = new Timestamp(b.getTime() - 1000 * 60 * 60);

        }

        // The 24-hour step is added after any correction, so the corrections and this step are
        // summed together.
        b = new Timestamp( b.getTime() + ((long)(60 * 60 * 24 * 1000 )));
        return b;
    }

    public static Timestamp getFirstDayOfMonthTimestamp(Timestamp sysDateTimeStamp) {

        if (sysDateTimeStamp == null) {
            return null;
        }

        try {
            String sysDateStr = "";
            sysDateStr = sysDateTimeStamp.toString();
            // Keeps "yyyy-mm-" and appends day 01 at midnight, so 2001-10-31 04:00 gives
            // 2001-10-01 00:00:00.0.
            sysDateStr = sysDateStr.substring(0, 8);
            String firstDay = "01";
            sysDateStr += firstDay + " 00:00:00.0";
            sysDateTimeStamp = Timestamp.valueOf(sysDateStr);

            return sysDateTimeStamp;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns the last day of t's month at midnight, not at the end of that day. For example,
     * 2002-02-28 05:00 gives 2002-02-28 00:00:00.0, and a February 2004 input gives 2004-02-29.
     */
    public static Timestamp getLastDayOfMonthTimestamp(Timestamp lastDayOfMonth) {

        if (lastDayOfMonth == null) {
            return null;
        }

        try {
            String monNum = ""; // two-digit month text
            int monthNum = 0;
            int yearNum = 0;
            int dayOfMonth = 0;
            Calendar calendar = new GregorianCalendar(); // Creates a new calendar instance.
            // setTime and get read the fields in the default zone, the same zone toString uses, so
            // the month agrees with the other string-based methods.
            calendar.setTime(lastDayOfMonth);
            // Convert from java month to human month by using +1.
            monthNum = calendar.get(Calendar.MONTH) + 1;
            yearNum = calendar.get(Calendar.YEAR);
            // getActualMaximum gives the real length of that month, taking leap years into
            // account, and its value is at least 28, so the day never needs padding.
            dayOfMonth = calendar.getActualMaximum(Calendar.DATE);
            // Months below 10 get a leading zero; the else branch leaves a two-digit month as it
            // is.
            if (monthNum < 10) {
                monNum = "0" + monthNum;
            } else {
                monNum = "" + monthNum;
                Integer monthIntNum = new Integer(monNum);
                monNum = monthIntNum.toString();
            }
            // Any failure while building or parsing the text is caught below and returns null.
            lastDayOfMonth = Timestamp.valueOf(yearNum + "-" + monNum + "-" + dayOfMonth + " " + "00:00:00.0");

            return lastDayOfMonth;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the date part, the first 10 characters, and sets the time to 23:59:59.0. lastEndTime
     * relies on this through setEnd.
     */
    public static Timestamp setLastSec(Timestamp lastDate) {
    	
        if (lastDate == null)
			return null;
        
        try {
        	
            String lastDateStr = ""; 
            lastDateStr = lastDate.toString();
            lastDateStr = lastDateStr.substring(0, 10);
            lastDateStr = lastDateStr + " 23:59:59.0";
            lastDate =  Timestamp.valueOf(lastDateStr);
            
            return lastDate;
            
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the date part and sets the time to midnight. This matches getStartOfDay, except that
     * it writes the fraction explicitly.
     */
    public static Timestamp setFirstSec(Timestamp firstDate) {
    	
        if (firstDate == null) return null;
        try {
            String firstDateStr = "";
            firstDateStr = firstDate.toString();
            firstDateStr = firstDateStr.substring(0, 10);
            firstDateStr = firstDateStr + " 00:00:00.000";
            firstDate =  Timestamp.valueOf(firstDateStr);

            return firstDate;
        } catch(Exception e) {
            return null;
        }
    }
    
    /**
     * Set minutes in the time passed to parameter minutes
     * @param t
     * @param minutes
     * @return
     */
    public static Timestamp setMinutesTo(Timestamp t, String minutes) {
    	
        if (t == null) return null;
        
        try {
        	
            String firstDateStr = "";
            firstDateStr = t.toString();
            // Keeps "yyyy-mm-dd hh:" and appends the caller's text, so minutes must supply the
            // minutes and seconds. For example, "30:00" turns 10:05:17 into 10:30:00.
            firstDateStr = firstDateStr.substring(0, 14);
            firstDateStr = firstDateStr + minutes;
            t =  Timestamp.valueOf(firstDateStr);

            return t;
            
        } catch(Exception e) {
            // Text that valueOf can't parse, such as "30" with no seconds, ends up here and yields
            // null.
            return null;
        }
    }
    

    /**
     * Set Timestamp   to 00:00
     *
     * @param t
     * @return
     */
    public static Timestamp getStartOfDay(Timestamp t) {

        if (t == null)
			return null;
        try {
            String firstDateStr = "";
            firstDateStr = t.toString();
            // The first 11 characters include the trailing space, so appending "00:00:00" gives a
            // valid valueOf string at local midnight.
            firstDateStr = firstDateStr.substring(0, 11);
            firstDateStr = firstDateStr + "00:00:00";
            t= Timestamp.valueOf(firstDateStr);

            return t;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Add this many number of hours to this date.
     * @param firstDate A timestamp of the date.
     * @param numHours The number of hours to use.
     * @return The new time stamp.
     */
    public static Timestamp addHours(Timestamp firstDate, int numHours) {

        if (firstDate == null)
			return null;

        // Casting numHours to long before multiplying keeps a large hour count from overflowing
        // int. This is elapsed time, so the local hour can differ by one across a daylight-saving
        // change.
        Timestamp b = new Timestamp( firstDate.getTime() + (((long) numHours) * 60 * 60 * 1000));

        return b;
    }

    /**
     * Adds elapsed minutes in long arithmetic. A negative count subtracts, and DecreaseMinutes is
     * its counterpart.
     */
    public static Timestamp addMinutes(Timestamp firstDate, int numMinutes) {

        if (firstDate == null)
			return null;

        return new Timestamp( firstDate.getTime() + (((long)(numMinutes )* 60* 1000)));
    }

    /**
     * Add x number of seconds to the timestamp passed.
     * @param firstDate
     * @param numSecs
     * @return
     */
    public static Timestamp addSecs(Timestamp firstDate, int numSecs) {

        if (firstDate == null)
			return null;

        // The result is one millisecond past the whole-second shift. For example, addSecs(t, -1)
        // on 22:00:00.000 gives 21:59:59.001, which is why getEndOfDayInLocalTime clears the nanos
        // afterwards.
        return new Timestamp( firstDate.getTime() + 1 + (((long)(numSecs))* 1000));
    }

    /**
     * Delegates to addHours; the null check here gives the same null result that addHours would.
     */
    public static Timestamp addHour(Timestamp firstDate){
        if (firstDate == null)
                   return null;
        return addHours(firstDate,1);
    }

    /**
     * Subtracts elapsed hours in long arithmetic. A negative count adds.
     */
    public static Timestamp minusHours(Timestamp firstDate, int numHours) {

    	if (firstDate == null)
    		return null;

    	Timestamp b = new Timestamp(firstDate.getTime() - (((long) numHours) * 60 * 60 * 1000));

    	return b;
    }

    /**
     * Get the start of day for a local time of the day passed. Since times are stored in UTC the result may be different from midnight
     */
    public static Timestamp getStartOfDayInLocalTime(Timestamp day) {

        if (day == null)
			return null;
        try {
        	String firstDateStr = "";
            firstDateStr = day.toString();
            // hourDiff is the offset for this instant, as a float in hours. The whole-hour part
            // and the fractional part, converted to minutes, are split out below. For example, 5.5
            // gives hours 5 and minutes 30, and -5.5 gives -5 and -30.
            float hourDiff=HourOfOffSet.getOffset(new Date(day.getTime()));
            int hours = (int)hourDiff;
            int minutes = (int)((hourDiff - (int)hourDiff)*60.0);
            String startHour="00";
            int startMinutes=0;
            // A positive offset puts local midnight before 00:00 of the stored value's date, at
            // hour 24 - hours. With hourDiff 2.0, startHour is "22" and startMinutes is 1320.
            if ( hourDiff > 0){
                startHour=String.valueOf(24-hours);
                startMinutes=(24-hours)*60-minutes;
            }
            else{
                // A zero or negative offset puts local midnight after 00:00. With hourDiff -5.0,
                // startHour is "05" and startMinutes is 300. A fractional negative offset makes
                // minutes negative, which the later DecreaseMinutes turns into an addition.
                startHour="0"+String.valueOf(0-hours);
                startMinutes=(-(int)hourDiff)*60+minutes;
            }
            // Minutes since 00:00 of the stored value's date, read from the toString fields. For
            // example, 10:30 gives 630.
            int minutesFromStartDay=Integer.valueOf(firstDateStr.substring(11,13)).intValue()*60+Integer.valueOf(firstDateStr.substring(14,16)).intValue();
            // If the value falls before the computed boundary on its own date, the local day began
            // on the previous date. For example, 2003-10-01 10:30 with hourDiff 2.0 has 630 <
            // 1320, so it uses 2003-09-30 and gives 2003-09-30 22:00:00.0.
            if(minutesFromStartDay<startMinutes){
                Timestamp prevDay=DecreaseOneDay( day);
                firstDateStr=prevDay.toString();
            }
            // The result is built from the chosen date at startHour and then moved back by the
            // fractional minutes. With hourDiff 5.5, "19:00" minus 30 minutes gives 18:30.
            firstDateStr = firstDateStr.substring(0, 11);
            firstDateStr = firstDateStr + startHour+":00:00.000";
            day= Timestamp.valueOf(firstDateStr);
            day = DecreaseMinutes(day,minutes);
            // Makes the result a whole second. Any exception in the block returns null, so parse
            // failures don't reach the caller.
            day.setNanos(0);

            return day;
        } catch(Exception e) {
            return null;
        }
    }


    /**
     * Get the end time for a local time of the day passed. Since times are stored in UTC the result may be different from one second before midnight
     */
    public static Timestamp getEndOfDayInLocalTime(Timestamp day) {

        // Unlike getStartOfDayInLocalTime, this has no try/catch, so a parse or format exception
        // propagates to the caller.
        if (day == null)
			return null;
        else {

            String lastDateStr = "";

            lastDateStr = day.toString();
            // Offset handling matches the start-of-day method, but the whole-hour count is then
            // adjusted for a daylight-saving change within the next 24 hours, checked in the
            // TimeZone from HourOfOffSet.
            float hourDiff=HourOfOffSet.getOffset(new Date(day.getTime()));
            int hours = (int)hourDiff;
            int minutes = (int)((hourDiff - (int)hourDiff)*60.0);
            TimeZone tz = HourOfOffSet.getTimezone();
            String endHour="00";
        	// Entering daylight time raises hours, which moves endHour one hour earlier and gives
        	// a 23-hour local day. Leaving daylight time lowers hours and gives a 25-hour day. If
        	// the adjusted hours reaches 0, the else branch below uses "00".
        	if (!tz.inDaylightTime(new Date(day.getTime()))&& tz.inDaylightTime(new Date(day.getTime() + (long)(60 * 60 * 24 * 1000 )))) {
                    hours++;
                }
                else if (tz.inDaylightTime(new Date(day.getTime())) && !tz.inDaylightTime(new Date(day.getTime() + (long)(60 * 60 * 24 * 1000 )))) {
                    hours--;
                }


            int endMinutes=0;
            // For a positive adjusted hours, the end is 24 - hours on the clock. For example,
            // hourDiff 2.0 gives endHour "22". endMinutes is computed from the unadjusted
            // hourDiff, so only endHour reflects the daylight-saving shift.
            if ( hours > 0){
                endHour=String.valueOf((24-hours)%24);
                endMinutes = (hours==0)?-minutes:((24-(int)hourDiff)*60-minutes);
            }
            else if ( hours < 0){
                endHour="0"+String.valueOf(-hours);
                endMinutes=(-(int)hourDiff)*60+minutes;
            }
            else
                endHour="00";

            // Minutes since 00:00 of the stored value's date. For example, 10:30 gives 630.
            int minutesFromStartDay=Integer.valueOf(lastDateStr.substring(11,13)).intValue()*60+Integer.valueOf(lastDateStr.substring(14,16)).intValue();

            // At or past the boundary, the local day ends on the next date. With hourDiff -5.0,
            // endMinutes is 300, so 2003-10-01 10:30 moves to 2003-10-02 and the result is
            // 2003-10-02 04:59:59.0. addOneDay is used so that the wall-clock hour survives any
            // daylight-saving change.
            if(minutesFromStartDay>=endMinutes){
                Timestamp nextDay=addOneDay( day);
                lastDateStr=nextDay.toString();
            }

             lastDateStr = lastDateStr.substring(0, 11);
             lastDateStr = lastDateStr + endHour+":00:00.000";
             Timestamp endTimeStamp= Timestamp.valueOf(lastDateStr);
             // Moves back by the fractional-offset minutes. A negative value moves forward, in the
             // same way as in the start-of-day method.
             endTimeStamp = DecreaseMinutes(endTimeStamp,minutes);
             // Steps back one second from the boundary so the range is inclusive. With hourDiff
             // 2.0 and 2003-10-01 10:30, 22:00:00 becomes 21:59:59.
             day = addSecs(endTimeStamp,-1);
             // addSecs leaves an extra millisecond, and clearing the nanos removes it, so the
             // result is an exact whole second.
             day.setNanos(0);

            return day;
        }
    }

    /**
     * Gives the last second of the month before t: first of t's month, back 24 hours, then
     * 23:59:59. For example, 2001-10-11 gives 2001-09-30 23:59:59.0. A null input stays null
     * through each call.
     */
    public static Timestamp lastEndTime(Timestamp t) {

    	t = getFirstDayOfMonthTimestamp(t);
    	t = DecreaseDays(t,1);
    	t = setEnd(t);

    	return t;
    }

    /**
     * Delegates to setLastSec, so the date is kept and the time becomes 23:59:59.0, with null for
     * null or unparsable input.
     */
    public static Timestamp setEnd(Timestamp date) {

    	return setLastSec(date);

    }

    /**
     * Console demonstration: for a series of fixed dates, including month ends, a leap-year
     * February and dates near daylight-saving changes, it prints the result of most public
     * operations. It then prints the local start and end of day around the 2005 daylight-saving
     * changes, and finally prints the hour of day after each of 800 daily steps.
     */
    public static void main(String[] args) throws Exception {

    	Timestamp t = Timestamp.valueOf("2003-10-01 10:30:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());

    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	
    	//add a day
    	t = DateUtil.addDays(DateUtil.getStartOfDayInLocalTime(t), 1);
    	System.out.println("t:"+t);
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	
    	t = DateUtil.addDays(DateUtil.getStartOfDayInLocalTime(t), 1);
    	System.out.println("t:"+t);
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	
    	t = DateUtil.addDays(DateUtil.getStartOfDayInLocalTime(t), 1);
    	System.out.println("t:"+t);
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	
    	t = DateUtil.addDays(t, 1);
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	
    	System.out.println("minus 1 sec: "+addSecs(t,-1));
    	
    	System.out.println("minus 15 minutes: "+DateUtil.DecreaseMinutes(t, 15));
    	
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
        System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
        System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
        System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
        System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
        System.out.println("add one day: "+DateUtil.addDays(t,1));
        System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
        System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
        System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
        System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
        System.out.println("add week: "+DateUtil.addWeek(t));
        System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
        System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
        System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
        System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
        System.out.println("");

    	t = Timestamp.valueOf("2001-10-11 00:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: " + DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2004-10-31 01:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2004-10-31 00:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2004-10-03 00:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2004-10-30 01:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2004-10-31 00:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2001-10-14 13:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2001-10-31 04:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2001-09-16 23:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2001-12-31 05:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2002-02-28 05:00:00.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

    	t = Timestamp.valueOf("2002-02-28 23:59:59.0");

    	System.out.println("ORIGINAL DATE: "+t.toString());
    	System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
    	System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
    	System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
    	System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
    	System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
    	System.out.println("add one day: "+DateUtil.addDays(t,1));
    	System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
    	System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
    	System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
    	System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
    	System.out.println("add week: "+DateUtil.addWeek(t));
    	System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
    	System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
    	System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
    	System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
    	System.out.println("");

        t = Timestamp.valueOf("2003-04-06 23:59:59.0");

        System.out.println("ORIGINAL DATE: "+t.toString());
        System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
        System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
        System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
        System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
        System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
        System.out.println("add one day: "+DateUtil.addDays(t,1));
        System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
        System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
        System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
        System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
        System.out.println("add week: "+DateUtil.addWeek(t));
        System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
        System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
        System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
        System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
        System.out.println("");

        t = Timestamp.valueOf("2003-10-26 23:59:59.0");

        System.out.println("ORIGINAL DATE: "+t.toString());
        System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
        System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
        System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
        System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
        System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
        System.out.println("add one day: "+DateUtil.addDays(t,1));
        System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
        System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
        System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
        System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
        System.out.println("add week: "+DateUtil.addWeek(t));
        System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
        System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
        System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
        System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
        System.out.println("");


        t = Timestamp.valueOf("2003-10-27 00:00:00.0");

        System.out.println("ORIGINAL DATE: "+t.toString());
        System.out.println("first day of the week: "+DateUtil.getFirstDayOfWeekTimestamp(t));
        System.out.println("last day of the week: "+DateUtil.getEndOfWeekTimestamp(t));
        System.out.println("first day of the month: "+DateUtil.getFirstDayOfMonthTimestamp(t));
        System.out.println("end of day local: "+DateUtil.getEndOfDayInLocalTime(t));
        System.out.println("start of day local: "+DateUtil.getStartOfDayInLocalTime(t));
        System.out.println("add one day: "+DateUtil.addDays(t,1));
        System.out.println("add 3 hours: "+DateUtil.addHours(t,3));
        System.out.println("add 2 months: "+DateUtil.addMonths(t,2));
        System.out.println("last day of month: "+DateUtil.getLastDayOfMonthTimestamp(t));
        System.out.println("minus 3 hours: "+DateUtil.minusHours(t,3));
        System.out.println("add week: "+DateUtil.addWeek(t));
        System.out.println("add 2 weeks: "+DateUtil.addWeeks(t,2));
        System.out.println("add 11 seconds: "+DateUtil.addSecs(t,11));
        System.out.println("add 2 years: "+DateUtil.addYearsTimeStamp(t,2));
        System.out.println("minus one month: "+DateUtil.minusOneMonthTimeStamp(t));
        System.out.println("");


        // Both Timestamps start at epoch zero and are filled in place by getDSTDates, so they must
        // be created before the call and passed in.
        Timestamp endCheckTime = new Timestamp(0);
        Timestamp startCheckTime = new Timestamp(0);
        getDSTDates(startCheckTime, endCheckTime);
        System.out.println(HourOfOffSet.getTimezone().getID() + " DAYLIGHT SAVING TEST");
        // The order of the arguments follows getDSTDates: endCheckTime is the point near the end
        // of daylight time and startCheckTime is the point just before it begins, matching the
        // fromDST and toDST parameters.
        testStartAndEndOfDay(endCheckTime, startCheckTime);


        Calendar cal = Calendar.getInstance();
        t = Timestamp.valueOf("2010-01-01 00:00:00.0");
        // Each step uses addDays, so the printed HOUR_OF_DAY shows whether the daylight-saving
        // correction in addOneDay keeps the local hour fixed across the changes in that range.
        for(int i= 0; i < 800; i++){
          t = addDays(t,1);
          cal.setTime(t);
          System.out.println(t + " " + cal.get(Calendar.HOUR_OF_DAY));
        }
        
    }

    /**
     * Fills both Timestamps in place by walking 2005 from January 1 in the HourOfOffSet zone, in
     * steps of 24 hours. startCheckTime ends at the last sampled instant outside daylight time
     * before daylight time begins, and endCheckTime ends at the last sampled instant inside
     * daylight time, minus one hour.
     */
    private static void getDSTDates(Timestamp startCheckTime, Timestamp endCheckTime) {
      TimeZone tz = HourOfOffSet.getTimezone();
        // The calendar is created before setTimeZone, so January 1 at midnight is taken in the
        // default zone and then reinterpreted as an instant in tz.
        GregorianCalendar gc = new GregorianCalendar(2005, 0, 1);
        
        gc.setTimeZone(tz);
        
        startCheckTime.setTime(gc.getTime().getTime());
        // If the zone is already in daylight time at the start, this loop body never runs, and
        // endCheckTime keeps the value passed in.
        while (!tz.inDaylightTime(new Date(startCheckTime.getTime()))) {
            // Looking one day ahead finds the last non-daylight sample. That instant stays in
            // startCheckTime, and the scan for the end continues from the next sample.
            if (tz.inDaylightTime(new Date(startCheckTime.getTime() + (long)(60 * 60 * 24 * 1000)))) {
                // The day being checked is not in DST, but the next day is so go into next loop
                gc.add(GregorianCalendar.HOUR, 24);
                endCheckTime.setTime(gc.getTime().getTime());
                // Adding GregorianCalendar.HOUR steps 24 elapsed hours, so the samples stay
                // exactly a day of elapsed time apart, even though the local clock hour shifts
                // after a change.
                while(tz.inDaylightTime(new Date(endCheckTime.getTime()))) {
                    if (!tz.inDaylightTime(new Date(endCheckTime.getTime() + (long) (60 * 60 * 24 * 1000)))) {
                        // The day being checked is in DST, but the next day is not so take one hour off and get out of loop
                        gc.add(GregorianCalendar.HOUR, -1);
                        // The sample is pulled back one hour before being stored, and the return
                        // ends both loops at once.
                        endCheckTime.setTime(gc.getTime().getTime());
                        return;
                    }
                    gc.add(GregorianCalendar.HOUR, 24);
                    endCheckTime.setTime(gc.getTime().getTime());
                }
                return;
            }
            
            gc.add(GregorianCalendar.HOUR, 24);
            startCheckTime.setTime(gc.getTime().getTime());
        }
    }

    /**
     * Prints the local start and end of day for t and for the three following days. Each step goes
     * back to the local start of day before adding a day with addOneDay, so the output shows how a
     * daylight-saving change moves the day boundaries.
     */
    private static void testStartandEndOfDay(Timestamp t) {
        System.out.println("ORIGINAL DATE: "+t.toString());
        t = getStartOfDayInLocalTime(t);
        System.out.println("start of day local: "+t);
        System.out.println("end of day local: "+getEndOfDayInLocalTime(t));
        // The day is added after moving to the local start of day, so each printed "adding day"
        // value is the previous local midnight plus one compensated day.
        t = addOneDay(t);
        System.out.println("adding day "+t.toString());
        t = getStartOfDayInLocalTime(t);
        System.out.println("start of day local: "+t);
        System.out.println("end of day local: "+getEndOfDayInLocalTime(t));
        t = addOneDay(t);
        System.out.println("adding day "+t.toString());
        t = getStartOfDayInLocalTime(t);
        System.out.println("start of day local: "+t);
        System.out.println("end of day local: "+getEndOfDayInLocalTime(t));
        t = addOneDay(t);
        System.out.println("adding day "+t.toString());
        t = getStartOfDayInLocalTime(t);
        System.out.println("start of day local: "+t);
        System.out.println("end of day local: "+getEndOfDayInLocalTime(t));
    }

    /**
     * Runs the four-day printout once starting at the instant near the end of daylight time, and
     * once starting just before it begins.
     */
    private static void testStartAndEndOfDay(Timestamp fromDST, Timestamp toDST) {
        System.out.println("Testing move from DST:");
        testStartandEndOfDay(fromDST);
        System.out.println("Testing move to DST:");
        testStartandEndOfDay(toDST);
    }
    

}
