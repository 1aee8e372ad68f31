/*
 * Pretty-prints SQL text with Formatter, returns null when that yields null, and cuts the result
 * to maxSize characters when maxSize is positive.
 */
package com.sydalia.db2.loader;

import com.sydalia.db.loader.conf.steps.TextFormatter;
import com.sydalia.db2.tuner.formatServices.Formatter;

public class DB2SQLTextNiceFormat implements TextFormatter{

	public String format(String text, int maxSize, String encoding) { 
		String newText =text;
		
		
		Formatter format = new Formatter();
		newText = format.format(text);
			if (newText ==null){
				return null;
			}
			if ((maxSize > 0)&&(newText.length() > maxSize)) 
			{ 
				newText = newText.substring(0, maxSize);
			} 
			return newText;
	
	}
}
