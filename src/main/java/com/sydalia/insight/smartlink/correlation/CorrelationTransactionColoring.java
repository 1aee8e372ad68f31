/*
 * Correlation code "SMT", exposed as Correlation.SMT; its constructor is package-private.
 */
package com.sydalia.insight.smartlink.correlation;

public class CorrelationTransactionColoring extends Correlation
{
	
	CorrelationTransactionColoring()
	{
		super("SMT");
	}
}
