/*
 * Formats chart numbers by dividing them by a power of 1000, or 1024 for byte units, and appending
 * K, M, G, T, P or KB through PB. Every format call first runs calculateAppend, which leaves the
 * suffix, divisor and integer flag in fields that the same call then reads. When built with an
 * axis, the scale follows the axis tick size instead of the value, so all labels on that axis
 * share one suffix.
 */
package com.sydalia.fs.reports.formats;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;

import org.jfree.chart.axis.NumberAxis;

public class BigNumberFormat extends DecimalFormat
{

	/**
	 * Shared one-decimal format for scaled values that are not whole numbers.
	 */
	public static final NumberFormat  FIXED_FORMAT = new DecimalFormat("0.0");
	
	NumberAxis m_axis = null;
	
	String append = null;
	
	long divBy = 1;
	boolean castLong = false;
	
	long unit = 1000;
	
	NumberFormat defaultFormat = null;
	
	{
		// since JDK 8, format(double) takes a fast path that skips the override below unless grouping is off
		setGroupingUsed(false);
	}
	
	public BigNumberFormat(String pattern, boolean byteUnits)
	{
		if (byteUnits)
			unit = 1024;
		
		defaultFormat = new DecimalFormat(pattern);
		
		
	}
	
	public BigNumberFormat(NumberAxis axis, boolean byteUnits)
	{
		if (byteUnits)
			unit = 1024;
		
		m_axis = axis;
	}
	
	public StringBuffer format(double number, StringBuffer result,
			FieldPosition fieldPosition)
	{
		calculateAppend(number);
		
		if (append.length() == 0)
		{
			if (m_axis != null)
				return result.append(m_axis.getTickUnit().valueToString(number));
			else
				return result.append(defaultFormat.format(number));
		}
		// Fractional scaled values get one decimal, while zero or whole ones print as integers;
		// for example, 2500 prints as "2.5K" and 3000 prints as "3K".
		if (!castLong && number != 0)
		  return result.append(FIXED_FORMAT.format(number / divBy)).append(append);
		else
			return result.append((long)(number / divBy)).append(append);
	}
	
	public StringBuffer format(long number, StringBuffer result,
			FieldPosition fieldPosition)
	{
		calculateAppend(number);
		
		if (append.length() == 0)
			if (m_axis != null)
				return result.append(m_axis.getTickUnit().valueToString(number));
			else
				return result.append(defaultFormat.format(number));
		
		// Long input always uses integer division, so 2500 prints as "2K".
		return result.append(number / divBy).append(append);
		
	}
	
	private void calculateAppend(double number)
	{
		double step = number;
		if (m_axis != null)
			step = m_axis.getTickUnit().getSize();
		
		// Anything below one unit, negatives included, leaves the suffix empty and divBy
		// unchanged, which sends format to its fallback.
		if (step < unit)
		{
			append = "";
			return;
		}
		else if(step < (unit*unit))
		{
			if (unit == 1000)
				append = "K";
			else
				append = "KB";
			divBy = unit;
		}
		else if(step < (unit*unit*unit))
		{
			if (unit == 1000)
				append = "M";
			else
				append = "MB";
			divBy = unit * unit;
		}
		else if(step < (unit*unit*unit*unit))
		{
			if (unit == 1000)
				append = "G";
			else
				append = "GB";
			divBy = unit * unit * unit;
		}
		else if(step < (unit*unit*unit*unit*unit))
		{
			if (unit == 1000)
				append = "T";
			else
				append = "TB";
			divBy = unit * unit * unit * unit;
		}
		else
		{
			if (unit == 1000)
				append = "P";
			else
				append = "PB";
			divBy = unit * unit * unit * unit * unit;
		}
		
		// True when the step is a whole multiple of the divisor, for example 3000 / 1000 = 3.
		castLong = (step / divBy == (long)(step / divBy));
	}
	
}
