package com.sydalia.j2ee.focalpoint.findings.counters;

/**
 * a simple Counter object, meaning it does not have a meaningful grade
 * TODO: check if we need a Threshold for the grade, or can we just ignore it??? for now we just ignore it....
 *
 */
public class DoubleCounter extends AbstractCounter {

	//the result double value to be displayed (with 2 Decimal point precision)
	private double value;
	
	
	/**
	 * Absolute and threshold values are both 0, so getGrade computes 0/0 and returns NaN for this
	 * counter.
	 */
	@Override
	public double getCounterAbsValue() {
		return 0;
	}

	public DoubleCounter(double value) {
		// Truncated to two decimals when stored, e.g. 2.999 becomes 2.99.
		this.value = (int)(value * 100) / (double)100;
	}

	/**
	 * Returns the value boxed as an Object rather than as a primitive double.
	 */
	public Object  getValue() {
		return value;
	}

	@Override
	public double getThresholdValue() {
		return 0;
	}
	
	@Override
	public double getCounterDisplayValue() {
		return value;
	}
}
