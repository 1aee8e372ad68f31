/*
 * Carries the server, instance, installation-code and registry key/value filters that
 * AbstractInstancesManager.setLoadCriteria copies before loading instances.
 */
package com.sydalia.end2end.ConfigurationManager;

public class InstancesLoadCriteria
{
	String sServerName;
	String sInstanceName;
	String[] arrInstallationCodes;
	String sRegKeyPath;
	String sRegValue;

	public InstancesLoadCriteria(String serverName, String instanceName, String[] arrInstallationCodes,
			String regKeyPath, String regValue)
	{
		this.sServerName = serverName;
		this.sInstanceName = instanceName;
		this.arrInstallationCodes = arrInstallationCodes;
		this.sRegKeyPath = regKeyPath;
		this.sRegValue = regValue;
	}
}
