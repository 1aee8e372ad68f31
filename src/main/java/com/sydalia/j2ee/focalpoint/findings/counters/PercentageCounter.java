package com.sydalia.j2ee.focalpoint.findings.counters;

import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;

/**
 * A counter class for samplers that measure percentages. Percentages Counters
 * are Counters that have a nominator and denominator and Value = <upper bound> *
 * Nominator / Denominator
 * 
 * calculates the threshold value for each percentage value requested by
 * multiplying the given Threshold count by the upper bound count
 * 
 */
public class PercentageCounter extends AbstractPercentageCounter {

	/**
	 * simple constructor init's the class's properties
	 * 
	 * @param nominator
	 *            - the real value from the sampler (nominator ONLY!!!!) that
	 *            will be divided by the denominator
	 * @param denominator
	 *            - the denominator that will divide the nominator
	 * @param threshold
	 *            the Thresholds information for this type
	 */
	public PercentageCounter(double nominator, double denominator,
			ThresholdsInterface threshold) {
		// The nominator is the raw sampled value; the percentage is derived only in
		// getCounterDisplayValue.
		this.nominator = nominator;
		// A zero denominator is accepted here and shows up only when the percentage is displayed.
		this.denominator = denominator;
		this.threshold = threshold;
	}
	
	
}
