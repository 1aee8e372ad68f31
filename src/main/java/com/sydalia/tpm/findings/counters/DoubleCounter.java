package com.sydalia.tpm.findings.counters;

/**
 * The Class Double Counter.
 * Neither absolute or percentage counters, just displays a result value.
 */
public class DoubleCounter extends AbstractCounter{

	/**
	 * The double value of the DoubleCounter (= the 'double' result).
	 */
	private double value;

	/**
	 * This counter is never measured against a threshold, so its distance is always 0.
	 */
	@Override
	public double getCounterAbsValue()
	{		
		return 0.0;
	}
	
	/**
	 * Instantiates a new double counter.
	 *
	 * @param value the value, truncated to two decimal places
	 */
	public DoubleCounter(double value)
	{	
		// Truncated, not rounded: 2.567 is stored as 2.56. Values beyond the int range overflow
		// the cast.
		this.value = (int)(value*100)/100.0;
	}

	/**
	 * @return value
	 */
	public Object getValue()
	{
		// The double is boxed because the return type is Object.
		return value;
	}

	/**
	 * Gets the threshold value for this counter (neither absolute or percentage counter so just return 0).
	 *
	 * @return the threshold value
	 */
	@Override
	public double getThresholdValue()
	{
		return 0.0;
	}

	/**
	 * Gets the counter display value for this counter (= the result).
	 *
	 * @return the counter display value
	 */
	@Override
	public double getCounterDisplayValue()
	{
		return value;
	}
}
