/*
 * Models an access role, its name, database id, scope resource type and permissions set, and keeps
 * it in step with the role tables. A role is built either in memory from a name, scope and
 * permissions, or from a stored DbRole whose permission rows may be loaded as well. Most
 * permission checks, delegation checks, resource queries and XML output are handed to the
 * PermissionsSet. Changes to the name, scope and permissions go through a guard that blocks them
 * for the protected manager role. Calling add(), update() or delete() writes the in-memory state
 * to the database.
 */
package com.sydalia.shared.util.roles.core.roles;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.permissions.PermissionsSet;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Equality and hashing use only the database id, so a role built in memory has a null key until
 * add() assigns one.
 */
public class Role {

	// roles xml output constants
	public static final String ROLE_ID_PARAMETER = "role-id";
	public static final String ROLE_NAME_PARAMETER = "role-name";
	public static final String ROLE_SCOPE_PARAMETER = "role-scope";
	public static final String ROLE_SCOPE_DISPLAY_PARAMETER = "role-scope-display";
	public static final String ROLE_SCOPE_PLURAL_PARAMETER = "role-scope-plural";
	public static final String ROLE_PERMISSIONS_PARAMETER = "permissions";
	public static final String ROLE_RESOURCES_PARAMETER = "resources";
	public static final String ROLE_NODES_PARAMETER = "nodes";
	public static final String ROLE_NODE_NAME_PARAMETER = "node-name";
	public static final String ROLE_NODE_ID_PARAMETER = "node-id";

	/**
	 * Compared case-sensitively by isName, and also used by add() to find an existing stored role.
	 */
	private String m_roleName;
	/**
	 * Null until add() runs or the role is loaded from a DbRole; update() and delete() look the
	 * row up by this id.
	 */
	private Integer m_roleId;
	private ResourceType m_roleResourceType;
	private PermissionsSet m_permissionsSet;

	/**
	 * Builds an unsaved role with no id; call add() to persist it and obtain the key.
	 */
	public Role(String roleName, ResourceType roleResourceType, PermissionsSet permissionsSet) {
		this.m_roleId = null;
		this.m_roleName = roleName;
		this.m_roleResourceType = roleResourceType;
		this.m_permissionsSet = permissionsSet;
	}

	/**
	 * Any failure, whether reading the row, resolving the scope through ResourcesFactory or
	 * loading permissions, is rethrown as an InfraException that names the role.
	 */
	public Role(DbRole dbRole, boolean loadAllPermissions) throws PssInternalException {
		try {
			this.m_roleId = dbRole.getId();
			this.m_roleName = dbRole.getName();
			this.m_roleResourceType = ResourcesFactory.produce(dbRole.getScope());
			loadRolePermissions(loadAllPermissions);
		} catch (Exception e) {
			throw new InfraException(e, "error loading role " + dbRole.getName());
		}
	}

	/**
	 * Casts to Role and uses the typed overload, so equality rests on the keys alone.
	 */
	@Override
	public boolean equals(Object other) {
		return equals((Role) other);
	}

	public boolean equals(Role role) {
		return (this.getKey().equals(role.getKey()));
	}

	@Override
	public int hashCode() {
		return this.getKey().hashCode();
	}

	/**
	 * Always replaces the current set with an empty one, so a role loaded with loadAllPermissions
	 * false holds no permissions rather than stale ones.
	 */
	private void loadRolePermissions(boolean loadAllPermissions) throws PssInternalException {
		m_permissionsSet = new PermissionsSet();
		if (!loadAllPermissions)
			return;

		// Each stored permission row is turned into a Permission and context by the
		// DbRolePermission overload of addToPermissionsSet.
		for (DbRolePermission dbRolePermission : DbRolesPermissions.loadByRoleId(m_roleId)) {
			addToPermissionsSet(dbRolePermission);
		}
	}

	/**
	 * Adds one permission given as a string map; how the keys are read is up to
	 * PermissionsSet.add.
	 */
	public void addToPermissionsSet(HashMap<String, String> userRolePermission) throws PssInternalException {
		m_permissionsSet.add(userRolePermission);
	}

	public boolean containsPermission(Permission permission) throws PssInternalException {
		return m_permissionsSet.contains(permission);
	}

	public boolean isName(String roleName) {
		return this.m_roleName.equals(roleName);
	}

	public Integer getKey() {
		return this.m_roleId;
	}

	public String getName() {
		return this.m_roleName;
	}

	/**
	 * Reuses a stored role with the same name instead of inserting a second row, then adopts that
	 * row's id.
	 */
	public void add() throws PssInternalException {
		DbRole dbRole = DbRole.loadByName(this.m_roleName, false);
		if (dbRole == null) {
			dbRole = new DbRole(this.m_roleName, this.m_roleResourceType.getName());
			dbRole.add();
		}
		this.m_roleId = dbRole.getId();
		// Runs after the id is set, so the permission links are made against the row just found or
		// created.
		m_permissionsSet.addRoleConnection(dbRole);
	}

	/**
	 * The manager guard throws before any database work; if no row exists for the id, nothing is
	 * deleted and no error is raised.
	 */
	public void delete() throws PssInternalException {
		verifyOparationAllowed();

		DbRole dbRole = DbRole.loadById(m_roleId, false);
		if (dbRole == null) {
			return;
		}
		m_permissionsSet.deleteRoleConnection(dbRole);
		// delete role only if all its permissions were deleted successfully
		dbRole.delete();
	}

	private void deleteRelatedPermission(int instanceId) throws PssInternalException {
		m_permissionsSet.deleteRelatedRolePermission(instanceId);
	}

	/**
	 * Non-throwing form of the manager guard: false only for the protected manager role.
	 */
	public boolean canBeDeleted() throws PssInternalException {

		return checkOperationAllowed(false);
	}

	/**
	 * Throwing form of the guard, called by every mutator except add() and update().
	 */
	public void verifyOparationAllowed() throws PssInternalException {

		checkOperationAllowed(true);

	}

	/**
	 * check if an operation may be performed on this role - the manager role may not be
	 * deleted, renamed or have its type or permissions modified
	 * 
	 * @param mandatory
	 *            when true exception will be thrown
	 * @return true if the operation is allowed
	 */
	private boolean checkOperationAllowed(boolean mandatory) throws PssInternalException {
		// Only a role whose name is exactly "Precise Manager" is blocked; for example a role named
		// "precise manager" passes, because isName is case-sensitive.
		if (!isName("Precise Manager"))
			return true;
		if (mandatory) {
			// The exception carries the protected role's name as a parameter so the caller can
			// show it.
			InfraException e = new InfraException(17825, "cannot perform the operation on this role, permission denied");
			e.setParameter("i3-manager", "Precise Manager");
			throw e;
		}
		return false;
	}

	/** return true if the role's permissions allow the specified permission on the resources */
	public boolean checkPermission(Permission permission, Resource<?> resource, boolean checkPartial) throws PssInternalException {
		return m_permissionsSet.checkPermission(permission, resource, checkPartial);
	}

	public boolean checkPermissionOnAllResources(Permission permission, ResourceType resourceType) throws PssInternalException {
		return m_permissionsSet.checkPermissionOnAllResources(permission, resourceType);
	}

	/** return true if the role permits the operation on all descendants of the resource */
	public boolean allDescendantsPermitted(Permission permission, Resource<?> resource) throws PssInternalException {
		return m_permissionsSet.allDescendantsPermitted(permission, resource);
	}

	/**
	 * Changes only the in-memory name; update() writes it to the database.
	 */
	public void setName(String roleNewName) throws PssInternalException {
		verifyOparationAllowed();
		this.m_roleName = roleNewName;
	}

	public void setResourceType(ResourceType roleResourceType) throws PssInternalException {
		verifyOparationAllowed();
		this.m_roleResourceType = roleResourceType;
	}

	public void updatePermissions(List<Permission> permissions, List<Resource<?>> resources, List<DbProxy> proxies, boolean associate) throws PssInternalException {
		updatePermissions(permissions, resources, proxies, associate, false);
	}

	/**
	 * When force is true the manager guard is skipped, which lets updatePermissionsForce change
	 * permissions even on the protected role.
	 */
	private void updatePermissions(List<Permission> permissions, List<Resource<?>> resources, List<DbProxy> proxies, boolean associate, boolean force)
			throws PssInternalException {

		if (!force)
			verifyOparationAllowed();

		m_permissionsSet.update(permissions, resources, proxies, associate);
	}

	/**
	 * Replaces the whole set in memory; nothing is stored until add() or update() runs.
	 */
	public void setPermissions(PermissionsSet permissionsSet) throws PssInternalException {
		verifyOparationAllowed();
		this.m_permissionsSet = permissionsSet;
	}

	/**
	 * Needs a valid id from add() or the DB constructor; it writes the name and scope to the row,
	 * then has the permissions set sync its stored links against that row.
	 */
	public void update() throws PssInternalException {
		DbRole dbRole = DbRole.loadById(this.m_roleId, true);
		dbRole.setName(this.m_roleName);
		dbRole.setScope(this.m_roleResourceType.getName());
		dbRole.update();

		m_permissionsSet.update(dbRole);

	}

	/**
	 * Builds the Permission from the stored type and operation names through PermissionsFactory,
	 * and the context from the stored context string. It adds them without resolving dependencies
	 * or dependants and without mandatory handling, because stored rows are taken as they are.
	 */
	public void addToPermissionsSet(DbRolePermission dbRolePermission) throws PssInternalException {
		String permissionType = dbRolePermission.getPermissionType().getName();
		String permissionOperation = dbRolePermission.getPermissionOperation().getName();
		Permission permission = PermissionsFactory.produce(permissionType, permissionOperation);

		PermissionResourceContext context = new PermissionResourceContext(dbRolePermission.getContextString());
		m_permissionsSet.addNoDependenciesNoDependantsNotMandatory(permission, context);
	}

	/**
	 * verifies that the user who performs an operation is allowed to edit the role by the delegation of permissions
	 * 
	 * @param user
	 *            - the technician who creates the operation
	 * @throws PssInternalException
	 *             in case the technician may not perform the operation
	 */
	public void verifyDelegation(User user) throws PssInternalException {
		m_permissionsSet.verifyDelegation(user);
	}

	/**
	 * checks if the user's permissions allow to add the input permission. The permission "can-delegate" must be a part of the user's permissions,
	 * the permission that the user tries to add must be a part of the user's permissions, the user must "have"/"can-delegate" the permission in a
	 * context that matches the permission's context, or an "ancestor" of the context where the rule applies.
	 * 
	 * @param permission
	 *            the permission that the user wants to add
	 * @param context
	 *            the context that the user wants to add the permission
	 * @return true if the user allowed to perform the operation
	 */
	public boolean checkDelegation(Permission permission, PermissionResourceContext context) throws PssInternalException {
		return m_permissionsSet.checkDelegation(permission, context);
	}

	/**
	 * The role element carries only the name and scope; the permissions set adds the summary under
	 * it and returns the element.
	 */
	public Element getPermissionsSummaryXml() throws PssInternalException {

		Element role = new Element("role");
		role.setAttribute(ROLE_NAME_PARAMETER, this.m_roleName);
		role.setAttribute(ROLE_SCOPE_PARAMETER, this.m_roleResourceType.getName());

		return m_permissionsSet.getPermissionsSummaryXml(role, m_roleResourceType);

	}

	/**
	 * For example id 7, name "Admins" and a scope named "Site" give "(7,Admins,Site)"; the id
	 * shows as null before the role is saved.
	 */
	public String toString() {
		return "(" + this.m_roleId + "," + this.m_roleName + "," + this.m_roleResourceType.getName() + ")";
	}

	public ResourceType getResourceType() throws PssInternalException {
		return this.m_roleResourceType;
	}

	/**
	 * Resource, proxy and permission queries pass the role's scope so the set can answer for that
	 * resource type.
	 */
	public LinkedList<Resource<?>> getResources() throws PssInternalException {
		return m_permissionsSet.getResources(m_roleResourceType);
	}

	public HashSet<DbProxy> getProxies() throws PssInternalException {
		return m_permissionsSet.getProxies(m_roleResourceType);
	}
	
	public List<DbProxy> getProxiesFullList() throws PssInternalException {
		return m_permissionsSet.getProxiesFullList(m_roleResourceType);
	}

	public LinkedList<Permission> getPermissions() throws PssInternalException {
		return m_permissionsSet.getPermissions();
	}

	public boolean hasAnyPermissionOnAllResources() throws PssInternalException {
		return m_permissionsSet.containsAnyPermissionOnAllResources(m_roleResourceType);
	}

	public boolean checkPermission(Permission permission, PermissionResourceContext context) throws PssInternalException {
		return this.m_permissionsSet.checkPermission(permission, context);
	}

	public void updatePermissionsForce(LinkedList<Permission> permissions, LinkedList<Resource<?>> resources, LinkedList<DbProxy> proxies, boolean associate)
			throws PssInternalException {
		updatePermissions(permissions, resources, proxies, associate, true);

	}

	/**
	 * Resolves the scope name through ResourcesFactory and compares the result with this role's
	 * type.
	 */
	public boolean isScopeEquals(String roleScope) throws PssInternalException {
		return this.getResourceType().equals(ResourcesFactory.produce(roleScope));

	}

	/**
	 * True when every permission reports empty, and also when the role has no permissions at all.
	 */
	public boolean isEmptyPermissions() throws PssInternalException {
		for (Permission p : m_permissionsSet.getPermissions()) {
			if (!p.isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * Removes every permission context whose instance-id part equals the decimal form of
	 * instanceId; for example 42 is matched against "42".
	 */
	public void deletePermissionsByInstanceId(int instanceId) throws PssInternalException {
		String instanceIdString = String.valueOf(instanceId);
		boolean removeRelatedPermissions = false;
		LinkedList<PermissionResourceContext> premissionsContextToRemove = new LinkedList<PermissionResourceContext>();
		for (Permission permission : this.getPermissions()) {
			for (PermissionResourceContext context : permission.getContexts()) {
				if (context.getInstanceIdContext().equals(instanceIdString)) {
					premissionsContextToRemove.add(context);
				}
			}
			for(PermissionResourceContext context: premissionsContextToRemove){
				permission.removeContext(context);
				removeRelatedPermissions = true;
			}
		}
		// The related role permission rows are deleted only if at least one context was removed.
		if (removeRelatedPermissions)
			deleteRelatedPermission(instanceId);

	}
}
