/*
 * Checks whether a database server has a listening socket on a port that is bound to one specific
 * address. isLocalBindPort asks the private netstat helper for LISTEN sockets. The helper builds a
 * ProbesManager for the server and runs a network-connections probe filtered by connection state.
 * isLocalBindPort then scans the returned local sockets.
 */
package com.sydalia.autodiscovery.shared;

import com.sydalia.autodiscovery.detectors.NetworkConnectionFilter;
import com.sydalia.autodiscovery.probes.ConnectionProbeResult;
import com.sydalia.autodiscovery.probes.NetstatProbeParams;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Collection;

public class Netstat
{
	public static boolean isLocalBindPort(DbServer dbServer, int dbPort) throws PssInternalException
	{
		Collection<ADSocket> sockets = netstat(dbServer, "LISTEN");
		for (ADSocket socket : sockets)
		{
			if (socket.getPort().longValue() == dbPort && !new EnhancedString(socket.getIp()).isEmptyOrNull()) {

				if (!socket.getIp().equalsIgnoreCase("null") && !socket.getIp().equals("0.0.0.0")) {
					return true;
				}

			}
		}
		return false;
	}
	
	private static Collection<ADSocket> netstat(DbServer dbServer, String  filter) throws PssInternalException
	{
		ProbesManager probesManager = new ProbesManager(Integer.valueOf(dbServer.getId()), dbServer.getName());
		NetworkConnectionFilter networkFilter = new NetworkConnectionFilter("");
		networkFilter.addConnectionStateFilter(filter);
		NetstatProbeParams statParams = new NetstatProbeParams(networkFilter);
		ConnectionProbeResult probRes = probesManager.getNetworkConnectionsProbeResult(statParams);
		return probRes.getLocalSockets().values();
	}

}
