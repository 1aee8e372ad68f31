/*
 * Unformats SQL text with Formatter and, when maxSize is positive, shortens it until both its
 * character count and its encoded byte length are within maxSize.
 */
package com.sydalia.db2.loader;

import com.sydalia.db.loader.conf.steps.TextFormatter;
import com.sydalia.db2.tuner.formatServices.Formatter;

import java.io.UnsupportedEncodingException;

public class DB2SQLTextFlatFormat implements TextFormatter{

	public String format(String text, int maxSize, String encoding) { 
		String newText =text;
				
		Formatter formatter = new Formatter();
		newText = formatter.unFormat(text);
		
		if (maxSize > 0 )
		{
			newText = truncateText(newText, maxSize, encoding);
		}
		return newText;
	
	}
	
	private static int maxBytesInChar = 4;
 
    // shrinks the text until its encoded form fits into maxSize bytes
    private String truncateText(String text, int maxSize, String encoding) 
    {
    	try 
    	{ 
            // Tries cuts of maxSize/1, /2 and /4 characters; for example, maxSize 10 with ten
            // 3-byte characters gives 30 bytes, then 5 characters (15 bytes), then 2, which is
            // returned without another check.
            for (int i = 1; i <= maxBytesInChar; i <<= 1) 
            { 
                if (text.length() <= maxSize && text.getBytes(encoding).length <= maxSize) 
                { 
                    return text; 
                } 
                text = text.substring(0, Math.min(text.length(), maxSize / i)); 
            }         	
        } 
    	catch (UnsupportedEncodingException e) 
    	{ 
    		// encoding is not supported, assume the widest characters
    		return text.substring(0, Math.min(text.length(), maxSize / maxBytesInChar));
    	} 
        return text; 
    } 
	
}
