/*
 * Turns epoch-millisecond timestamps, locale-formatted decimal strings and second counts into
 * display text for one locale. Each date method builds its DateFormat on first use and keeps it in
 * a field, so later calls reuse it. Variants that need a zone either set it once on their own
 * cached formatter or apply it to a per-call clone, so the shared formatters keep their zone. The
 * constructor picks the zone: the launcher's default unless the user.timezone bootstrap property
 * is set. Parse or format failures return "Invalid Date", "Invalid Number" or "Invalid Duration"
 * instead of throwing.
 */
package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.tomcat.startup.GuiLauncher;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats strings for display in GUI. 
 *
 */
public class StringFormatter
{
    private final Trace trace = Trace.getInstance(StringFormatter.class);
	private Locale locale = null;
	private DateFormat timeFormat = null;
	private DateFormat dateTimeFormat = null;
	/**
	 * Starts as the launcher's zone; the constructor replaces it when the user.timezone property
	 * is present.
	 */
	private TimeZone defaultTimeZone = GuiLauncher.getDefaultTimeZone();
	private DateFormat dateTimeLocalFormat = null;
	private DateFormat dateTimeLocalI3Format = null;
    /**
     * Day without padding, abbreviated month, two-digit year, then 12-hour time with an AM/PM
     * marker.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yy h:mm a");
	private NumberFormat numberFormat = null;
	
	public StringFormatter ()
	{
		this(Locale.getDefault());
	}
	
	public StringFormatter (Locale locale)
	{
		this.locale = locale;
		this.trace.log(TraceLevel.DEBUG, "Default Locale set to: " + this.locale);
		
		// Allow override of local TimeZone with 
		// property: -Duser.timezone=<timezone>
		if(BootstrapProperties.getInstance().getProperty("user.timezone") != null)
		{
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a
			// misspelt property still yields a zone.
			defaultTimeZone = TimeZone.getTimeZone(BootstrapProperties.getInstance().
			                                                   getProperty("user.timezone"));
			this.trace.log(TraceLevel.DIAGNOSTIC, "-Duser.timezone property used " + 
			               "to override timezone to: " + defaultTimeZone);
		}
	}

	public String getTime (String timestamp) {
		String result = null;
		
		try {
			// Non-numeric text makes parseLong throw, which is caught below and turned into
			// "Invalid Date".
			result = getTime(Long.parseLong(timestamp));
		} catch (Exception e){
			e.printStackTrace();
			result = "Invalid Date";
		}
		
		return result;
	}
	
	public String getTime (long timestamp) {
		String result = null;
		
		try {
			Date date = new Date(timestamp);
			
			if (null == timeFormat) {
				// Style 3 is DateFormat.SHORT, so only hours and minutes appear; no zone is set,
				// so the JVM default zone applies.
				timeFormat = DateFormat.getTimeInstance(3, locale);
			}
			
			result = timeFormat.format(date);
		} catch (Exception e){
			e.printStackTrace();
			result = "Invalid Date";
		}
		
		return result;
	}
	
	// Get current time with default local
	public String getDateTime () {
		String result = null;
		
		try {
			Date date = new Date();
			
			if (null == dateTimeFormat) {
				// Style 1 is DateFormat.LONG for both date and time; unlike getLocalDateTime, no
				// zone is set on this formatter.
				dateTimeFormat = DateFormat.getDateTimeInstance(1, 1, locale);
			}
			
			result = dateTimeFormat.format(date);
		} catch (Exception e){
			e.printStackTrace();
			result = "Invalid Date";
		}
		
		return result;
	}
	// Get current time with default local and TimeZone
	public String getLocalDateTime () {
		String result = null;
		
		try {
			Date date = new Date();
			
			if (null == dateTimeLocalFormat) {
				// The zone is set only when the formatter is created, and it stays on the cached
				// instance shared with the long overload.
				dateTimeLocalFormat = DateFormat.getDateTimeInstance(1, 1, locale);
				dateTimeLocalFormat.setTimeZone(defaultTimeZone);
			}
			
			result = dateTimeLocalFormat.format(date);
		} catch (Exception e){
		    trace.log(TraceLevel.WARNING,
                    "Unexpected exception in getLocalDateTime", e);
			result = "Invalid Date";
		}
		
		return result;
	}

	public String getLocalDateTime (String timestamp) {
		String result = null;
		
		try {
			// On success this returns at once; result is only used after a parse failure.
			return getLocalDateTime (Long.parseLong (timestamp));
		} catch (Exception e) {
		    trace.log(TraceLevel.WARNING,
                    "Unexpected exception in getLocalDateTime", e);
			result = "Invalid Date";
		}
		return result;
	}
	
	// Get time from long with default local and TimeZone
	public String getLocalDateTime (long timestamp) {
		String result = null;
		
		try {
			Date date = new Date(timestamp);
			
			if (null == dateTimeLocalFormat) {
				dateTimeLocalFormat = DateFormat.getDateTimeInstance(1, 1, locale);
				dateTimeLocalFormat.setTimeZone(defaultTimeZone);
			}
			
			result = dateTimeLocalFormat.format(date);
		} catch (Exception e){
		    trace.log(TraceLevel.WARNING,
                    "Unexpected exception in getLocalDateTime", e);
			result = "Invalid Date";
		}
		
		return result;
	}
	
	public String getDateTime (String timestamp) {
		try {
			return getDateTime (Long.parseLong (timestamp));
		} catch (Exception e) {
            trace.log(TraceLevel.WARNING,
                    "Unexpected exception in getDateTime", e);
			return "Invalid Date";
		}
	}
	
	public String getDateTime (long timestamp) {
		String result = null;
		
		try {
			Date date = new Date(timestamp);
			
			if (null == dateTimeFormat) {
				dateTimeFormat = DateFormat.getDateTimeInstance(1, 1, locale);
			}
			
			result = dateTimeFormat.format(date);
		} catch (Exception e){
		    trace.log(TraceLevel.WARNING,
                    "Unexpected exception in getDateTime", e);
			result = "Invalid Date";
		}
		
		return result;
	}

    // Get localdatetime from long, but using the I3 format
    public String getLocalDateTimeI3Format(long timestamp, boolean changeTimeZone) {
        String result = null;
        
        try {
            Date date = new Date(timestamp);
            
            if (null == dateTimeLocalI3Format) {
                dateTimeLocalI3Format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
                                                                     DateFormat.SHORT, 
                                                                     locale);
            }
            
            // Cloning keeps a zone change off the cached formatter; without it, one call with
            // changeTimeZone true would leave later false calls in defaultTimeZone.
            DateFormat formatter = (DateFormat)dateTimeLocalI3Format.clone();
            if (changeTimeZone == true) {
                formatter.setTimeZone(defaultTimeZone);
            }
            
            result = formatter.format(date);
        } catch (Exception e){
            trace.log(TraceLevel.WARNING,
                    "Unexpected exception in getLocalDateTime", e);
            result = "Invalid Date";
        }
        
        return result;
    }

   public String getLocalDateTimeI3Format (long timestamp) {
      // Defaults to converting into defaultTimeZone.
      return getLocalDateTimeI3Format(timestamp, true);
   }

    public String getLocalDateTimeI3UXFormat (long timestamp) {
        String result = null;
        
        try {
            Date date = new Date(timestamp);
            
            // The zone is set again on every call on the shared pattern formatter.
            simpleDateFormat.setTimeZone(defaultTimeZone);
                
            result = simpleDateFormat.format(date);
        } catch (Exception e){
            trace.log(TraceLevel.WARNING,
                    "Unexpected exception in getLocalDateTime", e);
            result = "Invalid Date";
        }
        
        return result;
    }
	
	public String getDateTime (long timestamp, TimeZone timeZone) {
		String result = null;
		
		try {
			Date date = new Date(timestamp);
			
			if (null == dateTimeFormat) {
				dateTimeFormat = DateFormat.getDateTimeInstance(1, 1, locale);
			}
			
			// The clone takes the caller's zone so the cached dateTimeFormat used by getDateTime
			// keeps its own.
			DateFormat formatter = (DateFormat)dateTimeFormat.clone();
			formatter.setTimeZone(timeZone);
			
			result = formatter.format(date);
		} catch (Exception e){
		    trace.log(TraceLevel.WARNING,
                    "Unexpected exception using specified TimeZone: " + timeZone, e);
			result = "Invalid Date";
		}
		
		return result;
	}

	// Format string to at most "n" decimals e.g. String input 0.39850 gives back "0.4" if n = 2
	public String formatDecimals (String number, Double decPlaces) {
		String result = null;
		
		try {
			// A fresh locale formatter per call, so the locale's grouping and decimal separators
			// govern parsing; parse stops at the first character it cannot read.
			numberFormat = NumberFormat.getInstance(locale);
			double numAsDouble  = numberFormat.parse(number).doubleValue();
			// intValue truncates, so 2.9 allows two digits; a null decPlaces throws and yields
			// "Invalid Number". For 0.39850 with 2, the value rounds to 0.40 and the trailing zero
			// is dropped.
			numberFormat.setMaximumFractionDigits(decPlaces.intValue());
			
			result = numberFormat.format(numAsDouble);
		} catch (Exception e){
			e.printStackTrace();
			result = "Invalid Number";
		}
		
		return result;
	}
	
	private static long secondsPerMinute = 60;
	private static long secondsPerHour = secondsPerMinute * 60;
	private static long secondsPerDay = secondsPerHour * 24;
	/**
	 * 604800 seconds in a week.
	 */
	private static long secondsPerWeek = secondsPerDay * 7;

	public String getDuration (double duration)
	{
		String result = "";

		try
		{
			// The cast drops fractional seconds; a negative input gives negative parts that all
			// fail the checks below, so -90 returns an empty string.
			long total = (long) duration;

			long weeks = total / secondsPerWeek;
			total = total - (weeks * secondsPerWeek);
			long days = total / secondsPerDay;
			total = total - (days * secondsPerDay);
			long hours = total / secondsPerHour;
			total = total - (hours * secondsPerHour);
			long minutes = total / secondsPerMinute;
			total = total - (minutes * secondsPerMinute);
			long seconds = total;

			// Each unit is taken from the remainder of the larger one: 90061 gives "1 days 1 hours
			// 1 minutes 1 seconds " with a trailing space, and zero gives an empty string.
			if (weeks > 0) result += weeks + " weeks ";
			if (days > 0) result += days + " days ";
			if (hours > 0) result += hours + " hours ";
			if (minutes > 0) result += minutes + " minutes ";
			if (seconds > 0) result += seconds + " seconds ";

		} catch (Exception e) {
			e.printStackTrace();
			result = "Invalid Duration";
		}

		return result;
	}
}
