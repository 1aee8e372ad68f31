package com.sydalia.tpm.findings.counters;

/**
 * The Class MinTimeConstraintedPercentageCounter.
 * Extends AbstractMinTimeConstraintCounter and adds a PCT displayed value. Counter values are zero.
 */
public class MinTimeConstraintedPercentageCounter extends AbstractMinTimeConstraintCounter
{
	
	/**
	 * Kept truncated to two decimals. This is the only value the counter exposes apart from the
	 * time constraint.
	 */
	private double pctValue;

	/**
	 * Instantiates a new min time constrainted percentage counter.
	 */
	public MinTimeConstraintedPercentageCounter(){	
	}

	/**
	 * Instantiates a new min time constrainted percentage counter.
	 *
	 * @param pctValue the pct value
	 * @param minTimeConstraint the minimum time constraint value
	 */
	public MinTimeConstraintedPercentageCounter(double pctValue, double minTimeConstraint)
	{	
		super(minTimeConstraint);
		this.pctValue=(int)(pctValue*100)/100.0;
	}

	/**
	 * The percentage value.
	 *
	 * @return the pctValue
	 */
	public double getPctValue()
	{
		return pctValue;
	}

	@Override
	public double getCounterAbsValue() {
		// Reports 0 for both the absolute value and the threshold, so a threshold comparison
		// always shows no excess.
		return 0;
	}

	@Override
	public double getThresholdValue() {
		return 0;
	}

	@Override
	public double getCounterDisplayValue() {
		return pctValue;
	}	
}
