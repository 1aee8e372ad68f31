package com.sydalia.oracle.loader;

import com.sydalia.db.loader.conf.steps.TextFormatter;
import com.sydalia.oracle.tuner.parserServices.formatter.Formatter;

import java.io.UnsupportedEncodingException;

public class OracleSQLTextFlatFormat implements TextFormatter
{

	public String format(String text, int maxSize, String encoding)
	{
		String newText = text;
		newText = Formatter.doUnformat(text);

		// A maxSize of zero or less means no truncation.
		if( maxSize > 0 )
			newText = truncateText(newText, maxSize, encoding);

		return newText;
	}

	private static int maxBytesInChar = 4;

	private String truncateText(String text, int maxSize, String encoding)
	{
		try
		{
			int currentSize = 0;

			// Tries divisors 1, 2 and 4: e.g. maxSize 100 cuts to 100, then 50, then 25 characters
			// until the encoded byte length fits.
			for( int i = 1; i <= maxBytesInChar; i <<= 1)
			{
				if( text.getBytes(encoding).length <= maxSize)
					return text;

				//  We assume that the reason this is being called 
				// this is that the bytes in this String that need saving are already 
				// more than maxLength.  And since we know that no character is represented
				// by more than maxChars - we divide.  
				currentSize = maxSize / i;
				if( text.length() > currentSize)
					text= text.substring(0, currentSize);
			}

			// After the last pass the text is at most maxSize/4 characters, which fits as long as
			// no character needs more than four bytes.
			return text;
		}
		catch (UnsupportedEncodingException e)
		{
			//should never occur
			return text.substring(0, maxSize / maxBytesInChar);
		}

	}

}
