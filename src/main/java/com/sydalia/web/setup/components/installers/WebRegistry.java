/*
 * Builds the registry paths used for a web instance. Three constructors take server name, instance
 * name, cluster flag and cluster name from parameters, from a stored instance, or from explicit
 * values, and all pass them to init. For a real cluster the general path points at the cluster's
 * node and the instance path at the instance's own node. Otherwise both paths are the same
 * instance node. The getters can append a settings suffix.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class WebRegistry
{
	/**
	 * Technology segment shared by both the instance and the cluster paths.
	 */
	public static final String INSTANCES_TECHNOLOGY_REGISTRY = "www";
	
	private String m_pathGeneral;
	private String m_pathInstance;


	public WebRegistry(Parameters p_parameters) throws PssInternalException
	{
		boolean isRealCluster = p_parameters.getParameterValueAsBoolean("is-cluster", true);
		String serverName = p_parameters.getParameterValue("collector-server-machine-name", true);
		String instanceName = p_parameters.getParameterValue("instance-name", true);

		String clusterName = p_parameters.getParameterValue("cluster-name", true);

		init(serverName, instanceName, isRealCluster, clusterName);
	}
	
	public WebRegistry(DbInstance p_dbInstance) throws PssInternalException
	{
		// Only an existing cluster of type REAL makes the instance a cluster member. Otherwise the
		// cluster name stays empty and init never uses it.
		boolean isRealCluster = false;

		
		DbCluster dbCluster = p_dbInstance.getCluster();
		String clusterName = "";
		
		if (dbCluster != null && ClusterType.REAL.equals(dbCluster.getType()))
		{
			clusterName = dbCluster.getName();
			isRealCluster = true;
		}
	
		String serverName = p_dbInstance.getServer().getName();
		String instanceName = p_dbInstance.getName();
		init(serverName, instanceName, isRealCluster, clusterName);
	}
	
	
	public WebRegistry(String p_serverName, String p_instanceName, boolean p_isRealCluster, String p_clusterName)
	{
		init(p_serverName, p_instanceName, p_isRealCluster, p_clusterName);
	}


	private void init(String p_serverName, String p_instanceName, boolean p_isRealCluster, String p_clusterName)
	{
		if (p_isRealCluster)
			setPathsForCluster(p_clusterName, p_serverName, p_instanceName);
		else
			setPathsForInstance(p_serverName, p_instanceName);
	}

	private void setPathsForInstance(String p_serverName, String p_instanceName)
	{
		// Server "srv1" and instance "inst1" give "/registry/instances/www/srv1/inst1/", and the
		// general path equals the instance path.
		m_pathGeneral = "/registry/instances/" + INSTANCES_TECHNOLOGY_REGISTRY + "/" + 
						p_serverName + "/" + p_instanceName + "/";
		m_pathInstance = m_pathGeneral;
	}

	private void setPathsForCluster(String p_clusterName, String p_serverName, String p_instanceName)
	{
		// Cluster "c1" gives the general path "/registry/clusters/www/c1/", while the instance
		// path keeps its per-server form.
		m_pathGeneral = "/registry/clusters/" + INSTANCES_TECHNOLOGY_REGISTRY + "/" + 
							p_clusterName + "/";
		
		m_pathInstance = "/registry/instances/" + INSTANCES_TECHNOLOGY_REGISTRY + "/" + 
				p_serverName + "/" + p_instanceName + "/";
	}

	
	public String getPathGeneral(boolean p_withSuffix)
	{
		return getPath(p_withSuffix, m_pathGeneral);
	}

	public String getPathInstance(boolean p_withSuffix)
	{
		return getPath(p_withSuffix, m_pathInstance);
	}

	private String getPath(boolean p_withSuffix, String p_path)
	{
		// Stored paths always end in "/", so the suffix is appended directly. For cluster "c1",
		// getPathGeneral(true) returns "/registry/clusters/www/c1/settings/".
		if (p_withSuffix)
			return p_path + "settings/";
		else
			return p_path;
	}
}
