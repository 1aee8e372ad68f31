package com.sydalia.javaperf.ui.services.units.conversion;

import java.text.DecimalFormat;

/**
 * The ConvertingDecimalFormat formats numbers using a DecimalFormat, with the added requirement that it be 
 * configured with a conversion factor by which it will multiply all incoming numerical values before formatting.
 * 
 */
public class ConvertingDecimalFormat implements MetricFormat
{
	
	
	private DecimalFormat decimalFormat;
	
	private double conversionFactor;

	
	public ConvertingDecimalFormat(double conversionFactor) {
		super();
		setConversionFactor(conversionFactor);
		// Starts from the shared DEFAULT_DECIMAL_FORMAT instance; the two-argument constructor
		// then replaces it.
		setDecimalFormat(DEFAULT_DECIMAL_FORMAT);
	}
	
	/**
	 * Construct an instance of this formatter that converts all incoming (Number) data by a given conversion factor. 
	 * The base of the incoming Number data should be passed in for conversionFactor, with the output being the Number
	 * * conversionFactor, formatted by the given DecimalFormat.
	 * 
	 * @param conversionFactor		Value by which to multiply the given input value; use when
	 * incoming values are expressed in seconds, but the desired unit is milliseconds.
	 * @param decimalFormat DecimalFormat to use for formatting (must not be null).
	 */
	public ConvertingDecimalFormat(double conversionFactor, DecimalFormat decimalFormat) {
		this(conversionFactor);
		setDecimalFormat(decimalFormat);
	}

	public Object convert(Object obj) throws IllegalArgumentException {
		// A null input fails here with a NullPointerException from getClass, not an
		// IllegalArgumentException. convertAndFormat returns null instead.
		if (obj instanceof Number) {
			return convert((Number)obj);
		}
		throw new IllegalArgumentException("UnitConvertingDecimalFormat can only convert Number types, not " + obj.getClass());

	}	
	
	public Object convert(Number numeric) {
		// Always yields a Double, whatever the input Number type. For example, 2 with factor 1000
		// gives 2000.0.
		return new Double(numeric.doubleValue() * getConversionFactor());
	}

	public String convertAndFormat(Object obj) throws IllegalArgumentException {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Number) {
			return convertAndFormat((Number)obj);
		}
		throw new IllegalArgumentException("UnitConvertingDecimalFormat can only convert Number types, not " + obj.getClass());

	}
	
	public String convertAndFormat(Number numeric) {
		// Formatted as a double, so with the default pattern 1.5 with factor 1000 renders as
		// "1500.00".
		return decimalFormat.format(numeric.doubleValue() * getConversionFactor());
	}
		
    /**
     * Gets the conversion factor for which all values are multiplied before formatting
     * @return Returns the conversionFactor.
     */
    public double getConversionFactor() {
        return conversionFactor;
    }
    /**
     * Sets the conversion factor for which all values are multiplied before formatting
     * @param conversionFactor The conversionFactor to set.
     */
    public void setConversionFactor(double conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

	/**
	 * @return the decimalFormat
	 */
	public DecimalFormat getDecimalFormat() {
		return decimalFormat;
	}

	/**
	 * @param decimalFormat the decimalFormat to set
	 */
	public void setDecimalFormat(DecimalFormat decimalFormat) {
		this.decimalFormat = decimalFormat;
	}
}
