package com.sydalia.ifweb.ivp.function;

/**
 * This class is used to perform check of KS to the Filter<br>
 * 
 * Since this class extends {@link CheckFilterStatus},<br> 
 * all the actual work is done in it and in {@link FilterControl}
 *
 */
public class ConnectInstrumentationFilter extends CheckFilterStatus
{
	/**
	 * Constructor to pass super class that this class is related to KS
	 */
    public ConnectInstrumentationFilter() 
    {
		// false marks the non server side connection through the filter.
		super(false);
	}
}
