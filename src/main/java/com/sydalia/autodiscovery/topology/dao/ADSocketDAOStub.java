/*
 * Inert ADSocketDAO that ADDAOFactoryStub hands out: the write methods do nothing, and both
 * relate-to-instance queries return null rather than a list.
 */
package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.Server;

import java.util.List;

/**
 * Basic stub implementation of the AD Socket DAO
 */
public class ADSocketDAOStub implements ADSocketDAO {

	/**
	 * Returns null, so any caller that iterates the result must check for null first.
	 */
	public List<ADSocket> relateLocalSocketsToInstancesByOther(ADDBContext context, Server detectionServer) throws ADException {
		return null;
	}

	public List<ADSocket> relateLocalSocketsToInstancesByPid(ADDBContext context, Server detectionServer) throws ADException {
		return null;
	}

	/**
	 * Leaves the database untouched; the context and the server are ignored.
	 */
	public void relateRemoteSocketsToTwinSockets(ADDBContext context, Server detectionServer) throws ADException {

	}

	/**
	 * Stores nothing, whatever the size of allSockets.
	 */
	public void saveSockets(ADDBContext context, Server detectionServer, List<ADSocket> allSockets) throws ADException {

	}

	public void updateTwinSocketsToNullForServers(ADDBContext context, List<Server> servers) throws ADException {

	}



}
