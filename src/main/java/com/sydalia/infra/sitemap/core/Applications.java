/*
 * Builds an in-memory view of the environments a user may see, with their tiers and linked
 * instances, and changes which tiers one instance belongs to. The full constructor fills a map of
 * Application objects keyed by environment id from several site-map queries, then attaches
 * instances and sets product-installed flags. The first loader creates the map entries, and every
 * later loader only enriches environments already present. Changing an instance's tiers reads its
 * current tiers and the requested ones, runs several checks, may ask the user to confirm, and then
 * commits, syncs the proxy and informs.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.setup.components.types.ProductCodeInfrastructure;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.SiteMapLogger;
import com.sydalia.infra.sts.core.StsUpdatePullTasks;
import com.sydalia.infra.tree.core.EnvironmentLink;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.smartlink.correlation.Correlation;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.sybase.setup.components.types.TechnologyCodeSybaseReplicationServer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Applications {
	/**
	 * Used by print as the rows element name when output is not a rowset.
	 */
	public static final String ENVIRONMENTS = "environments";
	/**
	 * Resource text ids handed to UiMessage by setInstanceTiersCheckRestart; zero means no message
	 * is shown.
	 */
	private final static int RESOURCE_INSTANCE_NO_OPERATION = 0;
	private final static int RESOURCE_INSTANCE_TAC_TO_SMT = 11108;
	private final static int RESOURCE_INSTANCE_TAC_TO_TAC = 11107;
	private final static int RESOURCE_INSTANCE_TAC_TO_NONE = 11107;
	private final static int RESOURCE_INSTANCE_SMT_TO_TAC = 11109;
	private final static int RESOURCE_INSTANCE_NONE_TO_TAC = 11107;
	/**
	 * Entries are added only by loadApplicationsAndTiers, and in a filtered copy by getByProxy.
	 */
	private Map<Integer, Application> m_applications = new HashMap<Integer, Application>();//environmentId
	/**
	 * Holds only instances that were attached to an environment in loadInstances.
	 */
	private List<I3Instance> m_instances = new LinkedList<I3Instance>();
	private boolean m_includeEmpty;
	private UiLanguage m_language;
	private Permission m_requiredPermission;

	/**
	 * The required permission comes from includeEmpty, and so do both tree flags: includeEmpty
	 * true gives ADMINISTRATE_VIEW, showInTree true and showToUser false; false gives MONITOR_VIEW
	 * and the opposite flags.
	 */
	public Applications(int userId, UiLanguage language, boolean includeEmpty, boolean includeAlerts, String urlGroup, boolean includeTemplateInstances) throws PssInternalException {
		this(userId, language, includeEmpty, getRequiredPermissionStandard(includeEmpty), urlGroup, includeTemplateInstances, includeEmpty, includeEmpty == false);
	}
	/**
	 * Includes empty environments and template instances, with no URL group and both tree flags
	 * false.
	 */
	public static Applications getStandard(int userId, UiLanguage language, Permission requiredPermission) throws PssInternalException {
		return new Applications(userId, language, true, requiredPermission, "", true, false, false);
	}

	/**
	 * loadApplicationsAndTiers must run first, because each later loader looks environments up by
	 * id and drops rows for ids not yet in the map. updateTechnologiesAndTiersString is called
	 * after everything else has loaded.
	 */
	public Applications(int userId, UiLanguage language, boolean includeEmpty, Permission requiredPermission, String urlGroup, boolean includeTemplateInstances, boolean showInTree, boolean showToUser) throws PssInternalException {
		SiteMapLogger.fine("loading all");
		m_language = language;
		m_includeEmpty = includeEmpty;
		m_requiredPermission = requiredPermission;
		loadApplicationsAndTiers(userId, urlGroup);
		loadConnections();
		loadOs();
		loadVm();
		loadStorage();
		loadOaDependencies();
		loadInstances(userId, urlGroup, includeTemplateInstances, showInTree, showToUser);
		updateEnvironmentInstalledIndicator();
		updateTechnologiesAndTiersString();
	}

	/**
	 * Each environment rebuilds its summary text, honouring the same includeEmpty setting as the
	 * list.
	 */
	private void updateTechnologiesAndTiersString() throws PssInternalException {
		for (Application environment : m_applications.values()) {
			environment.updateTechnologiesAndTiersString(m_includeEmpty);
		}
	}

	/**
	 * Loads nothing and leaves the permission null; getByProxy uses it as an empty container to
	 * fill.
	 */
	private Applications(UiLanguage language, boolean includeEmpty) throws PssInternalException {
		m_language = language;
		m_includeEmpty = includeEmpty;
	}

	/**
	 * Only Sybase replication server instances are rejected, with error 11139 and a message built
	 * from that technology's resource text; any other technology returns without effect.
	 */
	public static void verifyInstanceCopyMoveAllowed(int instanceId) throws PssInternalException {
		final DbInstance dbInstance = DbInstance.loadById(instanceId, true);
		if (RegisteredProductSybase.TECHNOLOGY_REPLICATION.equals(dbInstance.getTechnologyCode())) {
			final InfraException e = new InfraException(null, new TechnologyCodeSybaseReplicationServer().getResourceText()+" instances cannot be moved/copied.");
			e.setErrorNumber(11139);
			throw e;
		}
	}

	/**
	 * Loads every proxy once and sorts it into up to three lists by which focal product is
	 * installed on it. A proxy can be in several lists. Each environment's three flags then come
	 * from whether its proxy is in each list, which relies on DbProxy equality.
	 */
	private void updateEnvironmentInstalledIndicator() throws PssInternalException {
		List<DbProxy> proxiesAlertsInstalled = new ArrayList<DbProxy>();
		List<DbProxy> proxiesInsightInstalled = new ArrayList<DbProxy>();
		List<DbProxy> proxiesForesightInstalled = new ArrayList<DbProxy>();
		DbProxies dbProxies = DbProxies.loadAll(true);
		for (DbProxy proxy : dbProxies) {
			if (RegisteredProductInsight.TYPE_FOCAL.isInstalled(proxy)) {
				proxiesInsightInstalled.add(proxy);
			}
			if (RegisteredProductForesight.TYPE_FOCAL.isInstalled(proxy)) {
				proxiesForesightInstalled.add(proxy);
			}
			if (RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(proxy)) {
				proxiesAlertsInstalled.add(proxy);
			}
		}
		for (Application app : m_applications.values()) {
			DbProxy proxy = app.getProxy();
			app.m_installedAlerts = proxiesAlertsInstalled.contains(proxy);
			app.m_installedForesight = proxiesForesightInstalled.contains(proxy);
			app.m_installedInsight = proxiesInsightInstalled.contains(proxy);
		}
	}

	/**
	 * The result holds the same Application and I3Instance objects as this one, filtered by proxy
	 * id. Language and includeEmpty carry over, but the required permission does not.
	 */
	public Applications getByProxy(int proxyId) throws PssInternalException {
		Applications ret = new Applications(m_language, m_includeEmpty);
		for (Application environment : m_applications.values()) {
			if (environment.getProxy().getId() == proxyId) {
				ret.m_applications.put(environment.getId(), environment);
			}
		}
		for (I3Instance instance : m_instances) {
			if (instance.getProxyId() == proxyId) {
				ret.m_instances.add(instance);
			}
		}
		return ret;
	}

	/**
	 * Same pattern as the other loaders: run a named query from in_site_map.xml, find the
	 * environment by the id in each row, skip rows for unknown environments, and free the query in
	 * finally even if a row fails.
	 */
	private void loadConnections() throws PssInternalException {
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetAppTiersConnections", "in_site_map.xml");
		try {
			HashMap<String, String> row;
			while ((row = query.getNext()) != null) {
				Application environment = m_applications.get(Application.getId(row));
				if (environment != null) {
					environment.loadConnection(row);
				}
			}
		} finally {
			query.free();
		}
	}

	/**
	 * Operating system rows are handed to the matching environment; rows for environments not in
	 * the map are dropped.
	 */
	private void loadOs() throws PssInternalException {
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetEnvironmentsOs", "in_site_map.xml");
		try {
			HashMap<String, String> row;
			while ((row = query.getNext()) != null) {
				Application environment = m_applications.get(Application.getId(row));
				if (environment != null) {
					environment.loadOs(row);
				}
			}

		} finally {
			query.free();
		}
	}

	/**
	 * Virtual machine rows go to the matching environment in the same way.
	 */
	private void loadVm() throws PssInternalException {
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetEnvironmentsVm", "in_site_map.xml");
		try {

			HashMap<String, String> row;
			while ((row = query.getNext()) != null) {
				Application environment = m_applications.get(Application.getId(row));
				if (environment != null) {
					environment.loadVm(row);
				}
			}
		} finally {
			query.free();
		}
	}
	/**
	 * Only the presence of a row matters here; any row for an environment sets its storage flag,
	 * and the other columns are not read.
	 */
	private void loadStorage() throws PssInternalException {
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetEnvironmentsStorage", "in_site_map.xml");
		try {

			HashMap<String, String> row;
			while ((row = query.getNext()) != null) {
				Application environment = m_applications.get(Application.getId(row));
				if (environment != null) {
					environment.setStorage(true);
				}
			}
		} finally {
			query.free();
		}
	}
	/**
	 * Dependency rows are passed to the matching environment's loadOa.
	 */
	private void loadOaDependencies() throws PssInternalException {
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetOaDependencies", "in_site_map.xml");
		try {

			HashMap<String, String> row;
			while ((row = query.getNext()) != null) {
				Application environment = m_applications.get(Application.getId(row));
				if (environment != null) {
					environment.loadOa(row);
				}
			}

		} finally {
			query.free();
		}
	}

	/**
	 * Several rows can share one environment id and are fed to the same Application. An
	 * environment enters the map only when load returns true. For example, if env 5's first row
	 * returns false it is not stored, so the next row for env 5 starts a new Application.
	 */
	private void loadApplicationsAndTiers(int userId, String urlGroup) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("group_name", urlGroup);
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetEnvironmentsAndAppTiers", "in_site_map.xml", parameters, null);
		try {
			HashMap<String, String> row;
			while ((row = query.getNext()) != null) {
				int environmentId = Application.getId(row);
				Application environment = m_applications.get(environmentId);
				if (environment == null) {
					environment = new Application(environmentId, m_language, m_includeEmpty);
				}
				if (environment.load(userId, row, m_requiredPermission)) {
					m_applications.put(environmentId, environment);
				}
			}
		} finally {
			query.free();
		}
	}
	/**
	 * Including empty environments needs administrate-view; otherwise monitor-view is enough.
	 */
	public static Permission getRequiredPermissionStandard(boolean includeEmpty) {
		if (includeEmpty) {
			return UserPermissionsManager.ADMINISTRATE_VIEW;
		} else {
			return UserPermissionsManager.MONITOR_VIEW;
		}
	}
	/**
	 * The tree is read only while m_instances is empty. Otherwise startPointInstances stays empty
	 * and nothing is added. Each instance may carry at most one environment link; instances with
	 * none, or whose environment is not in the map, are neither attached nor kept.
	 */
	private void loadInstances(int userId, String urlGroup, boolean includeTemplateInstances, boolean showInTree, boolean showToUser) throws PssInternalException {
		Collection<I3Instance> startPointInstances =  new LinkedList<I3Instance>();
		if (m_instances.size() == 0) {
			startPointInstances = new TreeNodeRoot(userId, m_language, m_requiredPermission, showToUser, showInTree, urlGroup).getInstances(false, includeTemplateInstances);
		}
		for (I3Instance instance : startPointInstances) {
			if (instance.getEnvironmentLinks().size()>1) {
				throw new InfraException(null, "Start point instances list should not have more then one tier link");
			}
			EnvironmentLink tierLink = null;
			if (!instance.getEnvironmentLinks().isEmpty()) {
				tierLink = instance.getEnvironmentLinks().getFirst();
			}
			if (tierLink != null) {
				Application environment = m_applications.get(tierLink.getEnvironmentId());
				if (environment != null) {
					environment.loadInstance(instance, tierLink.getTierId());
					m_instances.add(instance);
				}
			}

		}
	}

	/**
	 * Full tier detail, environments/environment element names, and no excluded tiers.
	 */
	public void printStandard(Element request, PrintStream print) throws PssInternalException {
		print(request, print, false, false, "");
	}

	/**
	 * Prints the sorted environments through the generic list handler. When printAsRowset is true
	 * the row names are left at the list's defaults. The two named parameters are declared as
	 * having dependencies, and ApplicationsPrintData carries the level and tier-exclusion options
	 * to the printed rows. The request may be null, as toXml passes.
	 */
	public void print(Element request, PrintStream print, boolean environmentLevelOnly, boolean printAsRowset, String excludeTiers) throws PssInternalException {
		final ObjectWithParametersList<Application> applications = new ObjectWithParametersList<Application>();
		applications.addAll(getEnvironmentsList());
		if (!printAsRowset) {
			applications.setRowsElement(ENVIRONMENTS);
			applications.setRowElement("environment");
		}
		final LinkedList<String> parametersWithDependencies = new LinkedList<String>();
		parametersWithDependencies.add("ENVIRONMENT_TECHNOLOGIES");
		parametersWithDependencies.add("ENVIRONMENT_APPTIERS");
		final ApplicationsPrintData internalData = new ApplicationsPrintData(environmentLevelOnly, excludeTiers);
		applications.setInternalData(internalData);
		applications.handleListOrFilterRequest(request, print, null, null, parametersWithDependencies, null);
	}

	/**
	 * Empty environments are skipped unless includeEmpty is set; the result is sorted by
	 * Application's natural order, unlike the map's iteration order.
	 */
	public LinkedList<Application> getEnvironmentsList() throws PssInternalException {
		LinkedList<Application> ret = new LinkedList<Application>();
		for (Application environment : m_applications.values()) {
			if (!m_includeEmpty && environment.isEmpty()) {
				continue;
			}
			ret.add(environment);
		}
		Collections.sort(ret);
		return ret;
	}

	/**
	 * Throws rather than returning null; use getEnvironment with mandatory false to probe.
	 */
	public Application getApplicationById(int applicationId) throws PssInternalException {
		final Application application = m_applications.get(applicationId);
		if (application == null) {
			throw new InfraException(null, "application id " + applicationId + " not found");
		}
		return application;
	}

	/**
	 * Only environments on the instance's own proxy are asked, in sorted order; one that returns
	 * null adds no row, so the rowset may be empty.
	 */
	public Element getInstanceApplicationsTiers(int instanceId, UiLanguage language) throws PssInternalException {
		DbInstance dbInstance = DbInstance.loadById(instanceId, true);
		Element rowset = new Element("rowset");
		LinkedList<Application> sorted = new EnhancedSet<Application>(m_applications.values()).toLinkedList();
		Collections.sort(sorted);
		for (Application environment : sorted) {
			if (environment.getProxy().equals(dbInstance.getProxy())) {
				Element xml = environment.getInstanceApplicationTier(dbInstance, language);
				if (xml != null) {
					rowset.addContent(xml);
				}
			}
		}
		return rowset;
	}

	/**
	 * Nothing is written until every check has passed and the user has accepted any cluster
	 * change. A check that throws aborts the whole call.
	 */
	public void setInstanceTiers(int instanceId, Element request, GuiApi gui_api) throws PssInternalException {
		DbInstance dbInstance = DbInstance.loadById(instanceId, true);

		// The first tier the instance is linked to, or null when it has none, is passed as the
		// existing tier for the new ones.
		LinkedList<Tier> old = getInstanceTiers(dbInstance); //in the db
		LinkedList<Tier> tiers = getNewInstanceTiers(dbInstance, request, old.peekFirst()); //in the xml
		// The request must select at least one tier; otherwise error 11123.
		if (tiers.isEmpty()) {
			InfraException e = new InfraException(null, "must have one tier at least");
			e.setErrorNumber(11123);
			throw e;
		}
		setInstanceTiersCheckAllowed(dbInstance, old, tiers);

		setInstanceTiersCheckPeoplesoft(dbInstance, tiers);
		setInstanceTiersCheckRestart(dbInstance, old, tiers, gui_api);
		setInstanceTiersCheckSlices(dbInstance, tiers);

		// If the user cancels, the method returns with no commit, sync or inform.
		boolean res = setInstanceTiersClusterChangeOk(dbInstance, gui_api);
		if (!res) { //cluster not ok , dont do changes on this go ...
			return;
		}

		// Commit comes first, so the sync pushes the new links and the informer reports the
		// committed state.
		setInstanceTiersCommit(dbInstance, tiers);
		launchSync(dbInstance.getProxy().getId());
		inform(dbInstance);
	}
	/**
	 * Counts tiers with a TAC smartlink and notes any SMT one; a tier that is both counts only as
	 * TAC. [TAC] or [SMT, SMT] pass, while [TAC, TAC] or [TAC, SMT] throw 11239 with the instance,
	 * server and technology as parameters.
	 */
	private void setInstanceTiersCheckPeoplesoft(DbInstance dbInstance, LinkedList<Tier> tiers) throws PssInternalException {
		int tapp = 0;
		boolean smt = false;
		for (Tier tier : tiers) {
			if (tier.isSmartLinkDefinedTac()) {
				tapp++;
			} else if (tier.isSmartLinkDefinedSmt()) {
				smt = true;
			}
		}
		boolean exception = false;
		if (smt && tapp > 0) {
			exception = true;
		}
		if (tapp > 1) {
			exception = true;
		}
		if (!exception) {
			return;
		}
		InfraException e = new InfraException(11239, "can not connect instance to PPS environment and another smartlink");
		e.setParameter("instance-name", dbInstance.getName());
		e.setParameter("server-name", dbInstance.getServer().getName());
		e.setParameter("technology-code", dbInstance.getTechnologyCode());
		throw e;
	}
	/**
	 * Collects the environment id of each requested tier, repeats included, and lets the
	 * slice-size cache check them for the instance's proxy.
	 */
	private void setInstanceTiersCheckSlices(DbInstance dbInstance, LinkedList<Tier> tiers) throws PssInternalException {

		LinkedList<Integer> applicationIds = new LinkedList<Integer>();
		for (Tier tier : tiers) {
			applicationIds.add(tier.getEnvironment().getId());
		}
		final int proxyId = dbInstance.getProxy().getId();
		ApplicationsSliceSizeCache.getInstance().checkAllEnvironmentsSame(proxyId, applicationIds);

	}
	private void launchSync(int proxyId) throws PssInternalException {
		SyncProxy.syncToProxyStandard(proxyId);
	}
	/**
	 * Sends an ENVIRONMENT_SETTINGS informer request keyed by the instance's technology and proxy,
	 * carrying its translated id, then updates STS pull tasks for the proxy of the instance's
	 * server. Being static, it can run without a loaded Applications.
	 */
	public static void inform(DbInstance dbInstance) throws PssInternalException {
		InformerParameters informerParameters = new InformerParameters(new ProductCodeInfrastructure().getCode(), InstallationCode.FOCAL.getCode(), dbInstance.getTechnologyCode().getCode(), new Integer(dbInstance.getProxy().getId()), "ENVIRONMENT_SETTINGS");
		informerParameters.addFreeParameter("instance-id", dbInstance.getTranslatedId());
		InformerRequestor informerRequestor = new InformerRequestor();
		informerRequestor.addRequest(informerParameters);
		informerRequestor.send();
		new StsUpdatePullTasks().update(dbInstance.getServer().getProxy().getId());
	}

	/**
	 * Requested tiers whose DbAppTier is already linked keep their id; the others are committed
	 * through the tier. Links whose app tier id is not kept are then removed. For example, current
	 * {A,B} and requested {B,C} creates C, keeps B and removes A. The roles cache for the proxy is
	 * cleared last.
	 */
	private void setInstanceTiersCommit(DbInstance dbInstance, LinkedList<Tier> tiers) throws PssInternalException {
		DbAppTiers currrentTiers = dbInstance.getAppTiers().getApptiers();
		HashSet<Integer> newTiersIds = new HashSet<Integer>();
		for (Tier tier : tiers) {
			final DbAppTier dbAppTierTest = tier.getDbAppTier(false);
			if (currrentTiers.contains(dbAppTierTest)) {
				newTiersIds.add(dbAppTierTest.getId());
				continue;
			}
			tier.setInstanceTiersCommit(dbInstance);
			newTiersIds.add(tier.getId());
		}
		for (DbInstanceAppTier instance : dbInstance.getAppTiers()) {
			if (newTiersIds.contains(instance.getAppTier().getId()) == false) {
				new EntityInstanceTier(instance).remove(false, false);
			}
		}
		RolesCache.clearCache(false, true, dbInstance.getProxy().getId());
	}
	/**
	 * The removed tiers are old minus requested, using Tier equality. For example, old [X,Y] and
	 * requested [Y] checks only X.
	 */
	private void setInstanceTiersCheckAllowed(DbInstance dbInstance, LinkedList<Tier> old, LinkedList<Tier> tiers) throws PssInternalException {
		LinkedList<Tier> removedTiers = new LinkedList<Tier>();
		removedTiers.addAll(old);
		removedTiers.removeAll(tiers);
		for (Tier removedTier : removedTiers) {
			removedTier.verifyRemovalAllowed();
		}
	}

	/**
	 * Compares the smartlink correlation before and after. A non-zero message id shows an OK-only
	 * notification and waits for it; the button pressed is not used.
	 */
	private void setInstanceTiersCheckRestart(DbInstance dbInstance, LinkedList<Tier> old, LinkedList<Tier> tiers, GuiApi gui_api) throws PssInternalException {

		final String oldCorrelation = getCorrelation(old);
		final String newCorrelation = getCorrelation(tiers);

		int resourceTextId = getCorrelationMessage(oldCorrelation, newCorrelation, dbInstance.getTechnologyCode());
		if (resourceTextId != RESOURCE_INSTANCE_NO_OPERATION) {
			UiButtons buttons = new UiButtons();
			buttons.add(ButtonType.OK);
			NotifyRequest request = new NotifyRequestMessageNotification(buttons, new UiMessage(resourceTextId));
			gui_api.signalUserAction(request, null).getButton();
		}
	}

	/**
	 * SQL Server and SAP never get a message. Traces: PPS to SMT gives 11108, SMT to PPS gives
	 * 11109, PPS to PPS or to none gives TAC_TO_TAC or TAC_TO_NONE, none to PPS gives NONE_TO_TAC,
	 * and SMT to SMT or none gives zero.
	 */
	public int getCorrelationMessage(String oldCorrelation, String newCorrelation, TechnologyCode tierTechnology) {
		if (RegisteredProductSqlServer.TECHNOLOGY_SQL.equals(tierTechnology) || RegisteredProductSap.TECHNOLOGY_SAP.equals(tierTechnology)) {
			return RESOURCE_INSTANCE_NO_OPERATION;
		} else if (oldCorrelation.equals(Correlation.PPS.toString())) {
			if (newCorrelation.equals(Correlation.PPS.toString())) {
				return RESOURCE_INSTANCE_TAC_TO_TAC;
			} else if (newCorrelation.equals(Correlation.SMT.toString())) {
				return RESOURCE_INSTANCE_TAC_TO_SMT;
			} else {
				return RESOURCE_INSTANCE_TAC_TO_NONE;
			}
		} else if (oldCorrelation.equals(Correlation.SMT.toString())) {
			if (newCorrelation.equals(Correlation.PPS.toString())) {
				return RESOURCE_INSTANCE_SMT_TO_TAC;
			}
		} else if (newCorrelation.equals(Correlation.PPS.toString())) {
			return RESOURCE_INSTANCE_NONE_TO_TAC;
		}
		return RESOURCE_INSTANCE_NO_OPERATION;
	}

	/**
	 * No cluster error means go ahead. Otherwise the error's message is shown with OK and Cancel,
	 * and only OK lets the change proceed.
	 */
	private boolean setInstanceTiersClusterChangeOk(DbInstance dbInstance, GuiApi gui_api) throws PssInternalException {
		InfraException e = EntityInstanceTier.getClusterChangeError(dbInstance, false);
		if (e == null) {
			return true;
		}
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.OK);
		buttons.add(ButtonType.CANCEL);
		NotifyRequest request = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
		ButtonType button = gui_api.signalUserAction(request, e).getButton();
		if (button.equals(ButtonType.OK)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The first tier with a smartlink decides, and within a tier SMT is tested before TAC, so list
	 * order matters. An empty list, or one with no smartlink, gives NONE.
	 */
	private String getCorrelation(LinkedList<Tier> tiers) throws PssInternalException {
		for (Tier tier : tiers) {
			if (tier.isSmartLinkDefinedSmt()) {
				return Correlation.SMT.getCode();
			} else if (tier.isSmartLinkDefinedTac()) {
				return Correlation.PPS.getCode();
			}
		}
		return Correlation.NONE.getCode();
	}

	/**
	 * Every environment is asked for the tier holding the instance. Order follows the map's
	 * iteration, so the first entry that setInstanceTiers picks is not sorted.
	 */
	private LinkedList<Tier> getInstanceTiers(DbInstance dbInstance) throws PssInternalException {
		LinkedList<Tier> tiers = new LinkedList<Tier>();
		for (Application environment : m_applications.values()) {
			Tier tier =  environment.getInstanceTier(dbInstance);
			if (tier != null) {
				tiers.add(tier);
			}
		}
		return tiers;
	}
	/**
	 * The request needs a rowset child. Only rows whose APPTIER_INCLUDING_INSTANCE is "true", in
	 * any case, are used; a missing or other value skips the row. Each environment builds its new
	 * tier, given the instance's first existing tier.
	 */
	private LinkedList<Tier> getNewInstanceTiers(DbInstance dbInstance, Element request, Tier existingTier) throws PssInternalException {
		LinkedList<Tier> tiers = new LinkedList<Tier>();
		for (Object environmentObject : request.getChild("rowset").getChildren()) {
			Element environmentXml = (Element)environmentObject;
			String checked = environmentXml.getChildText("APPTIER_INCLUDING_INSTANCE");
			if (checked == null || checked.equalsIgnoreCase("true") == false) {
				continue;
			}
			Application environment = m_applications.get(Application.getId(environmentXml));
			tiers.add(environment.getNewInstanceTier(dbInstance, environmentXml, existingTier));
		}
		return tiers;
	}

	/**
	 * With mandatory set, a missing id throws and lists the known ids; otherwise it returns null.
	 */
	public Application getEnvironment(int id, boolean mandatory) throws PssInternalException {
		Application environment = m_applications.get(id);
		if (mandatory && environment == null) {
			throw new InfraException(null, "cannot locate environment id " + id + ", existing environments are " + new EnhancedSet(m_applications.keySet()).toNiceString());
		}
		return environment;
	}
	/**
	 * Linear, case-sensitive scan returning the first exact name match, or null.
	 */
	private Application getByName(String name) throws PssInternalException {
		for (Application environment : m_applications.values()) {
			if (environment.getName().equals(name)) {
				return environment;
			}
		}
		return null;
	}

	/**
	 * A missing environment is created on the instance's proxy and added only when connecting; a
	 * disconnect request for an unknown name throws 11127.
	 */
	public void updateInstanceTier(DbInstance dbInstance, boolean connect, String environmentName, String tierName, Boolean tierFrontEnd, String tierApplication, boolean force, GuiApi guiApi, boolean syncAndInform) throws PssInternalException {
		Application environment = getByName(environmentName);
		if (environment == null) {
			if (connect) {
				environment = new Application(environmentName, dbInstance.getProxy(), m_language);
				environment.add();
			} else {
				InfraException e = new InfraException(null, "environment not found");
				e.setErrorNumber(11127);
				throw e;
			}
		}
		environment.updateInstanceTier(dbInstance, connect, tierName, tierFrontEnd, tierApplication, force, guiApi, syncAndInform);
	}
	/**
	 * Returns the internal list itself, so caller changes alter this object.
	 */
	public List<I3Instance> getInstances() {
		return m_instances;
	}
	/**
	 * Prints the standard listing with a null request into a buffer and parses it back into an
	 * Element.
	 */
	public Element toXml() throws PssInternalException {
		DynamicBufferPrintStream out = new DynamicBufferPrintStream();
		printStandard(null, out.getPrint());
		return out.toXml(false);
	}

	/**
	 * One line per environment in map iteration order, so it is not sorted.
	 */
	@Override
	public String toString() {
		EnhancedList<Application> enhanced = new EnhancedList<Application>();
		enhanced.addAll(m_applications.values());
		return enhanced.toNiceString("\n");
	}

}
