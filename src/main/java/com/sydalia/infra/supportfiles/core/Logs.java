/*
 * Wraps ConfigLogs so that log collection has the same getRequiredData shape as installations and
 * instances. Unlike them it takes no support type.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.exception.PssInternalException;

public class Logs
{
	private Server				m_server;
	private Mode				m_configurationMode;
	private Mode				m_realMode;
	
	public Logs(Server server,  Mode configurationMode, Mode realMode)
	{
		m_server = server;
		m_configurationMode = configurationMode;
		m_realMode = realMode;
	}
	
	public Data getRequiredData() throws PssInternalException
	{
		Data allData = new Data();
		
		allData.append(new ConfigLogs(m_server, m_configurationMode, m_realMode).getRequiredData());
		
		return allData;
	}
}
