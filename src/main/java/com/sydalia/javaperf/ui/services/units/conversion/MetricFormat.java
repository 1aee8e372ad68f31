package com.sydalia.javaperf.ui.services.units.conversion;

import java.text.DecimalFormat;

/**
 * Implementors of this interface offer up a contract whereby Objects are translated into Strings.
 * Multiple Convertible-to-String types should implement this interface.
 * 
 */
public interface MetricFormat {
	/**
	 * Default decimal format for metric strings; a digit is required in the 1's place, followed by two decimals.
	 */
	public static final DecimalFormat DEFAULT_DECIMAL_FORMAT = new DecimalFormat("#########0.00");
	/**
	 * Convert and format the given input using whatever conversion rules
	 * and formatting techniques the implementing class mandates.
	 * @param value   Input value. Must be correctly typed or else IllegalArgumentException will be thrown.
	 * @return String representation of the inputted value.
	 * @throws IllegalArgumentException
	 */
	public String convertAndFormat(Object value) throws IllegalArgumentException;
	
	/**
	 * Convert the given object value to a form suitable for presentation in the 
	 * UI, per rules of the implementing Convertible. 
	 * @param value
	 * @return the converted value
	 * @throws IllegalArgumentException
	 */
	public Object convert(Object value) throws IllegalArgumentException;
}
