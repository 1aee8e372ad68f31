/*
 * Wraps a boolean as a counter whose absolute, display and threshold values are all the same: 1
 * for true and 0 for false, with no nominator or thresholds involved.
 */
package com.sydalia.tpm.findings.counters;

import com.sydalia.tpm.findings.CounterInterface;

public class BooleanCounter implements CounterInterface {

	private boolean boolValue;
	
	public BooleanCounter(boolean boolValue)
	{
		this.boolValue = boolValue;
	}
	
	@Override
	public double getCounterAbsValue() 
	{		
		if(boolValue)
			return 1;
		else
			return 0;
	}

	@Override
	public double getCounterDisplayValue() 
	{
		if(boolValue)
			return 1;
		else
			return 0;
	}

	@Override
	public double getThresholdValue() 
	{
		if(boolValue)
			return 1;
		else
			return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.CounterInterface#clone()
	 */
	@Override 
	public BooleanCounter clone() throws CloneNotSupportedException
	{
		// Delegates to Object.clone, which copies the one primitive field.
		return (BooleanCounter)super.clone();
	}

}
