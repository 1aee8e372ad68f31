/*
 * Start and stop contract for components; either call may throw.
 */
package com.sydalia.insight.focalManager.controller;

public interface ComponentInterface 
{
	public void startComponent() throws Exception;
	
	public void stopComponent() throws Exception;

}
