package com.sydalia.j2ee.focalpoint.findings.counters;

/**
 * a Percentage Counter that has an additional parameter of Min Time constraint
 * this is required for cases where you can't trust the resulting percentage if the
 * counted value is lower than a certain threshold (Percentage of Reqs that are
 * blocked for longer than 2000 ms -> if the total avg blocking time is only 800ms
 * you can't trust the percentage result
 */
public class MinTimeConstraintedPercentageCounter extends AbstractMinTimeConstraintCounter {

	/**
	 * Stored truncated to two decimals and only displayed; the absolute and threshold values stay
	 * 0.
	 */
	private double pctValue;
		
	/**
	 * Leaves the percentage and the minimum time at 0.
	 */
	public MinTimeConstraintedPercentageCounter(){
			
	}
	
	public MinTimeConstraintedPercentageCounter(double pctValue, double minTimeConstraint) {
		super(minTimeConstraint);
		this.pctValue = (int) (pctValue * 100) / (double) 100;
	}

	public double getPctValue() {
		return pctValue;
	}

	@Override
	public double getCounterAbsValue() {
		return 0;
	}

	/*TODO: return the min time contraint here??*/
	@Override
	public double getThresholdValue() {
		return 0;
	}

	//TODO: return the percentage value as the display value???
	@Override
	public double getCounterDisplayValue() {
		return pctValue;
	}
}
