/*
 * Adapts a database instance record to the update-facing instance interface, reading each value
 * from the record on every call. Minor instances are wrapped the same way into a new list, and
 * cluster membership is derived from the instance's cluster and its type.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;

import java.util.LinkedList;
import java.util.List;

public class UpdateInstance implements InterfaceUpdateInstance
{
    private DbInstance m_dbInstance;

    public UpdateInstance(DbInstance dbInstance)
    {
        m_dbInstance = dbInstance;
    }

    public int getInstanceIdOnMain() throws PssInternalException
    {
        return m_dbInstance.getId();
    }

    /**
     * The proxy-side id is the record's translated id, while the main id is the record's own id.
     */
    public int getInstanceIdOnProxy() throws PssInternalException
    {
        return m_dbInstance.getTranslatedId();
    }

    public String getInstanceName() throws PssInternalException
    {
        return m_dbInstance.getName();

    }

    public String getInstanceServerName() throws PssInternalException
    {
        return m_dbInstance.getServer().getName();
    }

    public String getInstanceTechnology() throws PssInternalException
    {
        return m_dbInstance.getTechnologyCode().getCode();
    }

    public List<? extends InterfaceUpdateInstance> getMinorInstances() throws PssInternalException
    {
        // A fresh list is built on each call from the record's dependent minor instances.
        LinkedList<UpdateInstance> list = new LinkedList<UpdateInstance>();

        for (DbInstance dbInstance : m_dbInstance.getDependentMinorInstances().getMinorInstances())
        {
            list.add(new UpdateInstance(dbInstance));
        }
        return list;
    }

    /**
     * A missing cluster or one of type STANDALONE counts as not clustered; any other type counts
     * as clustered.
     */
    public boolean isInstancePartOfCluster() throws PssInternalException
    {
        DbCluster cluster = getCluster();
        
        if(cluster == null)
            return false;
        
        return !ClusterType.STANDALONE.equals(cluster.getType());
    }

    private DbCluster getCluster() throws PssInternalException
    {
        return m_dbInstance.getCluster();
    }

	@Override
	public String getInstanceClusterName() throws PssInternalException 
	{
		DbCluster cluster = getCluster();
		// Same rule as isInstancePartOfCluster: a name is returned only when that method would
		// return true, otherwise null.
		if(cluster == null || ClusterType.STANDALONE.equals(cluster.getType()))
			return null;
		
		return cluster.getName();
	}

}
