/*
 * Correlation code "NUL", reached through Correlation.NONE because its constructor is
 * package-private.
 */
package com.sydalia.insight.smartlink.correlation;

public class CorrelationNone extends Correlation
{
	
	CorrelationNone()
	{
		super("NUL");
	}
}
