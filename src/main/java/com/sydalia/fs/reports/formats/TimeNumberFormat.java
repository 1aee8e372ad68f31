/*
 * Renders a duration as hh:mm:ss after converting the input into seconds from the unit chosen at
 * construction. "Hours" and "Minutes" are recognised, and any other string means seconds.
 */
package com.sydalia.fs.reports.formats;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class TimeNumberFormat extends NumberFormat
{
	static final DecimalFormat tf = new DecimalFormat("00");
	static final DecimalFormat tf2 = new DecimalFormat("00.0");
	static final int SECONDS = 1;
	static final int MINUTES = 1 * 60;
	static final int HOURS = 60 * 60;
	public static final String IN_SECONDS = "Seconds";
	public static final String IN_MINUTES = "Minutes";
	public static final String IN_HOURS = "Hours";
	int units = SECONDS;
	boolean m_lessThanSecond = false;
	
	public TimeNumberFormat(String timeUnits)
	{
		if (timeUnits.equals(IN_HOURS))
			units = HOURS;
		if (timeUnits.equals(IN_MINUTES))
			units = MINUTES;
	}
	
	public void setLessThanSecond(boolean lessThanSecond)
	{
		 m_lessThanSecond = lessThanSecond;
	}
	
	public StringBuffer format(long number, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		return format((double)number, toAppendTo, pos);
	}

	public Number parse(String source, ParsePosition parsePosition)
	{
		return new Double(1);
	}

	public StringBuffer format(double number, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		// In minutes, 90.5 becomes 5430 s, which is 1 hour with 1830 s left, or 30 minutes and 30
		// seconds, giving "01:30:30". The int casts truncate fractions.
		number = number * units;

		String hours = tf.format((int)number/HOURS);
		double min = number % HOURS;
		String minutes = tf.format((int)min/MINUTES);
		String seconds = "";
		// With setLessThanSecond(true) the seconds keep one decimal from the double remainder, for
		// example "05.5".
		if (m_lessThanSecond)
			seconds = tf2.format(min % MINUTES);
		else
			seconds = tf.format((int)min % MINUTES);
		return toAppendTo.append(hours + ":" + minutes + ":" + seconds);
	}

}
