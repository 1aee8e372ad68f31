package com.sydalia.shared.util.roles.core.users;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUserRole;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.RolesLogger;
import com.sydalia.infra.roles.core.RolesList;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * list of user roles.
 */

public class UserRoles extends RolesList {

	// name of the query deleting the connections between a user and its roles
	private static final String DELETE_USER_ROLES_CONNECTION_QUERY = "deleteUserRolesConnection";
	
	// id of the user owning these roles
	private Integer m_userId;

	/**
	 * create a new list of user roles. NOTE: this constructor does not load the list !
	 */
	public UserRoles() throws PssInternalException {
		// Left unloaded and without a user. Used as an empty list, for example as rolesToSkip, or
		// for a new user whose id is set later by setUserAndCommit.
		m_userId = null;
	}
	
	/**
	 * create the list of roles of the given user and load it
	 * 
	 * @param userId
	 */
	public UserRoles(int userId) throws PssInternalException {
		// Set before init() so that load(), which reads it, queries this user's rows.
		m_userId = userId;
		init();
	}
	
	@Override
	protected void load() throws PssInternalException {
		DbRolesPermissions dbUserRolesPermissions = DbRolesPermissions.loadByUserId(m_userId);
		for (DbRolePermission dbUserRolePermission : dbUserRolesPermissions) {
			addToList(dbUserRolePermission);
		}
	}
	
	/**
	 * delete all the roles connected to this user from the table which holds user and roles connections.
	 * @throws PssInternalException
	 */
	public void deleteConnectionsFromDb() throws PssInternalException {
		Parameters parameters = new Parameters();
		// Requires a user id, which only stored users have.
		parameters.setParameter(User.USER_ID_PARAMETER, m_userId.intValue());
		try {
			I3DbQuery.runAndCheck(DELETE_USER_ROLES_CONNECTION_QUERY, "in_roles.xml", parameters);
		} catch (RetrieverException e) {
			// The retriever failure is kept as the cause under a numbered infra error.
			InfraException exception = new InfraException(e, "failed deleting user roles");
			exception.setErrorNumber(17826);
			throw exception;
		}
	}
	
	public void setUserAndCommit(User user) throws PssInternalException {
		// commit() only inserts, so this suits a user with no stored connections yet. Stored users
		// go through setUserAndUpdate.
		m_userId = user.getKey();
		commit();
	}
	
	private void commit() throws PssInternalException {
		// insert the roles to the db
		for (Role role : m_rolesList.values()) {
			// One connection per role. The user row must already exist, because it is loaded by
			// m_userId.
			DbUserRole userRole = new DbUserRole(DbUser.loadById(m_userId, true), //
					DbRole.loadById(role.getKey(), true), true);
			userRole.add();
		}
	}
	
	/**
	 * Check whether roles of GIVEN user have delegation over the other user
	 * 
	 * @param i3user
	 * @throws PssInternalException
	 */
	public void verifyDelegation(User i3user) throws PssInternalException {
		verifyDelegation(i3user, new UserRoles());
	}
	
	/**
	 * Check whether roles of GIVEN user have delegation over the other user (if not empty skip the verification of existing roles in rolesToSkip parameter)
	 * 
	 * @param i3user
	 * @throws PssInternalException
	 */
	public void verifyDelegation(User i3user, UserRoles rolesToSkip) throws PssInternalException {
		for (Role role : m_rolesList.values()) {
			// Roles present in rolesToSkip are not verified, and an empty list verifies every
			// role.
			if (!rolesToSkip.exists(role)) {
				role.verifyDelegation(i3user);
			}
		}
	}
	
	public void setUserAndUpdate(User user) throws PssInternalException {
		m_userId = user.getKey();
		// Existing connections are deleted before the inserts, so the stored set ends up equal to
		// the in-memory list.
		deleteConnectionsFromDb();
		commit();
		}
		
	/**
	 * examine whether a user has a certain role
	 * 
	 * @param roleName
	 * @return {@code true} if user has this role, {@code false} otherwise
	 * @throws PssInternalException
	 */
	public boolean existsByName(String roleName) throws PssInternalException {
		for (Role role : m_rolesList.values()) {
			if (role.isName(roleName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * This method checks whether the given permission is contained in at least one role of the user 
	 * @param permission - the {@link Permission} to check
	 * @return {@code true} if at least one role of the user has that permission, 
	 *         {@code false} otherwise
	 */
	public boolean containsPermission(Permission permission) throws PssInternalException{
		for (Role role : m_rolesList.values()) {
			if (role.containsPermission(permission)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Main method for checking permissions on a resource.
	 * Note that this method also throws exceptions
	 * 
	 * @param permission
	 * @param resource
	 * @param mandatory - if true, throws exception
	 * @param checkPartial - if true, checks full or partial permission
	 * @return
	 * @throws PssInternalException
	 */
	public boolean checkPermission(Permission permission, Resource<?> resource,
			boolean mandatory, boolean checkPartial) throws PssInternalException{
	
		// one of the roles allows the permission
		Collection<Role> roles = getRolesForPermissionsCheck(resource);
		
		// Any single role granting the permission is enough.
		for (Role role : roles) {
			if (role.checkPermission(permission, resource, checkPartial)) {
				return true;
			}
		}
		
		// The level test guards the dump, which walks every role, permission and resource.
		if (RolesLogger.getLogger().isLoggerLevelEnabled(Level.FINE)) {
			RolesLogger.getLogger().fine("user with id : " + m_userId + //
					" doesn't have permission '" + permission.getKey().toString() + //
					"' on resource '" + resource.getDescription() + "'\n\n" + "User permissions are : \n\n" + //
					toStringPermissionsAndResources());
		}
		
		// Exceptional case
		if (mandatory) {
			// Reached only after every role refused.
			throw new InfraException(17859, //
					"you do not have permission to perform this operation.");
		}
		
		return false;
		}
	
	private Collection<Role> getRolesForPermissionsCheck(Resource<?> resource) throws PssInternalException {
		Collection<Role> roles = m_rolesList.values();
		
		if (resource.equals(ResourcesFactory.produce("TECHNOLOGY", 
					"IN"))) {
			// for the I3 technology only the roles scoped on technologies apply
			roles = getListByScope(ResourcesFactory.produce("TECHNOLOGY"));
		}
		
		return roles;
	}
	
	private String toStringPermissionsAndResources() throws PssInternalException {
		String rolesAndPermissions = "User roles are : \n\n";
		
		for (Role role : m_rolesList.values()) {
			rolesAndPermissions += "role : " + role.toString() + "\n\n";
			rolesAndPermissions += "role permissions : \n";
			for (Permission permission : role.getPermissions()) {
				rolesAndPermissions += permission.toString() + "\n";
	}
			rolesAndPermissions += "\n";
			
			rolesAndPermissions += "role resources : \n";
			for (Resource<?> resource : role.getResources()) {
				rolesAndPermissions += resource.getDescription() + "\n";
			}
			rolesAndPermissions += "\n" + //
					"*********************************" + "\n\n"; 
		}
		
		return rolesAndPermissions;
	}
	
	public boolean allDescendantsPermitted(Resource<?> resource, Permission permission) throws PssInternalException {
		for (Role role : m_rolesList.values()) {
			if (role.allDescendantsPermitted(permission, resource)) {
				return true;
			}
		}
		
		return false;
		}
	
	/**
	 * Check if the user can delegate the given permission on the given resource
	 * 
	 * @param permission
	 * @param context
	 * @return
	 * @throws PssInternalException
	 */
	public boolean checkDelegation(Permission permission, PermissionResourceContext context,
			boolean mandatory) throws PssInternalException {
		for (Role role : m_rolesList.values()) {
			// Delegation succeeds if any one role allows it.
			if (role.checkDelegation(permission, context)) {
				return true;
			}
		}
		
		// exceptional case
		if (mandatory) {
		String description = context.getResource().getDescription();
		InfraException e = 
				new InfraException(null, "forbidden delegation. you do not have permissions to delegate '" 
						+ permission.getKey().toString() + "' on " + description);
		e.setErrorNumber(17873);
		// The permission key and resource description are attached as parameters as well as in the
		// message.
		e.setParameter("permission", permission.getKey().toString());
		e.setParameter("resource", description);
		throw e;
		}
		
		return false;
	}
	
	/**
	 * @return an xml element which summarizes all roles of the list and their permissions
	 * @throws PssInternalException
	 */
	public Element getPermissionsSummary() throws PssInternalException {
		Element rolesPermissions = new Element("roles-permissions-summary");
		
		for (Role role : m_rolesList.values()) {
			rolesPermissions.addContent(role.getPermissionsSummaryXml());
		}
		
		return rolesPermissions;
	}
	
	public HashSet<DbProxy> getRolesProxies() throws PssInternalException {
		
		// A set, so a proxy shared by several roles appears once.
		HashSet<DbProxy> proxies = new HashSet<DbProxy>();
		for (Role role : m_rolesList.values()) {
			proxies.addAll(role.getProxies());
		}
		return proxies;
	}
	
	/**
	 * @param permission
	 * @param context
	 * @return
	 * @throws PssInternalException
	 */
	public boolean checkPermissionByContext(Permission permission, PermissionResourceContext context) throws PssInternalException {
		// Same role selection as checkPermission, so checks on the I3 technology consult only
		// technology-scoped roles. This method never throws.
		Collection<Role> roles = getRolesForPermissionsCheck(context.getResource());
		
		for (Role role : roles) {
			if (role.checkPermission(permission, context)) {
				return true;
				}
			}

		return false;
		}
	
	/**
	 * Return the roles of that user which has given resource type
	 * 
	 * @param resourceType
	 * @return
	 */
	public LinkedList<Role> getListByScope(ResourceType resourceType) throws PssInternalException {
		LinkedList<Role> roles = new LinkedList<Role>();
		for (Role role : m_rolesList.values()) {
			// Exact type match only; getListByScopeIncludingHigher also admits wider scopes.
			if (role.getResourceType().equals(resourceType)) {
				roles.add(role);
			}
		}
		
		return roles;
	}
	
	/**
	 * Return the roles of that user which has resource type equals to the current resource type
	 * or higher
	 * 
	 * @param resourceType
	 * @return
	 * @throws PssInternalException
	 */
	public LinkedList<Role> getListByScopeIncludingHigher(ResourceType resourceType) throws PssInternalException {
		LinkedList<Role> roles = new LinkedList<Role>();
		for (Role role : m_rolesList.values()) {
			if (role.getResourceType().equalsOrHigher(resourceType)) {
				roles.add(role);
			}
		}
		
		return roles;
	}
}
