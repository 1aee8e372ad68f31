package com.sydalia.tpm.findings.counters;

/**
 * The Class AbstractPercentageCounter.
 */
public abstract class AbstractPercentageCounter extends AbstractCounter
{
	
	
	/** The denominator. */
	protected double denominator;
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.counters.AbstractCounter#getCounterAbsValue()
	 */
	@Override
	public double getCounterAbsValue()
	{
		return nominator-getThresholdValue();
	}

	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.CounterInterface#getThresholdValue()
	 */
	public double getThresholdValue()
	{
		// The threshold is turned into a nominator value: denominator 200 and threshold 50 give
		// 200*50/100 = 100, which getCounterAbsValue then subtracts from the nominator.
		return denominator*(Double)threshold.getNearestThreshold(this)/100;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.counters.AbstractCounter#getCounterDisplayValue()
	 */
	@Override
	public double getCounterDisplayValue()
	{
		// A denominator of 0 gives Infinity or NaN here, and the int cast then turns that into
		// Integer.MAX_VALUE or 0.
		double dispalyVal=(nominator/denominator)*100;
		return ((int)(dispalyVal*100)/100.0);
	}
	


	
	
}
