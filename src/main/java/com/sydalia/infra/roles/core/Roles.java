/*
 * Keeps the in-memory list of roles, built from the role-permission table, and adds, updates and
 * deletes roles along with their permission checks. There are two singleton instances: one for
 * threads that MainThread marks as main and one for all other threads. getInstance picks the
 * instance by the calling thread, and clearCache drops only that thread's instance, so the next
 * getInstance call reloads it. Each user-driven change checks that the user holds
 * administrate-execute on the IN technology, then checks the name, delegation and cluster rules
 * before writing to the database and the list. Lookups by id or by name fall back to the database
 * and add whatever they find to the list.
 */
package com.sydalia.infra.roles.core;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbRoles;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.permissions.PermissionsSet;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceInstance;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class Roles{

    public static final String ROLES_REGISTRY_ROOT = "/registry/products/infrastructure/roles/";
    public static final String ROLES_SETTINGS_ROOT = ROLES_REGISTRY_ROOT + "settings/";
	public static final String SELECTED_ROLES_TAG = "selected-roles";
	
	//Singleton
	private static volatile Roles m_instanceMain = null;
	/**
	 * Instance used by threads that are not marked as main.
	 */
	private static volatile Roles m_instanceProxy = null;

	private RolesList m_roles;
	
	/**
	 * The list is built from every row that DbRolesPermissions.loadAll returns, passing one row at
	 * a time to the RolesList.
	 */
	private Roles () throws PssInternalException {
		m_roles = new RolesList ();
		
		for ( DbRolePermission dbRole : DbRolesPermissions.loadAll ()) {
			m_roles.addToList(dbRole);
		}
	}

	/**
	 * The method synchronizes on the class, so concurrent first calls from the same side build
	 * only one instance.
	 */
	public static synchronized Roles getInstance () throws PssInternalException {
		if (MainThread.isMainThread()) {
			if (m_instanceMain == null) {
				m_instanceMain = new Roles ();
			}
			return m_instanceMain;
		}
		else {
			if (m_instanceProxy == null) {
				m_instanceProxy = new Roles ();
			}
			return m_instanceProxy;
		}	
	}

	/**
	 * Only the calling thread's side is dropped; the other instance stays loaded.
	 */
	public static void clearCache() throws PssInternalException {
		if (MainThread.isMainThread()) {
			if (m_instanceMain != null) {
				synchronized (m_instanceMain) {
					m_instanceMain = null;
				}
			}
		}
		else {
			if (m_instanceProxy != null) {
				synchronized (m_instanceProxy) {
					m_instanceProxy = null;
				}
			}
		}
	}

	
	
	/**
	 * Forces the instance for the calling thread's side to load.
	 */
	public static void load() throws PssInternalException {
		Roles.getInstance();
	}

	public void removeEnvironmentRelatedPermissions(String environmentName) throws PssInternalException {
		// The name is wrapped in dots, so environment "prod" becomes ".prod.", which is passed as
		// specific-context.
		removeContextRelatedPermissions("." + environmentName+ ".");
	}
	
	public void removeTechnologyRelatedPermissions(String technologyCode) throws PssInternalException {
		removeContextRelatedPermissions("." + technologyCode+ ".");
	}
	
	public void removeApptierRelatedPermissions(String apptierId) throws PssInternalException {
		removeContextRelatedPermissions("." + apptierId + ".");
	}
	
	private void removeContextRelatedPermissions(String specificContext) throws PssInternalException {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("specific-context", specificContext);
		
		try
		{
			// The query is defined in in_roles.xml, and any failure is rethrown as an
			// InfraException that carries the cause.
			I3DbQuery.runAndCheck("deleteContextRelatedPermissions", "in_roles.xml", parameters);
		}
		catch (PssInternalException e) {
			InfraException exception = new InfraException(e, "failed deleting context related permissions");
			throw exception;
		}
	}
	

	//Roles verification is performed for add new role request
	public void addNewRole(String roleName, String roleScope, List<Permission> permissions, List<Resource<?>> resources, List<DbProxy> proxies, User user) throws PssInternalException {	
		// This overload always clears the roles cache after the add.
		addNewRole(roleName, roleScope, permissions, resources, proxies, user, true);
	}
	
	/**
	 * Synchronized on the instance, so checking the name and adding to the list cannot interleave
	 * with another add here.
	 */
	public synchronized Role addNewRole(String roleName, String roleScope, List<Permission> permissions, List<Resource<?>> resources, List<DbProxy> proxies, User user, boolean handleCache) throws PssInternalException {	
		Roles.verifyPermision(user);
		// The match is case-insensitive against every role in the database, so "Admin" clashes
		// with an existing "admin".
		verifyNotExistByName(roleName);

		DbField.isValidDbTextField(roleName, true, false, Users.getValidChars());

		PermissionsSet permissionsSet = new PermissionsSet(permissions, resources, proxies);
		permissionsSet.verifyDelegation(user);
		
		checkClusterInstances(roleScope, resources);
		
		ResourceType roleResourceType = ResourcesFactory.produce(roleScope);
		Role role = new Role(roleName, roleResourceType, permissionsSet);
		// Role.add runs before the role joins the list, so if add throws, the list is left
		// unchanged.
		role.add();
		m_roles.addToList(role);
		
		if (handleCache) {
			RolesCache.clearCache(false, true, null);
		}				
		return role;
	}
	
	private void verifyNotExistByName(String roleName) throws PssInternalException{
		// A null name means no rename is requested, so there is nothing to check.
		if (roleName == null){
			return;
		}
		
		DbRoles dbRoles = DbRoles.loadAll();
		for (DbRole role : dbRoles){
			if (role.getName().equalsIgnoreCase(roleName)) {
				InfraException e = new InfraException(17835, "role name already exist");
				e.setParameter("role-name", roleName);
				throw e;
			}
		}
	}
	
	public void updateRole(String roleName, String roleNewName, String roleScope, List<Permission> permissionsToAdd, List<Resource<?>> resourcesToAdd, List<DbProxy> proxiesToAdd, User user, boolean handleCache) throws PssInternalException {
		// This is a mandatory lookup, so an unknown name throws error 17845.
		Role role  = getRoleByName(roleName, true);
		
		updateRole(role, roleNewName, roleScope, permissionsToAdd, resourcesToAdd, proxiesToAdd, user, handleCache);
	}
	
	private void updateRole(Role role, String roleNewName, String roleScope, List<Permission> permissionsToAdd, List<Resource<?>> resourcesToAdd, List<DbProxy> proxiesToAdd, User user, boolean handleCache) throws PssInternalException {
		Roles.verifyPermision(user);
		// A null new name skips this check; the id-based overload passes null when the name is
		// unchanged, so the role is not compared against itself.
		verifyNotExistByName(roleNewName);
		
		// Basic verification
		role.verifyOparationAllowed();
		role.verifyDelegation(user);
		
		// role name update:
		if (roleNewName != null && DbField.isValidDbTextField(roleNewName, true, false, Users.getValidChars())) {
			role.setName(roleNewName);
		}
				
		//scope update:
		boolean updateScope = false;
		// With no scope given, the role's current scope is kept. A given scope is normalized
		// first, so only a real change sets updateScope.
		if (roleScope == null) { // no change in scope - use current one
			roleScope = role.getResourceType().getName();
		}
		else { // scope change
			roleScope = ResourcesFactory.produce(roleScope).getName(); // normalized id
			if (!role.isScopeEquals(roleScope)) {
				updateScope = true;
			}
		}
		
		// The check runs on the final scope, so a role already scoped INSTANCE is checked even
		// when no scope is passed.
		checkClusterInstances(roleScope, resourcesToAdd);
		
		//Udpate Permissions:
		PermissionsSet permissionsSetToAdd = new PermissionsSet(permissionsToAdd, resourcesToAdd, proxiesToAdd);
		permissionsSetToAdd.verifyDelegation(user);
				
		// The resource type changes only after the delegation check on the new permissions has
		// passed.
		if (updateScope) {
			role.setResourceType(ResourcesFactory.produce(roleScope));
		}
		
		//need to update first the permissions and THEN update DB
		role.setPermissions(permissionsSetToAdd);
		// Delegation is checked again on the role as it now stands, before role.update writes it.
		role.verifyDelegation(user);

		role.update();
	
		Users.getInstance().setPermissionChanged(role, handleCache);
	}
	
	private void checkClusterInstances(String scope, List<Resource<?>> resources) throws PssInternalException {
		// Only the INSTANCE scope is checked, compared case-insensitively.
		if (!scope.equalsIgnoreCase("INSTANCE")) {
			return;
		}
		String instances = "";
		for (Resource<?> resource : resources) {
			if (resource instanceof ResourceInstance) {
				DbInstance instance = ((ResourceInstance)resource).getActualResource();
				// Instances whose technology does not auto-install clusters are skipped.
				if (!instance.getTechnologyCode().isClusterAutoInstall()) {
					continue;
				}
				DbCluster cluster = instance.getCluster();
				if (cluster != null && !ClusterType.STANDALONE.equals(cluster.getType())) {
					// Descriptions are joined with no separator, so "db1" and "db2" give "db1db2".
					instances += instance.getDescription().getTextSafe();
				}
			}
		}
		// No clustered instance was found, so the role may be defined.
		if (instances.equals("")) {
			return;
		}
		
		InfraException e = new InfraException( null, "cannot define role on the selected instances, instances are part of a cluster");
		e.setErrorNumber(17894);
		e.setParameter("instances", instances);
		throw e;
	}
	
	
	public void updateRole(int roleId, String roleNewName, String roleScope, List<Permission> permissions, List<Resource<?>> resources, List<DbProxy> proxies, User user) throws PssInternalException {
		Role role  = getRoleById(roleId, true);
		// An unchanged name becomes null, so the update neither renames the role nor runs the name
		// uniqueness check.
		if(role.getName().equals (roleNewName)){
			// not upadting the role name
			roleNewName = null;
		}
	
		updateRole(role, roleNewName, roleScope, permissions, resources, proxies, user, true);
	}

	public void deleteRole(int roleId, User user, boolean handleCache) throws PssInternalException {
		// The id lookup is not mandatory; when no role comes back, deleteRole returns right after
		// the permission check.
		deleteRole(getRoleById(roleId, false), user, handleCache);
	}

	public void deleteRole(String roleName, User user, boolean handleCache) throws PssInternalException {
		deleteRole(getRoleByName(roleName, true), user, handleCache);
	}
	
	public void deleteRelatedRole(int instanceId) throws PssInternalException {		
		// The loop runs over a copy because roles are removed from m_roles inside it.
		for (Role role : new LinkedList<Role>(m_roles.getList())) {
			role.deletePermissionsByInstanceId(instanceId);
			// A role left with no permissions after this instance's are dropped is deleted if
			// verifyOkToDelete passes; no user permission check is made on this path.
			if (role.isEmptyPermissions()) {
				verifyOkToDelete(role);
				Users.getInstance().deleteRoleUsersConnection(role, true);
				m_roles.removeFromList(role);
				role.delete();
			}
		}
	}
	
	private void deleteRole(Role role, User user, boolean handleCache) throws PssInternalException {
		Roles.verifyPermision(user);
		// Permission is checked before the null test, so an unauthorized caller fails even when
		// the role is missing.
		if (role == null) {
			return;
		}
		
		// Basic verification
		role.verifyOparationAllowed();
		role.verifyDelegation(user);
		
		verifyOkToDelete(role);

		// User links are removed first, then the list entry, and the database row last.
		Users.getInstance().deleteRoleUsersConnection(role, handleCache);
		m_roles.removeFromList(role);
		role.delete();

	}

	private void verifyOkToDelete(Role role) throws PssInternalException {
		// Boolean.parseBoolean gives false for null or for anything other than "true" in any
		// letter case, so the last-role rule applies unless the registry flag is exactly true.
		String ignoreLastRoleOnDelete = QuickRegistry.getValue(Roles.ROLES_SETTINGS_ROOT + "ignore-last-role-on-delete");
		if (Boolean.parseBoolean(ignoreLastRoleOnDelete)) {
			return;
		}
		
		if (Users.getInstance().isLastRoleForAnyUser(role)) {
			throw new InfraException (null, "cannot delete this role. deleting this role will leave one or more users without assigned roles");
		}	
	}


	public Role getRoleById(int roleId, boolean mandatory) throws PssInternalException {
		// The cache is tried first; on a miss, the database row is wrapped in a Role and added to
		// the list.
		Role role = m_roles.getById(roleId);
		
		if (role != null) {
			return role;
		}
		
		DbRole dbRole = DbRole.loadById(roleId, mandatory);
		if (dbRole != null) {
			role = new Role (dbRole, true);
			m_roles.addToList(role);
		}

		return role;
	}

	
	public Role getRoleByName(String roleName, boolean mandatory) throws PssInternalException {	
		for (Role role : m_roles.getList()) {
			if (role.isName(roleName)) {
				return role;
			}
		}
		
		// The database is queried non-mandatorily, so a missing role raises this method's own
		// error 17845, with the role name, and only when mandatory is set.
		DbRole dbRole = DbRole.loadByName(roleName, false);
		if (dbRole != null) {
			Role role = new Role (dbRole, true);
			m_roles.addToList(role);
			return role;
		}
		
		if (mandatory) {
			InfraException e = new InfraException(17845, "role does not exist");
			e.setParameter("role-name", roleName);
			throw e;
		}
		
		return null;
	}
	
	
	/**
	 * Returns every resource type name except proxy types, in the factory's order.
	 */
	public static LinkedList<String> getScopes() throws PssInternalException{
		LinkedList<ResourceType> allResourceTypes = ResourcesFactory.getAllResourceTypes();
		LinkedList<String> categories = new LinkedList<String>();
		for(ResourceType resourceType:allResourceTypes){
			if( resourceType instanceof ResourceTypeProxy)
			{
				continue;
			}
			categories.add(resourceType.getName());
		}
		return categories;
	}
	
	public Role getById(int roleId){
		return m_roles.getById(roleId);
	}

	public LinkedList<Role> getList() {
		return m_roles.getList();
	}

	public void addToList(Role role) {
		m_roles.addToList(role);		
	}
	
	
	public void updateEnvironmentNameInPermissions(String environmentOldName, String environmentNewName, Integer proxyId) throws PssInternalException
	{
		PermissionResourceContext oldContext = PermissionResourceContext.buildFullContextForResource(ResourceTypeEnvironment.getInstance(), environmentOldName);
		// proxyId must not be null, because toString is called on it.
		oldContext.setProxyContext(proxyId.toString());
		
		PermissionResourceContext newContext = PermissionResourceContext.buildFullContextForResource(ResourceTypeEnvironment.getInstance(), environmentNewName);
		newContext.setProxyContext(proxyId.toString());
		
		// Both keys carry the same proxy context, so they differ only in the environment name.
		updateContextRelatedPermissions(newContext.getKey(), oldContext.getKey());
	}
	
	private void updateContextRelatedPermissions(String newContext, String oldContext) throws PssInternalException
	{
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("new-context", newContext);
		parameters.put("old-context", oldContext);
		
		try
		{
			I3DbQuery.runAndCheck("updateContextRelatedPermissions", "in_roles.xml", parameters);
		}
		catch (PssInternalException e) {
			InfraException exception = new InfraException(e, "failed updating context related permissions");
			throw exception;
		}
	}
	
	public static void verifyPermision (User i3User) throws PssInternalException {
		// Required by addNewRole, updateRole and deleteRole: the user needs administrate-execute
		// on the IN technology resource.
		i3User.verifyPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE, ResourceTypeTechnology.getInstance().getResourceById("IN"));	
	}

	
	public void deleteEmptyRoles(boolean updateCache) throws PssInternalException	{
		// The local cache is cleared before scanning, and empty roles are gathered into a separate
		// list so that deleting them does not change m_roles while it is being iterated.
		RolesCache.clearLocalCache();
		RolesList toRemove = new RolesList();
		for (Role role : m_roles.getList()) {
			if (role.isEmptyPermissions()) {
				toRemove.addToList(role);
			}
		}
		
		// Deletions run as the user named "admin", so they pass through the same permission and
		// delegation checks as any other delete.
		User admin = Users.loadUserByName("admin", false);
		for (Role role : toRemove.getList()) {			
			// Each role is deleted by name without touching the cache; the cache is cleared once
			// at the end when updateCache is set.
			deleteRole(role.getName(), admin, false);
		}
		
		if (updateCache) {
			RolesCache.clearCache(false, true, null);
		}
	}
	
	
}
