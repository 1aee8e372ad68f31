/*
 * Socket persistence for one detection server. It saves a server's sockets, links local sockets to
 * instances by pid or by other means, links remote sockets to twin sockets, and clears twin links
 * for a list of servers.
 */
package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.Server;

import java.util.List;

public interface ADSocketDAO extends ADDAO {
	public void saveSockets(ADDBContext context, Server detectionServer , List<ADSocket> allSockets) throws ADException;
	public void relateRemoteSocketsToTwinSockets(ADDBContext context, Server detectionServer) throws ADException;
	public void updateTwinSocketsToNullForServers(ADDBContext context, List<Server> servers)  throws ADException;
	/**
	 * Returns the sockets that were related, so callers can act on them.
	 */
	public List<ADSocket> relateLocalSocketsToInstancesByPid(ADDBContext context, Server detectionServer) throws ADException;
	public List<ADSocket> relateLocalSocketsToInstancesByOther (ADDBContext context, Server detectionServer) throws ADException;
}
