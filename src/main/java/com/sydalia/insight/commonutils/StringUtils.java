/*
 * Static string helpers used across the package: substring replacement, fixed-width padding, %s/%d
 * message filling, whitespace collapsing, line wrapping, quote doubling and date/time text. Log
 * messages are resolved by replaceStringParam(PsiLogMsg), which reads the text for an id from an
 * ini file through getMsgText and then fills in the stored parameters in order. The numeric
 * padding helpers go through stringToFixedLengthString, which julianToString uses to build
 * hh:mm:ss. No method keeps state between calls.
 */
package com.sydalia.insight.commonutils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public final class StringUtils
{
    
    /**
     * Justification codes for stringToFixedLengthString: ALIGN_LEFT pads on the right, and any
     * other value, not only ALIGN_RIGHT, is treated as right alignment.
     */
    public static final int ALIGN_RIGHT = 0, ALIGN_LEFT = 1;

    /**
     * Replace all occurences of a portion of a string with another portion.
     *
     * @param   aSearch the original string (input).
     * @param   aFind   the string to search for and replace.
     * @param   aReplace    the string to replace <I>aFind</I> with.
     *
     * @return  a String with the matching substrings replaced.
     */
    public static String replaceString(
        String aSearch,
        String aFind,
        String aReplace
    )
    {
        String result = aSearch;

        // The literal text "null" as a replacement is treated as an empty string, so matches are
        // deleted instead.
        if (aReplace.equals("null"))
            aReplace = "";

        // Null or empty input is returned as is.
        if ((result != null) && (result.length() > 0))
        {
            int index = 0;
            int fromIndex = 0;

            while (true)
            {
                index = result.indexOf(aFind, fromIndex);

                if (index == -1)
                    break;

                result =
                    result.substring(0, index) +
                    aReplace +
                    result.substring(index + aFind.length());

                // Searching resumes after the inserted text, so a replacement that itself contains
                // aFind is not expanded again: replacing "a" with "aa" in "ab" gives "aab"
                // (fromIndex becomes 2, where no "a" follows) and stops.
                fromIndex = index + aReplace.length();
            }
        }

        return result;
    }


    public static boolean isNumeric(String aString)
    {
        int       pos = 0;
        char[]    aCharArray;

        aCharArray = aString.toCharArray();
        // Accepts only digits and '.', with no sign, so "12.5" and "1.2.3" both pass and "-1"
        // fails; an empty string returns true because the loop ends at once.
        for (pos = 0;
             (pos < aCharArray.length) &&
             (Character.isDigit(aCharArray[pos]) || aCharArray[pos] == '.');
             pos++);

        return pos >= aCharArray.length;
    }


    /**
     * Pads with leading zeros, e.g. 7 with len 2 gives "07"; a number wider than len keeps only
     * its last len digits.
     */
    public static String numToFixedLengthString(int in, int len)
    {
        return stringToFixedLengthString(String.valueOf(in), len, ALIGN_RIGHT,
                                         '0');
    }

    public static String numToFixedLengthString(long in, int len)
    {
        return stringToFixedLengthString(String.valueOf(in), len, ALIGN_RIGHT,
                                         '0');
    }

    public static String stringToFixedLengthString(String s, int len)
    {
        return stringToFixedLengthString(s, len, ALIGN_LEFT, ' ');
    }

    /**
     * Always builds exactly len chars. Left alignment copies the start of s and fills the rest
     * with chfill, cutting any excess from the end. Right alignment shifts s to the end: "42" with
     * len 5 and '0' gives lendiff 3 and "00042". If s is longer, lendiff is negative and the last
     * len chars are kept, so "123456" with len 4 gives "3456".
     */
    public static String stringToFixedLengthString(String s, int len, int just,
                                                   char chfill)
    {
        char[]    chin = s.toCharArray();
        char[]    chout = new char[len];
        int       i;

        if (just == ALIGN_LEFT) {
            for (i = 0; i < Math.min(chin.length, chout.length); i++)
                chout[i] = chin[i];

            // Runs only when s is shorter than len; otherwise its start index is already past the
            // end.
            for (i = chin.length; i < chout.length; i++)
                chout[i] = chfill;
        }
        else
        {
            int lendiff = chout.length - chin.length;
            if (lendiff >= 0) {
                for (i = chin.length - 1; i >= 0; i--)
                    chout[i + lendiff] = chin[i];

                for (i = lendiff - 1; i >= 0; i--)
                    chout[i] = chfill;
            }
            else {
                for (i = chout.length - 1; i >= 0; i--)
                    chout[i] = chin[i - lendiff];
            }
        }

        return new String(chout);
    }


    /**
     * Treats t as seconds and keeps only the time of day: t = 90061 leaves s = 3661 and prints
     * "01:01:01".
     */
    public static String julianToString(long t)
    {
        long    s = t % 86400; //seconds

        return numToFixedLengthString(s / 3600,
                                      2) +
            ":" + numToFixedLengthString((s % 3600) / 60, 2) + ":" +
            numToFixedLengthString((s % 3600) % 60, 2);
    }

    /**
     * These overloads pack the parameters into an array for replaceParam(String, String[]), which
     * only wraps them in a PsiLogMsg; the text is filled in later by
     * replaceStringParam(PsiLogMsg).
     */
    public static PsiLogMsg replaceParam(String msg, String param1)
    {
        return replaceParam(msg, new String[] {param1});
    }


    public static PsiLogMsg replaceParam(String msg, String param1,
                                         String param2)
    {
        return replaceParam(msg, new String[] {param1, param2});
    }


    public static PsiLogMsg replaceParam(String msg, String param1,
                                         String param2, String param3)
    {
        return replaceParam(msg, new String[] {param1, param2, param3});
    }


    public static PsiLogMsg replaceParam(String msg, String [] params)
    {
        return new PsiLogMsg(msg, params);
    }


    public static String replaceStringParam(String message, String param1)
    {
        return replaceStringParam(message, new String[] {param1});
    }


    public static String replaceStringParam(String message, String param1,
                                            String param2)
    {
        return replaceStringParam(message, new String[] {param1, param2});
    }


    public static String replaceStringParam(String message, String param1,
                                            String param2, String param3)
    {
        return replaceStringParam(message, new String[] {param1, param2, param3
                                  });
    }


    public static String replaceStringParam(String message, String param1,
                                            String param2, String param3,
                                            String param4)
    {
        return replaceStringParam(message,
        new String[] {param1, param2, param3, param4});
    }


    public static String replaceStringParam(PsiLogMsg msg)
    {
        // Looks up the text for msgId in the resource file, then fills in the stored parameters.
        return replaceStringParam(getMsgText(msg.msgId), msg.msgParams);
    }


    /**
     * Fills markers in order: each pass finds the first '%' in the current text and, if 'd' or 's'
     * follows, replaces those two characters with the next parameter, or removes them when that
     * parameter is null. "File %s has %d rows" with {"a.txt", "5"} gives "File a.txt has 5 rows".
     * A null message, or null or empty parameters, returns message as is.
     */
    public static String replaceStringParam(String message, String[] parameters)
    {

        int               index;
        char             chrTmp;
        StringBuffer      sb;
        String        PARAMETER = "%";

        if ((message == null) || (parameters == null) ||
            (parameters.length == 0))
            return message;

        sb = new StringBuffer(message);

        for (int i = 0; i < parameters.length; i++) {
            index = message.indexOf(PARAMETER);
            if (index > -1) {
                chrTmp = message.charAt(index + 1);
                if ((chrTmp == 'd') || (chrTmp == 's')) {
                    if (parameters[i] != null)
                        sb.replace(index, index + 2,
                                   parameters[i]);
                    else
                        sb.replace(index, index + 2,
                                   "");
                    // Refreshing message keeps indexOf in step with sb, since the filled marker is
                    // gone and later positions have shifted.
                    message = sb.toString();
                }
            }
        }

        return message;
    }


    /**
     * Reads the ini file from a path relative to the working directory and returns the text after
     * the first '=' of the first line starting with msgId. If opening or reading fails, it logs a
     * warning and returns a default text naming the id and the file.
     */
    private static String getMsgText(String msgId)
    {
        BufferedReader  f_msg = null;
        String          defaultMsg;
        String          line;

        defaultMsg =
            "Cannot find text for msg-id " +
            msgId + 
            " in resource file " + "infra/logger/resources/include/insight/" +
            "psis_fp_resource.ini";

        try {
            f_msg = new BufferedReader(new FileReader("infra/logger/resources/include/insight/psis_fp_resource.ini"));
        }
        catch (Exception e)
        {
            PsiLog.logWarning("3010011", "infra/logger/resources/include/insight/psis_fp_resource.ini");
            return defaultMsg;
        }

        try {
            for (line = f_msg.readLine(); line != null;
                 line = f_msg.readLine()) {
                // Prefix match: when one id is the start of another, whichever line comes first
                // wins.
                if (line.startsWith(msgId))
                    break;
            }

            if (line == null)
                return defaultMsg;

            // If the line has no '=', indexOf gives -1 and the whole line is returned.
            return line.substring(line.indexOf('=') + 1);
        }
        catch (Exception e)
        {
            PsiLog.logWarning("3010014", "infra/logger/resources/include/insight/psis_fp_resource.ini");
            return defaultMsg;
        }
        finally {
            // Reached only after a successful open, on every return and exception path of the read
            // loop.
            GeneralUtil.safeClose(f_msg);
        }
    }


    public static boolean existsInList(List arrList, String searchStr)
    {
        int         i;

        // Matches by substring, not equality: true when any element contains searchStr; every
        // element checked must be a String or the cast throws.
        for (i = 0; i < arrList.size(); i++)
            if (((String)arrList.get(i)).indexOf(searchStr) >= 0)
                break;
        if (i < arrList.size())
            return true;
        else
            return false;
    }


    public static void replaeArrayParams(List arrList, String patternStr,
                                         String replaceStr)
    {
        String      tmpStr;

        // Edits the list in place, running replaceString on each element, including its "null"
        // replacement rule.
        for (int i = 0; i < arrList.size(); i++) {
            tmpStr = replaceString((String)arrList.get(i),
                                             patternStr, replaceStr);
            arrList.set(i, tmpStr);
        }
    }


    /**
     * Same as the List overload; this one is chosen when the argument's static type is ArrayList.
     */
    public static void replaeArrayParams(ArrayList arrList, String patternStr,
                                         String replaceStr)
    {
        String      tmpStr;

        for (int i = 0; i < arrList.size(); i++) {
            tmpStr = replaceString((String)arrList.get(i),
                                             patternStr, replaceStr);
            arrList.set(i, tmpStr);
        }
    }
    
    /**
     * Doubles every single quote, e.g. O'Brien becomes O''Brien; a string without quotes comes
     * back unchanged.
     */
    public static String multipleQuot(String str)
    {
    	StringBuffer sb;    	
    	
    	sb=new StringBuffer(str);
    	int index;
    	
    	index=str.indexOf("'");
    	if (index != -1)
    	{
	    	for (int i=index; i<sb.length(); i++)
	    	{
	    		if (sb.charAt(i)=='\'')
	    		{
	    			sb.insert(i,'\'');
	    			// Skips the quote just inserted; with the loop step this moves past both
	    			// quotes, so each original quote is doubled only once.
	    			i++;
	    		}
	    	}
    	}
    	
    	return sb.toString();
    }
 
    /**
     * java.sql.Date and Time print yyyy-mm-dd and hh:mm:ss in the JVM default time zone, giving
     * "yyyy-mm-dd hh:mm:ss".
     */
    public static String getDateTimeStr(long time)
    {
        String      myDate;
        String      myTime; 

        Date d1 = new Date(time);
        myDate=d1.toString();
        Time t1 = new Time(time);  
        myTime=t1.toString();
        
        return myDate + " " + myTime;   
    }
    
    public static String getCurrTimeStrMill()
    {
    	// The raw millisecond value comes from a second clock read, so it can differ slightly from
    	// the formatted time.
    	return getDateTimeStr(System.currentTimeMillis()) + "  " + System.currentTimeMillis();
    }
  
    /**
     * Encodes s with enc, then bos.toString() decodes the bytes with the platform default charset,
     * so the result differs from s whenever the two charsets disagree; an unknown enc raises
     * UnsupportedEncodingException.
     */
    public static String convertToEncoding(String s, String enc) throws UnsupportedEncodingException, IOException
    {
        ByteArrayOutputStream   bos    = new ByteArrayOutputStream();
        OutputStreamWriter      dstFileWriter = new OutputStreamWriter(bos, enc);
          
        dstFileWriter.write(s);
    	// Closing flushes the writer's buffered bytes into bos; read before this, the result could
    	// be empty or partial.
    	dstFileWriter.close();

    	return bos.toString();
    }
    
    public static String newLine()
	{
		String    newLine = "\n";

		// Keeps "\n" if reading the property throws.
		try {
            newLine = System.getProperty("line.separator");
        }
        catch (Exception e) { }

		return newLine;
	}
    
    /**
     * Copies both strings into one char array; a null argument throws.
     */
    public static String  strcat(String s1, String s2)
    {
        char[]    chs1 = s1.toCharArray();
        char[]    chs2 = s2.toCharArray();
        char[]    chout = new char[chs1.length + chs2.length];

        System.arraycopy(chs1, 0, chout, 0, chs1.length);
        System.arraycopy(chs2, 0, chout, chs1.length, chs2.length);

        return new String(chout);
    }

    public static String  strcat(String s1, String s2, String s3)
    {
        char[]    chs1 = s1.toCharArray();
        char[]    chs2 = s2.toCharArray();
        char[]    chs3 = s3.toCharArray();
        char[]    chout = new char[chs1.length + chs2.length + chs3.length];

        System.arraycopy(chs1, 0, chout, 0, chs1.length);
        System.arraycopy(chs2, 0, chout, chs1.length, chs2.length);
        System.arraycopy(chs3, 0, chout, chs1.length + chs2.length, chs3.length);

        return new String(chout);
    }
    
    /**
     * Collapses each run of whitespace, including newlines and tabs, into one separator, and keeps
     * leading or trailing runs as a single separator: "a \n\tb" becomes "a b". The output is never
     * longer than the input, so builtStr sized to it is enough and j marks how much is used.
     */
    public static String oneLineStr(String newLinedStr, char separator)
    {
        char[]      givenStr = newLinedStr.toCharArray();
        char[]      builtStr = new char[newLinedStr.length()];
        boolean     isPrevWS = false;
        int         j = 0;

        for (int i=0; i<givenStr.length; i++)
        {
            char c = givenStr[i];
            if (Character.isWhitespace(c))
            {
                if (!isPrevWS){
                    builtStr[j] = separator;
                    j++;
                }
                isPrevWS = true;
            }
            else
            {
                builtStr[j] = givenStr[i];
                j++;
                isPrevWS = false;
            }
        }

      return new String(builtStr, 0, j);
    }

    public static String oneLineStr(String newLinedStr)
    {
        // The default separator is a single space.
        char        SPACE = " ".toCharArray()[0];
        return oneLineStr(newLinedStr, SPACE);
    }    
        
    /**
     * Inserts a newline after every charsPerLine characters; each position adds one newline length
     * per earlier insertion. "abcdefg" with 3 gives "abc\ndef\ng"; when the length is an exact
     * multiple, as "abcdef", a trailing newline is added. A charsPerLine of 0 throws
     * ArithmeticException.
     */
    public static String multiLineStr(String oneLineStr, int charsPerLine)
    {
        int             lenLine = oneLineStr.length();
        StringBuffer    strBufMultiLine = new StringBuffer(oneLineStr);
        String          newLine = "\n";
        int             lenNewLine = newLine.length();

        for (int i=1; i<lenLine/charsPerLine + 1 ; i++)
            strBufMultiLine.insert((i-1)*(charsPerLine + lenNewLine) + charsPerLine, newLine);

        return strBufMultiLine.toString();
    }
    
    
    /**
     * Pads on the right with spaces up to len; longer strings are returned unchanged.
     */
    public static String align(String str, int len)
    {
        for (int i=str.length(); i< len; i++)
            str += " ";
        
        return str;
    }

}
