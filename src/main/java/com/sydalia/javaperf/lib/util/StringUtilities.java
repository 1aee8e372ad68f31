/*
 * Null-safe string helpers added on top of the inherited utility class.
 */
package com.sydalia.javaperf.lib.util;

import java.util.StringTokenizer;

public abstract class StringUtilities extends com.sydalia.javaperf.util.StringUtilities {
	
	public static String trim(String string) {
		if (string != null) {
			string = string.trim();
		}
		return string;
	}
	
	public static String[] toArray(String string, String delimiter) {
		if (string == null) {
			return null;
		}
		// Every character of delimiter separates tokens, and empty tokens are dropped. For
		// example, "a, b,,c" split on "," yields a, b and c after trimming.
		StringTokenizer itoken = new StringTokenizer(string, delimiter);
		String tokens[] = new String[itoken.countTokens()];
		int idx = 0;
		while (itoken.hasMoreTokens()) {
			tokens[idx] = StringUtilities.trim(itoken.nextToken());
			idx++;
		}
		return tokens;
	}
}
