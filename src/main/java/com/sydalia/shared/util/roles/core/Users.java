/*
 * Caches user records loaded from the database and carries out user administration: create,
 * update, delete, password change, and clearing of the roles cache around them. getInstance hands
 * out one Users for the main thread and one for all other threads, and each instance guards its
 * own map by synchronizing on the map. Changing operations check the acting user's permission
 * through Roles.verifyPermision and role delegation through UserRoles. They then write through
 * User or I3DbQuery, update the local map, and clear RolesCache when handleCache is true, which
 * every overload without that flag passes. Adding a user also sends informer requests for the
 * Oracle and DB2 instances the user may monitor, once per proxy.
 */
package com.sydalia.shared.util.roles.core;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUserRole;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceEnvironment;
import com.sydalia.shared.util.roles.core.resources.ResourceInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.roles.core.users.UserRoles;
import com.sydalia.shared.util.roles.requestors.RolesRequestor;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Cache of User objects keyed by user key, with one instance for the main thread and one for all
 * other threads, so that each side keeps its own map. Every access to the map locks it.
 */
public class Users extends RolesRequestor
{

    /**
     * Registry path under which getValidChars reads the "permitted-special-characters" subtree.
     */
    protected static final String SETTING_SYNC_PATH = "/registry/products/infrastructure/roles/settings";
    public static final String LOGIN_USER_ID_PARAMETER = "login-user-id";
    
    /**
     * The two singletons are created lazily inside the class-locked getInstance, which picks one
     * by MainThread.isMainThread().
     */
    private static volatile Users m_instanceProxy = null;
    private static volatile Users m_instanceMain = null;
    /**
     * Keyed by User.getKey() and filled lazily from the database. Any thread using this instance
     * reaches the map, so every read and write locks on the map object itself.
     */
    private HashMap<Integer, User> m_users;
    
    /**
     * Private, so instances come only from getInstance.
     */
    private Users() throws PssInternalException
    {
        super();
        
        m_users = new HashMap<Integer, User>();
    }

    public User loadUserById(int userId) throws PssInternalException 
    {
        return loadUserById(userId, true);
    }
    
    /**
     * The lookup and the insert use two separate lock blocks, and the database load runs between
     * them without the lock. Two threads missing the same id can both load it, and the later put
     * replaces the earlier entry under the same key.
     */
    private  User loadUserById(int userId, boolean mandatory) throws PssInternalException 
    {
        User user;
        synchronized (m_users) {
            user = m_users.get(userId);
        }
        if(user != null) return user;
        
        user = new User(DbUser.loadById(userId, mandatory));
        synchronized (m_users) {
            m_users.put(user.getKey(), user);
        }
        return user;
    }
    
    
    
    /**
     * Resolves the instance for the calling thread's side first, so the main thread and other
     * threads search different caches.
     */
    public static User loadUserByName(String userName, boolean mandatory) throws PssInternalException
    {
        Users users = getInstance();
        return users.getUserByName(userName, mandatory);        
    }
    
    private User getUserByName(String userName, boolean mandatory) throws PssInternalException
    {
        // Both the cache scan and the database lookup below receive the lowercased name.
        userName = EnhancedString.lower(userName);
        // Linear scan of the cached users; the first one whose name(...) check returns true is
        // returned.
        synchronized (m_users) {
            for (User user : m_users.values()) 
                if(user.name(userName)) return user;
        }

        // Loaded with mandatory false, and the null check below handles a miss. The caller's
        // mandatory flag then decides between error 17844 and returning null.
        DbUser dbUser = DbUser.loadByName(userName, false);
        if(dbUser != null) {
            User user = new User(dbUser);
            synchronized (m_users) {
                m_users.put(user.getKey(), user);
            }
            return user;
        }
        
        
        if(mandatory) {
            InfraException e = new InfraException(17844, "user does not exist");
            e.setParameter("user-name", userName);
            throw e;
        }
        
        return null;
    }

    
    /**
     * The class-level lock makes lazy creation happen at most once per side. Example: the first
     * call from the main thread creates m_instanceMain, and a later call from a worker creates
     * m_instanceProxy with its own, separate map.
     */
    static public synchronized Users getInstance() throws PssInternalException 
    {
        if(MainThread.isMainThread()) {
            if(m_instanceMain == null) m_instanceMain=new Users();
            return m_instanceMain;
        } else {
            if(m_instanceProxy == null) m_instanceProxy=new Users();
            return m_instanceProxy;
        }
    }

    
    /**
     * Empties only the calling thread's side; the other instance's map keeps its entries.
     */
    static public synchronized void clearCache() throws PssInternalException
    {
        Users users = getInstance();
        synchronized (users.m_users) {
            users.m_users.clear();
        }
    }

    /**
     * Reads every user from the database rather than the cache and compares names
     * case-insensitively. It throws 17842 on the first match, so the cost grows with the number of
     * users.
     */
    private void verifyUserNotExist(String userName) throws PssInternalException
    {
        DbUsers users = DbUsers.loadAll();
        for (DbUser user : users) {
            if(user.getName().equalsIgnoreCase(userName)) {
                InfraException e = new InfraException(17842, "user already exists");
                e.setParameter("user-name", userName);
                throw e;
            }
        }
    }
    
    public void deleteRoleUsersConnection(Role role) throws PssInternalException {
        deleteRoleUsersConnection(role, true);
    }
    
    /**
     * The query runs with updateCache false, so clearCacheAndRunQuery does not clear RolesCache
     * itself. Clearing is left to clearCache, which honours handleCache.
     */
    public void deleteRoleUsersConnection(Role role, boolean handleCache) throws PssInternalException 
    {
        Parameters parameters = new Parameters();
        parameters.setParameter(DbUserRole.ROLE_ID, role.getKey().intValue());
        clearCacheAndRunQuery("deleteUsersRoleConnection", parameters, "failed deleting users role connection", false, null, true);
        clearCache(role, handleCache);
    }

    private void clearCache(Role role, boolean handleCache) throws PssInternalException 
    {
        if(handleCache == false) return;
        // Uses the same arguments (false, true, null) as deleteUser, addNewUser and updateUser, so
        // all these paths clear RolesCache in the same way.
        RolesCache.clearCache(false, true, null);
    }

    /**
     * Returns true as soon as any user of this role holds no other role (a roles count of exactly
     * 1). Example: counts 3, 1 give true, and counts 3, 2 give false. No rows also gives false.
     */
    public boolean isLastRoleForAnyUser(Role role) throws PssInternalException
    {
        Parameters parameters = new Parameters();
        parameters.setParameter(DbUserRole.ROLE_ID, role.getKey().intValue());
        // Expects one row per user holding the role, each carrying that user's USERS_ROLES_COUNT.
        I3DbQuery dbQuery = new I3DbQuery("countNumberOfRolesPerUserByRoleId", "in_roles.xml", parameters);
        while(dbQuery.skipToNextRow())
        {
            // Integer.parseInt throws NumberFormatException if the column value is not a plain
            // integer.
            if((Integer.parseInt(dbQuery.getCurrentRowColumnValue("USERS_ROLES_COUNT")) == 1))
                return true;
        }

        return false;
    }

    public void environmentWasDeleted(String environmentName) throws PssInternalException
    {
        clearCacheAndDeleteEnvironmentFromSiteMaps(environmentName, true);
    }

    public void environmentWasDeletedNoRefresh(String environmentName) throws PssInternalException 
    {
        clearCacheAndDeleteEnvironmentFromSiteMaps(environmentName, false);
    }

    /**
     * Looks the environment up by name with mandatory true, takes the proxy id of its actual
     * resource, and clears RolesCache for that proxy only. RolesCache is the only thing this
     * method changes.
     */
    private void clearCacheAndDeleteEnvironmentFromSiteMaps(String environmentName, boolean refreshCache) throws PssInternalException 
    {
        ResourceTypeEnvironment resourceType = ResourceTypeEnvironment.getInstance();
        ResourceEnvironment environment = (ResourceEnvironment) resourceType.getEnvironmentByName(environmentName, true);
        Integer proxyID = environment.getActualResource().getProxy().getId();
        RolesCache.clearCache(false, true, proxyID);
    }

    /**
     * The cache is cleared only after the query succeeds and only when updateCache is true, with
     * runSync and proxyID passed straight through. A RetrieverException is rethrown as an
     * InfraException carrying errorDefaultText.
     */
    private void clearCacheAndRunQuery(String queryName, Parameters parameters, String errorDefaultText, boolean updateCache, Integer proxyID, boolean runSync) throws PssInternalException
    {
        try
        {
            I3DbQuery.runAndCheck(queryName, "in_roles.xml", parameters);
            if (updateCache)
            {
                RolesCache.clearCache(false, runSync, proxyID);
            }
        }
        catch (RetrieverException e)
        {
            InfraException exception = new InfraException(e, errorDefaultText);
            throw exception;
        }
    }

    /**
     * Collects every request into one requestor and sends them in a single send() call at the end.
     */
    private void informOracleDb2OnChange(User user) throws PssInternalException 
    {
        InformerRequestor requestor = new InformerRequestor();
        HashSet<DbProxy> handledProxies = new HashSet<DbProxy>();
        addInformerParameters(user, requestor, handledProxies);
        requestor.send();
    }

    private void addInformerParameters(User user, InformerRequestor requestor, HashSet<DbProxy> handledProxies) throws PssInternalException 
    {
        // Resources the user may view under MONITOR_VIEW, restricted to the instance resource
        // type, which the ResourceInstance cast below depends on.
        LinkedList<Resource <?>> resources = user.getPermittedResources(UserPermissionsManager.MONITOR_VIEW, ResourceTypeInstance.getInstance());         
        
        for (Resource<?> resource : resources) {
            ResourceInstance instance = (ResourceInstance) resource; 
            String instanceTeconology = instance.getActualResource().getTechnologyCode().getCode();
            
            // only Oracle and DB2 instances are informed, once per proxy
            if(RegisteredProductOracle.TECHNOLOGY_ORACLE.equals(instanceTeconology) ||
                    RegisteredProductDb2.TECHNOLOGY_DB2.equals(instanceTeconology)){
                // Only the first proxy of each instance is considered. handledProxies removes
                // duplicates, so two Oracle instances on the same proxy produce one request.
                DbProxy proxy = instance.getResourceProxies().getFirst();
                if(handledProxies.contains(proxy))
                    continue;
                // Each request carries the infrastructure product code, the FOCAL installation
                // code, the instance technology, the proxy id and the "USER_SITEMAP_UPDATE" tag.
                InformerParameters informerParameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(), instanceTeconology, proxy.getId(), "USER_SITEMAP_UPDATE");
                informerParameters.setSuppressError(true);
                requestor.addRequest(informerParameters);
                handledProxies.add(proxy);
            }
        }
    }

    /**
     * One requestor and one handledProxies set are shared by all listed users, so a proxy shared
     * by several users is informed once in total. An unknown name throws 17844 from getUserByName
     * before anything is sent.
     */
    public void informOracleDb2OnChange(LinkedList<String> usersNames) throws PssInternalException
    {
        InformerRequestor requestor = new InformerRequestor();
        HashSet<DbProxy> handledProxies = new HashSet<DbProxy>();
        for (String userName : usersNames) {
            User user = getUserByName(userName, true);
            addInformerParameters(user, requestor, handledProxies);
        }
        requestor.send();
    }
    
    public void setPermissionChanged(Role role) throws PssInternalException {
        setPermissionChanged(role, true);
    }

    /**
     * Delegates to clearCache, so it clears RolesCache when handleCache is true and does nothing
     * otherwise.
     */
    public void setPermissionChanged(Role role, boolean handleCache) throws PssInternalException 
    {
        clearCache(role, handleCache);
    }
    
    public void deleteUser(String userName, User i3user) throws PssInternalException {
        deleteUser(userName, i3user, true);
    }
    
    /**
     * Refuses to delete the acting user by name with error 17814 before any lookup. A name that
     * does not exist then fails with 17844 in the mandatory load.
     */
    public void deleteUser(String userName, User i3user, boolean handleCache) throws PssInternalException 
    {
        if(i3user.name(userName)) {
            InfraException e = new InfraException(17814, "cannot delete user, the user is currently logged in");
            e.setParameter("user-name", userName);
            throw e;                
        }
        
        User user = loadUserByName(userName, true);
        deleteUser(user, i3user, handleCache);    
    }
    
    /**
     * The permission check runs before the null check, so an unauthorized caller gets the
     * permission error even for a missing user. A null user, possible from the id path, returns
     * quietly. The map entry is removed only after user.delete() returns.
     */
    private void deleteUser(User user, User i3user, boolean handleCache) throws PssInternalException 
    {
        Roles.verifyPermision(i3user);
        if(user == null) return;
        
        user.delete();
        synchronized (m_users) {
            m_users.remove(user.getKey());
        }
        
        if(handleCache) RolesCache.clearCache(false, true, null);
    }
    
    public void addNewUser(String userName, String userEncryptedPassword, UserRoles userRoles, User i3user) throws PssInternalException {
        addNewUser(userName, userEncryptedPassword, userRoles, i3user, true);
    }
    
    /**
     * Order of checks: permission, then uniqueness (17842), then name characters against
     * getValidChars, then delegation of the requested roles. Only after all of them pass is the
     * user inserted and cached.
     */
    public void addNewUser(String userName, String userEncryptedPassword, UserRoles userRoles, User i3user, boolean handleCache) throws PssInternalException 
    {
        Roles.verifyPermision(i3user);
        verifyUserNotExist(userName);
        DbField.isValidDbTextField(userName, true, false, getValidChars());            
        userRoles.verifyDelegation(i3user);
        
        User user = new User(userName, userEncryptedPassword, userRoles);
        user.add();
        synchronized (m_users) {
            m_users.put(user.getKey(), user);
        }
        if(handleCache) RolesCache.clearCache(false, true, null);
        // Informer requests go out only when handleCache is true, after the cache has been
        // cleared.
        if(handleCache) informOracleDb2OnChange(user);
    }

    /**
     * Returns false without any validation when there is no new name or it equals the old one
     * exactly. Otherwise it validates characters and uniqueness, throwing on failure, and returns
     * true.
     */
    private boolean canUpdateName(String userName, String userNewName) throws PssInternalException
    {
        if(userNewName == null || userName.equals(userNewName)) return false;
        DbField.isValidDbTextField(userNewName, true, false, getValidChars());        
        verifyUserNotExist(userNewName);    
        return true;
    }
    
    public void updateUser(String userName, String userNewName, String userEncryptedPassword, UserRoles userRoles, User i3user, boolean handleCache) throws PssInternalException 
    {
        // The object returned is the cached instance, or is cached by getUserByName. The changes
        // below therefore show in the map without re-keying, since the key does not depend on the
        // name.
        User user = loadUserByName(userName, true);
        
        // Roles to remove are the existing ones missing from the new list. Example: existing {A,B}
        // and new {B,C} give remove {A}, while the add list stays {B,C}.
        UserRoles userRolesToRemove = new UserRoles();
        LinkedList<Role> newRolesList = userRoles.getList();
        UserRoles existingRoles = user.getUserRoles();
        for (Role role : existingRoles.getList()) 
            if(!newRolesList.contains(role))
                userRolesToRemove.addToList(role);

        // roles unchanged: nothing to add
        if(userRolesToRemove.getList().size() == 0 && existingRoles.getList().size() == userRoles.getList().size())
            userRoles = new UserRoles();
        
        Roles.verifyPermision(i3user);
        // Delegation is checked for the roles to add against the user's current roles, and
        // separately for the roles to remove, before anything is changed.
        userRoles.verifyDelegation(i3user, user.getUserRoles());
        userRolesToRemove.verifyDelegation(i3user);
        if(canUpdateName(userName, userNewName))
            user.setName(userNewName);
        
        // Adds first, then removes; user.update() below persists both together with any rename and
        // password change.
        user.updateRoles(userRoles, true);
        user.updateRoles(userRolesToRemove, false);
        // A null password leaves the stored one unchanged.
        if(userEncryptedPassword != null)
            user.setPasswordEncrypted(userEncryptedPassword);
        user.update();
        if(handleCache) RolesCache.clearCache(false, true, null);
    }

    /**
     * Resolves the current name from the id, then delegates with handleCache true.
     */
    public void updateUser(int userId, String userNewName, String userEncryptedPassword, UserRoles userRoles, User i3user) throws PssInternalException
    {
        User user = loadUserById(userId);
        updateUser(user.getName(), userNewName, userEncryptedPassword, userRoles, i3user, true);
    }

	public void deleteUser(int userId, User loggedInUser) throws PssInternalException {
        // userId is boxed to Integer for the equals check against the logged-in user's key.
        if(loggedInUser.getKey().equals(userId)) {
            InfraException e = new InfraException(17814, "cannot delete user, the user is currently logged in");
            e.setParameter("user-name", loggedInUser.getName());
            throw e;                
        }

        // Loaded with mandatory false; the deleteUser overload returns without action if the user
        // is null.
        User userToDelete = loadUserById(userId, false);
        deleteUser(userToDelete, loggedInUser, true);
	}

    /**
     * Calls user.password with the old encrypted password and true, then checkChanged. The new
     * password is stored and persisted only if neither call throws.
     */
    public void changePassword(User user, String oldPasswordEncrypted, String passwordNewEncrypted) throws PssInternalException
    {
        user.password(oldPasswordEncrypted, true);
        checkChanged(oldPasswordEncrypted, passwordNewEncrypted);
        user.setPasswordEncrypted(passwordNewEncrypted);
        user.update();
    }

    /**
     * Decrypts both values and compares the plain texts, throwing 17885 when they are equal.
     */
    private void checkChanged(String oldPasswordEncrypted, String passwordNewEncrypted) throws PssInternalException 
    {
        I3Encrypt encrypt = new I3Encrypt();
        String oldPassword = encrypt.decrypt(oldPasswordEncrypted);
        String newPassword = encrypt.decrypt(passwordNewEncrypted);
        if(oldPassword.equals(newPassword) == false) return;
        throw new InfraException(17885, "New password must be diffrent the the old password");
    }
    
    /**
     * Reads the registry on every call and concatenates the value of each child element. Example:
     * children "_" and "-" give ['_','-']; no children give an empty array.
     */
    static public char[] getValidChars() throws PssInternalException
    {
        StringBuffer sb = new StringBuffer();
        
        Element e = QuickRegistry.getTree(SETTING_SYNC_PATH+"/permitted-special-characters");
        List children = e.getChildren();
        for (Object object : children) {
            e = (Element)object;
            sb.append(e.getValue());
        }

        return sb.toString().toCharArray();
    }

    /**
     * Returns a copy taken under the lock, so later map changes don't show in it. It holds only
     * the users cached on this side, not every user in the database.
     */
    public LinkedList<User> getList()
    {
        synchronized (m_users) {
            return new LinkedList<User>(m_users.values());
        }
    }

}
