/*
 * Correlation code "TAC", exposed as Correlation.PPS; its constructor is package-private.
 */
package com.sydalia.insight.smartlink.correlation;

public class CorrelationPeopleSoft extends Correlation
{
	
	CorrelationPeopleSoft()
	{
		super("TAC");
	}
	
}
