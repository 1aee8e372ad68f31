/*
 * Fills time-frame placeholders in a stored SQL-like statement. It reads "statement_view" from the
 * portlet preferences and replaces the four markers with from/to values taken from
 * "timeParametersString". It drops one trailing semicolon and saves the result as the "statement"
 * preference. The millisecond values are inserted as-is for the Long markers and as formatted
 * dates for the String markers.
 */
package com.sydalia.portal.retrieveFromDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

public class RetrieveFromDatabaseUtil
{
	public static String OverLayChartMultiY = "Combined multiple line chart";
	public static String OverLayChart = "Multiple line chart";
	/**
	 * These markers are replaced literally with String.replace, so every occurrence in the
	 * statement is substituted.
	 */
	public static final String TIMEFRAMETOLONG = "!~timeFrameToLong~!";
	public static final String TIMEFRAMEFROMLONG = "!~timeFrameFromLong~!";
	public static final String TIMEFRAMETOSTRING = "!~timeFrameToString~!";
	public static final String TIMEFRAMEFROMSTRING = "!~timeFrameFromString~!";
	
	public static void insertTimeFrameToRequest(PortletPreferences pf) throws ReadOnlyException, ValidatorException, IOException
	{
		Map prefs = pf.getMap();
		
		if (prefs.get("statement_view") != null)
		{
			String statment = ((String[]) prefs.get("statement_view"))[0];
			
			// When "statement_view" is present, "timeParametersString" must be present too, with
			// at least five ';'-separated parts. Otherwise an exception is thrown.
			statment = statment.replace(TIMEFRAMETOLONG, getToDateLong(((String[]) prefs.get("timeParametersString"))[0]));
			statment = statment.replace(TIMEFRAMEFROMLONG, getFromDateLong(((String[]) prefs.get("timeParametersString"))[0]));
			statment = statment.replace(TIMEFRAMETOSTRING, getToDateString(((String[]) prefs.get("timeParametersString"))[0]));
			statment = statment.replace(TIMEFRAMEFROMSTRING, getFromDateString(((String[]) prefs.get("timeParametersString"))[0]));

			// Only one trailing ';' is removed. For example, "select x from t;" becomes "select x
			// from t", and a ';' elsewhere in the text is left alone.
			if (statment.lastIndexOf(";") == statment.length()-1)
			{
				statment=statment.substring(0, statment.lastIndexOf(";"));
			}
			
			pf.setValue("statement", statment);
			// store() persists the new "statement" value. The method is declared to throw the
			// read-only, validation and I/O exceptions that setValue and store can raise.
			pf.store();
		}
	}
	
	private static String getFromDate(String timeParametrs)
	{
		// The value is the text after the first ':' in the fourth ';'-separated part. For example,
		// "a;b;c;from:1000;to:2000" gives "1000".
		String[] array = timeParametrs.split(";");
		
		array = array[3].split(":");
		
		return array[1];
	}
	
	private static String getToDate(String timeParametrs)
	{
		// This reads the fifth ';'-separated part, so in "a;b;c;from:1000;to:2000" the result is
		// "2000".
		String[] array = timeParametrs.split(";");
		
		array = array[4].split(":");
		
		return array[1];

	}
	
    private static String getFromDateLong(String timeParametrs)
    {
    	return getFromDate(timeParametrs);
    }
    
    private static String getToDateLong(String timeParametrs)
    {
    	return getToDate(timeParametrs);
    }
    
    private static String getFromDateString(String timeParametrs)
    {
    	String from = getFromDate(timeParametrs);
    	
    	GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    	
    	// The text must parse as a long count of milliseconds since the epoch. Non-numeric text
    	// throws NumberFormatException.
    	date.setTimeInMillis(Long.valueOf(from));
    	
    	// The pattern uses a 12-hour clock with an AM/PM marker, so 1000 ms past the epoch prints
    	// with hour "12" plus the marker.
    	java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");
    	
    	return sdf.format(date.getTime());
    }
    
    private static String getToDateString(String timeParametrs)
    {
    	String to = getToDate(timeParametrs);
    	
    	GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    	
    	date.setTimeInMillis(Long.valueOf(to));
    	
    	java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");
    	
    	return sdf.format(date.getTime());
    }

}
