/*
 * Turns time spans into readable text such as "1 week 2 days 3 hours". The Date overload reduces
 * the gap between two dates to whole seconds and hands it to the long overload, which breaks the
 * seconds into units from largest to smallest and names each unit that is non-zero.
 */
package com.sydalia.javaperf.util.date;

import java.util.Date;

public class DateUtils {


    public static final long SECONDS_PER_MINUTE = 60;
    public static final long SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    public static final long SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;
    public static final long SECONDS_PER_WEEK = 7 * SECONDS_PER_DAY;


    public static String getDuration(Date startTime, Date endTime) {
        long start = startTime.getTime();
        long end = endTime.getTime();
        long delta = end - start;
        // Integer division drops leftover milliseconds, so a 1999 ms gap counts as 1 second and
        // any gap under one second gives "0 seconds".
        return (getDuration(delta / 1000));
    }

    /**
     * Formats a duration given in seconds as weeks, days, hours, minutes and seconds.
     */
    public static String getDuration(long duration) {
        String result = "";
        // Without this early return a zero duration would skip every unit and return an empty
        // string.
        if (duration == 0) return ("0 seconds");
        long weeks, days, hours, minutes, seconds;
        // Example: 90061 seconds gives 0 weeks, then 1 day leaving 3661, then 1 hour leaving 61,
        // then 1 minute and 1 second, which prints as "1 day 1 hour 1 minute 1 second".
        weeks = duration / SECONDS_PER_WEEK;
        duration -= weeks * SECONDS_PER_WEEK;
        days = duration / SECONDS_PER_DAY;
        duration -= days * SECONDS_PER_DAY;
        hours = duration / SECONDS_PER_HOUR;
        duration -= hours * SECONDS_PER_HOUR;
        minutes = duration / SECONDS_PER_MINUTE;
        duration -= minutes * SECONDS_PER_MINUTE;
        seconds = duration;
        if (weeks > 0) {
            result += "" + weeks + " week";
            result += weeks == 1 ? " " : "s ";
        }
        if (days > 0) {
            result += "" + days + " day";
            result += days == 1 ? " " : "s ";
        }
        if (hours > 0) {
            result += "" + hours + " hour";
            result += hours == 1 ? " " : "s ";
        }
        if (minutes > 0) {
            result += "" + minutes + " minute";
            result += minutes == 1 ? " " : "s ";
        }
        if (seconds > 0) {
            result += "" + seconds + " second";
            // Seconds come last, so the singular form needs no trailing space; the trim() below
            // removes the trailing space any other last unit leaves.
            result += seconds == 1 ? "" : "s ";
        }
        return result.trim();
    }

}
