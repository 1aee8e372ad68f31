/*
 * Holds the nominator and the thresholds object that the counter subclasses share, and gives a
 * default display value cut to two decimals.
 */
package com.sydalia.tpm.findings.counters;

import com.sydalia.tpm.findings.CounterInterface;
import com.sydalia.tpm.findings.ThresholdsInterface;

/**
 * The Class AbstractCounter.
 */
public abstract class AbstractCounter implements CounterInterface
{
	

	/** The threshold. */
	protected ThresholdsInterface threshold;
	
	/** The nominator. */
	protected double nominator; 

	

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.CounterInterface#getCounterDisplayValue()
	 */
	public double getCounterDisplayValue()
	{
		// Truncates rather than rounds: 3.4567 becomes 345 after the cast, then 3.45.
		return (int)(nominator*100)/100.0;
	}

	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.CounterInterface#clone()
	 */
	@Override
	public AbstractCounter clone() throws CloneNotSupportedException
	{
		return (AbstractCounter)super.clone();
	}



}
