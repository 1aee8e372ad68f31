/*
 * Holds one cluster's name, technology and the ids of the database instances on it, starting from
 * a single query row. Further rows for the same cluster are merged in through addInstance, and
 * depends reports whether an action item's database instance is one of those ids.
 */
package com.sydalia.infra.actionitem.core.dependency.cluster;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class ClusterInformation
{
	private String m_clusterName;
	private TechnologyCode m_technology;
	private LinkedList<Integer> m_instances;
	
	public ClusterInformation(Parameters row) throws PssInternalException
	{
		m_clusterName = row.getParameterValue("CLUSTER_NAME", true);
		
		String technologyName = row.getParameterValue("TECHNOLOGY", true);
		m_technology = RegisteredProducts.getInstance().produceTechnology(technologyName);
		
		m_instances = new LinkedList<Integer>();
		int id = row.getParameterValueAsInteger("INSTANCE_ID", true);
		m_instances.add(id);
	}
	
	public String getKey()
	{
		// Uses the technology's code, so a key built from an action's "cluster-technology"
		// parameter matches only when that parameter holds the same code.
		return getKey(m_technology.getCode(), m_clusterName);
	}
	
	public static String getKey(String technology, String clusterName)
	{
		// Joins with one space, e.g. "T" and "c1" become "T c1".
		return technology + " " + clusterName;
	}

	public void addInstance(ClusterInformation other)
	{
		m_instances.addAll(other.m_instances);
	}

	public boolean depends(ActionItem action) throws PssInternalException
	{
		DbInstance dbInstance = action.getDbInstance();
		// An action item without a database instance never depends on a cluster.
		if(dbInstance == null)
			return false;

		if(!m_instances.contains(dbInstance.getId()))
			return false;
		
		return true;
	}
}
