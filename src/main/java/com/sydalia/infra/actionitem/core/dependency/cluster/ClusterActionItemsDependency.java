/*
 * Decides whether one action item depends on another through cluster membership. A single shared
 * instance loads cluster rows from the "LoadClusters" query and groups rows with the same
 * technology-and-name key into one ClusterInformation that holds every instance id of that
 * cluster. depends first asks whether the target's database instance belongs to the source's
 * cluster, then whether source and target name the same cluster. clearCache drops the instance so
 * the next getInstance builds and loads a fresh one.
 */
package com.sydalia.infra.actionitem.core.dependency.cluster;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

public class ClusterActionItemsDependency
{
	private static volatile ClusterActionItemsDependency m_instance = null;

	/**
	 * Maps the key "technology name" to the merged information for that cluster; filled only while
	 * the instance is being built.
	 */
	private Hashtable<String, ClusterInformation> m_clusters = new Hashtable<String, ClusterInformation>();

	private ClusterActionItemsDependency() throws PssInternalException
	{
		// When the database manager is not ready, the instance is still created with an empty map
		// and cached, so every depends call returns false until clearCache forces a rebuild.
		if(!PmdbManager.getInstance().isReady())
			return;
		load();
	}
	
	private void load() throws PssInternalException
	{
		I3DbResultSetQuery itr = new I3DbResultSetQuery("LoadClusters", "in_action_item.xml");
		try
		{
			// Reads rows until getNextRow returns null; the finally block frees the query even
			// when parsing a row throws.
			for(;;)
			{
				Parameters row = itr.getNextRow();
				if(row == null)
					break;
				load(row);
			}			
		}
		finally
		{
			itr.free();
		}		
	}
	
	private void load(Parameters row) throws PssInternalException
	{
		ClusterInformation ci = new ClusterInformation(row);
		// Rows sharing a key are folded into the first entry, so a cluster read as three rows ends
		// up as one entry listing all three instance ids.
		ClusterInformation existing = m_clusters.get(ci.getKey());
		if(existing == null)
			m_clusters.put(ci.getKey(), ci);
		else
			existing.addInstance(ci);
	}

	public static ClusterActionItemsDependency getInstance() throws PssInternalException
	{
		if(m_instance == null)
			m_instance = new ClusterActionItemsDependency();
		return m_instance;
	}
	
	public static void clearCache() throws PssInternalException
	{
		m_instance = null;
	}
	
// ---------------------------------------------------------------
//	on source depends on target
// ---------------------------------------------------------------	
	public boolean depends(ActionItem source, ActionItem target) throws PssInternalException
	{
		// if one cluster depends on the other (means the other one is the same as one of the depended instance)
		if(isDependByInstances(source, target))
			return true;
		
		if(isDependBySameCluster(source, target))
			return true;

		return false;
	}

	/**
	 * Needs the source to carry code 17913 or 17914 and the target 17915, and both must resolve to
	 * the same cluster key; the map is not consulted here.
	 */
	private boolean isDependBySameCluster(ActionItem source, ActionItem target) throws PssInternalException
	{
		// make sure the source is either a cluster or cluster-instance
		int sourceResource = source.getResource().getCode();
		switch(sourceResource)
		{
			case 17914:
			case 17913:
				break;
			default:
				return false;
		}
		
		// make sure the target is a database instance on a cluster
		int targetResource = target.getResource().getCode();
		switch(targetResource)
		{
		case 17915:
			break;
		default:
			return false;
		}
		
		// make sure the target depends on the same cluster
		if(!getClusterKey(target).equals(getClusterKey(source)))
			return false;
		
		return true;
	}
	
	/**
	 * Looks up the source's cluster by key and lets it check the target's database instance; a key
	 * with no loaded rows gives false.
	 */
	private boolean isDependByInstances(ActionItem source, ActionItem target) throws PssInternalException
	{
		// make sure the source is a cluster related resource
		int sourceResource = source.getResource().getCode();
		switch(sourceResource)
		{
			case 17915:
			case 17914:
			case 17913:
				break;
			default:
				return false;
		}
		
		String key = getClusterKey(source);
		ClusterInformation ci = m_clusters.get(key);
		if(ci == null)
			return false;
		return ci.depends(target);
	}
	
	/**
	 * Builds the key in the same form as ClusterInformation.getKey, so "T" and "c1" give "T c1";
	 * the two must match or lookups in m_clusters miss.
	 */
	private String getClusterKey(ActionItem action) throws PssInternalException
	{
		String name = action.getResource().getParameters().getParameterValue("cluster-name", true);
		String technology = action.getResource().getParameters().getParameterValue("cluster-technology", true);
		return ClusterInformation.getKey(technology, name);
	}
}
