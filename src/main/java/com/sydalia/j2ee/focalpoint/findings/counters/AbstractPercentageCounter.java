package com.sydalia.j2ee.focalpoint.findings.counters;

/**
 * An abstract class for samplers that count/measure values and each count 
 * involves Times and Percentage metricies. matching counters should extend 
 * the abstract class
 */
public abstract class AbstractPercentageCounter extends AbstractCounter {

	/**
	 * the counter's upper bound
	 */
	protected double denominator;
	
	@Override
	public double getCounterAbsValue() {
		return nominator - this.getThresholdValue();
	}
	
	@Override
	public double getThresholdValue() {
		// Threshold is scaled by the denominator, e.g. denominator 200 and threshold 50 gives
		// 200*50/100 = 100.
		return (denominator * (Double)threshold.getNearestThreshold(this)) / 100;
	}

	@Override
	public double getCounterDisplayValue(){
		// Display is the percentage truncated to two decimals, e.g. 1/3 gives 33.33. A zero
		// denominator yields NaN or an infinity.
		double dispalyVal = (nominator / denominator) * 100d;
		return (int)(dispalyVal * 100d) /100d;
	}
}
