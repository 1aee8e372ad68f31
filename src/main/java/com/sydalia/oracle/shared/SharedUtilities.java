package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * A collection of useful static methods shared by all PS servers.
 */
public final class SharedUtilities extends com.sydalia.db.shared.SharedUtilities
{
    
  

    /**
     * Creates a Hashtable from an array of key/value pairs.  This saves coding it elsewhere.
     *
     * @param fixedArray the array of pairs of objects to add into the hashtable; the first
     *                   element of each row is the key, the second is the value.
     * @return the created hashtable
     */
    public static synchronized Hashtable getFixedHashTable(Object[][] fixedArray)
    {
        // Create the table with the total size
        // --> because we can guarantee the size that we need --> therefore better load !!!
        Hashtable newTable = new Hashtable(fixedArray.length);
        // Each row must hold at least two elements; anything past the second is ignored, and a
        // duplicate key keeps the last value.
        for (int i=0; i<fixedArray.length; i++)
        {
            Object[] twoElementArray = fixedArray[i];
            Object keyObject = twoElementArray[0];
            Object dataObject = twoElementArray[1];
            // put the pair in the hash table
            newTable.put(keyObject,dataObject);
        }
        return newTable;
    }
    
	/**  
	 * Adds a time increment to a timestamp.  A non-positive increment
	 * stands for one month, which is added instead.
	 * 
	 * @param inTime the time to modify.
	 * @param timeIncrement the amount of time to add to inTime (if not positive, one month is added).
	 * @return Timestamp the new time: inTime + timeIncrement;
	 */ 
	public static Timestamp incrementLongTimestamp(Timestamp inTime, long timeIncrement)
	{ Timestamp outTime;
	  
	  // Zero or a negative increment means one month instead of a fixed span, so the result
	  // follows calendar month lengths.
	  if ( timeIncrement > 0 )
		  outTime = new Timestamp(inTime.getTime() + timeIncrement);
	  else
		  // OK, for this value, we add one month...
		  outTime = DateUtil.addOneMonthTimeStamp(inTime);

	  return(outTime);
	}

	/**
	 * Parses a GMT time string and returns an output time.
	 * 
	 * @param timeString the input string.
	 * @return Timestamp the new time.
	 */
	public static Timestamp parseGMT(String timeString)
	{ Timestamp outTime;
	  
	  try {
		outTime = PsDateFormat.parseGMT(timeString);
	  }
	  catch (ParseException pe)
	  { throw new PssInspectRunTimeException("SharedUtilities:parseGMT"
	                                    +" - Invalid time string "+timeString, pe);
	  }
	  
	  return(outTime);
	}

	/**
	 * Parses a time string with the given formatter and returns an output time.
	 * 
	 * @param formatter [in] SimpleDateFormat to be used to parse the date.
	 * @param timeString [in] the input string.
	 * @return the new time.
	 */
	public static Timestamp parse(SimpleDateFormat formatter, String timeString)
	{ Timestamp outTime;

	  try {
		outTime = new Timestamp(formatter.parse( timeString ).getTime());
	  }
	  catch (ParseException pe)
	  { throw new PssInspectRunTimeException("SharedUtilities:parse"
			                             +" - Invalid time string "+timeString
			                             +", formatter="+formatter.toPattern(), pe);
	  }

	  return(outTime);
	}

  /**
     * Converts an SQL "LIKE" pattern, which has wildcards and escape characters (backslash),
     * into a regular expression pattern.
     *
     * @param sqlLikeStr  The SQL LIKE pattern to convert.
     * @param like  whether the pattern is used as LIKE or NOT LIKE (only logged).
     * @return The regular expression pattern.
     */
    public static String sqlLikeToRePattern(String sqlLikeStr, boolean like) 
    {
		StringBuffer resultStrBuffer = new StringBuffer(""); 
		resultStrBuffer.append('^');
		
		// Example: "a_%" becomes "^[Aa]..*$", with '_' matching any one character and '%' matching
		// any run of characters.
		for (int pos=0; pos<sqlLikeStr.length(); pos++) 
		{
		    char c = sqlLikeStr.charAt(pos);
		    switch (c) 
		    {
				case '%' : 
									resultStrBuffer.append('.');
									resultStrBuffer.append('*');
									break;
			
				case '_' : 
									resultStrBuffer.append('.');
									break;
			
				case '\\' : 
									// The character after the escape char is matched literally
									pos++;
									if (pos < sqlLikeStr.length())
									{
										if (!Character.isLetterOrDigit(sqlLikeStr.charAt(pos)))
										{
											resultStrBuffer.append('\\');
										}
										resultStrBuffer.append(sqlLikeStr.charAt(pos));
									}
									break;
			
				default : 
									// For this character, first look to see if it's
									// a letter!  If it is, then have to specify both
									// case possibilities!  NO BINARY search in database,
									// even for Oracle and Sybase!
									int type = Character.getType(c);
									// Letters without case, such as CJK characters, are copied as
									// they are, because a case pair would add nothing.
									if (type == Character.OTHER_LETTER)
									{
										resultStrBuffer.append(c);
									}
									else if (Character.isLetter(c))
									{
										resultStrBuffer.append('[');
										resultStrBuffer.append(Character.toUpperCase(c));
										resultStrBuffer.append(Character.toLowerCase(c));
										resultStrBuffer.append(']');
									}
									else if (Character.isDigit(c))
									{
										resultStrBuffer.append(c);
									}
									else
									{
										// Every other character is escaped with a backslash so
										// that it matches literally inside the regular expression.
										resultStrBuffer.append('\\');
										resultStrBuffer.append(c);
									}
									break;
		    }
		}
		
		resultStrBuffer.append('$');
		
		PssOracleFpLoggers.mainLogger.finer(
							 "SQL like pattern=" + sqlLikeStr
				   +" like/not-like=" + (new Boolean(like))
				   +" RE pattern="    + resultStrBuffer);
	
		try 
		{
		    // Compiled only to validate the pattern; the object is thrown away and the caller gets
		    // the pattern string.
		    RE dummy = new RE(resultStrBuffer.toString());
		} 
		catch (RESyntaxException rese) 
		{
			String msg = "SharedUtilities:sqlLikeToRePattern" +
	           " - Invalid LIKE/NOT_LIKE string, sqlLikeStr=" +sqlLikeStr + "," +
	           "resultStrBuffer=" + resultStrBuffer;
		    throw new PssInspectRunTimeException(msg, rese);
		}
	
		return resultStrBuffer.toString();
    }

    /**
     * This function allows us to round a DOUBLE value to the "n"th decimal place(no rounding to odd/even!)
     */
    public static double round(double val, int places) {
	// The factor is a long, so a large places value overflows the multiplication; for example,
	// round(2.345, 2) gives 234.5, which Math.round rounds half up to 235, so the result is 2.35.
	long factor = (long)Math.pow(10,places);

	// Shift the decimal the correct number of places
	// to the right.
	val = val * factor;

	// Round to the nearest integer.
	long tmp = Math.round(val);

	// Shift the decimal the correct number of places
	// back to the left.
	return (double)tmp / factor;
    }

    /**
     * This function allows us to round a FLOAT value to the "n"th decimal place(no rounding to odd/even!)
     */
    public static float round(float val, int places) {
	return (float )round((double )val,places);
    }

    /**
     * Returns the bitSet that corresponds to the bit positions specified.
     * @param bitPosArray the bit positions to set.
     */
    public static BitSet getBitSet(int[] bitPosArray)
    {
      BitSet newBitSet = new BitSet();
      for (int i=0; i<bitPosArray.length; i++)
        newBitSet.set(bitPosArray[i]);
      return newBitSet;
    }

  /**
   * Produce the database identifier string from the host name and sid name.
   *
   * @param host [in]  the host name.
   * @param sid [in]  the Oracle system name.
   */
  public static String getDatabaseId(String host, String sid)
  {
    // Example: host "h1" and SID "orcl" give "orcl(h1)"; getSidName and getHostName split this
    // form back into its parts.
    return (sid+"("+host+")");
  }

  /**
   * Get the the Oracle sid name from database identifier.
   *
   * @param dbName [in]  the database identifier.
   */
  public static String getSidName(String dbName)
  {
    StringTokenizer      instanceTokens = new StringTokenizer(dbName,"()");
    // Exactly two tokens are required, so a SID or host that itself contains '(' or ')' is
    // rejected.
    if (instanceTokens.countTokens() != 2)
      throw new PssInspectRunTimeException("SharedUtilities:getSidName"
                                             +" - Invalid dbName "+dbName);

    String sidName  = instanceTokens.nextToken();
    instanceTokens.nextToken();

    return(sidName);
  }

  /**
   * Get the the host name from database identifier.
   *
   * @param dbName [in]  the database identifier.
   */
  public static String getHostName(String dbName)
  {
    StringTokenizer      instanceTokens = new StringTokenizer(dbName,"()");
    if (instanceTokens.countTokens() != 2)
      throw new PssInspectRunTimeException("SharedUtilities:getHostName"
                                             +" - Invalid dbName "+dbName);

    instanceTokens.nextToken();
    return(instanceTokens.nextToken());
  }
  
  /**
   * get a server parameter value.  If not found then return "NOT_FOUND"
   *
   * @param ht the server properties.
   * @param paramToFetch the parameter to fetch.
   * @return the parameter's value.
   */
  public static String getParam(Properties ht, String paramToFetch)
  {
    PssOracleFpLoggers.mainLogger.finer("Trying to find param "+paramToFetch);
    String paramValue = ht.getProperty(paramToFetch);
    if (paramValue == null)
    {
      paramValue = "NOT_FOUND"; 
      PssOracleFpLoggers.mainLogger.fine("Parameter "+paramToFetch+" not found in registry!");
    }
    return(paramValue);
  }

  /**
   * get a server parameter value.  If not found then return the default value.
   *
   * @param ht the server properties.
   * @param paramToFetch the parameter to fetch.
   * @param defaultValue the value to return if paramToFetch is not found.
   * @return the parameter's value.
   */
  public static String getParam(Properties ht, String paramToFetch, String defaultValue)
  {
    String paramValue = getParam(ht, paramToFetch);
	// A parameter whose value is literally the string "NOT_FOUND" also falls back to the default.
	if ( (paramValue == null ) || (paramValue.equals("NOT_FOUND")))
      paramValue = defaultValue;
    return(paramValue);
  }

  /**
   * Generate an internal error, for any otherwise unhandled exception.
   * 
   * @param log a logger object.
   * @param t Throwable object.
   */
	public static void reportUnexpectedException(Logger log, Throwable t)
	{ 
  	log.warning("5000953", null, new Object[] { t.getMessage() }, t);
	}
}
