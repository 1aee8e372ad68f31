/*
 * Copies a proxy's database objects into the main database while the proxy is attached, and
 * translates each proxy id into the id the object gets in main. save walks the given object list
 * once and sends each object, by its runtime type, to a saver. Savers that create or reuse a main
 * object record the id pair in a map, and later savers read that map to resolve references, so the
 * list must put referenced objects ahead of the objects that point at them. Roles, role
 * permissions and user roles are only collected in that pass and are attached afterwards, once
 * users and instances are mapped. Group, location and SLA rules that fail validation are held back
 * and exported at the end to XML files, with one action item raised for each exported kind.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.settingsadmin.grouping.ExportGroupingSettings;
import com.sydalia.infra.cli.drivers.settingsadmin.locations.ExportLocationsSettings;
import com.sydalia.infra.cli.drivers.settingsadmin.sla.ExportSlaSettings;
import com.sydalia.infra.db.DatabaseObject;
import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationConnection;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusterServer;
import com.sydalia.infra.db.DbDashboardIgnore;
import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbDefinitionRule;
import com.sydalia.infra.db.DbDowntimeRule;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupDefinitions;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbGroupRules;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.db.DbLicense;
import com.sydalia.infra.db.DbLimitViolation;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbLocationRules;
import com.sydalia.infra.db.DbPermissionOperation;
import com.sydalia.infra.db.DbPermissionType;
import com.sydalia.infra.db.DbProductInstallationType;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaDefinitions;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSlaRules;
import com.sydalia.infra.db.DbSpecificDependency;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUserRole;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An instance keeps its state for one attach in maps and lists that save fills. None of these
 * collections is cleared anywhere in the class, so a second call to save on the same instance
 * would start with the mappings and collected roles of the first call.
 */
public class ProxyDbInformationSave {
	/**
	 * handleRejectedSettings creates this folder before exporting. The path is relative, so
	 * java.io.File resolves it against the process's working directory.
	 */
	private static final String REJECTED_FOLDER = "products/i3fp/main/attach";
	/**
	 * handleRejectedSettings appends the alias, the kind and a millisecond timestamp to this
	 * prefix. Alias p1 gives products/i3fp/main/attach/attach-p1-rejected-SLAs-<millis>.xml, which
	 * lands inside REJECTED_FOLDER.
	 */
	private static final String REJECTED_FILE_NAME = "products/i3fp/main/attach/attach-";

	/**
	 * main and proxy objects. contains objects that were read from proxy and need
	 * to be saved to main.
	 */
	private LinkedList<DatabaseObject> m_dbObjects = new LinkedList<DatabaseObject>();
	/**
	 * the proxy under attach. this is with the new id in main.
	 */
	private DbProxy m_proxy;
	/**
	 * user's interface API
	 */
	private GuiApi m_guiApi;
	/**
	 * the placeholder for action items to be raised
	 */
	private ActionItems m_items;
	/**
	 * whether the proxy is local
	 */
	private boolean m_isLocal;
	/**
	 * holds mapping of proxy's objects (class name and proxy id) to main's ids
	 */
	private HashMap<String, Integer> m_mapping = new HashMap<String, Integer>();

	/**
	 * holds proxy's roles to be copied into main
	 */
	private LinkedList<DbRole> m_proxyRoles = new LinkedList<DbRole>();
	/**
	 * holds proxy's role-permissions objects to be copied into main
	 */
	private LinkedList<DbRolePermission> m_proxyRolesPermissions = new LinkedList<DbRolePermission>();
	/**
	 * holds proxy's user-roles objects to be copied into main
	 */
	private LinkedList<DbUserRole> m_proxyUsersRoles = new LinkedList<DbUserRole>();
	/**
	 * holds proxy's user objects map to be copied into main, key is the proxy id
	 */
	private Map<Integer,DbUser> m_proxyUsers = new HashMap<Integer, DbUser>();
	/**
	 * group definition rules rejected
	 */
	private List<DbDefinitionRule> m_groupRulesRejected = new LinkedList<DbDefinitionRule>();
	/**
	 * location definition rules rejected
	 */
	private List<DbDefinitionRule> m_locationRulesRejected = new LinkedList<DbDefinitionRule>();
	/**
	 * sla definition rules rejected
	 */
	private List<DbDefinitionRule> m_slaRulesRejected = new LinkedList<DbDefinitionRule>();

	/**
	 * map of application types hold in main representing proxy's application types.
	 * key is the proxy id
	 */
	private Map<Integer, DbApplicationType> m_applicationTypes = new HashMap<Integer, DbApplicationType>();
	/**
	 * map of application tiers hold in main representing proxy's application tiers.
	 * key is the proxy id
	 */
	private Map<Integer, DbApplicationApptier> m_applicationAppTiers = new HashMap<Integer, DbApplicationApptier>();
	/**
	 * mapping between proxy's environment to main environment
	 */
	private HashMap<String, String> m_environmentsNamesMapping = new HashMap<String, String>();
	/**
	 * map of proxy's SLA definitions objects.
	 * key is the hash code of the proxy definition's key
	 */
	private Map<Integer, DbDefinition> m_proxySlaDefinitions = new HashMap<Integer, DbDefinition>();
	
	
	/**
	 * Ctor. save the constructor' parameters into memebers
	 */
	public ProxyDbInformationSave(LinkedList<DatabaseObject> dbObjects, DbProxy proxy, GuiApi guiApi, ActionItems items, boolean isLocal) {
		// The list is kept by reference and save iterates it with a for-each loop, so it must not
		// change while save runs. The proxy is the main-side row that savers assign to copied
		// objects and that saveProxy updates.
		m_dbObjects = dbObjects;
		m_proxy = proxy;
		m_guiApi = guiApi;
		m_items = items;
		m_isLocal = isLocal;
	}

	/**
	 * the main method of this class: go over a list of database information, based
	 * on class types decide which save method to call.
	 */
	public void save() throws PssInternalException {
		// A single pass in list order. Each saver can resolve only references to objects that
		// earlier entries already mapped. A mandatory reference that is still missing at that
		// point ends the whole save with an exception.
		for (DatabaseObject databaseObject : m_dbObjects) {
			saveDbObject(databaseObject);
		}
		// Progress is reported once after the object pass and again after roles, with 30 passed as
		// the value both times.
		GuiApiProgress.updateProgress(m_guiApi, 30, "db save");
		GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11731, "integrating definitions"));
		// Roles must run after the loop. They need the user mappings made by saveUser and the
		// permission contexts that were already remapped while the loop collected them.
		handleRolesDatabaseObjects();
		GuiApiProgress.updateProgress(m_guiApi, 30, "db save roles");
		// Translations for the definitions and rules shared under proxy -1 are added after this
		// proxy's own definitions and rules are saved. Each translation takes a fresh sequence
		// value as its proxy-side id.
		addProxyTranstlationToDefinitionsAll();

		// Runs after every rule has been processed. A definition whose rules were all rejected,
		// skipped or missing has no rules left in main and is deleted here.
		cleanDefinitionsWithNoRules();
		ProxyDbInformation.clearDefaultSlaDefDummyProxy();
		// Rejected rules are exported last, once every rule has been handled and saveProxy has set
		// the alias used in the file names.
		handleRejectedSettings();
	}

	/**
	 * Sends one proxy object to its saver by runtime type. The first matching instanceof wins, and
	 * an object of a type not listed here is ignored without any message. Most branches save at
	 * once, but roles, role permissions and user roles are only collected for
	 * handleRolesDatabaseObjects.
	 */
	private void saveDbObject(DatabaseObject databaseObject) throws PssInternalException {
		if (databaseObject instanceof DbProxy) {
			DbProxy dbProxyObject = (DbProxy) databaseObject;
			saveProxy(dbProxyObject);
			return;
		}
		if (databaseObject instanceof DbServer) {
			DbServer dbServer = (DbServer) databaseObject;
			saveServer(dbServer);
			return;
		}
		if (databaseObject instanceof DbEnvironment) {
			DbEnvironment dbEnvironment = (DbEnvironment) databaseObject;
			saveEnvironment(dbEnvironment);
			return;
		}
		if (databaseObject instanceof DbAppTier) {
			DbAppTier dbAppTier = (DbAppTier) databaseObject;
			saveTier(dbAppTier);
			return;
		}
		if (databaseObject instanceof DbCluster) {
			DbCluster dbCluster = (DbCluster) databaseObject;
			saveCluster(dbCluster);
			return;
		}
		if (databaseObject instanceof DbClusterServer) {
			DbClusterServer dbClusterServer = (DbClusterServer) databaseObject;
			saveClusterServer(dbClusterServer);
			return;
		}
		if (databaseObject instanceof DbInstance) {
			DbInstance dbInstance = (DbInstance) databaseObject;
			saveInstance(dbInstance);
			return;
		}
		if (databaseObject instanceof DbInstanceDependency) {
			DbInstanceDependency dbInstanceDependency = (DbInstanceDependency) databaseObject;
			saveInstanceDependency(dbInstanceDependency);
			return;
		}
		if (databaseObject instanceof DbInstanceAppTier) {
			DbInstanceAppTier dbInstanceAppTier = (DbInstanceAppTier) databaseObject;
			saveInstanceAppTier(dbInstanceAppTier);
			return;
		}
		if (databaseObject instanceof DbInstallation) {
			DbInstallation dbInstallation = (DbInstallation) databaseObject;
			saveInstallation(dbInstallation);
			return;
		}
		if (databaseObject instanceof DbInstanceInstallation) {
			DbInstanceInstallation dbInstanceInstallation = (DbInstanceInstallation) databaseObject;
			saveInstanceInstallation(dbInstanceInstallation);
			return;
		}
		if (databaseObject instanceof DbApptiersConnection) {
			DbApptiersConnection dbApptiersConnection = (DbApptiersConnection) databaseObject;
			saveApptiersConnection(dbApptiersConnection);
			return;
		}
		if (databaseObject instanceof DbActionItem) {
			DbActionItem dbActionItem = (DbActionItem) databaseObject;
			saveActionItem(dbActionItem);
			return;
		}
		if (databaseObject instanceof DbSpecificDependency) {
			DbSpecificDependency dependency = (DbSpecificDependency) databaseObject;
			saveSpecificDependency(dependency);
			return;
		}
		if (databaseObject instanceof DbDowntimeRule) {
			DbDowntimeRule dbDowntimeRule = (DbDowntimeRule) databaseObject;
			saveDowntimeRule(dbDowntimeRule);
			return;
		}
		if (databaseObject instanceof DbUpdate) {
			DbUpdate dbUpdate = (DbUpdate) databaseObject;
			saveUpdate(dbUpdate);
			return;
		}
		if (databaseObject instanceof DbUpdateRequired) {
			DbUpdateRequired dbUpdateRequired = (DbUpdateRequired) databaseObject;
			saveUpdateRequired(dbUpdateRequired);
			return;
		}
		if (databaseObject instanceof DbPermissionType) {
			DbPermissionType dbPermissionType = (DbPermissionType) databaseObject;
			savePermissionType(dbPermissionType);
			return;
		}
		if (databaseObject instanceof DbPermissionOperation) {
			DbPermissionOperation dbPermissionOperation = (DbPermissionOperation) databaseObject;
			savePermissionOperation(dbPermissionOperation);
			return;
		}
		if (databaseObject instanceof DbUser) {
			DbUser dbUser = (DbUser) databaseObject;
			saveUser(dbUser);
			// The user is recorded by its proxy id after saveUser has stored its mapping. This map
			// is handed to each AttachRole.
			m_proxyUsers.put(dbUser.getId(), dbUser);
			return;
		}
		if (databaseObject instanceof DbRole) {
			DbRole dbRole = (DbRole) databaseObject;
			// Roles are not saved here. Each one is attached later together with its permissions
			// and users.
			m_proxyRoles.add(dbRole);
			return;
		}
		if (databaseObject instanceof DbRolePermission) {
			DbRolePermission dbRolePermission = (DbRolePermission) databaseObject;
			// The permission context is rewritten to main ids now, while the id map already holds
			// the instances and apptiers. A permission whose instance or apptier has no mapping is
			// dropped and never reaches a role.
			if(updateIdsInContext(dbRolePermission)){
				m_proxyRolesPermissions.add(dbRolePermission);
			}
			return;
		}
		if (databaseObject instanceof DbUserRole) {
			DbUserRole dbUserRole = (DbUserRole) databaseObject;
			// The user role and its user are both flagged with setDummyObject(true) before being
			// kept for getProxyRoleUsers and saveUsersRoles.
			dbUserRole.setDummyObject(true);
			dbUserRole.getUser().setDummyObject(true);
			m_proxyUsersRoles.add(dbUserRole);
			return;
		}
		if (databaseObject instanceof DbLocationDefinition) {
			DbLocationDefinition dbDefinition = (DbLocationDefinition) databaseObject;
			// Each definition and rule is flagged with setDummyObject(true) before its saver
			// clones it into a new main object.
			dbDefinition.setDummyObject(true);
			saveDialogLocationDef(dbDefinition);
			return;
		}
		if (databaseObject instanceof DbLocationRule) {
			DbLocationRule dbDefinitionRule = (DbLocationRule) databaseObject;
			dbDefinitionRule.setDummyObject(true);
			saveDialogLocationRule(dbDefinitionRule);
			return;
		}
		if (databaseObject instanceof DbSlaDefinition) {
			DbSlaDefinition dbDefinition = (DbSlaDefinition) databaseObject;
			dbDefinition.setDummyObject(true);
			saveDialogSlaDef(dbDefinition);
			return;
		}
		if (databaseObject instanceof DbSlaRule) {
			DbSlaRule dbDefinitionRule = (DbSlaRule) databaseObject;
			dbDefinitionRule.setDummyObject(true);
			saveDialogSlaRule(dbDefinitionRule);
			return;
		}
		if (databaseObject instanceof DbGroupDefinition) {
			DbGroupDefinition dbDefinition = (DbGroupDefinition) databaseObject;
			dbDefinition.setDummyObject(true);
			saveDialogGroupDef(dbDefinition);
			return;
		}
		if (databaseObject instanceof DbGroupRule) {
			DbGroupRule dbDefinitionRule = (DbGroupRule) databaseObject;
			dbDefinitionRule.setDummyObject(true);
			saveDialogGroupRule(dbDefinitionRule);
			return;
		}
		if (databaseObject instanceof DbInstanceSlaAvailability) {
			DbInstanceSlaAvailability dbAvailability = (DbInstanceSlaAvailability) databaseObject;
			saveInstanceSlaAvailability(dbAvailability);
			return;
		}
		if (databaseObject instanceof DbLicense) {
			DbLicense dbLicense = (DbLicense) databaseObject;
			saveLicense(dbLicense);
			return;
		}
		if (databaseObject instanceof DbTechnology) {
			DbTechnology dbTechnology = (DbTechnology) databaseObject;
			saveTechnology(dbTechnology);
			return;
		}
		if (databaseObject instanceof DbLimitViolation) {
			DbLimitViolation dbLimitViolation = (DbLimitViolation) databaseObject;
			saveLimitViolation(dbLimitViolation);
			return;
		}
		if (databaseObject instanceof DbInstallationType) {
			DbInstallationType dbInstallationType = (DbInstallationType) databaseObject;
			saveInstallationType(dbInstallationType);
			return;
		}
		if (databaseObject instanceof DbProductInstallationType) {
			DbProductInstallationType dbInstallationType = (DbProductInstallationType) databaseObject;
			saveProductInstallationType(dbInstallationType);
			return;
		}
		if (databaseObject instanceof DbApplicationType) {
			DbApplicationType applicationType = (DbApplicationType) databaseObject;
			saveApplicationType(applicationType);
			return;
		}
		if (databaseObject instanceof DbApplicationApptier) {
			DbApplicationApptier applicationApptier = (DbApplicationApptier) databaseObject;
			saveApplicationApptier(applicationApptier);
			return;
		}
		if (databaseObject instanceof DbApplicationConnection) {
			DbApplicationConnection applicationConnection = (DbApplicationConnection) databaseObject;
			saveApplicationConnection(applicationConnection);
			return;
		}
		if (databaseObject instanceof DbInstallRecommend) {
			DbInstallRecommend recommend = (DbInstallRecommend) databaseObject;
			saveInstallRecommend(recommend);
			return;
		}
		if (databaseObject instanceof DbDashboardIgnore) {
			DbDashboardIgnore ignore = (DbDashboardIgnore) databaseObject;
			saveDashboardIgnore(ignore);
			return;
		}
	}

	/**
	 * save specific dependency: find main's id of dependents id, save in main.
	 */
	private void saveSpecificDependency(DbSpecificDependency dependencyProxy) throws PssInternalException {
		// Both ends are proxy action item ids, resolved through the mappings that saveActionItem
		// records. A missing end is optional, so the dependency is logged and skipped and the
		// attach goes on.
		Integer firstId = getMainId(DbActionItem.class.getSimpleName(), dependencyProxy.getFirstId());
		if (firstId == null) {
			handleMissingEntity(false, dependencyProxy.getFirstId(), DbActionItem.class.getSimpleName(), dependencyProxy.getSecondId(), DbSpecificDependency.class.getSimpleName());
			return;
		}
		Integer secondId = getMainId(DbActionItem.class.getSimpleName(), dependencyProxy.getSecondId());
		if (secondId == null) {
			handleMissingEntity(false, dependencyProxy.getSecondId(), DbActionItem.class.getSimpleName(), dependencyProxy.getFirstId(), DbSpecificDependency.class.getSimpleName());
			return;
		}
		// The new dependency is built from the two main ids only. Nothing else is copied from the
		// proxy object.
		DbSpecificDependency dependency = new DbSpecificDependency(firstId, secondId, true);
		dependency.add();
	}

	/**
	 * save dashboard ignore rule in main
	 */
	private void saveDashboardIgnore(DbDashboardIgnore ignoreProxy) throws PssInternalException {
		// No ids are remapped here. The proxy object's properties are copied as they are and the
		// row is added.
		DbDashboardIgnore ignoreMain = new DbDashboardIgnore();
		ignoreMain.copyProperties(ignoreProxy);
		ignoreMain.add();
	}

	/**
	 * save application connection. remap applications tiers id.
	 */
	private void saveApplicationConnection(DbApplicationConnection proxyConnection) throws PssInternalException {
		// Both tiers come from m_applicationAppTiers, which saveApplicationApptier fills, so tiers
		// must come before connections in the list.
		DbApplicationApptier mainProducer = m_applicationAppTiers.get(proxyConnection.getProducer().getId());
		DbApplicationApptier mainConsumer = m_applicationAppTiers.get(proxyConnection.getConsumer().getId());

		// If the producer or consumer has no mapping, for example a tier of a non-custom
		// application type, the connection is dropped silently without calling
		// handleMissingEntity.
		if (mainConsumer == null || mainProducer == null) {
			return;
		}
		// A consumer-producer pair that already exists in main is left as it is, so repeated
		// attaches do not duplicate connections.
		DbApplicationConnection existing = DbApplicationConnection.load(mainConsumer,mainProducer, false);
		if(existing != null){
			return;
		}

		new DbApplicationConnection(mainConsumer, mainProducer, true).add();
	}

	/**
	 * save application teir. create id mapping.
	 *
	 * store application tier in a map including new main id and proxy id -
	 * m_applicationAppTiers [proxyid]=DbApplicationApptier
	 */
	private void saveApplicationApptier(DbApplicationApptier proxyApptier) throws PssInternalException {
		// Only tiers whose application type saveApplicationType mapped are handled. Tiers of
		// non-custom types have no entry in the map and are skipped.
		DbApplicationType mainType = m_applicationTypes.get(proxyApptier.getApplicationType().getId());
		if (mainType == null) {
			return;
		}
		// A tier with the same name under the same main type is reused and mapped instead of being
		// added again.
		DbApplicationApptier existing = DbApplicationApptier.loadByTypeAndName(mainType, proxyApptier.getName(), false);
		if(existing != null){
			m_applicationAppTiers.put(proxyApptier.getId(), existing);
			return;
		}
		DbApplicationApptier mainApptier = new DbApplicationApptier();
		mainApptier.copyProperties(proxyApptier);
		// The copied tier still refers to the proxy's application type, so the mapped main type
		// replaces it before add.
		mainApptier.setApplicationType(mainType);
		mainApptier.add();
		m_applicationAppTiers.put(proxyApptier.getId(), mainApptier);
	}

	/**
	 * save applications which are custom.
	 *
	 * store application type in a map including new main id and proxy id -
	 * m_applications[proxyid]=DbApplicationType - needed in further for mapping
	 * proxy id to main id
	 */
	private void saveApplicationType(DbApplicationType proxyApplication) throws PssInternalException {
		// Non-custom types are neither saved nor mapped. As a result, saveApplicationApptier and
		// saveApplicationConnection also skip every tier and connection that hangs from such a
		// type.
		if (!proxyApplication.getCustom()) {
			return;
		}
		// A main type with the same name is reused: the proxy id is mapped to it and nothing is
		// written.
		DbApplicationType existing = DbApplicationType.loadByName(proxyApplication.getName(), false);
		if (existing != null) {
			m_applicationTypes.put(proxyApplication.getId(), existing);
			return;
		}

		DbApplicationType mainApplicationType = new DbApplicationType();
		mainApplicationType.copyProperties(proxyApplication);
		mainApplicationType.add();
		m_applicationTypes.put(proxyApplication.getId(), mainApplicationType);
	}

	/**
	 * save installation recommendation: remap the source instance id.
	 */
	private void saveInstallRecommend(DbInstallRecommend proxyRecommend) throws PssInternalException {
		DbInstallRecommend mainRecommend = new DbInstallRecommend();
		mainRecommend.copyProperties(proxyRecommend);

		// The source instance is a mandatory reference. An unmapped id makes handleMissingEntity
		// throw, so add is reached only with a main instance id in place.
		Integer mainInstanceId = getMainId(DbInstance.class.getSimpleName(), proxyRecommend.getSourceInstance());
		if (mainInstanceId == null) {
			handleMissingEntity(true, proxyRecommend.getSourceInstance(), DbInstance.class.getSimpleName(), proxyRecommend.getId(), DbInstallRecommend.class.getSimpleName());
			return;
		}
		mainRecommend.setSourceInstance(mainInstanceId);
		mainRecommend.add();
	}

	/**
	 * save limit violation object if it doesn't exist yet.
	 */
	private void saveLimitViolation(DbLimitViolation proxyLimitViolation) throws PssInternalException {
		// addIfNotExist adds the copied violation only when a matching one is not already present
		// in main.
		DbLimitViolation mainLimitViolation = new DbLimitViolation("dummy", true);
		mainLimitViolation.copyProperties(proxyLimitViolation);
		mainLimitViolation.addIfNotExist();
	}

	/**
	 * save information about the proxy: the alias might be different. get the
	 * object to save from proxy file.
	 */
	private void saveProxy(DbProxy dbProxyObject) throws PssInternalException {
		// take the proxy's alias unless another proxy in main already uses it
		DbProxy existingInMain = DbProxy.loadByAlias(dbProxyObject.getAlias(), false);
		// Comparing with m_proxy covers the proxy's own row: its own alias in main is not a
		// conflict. If another proxy already holds the alias, m_proxy keeps its current alias, and
		// later definition renames and export file names use that alias.
		if (existingInMain == null || existingInMain.equals(m_proxy)) {
			m_proxy.setAlias(dbProxyObject.getAlias());
		}
		
		// A local proxy is always stored with both relay flags off, whatever its own settings are.
		// A remote proxy keeps the values read from its row.
		if (m_isLocal) {
			m_proxy.setRelayToMain(false);
			m_proxy.setRelayToServers(false);
		} else {
			m_proxy.setRelayToMain(dbProxyObject.getRelayToMain());
			m_proxy.setRelayToServers(dbProxyObject.getRelayToServers());
		}
		// The url is taken from the proxy row in every case. update then writes the alias, the
		// relay flags and the url to main in one call.
		m_proxy.setUrl(dbProxyObject.getUrl());
		m_proxy.update();

	}

	/**
	 * export rejected proxy settings of each type (location, sla, groups) to a
	 * file and raise an action item (11716) with the file name and alias.
	 */
	private void handleRejectedSettings() throws PssInternalException {
		// File.mkdir creates only the last directory of the path, so the parent directories must
		// already exist.
		File f = new File(REJECTED_FOLDER);
		if (!f.exists()) {
			f.mkdir();
		}
		// Each kind is exported only when at least one rule of that kind was rejected. With no
		// rejections, no file is written and no action item is raised. The millisecond timestamp
		// keeps files from repeated attaches of the same alias apart.
		if( m_locationRulesRejected.size() > 0){
			String fileName = REJECTED_FILE_NAME + m_proxy.getAlias() + "-rejected-locations-" + System.currentTimeMillis() + ".xml";
			ExportLocationsSettings export = new ExportLocationsSettings();
			export.doExport(m_locationRulesRejected, fileName);
			addSettingsActionItem("Location", fileName, m_items, m_proxy);
		}

		if( m_groupRulesRejected.size() > 0){
			String fileName = REJECTED_FILE_NAME + m_proxy.getAlias() + "-rejected-groups-" + System.currentTimeMillis() + ".xml";
			ExportGroupingSettings export = new ExportGroupingSettings();
			export.doExport(m_groupRulesRejected, fileName);
			addSettingsActionItem("Group", fileName, m_items, m_proxy);
		}

		if( m_slaRulesRejected.size() > 0){
			String fileName = REJECTED_FILE_NAME + m_proxy.getAlias() + "-rejected-SLAs-" + System.currentTimeMillis() + ".xml";
			ExportSlaSettings export = new ExportSlaSettings();
			export.doExport(m_slaRulesRejected, fileName);
			addSettingsActionItem("SLA", fileName, m_items, m_proxy);
		}
	}

	/**
	 * create action item with data about the settings file and proxy which data was
	 * rejected.
	 */
	private void addSettingsActionItem(String entity, String fileName, ActionItems items, DbProxy dbProxy) throws PssInternalException {
		// The message carries the entity kind, the file path and the proxy alias as named
		// parameters of UiMessage 11716.
		UiMessage message = new UiMessage(11716, "Rejected settings");
		message.setParameter("entity", entity);
		message.setParameter("file_name", fileName);
		message.setParameter("proxy", dbProxy.getAlias());
		DbInstallation dbInstallation;
		// On a local attach the item is attached to the installation found for TYPE_FOCAL.
		// Otherwise it is attached to the installed main installation.
		if (m_isLocal) {
			dbInstallation = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb();
		} else {
			dbInstallation = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation();
		}
		// add stores the item in the database, and it is also appended to the ActionItems list the
		// caller passed to the constructor, so the caller sees every raised item.
		ActionItem item = new ActionItem(dbInstallation, null, ActionItemOrigin.INSTALL, null, message, null);
		item.add();
		items.add(item);
	}

	/**
	 * add translations for this proxy to all definitions and rules of proxy -1
	 * (ALL), each with a new proxy id from the sequence.
	 */
	private void addProxyTranstlationToDefinitionsAll() throws PssInternalException {
		// Definitions and rules stored under proxy id -1 are loaded kind by kind: location, group,
		// then SLA, each definitions before rules. Every one of them gets a translation row for
		// this proxy through addTranslation.
		DbProxy proxyAll = new DbProxy(-1, false);
		DbLocationDefinitions locations = DbLocationDefinitions.loadByProxy(proxyAll);
		for (DbLocationDefinition location : locations) {
			addTranslation(location);
		}
		DbLocationRules locationRules = DbLocationRules.loadByProxy(proxyAll);
		for (DbLocationRule locationRule : locationRules) {
			addTranslation(locationRule);
		}
		DbGroupDefinitions groups = DbGroupDefinitions.loadByProxy(proxyAll);
		for (DbGroupDefinition group : groups) {
			addTranslation(group);
		}
		DbGroupRules groupRules = DbGroupRules.loadByProxy(proxyAll, true);
		for (DbGroupRule groupRule : groupRules) {
			addTranslation(groupRule);
		}
		DbSlaDefinitions slas = DbSlaDefinitions.loadByProxy(proxyAll);
		for (DbSlaDefinition sla : slas) {
			addTranslation(sla);
		}
		DbSlaRules slaRules = DbSlaRules.loadByProxy(proxyAll);
		for (DbSlaRule sla : slaRules) {
			addTranslation(sla);
		}
	}

	/**
	 * add a translation of the object's id to a new proxy id from the sequence.
	 */
	private void addTranslation(DatabaseObjectKeyInteger dbObject) throws PssInternalException {
		// The main side is the existing object's id, and the type is its simple class name. There
		// is no proxy object here, so the proxy side gets the next HsqldbSequence value.
		// updateTranslations, by contrast, uses the proxy object's own id.
		DbProxyTranslatedId translationId = new DbProxyTranslatedId(m_proxy, dbObject.getId(), dbObject.getClass().getSimpleName(), true);
		translationId.setIdProxy(HsqldbSequence.getCounter());
		translationId.add();
	}

	/**
	 * clean definitions with no rules - from locations/group/sla but don't remove
	 * deleted definition objects.
	 */
	private void cleanDefinitionsWithNoRules() throws PssInternalException {
		// getRules(false) returns the rules now in main for each of this proxy's definitions. A
		// definition with no rules is deleted only when it is not already marked deleted.
		DbLocationDefinitions locations = DbLocationDefinitions.loadByProxy(m_proxy);
		for (DbLocationDefinition location : locations) {
			if (location.getRules(false).size() == 0 && !location.getDeleted()) {
				location.delete();
			}
		}
		DbSlaDefinitions definitions = DbSlaDefinitions.loadByProxy(m_proxy);
		for (DbSlaDefinition sla : definitions) {
			if (sla.getRules(false).size() == 0 && !sla.getDeleted()) {
				sla.delete();
			}
		}
		DbGroupDefinitions groups = DbGroupDefinitions.loadByProxy(m_proxy);
		for (DbGroupDefinition group : groups) {
			if (group.getRules(false).size() == 0 && !group.getDeleted()) {
				group.delete();
			}
		}
	}

	/**
	 * handle missing proxy object. if the object is mandatory throw an exception
	 * indicating attach failed, otherwise log the information, user won't be
	 * notified.
	 */
	private void handleMissingEntity(boolean mandatory, int missingProxyId, String missingType, Object referencingProxyId, String referancingType) throws PssInternalException {
		// A mandatory reference ends the attach. The exception carries error number 11745 and both
		// ids and types as parameters, and it propagates out of save. An optional reference is
		// only logged at config level; the caller then returns and drops the referencing object.
		if (mandatory) {
			InfraException e = new InfraException(null, "missing proxy entity");
			e.setErrorNumber(11745);
			e.setParameter("missing-id", missingProxyId);
			e.setParameter("missing-type", missingType);
			e.setParameter("referencing-id", referencingProxyId.toString());
			e.setParameter("referencing-type", referancingType);
			throw e;
		}
		MainLogger.getLogger().config("1002811", "ignoring missing proxy entity", new Object[] { missingProxyId, missingType, referencingProxyId, referancingType });
	}

	/**
	 * save group rule: validate it against existing definitions. rejected rules
	 * are collected to be reported later.
	 */
	private void saveDialogGroupRule(DbGroupRule proxyDefinitionRule) throws PssInternalException {
		boolean isValid=false;
		// The rule's definition id is a proxy id. It resolves through the mapping that
		// saveDialogGroupDef recorded, so definitions must come before their rules in the list.
		Integer mainDefinitionId = getMainId(DbGroupDefinition.class.getSimpleName(), proxyDefinitionRule.getDefinitionId());
		if (mainDefinitionId == null) {
			handleMissingEntity(false, proxyDefinitionRule.getDefinitionId(), DbGroupDefinition.class.getSimpleName(), proxyDefinitionRule.getId(), DbGroupRule.class.getSimpleName());
			return;
		}
		try {
			// Deleted rules skip validation and go straight to the save below.
			if (!proxyDefinitionRule.getDeleted()) {
				// The definition is loaded by its main id, because validateRule checks the rule
				// against that definition's entity and technology for this proxy's id.
				DbGroupDefinition group = DbGroupDefinition.loadById(mainDefinitionId, true);
				DbGroupDefinitions.validateRule(mainDefinitionId, m_proxy.getId(), group.getEntity(), group.getTechnology(), proxyDefinitionRule.getRule());
			}
			isValid = true;
		} catch (PssInternalException e) {
			// A rejected rule gets the main definition id before it is kept, so the export in
			// handleRejectedSettings refers to the definition as it exists in main.
			proxyDefinitionRule.setDefinitionId(mainDefinitionId);
			m_groupRulesRejected.add(proxyDefinitionRule);
			MainLogger.getLogger().fine(e);
		}
		if (isValid == true) {
			// The saved copy takes a fresh id from HsqldbSequence. updateTranslations then links
			// that id back to the rule's proxy id.
			DbGroupRule mainRule = new DbGroupRule(HsqldbSequence.getCounter(),true);
			proxyDefinitionRule.clone(mainRule);
			mainRule.setDefinitionId(mainDefinitionId);
			mainRule.add();
			updateTranslations(mainRule, proxyDefinitionRule, DbGroupRule.class.getSimpleName());
		}
	}

	/**
	 * save group definition. if a definition with same name exist, then add to the
	 * definition's name auto postfix: '- PROXY ALIAS'.
	 *
	 * keep mapping from proxy id to main id in map. add translation.
	 */
	private void saveDialogGroupDef(DbGroupDefinition proxyDefinition) throws PssInternalException {
		// The main copy gets a fresh sequence id instead of the proxy's id.
		DbGroupDefinition mainDefinition = new DbGroupDefinition(HsqldbSequence.getCounter(), true);
		
		// The proxy object's proxy id is set to this proxy before cloning, so the main copy
		// belongs to this proxy.
		proxyDefinition.setProxyId(m_proxy.getId());
		proxyDefinition.clone(mainDefinition);
		// Only definitions that are not deleted are renamed. While a definition with the current
		// name exists, setDefinitionName appends the alias and then a counter: with alias p1, Web
		// becomes Web - p1, then Web - p1 - 1, then Web - p1 - 2. Deleted definitions keep the
		// proxy's name.
		if (!mainDefinition.getDeleted()) {
			int counter = 0;
			DbGroupDefinition group = DbGroupDefinition.loadByName(proxyDefinition.getName(),false);
			while (group != null) {
				counter = setDefinitionName(mainDefinition, counter);
				group = DbGroupDefinition.loadByName(mainDefinition.getName(),false);
			}
		}
		mainDefinition.add();
		// The mapping is stored under the proxy definition's class and id so its rules can resolve
		// it. The translation links the main id back to the proxy id.
		saveMapping(proxyDefinition, mainDefinition);
		updateTranslations(mainDefinition, proxyDefinition, DbGroupDefinition.class.getSimpleName());
	}

	/**
	 * save SLA rule: validate it against colliding definitions. rejected rules
	 * are collected to be reported later.
	 */
	@SuppressWarnings("unused")
	private void saveDialogSlaRule(DbSlaRule dbDefinitionRule) throws PssInternalException {
		boolean isValid = false;
		// The definition id is resolved the same way as for group rules, so SLA definitions must
		// come before their rules.
		Integer mainDefinitionId = getMainId(DbSlaDefinition.class.getSimpleName(), dbDefinitionRule.getDefinitionId());
		if (mainDefinitionId == null) {
			handleMissingEntity(false, dbDefinitionRule.getDefinitionId(), DbSlaDefinition.class.getSimpleName(), dbDefinitionRule.getId(), DbSlaRule.class.getSimpleName());
			return;
		}
		try {
			if (!dbDefinitionRule.getDeleted()) {
				DbSlaDefinition sla = DbSlaDefinition.loadById(mainDefinitionId, true);
				// validate rule against the definition's entity, technology and types
				if (validateSlaRule(mainDefinitionId, dbDefinitionRule.getDefinitionId(), m_proxy.getId(), sla.getEntityId(), sla.getTechnologyCode(), sla.getType(), sla.getRfcInd(), dbDefinitionRule.getRule())) {
					isValid = true;
				} else {
					isValid = false;
				}
			}
		} catch (PssInternalException e) {
			dbDefinitionRule.setDefinitionId(mainDefinitionId);
			m_slaRulesRejected.add(dbDefinitionRule);
			MainLogger.getLogger().fine(e);
		}
		if (isValid) {
			// As with group and location rules, the saved copy takes a sequence id and gets a
			// translation back to the proxy rule's id.
			DbSlaRule rule = new DbSlaRule(HsqldbSequence.getCounter(), true);
			dbDefinitionRule.clone(rule);
			rule.setDefinitionId(mainDefinitionId);
			rule.add();
			updateTranslations(rule, dbDefinitionRule, DbSlaRule.class.getSimpleName());
		}
	}

	/**
	 * validate SLA rules. SLA definition rules don't collide if at least one must
	 * be different: dashboard type, tech, rfc, sla type, entity
	 * 
	 * the validation checks for collisions among definitions from proxy_id=-1 but
	 * also for definitions with this proxy id.
	 */
	public boolean validateSlaRule(Integer mainDefinitionId, Integer proxyDefinitionId, int proxyId, String definitionEntity, String definitionTech, String definitionSlaType, String definitionActivityType, String ruleValue) 
	throws PssInternalException {
		// Returns true at once when no other definition matches this entity, technology, SLA type,
		// activity type and rule value for this proxy or for proxy -1.
		Integer collidingDefinition = getCollidingDefinition(proxyId, definitionEntity, definitionTech, definitionSlaType, definitionActivityType, ruleValue,mainDefinitionId);
		if (collidingDefinition == null) {
			return true;
		}
		// Only the first colliding definition found is used. Its name decides whether the rule is
		// skipped or rejected.
		String definitionName = DbSlaDefinition.loadById(collidingDefinition, true).getName();

		// if the colliding definition matches the proxy definition's name, skip the rule without rejecting it
		DbDefinition proxySlaDef = m_proxySlaDefinitions.get(proxyDefinitionId);
		// The prefix test compares names. A proxy definition named Gold that collides with a main
		// definition named Gold returns false, so the rule is skipped without an error. If the
		// colliding definition were named Silver, the code would fall through to the exception
		// below.
		if (proxySlaDef != null && proxySlaDef.getName().startsWith(definitionName)) {
			return false;
		}
		// saveDialogSlaRule catches this exception and turns it into a rejection. Error 11135
		// carries the rule value and the colliding definition's name as parameters.
		InfraException e = new InfraException(11135, ruleValue + " already included in " + definitionName);
		e.setParameter("rule-value",ruleValue);
		e.setParameter("name",definitionName);
		e.setParameter("rule","clause");
		throw e;
	}

	/**
	 *  look for all definitions with proxy id=-1 or with this proxy id
	 */
	private Integer getCollidingDefinition(int proxyId, String definitionEntity, String definitionTech, String definitionSlaType, String definitionActivityType, String ruleValue, Integer mainDefinitionId) throws PssInternalException {
		LinkedList<Integer> definitionsIds;
		// With proxy id -1, a single search without a proxy argument is made. Otherwise the
		// matches for this proxy and for proxy -1 are combined, with this proxy's matches first.
		if (proxyId == -1) {
			definitionsIds = DbSlaDefinition.findByEntityTechTypeAndRuleValue(definitionEntity, definitionTech, definitionSlaType, definitionActivityType, ruleValue);
		} else {
			definitionsIds = DbSlaDefinition.findByProxyEntityTechTypeAndRuleValue(proxyId, definitionEntity, definitionTech, definitionSlaType, definitionActivityType, ruleValue);
			definitionsIds.addAll(DbSlaDefinition.findByProxyEntityTechTypeAndRuleValue(-1, definitionEntity, definitionTech, definitionSlaType, definitionActivityType, ruleValue));
		}
		// The rule's own definition is removed so it never collides with itself. Because the
		// argument is an Integer, LinkedList.remove(Object) applies: it removes the first equal
		// element, not an element by index.
		definitionsIds.remove(mainDefinitionId);
		if (definitionsIds.size() > 0) {
			return definitionsIds.getFirst();
		}
		return null;
	}

	/**
	 * save SLA definition. if a definition with same name exist, then add to the
	 * definition's name auto postfix: '- PROXY ALIAS'.
	 *
	 * keep mapping from proxy id to main id in map. add translation.
	 */
	private void saveDialogSlaDef(DbSlaDefinition proxyDefinition) throws PssInternalException {
		// The proxy definition object is kept so that validateSlaRule can compare names when a
		// later SLA rule in the list collides.
		m_proxySlaDefinitions.put(proxyDefinition.getKey().hashCode(),proxyDefinition);
		
		// Renaming, mapping and translation work as in saveDialogGroupDef, except that names are
		// looked up among SLA definitions.
		DbSlaDefinition mainDefinition = new DbSlaDefinition(HsqldbSequence.getCounter(), true);
		proxyDefinition.setProxyId(m_proxy.getId());
		proxyDefinition.clone(mainDefinition);
		if (!mainDefinition.getDeleted()) {
			int counter = 0;
			DbSlaDefinition sla = DbSlaDefinition.loadByName(proxyDefinition.getName(),false);
			while (sla != null) {
				counter = setDefinitionName(mainDefinition, counter);
				sla = DbSlaDefinition.loadByName(mainDefinition.getName(),false);
			}
		}
		mainDefinition.add();
		saveMapping(proxyDefinition, mainDefinition);
		updateTranslations(mainDefinition, proxyDefinition, DbSlaDefinition.class.getSimpleName());
	}

	/**
	 * save location rule: validate its ip range against existing definitions.
	 * rejected rules are collected to be reported later.
	 */
	private void saveDialogLocationRule(DbLocationRule dbDefinitionRule) throws PssInternalException {
		boolean isValid=false;
		// Location definitions must come before their rules in the list, because the rule's proxy
		// definition id resolves through their mapping.
		Integer mainDefinitionId = getMainId(DbLocationDefinition.class.getSimpleName(), dbDefinitionRule.getDefinitionId());
		if (mainDefinitionId == null) {
			handleMissingEntity(false, dbDefinitionRule.getDefinitionId(), DbLocationDefinition.class.getSimpleName(), dbDefinitionRule.getId(), DbLocationRule.class.getName());
			return;
		}
		try {
			if (!dbDefinitionRule.getDeleted()) {
				// validateIpRange receives the main definition id, this proxy's id, and the range
				// in both numeric and string form. If it throws, the rule goes to
				// m_locationRulesRejected with the main definition id.
				DbLocationDefinitions.validateIpRange(mainDefinitionId, m_proxy.getId(), dbDefinitionRule.getStartIp(), dbDefinitionRule.getEndIp(), dbDefinitionRule.getStartIpStr(), dbDefinitionRule.getEndIpStr());
			}
			isValid=true;
		}catch (PssInternalException e) {
			dbDefinitionRule.setDefinitionId(mainDefinitionId);
			m_locationRulesRejected.add(dbDefinitionRule);
			MainLogger.getLogger().fine(e);
		}
		if (isValid ) {
			DbLocationRule rule = new DbLocationRule(HsqldbSequence.getCounter(),true);
			dbDefinitionRule.clone(rule);
			rule.setDefinitionId(mainDefinitionId);
			rule.add();
			updateTranslations(rule, dbDefinitionRule, DbLocationRule.class.getSimpleName());
		}
	}

	/**
	 * save location definition. if a definition with same name exist, then add to
	 * the definition's name auto postfix: '- PROXY ALIAS'.
	 *
	 * keep mapping from proxy id to main id in map. add translation.
	 */
	private void saveDialogLocationDef(DbLocationDefinition proxyLocation) throws PssInternalException {
		// Uses the same renaming loop as the other definition savers, here over location names.
		// The mapping it records lets saveDialogLocationRule resolve the definition.
		DbLocationDefinition mainDefinition = new DbLocationDefinition(HsqldbSequence.getCounter(), true);
		proxyLocation.setProxyId(m_proxy.getId());
		proxyLocation.clone(mainDefinition);
		if (!mainDefinition.getDeleted()) {
			DbLocationDefinition location = DbLocationDefinition.loadByName(proxyLocation.getName(),false);
			int counter = 0;
			while (location != null) {
				counter = setDefinitionName(mainDefinition, counter);
				location = DbLocationDefinition.loadByName(mainDefinition.getName(),false);
			}
		}
		mainDefinition.add();
		saveMapping(proxyLocation, mainDefinition);
		updateTranslations(mainDefinition, proxyLocation, DbLocationDefinition.class.getSimpleName());
	}

	/**
	 * handle attach of roles related information: map between objects and perform
	 * attach of roles
	 */
	private void handleRolesDatabaseObjects() throws PssInternalException {
		MainLogger.getLogger().fine("starting roles attach...");
		// Both caches are cleared so that lookups during role attach see any permission types and
		// operations the object pass may have just added.
		PermissionTypes.clearCache();
		PermissionOperations.clearCache();

		for (DbRole proxyRole : m_proxyRoles) {
			// Each role takes its permissions out of the shared list and gets the user roles that
			// point at it.
			LinkedList<DbRolePermission> rolePermissions = getProxyRolePermissions(proxyRole);
			LinkedList<DbUserRole> userRoles = getProxyRoleUsers(proxyRole);
			
			// The check runs before AttachRole writes anything for this role, so a blocked role
			// fails with an exception before any of its data is attached.
			verifyNotBlocked(rolePermissions,userRoles);

			AttachRole attachRole = new AttachRole(proxyRole, rolePermissions, userRoles, m_proxyUsers, m_proxy, this);
			attachRole.attach();
			// The role mapping must exist before saveUsersRoles, which resolves each user role's
			// role through it.
			saveMapping(proxyRole, attachRole.getMainRole());
		}
		// User-role links are created only after all roles are attached.
		saveUsersRoles();
		
		MainLogger.getLogger().fine("roles attach done");
	}

	/**
	 * Permissions flagged by isUserSpecificForAttachOld are dropped when the role has no users; if
	 * the role has any user, the whole attach fails with error 11760. Removal goes through the
	 * iterator, because removing from the list inside the loop would raise
	 * ConcurrentModificationException on the next step.
	 */
	private void verifyNotBlocked(LinkedList<DbRolePermission> rolePermissions, LinkedList<DbUserRole> userRoles) throws PssInternalException {
		Iterator<DbRolePermission> permissions = rolePermissions.iterator();
		while(permissions.hasNext()){
			DbRolePermission rolePermission = permissions.next();
			if(rolePermission.isUserSpecificForAttachOld()){
				if(userRoles.size()==0){
					// remove from attach in this phase
					permissions.remove();
				}else{
					throw new InfraException(11760, "cannot attach on user specific environment");
				}
			}
		}
	}

	/**
	 * manage role permission instance id mapping
	 * 
	 * @param proxyRolePermission
	 * @return true <=> can attach
	 * @throws PssInternalException
	 */
	private boolean updateIdsInContext(DbRolePermission proxyRolePermission) throws PssInternalException{
		// The context string is parsed into instance, apptier, environment and proxy parts. A part
		// equal to * is kept unchanged.
		String proxyContextString = proxyRolePermission.getContextString();
		PermissionResourceContext proxyContext = new PermissionResourceContext(proxyContextString);
		
		String proxyInstanceId = proxyContext.getInstanceIdContext();
		if(!proxyInstanceId.equals("*")){
			// A specific instance part must parse as an integer. A missing mapping is logged and
			// returns false, so the permission is not collected.
			Integer mainId = getMainId(new DbInstance(Integer.parseInt(proxyInstanceId),false));
			if(mainId==null){
				handleMissingEntity(false, Integer.parseInt(proxyInstanceId), DbInstance.class.getSimpleName(), proxyRolePermission.getKey(),DbRolePermission.class.getSimpleName());
				return false;
			}
			proxyContext.setInstanceContext(mainId.toString());
		}
		
		String proxyApptierId = proxyContext.getApptierContextValue();
		if(!proxyApptierId.equals("*")){
			// Apptier parts follow the same rule as instance parts, resolved through the mappings
			// that saveTier recorded.
			Integer id = getMainId(new DbAppTier(Integer.parseInt(proxyApptierId),false));
			if(id==null){
				handleMissingEntity(false, Integer.parseInt(proxyApptierId), DbAppTier.class.getSimpleName(), proxyRolePermission.getKey(),DbRolePermission.class.getSimpleName());
				return false;
			}
			proxyContext.setApptierContext(id.toString());
		}
		
		String proxyEnvironmentContext = proxyContext.getEnvironmentNameContext();
		if(!proxyEnvironmentContext.equals("*")){
			// Environment parts are names, not ids, and are translated through
			// m_environmentsNamesMapping, which getNewEnvironmentName fills. Environments must
			// therefore be saved first. On a remote attach, prod may become prod_ plus the
			// transformed alias.
			proxyContext.setEnvironmentContext(m_environmentsNamesMapping.get(proxyEnvironmentContext));
		}
		
		String proxyProxyId = proxyContext.getProxyContext();
		if(!proxyProxyId.equals("*")){
			// Any specific proxy part is replaced by this proxy's main id, whatever id the proxy
			// had used.
			proxyContext.setProxyContext(String.valueOf(m_proxy.getId()));
		}
		
		// The rebuilt key is written back into the same permission object, and that object is what
		// later gets attached.
		proxyRolePermission.setContextString(proxyContext.getKey());
		return true;
	}

	/**
	 * Matches user roles to the role by role id. Unlike permissions, they stay in the shared list,
	 * because saveUsersRoles needs every entry later.
	 */
	private LinkedList<DbUserRole> getProxyRoleUsers(DbRole proxyRole) throws PssInternalException {
		LinkedList<DbUserRole> proxyRoleUsers = new LinkedList<DbUserRole>();
		for (DbUserRole proxyUserRole : m_proxyUsersRoles) {
			if (proxyUserRole.getRole().getId() != proxyRole.getId()) {
				continue;
			}
			proxyRoleUsers.add(proxyUserRole);
		}
		return proxyRoleUsers;
	}

	private void saveUsersRoles() throws PssInternalException {
		for (DbUserRole proxyUserRole : m_proxyUsersRoles) {
			// The user and role are resolved through the id map, which saveUser and
			// handleRolesDatabaseObjects filled, and then loaded from main.
			DbUser mainUser = DbUser.loadById(getMainId(proxyUserRole.getUser()), true);
			DbRole mainRole = DbRole.loadById(getMainId(proxyUserRole.getRole()), true);
			// Existing links are kept, and only user-role pairs missing from main are added.
			DbUserRole mainUserRole = DbUserRole.load(mainUser.getId(), mainRole.getId(), false);
			if (mainUserRole == null) {
				mainUserRole = new DbUserRole(mainUser, mainRole,true);
				mainUserRole.add();
			}
		}
	}

	/**
	 * get proxy's role permission for a proxy role.
	 */
	private LinkedList<DbRolePermission> getProxyRolePermissions(DbRole proxyRole) throws PssInternalException {
		// Collects this role's permissions by role id. removeAll then takes them out of
		// m_proxyRolesPermissions, so each permission goes to at most one role and the list
		// shrinks as roles are processed.
		LinkedList<DbRolePermission> proxyRolePermissions = new LinkedList<DbRolePermission>();
		for (DbRolePermission proxyRolePermission : m_proxyRolesPermissions) {
			if (proxyRolePermission.getRole().getId() != proxyRole.getId()) {
				continue;
			}
			proxyRolePermissions.add(proxyRolePermission);
		}
		m_proxyRolesPermissions.removeAll(proxyRolePermissions);
		return proxyRolePermissions;
	}

	/**
	 * save source user. search it by the name, if not there then insert it,
	 * otherwise update its password only for a local proxy.
	 * 
	 * keep the password encrypted.
	 *
	 * store mapping from proxy's user id to main's user id.
	 */
	@SuppressWarnings("deprecation")
	private void saveUser(DbUser proxyUser) throws PssInternalException {
		// Users are matched by name, not by id.
		DbUser mainUser = DbUser.loadByName(proxyUser.getName(), false);
		// The password is decrypted and then encrypted again with new I3Encrypt instances. The
		// clear text never leaves this method.
		String clearPassword = new I3Encrypt().decrypt(proxyUser.getPassword());
		String encryptedPassword = new I3Encrypt().encrypt(clearPassword);
		// A new user is added with the name and the re-encrypted password. An existing user gets
		// the password only on a local attach and is otherwise left unchanged.
		if (mainUser == null) {
			mainUser = new DbUser(proxyUser.getName(), encryptedPassword);
			mainUser.add();
		}else{
			if(m_isLocal){
				mainUser.setPassword(encryptedPassword);
				mainUser.update();
			}
		}
		// The user is mapped in both cases, so roles attach to the main user whether it is new or
		// existing.
		saveMapping(proxyUser, mainUser);
	}

	/**
	 * save permission operation
	 */
	private void savePermissionOperation(DbPermissionOperation proxyPermissionOperation) throws PssInternalException {
		// Operations are matched by name. An existing one is reused, and only its id is mapped.
		DbPermissionOperation mainPermissionOperation = DbPermissionOperation.loadByName(proxyPermissionOperation.getName(), false);
		if (mainPermissionOperation == null) {
			mainPermissionOperation = new DbPermissionOperation(proxyPermissionOperation.getName());
			mainPermissionOperation.add();
		}
		saveMapping(proxyPermissionOperation,mainPermissionOperation);
	}

	/**
	 * save permission type
	 */
	private void savePermissionType(DbPermissionType proxyPermissionType) throws PssInternalException {
		// Types follow the same match-by-name rule as operations, so an existing type is reused.
		DbPermissionType mainPermissionType = DbPermissionType.loadByName(proxyPermissionType.getName(), false);
		if (mainPermissionType == null) {
			mainPermissionType = new DbPermissionType(proxyPermissionType.getName());
			mainPermissionType.add();
		}
		saveMapping(proxyPermissionType,mainPermissionType);
	}

	/**
	 * save server. remap proxy id
	 */
	private void saveServer(DbServer proxyServer) throws PssInternalException {
		// The copy is tied to this proxy and added or updated. The mapping then gives the main id
		// to instances, installations, cluster links and updates that point at this server.
		DbServer mainServer = new DbServer();
		mainServer.copyProperties(proxyServer);
		mainServer.setProxy(m_proxy);
		mainServer.addOrUpdate();
		saveMapping(proxyServer, mainServer);
	}

	/**
	 * save instance apptier. remap instance and apptier ids
	 */
	private void saveInstanceAppTier(DbInstanceAppTier proxyInstanceAppTier) throws PssInternalException {
		// Both references are mandatory, so an unmapped instance or apptier ends the attach with
		// an exception.
		Integer mainInstanceId = getMainId(proxyInstanceAppTier.getInstance());
		if (mainInstanceId == null) {
			handleMissingEntity(true, proxyInstanceAppTier.getInstance().getId(), DbInstance.class.getSimpleName(), proxyInstanceAppTier.getAppTier().getId(), DbInstanceAppTier.class.getSimpleName());
			return;
		}
		DbInstance mainInstance = DbInstance.loadById(mainInstanceId, true);
		Integer mainAppTierId = getMainId(proxyInstanceAppTier.getAppTier());
		if (mainAppTierId == null) {
			handleMissingEntity(true, proxyInstanceAppTier.getAppTier().getId(), DbAppTier.class.getSimpleName(), proxyInstanceAppTier.getInstance().getId(), DbInstanceAppTier.class.getSimpleName());
			return;
		}
		DbAppTier mainAppTier = DbAppTier.loadById(mainAppTierId, true);
		// The link is created through EntityInstanceTier, with false passed to add, rather than by
		// adding a DbInstanceAppTier row directly.
		new EntityInstanceTier(mainInstance, mainAppTier).add(false);
	}

	/**
	 * save instance. remap server and cluster ids.
	 */
	private void saveInstance(DbInstance proxyInstance) throws PssInternalException {
		DbInstance mainInstance = new DbInstance();
		mainInstance.copyProperties(proxyInstance);
		// The server is mandatory and must have been saved earlier in the list.
		Integer mainServerId = getMainId(proxyInstance.getServer());
		if (mainServerId == null) {
			handleMissingEntity(true, proxyInstance.getServer().getId(), DbServer.class.getSimpleName(), proxyInstance.getId(), DbInstance.class.getSimpleName());
			return;
		}
		DbServer mainServer = DbServer.loadById(mainServerId, true);
		mainInstance.setServer(mainServer);		
		if (proxyInstance.getCluster() == null) {
			// mean no cluster
			mainInstance.setCluster(null);
		} else {
			// A cluster, when present, is loaded through the id that saveCluster mapped.
			// EntityInstanceTier.handleCluster is then called on it before the instance is added.
			DbCluster dbCluster = DbCluster.loadById(getMainId(proxyInstance.getCluster()), true);
			mainInstance.setCluster(dbCluster);
			EntityInstanceTier.handleCluster(dbCluster);
		}
		mainInstance.setProxy(m_proxy);
		
		// The instance is added before its mapping is recorded. Instance tiers, dependencies,
		// installations, action items and downtime rules later resolve through that mapping.
		mainInstance.add();
		saveMapping(proxyInstance, mainInstance);
	}

	/**
	 * save instance availability sample: retrieve the new instance id from map.
	 */
	private void saveInstanceSlaAvailability(DbInstanceSlaAvailability proxyAvailability) throws PssInternalException {
		DbInstanceSlaAvailability mainInstanceSla = new DbInstanceSlaAvailability();
		// The instance is optional here: without a mapping, the sample is logged and dropped.
		Integer mainInstanceId = getMainId(proxyAvailability.getInstance());
		if (mainInstanceId == null) {
			handleMissingEntity(false, proxyAvailability.getInstance().getId(), DbInstance.class.getSimpleName(), proxyAvailability.getId(), DbInstanceSlaAvailability.class.getSimpleName());
			return;
		}
		DbInstance mainInstance = DbInstance.loadById(mainInstanceId, true);
		// The proxy object's instance is replaced by the main instance before copyProperties, so
		// the copy is taken with main's instance.
		proxyAvailability.setInstance(mainInstance);
		mainInstanceSla.copyProperties(proxyAvailability);
		mainInstanceSla.add();
	}

	/**
	 * add translations between old id to new id of an object generated after
	 * save/update
	 */
	private void updateTranslations(DatabaseObjectKeyInteger mainObject, DatabaseObjectKeyInteger proxyObject, String entityType) throws PssInternalException {
		// The translation pairs the main id with the proxy object's own id, under the given type
		// name, for this proxy.
		DbProxyTranslatedId dbProxyTranslatedId = new DbProxyTranslatedId(m_proxy, mainObject.getId(), entityType, true);
		dbProxyTranslatedId.setIdProxy(proxyObject.getId());
		dbProxyTranslatedId.add();
	}

	/**
	 * save installation: remap server and focal ids. main installations are skipped.
	 */
	private void saveInstallation(DbInstallation proxyInstallation) throws PssInternalException {
		// Installations whose type code equals INSTALLATION_MAIN are not copied and get no
		// mapping.
		if (RegisteredProductInfrastructure.INSTALLATION_MAIN.equals(proxyInstallation.getType().getCode())) {
			return;
		}
		DbInstallation mainInstallation = new DbInstallation();
		mainInstallation.copyProperties(proxyInstallation);
		Integer mainServerId = getMainId(proxyInstallation.getServer());
		if (mainServerId == null) {
			handleMissingEntity(true, proxyInstallation.getServer().getId(), DbServer.class.getSimpleName(), proxyInstallation.getId(), DbInstallation.class.getSimpleName());
			return;
		}
		DbServer mainServer = DbServer.loadById(mainServerId, true);
		mainInstallation.setServer(mainServer);
		// An installation that is its own focal has no focal in main. Any other installation needs
		// its focal's mapping, so focal installations must come first in the list, and a missing
		// focal ends the attach.
		if (proxyInstallation.getId() == proxyInstallation.getFocal().getId()) {
			mainInstallation.setFocal(null);
		} else {
			Integer mainFocal = getMainId(proxyInstallation.getFocal());
			if (mainFocal == null) {
				handleMissingEntity(true, proxyInstallation.getFocal().getId(), DbInstallation.class.getSimpleName(), proxyInstallation.getId(), DbInstallation.class.getSimpleName());
				return;
			}
			DbInstallation focal = DbInstallation.loadById(mainFocal, true);
			mainInstallation.setFocal(focal);
		}

		mainInstallation.setProxy(m_proxy);
		// Stored with addIncludingTimes, as saveUpdate also does, and then mapped for the instance
		// installations and action items that follow.
		mainInstallation.addIncludingTimes();
		saveMapping(proxyInstallation, mainInstallation);
	}

	/**
	 * Clusters are copied, tied to this proxy, and added or updated. The mapping serves
	 * saveInstance and saveClusterServer.
	 */
	private void saveCluster(DbCluster proxyCluster) throws PssInternalException {
		DbCluster mainCluster = new DbCluster();
		mainCluster.copyProperties(proxyCluster);
		mainCluster.setProxy(m_proxy);
		mainCluster.addOrUpdate();
		saveMapping(proxyCluster, mainCluster);
	}

	private void saveClusterServer(DbClusterServer proxyClusterServer) throws PssInternalException {
		// Server and cluster are both mandatory and must already be mapped. The link itself is
		// added or updated.
		Integer mainServerId = getMainId(proxyClusterServer.getServer());
		if (mainServerId == null) {
			handleMissingEntity(true, proxyClusterServer.getServer().getId(), DbServer.class.getSimpleName(), proxyClusterServer.getCluster().getId(), DbClusterServer.class.getSimpleName());
			return;
		}
		DbServer mainServer = DbServer.loadById(mainServerId, true);
		Integer mainClusterId = getMainId(proxyClusterServer.getCluster());
		if (mainClusterId == null) {
			handleMissingEntity(true, proxyClusterServer.getCluster().getId(), DbCluster.class.getSimpleName(), proxyClusterServer.getServer().getId(), DbClusterServer.class.getSimpleName());
			return;
		}
		DbCluster mainCluster = DbCluster.loadById(mainClusterId, true);
		DbClusterServer mainClusterServer = new DbClusterServer(mainServer, mainCluster,true);
		mainClusterServer.addOrUpdate();
	}

	/**
	 * save environment: if such environment exists then append '_proxyAlias' +
	 * sequence. store name in mapping from proxy name to main name (for
	 * environments entities).
	 */
	private void saveEnvironment(DbEnvironment proxyEnvironment) throws PssInternalException {
		DbEnvironment mainEnvironment = new DbEnvironment();
		mainEnvironment.copyProperties(proxyEnvironment);
		
		// The stored name may differ from the proxy's. getNewEnvironmentName also records the name
		// pair that permission contexts use later.
		mainEnvironment.setName(getNewEnvironmentName(proxyEnvironment, m_proxy));
		mainEnvironment.setProxy(m_proxy);
		mainEnvironment.add();
		saveMapping(proxyEnvironment, mainEnvironment);
	}

	/**
	 * look for an environment with same name - if local keep mapping as is, for
	 * non-local append alias name and append an incremental value while the name
	 * still exists.
	 */
	private String getNewEnvironmentName(DbEnvironment proxyEnvironment, DbProxy dbProxy) throws PssInternalException {
		String name = proxyEnvironment.getName();
		// A local attach keeps the name and records it as mapped to itself, even if main already
		// has an environment with that name.
		if (m_isLocal) {
			m_environmentsNamesMapping.put(name, name);
			return name;
		}
		Integer sequence = null;
		// On a remote attach, while a main environment has the current name, new candidates are
		// tried: name_alias first, then name_alias_1, name_alias_2 and so on. With alias p1, if
		// prod and prod_p1 both exist, the result is prod_p1_1. The alias passes through
		// EnhancedString.replaceAll first.
		String useProxyAlias = new EnhancedString(dbProxy.getAlias()).replaceAll(".", "_");
		while (DbEnvironment.loadByName(name,false) != null) {
			name = proxyEnvironment.getName() + "_" + useProxyAlias;
			if (sequence == null) {
				sequence = 0;
			} else {
				sequence = sequence + 1;
				name = name + "_" + sequence;
			}
		}
		// The key is always the proxy's original name, whether or not the name was changed.
		m_environmentsNamesMapping.put(proxyEnvironment.getName(), name);
		return name;
	}

	/**
	 * save tier: remap the environment id and keep mapping of the tier id
	 */
	private void saveTier(DbAppTier proxyTier) throws PssInternalException {
		DbAppTier mainTier = new DbAppTier();
		mainTier.copyProperties(proxyTier);
		Integer mainEnvironmentId = getMainId(proxyTier.getEnvironment());
		// A tier whose environment has no mapping is logged and skipped; the attach does not fail.
		if (mainEnvironmentId == null) {
			handleMissingEntity(false, proxyTier.getEnvironment().getId(), DbEnvironment.class.getSimpleName(), proxyTier.getId(), DbAppTier.class.getName());
			return;
		}
		DbEnvironment mainEnvironment = DbEnvironment.loadById(mainEnvironmentId, true);
		mainTier.setEnvironment(mainEnvironment);
		mainTier.setProxy(m_proxy);
		mainTier.add();
		// This mapping is what instance tiers, apptier connections and permission contexts resolve
		// against.
		saveMapping(proxyTier, mainTier);
	}

	/**
	 * save instance-installation: remap installation and instance ids
	 */
	private void saveInstanceInstallation(DbInstanceInstallation proxyInstanceInstallation) throws PssInternalException {
		Integer mainInstallationId = getMainId(proxyInstanceInstallation.getInstallation());
		// Installation and instance are both mandatory. The link is added only after both are
		// loaded from main.
		if (mainInstallationId == null) {
			handleMissingEntity(true, proxyInstanceInstallation.getInstallation().getId(), DbInstallation.class.getSimpleName(), proxyInstanceInstallation.getInstance().getId(), DbInstanceInstallation.class.getSimpleName());
			return;
		}
		DbInstallation mainInstallation = DbInstallation.loadById(mainInstallationId, true);
		Integer mainInstanceId = getMainId(proxyInstanceInstallation.getInstance());
		if (mainInstanceId == null) {
			handleMissingEntity(true, proxyInstanceInstallation.getInstance().getId(), DbInstance.class.getSimpleName(), proxyInstanceInstallation.getInstallation().getId(), DbInstanceInstallation.class.getSimpleName());
			return;
		}
		DbInstance mainInstance = DbInstance.loadById(mainInstanceId, true);
		DbInstanceInstallation mainInstanceInstallation = new DbInstanceInstallation(mainInstance, mainInstallation,true);
		mainInstanceInstallation.add();
	}

	/**
	 * save apptier connections: first mapp the consumre and producer to existing
	 * apptiers
	 */
	private void saveApptiersConnection(DbApptiersConnection proxyApptiersConnection) throws PssInternalException {
		Integer mainConsumerId = getMainId(proxyApptiersConnection.getConsumer());
		// Both ends are optional: if either tier has no mapping, the connection is logged and
		// dropped.
		if (mainConsumerId == null) {
			handleMissingEntity(false, proxyApptiersConnection.getConsumer().getId(), DbAppTier.class.getSimpleName(), proxyApptiersConnection.getProducer().getId(), DbApptiersConnection.class.getSimpleName());
			return;
		}
		DbAppTier mainConsumer = DbAppTier.loadById(mainConsumerId, true);
		Integer mainProducerId = getMainId(proxyApptiersConnection.getProducer());
		if (mainProducerId == null) {
			handleMissingEntity(false, proxyApptiersConnection.getProducer().getId(), DbAppTier.class.getSimpleName(), proxyApptiersConnection.getConsumer().getId(), DbApptiersConnection.class.getSimpleName());
			return;
		}
		DbAppTier mainProducer = DbAppTier.loadById(mainProducerId, true);
		new DbApptiersConnection(mainConsumer, mainProducer,true).addOrUpdate();
	}

	/**
	 * save action item: map instance and installation ids such that object won't be
	 * rejected.
	 */
	private void saveActionItem(DbActionItem proxyActionItem) throws PssInternalException {
		DbActionItem mainActionItem = new DbActionItem();
		mainActionItem.copyProperties(proxyActionItem);
		// An unmapped installation drops the item with a log entry. The instance is remapped only
		// when the proxy item has one, and an unmapped instance also drops the item.
		Integer mainInstallaionId = getMainId(proxyActionItem.getInstallation());
		if (mainInstallaionId == null) {
			handleMissingEntity(false, proxyActionItem.getInstallation().getId(), DbInstallation.class.getSimpleName(), proxyActionItem.getId(), DbActionItem.class.getSimpleName());
			return;
		}
		mainActionItem.setInstallation(DbInstallation.loadById(mainInstallaionId, true));
		if (proxyActionItem.getInstance() != null) {
			Integer mainInstanceId = getMainId(proxyActionItem.getInstance());
			if (mainInstanceId == null) {
				handleMissingEntity(false, proxyActionItem.getInstance().getId(), DbInstance.class.getSimpleName(), proxyActionItem.getId(), DbActionItem.class.getSimpleName());
				return;
			}
			mainActionItem.setInstance(DbInstance.loadById(mainInstanceId, true));
		}
		mainActionItem.add();
		// The mapping lets saveSpecificDependency resolve both action items of a dependency.
		saveMapping(proxyActionItem, mainActionItem);
	}

	/**
	 * save update - map server to main's server
	 */
	private void saveUpdate(DbUpdate proxyUpdate) throws PssInternalException {
		Integer mainServerId = getMainId(proxyUpdate.getServer());
		// An unmapped server drops the update with a log entry. The update id is passed as the
		// referencing id.
		if (mainServerId == null) {
			handleMissingEntity(false, proxyUpdate.getServer().getId(), DbServer.class.getSimpleName(), proxyUpdate.getUpdateId(), DbUpdate.class.getSimpleName());
			return;
		}
		DbServer mainServer = DbServer.loadById(mainServerId, true);
		DbUpdate mainUpdate = new DbUpdate(mainServer, proxyUpdate.getUpdateId(), true);
		mainUpdate.copyProperties(proxyUpdate);
		// The server is set again after copyProperties, so the copy always points at main's
		// server.
		mainUpdate.setServer(mainServer);
		mainUpdate.addIncludingTimes();
	}

	/**
	 * save update required - map server to main's server
	 */
	private void saveUpdateRequired(DbUpdateRequired proxyUpdateRequired) throws PssInternalException {
		Integer mainServerId = getMainId(proxyUpdateRequired.getServer());
		if (mainServerId == null) {
			handleMissingEntity(false, proxyUpdateRequired.getServer().getId(), DbServer.class.getSimpleName(), proxyUpdateRequired.getUpdateId(), DbUpdateRequired.class.getSimpleName());
			return;
		}
		DbServer mainServer = DbServer.loadById(mainServerId, true);
		// Follows saveUpdate, except that the row is stored with add instead of addIncludingTimes.
		DbUpdateRequired mainUpdateRequired = new DbUpdateRequired(mainServer, proxyUpdateRequired.getUpdateId(), true);
		mainUpdateRequired.copyProperties(proxyUpdateRequired);
		mainUpdateRequired.setServer(mainServer);
		mainUpdateRequired.add();
	}

	/**
	 * save license object unless an identical one exists.
	 */
	private void saveLicense(DbLicense proxyLicense) throws PssInternalException {
		DbLicense mainLicense = new DbLicense();
		mainLicense.copyProperties(proxyLicense);
		// existsIdentical is checked on the copy, so a license already present in main is not
		// added a second time.
		if (mainLicense.existsIdentical()) {
			return;
		}
		mainLicense.add();

	}

	/**
	 * save technology object: add or update by code.
	 */
	private void saveTechnology(DbTechnology proxyTechnology) throws PssInternalException {
		// Keyed by technology code. addOrUpdate either adds the row or updates the one with that
		// code.
		DbTechnology mainTechnology = new DbTechnology(proxyTechnology.getCode(), true);
		mainTechnology.copyProperties(proxyTechnology);
		mainTechnology.addOrUpdate();
	}

	/**
	 * save installation type object: add or update by installation code.
	 */
	private void saveInstallationType(DbInstallationType proxyInstallationType) throws PssInternalException {
		// Keyed by installation code and stored the same way as technologies.
		DbInstallationType mainInstallationType = new DbInstallationType(proxyInstallationType.getInstallationCode(), true);
		mainInstallationType.copyProperties(proxyInstallationType);
		mainInstallationType.addOrUpdate();
	}

	/**
	 * save product installation type object: add or update by product and
	 * installation codes.
	 */
	private void saveProductInstallationType(DbProductInstallationType proxyProductInstallationType) throws PssInternalException {
		// The key combines product code and installation code. A repeated pair is updated rather
		// than added twice.
		DbProductInstallationType mainProductInstallationType = new DbProductInstallationType(proxyProductInstallationType.getProductCode(), proxyProductInstallationType.getInstallationCode(), true);
		mainProductInstallationType.copyProperties(proxyProductInstallationType);
		mainProductInstallationType.addOrUpdate();
	}

	/**
	 * save downtime rule: map instance id to match instance id in main
	 */
	private void saveDowntimeRule(DbDowntimeRule proxyDowntimeRule) throws PssInternalException {
		DbDowntimeRule mainDowntimeRule = new DbDowntimeRule();
		mainDowntimeRule.copyProperties(proxyDowntimeRule);
		// The instance is optional: without a mapping, the rule is logged and dropped.
		Integer mainInstanceId = getMainId(proxyDowntimeRule.getInstance());
		if (mainInstanceId == null) {
			handleMissingEntity(false, proxyDowntimeRule.getInstance().getId(), DbInstance.class.getSimpleName(), proxyDowntimeRule.getId(), DbDowntimeRule.class.getSimpleName());
			return;
		}
		mainDowntimeRule.setInstance(DbInstance.loadById(mainInstanceId, true));
		mainDowntimeRule.add();
	}

	/**
	 * save instance-dependency: remap major and minor instance ids, failing if
	 * either cannot be found in main
	 */
	private void saveInstanceDependency(DbInstanceDependency proxyInstanceDependency) throws PssInternalException {
		// Both instances are mandatory, and the new dependency is tied to this proxy.
		Integer majorInstanceId = getMainId(proxyInstanceDependency.getMajorInstance());
		if (majorInstanceId == null) {
			handleMissingEntity(true, proxyInstanceDependency.getMajorInstance().getId(), DbInstance.class.getSimpleName(), proxyInstanceDependency.getMinorInstance().getId(), DbInstanceDependency.class.getSimpleName());
			return;
		}
		DbInstance majorInstance = DbInstance.loadById(majorInstanceId, true);
		Integer minorInstanceId = getMainId(proxyInstanceDependency.getMinorInstance());
		if (minorInstanceId == null) {
			handleMissingEntity(true, proxyInstanceDependency.getMinorInstance().getId(), DbInstance.class.getSimpleName(), proxyInstanceDependency.getMajorInstance().getId(), DbInstanceDependency.class.getSimpleName());
			return;
		}
		DbInstance minorInstance = DbInstance.loadById(minorInstanceId, true);
		DbInstanceDependency dbInstanceDependency = new DbInstanceDependency(majorInstance, minorInstance, true);
		dbInstanceDependency.setProxy(m_proxy);
		dbInstanceDependency.add();
	}

	/**
	 * save the new mapping between proxy id object to main's id objects
	 */
	private void saveMapping(DatabaseObjectKeyInteger proxy, DatabaseObjectKeyInteger main) throws PssInternalException {
		// The key is the simple class name, an underscore and the proxy id, so a DbInstance with
		// proxy id 17 gives DbInstance_17. A later save with the same class and id replaces the
		// earlier entry.
		m_mapping.put(proxy.getClass().getSimpleName() + "_" + proxy.getId(), main.getId());
	}

	/**
	 * set definition name from proxy: append the proxy's alias, or if the alias
	 * is already in the name, replace what follows it with an incremented counter.
	 */
	private int setDefinitionName(DbDefinition definition, int counter) throws PssInternalException {
		// Called in a loop while the name still exists. With alias p1, Web has no alias, so it
		// becomes Web - p1 and the counter stays 0. Web - p1 has the alias at index 6, so the
		// counter becomes 1 and the name becomes Web - p1 - 1; the next call gives Web - p1 - 2.
		// Everything after the first occurrence of the alias is replaced, and the caller must pass
		// the returned counter back in.
		String defName = definition.getName();
		String proxyAlias = m_proxy.getAlias();
		int indexOfAlias = defName.indexOf(m_proxy.getAlias());

		if (indexOfAlias != -1) {
			counter ++;
			defName = defName.substring(0, indexOfAlias) + proxyAlias + " - " + String.valueOf(counter);
		} else {
			defName += " - " + m_proxy.getAlias();
		}
		definition.setName(defName);
		return counter;
	}

	/**
	 * get the main id mapped for proxy's id
	 */
	public Integer getMainId(DatabaseObjectKeyInteger proxy) throws PssInternalException {
		// Public, and keyed by the argument's runtime simple class name, so the argument must be
		// of the same class as the object that was mapped. AttachRole also receives this instance.
		return getMainId(proxy.getClass().getSimpleName(), proxy.getId());
	}

	/**
	 * get the main id from map based on class name and proxy id
	 */
	private Integer getMainId(String className, Integer proxyId) throws PssInternalException {
		// Returns null when no saver has recorded this class and id.
		return m_mapping.get( className + "_" + proxyId);
	}

	/**
	 * return the proxy under attach
	 */
	public DbProxy getProxy() {
		// Carries the alias, relay flags and url that saveProxy set once the proxy's own row was
		// processed.
		return m_proxy;
	}		
}
