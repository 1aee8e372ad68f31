package com.sydalia.db.loader;

import java.util.Map;

/**
 * General string manipulation utilities.
 */
public class StringUtils
{
	public static final String VARIABLE = "~";

	/**
	 * Replace file name variables with values.
	 * @param text Text to look in replacable values.
	 * @param context Variable values.
	 * @param varStart Variable start mark.
	 * @param varEnd Variable end mark.
	 * @return New string with variables replaced.
	 */
	public static String replaceVariables(String text, Map context, String varStart, String varEnd)
	{
		int vslen = varStart.length();
		int velen = varEnd.length();
		if (vslen == 0 || velen == 0)
		{
			throw new IllegalArgumentException("Variable start or end mark cannot be empty string");
		}

        // Marks are searched in the buffer as it changes, so a replaced value is scanned again
        // from its start. A value that contains its own marked name makes the loop run forever.
        StringBuffer textBuffer = new StringBuffer(text);
        // Replace variables
        int idx = textBuffer.indexOf(varStart);
        int fromIdx = 0;
        while (idx != -1)
        {
            int endIdx = textBuffer.indexOf(varEnd, idx + vslen);
            if (endIdx == -1)
            {
                // An unclosed start mark ends the scan; any later text stays as written.
                break;
            }

            String variable = textBuffer.substring(idx + vslen, endIdx);
            String value = (String)context.get(variable);
            if (value == null)
            {
            	// Skip not found values
            	fromIdx = idx + vslen;
            	idx = textBuffer.indexOf(varStart, fromIdx);
            	continue;
            }

            // Replace the marked variable with its value
            textBuffer.replace(idx, endIdx + velen, value);
            fromIdx = idx;
            idx = textBuffer.indexOf(varStart, fromIdx);
        }
        return textBuffer.toString();
	}
}
