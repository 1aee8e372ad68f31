package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedHashMap;

/**
 * The servers a setup process works on, keyed by server name. A server is located (or detected,
 * when new) the first time its name parameter is asked for, and the same Server is returned
 * afterwards until reset() is called.
 */
public class Servers
{
	private SetupProcess m_process;
	private LinkedHashMap<String, Server> m_servers = new LinkedHashMap<String, Server>();

	public Servers(SetupProcess process)
	{
		m_process = process;
	}

	/**
	 * Returns the server named by the value of serverNameParameter, building and loading it on
	 * first use. A missing parameter gives null unless mandatory.
	 */
	public Server getServerByParameter(String serverNameParameter, boolean mandatory) throws PssInternalException
	{
		String name = m_process.getParameters().getParameterValue(serverNameParameter, mandatory);
		if (name == null)
			return null;

		Server server = m_servers.get(name);
		if (server == null)
		{
			server = new Server(m_process, serverNameParameter, true);
			m_servers.put(server.getName(), server);
		}
		return server;
	}

	/**
	 * Returns a server already used by this process; a server not known yet gives null unless
	 * mandatory.
	 */
	public Server getServerByName(String name, boolean mandatory) throws PssInternalException
	{
		Server server = m_servers.get(name);
		if ((server == null) && mandatory)
		{
			throw new InfraException(null, "server " + name + " is not known to setup process " + m_process);
		}
		return server;
	}

	/**
	 * Forgets every server, so the next request locates it again.
	 */
	public void reset()
	{
		m_servers.clear();
	}

	/**
	 * A copy bound to the given process, holding copies of the servers.
	 */
	public Servers deepClone(SetupProcess process) throws PssInternalException
	{
		Servers result = new Servers(process);
		for (Server server : m_servers.values())
		{
			result.m_servers.put(server.getName(), server.deepClone());
		}
		return result;
	}

	/**
	 * Object identities, for tracing which copies a process works with.
	 */
	public String getIds()
	{
		StringBuilder ids = new StringBuilder("servers id: " + super.toString());
		for (Server server : m_servers.values())
		{
			ids.append(" server (" + server.getName() + ") id: " + server);
		}
		return ids.toString();
	}
}
