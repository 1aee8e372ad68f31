package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * general string utilities.
 * 
 * 
 */

public class StringUtils
{
	
	public static String getStackTraceStr(Throwable t)
	{
		final StringWriter stringWriter = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stringWriter);
		t.printStackTrace(printWriter);
		printWriter.flush();
		final String stackTrace = stringWriter.toString();
		printWriter.close();
		try
		{
			stringWriter.close();
		}
		catch (Exception e)
		{
			// Not critical..
		}
		
		return stackTrace;
	}

	/**
	 * convert a collection to a string using the specified delimiter to
	 * separate the collection elements.
	 * 
	 * @param collection
	 *            to convert to string
	 * @param delimiterStr
	 *            the delimiter between elements
	 * @return a concatenated string of the collection elements delimited by the
	 *         delimiterStr e.g.. collection=[1,3,4] delimiterStr=; --> 1;3;4,
	 *         if the collection is empty, "" is returned
	 */
	public static String getConcatenatedString(final Collection<?> collection,
			final String delimiterStr)
	{
		String result;
		
		if (collection != null)
		{
			final StringBuffer resultSB = new StringBuffer();
			final int collectionSize = collection.size();
			if (collectionSize != 0)
			{
				final Iterator<?> iterator = collection.iterator();
				while (iterator.hasNext())
				{
					final Object currElement = iterator.next();
					resultSB.append(String.valueOf(currElement)).append(
							delimiterStr);
				}
				// Drops the final delimiter and then trims. For example [1,3,4] with ";" gives
				// "1;3;4". A null delimiter is appended as "null" and removed the same way.
				result = resultSB.substring(0, resultSB.length()
						- String.valueOf(delimiterStr).length()).trim();
			}
			else
			{
				result = "";
			}
		}
		else
		{
			result = "";
		}
		return result;
	}

	public static String getConcatenatedString(final long[] list,
			final String delimiterStr)
	{
		String result;
		final StringBuffer strListSB = new StringBuffer();

		if ((list == null) || (list.length == 0))
		{
			result = "";
		}
		else
		{
			for (int i = 0; i < (list.length - 1); i++)
			{
				strListSB.append(list[i]).append(delimiterStr);
			}

			// we don't need to add the delimiter to the last element
			strListSB.append(list[list.length - 1]);
			result = strListSB.toString().trim();
		}

		return (result);
	}

	public static String getConcatenatedString(final String[] list,
			final String delimiterStr)
	{
		String result;
		final StringBuffer strListSB = new StringBuffer();

		if ((list == null) || (list.length == 0))
		{
			result = "";
		}
		else
		{
			for (int i = 0; i < (list.length - 1); i++)
			{
				strListSB.append(list[i]).append(delimiterStr);
			}

			// we don't need to add the delimiter to the last element
			strListSB.append(list[list.length - 1]);
			result = strListSB.toString().trim();
		}

		return (result);
	}

	/**
	 * extract the string representation of each object in a list, and return the
	 * results joined by the delimiter string
	 * 
	 * @param objectList
	 *            the list of objects to convert to a string list
	 * @param delimiterStr
	 *            the string to join the object representations.
	 * @return a string composed of the object string representations
	 *         concatenated by the delimiter string.
	 */
	public static String getConcatenatedString(final Object[] objectList,
			final String delimiterStr)
	{
		// Throws NullPointerException for a null array or a null element, unlike the other
		// overloads.
		final String[] stringList = new String[objectList.length];
		for (int i = 0; i < objectList.length; i++)
		{
			stringList[i] = objectList[i].toString();
		}
		return getConcatenatedString(stringList, delimiterStr);
	}
	
	public static String getConcatenatedString(final Map<?,?>[] mapArray,
			final String delimiterStr)
	{
		String result;
		final StringBuffer strListSB = new StringBuffer();

		if ((mapArray == null) || (mapArray.length == 0))
		{
			result = "";
		}
		else
		{
			for (int i = 0; i < (mapArray.length - 1); i++)
			{
				strListSB.append(mapArray[i]).append(delimiterStr);
			}

			// we don't need to add the delimiter to the last element
			strListSB.append(mapArray[mapArray.length - 1]);
			result = strListSB.toString().trim();
		}
		return (result);
	}

	/**
	 * replace each occurrence in the src string of stringFrom with stringTo
	 * 
	 * @param srcStr
	 *            the string to modify
	 * @param regexFrom
	 *            the string to replace
	 * @param stringTo
	 *            the string to replace stringFrom with
	 * @return the modified string
	 * 
	 */
	public static String replaceAll(final String srcStr,
			final String regexFrom, final String stringTo)
	{
		// This is a literal text match, not a regex. An empty regexFrom never lets the loop end.
		final StringBuffer returnStr = new StringBuffer(srcStr);
		final int fromStrLength = regexFrom.length();
		int posFound = -1;

		posFound = returnStr.indexOf(regexFrom);
		while (posFound >= 0)
		{
			returnStr.delete(posFound, posFound + fromStrLength);
			returnStr.insert(posFound, stringTo);
			// The search resumes after the inserted text, so a replacement that contains regexFrom
			// is not replaced again. For example "aa" with "a" to "ab" gives "abab".
			posFound = returnStr.indexOf(regexFrom, posFound
					+ stringTo.length());
		}

		return returnStr.toString();
	}

	/**
	 * 
	 * @param srcStr
	 *            the string to remove the specified string from
	 * @param strToRemove
	 *            the string to remove
	 * @return a string representation of the modified string The string
	 *         "12-5-0-0" modified by strToRemove value of "-" returns "1250"
	 */
	public static String removeAll(final String srcStr,
			final String strToRemove)
	{
		return replaceAll(srcStr, strToRemove, "");
	}

	public static List<String> stringToList(final String str,
			final String delimeter)
	{
		final String[] strArr = stringToArray(str, delimeter);
		// The list is fixed-size and backed by the array, and it throws on null input.
		return Arrays.asList(strArr);
	}

	/**
	 * 
	 * @param str
	 *            e.g. "1 , 2,3* ,4"
	 * @param delimeter
	 *            e.g. ","
	 * @return String[] e.g. "1","2","3*","4"
	 */
	public static String[] stringToArray(final String str,
			final String delimeter)
	{
		String[] strArr = null;
		if ((str != null) && (delimeter != null))
		{
			// The delimiter is a regex, so "." or "|" must be escaped. A null str or delimiter
			// returns null.
			strArr = str.split(delimeter);
			for (int i = 0; i < strArr.length; i++)
			{
				strArr[i] = strArr[i].trim();

			}
		}
		return strArr;
	}

	public static Properties getInputStreamProperties(final InputStream in,
			final StringBuffer resultStringBuffer) throws IOException
	{
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(in));
		String line;
		String key = "";
		String value = "";
		int index;

		final Properties properties = new Properties();

		while ((line = reader.readLine()) != null)
		{
			if (resultStringBuffer != null)
			{
				resultStringBuffer.append(line + "\n");
			}
			// The key ends at the first space and the value is the rest. A line that starts with a
			// space or has no space becomes the whole key with an empty value. Repeated keys keep
			// the last value.
			index = line.indexOf(' ');
			if (index > 0)
			{
				key = line.substring(0, index);
				value = line.substring(index + 1);
			}
			else
			{
				key = line;
				value = "";
			}
			properties.setProperty(key, value);
		}
		return properties;
	}

	public static Properties getProperties(final String input)
	{
		// StringTokenizer skips empty lines, and a null input throws.
		final StringTokenizer tokenizer = new StringTokenizer(input, "\n");

		String line;
		String key = "";
		String value = "";
		int index;
		final Properties properties = new Properties();
		while (tokenizer.hasMoreElements())
		{
			line = tokenizer.nextToken();
			index = line.indexOf(' ');
			if (index > 0)
			{
				key = line.substring(0, index);
				value = line.substring(index + 1);
			}
			else
			{
				key = line;
				value = "";
			}
			properties.setProperty(key, value);
		}

		return properties;
	}

	public String getCommandwithArgs(String command, final String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			command = command + " " + args[i];
		}

		return command;
	}

	public static String getWrappedString(final String str)
	{
		final String returnedStr;
		if (str == null)
		{
			returnedStr = null;
		}
		else
		{
			if (str.startsWith("\"") && str.endsWith("\""))
				returnedStr = str;
			else
				returnedStr = "\"" + str + "\"";
		}
		return returnedStr;
	}

	public static String getUnwrappedString(final String str)
	{
		final String returnedStr;
		if (str == null)
		{
			returnedStr = null;
		}
		else
		{
			if (str.startsWith("\"") && str.endsWith("\""))
				returnedStr = str.substring(1, str.length()-1);
			else
				returnedStr = str;
		}
		return returnedStr;
	}
	
	/** 
	 * Reads the stream line by line into a string using the default encoding.
	 * @return java.lang.String 
	 * @param input java.io.InputStream 
	 * @exception java.io.IOException if reading fails
	 */
	public static String readInputStreamToString(final InputStream input) throws IOException 
	{
		return readInputStreamToString(input, null);
	}
	
	public static String readInputStreamToString(final InputStream input, final String encoding) throws IOException 
	{
		BufferedReader buffer;
		if (encoding == null)
		{
			buffer = new BufferedReader(new InputStreamReader(input));
		}
		else
		{
			buffer = new BufferedReader(new InputStreamReader(input, encoding));
		}
		
		StringBuffer result = new StringBuffer();
  		String st = null;
		// Each line gets "\n" appended, even the last one, and "\r\n" endings are normalised to
		// "\n".
		for (st = buffer.readLine(); st != null; st = buffer.readLine()) {
			result.append(st + '\n');
		}
		return result.toString();
	}
	public static void readInputStreamToWriter(final InputStream input, final Writer result, final String encoding) throws IOException 
	{
		BufferedReader buffer;
		if (encoding == null)
		{
			buffer = new BufferedReader(new InputStreamReader(input));
		}
		else
		{
			buffer = new BufferedReader(new InputStreamReader(input, encoding));
		}
		
  		String st = null;
		for (st = buffer.readLine(); st != null; st = buffer.readLine()) {
			result.write(st + '\n');
		}
	}
	
	public static void readInputStreamToWriter(final InputStream input, final Writer result) throws IOException 
	{
		readInputStreamToWriter(input, result, null);
	}

	/**
	 * "\\d*" also matches the empty string and values too large for a long, so a true result
	 * doesn't guarantee Long.parseLong succeeds.
	 */
	public static final Pattern LONG_PATTERN = Pattern.compile("\\d*");
	public static boolean isLong(String sourceString){
		boolean rc = false;

		if(sourceString!=null){
			Matcher matcher = LONG_PATTERN.matcher(sourceString);
			rc = matcher.matches();
		}

		return rc;
	}
	
	public static String[] parseByRegexPattern(String str, Pattern regexPattern){
		//init
		String[] matchingGroups = new String[0];

		if(regexPattern!=null && str!=null) {
			Matcher matcher = regexPattern.matcher(str);
			//check if the given text matches the pattern
			if(matcher.matches()){
				//init
				matchingGroups = new String[matcher.groupCount()];
				// Groups are 1-based in Matcher and 0-based in the result. A non-match returns an
				// empty array, not null.
				for(int i=1; i<=matcher.groupCount(); i++) {
					matchingGroups[i-1] = matcher.group(i);
				}
			}
		}

		return matchingGroups;
	}

	/**
	 * Return indexOf of strToSearch1 or strToSearch2 in str, starting from fromIndex.
	 * If both strToSearch1 and strToSearch2 can be found in str,
	 * the first one of them will be return (that is the one that is closest to index fromIndex)
	 * @param str
	 * @param strToSearch1
	 * @param strToSearch2
	 * @param fromIndex start the search in this index
	 * @return index of strToSearch1 or strToSearch2 which ever first in String str
	 */
	public static int indexOf(String str, String strToSearch1, String strToSearch2, int fromIndex){
		//init
		int str1Pos = -1;
		int str2Pos = -1;
		int finalPos; //return value

		if(str==null){
			finalPos = -1;
		} else {
			if(strToSearch1 != null){
				str1Pos = str.indexOf(strToSearch1, fromIndex);
			}
			if(strToSearch2 != null){
				str2Pos = str.indexOf(strToSearch2, fromIndex);
			}
			
			// Takes the earlier of the two hits. If only the second is found, its index is
			// returned, and if neither is found, -1.
			if(str1Pos >= 0 && (str2Pos == -1 || str1Pos < str2Pos)){
				finalPos = str1Pos;
			} else {
				finalPos = str2Pos;
			}
		}

		return finalPos;
	}

	/**
	 * Convert List<String> to string[]
	 * @param stringsList
	 * @return
	 */
	public static String[] convertListToStringArray(List<String> stringsList){
		//init
		String[] rc = null;

		if(stringsList != null){
			rc = new String[stringsList.size()];
			rc = stringsList.toArray(rc);
		}

		return rc;
	}
	
	public static final Pattern IP_PATTERN = Pattern.compile(
		      "\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
		      "((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){2}"+
		      "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
	
	public static boolean isIP( String ipToCheck )
	{
	    boolean rc = false;
	    
	    Matcher m = IP_PATTERN.matcher(ipToCheck);
	    
	    rc = m.matches();
	    
	    return rc;
	}

	/**
	 * change the string to first-char-uppercase
	 * @param string
	 * @return
	 */
	public static String getFirstUpperCase(String string){
		// A one-character string is returned unchanged.
		if(string != null && string.length()>1){
			string = EnhancedString.upper(string.substring(0, 1)) + string.substring(1);
		}

		return string;
	}

	/**
	 * Check if the received value match the return code.
	 * Return code format is one of these: "aaa.xxx.yyy.zzz" or "aaa.bbb.ccc.123+" or "aaa.bbb.ccc.ddd"
	 * @param value
	 * @param rcValue
	 * @return
	 */
	public static boolean isMatch(String value, String rcValue){
		//init
		boolean rc = false;
		int index;
		
		if (rcValue.equals(value))
		{
			rc = true;
		}
		else if (rcValue.endsWith ("x"))
		{
			//e.g. value = aaa.bbb.ccc.123, rcValue = aaa.bbb.ccc.4xx
			String rcPrefix = rcValue.replaceAll("x+$", "");
			if (value.length() >= rcValue.length()-1 && value.startsWith (rcPrefix))
			{
				rc = true;
			}
		}
		else if (rcValue.endsWith ("+"))
		{
			//e.g. value = aaa.bbb.ccc.123, rcValue = aaa.bbb.ccc.100+
			rcValue = rcValue.substring(0, rcValue.length()-1); //remove the last value (+)
			String valueStart;
			String valueEnd;
			String rcValueStart;
			String rcValueEnd;
			index = rcValue.lastIndexOf (".");
			if (index >= 0)
			{
				// Splits both at rcValue's last dot. Only the first numeric segment of value's
				// tail is compared. For "a.b.150.7" against "a.b.100+", the comparison is 150 >=
				// 100, which is true.
				valueStart = value.substring (0, Math.min(index+1, value.length()));
				valueEnd = value.substring(Math.min(index+1, value.length()));
				rcValueStart = rcValue.substring(0, index+1);
				rcValueEnd = rcValue.substring(index+1);
				index = valueEnd.indexOf(".");
				if(index >= 0){
					valueEnd = valueEnd.substring(0, index);
				}
			} else {
				valueStart = "";
				valueEnd = value;
				rcValueStart = "";
				rcValueEnd = rcValue;
			}
			
			if (rcValueStart.equals(valueStart))
			{
				try
				{
					long valueNumber = Long.parseLong (valueEnd);
					long rcValueNumber = Long.parseLong (rcValueEnd);
					if (valueNumber >= rcValueNumber)
					{
						rc = true;
					}
				}
				catch (Exception e)
				{
					// A non-numeric part is logged and the result stays false.
					ADLogger.focalLogger
							.log(Level.WARNING, "1005213", new Object[] {
									rcValue, value, valueEnd, rcValueEnd }, e);
				}
			}
		}

		return rc;
	}
}
