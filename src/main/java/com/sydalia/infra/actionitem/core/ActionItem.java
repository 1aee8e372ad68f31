/*
 * Represents one action item: a task tied to an installation and optionally one instance, stored
 * as a DbActionItem row and driven by the registry entry found from its resource code. Items built
 * from setup processes go through add(), which stores them or merges them into a matching pending
 * row. execute() checks permissions, dependencies and warnings, runs the registry's run script and
 * then calls performed(). performed() runs the verify script, marks the item completed, records it
 * in history and may start agents. Most steps branch on PmdbManager.isReady(): when it is false,
 * items live in the manager's memory instead of the database and permission checks always pass.
 * The remaining methods render the item as XML, HTML or sort keys, and supply match and dependency
 * predicates used by the item lists.
 */
package com.sydalia.infra.actionitem.core;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.actionitem.core.dependency.SpecificDependency;
import com.sydalia.infra.actionitem.core.dependency.cluster.ClusterActionItemsDependency;
import com.sydalia.infra.actionitem.core.field.ActionItemRequiredFieldConnections;
import com.sydalia.infra.actionitem.core.registry.ActionItemRegistry;
import com.sydalia.infra.actionitem.core.registry.ActionItemRegistryEntry;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbSpecificDependencies;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentInstallationPerInstance;
import com.sydalia.infra.setup.core.process.FactorySetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.StandaloneScript;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.actionitem.ActionItemData;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Each object wraps one DbActionItem row plus the registry entry for its resource code. Equality
 * and hashing use only the row id, so two objects loaded separately for the same row compare
 * equal.
 */
public class ActionItem {
	/**
	 * Progress points given to the verify step; runScript also passes this value as the script's
	 * expected time in seconds.
	 */
	private static final int PROGRESS_VERIFY = 50;

	/**
	 * Progress points given to the run step, used the same way as PROGRESS_VERIFY.
	 */
	private static final int PROGRESS_RUN = 50;

	// progress points.
	public static final int PROGRESS_TOTAL_RUN = PROGRESS_VERIFY + PROGRESS_RUN;

	/**
	 * execute() runs the run script and then the verify script, so a full run reports 50 + 50 =
	 * 100 points (PROGRESS_TOTAL_RUN); calling performed() alone runs only the verify script,
	 * which is 50 points.
	 */
	public static final int PROGRESS_TOTAL_PERFORMED = PROGRESS_VERIFY;

	// stdin parameters.
	public static final String STDIN_REAL_INSTALLATION_ID = "real-installation-id";

	// display elements to client.
	public static final String ID = "ID";

	/**
	 * These keys serve both as XML element names in list() and listLine() and as field names
	 * accepted by getFieldValue().
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";

	public static final String TITLE = "TITLE";

	public static final String TEXT = "TEXT";

	public static final String SERVER = "SERVER";

	public static final String TECHNOLOGY = "TECHNOLOGY";

	public static final String INSTANCE = "INSTANCE";

	public static final String STATUS = "STATUS";

	public static final String ERROR = "ERROR";

	public static final String RUN = "RUN";

	public static final String PERFORM = "PERFORM";

	public static final String ORIGIN = "ORIGIN";

	public static final String BLOCKING = "BLOCKING";

	public static final String TIME = "TIME";

	public static final String TIME_LONG = "TIME_LONG";

	public static final String FIELDS = "FIELDS";

	public static final String ORDER = "ORDER";

	/**
	 * Used only by getFieldValue(); list() and listLine() do not emit it.
	 */
	public static final String ADDED_BY_DEPENDENCY = "ADDED_BY_DEPENDENCY";

	public static final String PROXY_ALIAS = "PROXY_ALIAS";

	// key exception tag to ignore error.
	private static final String ABORT_BY_WARNING = "abort-by-warning";

	// separates title and description in ui message text (in resource file).
	private static final String TITLE_SEPARATOR = "<BR><BR>";

	// db tables to serialize action item.
	private DbActionItem m_dbActionItem;

	/**
	 * Stays null for items built from a DbActionItem or an installation, and for rows loaded
	 * without a proxy list; getDisplayProxy() then returns "" and getProxyId() returns 0.
	 */
	private DbProxy m_dbProxy;

	// text, run conditions depending on resource.
	private ActionItemRegistryEntry m_registry;

	// if not null - action item should be created and loaded .
	private ComponentInstallation m_delayedLoadComponent = null;

	/**
	 * Set together with m_delayedLoadComponent by the install-mode constructor and used only once,
	 * in add().
	 */
	private SetupProcess m_delayedProcess = null;

	// the order it will be displayed to user.
	private int m_order;

	// true if added because another item depends on it.
	private boolean m_isAddedByDependency = false;

	// used for sorting string.
	private String m_sortString = null;

	// true if generated from installation process, false if loaded.
	private boolean m_addMode;

	/**
	 * Builds an item from a query result row. The registry entry is found by the row's resource
	 * code, and the proxy is looked up by the installation's proxy id in the list supplied.
	 */
	public ActionItem(HashMap<String, String> row, DbProxies dbProxies) throws PssInternalException {
		// With add mode false, delete() removes the row this object holds without reloading it
		// first.
		m_addMode = false;

		m_dbActionItem = new DbActionItem(row, "");
		m_registry = ActionItemRegistry.getInstance().getEntry(m_dbActionItem.getResource().getCode());
		if (dbProxies != null) {
			m_dbProxy = dbProxies.getById(m_dbActionItem.getInstallation().getProxy().getId());
		} else {
			m_dbProxy = null;
		}
	}

	/**
	 * Wraps a row that has already been loaded; no proxy is attached.
	 */
	public ActionItem(DbActionItem dbActionItem) throws PssInternalException {
		m_addMode = false;

		m_dbActionItem = dbActionItem;
		m_registry = ActionItemRegistry.getInstance().getEntry(m_dbActionItem.getResource().getCode());
		m_dbProxy = null;
	}

	/**
	 * Creates a new item for an installation process. The origin comes from the setup mode code,
	 * and the row starts with no installation or instance; those are filled in by one of the three
	 * branches below.
	 */
	public ActionItem(ComponentInstallation installation, SetupProcess process, UiMessage resource)
			throws PssInternalException {
		m_addMode = true;

		ActionItemOrigin origin = ActionItemOrigin.produce(installation.getMode().getCode());
		createNew(null, null, origin, null, resource, process.getParameters());

		// When the manager is not ready, the manager's focal installation stands in for the real
		// one. In install mode, the installation and instance are resolved later, in add(). All
		// other modes resolve them here.
		PmdbManager manager = PmdbManager.getInstance();
		if (!manager.isReady()) {
			// pmda database not set - use placeholder.
			m_dbActionItem.setInstallation(manager.getInstallationFocal());
		} else if (installation.getMode() instanceof SetupModeInstall) {
			// delay loading until add to list.
			m_delayedLoadComponent = installation;
			m_delayedProcess = process;
		} else {
			updateComponent(installation, process);
		}
	}

	// construct with explicit origin / update id.
	public ActionItem(DbInstallation dbInstallation, DbInstance dbInstance, ActionItemOrigin origin, String updateId,
			UiMessage resource, Parameters parameters) throws PssInternalException {
		m_addMode = true;

		createNew(dbInstallation, dbInstance, origin, updateId, resource, parameters);
	}

	/**
	 * Fills the row's installation and instance from the setup objects. It loads the installation
	 * and its server first, then clears the instance and sets it again only when the process type
	 * allows it.
	 */
	private void updateComponent(ComponentInstallation installation, SetupProcess process) throws PssInternalException {
		m_dbActionItem.setInstallation(installation.getDbInstallation(true, true));
		m_dbActionItem.getInstallation().load();
		if (m_dbActionItem.getInstallation().getServer() != null) {
			m_dbActionItem.getInstallation().getServer().load();
		}

		// identify instance if any.
		m_dbActionItem.setInstance(null);

		// Items for these two installation types never carry an instance, so they stay at
		// installation level.
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA)) {
			return;
		}

		if (installation.getComponentInstallationType().equals(RegisteredProductInsight.TYPE_NETWORK)) {
			return;
		}

		// A tier process supplies its own instance. A dummy process takes the instance from a
		// per-instance installation. Any other process type leaves the instance null.
		if (process instanceof SetupProcessTier) {
			SetupProcessTier appTier = (SetupProcessTier) process;
			m_dbActionItem.setInstance(appTier.getDbInstance());
		} else if ((process instanceof SetupProcessDummy)) {
			if (installation instanceof ComponentInstallationPerInstance) {
				ComponentInstallationPerInstance perInstance = (ComponentInstallationPerInstance) installation;
				m_dbActionItem.setInstance(perInstance.getDbInstance(true, true));
			}
		}

		// The chosen instance and its server row are loaded in the same way as the installation
		// above.
		if (m_dbActionItem.getInstance() != null) {
			m_dbActionItem.getInstance().load();
			if (m_dbActionItem.getInstance().getServer() != null) {
				m_dbActionItem.getInstance().getServer().load();
			}
		}
	}

	// create from resource / parameters.
	private void createNew(DbInstallation dbInstallation, DbInstance dbInstance, ActionItemOrigin origin,
			String updateId, UiMessage resource, Parameters parameters) throws PssInternalException {
		// The resource is required because its code is used at the end of this method to find the
		// registry entry.
		if (resource == null) {
			throw new InfraException(null, "action item resource must be specified");
		}

		PmdbManager manager = PmdbManager.getInstance();
		// When the database is ready, a fresh row is built from the given installation and
		// instance, which may be null until updateComponent fills them. Otherwise the manager
		// creates an in-memory item from the resource.
		if (manager.isReady()) {
			m_dbActionItem = new DbActionItem();
			m_dbActionItem.setInstallation(dbInstallation);
			m_dbActionItem.setInstance(dbInstance);
		} else {
			m_dbActionItem = manager.actionItemCreate(resource);
		}

		// Every new item starts not completed and with no error, so getStatus() reports WAIT.
		m_dbActionItem.setCompleted(false);
		m_dbActionItem.setErrorResource(null);

		String originData = origin.getCode();
		// The origin column holds either a fixed origin code or, for updates, the update id
		// itself; getDisplayOrigin() and isMatchByUpdate() both rely on this. An empty or null
		// update id is rejected.
		if (origin.equals(ActionItemOrigin.UPDATE)) {
			if (new EnhancedString(updateId).isEmptyOrNull()) {
				throw new InfraException(null, "update id must be specified");
			}
			originData = updateId;
		}
		m_dbActionItem.setOrigin(originData);
		m_dbActionItem.setResource(resource);
		// A null parameter set is stored as an empty Parameters so that later readers find an
		// object.
		if (parameters == null) {
			parameters = new Parameters();
		}
		m_dbActionItem.setParameters(parameters);

		m_registry = ActionItemRegistry.getInstance().getEntry(m_dbActionItem.getResource().getCode());
	}

	// set action item as part of pending (combine from previous with same instance / resource).
	public void add() throws PssInternalException {
		// Install-mode items resolve their installation and instance only now, just before the
		// duplicate search, which needs them.
		if (m_delayedLoadComponent != null) {
			// now the data servers have been updated (loaded from pmdb).
			updateComponent(m_delayedLoadComponent, m_delayedProcess);
		}

		// look for an existing pending duplicate.
		DbActionItem dbActionItem = DbActionItem.loadByInstallationInstanceResourceOriginAndCompleted(m_dbActionItem
				.getInstallation(), m_dbActionItem.getInstance(), m_dbActionItem.getResource(), m_dbActionItem
				.getOrigin(), false, false);
		// The duplicate search matches on installation, instance, resource and origin, among items
		// that are not completed. When a match exists, this object adopts the stored row, so its
		// own new parameters are dropped and the old id is reused.
		if (dbActionItem == null) {
			// new item - add to pmdb.
			m_dbActionItem.add();
		} else {
			// take previous id/parameters.
			m_dbActionItem = dbActionItem;
		}

		// Auto-performed items are marked done at once as the user named "admin". The call passes
		// batchMode false and no GUI, so a verify failure is thrown to add()'s caller. Because
		// automatically is false, the history entry says "manually".
		if (isAutoPerformed()) {
			// mark added action as performed.
			int adminUserId = Users.loadUserByName("admin", true).getKey();
			performed(false, adminUserId, null, UiLanguage.DEFAULT, false, true);
		}
	}

	// get auto perform business logic.
	private boolean isAutoPerformed() throws PssInternalException {
		// The global setting makes every item auto-performed. Otherwise the specific setting is
		// read as a pipe-delimited list of resource codes; for example, the list "|100|200|"
		// matches resource code 200 through the search for "|200|". A code at either end matches
		// only if the list starts and ends with "|".
		if (ActionItemRegistry.getInstance().getSettingBoolean("global-automatic-performed-upon-add")) {
			return true;
		}

		String list = ActionItemRegistry.getInstance()
				.getSetting("specific-automatic-performed-upon-add");
		if (list.indexOf("|" + m_dbActionItem.getResource().getCode() + "|") != -1) {
			return true;
		}

		return false;
	}

	// refreshes action item from db
	public boolean reloadDbActionItem() throws PssInternalException {
		// Replaces the held row with the stored row that matches installation, instance and
		// resource. When no such row exists, the field becomes null and false is returned.
		m_dbActionItem = DbActionItem.loadByInstallationInstanceAndResource(m_dbActionItem.getInstallation(),
				m_dbActionItem.getInstance(), m_dbActionItem.getResource(), false);
		if (m_dbActionItem == null) {
			return false;
		}
		return true;
	}

	// remove action item permanently.
	public void delete() throws PssInternalException {
		// Items built in memory reload first, so that the delete acts on the stored row matching
		// their installation, instance and resource; when nothing matches, nothing is deleted.
		if (m_addMode == true) {
			reloadDbActionItem();
		}

		if (m_dbActionItem != null) {
			// delete specific dependencies of this item.
			DbSpecificDependencies.loadByFirstId(m_dbActionItem.getId()).delete();
			DbSpecificDependencies.loadBySecondId(m_dbActionItem.getId()).delete();

			m_dbActionItem.delete();
		}		
	}

	public UiMessage getResource() throws PssInternalException {
		return m_dbActionItem.getResource();
	}

	/**
	 * The technology comes from the instance when there is one, then from the installation's
	 * product code, and finally from the installation type. It can still be null, and callers such
	 * as getDisplayTechnology check for that.
	 */
	public TechnologyCode getTechnologyCode() throws PssInternalException {
		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance != null) {
			return dbInstance.getTechnologyCode();
		}

		TechnologyCode technologyCode = m_dbActionItem.getInstallation().getProduct().getProductCode()
				.getTechnologyCode();
		if (technologyCode != null) {
			return technologyCode;
		}

		return m_dbActionItem.getInstallation().getType().getInstallationCode().getTechnologyCode();
	}

	// completed state.
	public boolean performed(boolean batchMode, int userId, GuiApi guiApi, UiLanguage language, boolean automatically,
			boolean rerunRequired) throws PssInternalException {
		// Without rerunRequired, an item that is already completed returns true without running
		// verification again.
		if ((!rerunRequired) && (m_dbActionItem.getCompleted())) {
			return true;
		}

		// If the permission check throws, updateStatus stays false, so handleError leaves the
		// stored error state untouched; errors from verify do get recorded.
		boolean updateStatus = false;
		try {
			// status is updated on error only after the permission check passed.
			verifyUpdatePermissions(userId);
			updateStatus = true;

			// If the registry has no verify script, runScript only advances progress, and the item
			// counts as verified.
			verify(userId, guiApi, language);
		} catch (Exception exception) {
			handleError(batchMode, exception, language, updateStatus);
			return false;
		}

		// activity completed successfully.
		m_dbActionItem.setErrorResource(null);
		// Completion clears any earlier error, so getStatus() moves from ERROR to DONE.
		m_dbActionItem.setCompleted(true);

		PmdbManager manager = PmdbManager.getInstance();
		if (manager.isReady()) {
			m_dbActionItem.update();
		} else {
			// memory mode - let the manager handle the completed item.
			manager.actionItemHandled(m_dbActionItem, guiApi);
		}

		// Logging and agent start happen only after the completion has been stored. An exception
		// from startAgent still reaches the caller even though the item is already saved as
		// completed.
		logComplete(automatically);

		startAgent();

		return true;
	}

	// identify action item in exception (thrown to client).
	private void setIdentification(PssInternalException e, UiLanguage language) throws PssInternalException {
		UiMessage current = e.getUiMessage();
		UiMessage newMessage = getIdentification(current, language);
		e.setUiMessage(newMessage);
	}

	// get human readable identification for action error.
	private UiMessage getIdentification(UiMessage current, UiLanguage language) throws PssInternalException {
		// message will be displayed in gui operation failed.
		UiMessage message;
		if (m_dbActionItem.getInstance() == null) {
			message = new UiMessage(11613);
		} else {
			message = new UiMessage(11612);
			message.setParameter("technology", getDisplayTechnology(language));
			message.setParameter("instance", getDisplayInstance());
		}

		message.setParameter("action-resource", m_dbActionItem.getResource().getCode());
		message.setParameter("server", getDisplayServer());
		message.setParameter("message-number", current.getCode());
		message.setParameter("message-text", current.getTextSafe(language));

		return message;
	}

	// handle verify error.
	private void handleError(boolean batchMode, Throwable e, UiLanguage language, boolean updateStatus)
			throws PssInternalException {
		// Every throwable is wrapped, so callers always see an InfraException. When the wrapped
		// error had no error number, the default number is set and the original message text is
		// attached as the "internal" parameter.
		InfraException itemException = new InfraException(e, "error handling action");

		// prompt general error if no selected.
		if (itemException.setErrorNumberIfNotSet(11605) == true) {
			itemException.setParameter("internal", e.getMessage());
		}

		// update status.
		if (updateStatus) {
			// Aborts raised by warningMessage carry the ABORT_BY_WARNING data. Those aborts do not
			// store an error, so the item keeps its previous status. Without a ready database
			// there is no row to update.
			if (PssInternalException.getInternalData(e, ABORT_BY_WARNING) == null) {
				// skip db update if user aborted on warning or pmdb not ready.
				if (PmdbManager.getInstance().isReady()) {
					m_dbActionItem.setErrorResource(itemException.getUiMessage());
					m_dbActionItem.update();
				}
			}
		}

		// In interactive mode the identified exception is thrown, so execute() and performed()
		// return false only in batch mode, after the failure has been logged as a warning.
		if (batchMode == false) {
			setIdentification(itemException, language);
			throw itemException;
		} else {
			// information only.
			if (m_dbActionItem.getInstance() == null) {
				ActionItemLogger.getLogger().warning("1002506", "action item failed",
						new Object[] { m_dbActionItem.getInstallation().getServer().getName() }, e);
			} else {
				ActionItemLogger.getLogger().warning("1002505", "action item failed",
						new Object[] { getDisplayTechnology(UiLanguage.DEFAULT), m_dbActionItem.getInstance().getName(),
								m_dbActionItem.getInstance().getServer().getName() }, e);
			}
		}
	}

	/**
	 * Writes one history entry in the default language. Items without an instance log the
	 * installation server, and instance items log technology, instance name and server; each entry
	 * ends with "manually" or "automatically" and the resource text.
	 */
	private void logComplete(boolean automatic) throws PssInternalException {
		String suffix = "manually";
		if (automatic) {
			suffix = "automatically";
		}

		// history log is written in the default language.
		UiLanguage language = UiLanguage.DEFAULT;

		if (m_dbActionItem.getInstance() == null) {
			ActionItemLogger.getHistoryLogger().config("1002503",
					"action item completed",
					new Object[] { m_dbActionItem.getInstallation().getServer().getName(), suffix,
							m_dbActionItem.getResource().getText(language, true) });
		} else {
			ActionItemLogger.getHistoryLogger().config("1002502",
					"action item completed",
					new Object[] { getDisplayTechnology(language), m_dbActionItem.getInstance().getName(),
							m_dbActionItem.getInstance().getServer().getName(), suffix,
							m_dbActionItem.getResource().getText(language, true) });
		}
	}

	/**
	 * Agents start only when four things hold: the item's origin is not uninstall, no other
	 * pending item remains for the same installation and instance, and the installation is not the
	 * infrastructure product.
	 */
	private boolean isStartAgentRequired() throws PssInternalException {
		if (ActionItemOrigin.UNINSTALL.equals(m_dbActionItem.getOrigin())) {
			// no need to start agent being uninstalled.
			return false;
		}

		// check if others remain.
		if (DbActionItem.loadByInstallationInstanceAndCompleted(m_dbActionItem.getInstallation(),
				m_dbActionItem.getInstance(), false, false) != null) {
			return false;
		}

		if (m_dbActionItem.getInstallation().getProduct().getProductCode()
				.equals(RegisteredProductInfrastructure.PRODUCT_CODE)) {
			return false;
		}

		return true;
	}

	private void startAgent() throws PssInternalException {
		// This check comes first because isStartAgentRequired queries the database.
		if (!PmdbManager.getInstance().isReady()) {
			// currently in fake installation (action item).
			return;
		}

		if (!isStartAgentRequired()) {
			// agent start not required.
			return;
		}

		// An agent that cannot be found is logged and skipped; any other error propagates to
		// performed()'s caller.
		LinkedList<Agent> agents = new LinkedList<Agent>();
		try {
			agents = getAgents();
		} catch (PssInternalException e) {
			if (e.getErrorNumber() == Agents.ERROR_AGENT_NOT_FOUND) {
				// agent not found - ignore.
				ActionItemLogger.getLogger().config("1000551",
						"ignoring agent not found (might be uninstalled)", null, e);
				return;
			}
			// unexpected exception.
			throw e;
		}

		// Control errors are ignored on each agent before it starts, so one failed start does not
		// stop the loop.
		for (Agent agent : agents) {
			// ignore control errors of the agent.
			agent.setIgnoreControlErrors(true);

			agent.start();
		}
	}

	/**
	 * Returns an empty list for installation types that are not agents. Per-instance agent types
	 * are looked up in the agent list; any other agent type gives one agent for the installation
	 * id.
	 */
	private LinkedList<Agent> getAgents() throws PssInternalException {
		LinkedList<Agent> result = new LinkedList<Agent>();

		DbInstallationType type = m_dbActionItem.getInstallation().getType();
		if (!type.getIsAgent()) {
			return result;
		}

		if (AgentWithStatus.isPerInstance(type)) {
			getAgentsForPerInstance(result);
		} else {
			result.add(new Agent(m_dbActionItem.getInstallation().getId()));
		}

		return result;
	}

	/**
	 * Reloads all agents, then keeps those of the installation for installation-level items, or
	 * those of the instance for instance items.
	 */
	private void getAgentsForPerInstance(LinkedList<Agent> result) throws PssInternalException {
		Agents agents = new Agents();

		// force reload.
		agents.loadAll(false, true);

		if (m_dbActionItem.getInstance() == null) {
			agents = agents.filterByInstallationId(m_dbActionItem.getInstallation().getId());
			addAgents(result, agents);
		} else {
			agents = agents.filterByInstanceId(m_dbActionItem.getInstance().getId());
			addAgents(result, agents);
		}
	}

	private void addAgents(LinkedList<Agent> result, Agents agents) throws PssInternalException {
		for (AgentWithStatus agent : agents.getList()) {
			result.add(new Agent(agent));
		}
	}

	// invoke action item operation (async progress).
	public boolean execute(boolean batchMode, int userId, GuiApi guiApi, UiLanguage language, Parameters existingValues)
			throws PssInternalException {
		// determine if status row update required.
		boolean updateStatus = false;
		// The steps run in this order: permission, dependencies on all pending items, presence of
		// a run script, user warnings, the run script, and then verification through performed().
		// Any failure, including a user abort, goes to handleError.
		try {
			// status is updated on error only after the permission check passed.
			verifyUpdatePermissions(userId);
			updateStatus = true;

			// Passing null makes verifyDependencies load every pending item, so the run is refused
			// while any item it depends on is still pending.
			verifyDependencies(null, language);

			verifyRunAllowed(guiApi, language);

			// skip warnings in batch mode.
			if (!batchMode) {
				providePerformedWarning(guiApi, language);
				provideGeneralWarning(guiApi, language);
			}

			// The run script receives the required fields, with existingValues passed to the
			// registry, which gathers the field values.
			Script script = runScript(batchMode, userId, guiApi, language, m_registry.getScriptRun(), m_registry
					.getScriptRunAddStdin(), "run", true, existingValues, PROGRESS_RUN, m_registry
					.getScriptRunTimeout(), m_registry.getScriptRunAlias());

			// items may be added - anyway check if added (even without script).
			ExecuteAddedActionItems.addItems(guiApi, script);

			// if the item no longer exists, nothing left to perform.
			if (DbActionItem.loadById(m_dbActionItem.getId(), false) == null) {
				// The run script may have removed this item's row. In that case nothing is left to
				// verify, and the run counts as successful.
				return true;
			}

			// rerunRequired is true, so verification runs even if the item was already completed
			// before this run.
			return performed(batchMode, userId, guiApi, language, true, true);
		} catch (Throwable exception) {
			handleError(batchMode, exception, language, updateStatus);
			return false;
		}
	}

	// throws exception if permissions not granted.
	private void verifyUpdatePermissions(int userId) throws PssInternalException {
		checkPermissions(userId, UserPermissionsManager.ADMINISTRATE_INSTALL, true);
	}

	// returns true if view permissions granted.
	public boolean hasViewPermissions(int userId) throws PssInternalException {
		return checkPermissions(userId, UserPermissionsManager.ADMINISTRATE_VIEW, false);
	}

	/**
	 * A null user stands for the internal infrastructure user and never gets update rights, so RUN
	 * and PERFORM are both disabled for it.
	 */
	public boolean hasUpdatePermissions(UserPermissionsManager user) throws PssInternalException {
		if (user == null) {
			// internal infrastructure user.
			return false;
		}

		return checkPermissions(user, UserPermissionsManager.ADMINISTRATE_INSTALL, false);
	}

	// returns true if view permissions granted.
	public boolean hasViewPermissions(UserPermissionsManager user) throws PssInternalException {
		return checkPermissions(user, UserPermissionsManager.ADMINISTRATE_VIEW, false);
	}

	private boolean checkPermissions(int userId, Permission permission, boolean mandatory) throws PssInternalException {
		UserPermissionsManager user = new UserPermissionsManager(userId);

		return checkPermissions(user, permission, mandatory);
	}

	/**
	 * Without a ready database every permission passes. Instance items are checked against the
	 * instance id; all other items are checked against their technology code.
	 */
	private boolean checkPermissions(UserPermissionsManager user, Permission permission, boolean mandatory)
			throws PssInternalException {
		if (!PmdbManager.getInstance().isReady()) {
			// no pmdb database - just return.
			return true;
		}

		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance == null) {
			// no instance - check by technology.
			return user.checkPermission(ResourceTypeTechnology.getInstance(), getTechnologyCode(), mandatory,
					new Permission[] { permission });
		} else {
			// instance specific entry.
			return user.checkPermission(ResourceTypeInstance.getInstance(), dbInstance.getId(), mandatory,
					new Permission[] { permission });
		}
	}

	/**
	 * Items without a run script can only be marked performed. Running one fails with error 11611,
	 * which carries the resource code as "id".
	 */
	private void verifyRunAllowed(GuiApi guiApi, UiLanguage language) throws PssInternalException {
		if (m_registry.getScriptRun() == null) {
			InfraException e = new InfraException(null, "run blocked");
			e.setErrorNumber(11611);
			e.setParameter("id", m_dbActionItem.getResource().getCode());
			throw e;
		}
	}

	/**
	 * Verification always runs in interactive mode, with no required fields and no existing
	 * values, and it uses the registry's verify script, stdin text, timeout and alias.
	 */
	private void verify(int userId, GuiApi guiApi, UiLanguage language) throws PssInternalException {
		runScript(false, userId, guiApi, language, m_registry.getScriptVerify(), m_registry.getScriptVerifyAddStdin(),
				"verify", false, null, PROGRESS_VERIFY, m_registry.getScriptVerifyTimeout(), m_registry
						.getScriptVerifyAlias());
	}

	public Script runScript(boolean batchMode, int userId, GuiApi guiApi, UiLanguage language, String serviceId,
			String addStdin, String type, boolean addRequiredFields, Parameters existingValues, int progress,
			int timeout, String alias) throws PssInternalException {
		// A missing service id still advances progress by the full step amount, so the total still
		// reaches PROGRESS_TOTAL_RUN. The null return is passed on to
		// ExecuteAddedActionItems.addItems by execute().
		if (serviceId == null) {
			GuiApiProgress.updateProgress(guiApi, progress, "script not invoked");
			return null;
		}

		ScriptInput input = getScriptInput(batchMode, userId, guiApi, language, addStdin, type, addRequiredFields,
				existingValues);

		StandaloneScript script;

		// Without an alias, the script runs against the installation's server; with one, it goes
		// through the remote proxy alias.
		if (alias == null) {
			// use service id.
			script = new StandaloneScript(guiApi, serviceId, input, m_dbActionItem.getInstallation().getServer());
		} else {
			// use remote proxy alias.
			script = new StandaloneScript(guiApi, serviceId, input, alias, false);
		}

		// The progress points double as the expected run time in seconds, while the registry
		// timeout is given in milliseconds.
		script.setExpectedTimeSeconds(progress);
		script.setTimeoutMilliseconds(timeout);

		if (batchMode) {
			// in case of errors exception thrown.
			script.setHandleErrors(false);
		}

		script.invoke();

		return script;
	}

	/**
	 * Builds the script's stdin in this order: the optional extra line, the user id, installation
	 * lines, instance lines, origin, the action ("run" or "verify"), the resource and its
	 * PARAMETERS section, the REQUIRED-FIELDS section, and the SETUP-PARAMETERS section.
	 */
	private ScriptInput getScriptInput(boolean batchMode, int userId, GuiApi guiApi, UiLanguage language,
			String addStdin, String type, boolean addRequiredFields, Parameters existingValues)
			throws PssInternalException {
		ScriptInput input = new ScriptInput();

		// disable automatic input.
		input.setAutoInput(false);

		if (addStdin != null) {
			input.addLineWithoutValue(addStdin);
		}

		input.addLine("login-user-id", userId);

		addStdinInstallation(input);

		addStdinInstance(input);

		// add origin parameter.
		input.addLine("origin", m_dbActionItem.getOrigin());

		input.addLine("action", type);

		addStdinResource(input);

		addStdinRequiredFields(batchMode, userId, guiApi, language, input, addRequiredFields, existingValues);

		addStdinParameters(input);

		return input;
	}

	/**
	 * Installation-level items get no SETUP-PARAMETERS section. For instance items that are not
	 * uninstall items and whose instance row still exists, the instance's current parameters
	 * replace the ones stored with the item.
	 */
	private void addStdinParameters(ScriptInput input) throws PssInternalException {
		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance == null) {
			// no instance parameters.
			return;
		}

		Parameters parameters = m_dbActionItem.getParameters();

		ActionItemOrigin origin = ActionItemOrigin.produce(m_dbActionItem.getOrigin());
		if (!origin.equals(ActionItemOrigin.UNINSTALL)) {
			if (DbInstance.loadById(dbInstance.getId(), false) != null) {
				// use current running instance data (not from setup_parameters of when was added
				// to action items).
				parameters = getProcessParametersForInstance(dbInstance);
			}
		}

		// The section header is written even when the parameter set is empty, so a
		// SETUP-PARAMETERS header appears for every instance item.
		input.addLineWithoutValue("SETUP-PARAMETERS");

		if (parameters == null) {
			// loaded row without stored parameters.
			parameters = new Parameters();
		}

		for (String name : parameters.getParameters().keySet()) {
			String value = parameters.getParameterValue(name, true);

			// unlike in required fields - here no suffix processing anyway.
			input.addLine(name, value);
		}
	}

	// get parameters of specific instance from apptier (use apptier process factory).
	private Parameters getProcessParametersForInstance(DbInstance dbInstance) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("setup-process", "apptier-" + dbInstance.getTechnologyCode());

		SetupProcess process = new FactorySetupProcess().produce(parameters, null);
		process.getParameters().setParameter("instance-id", dbInstance.getId());
		process.loadParameters(LoadPasswords.FULL, true);

		return process.getParameters();
	}

	// add fields taken from ui (front end).
	private void addStdinRequiredFields(boolean batchMode, int userId, GuiApi guiApi, UiLanguage language,
			ScriptInput input, boolean addRequiredFields, Parameters existingValues) throws PssInternalException {
		// Only the run step adds required fields; verify passes false.
		if (addRequiredFields == false) {
			return;
		}

		input.addLineWithoutValue("REQUIRED-FIELDS");

		Parameters parameters = m_registry.getRequiredFieldsValues(batchMode, userId, this, guiApi, language,
				existingValues);

		// Names without "-encrypted-password" are written as plain lines. For other names, every
		// occurrence of that suffix is replaced and the line is written as a password line; for
		// example, "db-encrypted-password" becomes "db-clear-password".
		for (String name : parameters.getParameters().keySet()) {
			String value = parameters.getParameterValue(name, true);

			// if not password, no clear processing
			if (name.indexOf("-encrypted-password") == -1) {
				input.addLine(name, value);
				continue;
			}

			// replace suffix, pass as password line.
			String scriptParameterName = new EnhancedString(name).replaceAll("-encrypted-password", "-clear-password");
			input.addPasswordLine(scriptParameterName, value);
		}
	}

	/**
	 * Writes the resource code, followed by each resource parameter under the PARAMETERS header.
	 */
	private void addStdinResource(ScriptInput input) throws PssInternalException {
		UiMessage resource = m_dbActionItem.getResource();

		input.addLine("resource-id", resource.getCode());

		input.addLineWithoutValue("PARAMETERS");

		for (String name : resource.getParameters().getParameters().keySet()) {
			String value = resource.getParameters().getParameterValue(name, true);
			input.addLine(name, value);
		}
	}

	private void addStdinInstallation(ScriptInput input) throws PssInternalException {
		// Without a ready database there is no installation row, so the script gets no
		// installation lines.
		if (!PmdbManager.getInstance().isReady()) {
			// no pmdb database - skip installation data.
			return;
		}

		DbInstallation dbInstallation = m_dbActionItem.getInstallation();

		// translated id of the installation.
		int id = dbInstallation.getTranslatedId();

		// Both the stored id and the translated id are sent: the first under
		// "real-installation-id", the second under "installation-id".
		input.addLine(STDIN_REAL_INSTALLATION_ID, dbInstallation.getId());

		input.addLine("installation-id", id);

		input.addLine("installation-server-name", dbInstallation.getServer().getName());
		input.addLine("installation-product-code", dbInstallation.getProduct().getCode());
		input.addLine("installation-installation-code", dbInstallation.getType().getCode());
	}

	private void addStdinInstance(ScriptInput input) throws PssInternalException {
		// Installation-level items add no instance lines. The instance id sent is the translated
		// one, in the same way as the installation id.
		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance == null) {
			return;
		}

		input.addLine("instance-id", dbInstance.getTranslatedId());

		input.addLine("instance-server-name", dbInstance.getServer().getName());
		input.addLine("instance-technology-code", dbInstance.getTechnologyCode());
		input.addLine("instance-name", dbInstance.getName());
	}

	// warn user if item was already completed.
	private void providePerformedWarning(GuiApi guiApi, UiLanguage language) throws PssInternalException {
		// A prompt appears only when the item was completed before; a user abort then stops the
		// run.
		if (!m_dbActionItem.getCompleted()) {
			// no previous completion.
			return;
		}

		warningMessage(guiApi, new UiMessage(11601), language);
	}

	public Integer getGeneralWarning() throws PssInternalException {
		return m_registry.getWarningResource();
	}

	// show registry warning message to user if defined.
	private void provideGeneralWarning(GuiApi guiApi, UiLanguage language) throws PssInternalException {
		// The registry may define a warning message for this resource; when it does not, no prompt
		// is shown.
		if (m_registry.getWarningResource() == null) {
			// no warning required.
			return;
		}

		UiMessage message = new UiMessage(m_registry.getWarningResource().intValue());

		warningMessage(guiApi, message, language);
	}

	// show warning box; abort process if user chose abort.
	private void warningMessage(GuiApi guiApi, UiMessage message, UiLanguage language) throws PssInternalException {
		// Outside GUI mode no prompt is shown, so batch runs and GUI-less runs continue without
		// asking.
		if (GuiApi.isGuiMode(guiApi) == false) {
			// not in gui mode.
			return;
		}

		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.ABORT);
		buttons.add(ButtonType.OK);

		NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, message);
		ButtonType response = guiApi.signalUserAction(userRequest, null).getButton();

		// Choosing ABORT produces an identified exception marked with ABORT_BY_WARNING and passes
		// it to signalProcessAbort. If that exception reaches handleError, the mark keeps it from
		// being stored as the item's error.
		if (response.equals(ButtonType.ABORT)) {
			// generate exception - just handling is a little bit different.
			InfraException e = new InfraException(null, "warning message:" + message.getText());
			e.setUiMessage(getIdentification(message, language));

			// identify user abort.
			e.setInternalData(ABORT_BY_WARNING, true);

			guiApi.signalProcessAbort(e);
		}
	}

	/**
	 * Builds the HTML header from a message chosen by whether an instance is present. The STATUS
	 * and RUN keys double as parameter names, and the RUN value depends on the user's rights.
	 */
	public String getHtmlHeader(UiLanguage language, UserPermissionsManager user) throws PssInternalException {
		UiMessage message;
		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance == null) {
			message = new UiMessage(11604);
		} else {
			message = new UiMessage(11603);
			message.setParameter("technology", getDisplayTechnology(language));
			message.setParameter("instance", getDisplayInstance());
		}

		message.setParameter("id", m_dbActionItem.getId());
		message.setParameter("server", getDisplayServer());
		message.setParameter("resource-id", m_dbActionItem.getResource().getCode());
		message.setParameter(STATUS, getDisplayStatus(language));
		message.setParameter(RUN, getDisplayRunnable(language, user));

		return message.getText(language, true);
	}

	public String getHtmlFooter(UiLanguage language) throws PssInternalException {
		UiMessage message = new UiMessage(11617);
		return message.getText(language, true);
	}

	public void listHtml(UiLanguage language, PrintStream out, UserPermissionsManager user)
			throws PssInternalException {
		// Here the header, footer and text are each XML-encoded, whereas getHtml returns the same
		// three parts unencoded.
		out.println(XmlUtility.xmlEncoder(getHtmlHeader(language, user)));
		out.println(getDisplayText(language, true));
		out.println(XmlUtility.xmlEncoder(getHtmlFooter(language)));
	}

	public String getHtml(UiLanguage language, UserPermissionsManager user) throws PssInternalException {
		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlHeader(language, user));
		sb.append(getDisplayText(language, false));
		sb.append(getHtmlFooter(language));
		return sb.toString();
	}

	public void list(UiLanguage language, PrintStream out, UserPermissionsManager user) throws PssInternalException {
		StringBuffer buffer = new StringBuffer();
		// Emits one XML row per item. Title, error, required fields and text are already
		// XML-encoded by their getters; TIME_LONG carries the raw update time, and TIME carries
		// its formatted text.
		buffer.append(XmlStreamWriter.getXmlTagStart("row", null));
		buffer.append(XmlStreamWriter.getXmlElement(ID, m_dbActionItem.getId(), null));
		buffer.append(XmlStreamWriter.getXmlElement(ORDER, m_order, null));
		buffer.append(XmlStreamWriter.getXmlElement(RESOURCE_ID, m_dbActionItem.getResource().getCode(), null));
		buffer.append(XmlStreamWriter.getXmlElement(TITLE, getDisplayTitle(language), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(SERVER, getDisplayServer(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(TECHNOLOGY, getDisplayTechnology(language), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(INSTANCE, getDisplayInstance(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(STATUS, getDisplayStatus(language), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(ERROR, getDisplayError(language), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(ORIGIN, getDisplayOrigin(language), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(PROXY_ALIAS, getDisplayProxy(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(RUN, isRunEnabled(user), null));
		buffer.append(XmlStreamWriter.getXmlElement(PERFORM, isPerformEnabled(user), null));
		buffer.append(XmlStreamWriter.getXmlElement(BLOCKING, m_registry.getBlockStart(), null));
		buffer.append(XmlStreamWriter.getXmlElement(TIME, getDisplayTime(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(TIME_LONG, m_dbActionItem.getUpdateTime(), null));
		buffer.append(XmlStreamWriter.getXmlElement(FIELDS, getDisplayRequiredFields(language), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(TEXT, getDisplayText(language, true), null, false));
		buffer.append(XmlStreamWriter.getXmlTagEnd("row"));

		out.println(buffer.toString());
	}

	public void listLine(UiLanguage language, PrintStream out, UserPermissionsManager user) throws PssInternalException {
		// create message with all variables already replaced.
		UiMessage line = new UiMessage(11615);
		line.setParameter(ActionItem.TEXT, getDisplayText(language, false));
		line.setParameter(ActionItem.SERVER, getDisplayServer());
		line.setParameter(ActionItem.STATUS, getDisplayStatus(language));
		line.setParameter(ActionItem.RUN, getDisplayRunnable(language, user));

		String text = line.getText(language, true);

		// encode the whole line text for xml.
		text = XmlUtility.xmlEncoder(text);

		StringBuffer buffer = new StringBuffer();
		buffer.append(XmlStreamWriter.getXmlTagStart("row", null));
		buffer.append(XmlStreamWriter.getXmlElement(ID, m_dbActionItem.getId(), null));
		buffer.append(XmlStreamWriter.getXmlElement(TEXT, text, null, false));
		buffer.append(XmlStreamWriter.getXmlElement(ORDER, m_order, null));
		buffer.append(XmlStreamWriter.getXmlElement(RUN, isRunEnabled(user), null));
		buffer.append(XmlStreamWriter.getXmlElement(BLOCKING, m_registry.getBlockStart(), null));
		buffer.append(XmlStreamWriter.getXmlTagEnd("row"));

		out.println(buffer.toString());
	}

	public String getDisplayText(UiLanguage language, boolean encode) throws PssInternalException {
		String text = m_dbActionItem.getResource().getText(language, true);

		// split title and long description at title separator.
		int titleEnd = text.indexOf(TITLE_SEPARATOR);
		if (titleEnd != -1) {
			String title = text.substring(0, titleEnd);
			String other = text.substring(titleEnd + TITLE_SEPARATOR.length());

			UiMessage message = new UiMessage(11610);
			message.setParameter("title", title);
			message.setParameter("other", other);

			text = message.getText(language, true);
		}

		if (encode) {
			// encode for xml.
			text = XmlUtility.xmlEncoder(text);
		}

		return text;
	}

	private String getDisplayRequiredFields(UiLanguage language) throws PssInternalException {
		// The registry builds the required fields text in the given language, and it is encoded
		// here so that list() can embed it.
		String fields = m_registry.getRequiredFields(language);

		// encode for xml.
		fields = XmlUtility.xmlEncoder(fields);

		return fields;
	}

	private String getDisplayTitle(UiLanguage language) throws PssInternalException {
		String text = m_dbActionItem.getResource().getText(language, true);

		// display only part before title separator (other is long description).
		int titleEnd = text.indexOf(TITLE_SEPARATOR);
		if (titleEnd != -1) {
			text = text.substring(0, titleEnd);
		}

		// encode for xml.
		text = XmlUtility.xmlEncoder(text);

		return text;
	}

	private boolean isPerformEnabled(UserPermissionsManager user) throws PssInternalException {
		// Performing needs only update rights, whereas running needs a run script and a server not
		// being deleted as well.
		if (!hasUpdatePermissions(user)) {
			// user does not have required security permissions.
			return false;
		}

		return true;
	}

	private boolean isRunEnabled(UserPermissionsManager user) throws PssInternalException {
		// The cheaper registry and server checks come before the permission lookup.
		if (m_registry.getScriptRun() == null) {
			return false;
		}
		
		if (m_dbActionItem.getInstallation().getServer().getIsDeleted()) {
			// disable RUN button for action items for servers that are currently being deleted.
			return false;
		}

		if (!hasUpdatePermissions(user)) {
			// user does not have required security permissions.
			return false;
		}

		return true;
	}

	private String getDisplayRunnable(UiLanguage language, UserPermissionsManager user) throws PssInternalException {
		int resource;
		// Gives the localized text for the runnable or not-runnable state, as computed by
		// isRunEnabled for this user.
		if (isRunEnabled(user)) {
			resource = 11619;
		} else {
			resource = 11620;
		}

		return new UiMessage(resource).getTextSafe(language);
	}

	public String getDisplayInstance() throws PssInternalException {
		DbInstance dbInstance = m_dbActionItem.getInstance();
		// Installation-level items show an empty instance column.
		if (dbInstance == null) {
			// occurrence.
			return "";
		}

		return dbInstance.getName();
	}

	private String getDisplayTechnology(UiLanguage language) throws PssInternalException {
		TechnologyCode technologyCode = getTechnologyCode();
		if (technologyCode == null) {
			return "";
		}

		return technologyCode.getResourceText(language);
	}

	public String getDisplayServer() throws PssInternalException {
		return getDisplayDbServer().getName();
	}

	// server related to instance or installation.
	public DbServer getDisplayDbServer() throws PssInternalException {
		DbInstance dbInstance = m_dbActionItem.getInstance();
		// Instance items show the instance's server, and other items show the installation's
		// server. Both the display and isMatchByDisplayServer rely on this choice.
		if (dbInstance == null) {
			return m_dbActionItem.getInstallation().getServer();
		} else {
			return dbInstance.getServer();
		}
	}

	public String getDisplayStatus(UiLanguage language) throws PssInternalException {
		// no need to translate - appears in grid.
		return getStatus().getCode();
	}

	// for local installation returns empty alias.
	public String getDisplayProxy() throws PssInternalException {
		if (m_dbProxy == null) {
			return "";
		} else {
			return m_dbProxy.getAlias();
		}
	}

	// 0 for local installation.
	public int getProxyId() throws PssInternalException {
		if (m_dbProxy == null) {
			return 0;
		} else {
			return m_dbProxy.getId();
		}
	}

	private ActionItemStatus getStatus() throws PssInternalException {
		// An error takes precedence over completion, so a completed item that still holds an error
		// shows ERROR. performed() clears the error when it completes the item.
		if (m_dbActionItem.getErrorResource() != null) {
			// previous run failed.
			return ActionItemStatus.ERROR;
		}

		if (m_dbActionItem.getCompleted()) {
			// completed.
			return ActionItemStatus.DONE;
		}

		return ActionItemStatus.WAIT;
	}

	public String getDisplayError(UiLanguage language) throws PssInternalException {
		ActionItemStatus status = getStatus();
		// In ERROR status, the stored error text goes into an encoded tooltip, or "" when no error
		// resource is stored. In any other status, the tooltip shows the translated status name
		// without encoding.
		if (ActionItemStatus.ERROR.equals(status)) {
			UiMessage errorResource = m_dbActionItem.getErrorResource();
			if (errorResource == null) {
				// error without resource.
				return "";
			}

			String reason = errorResource.getText(language, false);

			// error tooltip.
			UiMessage tooltip = new UiMessage(11607);
			tooltip.setParameter("reason", reason);

			String text = tooltip.getText(language, false);

			// encode for xml.
			text = XmlUtility.xmlEncoder(text);

			return text;
		} else {
			// no error - show status instead.
			UiMessage tooltip = new UiMessage(11606);
			tooltip.setParameter("status", status.getResourceText(language));

			return tooltip.getText(language, false);
		}
	}

	public String getDisplayOrigin(UiLanguage language) throws PssInternalException {
		String origin = m_dbActionItem.getOrigin();

		ActionItemOrigin itemOrigin;
		// Any origin other than install, uninstall or IVP is read as an update id and appended to
		// the update label. For example, an origin of "patch-7" shows as the update text followed
		// by " patch-7".
		if (ActionItemOrigin.INSTALL.equals(origin)) {
			itemOrigin = ActionItemOrigin.INSTALL;
		} else if (ActionItemOrigin.UNINSTALL.equals(origin)) {
			itemOrigin = ActionItemOrigin.UNINSTALL;
		} else if (ActionItemOrigin.IVP.equals(origin)) {
			itemOrigin = ActionItemOrigin.IVP;
		} else {
			itemOrigin = ActionItemOrigin.UPDATE;
		}

		String result = itemOrigin.getResourceText(language);
		if (ActionItemOrigin.UPDATE.equals(itemOrigin)) {
			// append origin (update name) for updates.
			result = result + " " + origin;
		}

		return result;
	}

	@Override
	public String toString() {
		// If any getter fails, the default Object text is used, so logging this item never throws.
		try {
			return "item order(" + m_order + ") completed(" + m_dbActionItem.getCompleted() + ") dependency_added("
					+ m_isAddedByDependency + ") " + m_dbActionItem.getResource().toString() + " "
					+ m_dbActionItem.getNiceDescription();
		} catch (Exception e) {
			return super.toString();
		}
	}

	// check if instance row relates to given server.
	public boolean isMatchByInstanceServer(DbServer dbServer) throws PssInternalException {
		// check if instance server.
		DbInstance dbInstance = m_dbActionItem.getInstance();
		// Installation-level items never match a server here; only the instance's server is
		// compared.
		if (dbInstance == null) {
			return false;
		}

		// check if server related.
		if (!m_dbActionItem.getInstance().getServer().equals(dbServer)) {
			return false;
		}

		return true;
	}

	public boolean isMatchByDisplayServer(DbServer dbServer) throws PssInternalException {
		if (!getDisplayDbServer().equals(dbServer)) {
			return false;
		}
		return true;
	}

	public boolean isMatchByInstanceServer(DbProxy dbProxy, String serverName) throws PssInternalException {
		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance == null) {
			return false;
		}

		// Both the instance's proxy and its server name must match; a server name alone is not
		// enough across proxies.
		if (!dbInstance.getProxy().equals(dbProxy)) {
			return false;
		}

		if (!m_dbActionItem.getInstance().getServer().getName().equals(serverName)) {
			return false;
		}

		return true;
	}
	
	public boolean isMatchByInstances(DbInstances dbInstances) throws PssInternalException {
		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance == null) {
			return false;
		}
		
		// Installation-level items never match an instance set.
		if (!dbInstances.contains(dbInstance)) {
			return false;
		}
		
		return true;		
	}

	public boolean isMatchByInstallationServer(DbProxy dbProxy, String serverName) throws PssInternalException {
		// The match needs the installation's proxy and its server name together.
		if (m_dbActionItem.getInstallation().getProxy().equals(dbProxy)
				&& m_dbActionItem.getInstallation().getServer().getName().equals(serverName)) {
			return true;
		}
		return false;
	}

	public boolean isMatchByInstallationServer(DbServer server) throws PssInternalException {
		if (m_dbActionItem.getInstallation().getServer().equals(server)) {
			return true;
		}

		return false;
	}

	public boolean isMatchByInstallationServerGlobal(String serverName) throws PssInternalException {
		// Compares the server name only, so same-named servers behind different proxies all match.
		if (m_dbActionItem.getInstallation().getServer().getName().equals(serverName)) {
			return true;
		}

		return false;
	}

	public boolean isMatchByInstallationProduct(ProductCode productCode) throws PssInternalException {
		if (m_dbActionItem.getInstallation().getProduct().getProductCode().equals(productCode)) {
			return true;
		}

		return false;
	}

	public boolean isMatchByInstallationType(InstallationCode installationCode) throws PssInternalException {
		if (m_dbActionItem.getInstallation().getType().getInstallationCode().equals(installationCode)) {
			return true;
		}

		return false;
	}

	public boolean isMatchByResourceId(int id) throws PssInternalException {
		return (m_dbActionItem.getResource().getCode() == id);
	}

	public boolean isMatchByResourceParameter(String name, String value) throws PssInternalException {
		UiMessage message = m_dbActionItem.getResource();

		// The resource parameter is read unformatted (the false flag) and compared through
		// EnhancedString.equalsIgnoreNull.
		String messageValue = message.getParameters().getParameterValue(name, false);
		if (new EnhancedString(messageValue).equalsIgnoreNull(value)) {
			return true;
		}

		return false;
	}

	public boolean isMatchBySetupParameter(String name, String value) throws PssInternalException {
		Parameters parameters = m_dbActionItem.getParameters();
		// Items without stored parameters never match a setup parameter.
		if (parameters == null) {
			return false;
		}

		String parameterValue = parameters.getParameterValue(name, false);
		if (new EnhancedString(parameterValue).equalsIgnoreNull(value)) {
			return true;
		}
		return false;
	}

	public boolean isMatchBySequenceId(int id) throws PssInternalException {
		return (m_dbActionItem.getId() == id);
	}

	public boolean isMatchByInstanceName(String instanceName) throws PssInternalException {
		// check if instance server.
		DbInstance dbInstance = m_dbActionItem.getInstance();
		if (dbInstance == null) {
			return false;
		}

		if (!m_dbActionItem.getInstance().getName().equals(instanceName)) {
			return false;
		}

		return true;
	}

	public boolean isMatchByUpdate(String updateId) throws PssInternalException {
		// Update items store the update id as their origin, so this compares directly against it.
		if (m_dbActionItem.getOrigin().equals(updateId)) {
			return true;
		}

		return false;
	}

	public boolean isMatchByOrigin(ActionItemOrigin origin) throws PssInternalException {
		if (m_dbActionItem.getOrigin().equals(origin.getCode())) {
			return true;
		}

		return false;
	}

	public boolean isMatchByTechnology(TechnologyCode technologyCode) throws PssInternalException {
		TechnologyCode myTechnologyCode = getTechnologyCode();
		if (myTechnologyCode == null) {
			return false;
		}

		if (!myTechnologyCode.equals(technologyCode)) {
			return false;
		}

		return true;
	}

	public boolean isMatch(DbInstallation dbInstallation) throws PssInternalException {
		return isMatchByInstallationId(dbInstallation.getId());
	}

	public boolean isMatchByInstallationId(int id) throws PssInternalException {
		if (m_dbActionItem.getInstallation().getId() == id) {
			return true;
		}

		return false;
	}

	/**
	 * The second flag chooses between equality and its negation; with false, every item whose
	 * origin differs matches.
	 */
	public boolean isMatch(ActionItemOrigin origin, boolean equalToOrigin) throws PssInternalException {
		if (equalToOrigin == true) {
			return origin.equals(m_dbActionItem.getOrigin());
		} else {
			return (origin.equals(m_dbActionItem.getOrigin()) == false);
		}
	}

	public boolean isMatchByPending(boolean pending) throws PssInternalException {
		boolean myPending = !m_dbActionItem.getCompleted();
		if (pending == myPending) {
			return true;
		}

		return false;
	}

	public boolean isMatchByIgnoreForAgentStart(boolean ignore) throws PssInternalException {
		boolean myIgnore = m_registry.getIgnoreForAgentStart();
		if (ignore == myIgnore) {
			return true;
		}

		return false;
	}

	public boolean isMatchByRun(boolean run) throws PssInternalException {
		boolean myRun = m_registry.getScriptRun() != null;
		if (run == myRun) {
			return true;
		}

		return false;
	}

	public boolean isMatchByBlocking(boolean blocking) throws PssInternalException {
		boolean myBlocking = m_registry.getBlockStart();
		if (blocking == myBlocking) {
			return true;
		}

		return false;
	}

	// null ok for focal/occurrence (null instance).
	public boolean isMatch(DbInstance searchInstance) throws PssInternalException {
		DbInstance myInstance = m_dbActionItem.getInstance();
		if (searchInstance == null) {
			if (myInstance == null) {
				return true;
			} else {
				return false;
			}
		}

		if ((myInstance != null) && (myInstance.getId() == searchInstance.getId())) {
			return true;
		}

		return false;
	}

	public ActionItemData getData() throws PssInternalException {
		return new ActionItemData(m_dbActionItem.getResource(), m_registry.getBlockStart());
	}

	@Override
	public boolean equals(Object object) {
		// Equality is by row id only; hashCode uses the same id, so the two stay consistent in
		// hashed collections.
		return equals((ActionItem) object);
	}

	public boolean equals(ActionItem other) {
		// consider unique action item per id.
		return (m_dbActionItem.getId() == other.m_dbActionItem.getId());
	}

	@Override
	public int hashCode() {
		Integer i = new Integer(m_dbActionItem.getId());
		return i.hashCode();
	}

	/**
	 * The first pending item this item depends on makes it throw error 11602, which names this
	 * item's display order and the blocking item's title.
	 */
	public void verifyDependencies(ActionItems allPending, UiLanguage language) throws PssInternalException {
		if (allPending == null) {
			// returns list of all pending items.
			allPending = ActionItems.getPendingItems();
		}

		for (ActionItem pending : allPending.getItems()) {
			if (isDepend(pending)) {
				InfraException e = new InfraException(null, "dependencies exist");

				e.setErrorNumber(11602);
				e.setParameter("current", m_order);
				e.setParameter("required", pending.getDisplayTitle(language));

				throw e;
			}
		}
	}

	/**
	 * Each kind of dependency is tried in turn and the first one found returns true: same-instance
	 * registry lists, global registry lists, the infrastructure uninstall rule, cluster
	 * dependencies and specific dependencies. An item never depends on itself.
	 */
	public boolean isDepend(ActionItem checkedPending) throws PssInternalException {
		// not dependent on itself.
		if (getId() == checkedPending.getId()) {
			return false;
		}

		if (isDepend(checkedPending, true)) {
			return true;
		}

		if (isDepend(checkedPending, false)) {
			return true;
		}

		// infrastructure uninstall waits for other uninstall items on the same server.
		if (isDependBa(checkedPending)) {
			return true;
		}

		// cluster dependencies.
		if (ClusterActionItemsDependency.getInstance().depends(this, checkedPending)) {
			return true;
		}

		// specific dependencies.
		if (SpecificDependency.getInstance().isDepend(this, checkedPending)) {
			return true;
		}

		return false;
	}

	// infrastructure uninstall item depends on non infrastructure uninstall items of the same server.
	private boolean isDependBa(ActionItem checkedPending) throws PssInternalException {
		if (!RegisteredProductInfrastructure.PRODUCT_CODE.equals(m_dbActionItem.getInstallation().getProduct()
				.getCode())) {
			// action item not infrastructure.
			return false;
		}

		if (RegisteredProductInfrastructure.PRODUCT_CODE.equals(checkedPending.m_dbActionItem.getInstallation()
				.getProduct().getCode())) {
			// checked item is infrastructure.
			return false;
		}

		if (!ActionItemOrigin.UNINSTALL.equals(m_dbActionItem.getOrigin())) {
			// action item not uninstall.
			return false;
		}

		if (!ActionItemOrigin.UNINSTALL.equals(checkedPending.m_dbActionItem.getOrigin())) {
			// checked item not uninstall.
			return false;
		}

		if (!m_dbActionItem.getInstallation().getServer().getName().equals(
				checkedPending.m_dbActionItem.getInstallation().getServer().getName())) {
			// not same server.
			return false;
		}

		return true;
	}

	// if checkSameInstance true - dependency applies to same instance only / otherwise global.
	private boolean isDepend(ActionItem checkedPending, boolean checkSameInstance) throws PssInternalException {
		LinkedList<Integer> dependencies;
		if (checkSameInstance) {
			dependencies = m_registry.getDependenciesSame();
		} else {
			dependencies = m_registry.getDependenciesGlobal();
		}
		if (dependencies == null) {
			return false;
		}

		if (dependencies.contains(checkedPending.m_dbActionItem.getResource().getCode())) {
			if (!checkSameInstance || checkedPending.isMatch(m_dbActionItem.getInstance())) {
				return true;
			}
		}

		return false;
	}

	public void expand(ActionItems allPending, ActionItems expanded) throws PssInternalException {
		if (expanded.getItems().contains(this)) {
			// previously handled.
			return;
		}
	}

	// returns pending items this item directly depends on.
	public ActionItems getRequiredActions(ActionItems allPending) throws PssInternalException {
		ActionItems items = new ActionItems();

		if (m_dbActionItem.getCompleted()) {
			// no dependencies for completed operations.
			return items;
		}

		for (ActionItem pending : allPending.getItems()) {
			if (isDepend(pending)) {
				items.add(pending);
			}
		}

		return items;
	}

	public String getSortString(UiLanguage language) throws PssInternalException {
		// The key is built once and cached. The language of the first call decides the technology
		// text, and later changes such as completion do not change the cached key. The parts come
		// in order: instance server id, technology and name, installation server id, type code,
		// completed flag, resource, resource parameters, origin.
		if (m_sortString == null) {
			StringBuilder result = new StringBuilder();
			
			DbInstance dbInstance = m_dbActionItem.getInstance();
			if (dbInstance != null) {
				result.append(dbInstance.getServer().getId() + "||" + getDisplayTechnology(language) + "||"
						+ dbInstance.getName());
			}
			
			DbInstallation dbInstallation = m_dbActionItem.getInstallation();
					
			result.append(dbInstallation.getServer().getId() + "||" + dbInstallation.getType().getCode() + "||"
					+ m_dbActionItem.getCompleted());

			result.append(m_dbActionItem.getResource().toString());

			Parameters parameters = m_dbActionItem.getResource().getParameters();
			if (parameters != null) {
				result.append(parameters.toString());
			}

			result.append("||" + m_dbActionItem.getOrigin());
			
			m_sortString = result.toString();
		}

		return m_sortString;
	}

	/**
	 * Matches resource code, installation id, instance and resource parameters; the origin is
	 * ignored, so an update item matches the same task from another origin.
	 */
	public boolean isMatchByAllWithoutUpdate(ActionItem item) throws PssInternalException {
		if (!isMatchByResourceId(item.getResource().getCode())) {
			return false;
		}

		if (!isMatch(item.m_dbActionItem.getInstallation())) {
			return false;
		}

		if (!isMatch(item.getDbInstance())) {
			return false;
		}

		if (!getResource().getParameters().equals(item.getResource().getParameters(), false)) {
			return false;
		}

		return true;
	}

	/**
	 * On reinstall, this deletes only uninstall items whose registry entry allows removal on
	 * reinstall. On uninstall, it deletes every item that is not an uninstall item. Other modes
	 * delete nothing.
	 */
	public void deletePerEvent(SetupMode mode) throws PssInternalException {
		ActionItemOrigin origin = ActionItemOrigin.produce(m_dbActionItem.getOrigin());

		if (mode instanceof SetupModeInstall) {
			// keep non uninstall action items.
			if (!origin.equals(ActionItemOrigin.UNINSTALL)) {
				return;
			}

			if (!m_registry.getRemoveUninstallInReinstall()) {
				// this uninstall item is not removed on reinstall.
				return;
			}
		} else if (mode instanceof SetupModeUninstall) {
			// keep uninstall action items.
			if (origin.equals(ActionItemOrigin.UNINSTALL)) {
				return;
			}
		} else {
			return;
		}

		delete();
	}

	// remove completed item if its update time is older than timeout.
	public void purge(long timeout) throws PssInternalException {
		if (!m_dbActionItem.getCompleted()) {
			// pending.
			return;
		}

		// Only completed items expire. For example, with a timeout of 3600000 ms, an item updated
		// two hours ago has diff 7200000, which is not below the timeout, so it is deleted. This
		// path calls the row's delete directly rather than delete(), so specific dependency rows
		// are not removed here.
		long diff = System.currentTimeMillis() - m_dbActionItem.getUpdateTime();
		if (diff < timeout) {
			// not expired yet.
			return;
		}

		m_dbActionItem.delete(false);
	}

	public int getId() throws PssInternalException {
		return m_dbActionItem.getId();
	}

	/**
	 * Returns the sortable string for one field key and null for any name it does not know. TEXT,
	 * TITLE and FIELDS come back XML-encoded.
	 */
	public String getFieldValue(UiLanguage language, String fieldName, UserPermissionsManager user)
			throws PssInternalException {
		if (fieldName.equals(STATUS)) {
			String value = getDisplayStatus(language);
			if (ActionItemStatus.ERROR.equals(value)) {
				// append wait code to error status for sorting.
				value = value + ActionItemStatus.WAIT.getCode();
			}
			return value;
		}
		if (fieldName.equals(ID)) {
			return Integer.toString(m_dbActionItem.getId());
		} else if (fieldName.equals(TEXT)) {
			return getDisplayText(language, true);
		} else if (fieldName.equals(TITLE)) {
			return getDisplayTitle(language);
		} else if (fieldName.equals(SERVER)) {
			return getDisplayServer();
		} else if (fieldName.equals(TECHNOLOGY)) {
			return getDisplayTechnology(language);
		} else if (fieldName.equals(INSTANCE)) {
			return getDisplayInstance();
		} else if (fieldName.equals(ORIGIN)) {
			return getDisplayOrigin(language);
		} else if (fieldName.equals(RUN)) {
			return Boolean.toString(isRunEnabled(user));
		} else if (fieldName.equals(BLOCKING)) {
			return Boolean.toString(m_registry.getBlockStart());
		} else if (fieldName.equals(TIME)) {
			return getDisplayTime();
		} else if (fieldName.equals(FIELDS)) {
			return getDisplayRequiredFields(language);
		} else if (fieldName.equals(ORDER)) {
			return Integer.toString(m_order);
		} else if (fieldName.equals(PROXY_ALIAS)) {
			return getDisplayProxy();
		} else if (fieldName.equals(RESOURCE_ID)) {
			return Integer.toString(m_dbActionItem.getResource().getCode());
		} else if (fieldName.equals(ADDED_BY_DEPENDENCY)) {
			// Items added by dependency get only the DEPENDENCY code, and others get DEPENDENCY
			// followed by BASIC, so sorting on this field keeps the two groups apart.
			String value = ActionItemDependency.DEPENDENCY.getCode();
			if (!m_isAddedByDependency) {
				// append basic code for items not added by dependency.
				value = value + ActionItemDependency.BASIC.getCode();
			}

			return value;
		}

		return null;
	}

	// returns time string to be displayed in user interface.
	public String getDisplayTime() throws PssInternalException {
		// The update time is shown in GMT, which does not depend on the server's time zone.
		return PsDateFormat.formatGMT(m_dbActionItem.getUpdateTime());
	}

	/**
	 * The order is shown in listings and used in the dependency error message; it is not stored in
	 * the row.
	 */
	public void setDisplayOrder(int order) {
		m_order = order;
	}

	public void setAddedByDependency(boolean added) {
		m_isAddedByDependency = added;
	}

	public void updateRequiredFields(ActionItemRequiredFieldConnections connections) throws PssInternalException {
		m_registry.updateRequiredFields(connections, this);
	}

	public DbInstance getDbInstance() throws PssInternalException {
		return m_dbActionItem.getInstance();
	}

	public DbActionItem getDbActionItem() throws PssInternalException {
		return m_dbActionItem;
	}

	public Parameters getParameters() throws PssInternalException {
		return m_dbActionItem.getParameters();
	}

	/**
	 * Returns the object with the same row id from an already-loaded list, or null when that row
	 * is gone, which avoids a separate query.
	 */
	public ActionItem reload(ActionItems all) throws PssInternalException {
		// reload object to save duplicated query.
		ActionItems filtered = all.filterBySequenceId(m_dbActionItem.getId());
		if (filtered.getSize() == 0) {
			// action item already removed.
			return null;
		}

		return filtered.getItems().getFirst();
	}

	/**
	 * The value is set only on the in-memory row; nothing is stored until the row is updated
	 * elsewhere.
	 */
	public void setSetupParameter(String name, boolean value) throws PssInternalException {
		// store as setup parameter.
		Parameters parameters = m_dbActionItem.getParameters();
		if (parameters == null) {
			parameters = new Parameters();
		}

		parameters.setParameter(name, value);
		m_dbActionItem.setParameters(parameters);
	}

	public boolean isMatchByProxyId(int id) throws PssInternalException {
		if (m_dbActionItem.getInstallation().getProxy().getId() == id) {
			return true;
		}

		return false;
	}

	// returns true if this item operation status param equal to predefined status param
	public boolean isMatchByStatus(ActionItemStatus status) throws PssInternalException {
		return getStatus().equals(status);
	}

	public void setOrigin(ActionItemOrigin origin) throws PssInternalException {
		m_dbActionItem.setOrigin(origin.toString());
	}

	/**
	 * Instance items count only if their instance is in the environment. Installation-level items
	 * count when they have no technology, or when any environment instance has the same technology
	 * code.
	 */
	public boolean isEnvironmentRelated(DbInstances environmentInstances) throws PssInternalException {
		if (m_dbActionItem.getInstance() != null) {
			// instance action item.
			if (environmentInstances.contains(m_dbActionItem.getInstance())) {
				return true;
			}

			return false;
		} else {
			// installation (apptier / occurrence).
			TechnologyCode technologyCode = getTechnologyCode();
			if (technologyCode == null) {
				// no technology - relevant to all.
				return true;
			}

			for (DbInstance environmentInstance : environmentInstances) {
				if (environmentInstance.getTechnologyCode().equals(technologyCode)) {
					// apptier is relevant.
					return true;
				}
			}

			// apptier not used by environment - ignore action items.
			return false;
		}
	}
}
