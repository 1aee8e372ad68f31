/*
 * Defines the fixed smart-link application code "PS1" through a no-argument constructor.
 */
package com.sydalia.insight.smartlink.application;

public class ApplicationPeopleSoft extends SmartLinkApplicationCode
{	
	public ApplicationPeopleSoft()
	{
		super("PS1");
	}
}
