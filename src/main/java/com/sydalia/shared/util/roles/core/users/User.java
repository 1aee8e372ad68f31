package com.sydalia.shared.util.roles.core.users;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbUser;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceProxy;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Representing an I3 system user
 */
public class User {
	
	/**
	 * The admin account is recognised by this exact lower-case name. It cannot be deleted or
	 * renamed, and its roles can only be updated with an empty list.
	 */
	public static final String ADMIN_USER_NAME = "admin";
	public static final String ADMIN_FIRST_PASSWORD = "admin";
	public static final int NEW_USER_NO_ID = -1;
	public static final String STARTUP_ENV_ID_ALL = "*";
	public static final String USER_ID_PARAMETER = "user-id";
	public static final String USER_NAME_PARAMETER = "user-name";
	public static final String PASSWORD_PARAMETER = "password";
	
	private Integer m_userId;
	private String m_userName;
	private String m_userPasswordEncrypted;
    private UserRoles m_userRoles;

	/******************************************************
	 * 
	 * Constructors
	 * 
	 ******************************************************/
	
	/**
	 * create a user object
	 * @throws PssInternalException 
	 */
	public User (String userName, String userEncryptedPassword, UserRoles userRoles) throws PssInternalException {
		// The id stays null until add() stores the row. delete() and update() read it, so they
		// apply only to users that were added or loaded from the db.
		m_userId = null;
        // Names are lower-cased here so that adminUser(), which compares exactly, recognises the
        // admin user however the name was typed.
        m_userName = EnhancedString.lower(userName);
        m_userPasswordEncrypted = userEncryptedPassword;
        m_userRoles = userRoles;
	}
	
	/**
	 * create a user object from its db record and load its roles
	 * @throws PssInternalException 
	 */
	public User (DbUser dbUser) throws PssInternalException {
		m_userId = dbUser.getId();
		m_userName = dbUser.getName();
		m_userPasswordEncrypted = dbUser.getPassword();
		// Roles are read from the db by user id at construction, so a loaded user reflects the
		// role connections as they were at load time.
		m_userRoles = new UserRoles(m_userId);
	}
	
	/******************************************************
	 * 
	 * Permissions methods
	 * 
	 ******************************************************/
	
	/**
	 * @return true if this user has the "Precise Manager" role
	 * @throws PssInternalException 
	 */
	public boolean isI3Manager() throws PssInternalException{
		// The role is matched by name rather than by key, so renaming that role changes the
		// result.
		return m_userRoles.existsByName("Precise Manager");		
	}
	
	/**
	 * This method checks whether the given permission is contained in at least one role of the user 
	 * @param permission - the {@link Permission} to check
	 * @return {@code true} if at least one role of the user has that permission, {@code false} otherwise
	 * @throws PssInternalException - for unexpected exception
	 */
	public boolean hasPermissionOnAnyResource(Permission permission) throws PssInternalException{
		// Any role counts, whatever resources it is scoped on. Use hasPermission to check against
		// a specific resource.
		return m_userRoles.containsPermission(permission);
	}
	
	/**
	 * Check whether the user has a given permission on a given resource, fully or partially.
	 * If specified also throw exceptions in case the permission is not valid
	 * 
	 * @param permission
	 * @param resource
	 * @param mandatory - if true, throw exception if not allowed
	 * @param checkPartial - check if the permission is fully or partially valid
	 * @return {@code true} if the user has that permission on the given resource 
	 *         or {@code false} otherwise
	 * @throws PssInternalException
	 */
	private boolean checkPermission(Permission permission, Resource<?> resource, boolean mandatory, boolean checkPartial) throws PssInternalException{
		return m_userRoles.checkPermission(permission, resource, mandatory, checkPartial);
	}
	
	/**
	 * check to see if this user has a given permission on a resource
	 * 
	 * @param permission
	 * @param resource
	 * @throws PssInternalException
	 */
	public boolean hasPermission(Permission permission, Resource<?> resource) throws PssInternalException {
		// Non-mandatory and full: returns false rather than throwing, and permission on a child
		// alone does not count (see hasPartialPermission).
		return checkPermission(permission, resource, false, false);
	}
	
	/**
	 * Check whether the user has some permissions on a given resource
	 * 
	 * @param resource
	 * @param permissions - non null array of permissions.
	 * @return
	 * @throws PssInternalException
	 */
	public boolean hasPermission(Resource<?> resource, // 
			Permission ... permissions) throws PssInternalException {
		return checkPermission(resource, false, permissions);
	}
	
	/**
	 * Throw exception if the user does not have some permissions on a given resource
	 * 
	 * @param resource
	 * @param permissions - non null array of permissions.
	 * @return
	 * @throws PssInternalException
	 */
	public boolean verifyPermission(Resource<?> resource, // 
			Permission ... permissions) throws PssInternalException {
		return checkPermission(resource, true, permissions);
	}
	
	/**
	 * Check whether the user has some permissions on a given resource
	 * 
	 * @param resource
	 * @param mandatory - if true, throw exception if permission not allowed
	 * @param permissions
	 * @return
	 */
	public boolean checkPermission(Resource<?> resource, boolean mandatory, // 
			Permission ... permissions) throws PssInternalException {
		
		// All permissions must hold, and an empty array yields true. With mandatory set, the first
		// missing permission throws and the rest are not checked.
		for (Permission permission : permissions) {
			if (!checkPermission(permission, resource, mandatory, false)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Throw exception if the user does not have a permission on a given resource
	 * 
	 * @param permission - permission expected
	 * @param resource - the resource which require permission
	 * @return
	 * @throws PssInternalException
	 */
	public boolean verifyPermission(Permission permission, Resource<?> resource) throws PssInternalException {
		// Same check as hasPermission but throws when refused, so a returned value is always true.
		return checkPermission(permission, resource, true, false);
	}	
	/**
	 * Check if the user has or not permissions on a given resource and its descendants
	 * 
	 * @param permission
	 * @param resource
	 * @return
	 * @throws PssInternalException
	 */
	private boolean checkCompletePermission(Permission permission, // 
			Resource<?> resource, boolean mandatory) throws PssInternalException {
		// The resource itself is checked first. With mandatory set, a refusal here throws before
		// any descendant is visited.
		boolean permittedOnResource = checkPermission(permission, resource, mandatory, false);
		
		if (!permittedOnResource) {
			return false;
		}
		
		// if the user is allowed to perform action on all children, return true
		if (allDescendantsPermitted(resource, permission)) {
			return true;
		}
		
		// user is allowed to perform action on the resource, check all children
		LinkedList<Resource<?>> directDescendantResources = resource.getDirectDescendantResources();
		// A null list is treated as a leaf, so permission on the resource alone is enough.
		if (directDescendantResources == null) {
			return true;
		}
		// Depth-first over the whole subtree, and one refused descendant fails the lot. Example:
		// permitted on A and its child B but not on its child C gives false.
		for (Resource<?> directDescendantResource : directDescendantResources) {
			if (!checkCompletePermission(permission, directDescendantResource, mandatory)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean allDescendantsPermitted(Resource<?> resource, Permission permission) throws PssInternalException {
		return m_userRoles.allDescendantsPermitted(resource, permission);
	}
	
	private boolean checkCompletePermission(Resource<?> resource, boolean mandatory, Permission ... permissions) throws PssInternalException {
		for (Permission permission : permissions) {
			if (!checkCompletePermission(permission, resource, mandatory)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Check whether the user has complete permissions on a resource and its children
	 * 
	 * @param resource
	 * @param permissions
	 * @return
	 */
	public boolean hasCompletePermission(Resource<?> resource, Permission ... permissions) throws PssInternalException {
		return checkCompletePermission(resource, false, permissions);
	}
	
	/**
	 * Throw exception if the user does not have some permissions on a resource and its children
	 * 
	 * @param resource
	 * @param permissions
	 * @return
	 */
	public boolean verifyCompletePermission(Resource<?> resource, Permission ... permissions) throws PssInternalException {
		return checkCompletePermission(resource, true, permissions);
	}	
	
	/**
	 * Check whether the user has complete permission on a resource
	 * 
	 * @param permission
	 * @param resource
	 * @return
	 * @throws PssInternalException
	 */
	public boolean hasCompletePermission(Permission permission, Resource<?> resource) throws PssInternalException{
		return checkCompletePermission(permission, resource, false);
	}
	
	/**
	 * Throw exception if the user has not complete permission on a resource
	 * Check whether the user has complete permission on a resource
	 * 
	 * @param permission
	 * @param resource
	 * @return
	 * @throws PssInternalException
	 */
	public boolean verifyCompletePermission(Permission permission, Resource<?> resource) throws PssInternalException{
		return checkCompletePermission(permission, resource, true);
	}
	
	/**
	 * Return a list of resources for which the user has the given permission
	 * 
	 * @param permission
	 * @param resourceType
	 * @return
	 * @throws PssInternalException
	 */
	public LinkedList<Resource<?>> getPermittedResources(Permission permission, ResourceType resourceType) throws PssInternalException{
		return getPermittedResources(permission, resourceType, false);
	}
	
	/**
	 * Return a list of resources of the given type for which the user has complete permission
	 * 
	 * @param permission
	 * @param resourceType
	 * @return
	 * @throws PssInternalException
	 */
	public LinkedList<Resource<?>> getCompletePermittedResources(Permission permission, ResourceType resourceType) throws PssInternalException{
		return getPermittedResources(permission, resourceType, true);
	}
	
	private LinkedList<Resource<?>> getPermittedResources(Permission permission, ResourceType resourceType, boolean checkComplete) throws PssInternalException {
		LinkedList<Resource<?>> permittedResources = new LinkedList<Resource<?>>();
		
		// The two conditions exclude each other on checkComplete, so each resource is added at
		// most once, in the order getResources() returns them.
		for (Resource<?> resource : resourceType.getResources()) {
			if (!checkComplete && hasPermission(permission, resource)) {
				permittedResources.add(resource);
			}
			if (checkComplete && hasCompletePermission(permission, resource)) {
				permittedResources.add(resource);
			}
		}
		
		return permittedResources;
	}
	
	/**
	 * @return The ID of the user
	 */
	public Integer getKey(){
		return m_userId;
	}
	
	/**
	 * @return The name of the user
	 */
	public String getName(){
		return m_userName;
	}
	
	/**
	 * deletes the user.
	 * @throws PssInternalException
	 */
	public void delete() throws PssInternalException {
		// The admin check comes before any db change, so a refused delete leaves the role
		// connections intact.
		if (adminUser()) {
			throw new InfraException(17819, //
					"this user cannot be deleted, permission denied");
		}
		
		// Role connections are removed before the user row. If the user row is already gone the
		// method returns quietly, so a second call only repeats the connection delete.
		m_userRoles.deleteConnectionsFromDb();
		DbUser dbUser = DbUser.loadById(m_userId, false);

		if (dbUser == null) {
			return;
		}

		dbUser.delete();
	}
	
	/**
	 * indicates whether this user is the "admin" user 
	 * @return {@code true} if this user is "admin", {@code false} otherwise 
	 */
	public boolean adminUser(){
		// A user built with a null name is never the admin.
		if (m_userName == null) {
			return false;
		}
		return m_userName.equals(ADMIN_USER_NAME);
	}
	
	/**
	 * checks whether the user name is equal to the given name 
	 * @param userName
	 * @return {@code true} if this user's name is equal to the {@code userName}, {@code false} otherwise
	 */
	public boolean name(String userName){
		if (userName == null){
			return false;
		}
		// Case-insensitive, unlike adminUser(), so "Admin" matches here but is not treated as the
		// admin user there.
		return (m_userName.equalsIgnoreCase(userName));
	}
	
	/**
	 * check if user has a given role
	 * @param role
	 * @return
	 */
	public boolean hasRole(Role role) {
		return m_userRoles.exists(role);
	}
	
	/**
	 * <b> NOTE: Should not be used by backend clients ! </b> <br>
	 * 
	 * checks whether encrypted password is correctly decrypted to this user's encrypted password
	 * @param passwordEncrypted
	 * @param fail - if true, fail if password has wrong value
	 * @return {@code true} if this user's real password is equal to the {@code password} parameter, 
	 *          {@code false} otherwise 
	 * @throws PssInternalException
	 */
	public boolean password(String passwordEncrypted, boolean fail) throws PssInternalException {
		// Both sides are decrypted and compared as plain text, so two different encrypted forms of
		// the same password still match.
		String decryptedPassword = new I3Encrypt().decrypt(passwordEncrypted);
		String thisDecryptedPassword = new I3Encrypt().decrypt(m_userPasswordEncrypted);
		
		if (!thisDecryptedPassword.equals(decryptedPassword)) {
			if (fail) {
				InfraException e = new InfraException(17817, //
						"invalid password");
				e.setParameter(USER_NAME_PARAMETER, m_userName);
				throw e;
			} else {
				return false;
			}	
		}
		
		return true;
	}
	
	/**
	 * <b> NOTE: Should not be used by backend clients ! </b> <br>
	 * 
	 * @return the user's password in encrypted form
	 */
	public String getPassword(){
		return m_userPasswordEncrypted;
	}
	
	/**
	 * provides the user object of a user with a given user id. <br>
	 * returns {@code null} if no such user exists.
	 * @param userId
	 * @return
	 * @throws PssInternalException
	 */
	public static User loadById(int userId) throws PssInternalException {
		return Users.getInstance().loadUserById(userId);
	}
	
	/**
	 * provides the user object of a user with a given user id. <br>
	 * returns {@code null} if no such user exists.
	 * @param userId
	 * @return
	 * @throws PssInternalException
	 */
	@Deprecated
	public static User loadById(String userId) throws PssInternalException {
		// Integer.parseInt throws NumberFormatException for a null or non-numeric id.
		return loadById(Integer.parseInt(userId));
	}
	
	/**
	 * provides the user object of a user with a given user name. <br>
	 * returns {@code null} if no such user exists.
	 * @param userName
	 * @return
	 * @throws PssInternalException
	 */
	public static User loadByName(String userName) throws PssInternalException {
		return Users.loadUserByName(userName, true);
	}
	
	/**
	 * Verify that this user is allowed to delegate the permission on the given resource
	 * 
	 * @param permission
	 * @param context
	 * @throws PssInternalException
	 */
	public void verifyDelegation(Permission permission, PermissionResourceContext context) throws PssInternalException {
	  // Always mandatory: a refusal throws instead of returning false.
	  m_userRoles.checkDelegation(permission, context, true);
	}
	
	public Element getPermissionsSummaryXml() throws PssInternalException {
		Element userPermissionsSummary = new Element("user-permissions-summary")//
			.setAttribute(User.USER_NAME_PARAMETER, m_userName);
		
		userPermissionsSummary.addContent(m_userRoles.getPermissionsSummary());
		
		return userPermissionsSummary;
	}
	
	/**
	 * add the user to the db and connect its roles to it
	 * @throws PssInternalException 
	 */
	public void add() throws PssInternalException {
		/*
		 * validate the user name before adding it to the db
		 */
		DbField.isValidDbTextField(m_userName, true, Users.getValidChars());
		
		DbUser i3user = new DbUser(m_userName, m_userPasswordEncrypted);
		i3user.add();
		
		// The generated id must be stored before the role connections are written, because
		// commit() loads the user row by this id.
		m_userId = i3user.getId();
		m_userRoles.setUserAndCommit(this);
	}
	
	/**
	 * @param userNewName
	 */
	public void setName(String userNewName) throws PssInternalException {
		// The check uses the current name, so only the admin user itself is blocked from renaming.
		if (adminUser()) {
			throw new InfraException(null, // 
					String.format("%s cannot be modified", m_userName));
		}
		
		// Unlike the constructor, the new name is stored as given, without lower-casing. Nothing
		// reaches the db until update().
		m_userName = userNewName;
	}
	
	public void setPasswordEncrypted(String userEncryptedPassword){
		// Only the in-memory value changes, and update() persists it. The value must be in
		// encrypted form, since password() decrypts it.
		m_userPasswordEncrypted = userEncryptedPassword;
	}
	
	/**
	 * add or remove roles list from this user's roles list according to associate indication
	 * 
	 * @param userRoles
	 * @param associate - if true, connect roles, if false - disconnect roles
	 * @throws PssInternalException
	 */
	public void updateRoles(UserRoles userRoles, boolean associate) throws PssInternalException {
		// don't allow changing roles  of 'admin' user to not empty roles set
		if (adminUser() && !userRoles.getList().isEmpty()) {
			InfraException e = new InfraException(null, String.format("admin roles cannot be modified"));
			e.setErrorNumber(17881);
			e.setParameter(User.USER_NAME_PARAMETER, ADMIN_USER_NAME);
			throw e;	
		}
		
		// Changes only the in-memory list. update() rewrites the db connections from it.
		if (associate) {
			m_userRoles.addToList(userRoles);
		} else {
			m_userRoles.deleteFromList(userRoles);
		}
	}
	
	/**
	 * update user's parameters according to this object
	 * @throws PssInternalException 
	 */
	public void update() throws PssInternalException {
		// Both the user row and the role connections are rewritten from this object. Role
		// connections are deleted and reinserted rather than compared.
		DbUser dbUser = DbUser.loadById(m_userId, true);
		
		dbUser.setName(m_userName);
		dbUser.setPassword(m_userPasswordEncrypted);
		dbUser.update();	
		m_userRoles.setUserAndUpdate(this);
	}
	
	
	/**
	 * get all proxies of the roles associated with the user
	 * @return a collection of the proxies of the different resources in a user's roles
	 */
	public HashSet<DbProxy> getProxies()
			throws PssInternalException {
		return m_userRoles.getRolesProxies();
	}
	
	/**
	 * @return the roles assigned to user
	 */
	public UserRoles getUserRoles() {
		return m_userRoles;
	}
	
	/**
	 * check if user has any permission on the given proxy if possible
	 * @param permission
	 * @param proxyId
	 * @return {@code true} if permission allowed for the given proxy, {@code false} otherwise
	 * @throws PssInternalException
	 */
	public boolean hasPermissionOnAnyResourceSpecificProxy(Permission permission, int proxyId) throws PssInternalException{
		HashSet<DbProxy> proxies = getProxies();
		/*
		 * a proxy that is not among the proxies of the user's roles is not permitted
		 */
		if (!proxies.contains(DbProxy.loadById(proxyId, true)))
			return false;

		// The proxy test and the permission test are independent. The permission may come from any
		// of the user's roles, not only from a role whose proxies include this one.
		return hasPermissionOnAnyResource(permission);
	}
	
	/**
	 * @param permission
	 * @param proxyId
	 * @return {@code true} if permission allowed for the given proxy on the I3 technology, {@code false} otherwise
	 */
	public boolean hasPermissionOnI3TechnologySpecificProxy(Permission permission, int proxyId) throws PssInternalException {
		ResourceTechnology i3TechnologyResource = (ResourceTechnology)ResourceTypeTechnology.getInstance().getResourceById("IN");
		return checkPermissionOnTechnologySpecificProxy(
			permission, 
			i3TechnologyResource, //
			((ResourceProxy)ResourceTypeProxy.getInstance().
					getResourceById(proxyId)).getActualResource(),
			false);
	}
	
	/**
	 * @param permission
	 * @param proxyId
	 */
	public void verifyPermissionOnI3TechnologySpecificProxy(Permission permission, int proxyId) throws PssInternalException {
		ResourceTechnology i3TechnologyResource = (ResourceTechnology)ResourceTypeTechnology.getInstance().getResourceById("IN");
		// The result is discarded; only the exception thrown on refusal matters.
		checkPermissionOnTechnologySpecificProxy(
			permission, 
			i3TechnologyResource, //
			((ResourceProxy)ResourceTypeProxy.getInstance().
					getResourceById(proxyId)).getActualResource(),
			true);
	}		
	
	/**
	 * @param permission
	 * @param resourceTechnology
	 * @param proxyId
	 * @return {@code true} if permission allowed for the given proxy on resourceTechnology technology, {@code false} otherwise
	 */
	public boolean hasPermissionOnTechnologySpecificProxy(Permission permission, // 
		ResourceTechnology resourceTechnology, int proxyId) throws PssInternalException {
		return checkPermissionOnTechnologySpecificProxy(permission, resourceTechnology, //
				((ResourceProxy)ResourceTypeProxy.getInstance().
						getResourceById(proxyId)).getActualResource(),
				false);
	}
	
	/**
	 * @param permission
	 * @param resourceTechnology
	 * @param proxyId
	 * @return {@code true} if permission allowed for the given proxy on resourceTechnology technology, {@code false} otherwise
	 */
	public boolean verifyPermissionOnTechnologySpecificProxy(Permission permission, // 
		ResourceTechnology resourceTechnology, int proxyId) throws PssInternalException {
		return checkPermissionOnTechnologySpecificProxy(permission, resourceTechnology, //
				((ResourceProxy)ResourceTypeProxy.getInstance().
						getResourceById(proxyId)).getActualResource(),
				true);
		}
	
	/**
	 * @param permission
	 * @param resourceTechnology
	 * @param proxy
	 * @param mandatory - if {@code true}, throws exception if not allowed, if {@code false}, return false if not allowed
	 * @return {@code true} if permission allowed for the given proxy on resourceTechnology technology, {@code false} otherwise
	 */
	private boolean checkPermissionOnTechnologySpecificProxy(Permission permission, // 
		ResourceTechnology resourceTechnology, DbProxy proxy, boolean mandatory) throws PssInternalException {
		/*
		 * check if proxy given exists for USER
		 */
		HashSet<DbProxy> proxies = getProxies();
		boolean continueChecking = true;
		boolean permitted = false;
		
		/*
		 * a proxy that is not among the proxies of the user's roles is not permitted
		 */
		if (!proxies.contains(proxy)) {
			// A proxy outside the user's roles skips the role check but still reaches the
			// mandatory check below, so it throws when mandatory is set.
			continueChecking = false;
		}
		
		if (continueChecking) {
			ResourceProxy proxyResource = (ResourceProxy)ResourceTypeProxy.getInstance().
					getResourceById(proxy.getId());
			PermissionResourceContext context = PermissionResourceContext.buildFullContextForResource(proxyResource);
			// The context is built for the proxy resource and then narrowed to the given
			// technology, so roles are checked for that technology on that proxy.
			context.setTechnologyContext(resourceTechnology.getKeyValue());
			permitted = m_userRoles.checkPermissionByContext(permission, context);
		}
		
		if (!permitted && mandatory) {
			throw new InfraException(17859, //
					"you do not have permission to perform this operation.");
		}
		
		return permitted;
		}
	
	/**
	 * @param permission
	 * @param mandatory
	 * @return permitted
	 * @throws PssInternalException
	 */
	private boolean checkPermissionOnI3TechnologyAllProxies(Permission permission, boolean mandatory) throws PssInternalException {
		ResourceTechnology i3TechnologyResource = (ResourceTechnology)ResourceTypeTechnology.getInstance().getResourceById("IN");
		
		// Every known proxy must pass, and with no proxies at all the result is true. With
		// mandatory set, the first refused proxy throws.
		for (DbProxy proxy : DbProxies.loadAll(false)) {
			if (!checkPermissionOnTechnologySpecificProxy(
					permission, 
					i3TechnologyResource, 
					proxy, 
					mandatory)) {
				// short circuit evaluation
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * @param permission
	 * @return
	 * @throws PssInternalException
	 */
	public boolean hasPermissionOnI3TechnologyAllProxies(Permission permission) throws PssInternalException {
		return checkPermissionOnI3TechnologyAllProxies(permission, false);
	}
	
	/**
	 * @param permission
	 * @throws PssInternalException
	 */
	public void verifyPermissionOnI3TechnologyAllProxies(Permission permission) throws PssInternalException {
		checkPermissionOnI3TechnologyAllProxies(permission, true);
		}
	
	/**
	 * @param permission
	 * @param mandatory
	 * @return permitted 
	 * @throws PssInternalException
	 */
	private boolean checkPermissionOnI3TechnologyAnyProxy(Permission permission, boolean mandatory) throws PssInternalException {
		ResourceTechnology i3TechnologyResource = (ResourceTechnology)ResourceTypeTechnology.getInstance().getResourceById("IN");
		
		for (DbProxy proxy : DbProxies.loadAll(false)) {
			// Each proxy is checked non-mandatory so that one refusal does not end the search. The
			// exception is raised only after all proxies fail, and with no proxies this returns
			// false or throws.
			if (checkPermissionOnTechnologySpecificProxy(
					permission, 
					i3TechnologyResource, 
					proxy, 
					false)) {
			// short circuit evaluation
			return true;
			}
		}
		
		if (mandatory) {
			throw new InfraException(17859, //
					"you do not have permission to perform this operation.");
		}
		
		return false;
	}
	
	/**
	 * @param permission
	 * @return
	 * @throws PssInternalException
	 */
	public boolean hasPermissionOnI3TechnologyAnyProxy(Permission permission) throws PssInternalException {
		return checkPermissionOnI3TechnologyAnyProxy(permission, false);
	}
	
	/**
	 * @param permission
	 * @throws PssInternalException
	 */
	public void verifyPermissionOnI3TechnologyAnyProxy(Permission permission) throws PssInternalException {
		checkPermissionOnI3TechnologyAnyProxy(permission, true);
	}
	
	/**
	 * Check whether the user has partial permission on this resource (i.e any of the children or this resource have this permission)
	 * 
	 * @param resource
	 * @param permission
	 * @return
	 * @throws PssInternalException
	 */
	public boolean hasPartialPermission(Permission permission, Resource<?> resource) throws PssInternalException{
		// Partial: permission on the resource or on any of its children is enough.
		return checkPermission(permission, resource, false, true);
	}
	
	/**
	 * Check whether user has permission by type, i.e
	 * user has role with this resource type which contains given permission
	 * 
	 * @param resourceType
	 * @param permission
	 * @return
	 * @throws PssInternalException
	 */
	public boolean hasPermissionByType(Permission permission, ResourceType resourceType) throws PssInternalException {
		// Roles scoped on this type or a higher one count, and the permission need not apply to
		// any particular resource.
		LinkedList<Role> roles = m_userRoles.getListByScopeIncludingHigher(resourceType);
		
		for (Role role : roles) {
			if (role.containsPermission(permission)) {
				return true;
			}
		}
		
		return false;
	} 
}
