/*
 * Provides one static helper, which returns an empty string for any argument.
 */
package com.sydalia.fs.util;

public class URLUtil {

	public static String removeOS(String result) {
		return "";
	}


}
