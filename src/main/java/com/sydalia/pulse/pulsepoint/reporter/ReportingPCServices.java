package com.sydalia.pulse.pulsepoint.reporter;

/**
 * This interface defines the services provided by a reporting PC.<br>
 * 
 */
public interface ReportingPCServices
{
	/**
	 * This method gives the availability state of the Reporting PC module.
	 * 
	 * @return true when the IFP/i3FP connection is succeed, false otherwise.
	 */
	public boolean isAvailable();
	
	/**
	 * This method sets a failed or succeed report event for conditioning the reporting PC.
	 * 
	 * @param result The result of the report operation, use ReportingPCManager Public Constants for input.
	 */
	public void reportResult(int result);
}
