/*
 * Millisecond time arithmetic for summary levels named by one-letter codes: getTimeSlice maps a
 * code to a slice length, the summary-level methods map codes to coarser groups by their last
 * letter, and getLastTimeslice rounds a GMT timestamp down to the start of its bucket. Timestamps
 * are parsed and formatted through PsDateFormat's GMT methods, with failures wrapped in
 * InsightException. getHourOfDay and getDayOfWeek work on raw epoch millis, so their results are
 * in GMT, while the offset helpers report the local zone offset.
 */
package com.sydalia.insight.commonutils;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.time.I3TimeZone;
import com.sydalia.shared.util.time.PsDateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeUtils
{
    /**
     * Julian day numbers that getDayOfWeek uses to count days from day 1 of the era up to the
     * epoch.
     */
    private static final int        JAN_1_1_JULIAN_DAY = 1721426;
    private static final int        EPOCH_JULIAN_DAY = 2440588;
    private static final int        ONE_SECOND    = 1000;
    private static final int        THIRTY_SECONDS = (ONE_SECOND * 30);
    private static final int        ONE_MINUTE    = (ONE_SECOND * 60);
    private static final int        NINETY_SECONDS = ONE_MINUTE + THIRTY_SECONDS;
    private static final int        TWO_MINUTES = ONE_MINUTE * 2;
    private static final int        FIVE_MINUTES = ONE_MINUTE * 5;
    /**
     * A time slice is 15 minutes, and ONE_HOUR is built as four of them.
     */
    private static final int        ONE_TIME_SLICE = FIVE_MINUTES * 3;
    private static final int        ONE_HOUR = ONE_TIME_SLICE * 4;
    private static final int        ONE_DAY = ONE_HOUR * 24;

    private static final int ONE_WEEK = ONE_DAY * 7;

    private TimeUtils() { }


    /**
     * Hour of day in GMT: 25 hours of millis gives 1.
     */
    public static int getHourOfDay(long millis)
    {
        return (int)((millis / ONE_HOUR) % 24);
    }


    /**
     * Counts days from day 1 of the era and maps them to 1..7. At millis 0 it gives (2440588 -
     * 1721426 + 1) % 7 + 1 = 5, Thursday in Calendar's Sunday = 1 numbering.
     */
    public static int getDayOfWeek(long millis)
    {
        return (int)((((EPOCH_JULIAN_DAY + (millis / ONE_DAY) - JAN_1_1_JULIAN_DAY + 1) % 7) + 1));
    }


    /**
     * Any exception from parsing becomes an InsightException with message id 3010120, carrying the
     * input as its parameter.
     */
    public static long getLongTime(String timeStamp)
        throws InsightException
    {
        try
        {
            return PsDateFormat.parseGMT(timeStamp).getTime();
        }
        catch (Exception e)
        {
            throw new InsightException(
                StringUtils.replaceParam("3010120", timeStamp),
                e);
        }
    }
    
    public static String getDateString(long time)
    throws InsightException
    {
        try
        {
            return PsDateFormat.formatGMT(time);
        }
        catch (Exception e)
        {
            throw new InsightException(
                StringUtils.replaceParam("3010120", String.valueOf(time)),
                e);
        }
    }
    
    /**
     * Returns the slice length in millis. "M" gives 0, and numOfSlicesInRange rejects it before
     * dividing; an unknown code gives -1.
     */
    public static int getTimeSlice(String timeSlice)
    {
        if (timeSlice.equals("S"))
            return THIRTY_SECONDS;
        else if (timeSlice.equals("U"))
            return ONE_MINUTE;
        else if (timeSlice.equals("V"))
          return NINETY_SECONDS;
        else if (timeSlice.equals("X"))
            return TWO_MINUTES;
        else if (timeSlice.equals("Z"))
            return FIVE_MINUTES;
        else if (timeSlice.equals("T"))
            return ONE_TIME_SLICE;
        else if (timeSlice.equals("H"))
            return ONE_HOUR;
        else if (timeSlice.equals("G"))
            return ONE_HOUR * 4;
        else if (timeSlice.equals("D"))
            return ONE_DAY;
        else if (timeSlice.equals("W"))
            return ONE_WEEK;
        else if (timeSlice.equals("M"))
            return 0;
        
        return -1;
    }


    /**
     * Only the last letter is checked. For T levels it returns "T5" when savvyCode occurs anywhere
     * in the configured list, which defaults to "SP"; being a substring test, an empty savvyCode
     * always matches.
     */
    public static String getGroupDatePresSummaryLevel(String summaryLevel,
        String savvyCode)
    {
        if (summaryLevel.endsWith("T"))
        {
            String savvyWithT5 =
                Env.get("five-min-summary-level-tech",
                "SP");
            if (savvyWithT5.indexOf(savvyCode) != -1)
                return "T5"; // for 5 min techs
            else
                return "T";
        }

        if (summaryLevel.endsWith("H") ||
             summaryLevel.endsWith("G"))
            return "T";
        else if (summaryLevel.endsWith("S") ||
                 summaryLevel.endsWith("U") ||
                 summaryLevel.endsWith("V") ||
                 summaryLevel.endsWith("X") ||
                 summaryLevel.endsWith("Z"))
            return "S";
        else if (summaryLevel.endsWith("D"))
            return "D";
        else if (summaryLevel.endsWith("W"))
            return "W";
        else
            return "M";
    }


    /**
     * Parses toTime and rounds it down in GMT: to 30 seconds for S/U/V/X/Z, 15 minutes for T/H/G,
     * a day for D, a week for W and the month start otherwise. It returns the first 19 characters
     * of the GMT text.
     */
    public static String getLastTimeslice(String summaryLevel, String toTime)
        throws InsightException
    {
        long     toTimeLong = TimeUtils.getLongTime(toTime);
        String   rounded;

        if (summaryLevel.endsWith("S") ||
            summaryLevel.endsWith("U") ||
            summaryLevel.endsWith("V") ||
            summaryLevel.endsWith("X") ||
            summaryLevel.endsWith("Z"))
            toTimeLong = toTimeLong / (30 * 1000) * (30 * 1000);
        else if (summaryLevel.endsWith("T") ||
        		summaryLevel.endsWith("H") ||
                summaryLevel.endsWith("G"))
            toTimeLong = toTimeLong / (15 * 60 * 1000) * (15 * 60 * 1000);
        else if (summaryLevel.endsWith("D"))
            toTimeLong = toTimeLong / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000);
        else if (summaryLevel.endsWith("W"))
        {
            // Shifting by 3 days before flooring moves week boundaries from the epoch's Thursday
            // onto Mondays: a time 4 days after the epoch gives (4+3)/7*7 - 3 = 4 days, Monday at
            // midnight. The week length in millis, 604800000, still fits in an int.
            toTimeLong = ((toTimeLong + (3 * 24 * 60 * 60 * 1000)) / (7 * 24 * 60 * 60 * 1000)) *
                (7 * 24 * 60 * 60 * 1000) - (3 * 24 * 60 * 60 * 1000);
        }
        else
        {
            // round down to midnight of the first day of the month
            Date           d = new Date(toTimeLong);
            // Uses GMT, like the parse above. Replacing the day with "01"
            // and the time with midnight gives GMT month start.
            DateFormat     df = new SimpleDateFormat("dd-yyyy-MM HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            
            df.format(d);
            // With the pattern dd-yyyy-MM, characters 2 to 9 are "-yyyy-MM"; prefixing "01" and
            // appending midnight gives the first of the month, which parses back with the same GMT
            // format.
            rounded = "01" + df.format(d).substring(2, 10) + " 00:00:00";
            try
			{
				toTimeLong = df.parse(rounded).getTime();
			}
            catch (ParseException e)
			{
            	throw new InsightException(StringUtils.replaceParam("3010120", String.valueOf(toTime)), e);
			}
        }

        return getDateString(toTimeLong).substring(0, 19);
    }
    
    /**
     * Same grouping as getGroupDatePresSummaryLevel but without the T5 case.
     */
    public static String getTableSummaryLevel(String summaryLevel)
    {
        if (summaryLevel.endsWith("S") ||
            summaryLevel.endsWith("U") ||
            summaryLevel.endsWith("V") ||
            summaryLevel.endsWith("X") ||
            summaryLevel.endsWith("Z"))
            return "S";
        else if (summaryLevel.endsWith("T") ||
        		 summaryLevel.endsWith("H") ||
                 summaryLevel.endsWith("G"))
            return "T";
        else if (summaryLevel.endsWith("D"))
            return "D";
        else if (summaryLevel.endsWith("W"))
            return "W";
        else
            return "M";
    }

    
    /**
     * Integer division drops partial slices: 40 minutes with "T" gives 2.
     */
    public static long numOfSlicesInRange(
        String        slice,
        long          from,
        long          to
        )
		throws InsightException
	{
        if (slice.equals("M"))
			throw new InsightException(
				"Does not support M summary level.");
		else
			return (to - from) / getTimeSlice(slice);
    }       


    /**
     * Both ends are parsed with getLongTime, so a bad timestamp raises InsightException.
     */
    public static long numOfSlicesInRange(
        String        slice,
        String          from,
        String          to
        )
    throws InsightException
    {
        if (slice.equals("M"))
			throw new InsightException(
			    "Does not support M summary level.");
		else
            return (getLongTime(to) - getLongTime(from)) / getTimeSlice(slice);
    }  
    
    public static long getMillisI3TZOffsetOffset ()
    {
        float  offsetHours = getHoursI3TZOffset (); // e.g. -7 = -25200000 millis

        // The cast applies after the multiplication, so fractional offsets such as 5.5 hours keep
        // their half hour.
        return (long) (offsetHours * 60 * 60 * 1000);
    }

    /**
     * Prefers I3TimeZone's offset. In the fallback, an hour is added when the default zone is in
     * daylight time now: a raw offset of -18000000 becomes -14400000, which is -4.0 hours.
     */
    public static float getHoursI3TZOffset ()
    {
        float timeZoneOffset = 0;
        try {
            timeZoneOffset = new I3TimeZone ().getOffset ();
        } catch (Exception e) {
            // can happen in tests - fall back to the default time zone
            TimeZone tz = TimeZone.getDefault ();
            long ret = tz.getRawOffset ();

            if (tz.inDaylightTime (new Date (System.currentTimeMillis ()))) {
                ret += 1000 * 60 * 60; // in DST
            }
            timeZoneOffset = ret / 3600000f;
        }
        return timeZoneOffset;
    }

    
    /**
     * Function to format the duration in seconds as
     * "hh:mm:ss" at the most; can have "dd,hh"
     * at the most.
     * duration in seconds
     * returns the time duration in the above format
     */
    public static String formatDuration(double sec)
    {
        int     days = 0, hours = 0, min = 0, secs = 0;
        long    roundSec;

        // Rounds to the nearest second first. Below a day the result is zero-padded hh:mm:ss, so
        // 3725 gives "01:02:05"; from a day on only days and hours remain, so 93784 gives "1d,2h".
        roundSec = Math.round(sec);

        if (roundSec >= 60)
        {
            min = (int) (roundSec / 60);
            secs = (int) (roundSec % 60);
        }
        else
            secs = (int) roundSec;

        if (min >= 60)
        {
            hours = min / 60;
            min = min % 60;
        }

        if (hours >= 24)
        {
            days = hours / 24;
            hours = hours % 24;
        }

        if (days > 0)
            return days + "d," + hours + "h";
        else
            return formatDigits(hours) + ":" + formatDigits(min) +
                ":" + formatDigits(secs);
    }


    /**
     * Pads a single digit with one zero; minutes stay below 60 and hours below 24 here, so two
     * digits are enough.
     */
    private static String formatDigits(int i)
    {
        String    str = String.valueOf(i);

        if (str.length() == 1)
            return "0" + str;

        return str;
    }
}
