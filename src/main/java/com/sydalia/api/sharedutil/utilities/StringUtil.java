package com.sydalia.api.sharedutil.utilities;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class wraps a bunch of useful functions for handling strings. 
 * 
 * Most of the methods are self descriptive.
 */

public class StringUtil
    {
    /**
     * Starting value for cleanWithRegularExpression's result.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Same as encodeWebEscape( String str, String charsetName ) with UTF-8 charset.
     * 
     * @param str the String to modify
     * @return the converted string.
     */
    public final static String encodeWebEscape( String str )
        {
        return encodeWebEscape( str, "UTF-8" );
        }

    /**
     * Modify a web text to make it SAX compliant: this a web encoding (HEX) with the correct charset.
     * Escapes chars outside the characters allowed by the XML spec and the end occurrences of % in the 
     * stream not followed by a 2 digits hexa.
     * 
     * The charset is used to convert web escape to XML encoding for characters
     * 
     * %00 is not possible, since it will be converted back to NULL chars and disturb the Java String;
     * it is converted into '?'.
     * 
     * @param str the String to modify
     * @param charsetName the iana encoding name
     * @return the converted string.
     */
    public final static String encodeWebEscape( String str, String charsetName )
        {
            // Any unexpected error, such as a null input, gives back the input unchanged.
            try
            {
                int pos1 = 0;
                StringBuilder bsSax= new StringBuilder( str.length() );
                int pos2;
                // Text between escapes is copied as is. Each "%" hands control to
                // encodeWebEscapeOnce.
                while( ( pos2 = str.indexOf( "%", pos1 ) ) >= 0 )
                    {
                    try
                        {
                        // Out-of-range indexes for a "%" near the end land in the catch below, and
                        // the "%" is kept as a literal.
                        pos1 = encodeWebEscapeOnce( str, charsetName, bsSax, pos1, pos2 );
                        }
                    catch( Exception e )
                        {
                        // Not a valide sequence, escape the % (correct input)
                        bsSax.append( str.charAt( pos2 ));
                        pos1 = pos2+1;
                        continue;
                        }
                    }
                bsSax.append( str.substring( pos1, str.length() ) );
                return bsSax.toString();
            }
            catch( Exception e )
            {
                   return str;
            }
        }

    
    /**
     * Convert a valid web escape sequence as a SAX compliant sequence to a Stringbuilder
     *
     * @param str the String to modify
     * @param pos2 the index of the % 
     * @param pos1 the index of the sequence to convert
     * @param bsSax the StringBuilder used to build the output String
     * @param charsetName the iana encoding name
     * @return pos of next work to process
     */
    private static int encodeWebEscapeOnce( String str, String charsetName, StringBuilder bsSax, int pos1, int pos2 )
      {       
        //First we copy the string between the last and the new '%'
        //start : pos1
        //end : pos2-1
        bsSax.append( str.substring( pos1, pos2 ) );
        // Throws if "%" is the last character. The caller keeps the "%" in that case.
        char firstBit = str.charAt( pos2+ 1 );
        if( firstBit == 'u')
        {
           // this is a %u char, convert this to utf-8                    
            String num = str.substring( pos2+2, pos2+6 );
            try
            {
                int numVal = Integer.parseInt( num, 16 );
                // Only one char is built, so values need at most four hex digits.
                char c = (char) numVal;
                if( illegalChar( c ) )
                {
                    // No utf-8 char (for the underlying charset): ends the stream, transfer the info and correct the text
                    bsSax.append( str.charAt( pos2 ) );
                    pos1 = pos2+1;
                }
                else
                {                        
                    bsSax.append( c );
                    // Skips "%u" and its four digits.
                    pos1 = pos2+6;
                }
            }
            catch( NumberFormatException nfe )
            {
                // Not an utf-8 char, transfer the info and correct the text
                bsSax.append( str.charAt( pos2 ) );
                pos1 = pos2+1;
            }
        }
        else if( !validHexaChar( firstBit ) || !validHexaChar( str.charAt( pos2+ 2 ) ) )
        {
            //invalid % sequence
            bsSax.append( str.charAt( pos2 ));
            // The "%" alone is kept. The two characters after it are copied on the next pass.
            pos1 = pos2+1;
        }
        // First char is a null, excape it now to not disturb the Java string       
        else if( firstBit == '0' && str.charAt( pos2+ 2 )=='0')
            {
            bsSax.append( '?' );
            // "%00" becomes "?" and all three characters are consumed.
            pos1 = pos2+3;
            // next iteration
            }
        else
            {

            // Look for all the possible chain of %nn until something else is hit
            pos1 = pos2;
            // Collects a run of %nn escapes, e.g. "%C3%A9x" makes a run of length 6 that ends
            // before 'x', so multi-byte sequences decode together.
            do
                {
                pos1+=3;
                }
            // An incomplete "%" at the very end throws here, which the caller turns into a literal
            // "%".
            while( pos1 < str.length() && 
                   str.charAt( pos1 ) == '%' && 
                   str.charAt( pos1+1 ) != 'u' &&
                   validHexaChar( str.charAt( pos1+1 ) ) &&
                   validHexaChar( str.charAt( pos1+2 ) ));
            
            // pos1 is on the first char after %nn
            StringBuilder sb = new StringBuilder( str.substring( pos2, pos1 ) );
            // Can append %
            if( sb.length() != 0 )
                {
                try
                    {
                    // One byte per %nn plus one spare. For a six-character run this gives three
                    // bytes.
                    byte[] b = new byte[( sb.length() / 3 ) +1];
                    bsSax.append( getURLasUTF( sb, charsetName, b ) );                        
                    }
                catch( Exception ex )
                    {
                    // next % sequence will be found later
                    bsSax.append( sb.substring( 0, 3 ) );
                    // On a decode failure only the first %nn is copied, and the scan resumes right
                    // after it.
                    pos1 = pos1 - sb.length() + 3; 
                    }
                }
            
            }
        return pos1;
      }
    
    /**
     * This method transforms UTF summed up URL.
     *
     * @param convert the string with %nn elements. If a sequence o %nn (not %u) is not valid (codepage,...),
     * it stays at % place but is erased by a CharacterCodingException exception.
     * @param b a byte array of convert string size+1
     * @param charsetName the iana encoding name
     * @return UTF-8 string
     * @throws CharacterCodingException if convert string size is null or the input string
     * is invalid in the specfied charset
     * @deprecated use getURLasUTF( StringBuilder convert, String charsetName, byte[] b )
     */
    @Deprecated
    public static String getURLasUTF( StringBuffer convert, String charsetName, byte[] b ) throws CharacterCodingException
        {
        // Same as the StringBuilder version below, kept for StringBuffer callers.
        String ret = null;
        int i = 0, pos1 = 0;
        while( ( pos1 = convert.indexOf( "%", pos1 ) ) >= 0)
            {
            String num = convert.substring( pos1+1, pos1+3 );

            int numVal = Integer.parseInt( num, 16 );

            char c = ( char ) numVal;

            if( illegalChar( c ) )
                {
                // No utf-8 char (for the underlying charset): ends the stream, transfer the info and correct the text
                b[i] = (byte)'%';
                b[i+1] = (byte)convert.charAt( pos1+1 );
                b[i+2] = (byte)convert.charAt( pos1+2 );
                i+=3;
                }
            else
                {
                b[i] = ( byte ) numVal;
                i++;
                }
            pos1+=3;
            }      
        // With REPORT, malformed or unmappable bytes throw instead of being replaced silently.
        CharsetDecoder dec = Charset.forName( charsetName ).newDecoder();
        dec.onMalformedInput( CodingErrorAction.REPORT );
        dec.onUnmappableCharacter( CodingErrorAction.REPORT );
        ret = dec.decode( ByteBuffer.wrap( b, 0, i ) ).toString();
        if( ret.length() == 0 )
            {
            throw new CharacterCodingException();
            }
        return ret;
        }


    /**
     * This method transforms UTF summed up URL.
     *
     * @param convert the string with %nn elements. If a sequence o %nn (not %u) is not valid (codepage,...),
     * it stays at % place but is erased by a CharacterCodingException exception.
     * @param b a byte array of convert string size+1
     * @param charsetName the iana encoding name
     * @return UTF-8 string
     * @throws CharacterCodingException if convert string size is null or the input string
     * is invalid in the specfied charset
     */
    public static String getURLasUTF( StringBuilder convert, String charsetName, byte[] b ) throws CharacterCodingException
    {
    // Every "%" must be followed by two hex digits, otherwise parseInt or substring throws.
    String ret = null;
    int i = 0, pos1 = 0;
    while( ( pos1 = convert.indexOf( "%", pos1 ) ) >= 0)
        {
        String num = convert.substring( pos1+1, pos1+3 );

        int numVal = Integer.parseInt( num, 16 );

        char c = ( char ) numVal;

        // Characters that are illegal in XML are kept as their three-character "%nn" text instead
        // of as a raw byte.
        if( illegalChar( c ) )
            {
            // No utf-8 char (for the underlying charset): ends the stream, transfer the info and correct the text
            b[i] = (byte)'%';
            b[i+1] = (byte)convert.charAt( pos1+1 );
            b[i+2] = (byte)convert.charAt( pos1+2 );
            i+=3;
            }
        else
            {
            // The cast keeps the low 8 bits: "%E9" is stored as the byte 0xE9.
            b[i] = ( byte ) numVal;
            i++;
            }
        pos1+=3;
        }      
    CharsetDecoder dec = Charset.forName( charsetName ).newDecoder();
    dec.onMalformedInput( CodingErrorAction.REPORT );
    dec.onUnmappableCharacter( CodingErrorAction.REPORT );
    // Only the first i bytes are decoded, so any spare space in b is ignored.
    ret = dec.decode( ByteBuffer.wrap( b, 0, i ) ).toString();
    if( ret.length() == 0 )
        {
        // An empty decode counts as a failure, so callers can go back to the literal text.
        throw new CharacterCodingException();
        }
    return ret;
    }
    
    /**
     * Valid hexa decimal char ASCII.
     * @param c char to test
     * @return true if char is hexa
     */
    public static boolean validHexaChar( char c )
        {
        // Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic digits.
        if( Character.isDigit( c ) )
            {
            return true;
            }
        else if( c >= 'a' && c <= 'f' )
            {
            return true;
            }
        else if( c >= 'A' && c <= 'F' )
            {
            return true;
            }
        else
            {
            return false;
            }
        }

    /**
     * Is the String made of only valid hexa char ASCII
     * @param hexStr string to test
     * @return true if the string is all hexa
     */    public static boolean validHexaString( String hexStr )
        {
        // The empty string counts as valid.
        for( int i=0; i<hexStr.length(); i++ )
            {
            if( !validHexaChar( hexStr.charAt( i ) ) )
                {
                return false;
                }
            }
        return true;
        }

    /**
     * Test if a char is invalid according to the XML spec. 
     * 
     * SAX compliant chars are !#x9! | !#xD! | ![#x20-#xD7FF]! | ![#xE000-#xFFFD]! | ![#x10000-#x10FFFF]!
     * @param c char to test
     * @return true if the char is not SAX compliant
     */
    public static final boolean illegalChar( char c )
        {
        // Fast path for the common ranges: 0x20 to 0xD7FF except 0x7F, and 0xE000 to 0xFFFD.
        if( ( c>0x1F &&
              c!=0x7F &&
              c<0xD800 ) ||
            ( c>0xDFFF &&
              c<0xFFFE ) )
            {
            return false;
            }
        else if( c<=0x1F )
            {
            // Only tab, newline and carriage return are allowed below 0x20.
            if( c != 0x09 && c != 0x0A && c != 0x0D )
                {
                return true;
                }
            return false;
            }
        else if( c == 0x7F )
            {
            // DEL is rejected here even though XML allows it.
            return true;
            }
        else if( c<=0xDFFF && c>=0xD800 )
            {
            // Surrogate halves are rejected one by one, so characters above 0xFFFF are always
            // treated as illegal.
            return true;
            }
        else if( c>=0xFFFE )
            {
            // Rejects 0xFFFE and 0xFFFF.
            return true;
            }
        return false;
        }
    
	/**
	 * Deletes the part of the String buffer which ends with the specified String.
	 * @param sbf String buffer
	 * @param ending String representing end of the buffer
	 * @return deletePerformed true or false depending if the delete was performed
	 * @deprecated use deleteEnding( StringBuilder stringBuilder, String ending )
	 */
	@Deprecated
	public static boolean deleteEnding( StringBuffer sbf, String ending )
		{
		boolean deletePerformed = false;
		if( sbf.toString().endsWith( ending ) )
			{
			// Since the content ends with ending, lastIndexOf finds exactly that suffix. The
			// assignment is local only; the deletion changes the caller's buffer.
			sbf = sbf.delete( sbf.toString().lastIndexOf( ending ), sbf.length() );		
			deletePerformed = true;
			}
		return deletePerformed;
		}

	/**
	 * Deletes the part of the StringBuilder which ends with the specified String.
	 * @param stringBuilder String builder
	 * @param ending String representing end of the buffer
	 * @return deletePerformed true or false depending if the delete was performed
	 */
    public static boolean deleteEnding( StringBuilder stringBuilder, String ending )
        {
        boolean deletePerformed = false;
        if( stringBuilder.toString().endsWith( ending ) )
            {
            // Same logic as the StringBuffer version. An empty ending always matches and deletes
            // nothing.
            stringBuilder = stringBuilder.delete( stringBuilder.toString().lastIndexOf( ending ), stringBuilder.length() );        
            deletePerformed = true;
            }
        return deletePerformed;
        }

	
	
    /** cleanWithRegularExpression
     * 
     * if the regexp is found in the String, it rebuilds the String from the regexp groups, 
     * replacing each group listed in groupsToReplace with the single char replacer
     * for example: pattern = ([a-z]+)(\\d+)
     * cleanWithRegularExpression( pattern, "cosmos322", new int[]{ 2 }, '#' ) will return <cosmos#>
     * 
     * for example: pattern = ([a-z]+)(\\d+)
     * cleanWithRegularExpression( pattern, "cosmos", new int[]{ 2 }, '#' ) will return an empty string
     * 
     * @param regExpPattern
     * @param s
     * @param groupsToReplace the first group is 1;  0 is whole expression
     * @return the cleaned version of the String or an empty string if regexp doesn't match the String
     */
     public static StringBuffer cleanWithRegularExpression( Pattern regExpPattern, String s, int[] groupsToReplace, char replacer )
        {
        // An empty result also means "no match" or "null input".
        StringBuffer answer = new StringBuffer( EMPTY_STRING );
        if ( regExpPattern == null || s == null )
            {
            return answer;
            }
        Matcher m = regExpPattern.matcher( s );
        // Only the first match is used. Text outside the match is dropped, e.g. "xxcosmos322"
        // gives "cosmos#".
        if ( ! m.find() )
            {
            if( Logger.isLoggerLevelEnabled( Logger.FINER ) )
            	{
            	Logger.finer( "tried to match "+s+" to "+regExpPattern+" and no match was found", null );
            	}  
            return answer;
            }
        
        int size = m.groupCount();
        // Index 0 is the whole match and is never used. Groups are counted from 1.
        boolean[] shouldReplace = new boolean[ size + 1 ];
        for( int i = 1; i <= size; i++ )
        	{       		
			if ( findInList( i, groupsToReplace ) )
                {
				shouldReplace[ i ] = true;
                }
            else 
            	{
            	shouldReplace[ i ] = false;
            	}	
        	}

        int endIndex = 0;
        //build the answer string
        for ( int i = 1; i <= size; i++ )
        	{
			// A group that did not take part has start and end of -1 and adds nothing unless replaced.
			endIndex = m.end(i);
			if ( shouldReplace[ i ] )
	            {
				// A whole group becomes one replacer char, whatever its length.
				answer.append( replacer );
				
	            }
			else 
				{
				//append the substring up to endIndex without changing
				if ( m.start( i ) >= 0 )
					{
					answer.append( s.substring( m.start( i ), endIndex ) );
					}
				}
        	}
        
        if( Logger.isLoggerLevelEnabled( Logger.FINER ) )
        	{
            Logger.finer( "input string = " + s + " replaced using" +
            		" pattern = " + regExpPattern +
            		" replaced group " + groupsToReplace + " with replacer " + 
            		replacer + " outputString = " + answer, null );
        	}      

        return answer;
        }

    
    /*
     *  returns true if list contains x
     *  
     * @param x
     * @param list
     * @return 
     */
    public static boolean findInList( int x, int[] list )
    	{
    	// Null means replace nothing.
    	if ( list == null )
	    	{
	    	return false;
	    	}
    	for ( int i = 0; i < list.length; i++ )
    		{
    		if ( list[i] == x )
	    		{
	    		return true;
	    		}
    		}
		return false;
		}
    
    /**
     * 
     * Replace in an originalStr all instances of all StringReplacementInfo in a list
     * @param originalStr - the string to replace on
     * @param replacementsList - a list of StringReplacementInfo. At each position, the first pair in the list 
     * whose pattern matches there is applied.
     * @return the modified string. for example, let originalStr = "aaabb" and let "a" -> "cc" is the only pair in the list. then 
     * the return value will be "ccccccbb"
     */
    public static String replace( String originalStr, List<StringReplacementInfo> replacementsList )
    	{
    	StringBuilder resultSbf = new StringBuilder();
        StringReplacementInfo srInfo;
        
        // A pattern that is empty always matches and never advances strIndex, so the loop never
        // ends.
        int strIndex = 0;
        int replIndex;
        boolean handledPattern;
        
    	while ( strIndex < originalStr.length() )
    		{
    		handledPattern = false;
    		// List order decides which pattern wins, e.g. with "ab" before "a", "abc" gives the
    		// "ab" replacement.
    		for ( replIndex = 0; replIndex < replacementsList.size(); replIndex++ )
    			{
    			srInfo = replacementsList.get( replIndex );    			
    			
    			// Builds a substring at every position, so a long input costs quadratic time.
    			if ( originalStr.substring( strIndex ).startsWith( srInfo.getPattern() ) ) 
        			{
        			resultSbf.append( srInfo.getReplaceBy() );
        			strIndex += srInfo.getPattern().length();
        			handledPattern = true;
        			break;
        			}
    			}
    		
    		if ( handledPattern == false )
    			{
    			// Characters no pattern matches are copied one at a time.
    			resultSbf.append( originalStr.charAt( strIndex ) );
    			strIndex++;
    			}    		
    		}
    	
    	return resultSbf.toString();    	
    	}
}
