/*
 * Loads pending action items, all monitored instances, all cluster servers and all servers with BA
 * once, when the object is built. It then answers per-cluster and per-proxy queries by filtering
 * those in-memory lists. Repeated queries cost no further loads but see the data only as it was at
 * construction.
 */
package com.sydalia.infra.cluster.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbClusterServer;
import com.sydalia.infra.db.DbClusterServers;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.shared.util.exception.PssInternalException;

public class CalculationData
{
	/**
	 * Field initializers run as part of the constructor, which is why the empty constructor
	 * declares PssInternalException for these loads.
	 */
	private ActionItems m_pendingItems = ActionItems.getPendingItems();
	private DbInstances m_allMonitoredInstances = DbInstances.loadAllOnAllProxies(false);
	private DbClusterServers m_allClustersServers = DbClusterServers.loadAll();
	private DbServers m_allServersWithBa = DbServers.loadAll(true, false);
	
	public CalculationData() throws PssInternalException 
	{
	}
	
	public ActionItems getAllPendingActionItems()
	{
		return m_pendingItems;
	}
	
	/**
	 * Instances with no cluster are skipped. An id that matches nothing yields an empty list
	 * rather than an error.
	 */
	public DbInstances getClusterInstances(int clusterId) throws PssInternalException 
    {
        DbInstances clusterInstances = new DbInstances();
        
        for(DbInstance dbInstance: m_allMonitoredInstances)
        {
            if (dbInstance.getCluster() == null)
                continue;
            
            if (dbInstance.getCluster().getId() == clusterId)
            {
                clusterInstances.add(dbInstance);
            }
        }
        
        return clusterInstances;
    }
	
	public DbClusterServers getClusterServers(int clusterId) throws PssInternalException
    {
        DbClusterServers servers = new DbClusterServers();
        
        for (DbClusterServer dbServer: m_allClustersServers)
        {
            if (dbServer.getCluster().getId() == clusterId)
            {
                servers.add(dbServer);
            }
        }
        return servers;
    }
	
	/**
	 * Filters the list loaded by loadAll(true, false), so only those servers are candidates; for
	 * example, proxyId 3 keeps the ones whose proxy id is 3.
	 */
	public DbServers getAllProxyServersWithBa(int proxyId) throws PssInternalException
	{
		DbServers servers = new DbServers();
		for(DbServer dbServer: m_allServersWithBa)
		{
			if (dbServer.getProxy().getId() == proxyId)
			{
				servers.add(dbServer);
			}
		}
		
		return servers;
	}
}
