package com.sydalia.ifweb.ivp.function;

/**
 * This class is used to perform check of SSF to the Filter<br>
 * 
 * Since this class extends {@link CheckFilterStatus},<br> 
 * all the actual work is done in it and in {@link FilterControl}
 *
 */
public class ConnectServerSideFilter extends CheckFilterStatus 
{
	/**
	 * Constructor to pass super class that this class is related to SSF
	 */
	public ConnectServerSideFilter() 
    {
		// true marks the server side filter connection.
		super(true);
	}
}
