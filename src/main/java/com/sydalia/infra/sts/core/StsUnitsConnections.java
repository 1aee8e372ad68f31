/*
 * Keeps one pool of idle database connections for each queue type. Workers take a connection with
 * getConnection and hand it back with returnConnection. When no idle one exists, a new connection
 * comes from the shared connection manager with auto-commit turned off. Every method is
 * synchronized, so pool threads can share one instance.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StsUnitsConnections
{
	private static volatile HashMap<StsQueueType, StsUnitsConnections> m_instances = new HashMap<StsQueueType, StsUnitsConnections>();

	private List<Connection> m_connections = null;

	private StsUnitsConnections() throws PssInternalException
	{
		m_connections = new ArrayList<Connection>();
	}

	/**
	 * Class-level lock, so two threads cannot create two pools for the same queue type.
	 */
	public static synchronized StsUnitsConnections getInstance(StsQueueType queueType) throws PssInternalException
	{
		StsUnitsConnections connections = m_instances.get(queueType);
		if (connections == null)
		{
			connections = new StsUnitsConnections();
			m_instances.put(queueType, connections);
		}

		return connections;
	}

	public synchronized Connection getConnection() throws PssInternalException
	{
		if (m_connections.size() > 0)
		{
			// Reuses the oldest returned connection first.
			return m_connections.remove(0);
		}

		Connection connection = ConnectionManager.getInstance().getConnection("pw-sts");

		try
		{
			// Auto-commit is off, so a loader's rows become visible only when it commits.
			connection.setAutoCommit(false);

			return connection;
		}
		catch (SQLException e)
		{
			throw new InfraException(e, "setAutoCommit failed");
		}
	}

	public synchronized void returnConnection(Connection connection)
	{
		m_connections.add(connection);
	}

	/**
	 * Frees only idle connections; connections still borrowed are not in the list and are added
	 * back later by returnConnection.
	 */
	public synchronized void freeAllConnections() throws PssInternalException
	{
		for (Connection connection : m_connections)
		{
			ConnectionManager.getInstance().freeConnection(connection);
		}

		m_connections = new ArrayList<Connection>();
	}
}
