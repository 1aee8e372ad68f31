/*
 * Picks and checks the name of the cluster record that an instance will join, built from the
 * server name and the instance identifier. Settings come either from a tier setup process's
 * parameters or from the second constructor, which treats the target as a real cluster and refuses
 * to share a name that already has instances. getClusterName tries candidate names through
 * isClusterNameOk. That check loads any existing cluster with the same proxy, technology and name,
 * then decides from its type, its instance count and the another-instance flag whether the name
 * may be used.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class ClusterName
{
	private DbProxy			m_proxy;
	private TechnologyCode	m_technologyCode;
	private String				m_instanceServerName;
	private String				m_instanceName;
	private boolean			m_isCluster;
	private boolean			m_anotherClusterInstance;

	public ClusterName(SetupProcess setupProcess) throws PssInternalException
	{
		// The cast needs a SetupProcessTier; any other SetupProcess subtype fails here with
		// ClassCastException.
		SetupProcessTier process = (SetupProcessTier)setupProcess;

		Parameters parameters = process.getParameters();

		m_isCluster = parameters.getParameterValueAsBoolean("is-cluster",true);
		m_instanceServerName = parameters.getParameterValue("collector-server-machine-name",true);
		m_instanceName = parameters.getParameterValue("instance-identifier",true);
		m_anotherClusterInstance = parameters.getParameterValueAsBooleanWithDefault("cluster-another-instance",false);

		m_proxy = process.getProxy();

		m_technologyCode = process.getInstanceTechnology();
	}

	public ClusterName(DbProxy proxy,TechnologyCode technology,String instanceName,String serverName)
	{
		m_proxy = proxy;

		m_technologyCode = technology;
		m_instanceName = instanceName;
		m_instanceServerName = serverName;
		m_isCluster = true;
		m_anotherClusterInstance = false;
	}

	public boolean isCluster()
	{
		return m_isCluster;
	}

	/**
	 * Tries "server_instance", then "server_instance_1", "server_instance_2" and so on, stopping
	 * at the first name that passes; with server "srv" and instance "db", it returns "srv_db_2"
	 * when the first two names are taken.
	 */
	public String getClusterName() throws PssInternalException
	{
		int i=0;
		String clusterName = m_instanceServerName + "_" + m_instanceName;

		while(! isClusterNameOk(clusterName,false))
		{
			i++;
			clusterName = m_instanceServerName + "_" + m_instanceName + "_" + i;
		}
		return clusterName;
	}

	public boolean isClusterNameOk(String clusterName,boolean throwException) throws PssInternalException
	{
		// Only real clusters go through ClusterManager's name check, and that check runs before
		// the database lookup.
		if (m_isCluster)
			ClusterManager.validateClusterName(clusterName);

		if (! isClusterTypeOk(clusterName,throwException))
			return false;

		return true;
	}

	private boolean isClusterTypeOk(String clusterName,boolean throwException) throws PssInternalException
	{
		DbCluster dbCluster = DbCluster.loadByProxyTechnologyAndName(m_proxy,m_technologyCode,clusterName,false);

		// A name with no cluster record, or with a record that has no instances, can be used in
		// either mode.
		if (dbCluster == null)
			return true;

		if (dbCluster.getInstances(true).size() == 0)
			return true;

		// A non-cluster install never reuses a name that already has instances; it fails with
		// error 17572 when throwing is requested.
		if (m_isCluster)
			return isClusterTypeOkForRealCluster(dbCluster,throwException,clusterName);
		else
		{
			if (! throwException)
				return false;

			InfraException e = new InfraException(null,"interal cluster name in use");
			e.setErrorNumber(17572);
			e.setParameter("cluster-name",clusterName);
			throw e;
		}
	}

	private boolean isClusterTypeOkForRealCluster(DbCluster dbCluster,boolean throwException,String clusterName) throws PssInternalException
	{
		// Joining a real cluster is refused when the existing one is standalone (17570). Otherwise
		// it is allowed only when the cluster-another-instance parameter asked to add another
		// instance (17738).
		if (ClusterType.STANDALONE.equals(dbCluster.getType()))
		{
			if (! throwException)
				return false;

			InfraException e = new InfraException(null,"cluster is defined as standalone");
			e.setErrorNumber(17570);
			e.setParameter("cluster-name",clusterName);
			throw e;
		}

		if (! m_anotherClusterInstance)
		{
			if (! throwException)
				return false;

			InfraException e = new InfraException(null,"cluster in use");
			e.setErrorNumber(17738);
			e.setParameter("cluster-name",clusterName);
			throw e;
		}

		return true;
	}
}
