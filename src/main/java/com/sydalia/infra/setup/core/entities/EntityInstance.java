/*
 * Builds, saves and removes a monitored instance record on a server, together with its application
 * and tier links, SLA, install recommendations and other rows tied to it. A caller builds the
 * object from a name, technology, server and environment/tier name pairs, may set the cluster,
 * ids, vendor, application code and SLA threshold, and then calls add. add runs under a class-wide
 * lock on the main thread: it reuses or creates the row, picks a per-proxy id and attaches each
 * tier, creating missing environments and tiers. remove deletes the dependent rows before the
 * instance itself, and the static check rejects ids that are gone, unmonitored or pending
 * uninstall.
 */
package com.sydalia.infra.setup.core.entities;

import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbDowntimeCalendar;
import com.sydalia.infra.db.DbDowntimeRule;
import com.sydalia.infra.db.DbDowntimeRules;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallRecommends;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.setup.components.installers.instance.InstallerRemovalStateActionItem;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.virtualization.core.InformDelayedServers;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * all actions related to instance 
 *
 */
public class EntityInstance {
	public final static String DEFAULT_ENVIRONMENT = "Default";
	/**
	 * Static, so one lock is shared by every EntityInstance and concurrent add calls from
	 * different objects run one at a time.
	 */
	private static volatile Object m_locker = new Object();
	private String m_name;
	private TechnologyCode m_technology;
	private DbServer m_server;
	/**
	 * Parallel to m_tiersNames: entry i here is the environment for tier i there, and
	 * addInstanceApptiers pairs them by index, so both lists must always grow together.
	 */
	private LinkedList<String> m_applicationsNames = new LinkedList<String>();
	private LinkedList<String> m_tiersNames = new LinkedList<String>();
	private String m_applicationCode;
	private String m_vendor;
	/**
	 * Null means unset; getIdInProxy prefers this over m_allocatedInstanceId.
	 */
	private Integer m_recoveredInstanceId;
	private Integer m_availabilitySlaThreshold;
	private Integer m_allocatedInstanceId;
	private DbCluster m_cluster;
	/**
	 * When left null, deleteTargetInstanceRecommend matches recommendations on m_name instead.
	 */
	private String m_recommendInstanceName = null;
	
	public EntityInstance (String instanceName, TechnologyCode technologyCode, DbServer instanceServer, String environmentName, String tierName) throws PssInternalException {
		m_name = instanceName;
		m_technology = technologyCode;
		m_server = instanceServer;
		// The pair is kept only when both names are non-null; otherwise the lists stay empty and
		// add links no tier.
		if (tierName != null && environmentName != null) {
			m_applicationsNames.add(environmentName);
			m_tiersNames.add(tierName);
		}
	}
	
	public EntityInstance (String instanceName, TechnologyCode technologyCode, DbServer instanceServer, DbAppTier dbAppTier) throws PssInternalException {
		this (instanceName, technologyCode, instanceServer, dbAppTier.getEnvironment().getName(), dbAppTier.getName());
	}
	
	/**
	 * The first app tier goes through the delegating constructor, so the loop skips it and appends
	 * the rest; tiers A, B, C give three pairs with no second copy of A.
	 */
	public EntityInstance (DbInstance dbInstance) throws PssInternalException {
		this (dbInstance.getName(), dbInstance.getTechnologyCode(), dbInstance.getServer(),
				dbInstance.getAppTiers().getFirstAppTier().getEnvironment().getName(),
				dbInstance.getAppTiers().getFirstAppTier().getName());
		boolean first = true;
		for (DbInstanceAppTier dbInstanceAppTier : dbInstance.getAppTiers()) { 
			if (first) {
				first = false;
				continue;
			}
			DbAppTier dbAppTier = dbInstanceAppTier.getAppTier();
			setAdditionalAppTier (dbAppTier.getName(), dbAppTier.getEnvironment().getName());
		}
		
	}
	
	/**
	 * Skips any tier whose environment name is already listed, so each environment appears at most
	 * once through this method; with "Sales" listed, tiers Sales/web and HR/db add only HR/db.
	 */
	public void setAdditionalAppTiers (DbAppTiers dbAppTiers) throws PssInternalException {
		for (DbAppTier dbAppTier : dbAppTiers) { 
			if (m_applicationsNames.contains(dbAppTier.getEnvironment().getName())) {
				continue;
			}
			m_applicationsNames.add(dbAppTier.getEnvironment().getName());
			m_tiersNames.add(dbAppTier.getName());
		}
	}
	
	public void setCluster (DbCluster cluster) {
		m_cluster = cluster;
	}
	
	/**
	 * Appends with no duplicate check, unlike setAdditionalAppTiers.
	 */
	public void setAdditionalAppTier (String apptierName, String environmentName) {
		m_applicationsNames.add(environmentName);
		m_tiersNames.add(apptierName);
	}
	
	public void setRecoveredInstanceId (int recoveredInstanceId) {
		m_recoveredInstanceId = new Integer(recoveredInstanceId);
	}
	
	public void setAllocatedInstanceId (int allocatedInstanceId) {
		m_allocatedInstanceId = new Integer(allocatedInstanceId);
	}
	
	public void setAvailabilitySlaThreshold (int availabilitySlaThreshold) {
		m_availabilitySlaThreshold = availabilitySlaThreshold;
	}
	
	public void setInstanceVendor (String instanceVendor) {
		m_vendor = instanceVendor;
	}

	public void setApplicationCode (String applicationCode) {
		m_applicationCode = applicationCode;
	}

	public DbInstance add () throws PssInternalException {
		synchronized (m_locker) {
			return addLocked ();
		}
	}
	
	/**
	 * Does the work of add while the caller holds m_locker; returns the saved row.
	 */
	private DbInstance addLocked () throws PssInternalException {
		MainThread.verifyMainThread();
		// Runs before any write, so a proxy mismatch fails with nothing changed.
		verifyApplications();
		// Looks up an existing row (unmonitored included, not mandatory) so adding the same
		// server, technology and name again updates that row rather than creating a second one.
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName (m_server, m_technology, m_name, true, false);
		if (dbInstance == null) {
			dbInstance = new DbInstance();
		}
		// These defaults overwrite the values of a reused row.
		dbInstance.setCriticality (20);
		dbInstance.setFreeText1 ("");
		dbInstance.setFreeText2 ("");
		dbInstance.setFreeText3 ("");
		dbInstance.setFreeText4 ("");
		dbInstance.setName (m_name);
		dbInstance.setServer (m_server);
		dbInstance.setTechnologyCode (m_technology);
		dbInstance.setApplicationCode (m_applicationCode);
		dbInstance.setEnabled (true);
		dbInstance.setMonitored (true);
		dbInstance.setCluster (m_cluster);
		// The instance always takes its proxy from its server.
		dbInstance.setProxy (m_server.getProxy());
		if (m_vendor != null) {
			dbInstance.setVendor (m_vendor);
		}
		// Adding an instance also marks its server as monitored and saves the server.
		m_server.setMonitored(true);
		m_server.update();
		
		// The translated id must be known first, since realDelete is run for the proxy, that id
		// and this row's id before the id is stored and the row saved.
		int translation = getIdInProxy ();
		DbInstance.realDelete(m_server.getProxy(), translation, dbInstance.getId());
		dbInstance.setTranslatedId (translation);
		dbInstance.addOrUpdate ();
		// The SLA row is written only when a threshold was set.
		if (m_availabilitySlaThreshold != null) {
			setSla (dbInstance);
		}
		// Runs after addOrUpdate so the instance row exists when the tier links are made.
		addInstanceApptiers(dbInstance);
		
		deleteTargetInstanceRecommend();
		
		return dbInstance;
	}
	
	/**
	 * Names of unknown environments are only checked for validity here, since getDbAppTier creates
	 * them later; an existing environment must sit on the server's proxy, else an InfraException
	 * naming both node aliases is thrown.
	 */
	private void verifyApplications () throws PssInternalException {
		DbEnvironment dbEnvironment;
		for (String application : m_applicationsNames) {
			dbEnvironment = DbEnvironment.loadByName (application, false);
			if (dbEnvironment == null) {
				EntityApplication.validateName (application);
			}
			else {
				if (!dbEnvironment.getProxy().equals(m_server.getProxy())) {
					String message = "instance is part of node " + m_server.getProxy().getAlias() + " cannot be part of application " + dbEnvironment.getName() + " which is part of node " + dbEnvironment.getProxy().getAlias();
					throw new InfraException (null, message);
				}
			}
		}
	}
	
	/**
	 * Deletes recommendations on this proxy, technology and server that target the instance's
	 * recommend name, or m_name when that is null.
	 */
	private void deleteTargetInstanceRecommend() throws PssInternalException {
		String instanceName = m_recommendInstanceName;
		if (instanceName == null) instanceName = m_name;
		DbInstallRecommends dbInstallRecommends = DbInstallRecommends.loadByProxyTechnologyServerAndName(m_server.getProxy(), m_technology, m_server.getName(), instanceName);
		for (DbInstallRecommend dbInstallRecommend : dbInstallRecommends) {
			dbInstallRecommend.delete();
		}
	}
	
	/**
	 * Tries, in order, the recovered id, the allocated id, the translation already stored for this
	 * proxy, name, server and technology, and a new key; with the first two unset and a stored
	 * translation of 42, it returns 42.
	 */
	private int getIdInProxy () throws PssInternalException {
		if (m_recoveredInstanceId != null) return m_recoveredInstanceId.intValue();
		if (m_allocatedInstanceId != null) return m_allocatedInstanceId.intValue();
		Integer recovered = DbInstance.getTranslation (m_server.getProxy(), m_name, m_server.getName(), m_technology, false);
		if (recovered != null) return recovered.intValue();
		return DatabaseObjectKeyInteger.getNewId ();
	}

	/**
	 * Relies on both name lists having the same size.
	 */
	private void addInstanceApptiers (DbInstance dbInstance) throws PssInternalException {
		for (int index = 0; index < m_applicationsNames.size(); index++) {
			addInstanceApptier (dbInstance, m_applicationsNames.get(index), m_tiersNames.get(index));
		}
	}
	
	private void addInstanceApptier (DbInstance dbInstance, String environmentName, String apptierName) throws PssInternalException {
		DbAppTier dbAppTier = getDbAppTier(dbInstance.getProxy(), environmentName, apptierName);
		EntityInstanceTier entityInstanceTier = new EntityInstanceTier (dbInstance, dbAppTier);
		entityInstanceTier.add (true);
	}
	
	/**
	 * Creates the environment on the given proxy if no environment of that name exists, then
	 * creates the tier with this instance's technology and application code if that environment
	 * lacks it.
	 */
	private DbAppTier getDbAppTier (DbProxy dbProxy, String environmentName,
			String apptierName) throws PssInternalException {
		EntityTier entityTier;
		DbAppTier dbAppTier;
		DbEnvironment dbEnvironment = DbEnvironment.loadByName (environmentName, false);
		EntityApplication entityEnvironment;
		if (dbEnvironment == null) {
			entityEnvironment = new EntityApplication (environmentName);
			dbEnvironment = entityEnvironment.add (dbProxy, null, true, true);
		}
		dbAppTier = DbAppTier.loadByEnvironmentAndName (dbEnvironment, apptierName, false);
		if (dbAppTier == null) {
			entityTier = new EntityTier (apptierName, dbEnvironment, m_technology, m_applicationCode);
			dbAppTier = entityTier.add(true);
		}
		return dbAppTier;
	}
	
	/**
	 * The threshold becomes the red level and yellow is set to 0.
	 */
	private void setSla (DbInstance dbInstance) throws PssInternalException {
		DbInstanceSlaAvailability sla = new DbInstanceSlaAvailability();
		sla.setInstance(dbInstance);
		sla.setRed (m_availabilitySlaThreshold.intValue());
		sla.setYellow ((double) 0);
		sla.addOrUpdate();
	}

	public DbInstance getDbInstance (boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		
		// Matches on server, technology and name; the two flags go straight to the loader.
		return DbInstance.loadByServerTechnologyAndName (m_server, m_technology, m_name, includeUnmonitored, mandatory);
	}

	public void remove (boolean autoRemoveServerOther) throws PssInternalException {
		remove (autoRemoveServerOther, null);
	}
	
	/**
	 * The related role and every dependent row are deleted before the instance row;
	 * dbInstance.getServer() is still read afterwards to decide on the server's removal.
	 */
	public void remove (boolean autoRemoveServerOther, InformDelayedServers vmInformServers) throws PssInternalException {
		MainThread.verifyMainThread();
		// Mandatory lookup that also finds unmonitored instances.
		DbInstance dbInstance = getDbInstance (true, true);
		Roles roles = Roles.getInstance();
		roles.deleteRelatedRole(dbInstance.getId());
		removeAppTiers(dbInstance);
		removeActionItem(dbInstance);
		removeInstallationsConnections(dbInstance);
		removeInstanceDependencies(dbInstance);
		removeInstanceSlaAvailability(dbInstance);
		removeInstanceDowntime(dbInstance);
		removeInstanceIvp(dbInstance);
		removeSourceInstanceRecommendations(dbInstance);
		dbInstance.delete();
		// Only on request is the server entity asked whether the server itself must go.
		if (autoRemoveServerOther) {
			EntityRemoteServer entityServer = new EntityRemoteServer (dbInstance.getServer(), vmInformServers);
			entityServer.removeIfRequired(true);
		}
	}

	private void removeSourceInstanceRecommendations (DbInstance dbInstance) throws PssInternalException {
		DbInstallRecommends dbInstallRecommends = DbInstallRecommends.loadBySourceInstance(dbInstance);
		for (DbInstallRecommend dbInstallRecommend : dbInstallRecommends) {
			dbInstallRecommend.delete();
		}
	}
	
	/**
	 * Deletes each instance-tier link, then clears the roles cache for the instance's proxy.
	 */
	private void removeAppTiers (DbInstance dbInstance) throws PssInternalException {
		for (DbInstanceAppTier dbInstanceAppTier : DbInstanceAppTiers.loadByInstance (dbInstance)) {
			dbInstanceAppTier.delete();
		}
		RolesCache.clearCache (false, true, dbInstance.getProxy().getId());
	}
	
	/**
	 * Takes the pending action items, narrows them to this instance and then by the UNINSTALL
	 * origin with a false flag, and deletes what is left.
	 */
	private void removeActionItem (DbInstance dbInstance) throws PssInternalException {
		ActionItems items = ActionItems.getPendingItems();
		items = items.filter(dbInstance);
		items = items.filter(ActionItemOrigin.UNINSTALL, false);
		items.invokeDelete();
	}
		
	private void removeInstallationsConnections (DbInstance dbInstance) throws PssInternalException {
		for (DbInstanceInstallation dbInstanceInstallation : dbInstance.getInstanceInstallations (true)) {
			dbInstanceInstallation.delete();
		}
	}
	
	/**
	 * Deletes dependency rows from both the major and the minor lists.
	 */
	private void removeInstanceDependencies (DbInstance dbInstance) throws PssInternalException {
		for (DbInstanceDependency dbInstanceDependency : dbInstance.getDependentMajorInstances()) {
			dbInstanceDependency.delete();
		}
		for (DbInstanceDependency dbInstanceDependency : dbInstance.getDependentMinorInstances()) {
			dbInstanceDependency.delete();
		}
	}
	
	private void removeInstanceSlaAvailability (DbInstance dbInstance) throws PssInternalException {
		DbInstanceSlaAvailability sla = DbInstanceSlaAvailability.loadByInstance(dbInstance, false);
		if (sla != null) sla.delete();
	}
	
	/**
	 * Each rule's calendar entries are deleted before the rule itself.
	 */
	private void removeInstanceDowntime (DbInstance dbInstance) throws PssInternalException {
		DbDowntimeRules rules = DbDowntimeRules.loadByInstance(dbInstance);
		for (DbDowntimeRule rule : rules) {
			DbDowntimeCalendar.deleteByRule(rule);
			rule.delete();
		}
		
	}

	/**
	 * Runs the DeleteInstanceIvp query from in_agents.xml with INSTANCE_ID set to this instance's
	 * id.
	 */
	private void removeInstanceIvp (DbInstance dbInstance) throws PssInternalException {
		Parameters parms = new Parameters();
		parms.setParameter("INSTANCE_ID", dbInstance.getId());
		I3DbQuery.runAndCheck("DeleteInstanceIvp", "in_agents.xml", parms);
	}
	
	
	/**
	 * Throws error 17542, with closeGui set and the id as a parameter, when the id has no row or,
	 * with mustBeMonitored, when the row is unmonitored; the removal check runs only after that
	 * passes.
	 */
	public static DbInstance verifyInstanceExists (int instanceId, boolean verifyNotInRemoval, boolean mustBeMonitored) throws PssInternalException {
		DbInstance dbInstance = DbInstance.loadById(instanceId, false);
		if (dbInstance == null || (mustBeMonitored && (!dbInstance.getMonitored()))) {
			InfraException e = new InfraException (null, "instance removed");
			e.setErrorNumber(17542);
			e.setCloseGui(true);
			e.setParameter("id", instanceId);
			throw e;
		}
		if (verifyNotInRemoval) {
			verifyNotInRemoval(dbInstance);
		}
		return dbInstance;
	}
	
	/**
	 * Returns when no pending item of the uninstall resource refers to the instance; otherwise
	 * throws error 17661 with its name, server and technology code.
	 */
	private static void verifyNotInRemoval (DbInstance dbInstance) throws PssInternalException {
		// pending action items of the instance uninstall type
		ActionItems items = ActionItems.getPendingItems(InstallerRemovalStateActionItem.UNINSTALL_ACTION_ITEMS_RESOURCE);
		items = items.filter(dbInstance);
		if (items.getSize() == 0) return;
		InfraException e = new InfraException (null, "instance in removal state");
		e.setCloseGui(true);
		e.setErrorNumber(17661);
		e.setParameter("instance-name", dbInstance.getName());
		e.setParameter("server", dbInstance.getServer().getName());
		e.setParameter("technology-code", dbInstance.getTechnologyCode());
		throw e;
	}

	/**
	 * Sets the name that deleteTargetInstanceRecommend matches instead of the instance name.
	 */
	public void setRecommendInstanceName(String name) {
		m_recommendInstanceName = name;
	}

	
	
}
