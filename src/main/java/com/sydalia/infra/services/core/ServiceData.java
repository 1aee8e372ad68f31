package com.sydalia.infra.services.core;

/**
 * An operating system service of the installation: its name, the account it starts under and the
 * init file of its launcher (relative to the installation root, for example
 * "infra/bin/psin_sentry_init.xml").
 */
public class ServiceData
{
	private String m_serviceName;
	private String m_serviceStartName;
	private String m_serviceInitFile;
	
	public ServiceData(String serviceName, String serviceStartName, String serviceInitFile)
	{
		m_serviceName = serviceName;
		m_serviceStartName = serviceStartName;
		m_serviceInitFile = serviceInitFile;
	}
	
	public String getServiceName()
	{
		return m_serviceName;
	}
	
	/**
	 * The account the service runs under, as the operating system reports it (for example
	 * "LocalSystem", or a user account prefixed with its domain).
	 */
	public String getServiceStartName()
	{
		return m_serviceStartName;
	}
	
	public String getServiceInitFile()
	{
		return m_serviceInitFile;
	}
}
