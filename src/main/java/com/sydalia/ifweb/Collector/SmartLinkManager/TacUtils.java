/*
 * Static string helpers for TAC record output: base64 with a "NULL" marker for null, two time
 * formatters, an SLA letter lookup and prefix/suffix trimming.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.insight.shared.stc.CollectorUtils;

public class TacUtils
{
	private TacUtils()
	{
	}

	public static String base64(String string)
	{
		if (string==null)
			return "NULL";
		else
			return CollectorUtils.convertToBase64(string);
	}

	/**
	 * The int is treated as milliseconds and printed in seconds; for example 1500 becomes "1.5".
	 */
	public static String formatTime(int time)
	{
		if (time==0)
			return "0.0";
		else
			return String.valueOf(time/1000.0);
	}

	public static String formatTime(double time)
	{
		// Because -0.0 == 0f, negative zero also prints as "0.0".
		if (time==0f)
			return "0.0";
		else
			return String.valueOf(time);
	}

	public static String slaIdToString(int slaId) {
		// Only ids 0 to 3 are valid; any other value throws ArrayIndexOutOfBoundsException.
		return slaStrValues[slaId];
	}

	public static String[] slaStrValues = {"R","Y","G","B"};

	public static String trim(String str, String[] prefixArr, String[] suffixArr) {
		if (str == null) return null;

		for (int i = 0; i < prefixArr.length; i++) {
			String prefix = prefixArr[i];

			if (prefix != "" && str.startsWith(prefix)) {
				str = str.substring(prefix.length());
				break;
			}
		}

		for (int i = 0; i < suffixArr.length; i++) {
			String suffix = suffixArr[i];

			if (suffix != "" && str.endsWith(suffix)) {
				str = str.substring(0, str.length() - suffix.length());
				break;
			}
		}

		return str;
	}
}
