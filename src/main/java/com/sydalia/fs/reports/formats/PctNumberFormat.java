/*
 * Appends a percent sign to a number formatted by a chart axis's current tick unit or, without an
 * axis, by the DecimalFormat pattern given to the constructor. The value is not scaled, so 45
 * prints as "45%".
 */
package com.sydalia.fs.reports.formats;

import java.text.DecimalFormat;
import java.text.FieldPosition;

import org.jfree.chart.axis.NumberAxis;

public class PctNumberFormat extends DecimalFormat
{

	public PctNumberFormat(String pattern)
	{
		super(pattern);
	}
	
	NumberAxis m_axis = null;
	
	/**
	 * Instances built with an axis ignore the inherited pattern.
	 */
	public PctNumberFormat(NumberAxis axis)
	{
		m_axis = axis;
	}
	
	public StringBuffer format(double number, StringBuffer result,
			FieldPosition fieldPosition)
	{
        if (m_axis != null)
          return result.append(m_axis.getTickUnit().valueToString(number)).append("%");
        else
          return super.format(number, result, fieldPosition).append("%");
	}
	
	public StringBuffer format(long number, StringBuffer result,
			FieldPosition fieldPosition)
	{
        if (m_axis != null)
        	return result.append(m_axis.getTickUnit().valueToString(number)).append("%");
        else
        	return super.format(number, result, fieldPosition).append("%");
	}
}
