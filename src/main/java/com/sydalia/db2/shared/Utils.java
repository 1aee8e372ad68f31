/*
 * Turns a ';'-separated list of decimal byte values into text in a named charset;
 * DrRequestsProcessor.postProcess uses it to decode program names.
 */
package com.sydalia.db2.shared;

import java.io.UnsupportedEncodingException;

public class Utils
{
	// converts a ';'-separated list of byte values into a string in the given encoding
	public static String decode (String stringToConvert, String encoding) throws UnsupportedEncodingException
	{
		String regex = ";";
		String[] nameChars = stringToConvert.split (regex);					
		byte nameBytes[] = new byte[nameChars.length];
		for (int i=0; i<nameChars.length; i++)
		{      	
			// Only the low eight bits are kept, so "300" gives 44. A non-numeric or empty token,
			// including an empty input string, throws NumberFormatException.
			nameBytes[i] = Integer.valueOf (nameChars[i]).byteValue();		
		}
		
		String decodedName;
		try
		{
			decodedName = new String (nameBytes, encoding);
		}				
		catch (Exception e)
		{			
			// A bad charset yields this message text instead of an exception.
			decodedName = new StringBuilder ("Encoding '"+encoding+"' not supported ").toString();
		}

		return decodedName;
	}
}
