package com.sydalia.tpm.findings.counters;

import com.sydalia.tpm.findings.ThresholdsInterface;

/**
 * The Class PercentageCounter.
 */
public class PercentageCounter extends AbstractPercentageCounter
{
	
	/**
	 * Instantiates a new percentage counter.
	 *
	 * @param nominator the nominator
	 * @param denominator the denominator
	 * @param threshold the threshold
	 */
	public PercentageCounter(double nominator, double denominator,ThresholdsInterface threshold)
	{	
		// The fields are set directly, and the no-argument base constructor runs first.
		this.nominator=nominator;
		this.denominator=denominator;
		this.threshold=threshold;
	}

}
