package com.sydalia.db.shared;

import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class Utils {

    //===============date===========
    static public SimpleDateFormat getFormatter(String formatString){
        SimpleDateFormat newFormatter = new SimpleDateFormat(formatString) ;
        // Formatters made here always use the GMT zone from Constants.
        newFormatter.setTimeZone(Constants.gmtTimeZone);
        return newFormatter ;
    }
    
    /** Parse timestamp at GMT time zone */
    public static Timestamp parseGMT(String timeString){
        Timestamp outTime = null ;
        try {
            // Unlike SharedUtilities, parse failures here surface as IllegalArgumentException with
            // only the message kept.
            outTime = PsDateFormat.parseGMT( timeString ) ;
        } catch(ParseException pe) {
            //Error parsing time
            throw new IllegalArgumentException("Invalid time string "+ timeString +" Exception: "+pe.getMessage()) ;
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
                    // The escaped character is matched literally.
                    pos++ ;  //skip the next character, might be % or _, that should be enclosed within ''
                    if( pos < sqlLikeStr.length() ) {
                        char escaped = sqlLikeStr.charAt( pos ) ;
                        if( !Character.isLetterOrDigit( escaped ) ) {
                            resultStrBuffer.append('\\') ;
                        }
                        resultStrBuffer.append( escaped ) ;
                    }
                    break ;
                default:
                    if( Character.getType(c) == Character.OTHER_LETTER ) {
                        resultStrBuffer.append( c );
					} else if(Character.isLetter(c)){
						//convert sql like patterns to case INSENSITIVE RE
						resultStrBuffer.append('[') ;
						resultStrBuffer.append(Character.toUpperCase(c)) ;
						resultStrBuffer.append(Character.toLowerCase(c)) ;
						resultStrBuffer.append(']') ;					
                    } else if(Character.isDigit(c)){
						resultStrBuffer.append(c);
                    } else {
						resultStrBuffer.append('\\') ;
						resultStrBuffer.append(c) ;
                    }
                    break ;
            }
        }
        resultStrBuffer.append('$') ;
        // Compilation is only a syntax check; the RE object is discarded.
        try {
            // validate the resulting pattern
            new RE( resultStrBuffer.toString() ) ;
        } catch( RESyntaxException rese ) {
            throw new IllegalArgumentException( "Invalid LIKE/NOT_LIKE string"
                + ", sqlLikeStr="+sqlLikeStr + "," + "resultStrBuffer=" + resultStrBuffer
                + " Exception: "+rese.getMessage() ) ;
        }
        return resultStrBuffer.toString() ;
    }

    //=======================param replacement utils=======================
    private static final String PARAM_MARK="~" ;
    private static final int PARAM_MARK_LEN=PARAM_MARK.length() ;

    private static class MapParams implements Parameters {
            Map params ;

            MapParams( Map params ) {
                this.params =params ;
            }

            public String getParam ( String name ) {
                if( params.containsKey( name ) ) {
                    // A key mapped to null makes toString throw NullPointerException.
                    return params.get( name ).toString() ;
                } else {
                    return null ;
                }
            }

            public boolean isEmpty () {
                return params == null || params.isEmpty() ;
            }
    }

    public static String replaceParams( String text, Map params ) {
        return replaceParams( text, new MapParams( params ) ) ;
    }

    /** Replace each ~name~ in text with the value of the parameter name; unknown parameters are left as is */
    public static String replaceParams( String text, Parameters params ) {
        // A null or empty parameter set returns the text unchanged.
        if( params == null || params.isEmpty() ) {
            return text ;
        }
        StringBuffer textSB =  new StringBuffer( text ) ;
        int startPos = 0 ;
        for(;;) {
            // A marker pair "~name~" is looked up by the text between the marks; a lone unmatched
            // mark stops the scan.
            int paramStart = textSB.indexOf( PARAM_MARK, startPos ) ;
            if( paramStart != -1 ) {
                int paramEnd = textSB.indexOf( PARAM_MARK, paramStart+1 ) ;
                if( paramEnd != -1 ) {
                    String propName = textSB.substring( paramStart+PARAM_MARK_LEN, paramEnd ) ;
                    String propValue = params.getParam( propName ) ;
                    if( propValue != null ) {
                        textSB.replace( paramStart, paramEnd+PARAM_MARK_LEN, propValue ) ;
                        // Scanning resumes after the substituted value, so a value containing "~x~"
                        // is not itself expanded.
                        startPos = paramStart + propValue.length() ;
                    } else {
                        // An unknown name is kept; scanning resumes after its opening mark, so its
                        // closing mark may begin the next pair.
                        startPos = paramStart+PARAM_MARK_LEN ;
                    }
                    continue ;
                }
            }
            break ;
        }
        return textSB.toString() ;
    }
}
