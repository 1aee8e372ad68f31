/*
 * Converts between java.sql.Timestamp text of the form "yyyy-mm-dd hh:mm:ss.f" and Oracle-style
 * date strings, and builds partition names from timestamps. The tokenising methods split on "-",
 * space, ":" and ".", so a plain timestamp and the form with ":" between date and time give the
 * same tokens. The substring methods instead rely on fixed character positions.
 */
package com.sydalia.shared.pw;

import java.sql.Timestamp;
import java.util.StringTokenizer;

public class OracleDateUtil
{
    /**
     * getOracleToDate
     * 
     * @param oracleFormatDate 
     * @return String oracle TO_DATE expression with format 'yyyy-mm-dd:hh24:mi:ss', or null on failure
     */
    public static String getOracleToDate(Timestamp oracleFormatDate)
    {
       
        try
        {
            boolean validTimestamp = true;
            String year = null;
            String month = null;
            String day = null;
            String hour = null;
            String minute = null;
            String second = null;
            String nano = null;
            String tsStr = null;

           
            // Timestamp.toString always yields all seven parts, and the fraction is read but left
            // out of the result: 2004-02-29 13:05:09.5 becomes
            // TO_DATE('2004-02-29:13:05:09','yyyy-mm-dd:hh24:mi:ss').
            tsStr = oracleFormatDate.toString();
            
            StringTokenizer oracleStringFormat = new StringTokenizer(tsStr, "- :.");
        
            if (oracleStringFormat.hasMoreTokens())
                year = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
        
            if (oracleStringFormat.hasMoreTokens())
                month = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
        
            if (oracleStringFormat.hasMoreTokens())
                day = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
        
            if (oracleStringFormat.hasMoreTokens())
                hour = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
            if (oracleStringFormat.hasMoreTokens()) 
                minute = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
            if (oracleStringFormat.hasMoreTokens()) 
                second = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
            if (oracleStringFormat.hasMoreTokens())
            {
                nano = oracleStringFormat.nextToken();
                nano = (nano + "000000000").substring(0, 9);
            }
            else
                validTimestamp = false;
        
            return "TO_DATE('" +year+"-"+month+"-"+day+":"+ hour+":"+minute+":"+second+"','yyyy-mm-dd:hh24:mi:ss')";
        }
        catch (Exception e)
        {
           
            // A null timestamp ends up here and yields null.
            return null;
        }
           
    }
    
    /**
     * getTimestampFromString
     * 
     * @param oracleFormatDate date string in the form yyyy-MM-dd hh:mm:ss[.nnnnnnnnn]
     * @return Timestamp, or null on failure
     */
    public static Timestamp getTimestampFromString(String oracleFormatDate)
    {
       
        try
        {
            boolean validTimestamp = true;
            String year = null;
            String month = null;
            String day = null;
            String hour = null;
            String minute = null;
            String second = null;
            String nano = null;
            String tsStr = null;

           
            tsStr = oracleFormatDate.toString();
            
            // Also accepts the ":"-joined form, so "2004-02-29:13:05:09" parses the same as
            // "2004-02-29 13:05:09".
            StringTokenizer oracleStringFormat = new StringTokenizer(tsStr, "- :.");
        
            if (oracleStringFormat.hasMoreTokens())
                year = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
        
            if (oracleStringFormat.hasMoreTokens())
                month = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
        
            if (oracleStringFormat.hasMoreTokens())
                day = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
        
            if (oracleStringFormat.hasMoreTokens())
                hour = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
            if (oracleStringFormat.hasMoreTokens()) 
                minute = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
            if (oracleStringFormat.hasMoreTokens()) 
                second = oracleStringFormat.nextToken();
            else
                validTimestamp = false;
            // The fraction is padded or cut to nine digits, so "5" becomes 500000000 nanoseconds;
            // with no fraction, "2004-02-29 13:05:09" gets ".0" appended.
            if (oracleStringFormat.hasMoreTokens())
            {
                nano = oracleStringFormat.nextToken();
                nano = (nano + "000000000").substring(0, 9);
            }
            else
               nano = "0";
        
            String updatedDate = year+"-"+month+"-"+day+" "+ hour+":"+minute+":"+second + "." + nano;
            // A missing field puts the text "null" into the string, so valueOf throws
            // IllegalArgumentException and the method returns null.
            return Timestamp.valueOf(updatedDate);
        }
        catch (Exception e)
        {
           
            return null;
        }
           
    }
    
    /**
     * Takes the date part (first 10 characters) and builds a midnight TimeStamp format
     * @param OracleTimeStampFormat
     * @return String TimeStampFormat (yyyy-MM-dd 00:00:00.0)
     */
    public static String getTimeStampFormatFromOracle(String OracleTimeStampFormat )  
	{
		String TimeStampFormat = "";
		// The input needs at least 10 characters or substring throws; anything after the date,
		// such as a time, is discarded.
		TimeStampFormat = OracleTimeStampFormat.substring(0, 10);
		TimeStampFormat = TimeStampFormat + " 00:00:00.0";
		return TimeStampFormat;
	}
    

    /**
     * Get TimeStamp format (yyyy-MM-dd hh:mm:ss.nnnnnnnnn)  of date and building valid date oracle format
     * @param TimeStampFormat
     * @return String oracle format (yyyy-MM-dd:hh:mm:ss)
    */
    public static String getOracleFormatFromTimeStamp(String TimeStampFormat ) 
	{
		String oracleTimeStampFormat = "";
		String oracleTime = "";
		// Positions 0 to 9 hold the date and 11 to 18 the time, skipping the separator at 10:
		// "2004-02-29 13:05:09.5" gives "2004-02-29:13:05:09". Input shorter than 19 characters
		// throws.
		oracleTimeStampFormat = TimeStampFormat.substring(0, 10);
		oracleTime = TimeStampFormat.substring(11, 19);
		oracleTimeStampFormat = oracleTimeStampFormat+":"+oracleTime;
		return oracleTimeStampFormat;
	}
    
    /**
     * Get the date of an oracle TO_DATE string as a midnight Timestamp
     * @param ToDate
     * @return Timestamp
	*/
    public static Timestamp getTimeStampFromToDate(String ToDate )
    
	{
		String oracleTimeStampFormat = "";
		Timestamp toDateTimeStamp = null;
		// Skips the 9 characters of "TO_DATE('" to reach the date, so output from getOracleToDate
		// maps back to midnight of its day; a malformed date makes valueOf throw
		// IllegalArgumentException, which is not caught.
		oracleTimeStampFormat = ToDate.substring(9, 19);
		oracleTimeStampFormat = oracleTimeStampFormat + " 00:00:00.0";
		toDateTimeStamp= Timestamp.valueOf(oracleTimeStampFormat);
		return toDateTimeStamp;
	}
    
    
	/**
	 * Builds a partition name from a timestamp's parts down to the second; a null timestamp throws
	 * NullPointerException.
	 */
	public static String getStsPartitionNameByTimestamp(Timestamp partitionLimit)
    {
        String year = null;
        String month = null;
        String day = null;
        String hour = null;
        String minute = null;
        String second = null;
        String tsStr = null;

       
        tsStr = partitionLimit.toString();
        
        StringTokenizer oracleStringFormat = new StringTokenizer(tsStr, "- :.");
    
        if (oracleStringFormat.hasMoreTokens())
            year = oracleStringFormat.nextToken();
        if (oracleStringFormat.hasMoreTokens())
            month = oracleStringFormat.nextToken();
    
        if (oracleStringFormat.hasMoreTokens())
            day = oracleStringFormat.nextToken();
    
        if (oracleStringFormat.hasMoreTokens())
            hour = oracleStringFormat.nextToken();
    
        if (oracleStringFormat.hasMoreTokens()) 
            minute = oracleStringFormat.nextToken();
    
        if (oracleStringFormat.hasMoreTokens()) 
            second = oracleStringFormat.nextToken();
    
        // Nanoseconds are dropped: 2004-02-29 13:05:09.0 gives "P_20040229_130509".
        return "P_" + year + month + day + "_" + hour + minute + second;
    }
}
