/*
 * Loads the client connection timeout from the client XML settings under the communication root
 * folder and hands it out through one lazily created shared instance.
 */
package com.sydalia.infra.communication.core.client;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;

public class ClientSettings
{
	private static volatile ClientSettings m_instance = null;
	
	private int m_connectionTimeout;
	
	public static ClientSettings getInstance() throws PssInternalException
	{
		if( m_instance == null )
		{
			m_instance = new ClientSettings();
		}
		return m_instance;
	}
	
	/**
	 * This constructor is the only place the file is read. If reading fails, the exception leaves
	 * getInstance before m_instance is assigned, so the next call tries again.
	 */
	private ClientSettings() throws PssInternalException
	{
		String path = CommunicationRootFolder.getFullPath( "./infra/listener/etc/client.xml" );
		Parameters parameters = ParametersXml.produce( path );
		m_connectionTimeout = parameters.getParameterValueAsInteger( "connect-timeout", true );
	}

	public int getConnectionTimeout()
	{
		return m_connectionTimeout;
	}
}
