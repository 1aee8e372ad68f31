/*
 * Checks on the agent side that a connection can be taken from, and returned to, the pool named
 * after the agent's instance and server.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.sql.Connection;

public class AnalyzerCheckConnectionPool extends AbstractRemoteIvpAnalyzer
{
	@Override
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		String connectionName = getConnectionName();
		doWork(connectionManager, connectionName);
	}

	private void doWork(ConnectionManager connectionManager, String connectionName) throws PssInternalException
	{
		// Only ConnectionPoolException is turned into a logged warning and a message naming the
		// pool, whether getConnection or freeConnection raised it. Other exceptions reach the
		// caller.
		try
		{
			Connection connection;
			connection = connectionManager.getConnection(connectionName);
			connectionManager.freeConnection(connection);
		}
		catch (ConnectionPoolException e)
		{
			AgentsLogger.getLogger().warning("1000047", "verify connection failed", new Object[] { connectionName }, e);
			UiMessage message = new UiMessage(11773);
			message.setParameter("connection-name", connectionName);
			addMessage(message);
		}
	}

	/**
	 * For instance name INST on server SRV the pool name is INST-SRV. Subclasses may override
	 * this.
	 */
	protected String getConnectionName() throws PssInternalException
	{
		return getAgent().getDisplayInstanceName() + "-" + getAgent().getServer().getName();
	}
}
