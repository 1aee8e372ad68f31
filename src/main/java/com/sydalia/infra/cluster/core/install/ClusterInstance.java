/*
 * Adds one more instance named by the caller to an existing cluster on a given server, by cloning
 * the settings of a current member and running an install setup process. install takes a
 * per-cluster lock and then a per-server lock, and inside both does nothing if an instance of that
 * name already exists on the server. Otherwise it checks the cluster, builds parameters from the
 * cloned member, runs setup, then releases the instance's recovered id, copies the clone's action
 * items and uninstalls the cluster template. Two static tables give every cluster and server one
 * lock object shared by all ClusterInstance objects.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.core.server.RenameServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Hashtable;

public class ClusterInstance
{
	/**
	 * Lock objects keyed by server and by cluster, so lookups depend on DbServer and DbCluster
	 * equality; entries are added on first request and the code here never removes them.
	 */
	private static volatile Hashtable<DbServer, Object> m_lockerServers = new Hashtable<DbServer, Object>();
	private static volatile Hashtable<DbCluster, Object> m_lockerClusters = new Hashtable<DbCluster, Object>();
	
	private DbServer m_server;
	private String m_instanceName;
	private DbCluster m_cluster;
	
	public ClusterInstance(DbServer server, TechnologyCode technology, String clusterName, String instanceName) throws PssInternalException
	{
		m_server = server;
		m_instanceName = instanceName; 
		// The cluster is loaded with mandatory set to true, so construction fails for a cluster
		// that is not found instead of leaving m_cluster null.
		m_cluster = DbCluster.loadByProxyTechnologyAndName(m_server.getProxy(), technology, clusterName, true);
	}
	
	/**
	 * Looks the instance up by this server, the cluster's technology and the requested name; with
	 * mandatory false a missing instance gives null, which installLockedServer reads as "not
	 * installed yet".
	 */
	public Integer getId(boolean mandatory) throws PssInternalException
	{
		TechnologyCode technologyCode = m_cluster.getTechnologyCode();
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(m_server, technologyCode, m_instanceName, false, mandatory);
		
		if (dbInstance == null)
		{
			return null;
		}
		
		return dbInstance.getId();
	}
	
	public Integer install(Parameters override) throws PssInternalException
	{
		// The cluster lock is always taken before the server lock (see installLockedCluster), so
		// two installs into one cluster never run at once.
		Object lockerCluster = getLockerCluster(m_cluster);
		
		synchronized (lockerCluster)
		{
			return installLockedCluster(override);
		}
	}
	
	private Integer installLockedCluster(Parameters override) throws PssInternalException
	{
		Object lockerServer = getLockerServer(m_server);
		
		synchronized (lockerServer)
		{
			installLockedServer(override);
			// Read inside the server lock with mandatory true, so the id returned is the one setup
			// just created, or the one that already existed.
			return getId(true);
		}
	}
	
	/**
	 * Replays on the new instance every action item recorded for the cloned instance, each bound
	 * to the installation with the same product and type on the new instance's server, and marks
	 * each as already performed by the admin user.
	 */
	private void copyActionItems(DbInstance fromInstance) throws PssInternalException
	{
		DbInstance toInstance = DbInstance.loadById(getId(true), true);
		SetupLogger.trace("copying action items from " + fromInstance.getNiceDescription() + " to " + toInstance.getNiceDescription());
		ActionItems items = ActionItems.getAllItems();
		items = items.filter(fromInstance);
		
		for (ActionItem existingItem : items.getItems())
		{
			DbInstallation fromInstallation = existingItem.getDbActionItem().getInstallation();
			DbInstallation toInstallation = DbInstallation.loadByServerProductAndType(toInstance.getServer(), fromInstallation.getProduct(), fromInstallation.getType(), false, true);
			
			ActionItem newItem = new ActionItem(toInstallation, toInstance, ActionItemOrigin.INSTALL, null, existingItem.getResource(), existingItem.getParameters());
			newItem.add();
			int adminUserId = Users.loadUserByName("admin", true).getKey();
			newItem.performed(true, adminUserId, null, UiLanguage.DEFAULT, false, true);
		}
	}
	
	private void installLockedServer(Parameters override) throws PssInternalException
	{
		// Makes the install repeatable: a second call for the same name returns at once and
		// install still returns the existing id.
		if (getId(false) != null)
		{
			return;
		}
		
		sanityTests();
		DbInstance cloned = getInstanceToClone();
		int adminUserId = Users.loadUserByName("admin", true).getKey();
		Parameters parameters = getParameters(cloned, adminUserId);
		parameters.setParameters(override);
		
		try
		{
			// updateComplete sits in finally so the install state is closed even when setup
			// throws; the follow-up steps below run only after setup succeeds.
			ClustersInstallations.updateStart(m_cluster, m_server);
			SetupProcess.produceAndRun(parameters, null, adminUserId, false);
		}
		finally
		{
			ClustersInstallations.updateComplete(m_cluster, m_server);
		}
		
		ClusterRecoveredIdsPool.removeId(parameters, m_cluster, m_instanceName);
		copyActionItems(cloned);
		new TemplateUninstall(m_cluster).uninstall();
	}
	
	private void sanityTests() throws PssInternalException
	{
		if (ClusterType.STANDALONE.equals(m_cluster.getType()))
		{
			InfraException e = new InfraException(null, "not real cluster");
			e.setErrorNumber(17573);
			e.setParameter("instance-name", m_instanceName);
			e.setParameter("cluster-name", m_cluster.getName());
			throw e;
		}

		DbInstances dbInstances = m_cluster.getInstances(false);
		
		if (dbInstances.size() == 0)
		{
			InfraException e = new InfraException(null, "cluster is empty");
			e.setErrorNumber(17567);
			e.setParameter("instance-name", m_instanceName);
			e.setParameter("cluster-name", m_cluster.getName());
			throw e;
		}
		
		// Only the cluster's first instance is compared, so the new instance must be on the same
		// proxy as that member.
		DbInstance firstInstance = dbInstances.getFirst();
		
		if (!firstInstance.getProxy().equals(m_server.getProxy()))
		{
			InfraException e = new InfraException(null, "wrong node");
			e.setErrorNumber(17568);
			e.setParameter("instance-name", m_instanceName);
			e.setParameter("cluster-name", m_cluster.getName());
			e.setParameter("instance-node", m_server.getProxy().getAlias());
			e.setParameter("cluster-node", firstInstance.getProxy().getAlias());
			throw e;
		}
	}
	
	private Parameters getParameters(DbInstance cloned, int adminUserId) throws PssInternalException
	{
		SetupProcessTier process = SetupProcessTier.produce(cloned, adminUserId, FactorySetupMode.INSTALL);
		process.loadParameters(LoadPasswords.FULL, true);

		Parameters parameters = process.getParameters();

		// Starting from the clone's full parameters (passwords included), the instance name,
		// server references and recovered id are switched to the new instance.
		parameters.setParameter("instance-name", m_instanceName);
		parameters.setParameter("cluster-another-instance", true);
		RenameServer.updateServerParameters(parameters, cloned.getServer().getName(), m_server.getName());
		parameters.setParameter("queue-parallel-installations", true);
		TemplateUninstall.setAutomaticClientMachine(parameters);
		ClusterRecoveredIdsPool.updateParameters(parameters, m_cluster, m_instanceName);
		
		return parameters;
	}

	/**
	 * Synchronized so that two threads asking for the same cluster at once cannot each create and
	 * keep a different lock object.
	 */
	public static synchronized Object getLockerCluster(DbCluster cluster) throws PssInternalException
	{
		Object ret;
		ret = m_lockerClusters.get(cluster);

		if (ret == null)
		{
			ret = new Object();
			m_lockerClusters.put(cluster, ret);
		}

		return ret;
	}

	public static synchronized Object getLockerServer(DbServer server) throws PssInternalException
	{
		Object ret;

		ret = m_lockerServers.get(server);

		if (ret == null)
		{
			ret = new Object();
			m_lockerServers.put(server, ret);
		}

		return ret;
	}

	/**
	 * Prefers the first member whose name is not the cluster name plus "_TEMPLATE"; if every
	 * member is the template, the last one is used. For cluster "C" with [C_TEMPLATE, node1] it
	 * returns node1, with [C_TEMPLATE] alone it returns C_TEMPLATE; sanityTests has already
	 * rejected an empty cluster.
	 */
	private DbInstance getInstanceToClone() throws PssInternalException
	{
		DbInstance lastInstance = null;
		String templateName = m_cluster.getName() + "_TEMPLATE";
		
		for (DbInstance dbInstance : m_cluster.getInstances(false))
		{
			lastInstance = dbInstance;
			if (dbInstance.getName().equals(templateName))
				continue;
			return dbInstance; 
		}
		
		return lastInstance;
	}
}
