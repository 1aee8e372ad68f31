/*
 * Wraps a boolean as a counter whose absolute, display and threshold values are each 1 when true
 * and 0 when false.
 */
package com.sydalia.j2ee.focalpoint.findings.counters;

import com.sydalia.j2ee.focalpoint.findings.CounterInterface;

public class BooleanCounter implements CounterInterface {

	private boolean boolValue;
	public BooleanCounter(boolean boolValue){
		this.boolValue = boolValue;
	}
	
	@Override
	public double getCounterAbsValue() {
		// The threshold always equals the absolute value, so their difference is always zero.
		if (boolValue){
			return 1;
		}
		return 0;
	}

	@Override
	public double getCounterDisplayValue() {
		if (boolValue){
			return 1;
		}
		return 0;
	}

	@Override
	public double getThresholdValue() {
		if (boolValue){
			return 1;
		}
		return 0;
	}

}
