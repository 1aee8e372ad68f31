package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Despite the "create" names, these methods may hand back a pooled session instead of a new one.
 */
public class ADTransportSessionFactory {
	/**
	 *---------------------
	 *OBJECT CREATION:
	 *---------------------
	 */

	/**
	 * Returns a session from the session pool:
	 * - In case the hosts {@code hostName} has i3Listener - creates a new I3ListenerSession
	 * - Otherwise - reuses a pooled session or creates a new InfraSessionWrapper
	 * @param serverId
	 * @param hostName
	 * @return
	 * @throws PssInternalException
	 */
	public static ADTransportSession createADTransportSession(Integer serverId, String hostName)
															throws PssInternalException
	{
		return ADTransportSessionPool.getInstance().getSession(serverId, hostName);
	}
	
	public static ADTransportSession createADTransportSession(String hostName)
														throws PssInternalException, ADException
	{
		// Guard call, made before the database lookup of the server by name.
		MainThread.verifyNotMainThread();
		DbServer dbServer = DbServer.loadByNameGlobal(hostName, false, true);
		// Nothing here checks dbServer for null before getId() is called.
		return createADTransportSession(dbServer.getId(), hostName);
	}
}
