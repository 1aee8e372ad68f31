package com.sydalia.infra.tree.core;

import com.sydalia.infra.cluster.core.CalculationData;
import com.sydalia.infra.cluster.core.servers.ClusterServers;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * Tree object for one cluster, built from the first of its instances and holding all its
 * instances. The key is the CLUSTER_ID additional parameter of the instances. The environment
 * links are those of all the instances; action items are those of the cluster servers and of the
 * instances.
 */
public class I3Cluster implements InterfaceTreeObject
{
	public final static String CLUSTER_ID = "CLUSTER_ID";
	public final static String CLUSTER_NAME = "CLUSTER_NAME";
	public final static String CLUSTER_TYPE = "CLUSTER_TYPE";
	public final static String INSTANCES = "INSTANCES";

	private int m_key;
	private String m_name;
	private String m_type;
	private TechnologyCode m_technology;
	private String m_proxyId;
	private String m_proxyName;
	private UiLanguage m_uiLanguage;
	private ClusterServers m_clusterServers;
	private I3Instances m_instances = new I3Instances();
	private EnvironmentsLinks m_environmentLinks = new EnvironmentsLinks();

	public I3Cluster(CalculationData data, I3Instance instance, UiLanguage uiLanguage) throws PssInternalException
	{
		m_key = getKey(instance);
		DbCluster dbCluster = DbCluster.loadById(m_key, true);
		m_name = dbCluster.getName();
		m_type = dbCluster.getType();
		m_technology = instance.getTechnology();
		m_proxyId = Integer.toString(instance.getProxyId());
		m_proxyName = instance.getProxyName();
		m_uiLanguage = uiLanguage;
		m_clusterServers = new ClusterServers(dbCluster, data);
	}

	/**
	 * The cluster id kept in the instance's additional parameters.
	 */
	public static int getKey(I3Instance instance) throws PssInternalException
	{
		return Integer.parseInt(instance.getAddtionalParameters(true).getParameterValue(CLUSTER_ID, true));
	}

	public int getKey()
	{
		return m_key;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * Links already held (same environment and tier) are not added again.
	 */
	public void addInstance(I3Instance instance)
	{
		m_instances.add(instance);
		for (EnvironmentLink link : instance.getEnvironmentLinks())
		{
			if (!m_environmentLinks.contains(link))
				m_environmentLinks.add(link);
		}
	}

	public I3Instances getInstances()
	{
		return m_instances;
	}

	public boolean hasActionItems() throws PssInternalException
	{
		if (m_clusterServers.hasActionItems())
			return true;
		for (I3Instance instance : m_instances)
		{
			if (instance.hasActionItems())
				return true;
		}
		return false;
	}

	@Override
	public TechnologyCode getTechnology() throws PssInternalException
	{
		return m_technology;
	}

	@Override
	public EnvironmentsLinks getEnvironmentLinks()
	{
		return m_environmentLinks;
	}

	@Override
	public String getProxyName()
	{
		return m_proxyName;
	}

	/**
	 * INSTANCES lists the instance ids comma separated, like the other list fields.
	 */
	@Override
	public Parameters getParameters(Object configuration) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(CLUSTER_ID, m_key);
		parameters.setParameter(CLUSTER_NAME, m_name);
		parameters.setParameter(CLUSTER_TYPE, m_type);
		parameters.setParameter(I3Instance.TECHNOLOGY_CODE, m_technology);
		parameters.setParameter(I3Instance.TECHNOLOGY_NAME, m_technology.getResourceText(m_uiLanguage));
		parameters.setParameter(I3Instance.PROXY_ID, m_proxyId);
		parameters.setParameter(I3Instance.PROXY_NAME, m_proxyName);
		parameters.setParameter(I3Instance.ENVIRONMENT_LINKS, m_environmentLinks.getDisplayEnvironmentLinks());
		parameters.setParameter(I3Instance.APPTIERS_IDS, m_environmentLinks.getApptiersIds());
		parameters.setParameter(I3Instance.ENVIRONMENTS_IDS, m_environmentLinks.getEnvironmentsIds());
		StringBuffer instancesIds = new StringBuffer();
		for (I3Instance instance : m_instances)
		{
			if (instancesIds.length() > 0)
				instancesIds.append(",");
			instancesIds.append(instance.getId());
		}
		parameters.setParameter(INSTANCES, instancesIds.toString());
		parameters.setParameter(I3Instance.ACTION_ITEMS, hasActionItems() ? I3Instance.ACTION_ITEMS_NOT_MANDATORY : I3Instance.ACTION_ITEMS_EMPTY);
		return parameters;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof I3Cluster))
			return false;
		return m_key == ((I3Cluster)other).m_key;
	}

	@Override
	public int hashCode()
	{
		return m_key;
	}

	@Override
	public String toString()
	{
		return m_technology + " cluster " + m_key + ":" + m_name;
	}
}
