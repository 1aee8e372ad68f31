package com.sydalia.j2ee.focalpoint.findings.counters;

import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;

/**
 * a Counter that uses a simple Nominator (NO Division/ Percentile) for 
 * its value and a Thresholds implementation to check for severity
 *
 */
public class AbsoluteCounter extends AbstractCounter {
	
	public AbsoluteCounter(double nominator, ThresholdsInterface threshold){
		this.nominator = nominator;
		this.threshold = threshold; 
	}

	@Override
	public double getThresholdValue() {
		// Assumes the thresholds implementation returns a Double here; any other type throws
		// ClassCastException.
		return ((Double)threshold.getNearestThreshold(this)).doubleValue();
	}

	@Override
	public double getCounterAbsValue() {
		// The absolute value is measured from the nearest threshold, e.g. nominator 70 and
		// threshold 50 gives 20.
		return nominator - this.getThresholdValue();
	}

}
