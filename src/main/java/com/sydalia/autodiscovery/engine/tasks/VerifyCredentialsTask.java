/*
 * Checks that a server's connection settings work by opening a session to the host and closing it
 * again, and fails with error 1005161 otherwise. A host that the topology marks as having an i3
 * listener is rejected before any connection is tried, and that rejection is reported through the
 * same wrapped error. Callers invoke it directly; it is not run as an ADTask.
 */
package com.sydalia.autodiscovery.engine.tasks;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.engine.ServerSettings;
import com.sydalia.autodiscovery.shared.session.ConnectionProperties;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.session.SessionFactory;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.topology.Topology;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

/**
 * Class for auto discovery engine verify credentials task
 * 
 */
public class VerifyCredentialsTask
{
	ServerSettings m_serverSettings;


	public VerifyCredentialsTask(ServerSettings serverSettings) throws ADException
	{
		super();
		m_serverSettings = serverSettings;
	}

    /**
     * Verify the server credentials by opening a session to the host
     */
	
	public void invoke() throws PssInternalException
	{
		Session session = null;
		try
		{
			Topology topology = Topology.getInstance();
			
			if (topology.isHostWithI3Listener(m_serverSettings.getHostName()) == true)
				throw new ADException("Host: " + m_serverSettings.getHostName() + " has i3 listener installed on. Server credentials will not be checked", ADException.GENERAL_PROBLEM);
			
			ConnectionProperties properties = m_serverSettings.getConnectionProperties();
			
			String sessionConfiguration = ADConfig.getADConfig().getSessionConfigurationRegistry();
			
			// The factory comes from the configured session registry entry, and getting a session
			// from it with the server's connection properties is the actual credential check.
			SessionFactory factory = SessionFactory.getInstanceByi3RegistryConfig(sessionConfiguration);
			
			session = factory.getSession(properties);
		}
		catch (Throwable e)
		{			
			Object[] params = new Object[]
			{		
					m_serverSettings.getHostName(), m_serverSettings, "exception thrown while executing task"
			};

			ADLogger.focalLogger.log(Level.SEVERE, "1005161", params, e);
			// Any failure, including the listener rejection above, is logged and rethrown as a
			// detector problem that carries the host name and the settings.
			throw new ADException("1005161", params, ADException.DETECTOR_PROBLEM, e);
		}
		finally
		{			
			try
			{
				if (session != null)
					session.close();
			}
			catch(Exception exception)
			{
				// Suppress
			}
		}
	}

	
	
	@Override
	public String toString()
	{
		return "VerifyCredentialsTask"; 
	}
}
