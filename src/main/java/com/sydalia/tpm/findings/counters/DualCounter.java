package com.sydalia.tpm.findings.counters;

import com.sydalia.tpm.findings.ThresholdsInterface;

/**
 * The Class DualCounter (subclass of PercentageCounter) that holds two counter values instead of only one,
 * and in addition to them is a PercentageCounter so threshold check is performed on the PercentageCounter
 * inheritance. 
 */
public class DualCounter extends PercentageCounter {
	
	/**
	 * The first value of the DualCounter.
	 */
	private int firstValue;
	
	/**
	 * The second value of the DualCounter.
	 */
	private int secondValue;
	
	/**
	 * Instantiates a new dual counter with (other than first two) the count values.
	 *
	 * @param nominator the nominator
	 * @param denominator the denominator
	 * @param threshold the Thresholds interface
	 * @param firstValue the first value
	 * @param secondValue the second value
	 */
	public DualCounter(double nominator, double denominator, ThresholdsInterface threshold, int firstValue, int secondValue)
	{	
		// The threshold check and the display percentage come only from the nominator and
		// denominator; the two int values play no part in them.
		super(nominator, denominator, threshold);
		this.firstValue=firstValue;
		this.secondValue=secondValue;
	}
	
	/**
	 * Gets the first value counter.
	 *
	 * @return the value
	 */
	public int getValue()
	{
		// The name matches DualDoubleCounter.getValue, but this version returns an int.
		return firstValue;
	}
	
	/**
	 * Gets the second value counter.
	 *
	 * @return the second value
	 */
	public int getSecondValue()
	{
		return secondValue;
	}

	/**
	 * Returns a string with the two values held.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		// The text says DualDoubleCounter even though this class is DualCounter, so log output
		// cannot tell the two apart.
		return "DualDoubleCounter [firstValue=" + firstValue + ", secondValue="
				+ secondValue + "]";
	}	

}
