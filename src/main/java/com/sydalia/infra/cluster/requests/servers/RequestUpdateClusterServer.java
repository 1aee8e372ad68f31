/*
 * Adds a server to the cluster identified by the request, or removes it, according to the
 * add-to-cluster flag. The server is loaded by its id and the change goes through ClusterServers.
 * Nothing is written to the response.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.servers.ClusterServers;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestUpdateClusterServer extends GuiApi
{
	public static final String REQUEST_TYPE = "update-cluster-server";

	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		int serverId = XmlUtility.getChildTextMandatoryAsInt(request, "server-id");
		boolean add = XmlUtility.getChildTextMandatoryAsBoolean(request, "add-to-cluster");

		RequestHelper helper = new RequestHelper(request);

		DbServer dbServer = DbServer.loadById(serverId, true);
		ClusterServers clusterServers = new ClusterServers(helper.getDbCluster());

		// true adds the server and false removes it; both values are read before any change is
		// made.
		if (add)
		{
			clusterServers.add(dbServer);
		}
		else
		{
			clusterServers.remove(dbServer);
		}
	}
}
