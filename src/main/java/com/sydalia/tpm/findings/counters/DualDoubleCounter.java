package com.sydalia.tpm.findings.counters;

import com.sydalia.tpm.findings.ThresholdsInterface;

/**
 * The Class DualDoubleCounter (subclass of PercentageCounter) that holds two double counter values instead of only one,
 * and in addition to them is a PercentageCounter so threshold check is performed on the PercentageCounter
 * inheritance. 
 */
public class DualDoubleCounter extends PercentageCounter {
	
	/**
	 * The first value of the DualDoubleCounter.
	 */
	private double firstValue;
	
	/**
	 * The second value of the DualDoubleCounter.
	 */
	private double secondValue;
	
	/**
	 * Instantiates a new dual counter with two double counter values.
	 *
	 * @param nominator the nominator
	 * @param denominator the denominator
	 * @param threshold the Thresholds interface
	 * @param firstValue the first value
	 * @param secondValue the second value
	 */
	public DualDoubleCounter(double nominator, double denominator, ThresholdsInterface threshold, double firstValue, double secondValue)
	{	
		// The threshold check and the display percentage come only from the nominator and
		// denominator; the two extra values are only carried along.
		super(nominator, denominator, threshold);
		// Both extra values are truncated to two decimals when the object is built, so 1.999 is
		// stored as 1.99.
		this.firstValue=(int)(firstValue*100)/100.0;
		this.secondValue=(int)(secondValue*100)/100.0;
	}
	
	/**
	 * Gets the first value counter.
	 *
	 * @return the value
	 */
	public double getValue()
	{
		return firstValue;
	}
	
	/**
	 * Gets the second value counter.
	 *
	 * @return the second value
	 */
	public double getSecondValue()
	{
		return secondValue;
	}

	/**
	 * Returns the string corresponding to the DualDoubleCounter hold.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		return "DualDoubleCounter [firstValue=" + firstValue + ", secondValue="
				+ secondValue + "]";
	}	

}
