package com.sydalia.portal.shared.communication;

/**
 * One environment of a data source: its id, its name and the id of the proxy that serves it.
 */
public class EnvContainer
{
	private String m_envId;
	private String m_envName;
	private String m_proxyId;

	public EnvContainer(String envId, String envName, String proxyId)
	{
		m_envId = envId;
		m_envName = envName;
		m_proxyId = proxyId;
	}

	public String getEnvId()
	{
		return m_envId;
	}

	public String getEnvName()
	{
		return m_envName;
	}

	public String getProxyId()
	{
		return m_proxyId;
	}
}
