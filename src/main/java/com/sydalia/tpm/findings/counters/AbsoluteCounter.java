package com.sydalia.tpm.findings.counters;

import com.sydalia.tpm.findings.ThresholdsInterface;

/**
 * The Class AbsoluteCounter.
 */
public class AbsoluteCounter extends AbstractCounter
{
	
	/**
	 * Instantiates a new absolute counter.
	 *
	 * @param nominator the nominator
	 * @param threshold the threshold
	 */
	public AbsoluteCounter(double nominator,ThresholdsInterface threshold)
	{	
		this.nominator=nominator;
		this.threshold=threshold;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.CounterInterface#getThresholdValue()
	 */
	@Override
	public double getThresholdValue()
	{
		// The threshold object picks the threshold nearest to this counter and returns it boxed;
		// the cast assumes it is a Double, so any other type fails here with a ClassCastException.
		return (Double)threshold.getNearestThreshold(this);
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.counters.AbstractCounter#getCounterAbsValue()
	 */
	@Override
	public double getCounterAbsValue()
	{
		// This is the signed distance above the threshold: nominator 12 with threshold 10 gives 2,
		// and any value below the threshold gives a negative result.
		return nominator-getThresholdValue();
	}
	

	
	
}
