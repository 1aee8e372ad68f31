/*
 * Adapts the portal Formatter to java.text.NumberFormat so it can be handed to code that expects a
 * NumberFormat. Every number is formatted through the Formatter using one fixed output format.
 */
package com.sydalia.portal.uiObjects.chartUtil;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ChartNumberFormatter extends NumberFormat
{
	private Formatter _formatter;
	private String _strOutFormat;
	private static final long serialVersionUID = 1L;

    public ChartNumberFormatter( Resource res, String strOutFormat, Formatter formatter )
    {
    	_formatter = formatter;
    	_strOutFormat = strOutFormat;
    }
    
    @Override
    public StringBuffer format(double value, StringBuffer buffer, FieldPosition position)
    {
    	// The value goes through its Double.toString text, so 1234.5 reaches the Formatter as
    	// "1234.5". The result comes back in a new buffer; the supplied buffer and position are
    	// left unchanged.
    	String strFormattedValue = _formatter.format( Double.toString( value ), _strOutFormat ).m_strValue;

    	return new StringBuffer( strFormattedValue );
    }

    @Override
    public StringBuffer format(long value, StringBuffer buffer, FieldPosition position)
    {
    	// Longs are widened to double. Values above 2^53 may lose precision before formatting.
    	return format( (double) value, buffer, position );
    }

    @Override
    public Number parse( String text, ParsePosition position )
    {
        return null;
    }
}
