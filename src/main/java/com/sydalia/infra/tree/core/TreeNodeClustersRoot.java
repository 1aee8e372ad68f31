/*
 * Top-level node listing every cluster built from the root's instances. On construction it
 * collects the instances that have a non-empty CLUSTER_NAME parameter, merges those sharing an
 * I3Cluster key into one cluster, and stores the clusters as its objects, so category expansion
 * groups clusters rather than instances. Expanding or printing this node directly also drives the
 * root's expansion or printing, passing a flag that tells the root the call came from here.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.infra.cluster.core.CalculationData;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;

public class TreeNodeClustersRoot extends TreeNodeCategories
{
	public static final String NODE_ID = "2";

	private HashMap<Integer,I3Cluster> 	m_allClusters	= new HashMap<Integer,I3Cluster>();
	
	public TreeNodeClustersRoot(TreeNodeRoot root) throws PssInternalException
	{
		super(Integer.toString(root.getIncrementNodeId()), (new UiMessageConstants(root.getLanguage())).getConstant("ALL_CLUSTERS_NODE"), "180", true, root, true);
		getRoot().addIdToNodeMapping(this);
		createClusters(root);
		getObjects().addAll(m_allClusters.values());
	}

	private void createClusters(TreeNodeRoot root) throws PssInternalException
	{
		// A single calculation data object is shared by all clusters built in this pass.
		CalculationData      data 			= new CalculationData();
		String				 clusterName;
		Parameters			 parameters;
    	Collection<I3Instance> instances     = root.getInstances(false, true);
		
		for (I3Instance instance : instances)
		{
			parameters = instance.getAddtionalParameters(false);
			
			// Instances without additional parameters, or with an empty cluster name, belong to no
			// cluster and are skipped.
			if (parameters == null)
			{
				continue;
			}
			
			clusterName = parameters.getParameterValue("CLUSTER_NAME", false);
			
			if (new EnhancedString(clusterName).isEmptyOrNull())
			{
				continue;
			}
			
			addCluster(data, instance);
		}
	}

	private void addCluster(CalculationData data, I3Instance instance) throws PssInternalException
	{
		I3Cluster cluster;
		// The grouping key comes from the instance; the first instance with a key creates the
		// cluster and is added to it, and later instances with the same key are only added.
		int key = I3Cluster.getKey(instance);
		
		cluster = m_allClusters.get(key); 
		
		if (cluster == null)
		{
			cluster = new I3Cluster(data, instance, getRoot().getLanguage());
			cluster.addInstance(instance);
			m_allClusters.put(cluster.getKey(), cluster);
			
		}
		else
		{
			cluster.addInstance(instance);
		}
	}

	@Override
	public void expandChildren() throws PssInternalException
	{
		expandChildren(false);
	}
	
	public void expandChildren(boolean invokedFromRoot) throws PssInternalException
	{
		super.expandChildren();
		if (invokedFromRoot == false)
		{
			TreeNodeRoot root = getRoot();
			root.expandChildren(true);
		}
	}

	/**
	 * With invokedFromRoot false, the root's rows are written first, then this node's own row,
	 * then its children up to the configured maximum.
	 */
	public void printTreeChildren(PrintStream output, String nodeIdToRefresh, boolean invokedFromRoot) throws PssInternalException
	{
		if (invokedFromRoot == false)
		{
			TreeNodeRoot root = getRoot();
			root.printTreeChildren(output, nodeIdToRefresh, true);
		}
		printTreeNode(output, nodeIdToRefresh);
		super.printTreeChildren(output, nodeIdToRefresh);
	}
	
	@Override
	public void printTreeChildren(PrintStream output, String nodeIdToRefresh) throws PssInternalException
	{
		printTreeChildren(output, nodeIdToRefresh, false);
	}
	
	public Collection<I3Cluster> getClusters()
	{
		return m_allClusters.values();
	}
}
