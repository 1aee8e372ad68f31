package com.sydalia.j2ee.focalpoint.findings.counters;

import com.sydalia.j2ee.focalpoint.findings.CounterInterface;
import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;

/**
 * 
 *A convenience class for Counters that all implements the same display value
 *
 */
public abstract class AbstractCounter implements CounterInterface {

	protected double nominator;
	
	protected ThresholdsInterface threshold;
	
	/**
	 * The int cast truncates toward zero rather than rounding, e.g. 3.4567 becomes 3.45 and -1.239
	 * becomes -1.23. Values above about 21 million overflow the int.
	 */
	@Override
	public double getCounterDisplayValue() {
		//rounds the value to keep 2 decimal points as required
		return (int)((nominator * 100)) /(double)100;
	}
}
