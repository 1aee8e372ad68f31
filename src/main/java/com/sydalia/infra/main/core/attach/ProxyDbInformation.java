/*
 * Takes a snapshot of a proxy's database as a list of DatabaseObject rows, carries it as a
 * "proxy-db-information" XML element, and writes it into this host's database when the proxy
 * attaches to a main. One constructor builds the snapshot locally: proxy rows first, then rows
 * loaded with the run-local and main-thread flags set, then a sequence counter and a dormant flag.
 * The other constructor rebuilds the snapshot from XML using the sender's version. saveDbObjects
 * raises the sequence and passes the list to ProxyDbInformationSave. Static helpers check that
 * attaching is allowed, and delete every row tied to a given proxy, dependent rows before the rows
 * they hang on.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.general.DriverCleanInfraDb;
import com.sydalia.infra.db.DatabaseObject;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbActionItems;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbApplicationApptiers;
import com.sydalia.infra.db.DbApplicationConnections;
import com.sydalia.infra.db.DbApplicationTypes;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbApptiersConnections;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusterServer;
import com.sydalia.infra.db.DbClusterServers;
import com.sydalia.infra.db.DbClusters;
import com.sydalia.infra.db.DbDashboardIgnores;
import com.sydalia.infra.db.DbDowntimeRule;
import com.sydalia.infra.db.DbDowntimeRules;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupDefinitions;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbGroupRules;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallRecommends;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstallationTypes;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbInstanceSlaAvailabilities;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbLicenses;
import com.sydalia.infra.db.DbLimitViolations;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbLocationRules;
import com.sydalia.infra.db.DbPermissionOperation;
import com.sydalia.infra.db.DbPermissionOperations;
import com.sydalia.infra.db.DbPermissionType;
import com.sydalia.infra.db.DbPermissionTypes;
import com.sydalia.infra.db.DbProductInstallationType;
import com.sydalia.infra.db.DbProductInstallationTypes;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.db.DbProxyTranslatedIds;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbRoles;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaDefinitions;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSlaRules;
import com.sydalia.infra.db.DbSpecificDependencies;
import com.sydalia.infra.db.DbSpecificDependency;
import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUpdates;
import com.sydalia.infra.db.DbUpdatesRequired;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUserRole;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.infra.db.DbUsersRoles;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.downtime.DTUpdater;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.dormant.DormantActionItem;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.update.core.install.RecoverActionItems;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QueryThreadData;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxParameters;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.jdom.Element;

public class ProxyDbInformation
{
	/**
	 * Element and attribute names shared by toXml and the XML constructor; renaming one makes
	 * snapshots written under the old name unreadable.
	 */
	private static final String ROOT = "proxy-db-information";
	private static final String SEQUENCE = "sequence";
	private static final String DORMANT_USED = "dormant-used";
	private static final String PROXY_IS_READY = "proxy-is-ready";
	
	/**
	 * Next HsqldbSequence counter value: 0 when the local database is not ready, otherwise the
	 * larger of two counters plus one, or the value read from XML; saveDbObjects raises it by 10
	 * before use.
	 */
	private int m_sequence;
	private boolean m_dormantUsed;
	private boolean m_proxyReady;
	/**
	 * Insertion order is kept through toXml and into ProxyDbInformationSave. The loaders add
	 * proxies and servers before installations, and focal installations before non-focal ones.
	 */
	private LinkedList<DatabaseObject> m_dbObjects = new LinkedList<DatabaseObject>();
	/**
	 * Passed to the saver; when true, saveDbObjects also runs RecoverActionItems.cleanAll.
	 */
	private boolean m_isLocal;
	/**
	 * Null for snapshots built locally; set only by the XML constructor, where its version drives
	 * DatabaseObject.fromXml and whether dormant-used is read.
	 */
	private ProxyVersionInformation m_versionInformation = null;
	/**
	 * Holds the saver created by the most recent saveDbObjects call.
	 */
	private ProxyDbInformationSave m_saver;
	

	/**
	 * Local snapshot. Proxy rows are loaded first, then main rows, then the sequence, then the
	 * dormant flag, so the list order matches the order the loaders use.
	 */
	public ProxyDbInformation(String mainName, int mainPort, boolean isLocal) throws PssInternalException
	{
		m_isLocal = isLocal;
		
		// notify that this is a proxy thread call (e.g. (evaluate sequence))
		MainThread.setMainThread(false);

		// Also records m_proxyReady; loadDbObjectsMain and getSequence each re-check readiness on
		// their own.
		loadDbObjectsProxy();
		loadDbObjectsMain();
		m_sequence = getSequence();
		m_dormantUsed = DormantActionItem.isDormantUsed();

		// reset the main thread flag
		MainThread.setMainThread(false);
	}
	
	/**
	 * Adds nothing when PmdbManager is not ready. Otherwise runs five bulk loads with run-local
	 * and main-thread both set, and appends their results after the proxy rows.
	 */
	private void loadDbObjectsMain() throws PssInternalException
	{
		if (!PmdbManager.getInstance().isReady())
		{
			return;
		}
		
		boolean local = QueryThreadData.isRunLocal();
		QueryThreadData.setRunLocal(true);
		MainThread.setMainThread(true);

		try
		{
			m_dbObjects.addAll(DbApplicationTypes.loadAllSortedByName());
			m_dbObjects.addAll(DbApplicationApptiers.loadAllSorted());
			m_dbObjects.addAll(DbApplicationConnections.loadAll());
			m_dbObjects.addAll(DbDashboardIgnores.loadAll());
			m_dbObjects.addAll(DbSpecificDependencies.loadAll());
		}
		finally
		{
			// Restores the caller's earlier run-local value rather than forcing false, and the
			// finally block runs even when a load throws.
			QueryThreadData.setRunLocal(local);
			MainThread.setMainThread(false);
		}
	}
	
	/**
	 * Runs two checks in order: that this host holds only its own proxy row, then that it is not
	 * attached to a different main. Either check throws InfraException.
	 */
	public static void verifyAllowedOnProxy(String attachingMainName, int attachingMainPort) throws PssInternalException {
		MainThread.setMainThread(true);

		verifyAllowedNotMainForOtherProxies();
		verifyNotAlreadyAttached(attachingMainName, attachingMainPort);
	}
	
	/**
	 * Returns 0 when the database is not ready. Otherwise it reads the counter once with the
	 * main-thread flag set and once without it, and returns the larger value plus one. Example:
	 * main 40, proxy 55 gives 56.
	 */
	private int getSequence() throws PssInternalException
	{
		if (!PmdbManager.getInstance().isReady())
		{
			// sequence will be initialized on the db
			return 0;
		}
		
		// get the sequence from the registry main host
		MainThread.setMainThread(true);
		int sequenceMain;
		try
		{
			// The finally block clears the flag even if this read throws, so the second read
			// always runs with the flag false.
			sequenceMain = HsqldbSequence.getCounter();
		}
		finally
		{
			MainThread.setMainThread(false);
		}
		
		// get the sequence from the proxy db
		int sequenceInfra = HsqldbSequence.getCounter();

		// get the next counter
		return Math.max(sequenceInfra, sequenceMain)+1;
	}

	/**
	 * Passes in three cases: no main host is recorded; the recorded host and port equal the
	 * attaching ones; or they equal the server address and port from SiteConfigParms. Any other
	 * recorded main causes an exception.
	 */
	private static void verifyNotAlreadyAttached(String attachingMainName, int attachingMainPort) throws PssInternalException
	{
		MainRegistryDetails.clearCache(); // make sure that we do not get a cached attached-main
		String mainHost = MainRegistryDetails.getInstance().getMainHost();
		int mainPort = MainRegistryDetails.getInstance().getMainPort();
		
		if (new EnhancedString(mainHost).isEmptyOrNull())
		{
			// not attached
			return;
		}
		
		// Uses exact, case-sensitive String.equals, and both host and port must match. "Host1"
		// against "host1", or port 8080 against 8081, falls through to the next check.
		if (mainHost.equals(attachingMainName) && mainPort == attachingMainPort)
		{
			// attached to the same main - will overwrite the connection details
			return;
		}

		// if we are attached to the proxy, then we allow modifying the attachment to the proxy
		SiteConfigParms.clearCache();
		// Built after clearCache, so the address and port compared here are freshly read.
		SiteConfigParms parms = new SiteConfigParms();
		if (mainHost.equals(parms.getI3FPServerAddress()) && mainPort == parms.getI3FPServerPort())
		{
			// attached to the proxy through MD scan - allow to re-attach to the same proxy
			return;
		}

		// attached to other main
		InfraException e = new InfraException(null, "already attached to another main");
		// The exception carries the site-config address and port as attached-host/attached-port,
		// and the registered main as main-host/main-port, for the caller's message.
		e.setErrorNumber(11712);
		e.setParameter("attached-host", new SiteConfigParms().getI3FPServerAddress());
		e.setParameter("attached-port", new SiteConfigParms().getI3FPServerPort());
		e.setParameter("main-host", mainHost);
		e.setParameter("main-port", mainPort);
		throw e;
	}

	/**
	 * Counts the proxy rows loaded with run-local set, restoring the caller's earlier flag
	 * afterwards. Only a count of exactly 1 passes. Both 0 and 3 throw, for example.
	 */
	private static void verifyAllowedNotMainForOtherProxies() throws PssInternalException
	{
		// load the proxies - if we have more then one, then we are a main
		boolean local = QueryThreadData.isRunLocal();
		QueryThreadData.setRunLocal(true);
		int count;
		try
		{
			count = DbProxies.loadAll(false).size();
		}
		finally
		{
			QueryThreadData.setRunLocal(local);
		}
		
		if (count == 1)
		{
			// we have only our proxy
			return;
		}

		// we already have attached proxies through MD scan and we are therefore a main and cannot be a proxy
		InfraException e = new InfraException(null, "main cannot attach another main");
		e.setErrorNumber(11711);
		e.setParameter("attached", new SiteConfigParms().getI3FPServerAddress());
		throw e;
	}

	/**
	 * Sets m_proxyReady from PmdbManager. When not ready, it adds exactly three objects: the
	 * proxy, the server, and the installation for the infrastructure product code with the focal
	 * installation code. When ready, it loads the tables below.
	 */
	private void loadDbObjectsProxy() throws PssInternalException
	{
		PmdbManager pmdbManager = PmdbManager.getInstance();
		m_proxyReady = pmdbManager.isReady();
		if (!pmdbManager.isReady())
		{
			// if the proxy is not ready - attach to the proxy server and proxy
			// note: installation have references to the server and proxy
			m_dbObjects.add(pmdbManager.getProxy());
			m_dbObjects.add(pmdbManager.getServer(null));
			m_dbObjects.add(pmdbManager.getInstallation(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode()));
			return;
		}
		
		// The first tables are added exactly as returned. For the later tables, each row's load()
		// is called before it is added, so whatever load() fills in is present when toXml runs.
		m_dbObjects.addAll(DbProxies.loadAll(true));
		m_dbObjects.addAll(DbServers.loadAll(false, true));
		m_dbObjects.addAll(DbLicenses.loadAll().getList());
		m_dbObjects.addAll(DbTechnologies.loadAll());
		m_dbObjects.addAll(DbLimitViolations.loadAll());
		m_dbObjects.addAll(DbInstallationTypes.loadAll().getList());
		m_dbObjects.addAll(DbProductInstallationTypes.loadAll().getList());
		m_dbObjects.addAll(DbEnvironments.loadAll());
		
		for (DbAppTier dbAppTier : DbAppTiers.loadAll())
		{
			dbAppTier.load();
			m_dbObjects.add(dbAppTier);
		}

		for (DbCluster dbCluster : DbClusters.loadAll())
		{
			dbCluster.load();
			m_dbObjects.add(dbCluster);
		}

		for (DbClusterServer dbClusterServer : DbClusterServers.loadAll())
		{
			dbClusterServer.load();
			m_dbObjects.add(dbClusterServer);
		}

		// Unlike the other loads, instances come from loadAllOnAllProxies rather than loadAll.
		for (DbInstance dbInstance : DbInstances.loadAllOnAllProxies(true))
		{
			dbInstance.load();
			m_dbObjects.add(dbInstance);
		}

		for (DbInstanceDependency dbInstanceDependency : DbInstanceDependencies.loadAll())
		{
			dbInstanceDependency.load();
			m_dbObjects.add(dbInstanceDependency);
		}
		
		for (DbInstanceAppTier dbInstanceAppTier : DbInstanceAppTiers.loadAll())
		{
			dbInstanceAppTier.load();
			m_dbObjects.add(dbInstanceAppTier);
		}

		// add the focal installations first, then the non-focal ones
		for (DbInstallation dbInstallation : DbInstallations.loadAll(true))
		{
			// The installation table is read twice. An installation counts as focal when
			// getFocal() has its own id, so each one lands in exactly one pass. Example:
			// installation 7 with focal 7 goes in the first pass; installation 9 with focal 7 goes
			// in the second.
			dbInstallation.load();
			if (dbInstallation.getFocal().getId() == dbInstallation.getId())
			{
				m_dbObjects.add(dbInstallation);
			}
		}

		for (DbInstallation dbInstallation : DbInstallations.loadAll(true))
		{
			// Installations whose focal id differs from their own id are added here, after every
			// focal installation.
			dbInstallation.load();
			if (dbInstallation.getFocal().getId() != dbInstallation.getId())
			{
				m_dbObjects.add(dbInstallation);
			}
		}
		
		for (DbInstanceInstallation dbInstanceInstallation : DbInstanceInstallations.loadAll())
		{
			dbInstanceInstallation.load();
			m_dbObjects.add(dbInstanceInstallation);
		}
		
		for (DbApptiersConnection dbApptiersConnection : DbApptiersConnections.loadAll())
		{
			dbApptiersConnection.load();
			m_dbObjects.add(dbApptiersConnection);
		}
		
		for (DbActionItem dbActionItem : DbActionItems.loadAll())
		{
			dbActionItem.load();
			m_dbObjects.add(dbActionItem);
		}
		
		for (DbDowntimeRule dbDowntimeRule : DbDowntimeRules.loadAll())
		{
			dbDowntimeRule.load();
			m_dbObjects.add(dbDowntimeRule);
		}
		
		for (DbUpdate dbUpdate : DbUpdates.loadAll())
		{
			dbUpdate.load();
			m_dbObjects.add(dbUpdate);
		}
		
		for (DbUpdateRequired dbUpdateRequired : DbUpdatesRequired.loadAll())
		{
			dbUpdateRequired.load();
			m_dbObjects.add(dbUpdateRequired);
		}
		
		for (DbPermissionType dbPermissionType : DbPermissionTypes.loadAll().getList())
		{
			dbPermissionType.load();
			m_dbObjects.add(dbPermissionType);
		}
		
		for (DbPermissionOperation dbPermissionOperation : DbPermissionOperations.loadAll().getList())
		{
			dbPermissionOperation.load();
			m_dbObjects.add(dbPermissionOperation);
		}
		
		for (DbUser dbUser : DbUsers.loadAll())
		{
			dbUser.load();
			
			// The stored password is decrypted and re-encrypted with encryptI3Internal on the
			// loaded object before it enters the snapshot. No save or update is called on the user
			// here.
			String clearPassword = new I3Encrypt().decrypt(dbUser.getPassword());
			dbUser.setPassword(new I3Encrypt().encryptI3Internal(clearPassword));

			m_dbObjects.add(dbUser);
		}

		for (DbRole dbRole : DbRoles.loadAll())
		{
			dbRole.load();
			m_dbObjects.add(dbRole);
		}

		for (DbRolePermission dbRolePermission : DbRolesPermissions.loadAll())
		{
			dbRolePermission.load();
			m_dbObjects.add(dbRolePermission);
		}

		for (DbUserRole dbUserRole : DbUsersRoles.loadAll())
		{
			dbUserRole.load();
			m_dbObjects.add(dbUserRole);
		}

		for (DbLocationDefinition dbLocation : DbLocationDefinitions.loadAll(true))
		{
			dbLocation.load();
			m_dbObjects.add(dbLocation);
		}

		for (DbLocationRule dbLocationRule : DbLocationRules.loadAll(true))
		{
			dbLocationRule.load();
			m_dbObjects.add(dbLocationRule);
		}

		for (DbSlaDefinition dbSla : DbSlaDefinitions.loadAll(true))
		{
			dbSla.load();
			m_dbObjects.add(dbSla);
		}

		for (DbSlaRule dbSlaRule : DbSlaRules.loadAll())
		{
			dbSlaRule.load();
			m_dbObjects.add(dbSlaRule);
		}

		for (DbGroupDefinition dbGroup : DbGroupDefinitions.loadAll(true))
		{
			dbGroup.load();
			m_dbObjects.add(dbGroup);
		}

		for (DbGroupRule dbGroupRule : DbGroupRules.loadAll(true))
		{
			dbGroupRule.load();
			m_dbObjects.add(dbGroupRule);
		}

		for (DbInstanceSlaAvailability dbAvailability : DbInstanceSlaAvailabilities.loadAll())
		{
			dbAvailability.load();
			m_dbObjects.add(dbAvailability);
		}

		// Install recommendations are added last, exactly as returned, without calling load().
		m_dbObjects.addAll(DbInstallRecommends.loadAll());
	}

	/**
	 * Accepts either the "proxy-db-information" element itself or a parent holding it as a child.
	 * JDOM's getChild returns null when no such child exists.
	 */
	public ProxyDbInformation(Element xml, ProxyVersionInformation versionInformation) throws PssInternalException
	{
		m_versionInformation = versionInformation;
		if (!xml.getName().equals(ROOT))
		{
			xml = xml.getChild(ROOT);
		}
		// proxy-is-ready and sequence are mandatory. dormant-used is read only when version
		// information is present.
		m_proxyReady = XmlUtility.getAttributeMandatoryAsBoolean(xml, PROXY_IS_READY);
		m_sequence = XmlUtility.getAttributeMandatoryAsInt(xml, SEQUENCE);
		checkDormantUsed(xml);
		
		// Children are read in document order, so the list keeps the sender's toXml order. Each
		// child is decoded with the sender's version, which is null when there is no version
		// information, and children for which fromXml returns null are dropped.
		for (Object databaseObject : xml.getChildren())
		{
			Element databaseObjectXml = (Element)databaseObject;
			DatabaseObject dbObject = DatabaseObject.fromXml(databaseObjectXml, getProxyVersion());
			if (dbObject != null)
			{
				m_dbObjects.add(dbObject);
			}
		}
	}
	
	/**
	 * Returns null when the snapshot was built locally or no version information was supplied.
	 */
	public UpdateVersion getProxyVersion()
	{
		UpdateVersion proxyVersion = null;
		if (m_versionInformation != null)
		{
			proxyVersion = m_versionInformation.getVersion();
		}
		return proxyVersion;
	}

	/**
	 * Forces the flag to false without version information, so handleDormant then does nothing;
	 * otherwise the attribute is mandatory.
	 */
	private void checkDormantUsed(Element xml) throws PssInternalException
	{
		// if no version information is available, then this information is obsolete
		if (m_versionInformation == null)
		{
			m_dormantUsed = false;
			return;
		}
			
		// read the version information
		m_dormantUsed = XmlUtility.getAttributeMandatoryAsBoolean(xml, DORMANT_USED);
		return;
	}

	/**
	 * Writes the sequence as a decimal string and both flags as "true"/"false", then one child per
	 * object in list order. A single XmlSyntaxParameters is shared across all objects.
	 */
	public Element toXml() throws PssInternalException
	{
		XmlSyntaxParameters xmlSyntax = new XmlSyntaxParameters();
		Element root = new Element(ROOT);
		root.setAttribute(SEQUENCE, Integer.toString(m_sequence));
		root.setAttribute(PROXY_IS_READY, Boolean.toString(m_proxyReady));
		root.setAttribute(DORMANT_USED, Boolean.toString(m_dormantUsed));
		for (DatabaseObject databaseObject : m_dbObjects)
		{
			root.addContent(databaseObject.toXml(xmlSyntax));
		}
		return root;
	}
	
	/**
	 * Steps run in order: progress message, sequence bump, save through a new
	 * ProxyDbInformationSave, downtime update for the proxy, and then, only for local snapshots,
	 * recover-item cleanup. Each call adds another 10 to m_sequence.
	 */
	public void saveDbObjects(DbProxy dbProxy, GuiApi guiApi, ActionItems items) throws PssInternalException
	{
		GuiApiProgress.updateProgressMessage(guiApi, new UiMessage(11730, "db save")); 
		handleSequence();
		m_saver = new ProxyDbInformationSave(m_dbObjects, dbProxy, guiApi, items, m_isLocal);
		m_saver.save();
		new DTUpdater().update(null, dbProxy);
		if (m_isLocal)
		{
			RecoverActionItems.cleanAll();
		}
	}

	/**
	 * Adds 10, then leaves the counter alone if it is already strictly greater. Example: 56
	 * becomes 66; a counter of 70 stays 70; a counter of 60 or 66 is set to 66.
	 */
	private void handleSequence() throws PssInternalException
	{
		m_sequence+=10;
		if (HsqldbSequence.getCounter() > m_sequence)
		{
			return;
		}
		HsqldbSequence.updateCounterInI3fpJvm(m_sequence);
	}

	/**
	 * Same as the three-argument form, but keeps technologies and installation types.
	 */
	public static void cleanProxySettings(DbProxy dbProxy, boolean deleteActionItems) throws PssInternalException {
		cleanProxySettings(dbProxy, deleteActionItems, /* deleteTechnologies */ false);
	}

	// removes the settings of the given proxy from the db
	public static void cleanProxySettings(DbProxy dbProxy, boolean deleteActionItems, boolean deleteTechnologies) throws PssInternalException {
		// Non-critical rows (role permissions, rules, definitions, optional technologies) go
		// first, then environments, servers and translated ids, and finally
		// DriverCleanInfraDb.clean runs.
		cleanNonCriticalItems(dbProxy, deleteTechnologies);
		cleanCriticalItems(dbProxy, deleteActionItems);

		DriverCleanInfraDb.clean();
	}

	/**
	 * Environments with their tiers go first. Specific dependencies are deleted only when
	 * deleteActionItems is true. Then servers with everything hanging on them, and last the
	 * proxy's translated ids through delete(false).
	 */
	private static void cleanCriticalItems(DbProxy dbProxy, boolean deleteActionItems) throws PssInternalException
	{
		for (DbEnvironment dbEnvironment : DbEnvironments.loadByProxy(dbProxy))
		{
			cleanProxySettings(dbEnvironment);
		}

		if (deleteActionItems) {
			for (DbSpecificDependency dependency : DbSpecificDependencies.loadByProxy(dbProxy))
				dependency.delete();
		}

		for (DbServer dbServer : DbServers.loadByProxy(dbProxy, false, true))
		{
			cleanProxySettings(dbServer, deleteActionItems);
		}
		
		for (DbProxyTranslatedId dbProxyTranslatedId : DbProxyTranslatedIds.loadByProxy(dbProxy))
		{
			dbProxyTranslatedId.delete(false);
		}
	}

	/**
	 * Deletes role permissions scoped to this proxy, then location, SLA and group rules before
	 * their definitions. Rows already marked deleted are skipped, except group rules, which are
	 * deleted as returned.
	 */
	private static void cleanNonCriticalItems(DbProxy dbProxy, boolean deleteTechnologies) throws PssInternalException
	{
		Set<Integer> roleIdsToDelete = new HashSet<Integer>();
		for (DbRolePermission dbRolePermission : DbRolesPermissions.loadAll())
		{
			cleanProxySettings(dbRolePermission, dbProxy, roleIdsToDelete);
		}

		// Runs after the permission loop, so it sees the deletions made there.
		Roles.getInstance().deleteEmptyRoles(false);
		
		for (DbLocationRule dbLocationRule : DbLocationRules.loadByProxy(dbProxy))
		{
			if (!dbLocationRule.getDeleted())
			{
				dbLocationRule.delete();
			}
		}

		for (DbSlaRule dbSlaRule : DbSlaRules.loadByProxy(dbProxy))
		{
			if (!dbSlaRule.getDeleted())
			{
				dbSlaRule.delete();
			}
		}

		for (DbGroupRule dbGroupRule : DbGroupRules.loadByProxy(dbProxy, false))
		{
			dbGroupRule.delete();
		}

		for (DbLocationDefinition dbLocation : DbLocationDefinitions.loadByProxy(dbProxy))
		{
			if (!dbLocation.getDeleted())
			{
				dbLocation.delete();
			}
		}
		
		for (DbSlaDefinition dbSla : DbSlaDefinitions.loadByProxy(dbProxy))
		{
			if (!dbSla.getDeleted())
			{
				dbSla.delete();
			}
		}
		
		for (DbGroupDefinition dbGroup : DbGroupDefinitions.loadByProxy(dbProxy))
		{
			if (!dbGroup.getDeleted())
			{
				dbGroup.delete();
			}
		}
		
		// When requested, every technology, installation-type and product-installation-type row is
		// deleted, not just those of this proxy.
		if (deleteTechnologies) {
			cleanTechnologyAndInstallationType();
		}

		// Runs on every call, whichever proxy is being cleaned.
		clearDefaultSlaDefDummyProxy();

		// clean dashboard processes
		clearDashboardProcessesCache(dbProxy.getId());
	}

	/**
	 * Deletes every row of the three tables, each through its own delete().
	 */
	private static void cleanTechnologyAndInstallationType() throws PssInternalException {
		for (DbTechnology dbTechnology : DbTechnologies.loadAll())
		{
			dbTechnology.delete();
		}
		
		for (DbInstallationType dbInstallationType : DbInstallationTypes.loadAll().getList())
		{
			dbInstallationType.delete();
		}
		
		for (DbProductInstallationType dbProductInstallationType: DbProductInstallationTypes.loadAll().getList())
		{
			dbProductInstallationType.delete();
		}
	}
	
	/**
	 * Make sure the dashboard component does not use its cache on proxies that were detached.
	 */
	public static void clearDashboardProcessesCache(int proxyId) throws PssInternalException
	{
        // Issues the "DetachProxyFromCache" query from in_dashboard.xml with PROXY_ID bound,
        // through the I3DbQuery constructor alone; no result is kept.
        Parameters queryParameters = new Parameters();
        queryParameters.setParameter("PROXY_ID", proxyId);
        new I3DbQuery("DetachProxyFromCache", "in_dashboard.xml", queryParameters); 
	}

	public static void clearDefaultSlaDefDummyProxy() throws PssInternalException {
		// A DbProxy that is not stored, flagged as dummy, is used only as the key for loadByProxy.
		DbProxy dummyProxy = new DbProxy(-99, false);
		dummyProxy.setDummyObject(true);
		// Deletes each SLA definition loaded for the dummy proxy that is not already marked
		// deleted.
		for (DbSlaDefinition dbSla : DbSlaDefinitions.loadByProxy(dummyProxy))
		{
			if (!dbSla.getDeleted())
			{
				dbSla.delete();
			}
		}
	}

	/**
	 * Matches by comparing the permission's proxy context with the proxy id as a decimal string.
	 * Example: id 12 matches "12" but not "012". A matching row's role id is recorded and the row
	 * deleted.
	 */
	private static void cleanProxySettings(DbRolePermission dbRolePermission, DbProxy dbProxy, Set<Integer> roleIdsToDelete) throws PssInternalException
	{
		PermissionResourceContext context = new PermissionResourceContext(dbRolePermission.getContextString());
		if (context.getProxyContext().equals(Integer.toString(dbProxy.getId())))
		{
			roleIdsToDelete.add(dbRolePermission.getRole().getId());
			dbRolePermission.delete();
		}
	}

	/**
	 * Deletes the server's instances, then its installations (with their action items when
	 * deleteActionItems is true), then its updates, required updates and cluster-server links, and
	 * finally the server itself.
	 */
	private static void cleanProxySettings(DbServer dbServer, boolean deleteActionItems) throws PssInternalException
	{
		for (DbInstance dbInstance : dbServer.getInstances(true))
		{
			cleanProxySettings(dbInstance);
		}
		for (DbInstallation dbInstallation : dbServer.getInstallations(true))
		{
			if (deleteActionItems)
			{
				for (DbActionItem dbActionItem : DbActionItems.loadByInstallation(dbInstallation)) {
					dbActionItem.delete();
				}
			}
			dbInstallation.deleteNoUpdateCache();
		}
		for (DbUpdate dbUpdate : DbUpdates.loadByServerSortedByTimeStartingFromNewest(dbServer)) {
			dbUpdate.delete();
		}
		
		for (DbUpdateRequired dbUpdateRequired : DbUpdatesRequired.loadByServer(dbServer)) {
			dbUpdateRequired.delete();
		}
		
		for (DbClusterServer dbClusterServer : DbClusterServers.loadByServer(dbServer))
		{
			dbClusterServer.delete();
		}
		dbServer.delete();
	}
	
	/**
	 * For each tier: its instance links, the connections where it is consumer, then those where it
	 * is producer, then the tier itself. The environment is deleted last.
	 */
	private static void cleanProxySettings(DbEnvironment dbEnvironment) throws PssInternalException
	{
		for (DbAppTier dbAppTier : dbEnvironment.getTiersSortedByOrder())
		{
			for (DbInstanceAppTier dbInstanceAppTier : dbAppTier.getInstanceAppTiers())
			{
				dbInstanceAppTier.delete();
			}
			for (DbApptiersConnection dbApptiersConnection : DbApptiersConnections.loadByConsumer(dbAppTier))
			{
				dbApptiersConnection.delete();
			}
			for (DbApptiersConnection dbApptiersConnection : DbApptiersConnections.loadByProducer(dbAppTier))
			{
				dbApptiersConnection.delete();
			}
			dbAppTier.delete();
		}
		dbEnvironment.delete();
	}

	/**
	 * Deletes rows that point at the instance (recommendations sourced from it, installation
	 * links, dependencies in both directions, downtime rules, SLA availability, tier links) before
	 * deleting the instance itself.
	 */
	private static void cleanProxySettings(DbInstance dbInstance) throws PssInternalException
	{
		for (DbInstallRecommend dbInstallRecommend : DbInstallRecommends.loadBySourceInstance(dbInstance)) {
			dbInstallRecommend.delete();
		}

		for (DbInstanceInstallation dbInstanceInstallation : dbInstance.getInstanceInstallations(true))
		{
			dbInstanceInstallation.delete();
		}
		for (DbInstanceDependency dbInstanceDependency : dbInstance.getDependentMajorInstances())
		{
			dbInstanceDependency.delete();
		}
		for (DbInstanceDependency dbInstanceDependency : dbInstance.getDependentMinorInstances())
		{
			dbInstanceDependency.delete();
		}
		
		for (DbDowntimeRule dbDowntimeRule : DbDowntimeRules.loadByInstance(dbInstance))
		{
			dbDowntimeRule.delete();
		}

		DbInstanceSlaAvailability dbInstanceSlaAvailability = DbInstanceSlaAvailability.loadByInstance(dbInstance, false);
		if (dbInstanceSlaAvailability != null)
		{
			dbInstanceSlaAvailability.delete();
		}

		for (DbInstanceAppTier dbInstanceAppTier : DbInstanceAppTiers.loadByInstance(dbInstance))
		{
			dbInstanceAppTier.delete();
		}

		// The cluster is captured before the delete, then removed only once it has no instances
		// left. Example: with two members, the first deletion keeps the cluster and the second
		// deletes it.
		DbCluster dbCluster = dbInstance.getCluster();
		dbInstance.delete();
		
		// the instance might be part of a cluster
		if (dbCluster != null && dbCluster.getInstances(true).size() == 0)
		{
			dbCluster.delete();
		}
	}
	
	/**
	 * Does nothing unless the snapshot's dormant flag is set; otherwise marks dormant as used,
	 * then creates its action item.
	 */
	public void handleDormant(ActionItems mItems) throws PssInternalException
	{
		if (!m_dormantUsed)
		{
			return;
		}

		DormantActionItem.markUsed();
		DormantActionItem.createActionItem();
	}

	/**
	 * Finds the server id through getProxyServerId, then returns the full name of the first
	 * DbServer in the list with that id. It throws if no such server exists, and passes on
	 * getProxyServerId's exception.
	 */
	public String getProxyServerName() throws PssInternalException
	{
		int i3fpServer = getProxyServerId();
		for (DatabaseObject databaseObject : m_dbObjects)
		{
			if (databaseObject instanceof DbServer)
			{
				DbServer dbServer = (DbServer)databaseObject;
				if (dbServer.getId() == i3fpServer)
				{
					return dbServer.getFullName();
				}
			}
		}
		
		throw new InfraException(null, "i3fp server not found");
	}

	/**
	 * Returns the id of the first enabled DbProxy in list order, skipping disabled ones, and
	 * throws when none is enabled.
	 */
	public int getProxyId() throws PssInternalException
	{
		for (DatabaseObject databaseObject : m_dbObjects)
		{
			if (databaseObject instanceof DbProxy)
			{
				DbProxy dbProxy = (DbProxy)databaseObject;
				if (dbProxy.getEnabled())
				{
					return dbProxy.getId();
				}
			}
		}

		throw new InfraException(null, "Proxy not found");
	}
	
	/**
	 * Returns the server id of the first installation in list order whose product is the
	 * infrastructure product and whose type code is focal. It throws when none matches.
	 */
	public int getProxyServerId() throws PssInternalException
	{
		for (DatabaseObject databaseObject : m_dbObjects)
		{
			if (databaseObject instanceof DbInstallation)
			{
				DbInstallation dbInstallation = (DbInstallation)databaseObject;
				if (!RegisteredProductInfrastructure.PRODUCT_CODE.equals(dbInstallation.getProduct().getCode()))
				{
					continue;
				}
				if (!InstallationCode.FOCAL.equals(dbInstallation.getType().getCode()))
				{
					continue;
				}
				return dbInstallation.getServer().getId();
			}
		}
		
		throw new InfraException(null, "i3fp installation not found");
	}

	/**
	 * Reflects PmdbManager readiness at build time for local snapshots, or the proxy-is-ready
	 * attribute for snapshots read from XML.
	 */
	public boolean isProxyReady()
	{
		return m_proxyReady;
	}
	
}
