/*
 * Registers the cluster request types served through the progress handler, such as loading,
 * adding, editing and uninstalling clusters and updating a cluster server.
 */
package com.sydalia.infra.cluster;

import com.sydalia.infra.cluster.requests.instances.RequestAddCluster;
import com.sydalia.infra.cluster.requests.instances.RequestEditCluster;
import com.sydalia.infra.cluster.requests.instances.RequestGetDatabases;
import com.sydalia.infra.cluster.requests.instances.RequestLoadCluster;
import com.sydalia.infra.cluster.requests.servers.RequestClusterUninstall;
import com.sydalia.infra.cluster.requests.servers.RequestUpdateClusterServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class HandlerClusterProgress extends ProgressHandler
{
	public static final String SERVICE_ID = "in-cluster-progress";
	
	public HandlerClusterProgress() throws PssInternalException
	{
		super();
	}

	@Override
    protected void fillRequestsTable() throws PssInternalException
    {
		addRequestType("get-databases", RequestGetDatabases.class);
		addRequestType("load-cluster", RequestLoadCluster.class);
		addRequestType("edit-cluster", RequestEditCluster.class);
        addRequestType("add-cluster", RequestAddCluster.class);
		addRequestType("update-cluster-server", RequestUpdateClusterServer.class);
		addRequestType("cluster-uninstall", RequestClusterUninstall.class);
	}
}
