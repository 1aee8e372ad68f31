package com.sydalia.j2ee.focalpoint.findings.counters;

import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;

/*
 * a counter with two different double Percentages values as its main display.
 * Used, among others, for the SLA Finding for example (the frequent near SLA breaches
 * finding)
 */
public class DualDoubleCounter extends PercentageCounter {

	private double firstValue;
	private double secondValue;
	
	public DualDoubleCounter(double nominator, double denominator,
			ThresholdsInterface threshold, double firstValue, double secondValue) {
		super(nominator, denominator, threshold);
		// Both values are truncated to two decimals when stored, so anything below 0.01 becomes 0
		// and counts as zero in SLAFindingResult.
		this.firstValue = ((int) (firstValue * 100)) / (double) 100;
		this.secondValue = ((int) (secondValue * 100)) / (double) 100;
	}
	
	//returns the counter's value
	public double getValue() {
		return firstValue;
	}
	
	//return the counter's second value
	public double getSecondValue() {
		return secondValue;
	}
	
	
	@Override
	public String toString() {
		return "DualDoubleCounter [firstValue=" + firstValue + ", secondValue="
				+ secondValue + "]";
	}


}
