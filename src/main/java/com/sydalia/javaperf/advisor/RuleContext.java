package com.sydalia.javaperf.advisor;

import java.io.Serializable;

/**
 * Serializable holder for a minimum percent contribution that is fixed at construction.
 */
public class RuleContext implements Serializable
{
	private double _minPercentContribution;

	public RuleContext(double minPercentContribution)
	{
		_minPercentContribution = minPercentContribution;
	}

	public double getMinPercentContribution()
	{
		return _minPercentContribution;
	}
}
