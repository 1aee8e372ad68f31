package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.SapBiException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utilize class to convert and parse SAP BI objects  
 *
 */
public class SAPUtil {
	
	
	/**
	 * Convert a formatted string to a Gregorian calendar object
	 * @param sapTimeStamp time stamp string; '.', ',', ':' and '-' are stripped and the remaining digits are read as yyyyMMddHHmmss with optional milliseconds
	 * @return Gregorian calendar object
	 * @throws SapBiException 
	 */
	public static GregorianCalendar parseStringToDate(String sapTimeStamp) throws SapBiException{
		
		// Separators are removed before slicing so dotted, colon and dash forms all reduce to the
		// same digit string.
		String argStr= sapTimeStamp.replace( ".", "");
		argStr=argStr.replace( ",", "");
		argStr=argStr.replace( ":", "");
        argStr=argStr.replace( "-", "");
        // Fewer than 14 digits cannot fill year through second, so parsing stops here. Non-digit
        // characters left in the string make parseInt throw NumberFormatException.
        if (argStr.length()<14){
        	throw new SapBiException("Can't parse date '"+sapTimeStamp+"'");
        	
        }
        // Each field takes a fixed slice: "20240131235959" gives year 2024, month field 01, day
        // 31, 23:59:59. The month slice is reduced by one for the zero-based calendar field.
        GregorianCalendar date = new GregorianCalendar(Integer.parseInt(argStr.substring(0, 4)),
        													Integer.parseInt(argStr.substring(4, 6)) - 1,
        													Integer.parseInt(argStr.substring(6, 8)),
        													Integer.parseInt(argStr.substring(8, 10)),
        													Integer.parseInt(argStr.substring(10, 12)),
        													Integer.parseInt(argStr.substring(12, 14)));
        if (argStr.length()>14)
        {
            // The three digits after the seconds are added as milliseconds. A string of 15 or 16
            // characters makes substring(14, 17) throw, and digits past the 17th are ignored.
            date.add(GregorianCalendar.MILLISECOND,Integer.parseInt(argStr.substring(14, 17)));
        }

		return date;
	}

	/**
	 * Extract the date part of a SAP time stamp
	 * @param timeStamp the sap time stamp
	 * @return the first 8 digits of the time stamp after removing ':', '-' and spaces
	 */
	public static String parseSapDateString(String timeStamp){
		
		String argStr= timeStamp.replace( ":", "");
        argStr=argStr.replace( "-", "");
        argStr=argStr.replace( " ", "");
        // Spaces are removed too, so "2024-01-31 10:00" becomes "20240131" here. Input shorter
        // than 8 characters after stripping throws StringIndexOutOfBoundsException.
        return argStr.substring(0, 8);
	
	}
	
	/**
	 * parse Gregorian Calendar to SAP Date
	 * @param gc Gregorian Calendar
	 * @return the date as a string of day, month and year
	 */
	public static String parseGregorianCalendarToSapDate(GregorianCalendar gc){
		
		String ret = "";
		Integer temp = gc.get(GregorianCalendar.DAY_OF_MONTH);
		ret = parseOneDigitToTwo(temp.toString());
		// MONTH is the calendar's zero-based field, so one is added before it is written.
		temp = gc.get(GregorianCalendar.MONTH) + 1;
		ret = ret.concat(parseOneDigitToTwo(temp.toString()));
		temp = gc.get(GregorianCalendar.YEAR);
		// The year is not padded, so the result is ddMMyyyy only for four-digit years.
		ret = ret.concat(temp.toString());
	
		return ret;
	
	}
	/**
	 * parse Gregorian Calendar to I3 time format 
	 * @param gc Gregorian Calendar
	 * @return the Gregorian Calendar formated "yyyy-mm-dd hh:mm:ss.0"
	 */
	public static String parseGregorianCalendarToI3Date(GregorianCalendar gc){
		
		Integer temp = gc.get(GregorianCalendar.YEAR);
		String ret = temp.toString()+"-";
		// As above, one is added to the zero-based MONTH value.
		temp = gc.get(GregorianCalendar.MONTH) + 1;
		ret = ret.concat(parseOneDigitToTwo(temp.toString())+"-");
		temp = gc.get(GregorianCalendar.DAY_OF_MONTH);
		ret = ret.concat(parseOneDigitToTwo(temp.toString())+" ");
		temp = gc.get(GregorianCalendar.HOUR_OF_DAY);
		ret = ret.concat(parseOneDigitToTwo(temp.toString())+":");
		temp = gc.get(GregorianCalendar.MINUTE);
		ret = ret.concat(parseOneDigitToTwo(temp.toString())+":");
		temp = gc.get(GregorianCalendar.SECOND);
		// Milliseconds are never written; ".0" is a fixed suffix.
		ret = ret.concat(parseOneDigitToTwo(temp.toString())+".0");
		
		return ret;
	}
	
	/**
	 * Convert SAP date and time strings to UTC Gregorian Calendar object
	 * @param date the date string YYYY-MM-DD
	 * @param time the time string hh:mm:ss
	 * @return the Gregorian Calendar under UTC
	 */
	public static GregorianCalendar parseSapDateTimeToGregorianCalendar(String date, String time){
		String[] dateArray = date.split("-");
		String[] timeArray = time.split(":");
		// The month is reduced by one here because the calendar constructor counts months from
		// zero. Fields are set in the default zone, and the zone is only switched to GMT
		// afterwards.
		GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(dateArray[0]),Integer.parseInt(dateArray[1])-1,Integer.parseInt(dateArray[2]),Integer.parseInt(timeArray[0]),Integer.parseInt(timeArray[1]),Integer.parseInt(timeArray[2]));
		gc.setTimeZone(TimeZone.getTimeZone("GMT"));
		return gc;
		
	}
	
	/**
	 * Parse SAP double value (String) to Java double (double) 
	 * @param sapDouble the SAP double value
	 * @return double value
	 */
	public static double parseStringToDouble(String sapDouble){
		return Double.parseDouble(sapDouble);
	}
	
	/**
	 * Parse SAP int value (String) to Java int (int) 
	 * @param sapInt the SAP int value
	 * @return int object
	 */
	public static int parseStringToInt(String sapInt){
		
		// Only a dot after the first character counts, so "12.7" becomes 12 with no rounding, and
		// ".5" is left for parseInt to reject.
		if(sapInt.indexOf(".")>0)
			sapInt =sapInt.substring(0, sapInt.indexOf("."));
		
		return Integer.parseInt(sapInt);
	}
	
	/**
	 * Parse SAP long value (String) to Java long (long) 
	 * @param sapLong the SAP long value
	 * @return long object
	 */
	public static long parseStringToLong(String sapLong){
		
		// The same truncation rule as parseStringToInt applies, read into a long.
		if(sapLong.indexOf(".")>0)
			sapLong =sapLong.substring(0, sapLong.indexOf("."));
		
		return Long.parseLong(sapLong);
	}
	
	/**
	 * Parse one digit string to two digit (ex. '5' to '05')
	 * @param number  
	 * @return String with at least two digits
	 */
	public static String parseOneDigitToTwo(String number){
		// Only length 1 is padded; empty and longer strings are returned unchanged.
		if(number.length()==1){
			return "0"+number;
		}
		return number;
	}
	
	/**
	 * Parse wildcard pattern string ('*', '?') to java regex
	 * @param exp string to parse
	 * @return the parsed regex expression 
	 */
	public static String parseStringToRegex(String exp){
		// '*' becomes ".*" and '?' becomes '.', and '$' is escaped. Other regex metacharacters in
		// exp keep their regex meaning.
		return exp.replaceAll("\\*", ".*").replace('?', '.').replace("$", "\\$");
	}
	
	
	
	/** 
		 * Convert a {@link Date} to a GMT string formatted yyyy-MM-dd HH:mm:ss
		 * 
		 * @param d {@link Date}
		 * @return Formatted {@link String}
		 */
	public static String convertDateToI3String(Date d) {
		// A new formatter is built on each call because SimpleDateFormat holds state between
		// calls.
		SimpleDateFormat m_dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		m_dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
		return m_dfm.format(d);
	}

}
