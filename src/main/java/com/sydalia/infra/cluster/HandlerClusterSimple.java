/*
 * Registers the cluster request types served by the plain Handler base rather than a progress
 * handler. These cover instance install, J2EE config, cluster name and instance lookups,
 * action-item checks, uninstall historical data and summary, deletion and environment lookup.
 */
package com.sydalia.infra.cluster;

import com.sydalia.infra.cluster.requests.RequestClusterInstanceInstall;
import com.sydalia.infra.cluster.requests.RequestGetJ2eeConfig;
import com.sydalia.infra.cluster.requests.instances.RequestDeleteCluster;
import com.sydalia.infra.cluster.requests.servers.RequestCheckClusterActionItems;
import com.sydalia.infra.cluster.requests.servers.RequestClusterUninstallHistoricalDataGet;
import com.sydalia.infra.cluster.requests.servers.RequestClusterUninstallHistoricalDataSet;
import com.sydalia.infra.cluster.requests.servers.RequestClusterUninstallSummary;
import com.sydalia.infra.cluster.requests.servers.RequestGetClusterApplication;
import com.sydalia.infra.cluster.requests.servers.RequestGetClusterInstance;
import com.sydalia.infra.cluster.requests.servers.RequestGetClusterName;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerClusterSimple extends Handler
{
	public static final String SERVICE_ID = "in-cluster-simple";

	public HandlerClusterSimple() throws PssInternalException
	{
		super();
	}

	@Override
    protected void fillRequestsTable() throws PssInternalException
    {
		addRequestType("cluster-instance-install", RequestClusterInstanceInstall.class);
		addRequestType("get-cluster-instance", RequestGetClusterInstance.class);
		addRequestType("j2ee-config", RequestGetJ2eeConfig.class);
		addRequestType("get-cluster-name", RequestGetClusterName.class);
		addRequestType("check-cluster-action-items", RequestCheckClusterActionItems.class);
		// Reading and writing uninstall historical data are two separate classes under paired get
		// and set keys.
		addRequestType("cluster-uninstall-get-historical-data", RequestClusterUninstallHistoricalDataGet.class);
		addRequestType("cluster-uninstall-set-historical-data", RequestClusterUninstallHistoricalDataSet.class);
		addRequestType("get-cluster-uninstall-summary", RequestClusterUninstallSummary.class);
		addRequestType("delete-cluster", RequestDeleteCluster.class);
		addRequestType("get-cluster-environment", RequestGetClusterApplication.class);
		
	}
}
