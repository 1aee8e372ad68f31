package com.sydalia.db.shared;

import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class SharedUtilities {

	/** create fixed hash table from object matrix represent a vector of (key,data) */
	public static synchronized Hashtable getFixedHashTable(Object[][] fixedArray ){
	    // The table is sized to the number of rows; each row must hold at least two elements, and
	    // rows past index 1 are ignored.
	    Hashtable newTable = new Hashtable( fixedArray.length ) ;
	    
	    for( int i = 0 ; i < fixedArray.length ; i++ ){
	        Object[] twoElementArray = fixedArray[ i ] ;
	        Object keyObject = twoElementArray[ 0 ] ;
	        Object dataObject = twoElementArray[ 1 ] ;
	        // Duplicate keys keep the value from the later row; a null key or value makes
	        // Hashtable throw NullPointerException.
	        newTable.put( keyObject, dataObject ) ;
	    }
	    return newTable ;
	}

	
	/**return new timestamp: incremented by addition of (timeIncrement) number of milliseconds,
	 * or by one month if timeIncrement is not positive */
	
	public static Timestamp incrementLongTimestamp(Timestamp inTime, long timeIncrement){
	    Timestamp outTime ;
	    // Zero or a negative increment does not move time backwards; it falls back to adding one
	    // calendar month.
	    if (timeIncrement > 0) {
	        outTime = new Timestamp( inTime.getTime() + timeIncrement ) ;
	    } else {
	        outTime = DateUtil.addOneMonthTimeStamp( inTime ) ;
	    }
	    return outTime ;
	}
	
    /** Parse timestamp at GMT time zone */
    public static Timestamp parseGMT(String timeString){
        Timestamp outTime = null ;
        try {
            // A ParseException from the GMT parser is rethrown as an unchecked
            // PssInspectRunTimeException carrying the input string.
            outTime = PsDateFormat.parseGMT( timeString ) ;
        } catch(ParseException pe) {
            //Error parsing time
            throw new PssInspectRunTimeException("SharedUtilities:parseGMT - Invalid time string "+ timeString, pe) ;
        }
        return outTime ;
    }

    /** Parse timestamp */
    public static Timestamp parse(SimpleDateFormat formatter, String timeString){
        Timestamp outTime = null ;
        try {
            // The formatter's own pattern and time zone decide the result; SimpleDateFormat is not
            // thread-safe, so a shared formatter must not be used concurrently.
            outTime = new Timestamp(formatter.parse(timeString).getTime()) ;
        } catch(ParseException pe) {
            //Error parsing time
            throw new PssInspectRunTimeException("SharedUtilities:parse - Invalid time string "+ timeString + ", formatter=" + formatter.toPattern(), pe) ;
        }
        return outTime ;
    }
    
    //=====================*****************************SQL-like<->RE conversion****************======================
    /** convert SQL LIKE/NOT LIKE string to regular expression
     * @param sqlLikeStr - string to convert, 
     * @param like - TRUE for "like", 
     * @return RE string for "org.apache.regexp.RE"
     * <p> Explanation:<ul>
     * <li> '%' representing any sequence of characters
     * <li> '_' representing any single characters <br>
     * <li> '\' skips the character that follows it <br>
     * <li> characters that are not letter or digit are escaped by '\' <br>
     * </ul>
     */
    public static String sqlLikeToRePattern(String sqlLikeStr, boolean like) {
        StringBuffer resultStrBuffer = new StringBuffer("") ;
        // Anchoring with ^ and $ makes the pattern match the whole string, as SQL LIKE does, not a
        // substring.
        resultStrBuffer.append('^') ;   // 1st char same for "like" and "not like"
        for(int pos=0 ; pos<sqlLikeStr.length() ; pos++){
            char c = sqlLikeStr.charAt( pos ) ;
            switch( c ){
                case '%':
                    resultStrBuffer.append('.') ; //any character
                    resultStrBuffer.append('*') ; //... for any number of times
                    break ;
                case '_':
                    resultStrBuffer.append('.') ; //any character
                    break ;
                case '\\':
                    // The escaped character is copied as a literal, escaped for the RE; a trailing
                    // backslash simply ends the loop.
                    pos++ ;  //move to the next character, might be % or _, that should be taken literally
                    if( pos < sqlLikeStr.length() ) {
                        if( !Character.isLetterOrDigit( sqlLikeStr.charAt( pos ) ) ) {
                            resultStrBuffer.append('\\') ;
                        }
                        resultStrBuffer.append( sqlLikeStr.charAt( pos ) ) ;
                    }
                    break ;
                default:
                    // Letters without case, such as CJK characters, are copied as is because an
                    // upper/lower bracket pair would add nothing.
                    if( Character.getType(c) == Character.OTHER_LETTER ) {
                        resultStrBuffer.append( c );
                    } else if(Character.isLetter(c)){
                        //convert sql like patterns to case INSENSITIVE RE
                        resultStrBuffer.append('[') ;
                        // Each cased letter becomes a class of both forms, so 'a' yields "[Aa]"
                        // and matching ignores case.
                        resultStrBuffer.append(Character.toUpperCase(c)) ;
                        resultStrBuffer.append(Character.toLowerCase(c)) ;
                        resultStrBuffer.append(']') ;					
                    } else if(Character.isDigit(c)){
                        resultStrBuffer.append(c);
                    } else {
                        // Every other character, including spaces and regex metacharacters, is
                        // escaped so it matches literally.
                        resultStrBuffer.append('\\') ;
                        resultStrBuffer.append(c) ;
                    }
                    break ;
            }
        }
        resultStrBuffer.append('$') ;
        FpLoggers.mainLogger.finer( "SQL like pattern=" +sqlLikeStr + " like/not-like=" +new Boolean(like)+ " RE pattern=" + resultStrBuffer) ;
        try {
            // validate the resulting pattern
            new RE( resultStrBuffer.toString() ) ;
        } catch( RESyntaxException rese ) {
            throw new PssInspectRunTimeException( "SharedUtilities:sqlLikeToRePattern - Invalid LIKE/NOT_LIKE string"
                + ", sqlLikeStr="+sqlLikeStr + "," + "resultStrBuffer=" + resultStrBuffer, rese ) ;
        }
        return resultStrBuffer.toString() ;
    }
    
    /** Round the value with the given number of decimal places.
     * @param val - value to round
     * @param places - number of decimal places to round to (can be zero)
     *
     * Note that when calculating a value out of some other value (e.g. percent), the order in which operations should be performed:
     *
     * a = b*c*d/e ;
     * 
     * So first do the multiplications, then the division, and finally the round, and not:
     *
     * c = c*100/d ; // less accurate
     * c = SharedUtilities.round(c, 2) ;
     *
     *
     * Also rounding should be done only right before the value is displayed to the screen and not on other times during the processing 
     * since losing accuracy multiple times might lead to inaccurate results   
     */
    public static double round( double val, int places ){
    	// The factor is a power of ten as long, so places above 18 overflow and negative places
    	// give 0, causing division by zero; round(2.345, 2) scales to 234.5, rounds to 235 and
    	// returns 2.35.
    	long factor = (long)Math.pow( 10, places ) ;
    	val = val * factor ;
    	// Math.round rounds halves up, so -2.5 becomes -2, not -3.
    	long tmp = Math.round( val ) ;
    	return (double)tmp / factor ;
    }

    public static float round( float val, int places ){
    	// Rounding is done in double and then narrowed, so the float result can still show binary
    	// representation error.
    	return (float)round( (double)val, places ) ;
    }
    
    /** create BitSet from array of integers (bit offsets to set)*/
    public static BitSet getBitSet(int[] bitPosArray){
        BitSet newBitSet = new BitSet() ;
        for( int i = 0 ; i < bitPosArray.length ; i++ ){
            // A negative position makes BitSet throw IndexOutOfBoundsException.
            newBitSet.set( bitPosArray[ i ] ) ;
        }
        return newBitSet ;
    }

    /** Get database Id from hostName+DB SID
     * @param host - host name
     * @param sid - DB SID
     * @return new database id
    */
    public static String getDatabaseId(String host, String sid){
    	// The id has the form sid(host), e.g. "ORCL(db1)"; getSidName and getHostName split it on
    	// the parentheses.
    	return sid + "(" + host + ")" ;
    }
    
    /** Get SID from database id
     * @param dbName - database id
     * @return SID of database
    */
    public static String getSidName(String dbName) {
        // Both '(' and ')' are delimiters, so "ORCL(db1)" yields exactly the tokens "ORCL" and
        // "db1"; any other token count is rejected.
        StringTokenizer instanceTokens = new StringTokenizer( dbName, "()" ) ;
        if (instanceTokens.countTokens() != 2) {
            throw new PssInspectRunTimeException("SharedUtilities:getSidName - Invalid dbName " + dbName) ;
        }
        String sidName = instanceTokens.nextToken() ;
        instanceTokens.nextToken() ;
        return sidName ;
    }

    /** Get host name from database id
     * @param dbName - database id
     * @return host name of database
    */
    public static String getHostName(String dbName) {
        StringTokenizer instanceTokens = new StringTokenizer( dbName, "()" ) ;
        if (instanceTokens.countTokens() != 2) {
            throw new PssInspectRunTimeException("SharedUtilities:getHostName - Invalid dbName " + dbName) ;
        }
        instanceTokens.nextToken() ;  //skip SID, we only want the host name
        return instanceTokens.nextToken() ;    
    }

    /** Search for a given parameter in the Properties
     * @param ht - Properties object to search for
     * @param paramToFetch - name of parameter to find
     * @return the value found, or "NOT_FOUND" value for this parameter
     */
    public static String getParam ( Properties ht, String paramToFetch) {
        FpLoggers.mainLogger.finer( "Trying to find param " + paramToFetch) ;
        String paramValue = ht.getProperty( paramToFetch ) ;
        if(paramValue == null) {
            // A missing key yields the sentinel text instead of null, so callers compare against
            // "NOT_FOUND".
            paramValue = "NOT_FOUND" ;
            FpLoggers.mainLogger.fine( "Parameter " + paramToFetch + " not found in registry!") ;
        }
        return paramValue ;
    }

    /** Search for a given parameter in the Properties, if not found use defaultValue
     * @param ht - Properties object to search for
     * @param paramToFetch - name of parameter to find,
     * @param defaultValue - default value to use if not found
     * @return the value found, or defaultValue if not found
     */
    public static String getParam ( Properties ht, String paramToFetch, String defaultValue ) {
        String paramValue = getParam( ht, paramToFetch ) ;
        // A property whose real value is the text "NOT_FOUND" is also replaced by the default.
        if( paramValue == null || paramValue.equals("NOT_FOUND")) {
            paramValue = defaultValue ;
        }
        return paramValue ;
    }
	
    public static String getCurrentDate(){
        return PsDateFormat.format(new Date()) ;
    }
    public static void debugPrintln(String s){
    	System.out.println("[" + Thread.currentThread().getName() + "] " + getCurrentDate() + " > " + s);
    }

    public static SimpleDateFormat getFormatter(String formatString){
        SimpleDateFormat newFormatter = new SimpleDateFormat(formatString) ;
        // Formatters made here always use the GMT zone from Constants, not the local zone.
        newFormatter.setTimeZone(Constants.gmtTimeZone);
        return newFormatter ;
    }
    
    /** Get the stack trace for an exception */
    public static String exceptionStackTrace2String(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        printWriter.flush();
        String stackTrace = stringWriter.toString();
        // Closing a StringWriter has no effect, so any failure there is ignored.
        printWriter.close();
        try {
            stringWriter.close();
        } catch(Exception e) {};

        return stackTrace ;
    }
    public static void reportUnexpectedException(Logger log, Throwable t){
        log.warning("5000821", null, new Object[]{t.getMessage()},t);
    }

    public static String removeFinalSlash(String path) {
        if (path == null) {
           return path;
        }
        if ((path.endsWith("\\")) || (path.endsWith("/"))) {
            return path.substring(0,path.length()-1);
        } else {
            return path;
        }
    }
}
