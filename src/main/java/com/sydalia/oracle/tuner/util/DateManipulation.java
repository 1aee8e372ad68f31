package com.sydalia.oracle.tuner.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oracle.sql.DATE;

public class DateManipulation {
	
	/**
	 * Converts the timestamp to an Oracle DATE string using the GMT calendar
	 */
	public static String getPlanTime(Timestamp time)
	{
		Calendar GMTCal = new GregorianCalendar (TimeZone.getTimeZone("GMT"));
		
		// The GMT calendar fixes the time zone used to turn the timestamp into a DATE, so the
		// string does not depend on the default zone.
		DATE dateToConvert = new DATE(time, GMTCal); 
		
		return dateToConvert.stringValue();		
	}

}
