/*
 * Abstract base for correlation codes. The shared constants PPS, SMT and NONE each hold one
 * instance of a subclass, and those subclasses have package-private constructors, so code outside
 * this package can only use these constants.
 */
package com.sydalia.insight.smartlink.correlation;

import com.sydalia.shared.util.collection.Code;

public abstract class Correlation extends Code
{

	public static final CorrelationPeopleSoft PPS = new CorrelationPeopleSoft();
	public static final CorrelationTransactionColoring SMT = new CorrelationTransactionColoring();
	public static final CorrelationNone NONE = new CorrelationNone();
	
	public Correlation(String code)
	{
		super(code);
	}
}
