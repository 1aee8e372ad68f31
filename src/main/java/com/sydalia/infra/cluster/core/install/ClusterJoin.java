/*
 * Turns a list of standalone instances on one proxy into a cluster. invoke runs the steps in a
 * fixed order: load the instances from their proxy ids, validate them, record them in a recovered
 * ids pool, install the cluster (or reuse the pending items of an existing one), give the
 * cluster's first instance the app tiers and registry settings of the first joined instance, then
 * uninstall every original instance. The uninstall action items are made dependent on the
 * cluster's install items, and the two sets are returned together. Many steps treat
 * m_instances.getFirst() as the reference instance, so loadInstances must run before anything
 * else.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbSpecificDependency;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.core.registry.RegistrySettings;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.j2ee.setup.components.types.vendors.FactoryJ2eeVendor;
import com.sydalia.j2ee.setup.components.types.vendors.J2eeVendor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.installers.WebRegistry;

import java.util.LinkedList;

public class ClusterJoin
{
	private DbProxy m_dbProxy;
	private boolean m_upgradeMode;
	/**
	 * Instance ids as known on the proxy; their order sets which instance is first, and so which
	 * one supplies parameters, app tiers and registry settings.
	 */
	private LinkedList<Integer> m_instancesIdsOnProxy;
	private String m_clusterName;
	private String m_cdPath;
	
	/**
	 * Null until loadInstances fills it at the start of invoke.
	 */
	private DbInstances m_instances;

	public ClusterJoin(DbProxy dbProxy,
					   boolean upgradeMode,
					   LinkedList<Integer> instancesIdsOnProxy,
					   String clusterName,
					   String cdPath) throws PssInternalException
	{
		m_dbProxy = dbProxy;
		m_upgradeMode = upgradeMode;
		m_instancesIdsOnProxy = instancesIdsOnProxy;
		m_clusterName = clusterName;
		m_cdPath = cdPath;
	}
	
	public ActionItems invoke() throws PssInternalException
	{
		loadInstances();
		sanityCheck();
		createRecoveredIdPool();
		ActionItems clusterItems = installCluster();
		// The cluster is reloaded after installCluster so its first instance, the one created or
		// already present, receives the copied app tiers and registry settings.
		DbInstance clusterInstance = getCluster(true).getInstances(false).getFirst();
		assignAppTiers(clusterInstance);
		copyRegistry(clusterInstance);
		// Uninstalls run last, after the cluster items exist, because each uninstall item gets a
		// dependency on those items.
		ActionItems instancesItems = uninstallInstances(clusterItems);
		ActionItems allItems = new ActionItems();
		allItems.add(instancesItems);
		allItems.add(clusterItems);
		return allItems;
	}

	private ActionItems uninstallInstances(ActionItems clusterItems) throws PssInternalException
	{
		ActionItems instancesItems = new ActionItems();
		
		for (DbInstance dbInstance : m_instances)
		{
			instancesItems.add(uninstallInstance(clusterItems, dbInstance));
		}
		
		return instancesItems;
	}

	/**
	 * Builds an uninstall process for the instance as the admin user, turns off historical data,
	 * passes the CD path when one was given, then runs a new process from those parameters and
	 * links its action items to the cluster items.
	 */
	private ActionItems uninstallInstance(ActionItems clusterItems, DbInstance instance) throws PssInternalException
	{
		int adminUserId = Users.loadUserByName("admin", true).getKey();
		SetupProcess process = SetupProcessTier.produce(instance, adminUserId, FactorySetupMode.UNINSTALL);
		Parameters parameters = process.getParameters();
		parameters.setParameter("show-historical-data", false);
		
		if (m_cdPath != null)
		{
			parameters.setParameter("installation-cd-path", m_cdPath);
		}
		
		process = SetupProcess.produceAndRun(parameters, null, adminUserId, false);
		ActionItems uninstallItems = process.getActionItems();
		addSpecificDependency(uninstallItems, clusterItems);
		return uninstallItems;
	}

	/**
	 * Adds one dependency record for every pair of cluster item and uninstall item, so 3 cluster
	 * items and 2 uninstall items give 6 records.
	 */
	private void addSpecificDependency(ActionItems uninstallItems, ActionItems clusterItems) throws PssInternalException
	{
		for (ActionItem clusterItem : clusterItems.getItems())
		{
			for (ActionItem uninstallItem : uninstallItems.getItems())
			{
				DbSpecificDependency dependency = new DbSpecificDependency(clusterItem.getId(), uninstallItem.getId(), true);
				dependency.add();
			}
		}	
	}

	private void copyRegistry(DbInstance clusterInstance) throws PssInternalException
	{
		// Registry settings come only from the first joined instance; settings of the other
		// instances are not copied.
		RegistrySettings settings = new RegistrySettings(m_instances.getFirst());
		settings.saveToRegistry(clusterInstance);
	}

	private void assignAppTiers(DbInstance clusterInstance) throws PssInternalException
	{
		DbAppTiers apptiers = m_instances.getFirst().getAppTiers().getApptiers();
		
		for (DbAppTier dbAppTier : apptiers)
		{
			new EntityInstanceTier(clusterInstance, dbAppTier).add(true);
		}
	}

	/**
	 * The pool's existing content is loaded before the joined instances are added and saved. When
	 * real names are in use, each instance is stored with the name read from the registry.
	 */
	private void createRecoveredIdPool() throws PssInternalException
	{
		ClusterRecoveredIdsPool pool = new ClusterRecoveredIdsPool(m_clusterName, m_instances.getFirst().getTechnologyCode(), m_dbProxy);
		pool.loadExisting();
		boolean realNames = isUsingRealNames();
		
		for (DbInstance dbInstance : m_instances)
		{
			if (realNames)
			{
				pool.addInstance(dbInstance, getInstanceRealName(dbInstance));
			}
			else
			{
				pool.addInstance(dbInstance);
			}
		}
		
		pool.save();
	}

	private DbCluster getCluster(boolean mandatory) throws PssInternalException
	{
		return DbCluster.loadByProxyTechnologyAndName(m_dbProxy, m_instances.getFirst().getTechnologyCode(), m_clusterName, false);
	}

	/**
	 * An existing cluster that already has instances is not installed again; its pending action
	 * items are returned instead, so a repeated join still has items to hang the uninstall
	 * dependencies on.
	 */
	private ActionItems installCluster() throws PssInternalException
	{
		DbCluster dbCluster = getCluster(false);
		
		if ((dbCluster != null) &&
			(dbCluster.getInstances(false).size() > 0))
		{
			return getExistingClusterActionItems(dbCluster);
		}
		else
		{
			int adminUserId = Users.loadUserByName("admin", true).getKey();
			Parameters parameters = getParameters(adminUserId);
			SetupProcess process = SetupProcess.produceAndRun(parameters, null, adminUserId, false);
			return process.getActionItems();
		}
	}

	private ActionItems getExistingClusterActionItems(DbCluster dbCluster) throws PssInternalException
	{
		ActionItems existing = new ActionItems();
		ActionItems items = ActionItems.getPendingItems();
		
		// getInstances is called with true here, unlike the false used elsewhere, and the pending
		// items are filtered separately for each instance.
		for (DbInstance dbInstance : dbCluster.getInstances(true))
		{
			existing.add(items.filter(dbInstance), true);
		}
		
		return existing;
	}

	/**
	 * Starts from the first instance's full install parameters, drops its instance and cluster
	 * names, and marks the setup as a cluster join identified by the cluster name.
	 */
	private Parameters getParameters(int adminUserId) throws PssInternalException
	{
		SetupProcessTier process = SetupProcessTier.produce(m_instances.getFirst(), adminUserId, FactorySetupMode.INSTALL);
		process.loadParameters(LoadPasswords.FULL, true);

		Parameters parameters = process.getParameters();

		parameters.removeParameter("instance-name");
		parameters.removeParameter("cluster-name");
		parameters.setParameter("is-cluster", true);
		parameters.setParameter("cluster-join", true);
		parameters.setParameter("instance-identifier", m_clusterName);
		
		if (m_cdPath != null)
		{
			parameters.setParameter("installation-cd-path", m_cdPath);
		}
		
		return parameters;
	}

	/**
	 * All checks run before anything is installed, and each throws an InfraException on its first
	 * failure, so a rejected join changes nothing.
	 */
	private void sanityCheck() throws PssInternalException
	{
		checkServersVersions();
		checkServersFolder();
		checkInstancesTechnology();
		checkInstancesStandalone();
		checkInstancesTypeAndApplication();
		checkInstanceRealName();
	}
		
	/**
	 * Reads every real name only to fail early; the values are read again in
	 * createRecoveredIdPool.
	 */
	private void checkInstanceRealName() throws PssInternalException
	{
		if (!isUsingRealNames())
		{
			return;
		}
		
		for (DbInstance dbInstance : m_instances)
		{
			getInstanceRealName(dbInstance);
		}
	}

	/**
	 * Any failure reading the registry, whatever its type, is rethrown as an InfraException that
	 * names the instance and its server.
	 */
	private String getInstanceRealName(DbInstance dbInstance) throws PssInternalException
	{
		String registryPath = getInstanceRealNameRegistryPath(dbInstance);
		
		try
		{
			return QuickRegistry.getValue(registryPath, m_dbProxy);
		}
		catch (Exception e)
		{
			InfraException infraException = new InfraException(e, "cannot get real name");
			infraException.setErrorNumber(17730);
			infraException.setParameter("instance-name", dbInstance.getName());
			infraException.setParameter("server-name", dbInstance.getServer().getName());
			throw infraException;
		}
	}

	/**
	 * For a web instance "site1" on server "srv" this builds
	 * "/registry/instances/www/srv/site1/settings/real-instance-name"; every other technology uses
	 * "j2ee" in place of "www".
	 */
	public static String getInstanceRealNameRegistryPath(DbInstance dbInstance) throws PssInternalException
	{
		return "/registry/instances/" + getInstancesRegistryTechnology(dbInstance) + "/" + dbInstance.getServer().getName() + "/" + dbInstance.getName() + "/settings/real-instance-name";
	}
	
	private static String getInstancesRegistryTechnology(DbInstance dbInstance) throws PssInternalException
	{
		if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(dbInstance.getTechnologyCode()))
		{
			return "www";
		}
		
		return "j2ee";
	}

	/**
	 * Upgrade mode never uses real names; web instances always do; for other technologies the
	 * vendor chosen by the first instance's registry type decides.
	 */
	private boolean isUsingRealNames() throws PssInternalException
	{
		if (m_upgradeMode)
		{
			return false;
		}
		
		DbInstance first = m_instances.getFirst();
		
		if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(first.getTechnologyCode()))
		{
			return true;
		}
		
		String type = getInstanceType(first);
		J2eeVendor vendor = new FactoryJ2eeVendor().produceByType(type);
		return vendor.isClusterUniqueIdentifiers();
	}

	/**
	 * Every instance must allow cluster auto-install, and every instance must have the same
	 * technology as the first one.
	 */
	private void checkInstancesTechnology() throws PssInternalException
	{
		DbInstance first = null;
		
		for (DbInstance dbInstance : m_instances)
		{
			if (!dbInstance.getTechnologyCode().isClusterAutoInstall())
			{
				InfraException e = new InfraException(17718, "technology not supported");
				e.setParameter("technology", dbInstance.getTechnologyCode());
				throw e;
			}
			
			if (first == null)
			{
				first = dbInstance;
			}
			else
			{
				if (!first.getTechnologyCode().equals(dbInstance.getTechnologyCode()))
				{
					InfraException e = new InfraException(17716, "instances must have same technology");
					e.setParameter("instance1-name", first.getName());
					e.setParameter("server1-name", first.getServer().getName());
					e.setParameter("instance2-name", dbInstance.getName());
					e.setParameter("server2-name", dbInstance.getServer().getName());
					throw e;
				}
			}
		}
	}
	
	private void checkInstancesStandalone() throws PssInternalException
	{
		for (DbInstance dbInstance : m_instances)
		{
			// Each instance's current cluster must be of the standalone type, so an instance
			// already in a real cluster cannot be joined again.
			if (!ClusterType.STANDALONE.equals(dbInstance.getCluster().getType()))
			{
				InfraException e = new InfraException(17715, "instance cannot be part of cluster");
				e.setParameter("instance-name", dbInstance.getName());
				e.setParameter("server-name", dbInstance.getServer().getName());
				throw e;
			}
		}
	}

	/**
	 * Compares every instance with the first one, not with its neighbour; the application check
	 * applies only when the first instance is a web instance.
	 */
	private void checkInstancesTypeAndApplication() throws PssInternalException
	{
		DbInstance first = null;
		
		for (DbInstance dbInstance : m_instances)
		{
			if (first == null)
			{
				first = dbInstance;
			}
			else
			{
				checkInstancesType(first, dbInstance);
				
				if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(first.getTechnologyCode()))
				{
					checkInstancesApplications(first, dbInstance);
				}
			}
		}
	}

	private void checkInstancesApplications(DbInstance instance1, DbInstance instance2) throws PssInternalException
	{
		String application1 = getInstanceApplication(instance1);
		String application2 = getInstanceApplication(instance2);
		
		if (!application1.equals(application2))
		{
			InfraException e = new InfraException(17719, "instances must have same application");
			e.setParameter("instance1-name", instance1.getName());
			e.setParameter("server1-name", instance1.getServer().getName());
			e.setParameter("application1", application1);
			e.setParameter("instance2-name", instance2.getName());
			e.setParameter("server2-name", instance2.getServer().getName());
			e.setParameter("application2", application2);
			throw e;
		}
	}
	
	private String getInstanceApplication(DbInstance instance) throws PssInternalException
	{
		WebRegistry registry = new WebRegistry(instance);
		String path = registry.getPathGeneral(true) + "general/application";
		return QuickRegistry.getValue(path, m_dbProxy);
	}

	private void checkInstancesType(DbInstance instance1, DbInstance instance2) throws PssInternalException
	{
		String type1 = getInstanceType(instance1);
		String type2 = getInstanceType(instance2);
		
		if (!type1.equals(type2))
		{
			InfraException e = new InfraException(17717, "instances must have same type");
			e.setParameter("instance1-name", instance1.getName());
			e.setParameter("server1-name", instance1.getServer().getName());
			e.setParameter("type1", type1);
			e.setParameter("instance2-name", instance2.getName());
			e.setParameter("server2-name", instance2.getServer().getName());
			e.setParameter("type2", type2);
			throw e;
		}
	}
	
	private String getInstanceType(DbInstance instance) throws PssInternalException
	{
		String path = getInstanceTypeRegistryPath(instance);
		return QuickRegistry.getValue(path, m_dbProxy);
	}
	
	/**
	 * Web instances keep their type under the general web-server-type key; other technologies keep
	 * it under the app_server_vendor key of the J2EE instance path.
	 */
	private String getInstanceTypeRegistryPath(DbInstance instance) throws PssInternalException
	{
		if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(instance.getTechnologyCode()))
		{
			WebRegistry registry = new WebRegistry(instance);
			return registry.getPathGeneral(true) + "general/web-server-type";
		}
		else
		{
			String prefix = SetupProcessTierJ2ee.getInstanceRegistryPath(instance);
			return prefix + "app_server_vendor";
		}
	}

	/**
	 * All servers must share the installation folder of the first instance's server; folder
	 * strings are compared exactly.
	 */
	private void checkServersFolder() throws PssInternalException
	{
		DbServer first = null;
		
		for (DbInstance dbInstance : m_instances)
		{
			DbServer currentServer = dbInstance.getServer();
			
			if (first == null)
			{
				first = currentServer;
			}
			else
			{
				if (!first.getInstallationFolder().equals(currentServer.getInstallationFolder()))
				{
					InfraException e = new InfraException(17714, "server version too low");
					e.setParameter("server1", first.getName());
					e.setParameter("server1-folder", first.getInstallationFolder());
					e.setParameter("server2", currentServer.getName());
					e.setParameter("server2-folder", currentServer.getInstallationFolder());
					throw e;
				}
			}
		}
	}

	/**
	 * The proxy's installed server and every instance's server are checked against the main server
	 * version.
	 */
	private void checkServersVersions() throws PssInternalException
	{
		ServersVersions versions = UpdatesCache.getServersVersions(false);
		UpdateVersion mainVersion = versions.getMainServerVersion();
		DbServer proxy = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(m_dbProxy);
		checkServerVersion(versions, mainVersion, proxy);
		
		for (DbInstance dbInstance : m_instances)
		{
			checkServerVersion(versions, mainVersion, dbInstance.getServer());
		}
	}
	
	private void checkServerVersion(ServersVersions versions, UpdateVersion mainVersion, DbServer server) throws PssInternalException
	{
		UpdateVersion serverVersion = versions.getServerVersion(server);
		
		// Only an exact match passes, so a server with a version higher than the main version is
		// rejected as well.
		if (serverVersion.equals(mainVersion))
		{
			return;
		}
		
		InfraException e = new InfraException(17713, "server version too low");
		e.setParameter("server", server.getName());
		e.setParameter("server-version", serverVersion.toString());
		e.setParameter("main-version", mainVersion.toString());
		throw e;
	}

	private void loadInstances() throws PssInternalException
	{
		m_instances = new DbInstances();
		
		for (Integer idOnProxy : m_instancesIdsOnProxy)
		{
			// Each id is translated on the proxy with mandatory set to true, so an unknown id
			// stops the join here; list order follows m_instancesIdsOnProxy.
			DbInstance dbInstance = DbInstance.loadByProxyAndTranslatedId(m_dbProxy, idOnProxy, true);
			m_instances.add(dbInstance);
		}
	}
}
