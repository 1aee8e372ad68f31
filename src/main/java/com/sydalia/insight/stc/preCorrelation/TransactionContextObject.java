/*
 * Plain field holder for context values and an invocation path.
 */
package com.sydalia.insight.stc.preCorrelation;

class TransactionContextObject
{
	long		contextHV;
	String	dim1HV;
	String	dim2HV;
	long		callerContextHV;
	long		rootContextHV;

	String invocationPath;
}
