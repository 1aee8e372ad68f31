/*
 * Registers the instances-per-database and cluster-servers requests on a progress handler that
 * reports itself as streaming.
 */
package com.sydalia.infra.cluster;

import com.sydalia.infra.cluster.requests.instances.RequestGetInstancesPerDatabase;
import com.sydalia.infra.cluster.requests.servers.RequestGetClusterServers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class HandlerClusterStreaming extends ProgressHandler
{
	public static final String SERVICE_ID = "in-cluster-streaming";
	
	public HandlerClusterStreaming() throws PssInternalException
	{
		super();
	}

	@Override
	public boolean isStreamingMode()
	{
		return true;
	}
	
	@Override
    protected void fillRequestsTable() throws PssInternalException
    {
		addRequestType("get-instances-per-database", RequestGetInstancesPerDatabase.class);
        addRequestType("get-cluster-servers", RequestGetClusterServers.class);
	}
}
