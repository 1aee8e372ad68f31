/*
 * Formats SQL text with the tuner Formatter and returns null when formatting fails. Otherwise it
 * cuts the result to maxSize characters, not bytes; a maxSize of zero or less means no limit.
 */
package com.sydalia.oracle.loader;

import com.sydalia.db.loader.conf.steps.TextFormatter;
import com.sydalia.oracle.tuner.parserServices.formatter.Formatter;

public class OracleSQLTextNiceFormat implements TextFormatter
{

	public String format(String text, int maxSize, String encoding)
	{
		String newText = text;
		Formatter format = new Formatter();
		newText = format.doFormat(text);
		if (!format.isLastFormatOk())
			return null;
		if( maxSize > 0 && newText.length() > maxSize)
			newText = newText.substring(0, maxSize);
		return newText;
	}

}
