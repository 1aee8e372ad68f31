/*
 * Supplies the fixed smart-link application code "AUT" through its no-argument constructor.
 */
package com.sydalia.insight.smartlink.application;

public class ApplicationTransactionColoringAutomatic extends SmartLinkApplicationCode
{	
	public ApplicationTransactionColoringAutomatic()
	{
		super("AUT");
	}
}
