/*
 * Clears the roles and permissions caches in this JVM, asks federated proxies or the main node to
 * clear theirs, and removes permissions tied to deleted site-map environments and application
 * tiers. clearCache is the usual entry point. It does nothing while an LDAP sync is running. It
 * starts a background worker for proxy clearing only when called on the main thread of the main
 * JVM. Otherwise it clears the local caches in the calling thread. clearCacheInProxies and
 * sendToMain each send one "clear-cache" request under "in-roles" and log failures rather than
 * throw them.
 */
package com.sydalia.infra.roles.core;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.infraRequest.LoginMap;
import com.sydalia.infra.login.ldap.LdapToI3SyncService;
import com.sydalia.infra.main.core.I3fpsFederationRequestor;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.roles.RolesLogger;
import com.sydalia.infra.sitemap.core.ApplicationsSliceSizeCache;
import com.sydalia.infra.sitemap.core.SmartLinkCache;
import com.sydalia.infra.sitemap.core.StartPointRoot;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.ResourcesDelegation;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.requestors.RolesRequestor;

import org.jdom.Element;

public class RolesCache {

    private static Logger m_logger = RolesLogger.getLogger();
    
    /**
     * runOnlyForProxies skips the local clear, while runSync and proxyId are handed unchanged to
     * the worker.
     */
    public static void clearCache(boolean runOnlyForProxies, boolean runSync, Integer proxyId)
    {        
        // The sync check comes first, so a clear requested during an LDAP sync does neither the
        // proxy nor the local work; the request is dropped, not queued.
        if(LdapToI3SyncService.getInstance().isSyncing())
        {
            m_logger.fine("Cache manager is disabled in middle of LDAP sync...");
            return;
        }
        
        try
        {
        	// Only the main thread of the main JVM starts proxy clearing, so a clear triggered
        	// elsewhere touches just the local caches. The worker runs on its own thread, and the
        	// local clear below does not wait for it.
        	if (MainThread.isMainJvm() && MainThread.isMainThread())
            {
            	CacheManagerSyncAndClearProxyWorker cachemngrSync = new CacheManagerSyncAndClearProxyWorker(MainThread.isMainThread(), runSync, proxyId);
            	cachemngrSync.start();
        	}
        	
            if (!runOnlyForProxies)
            {
                RolesCache.clearLocalCache();
            }
        }
        catch(PssInternalException e)
        {
            // A failure in the local clear is logged as a warning and not passed on to the caller.
            m_logger.log(Level.WARNING, "1002300", "failed to refresh roles mechanism cache.", null, e);
        }
    }

    /**
     * Clears each cache in turn; if any clear throws, the ones after it are left as they are and
     * the exception goes to the caller.
     */
    public static void clearLocalCache() throws PssInternalException
    {
        m_logger.fine("starting roles mechanism refresh...");
        
        ResourcesFactory.clearCache();
        ResourcesDelegation.clearCache();
        Roles.clearCache();
        Users.clearCache();         
        PermissionTypes.clearCache();
        PermissionOperations.clearCache();        
        StartPointRoot.clearCache();
        LoginMap.clearCache();
        SmartLinkCache.clearCache();
        ApplicationsSliceSizeCache.clearCache();
        
        m_logger.fine("roles mechanism refresh done.");
    }
    
    public static void loadCache()
    {
    	boolean killCpu = false;
    	if (!killCpu) return;
    	
        try
        {
            // return if PMDB is not ready
            if(!PmdbManager.getInstance().isReady()) return;
            
            // return if LDAP is syncing
            if(LdapToI3SyncService.getInstance().isSyncing()) 
            {
                m_logger.fine("Cache manager is disabled in middle of LDAP sync...");
                return;
            }
         
            PermissionTypes.load();
            PermissionOperations.load();
            ResourcesDelegation.load();
            ResourcesFactory.load();
            Roles.load();            
            LoginMap.load();
        }
        catch(Exception e)
        {
            m_logger.log(Level.WARNING, "1002300", "failed to load roles mechanism cache.", null, e);
        }
    }
    
    /**
     * A null proxyId sends the request to all proxies, and any other value sends it only to that
     * proxy. Any exception, including a failed check, is logged as a warning and not rethrown.
     */
    public static void clearCacheInProxies(Integer proxyId) throws PssInternalException
    {
        try
        {
            I3fpsFederationRequestor requestor = new I3fpsFederationRequestor("in-roles", "clear-cache", null, 30000);
            if (proxyId == null)
            {
            	requestor.sendAndCheckToAll(false);
            }
            else
            {
            	requestor.sendAndCheckSpecific(proxyId);
            }
        }
        catch(Exception e)
        {
            m_logger.warning("1002300",e);
        }
    }
    
    public static void sendToMain()
    {
        try
        {
            // Builds a request to the "/main" target carrying one "clear-cache" entry with an
            // empty data element, so the main node runs its own clear.
            Requestor requestor = new Requestor("in-roles", "/main");
            requestor.addRequest("clear-cache", new Element(RolesRequestor.REQUEST_DATA));
            requestor.sendRequests();
        }
        catch(Exception e)
        {
            m_logger.warning("1002300",e);           
        }        
    }

    public static void siteMapEnvironmentDeleted(String environmentName) throws PssInternalException
    {
        RolesCache.siteMapEnvironmentDeleted(environmentName, true);
    }
    
    public static void siteMapEnvironmentDeletedNoRefresh(String environmentName) throws PssInternalException
    {
        RolesCache.siteMapEnvironmentDeleted(environmentName, false);
    }
    
    /**
     * Permissions are removed from Roles first, then Users is told of the deletion; refreshCache
     * picks between the Users call that refreshes and the one that does not.
     */
    private static void siteMapEnvironmentDeleted(String environmentName, boolean refreshCache) throws PssInternalException
    {
        Roles.getInstance().removeEnvironmentRelatedPermissions(environmentName);
        
        if (refreshCache)
        {
            Users.getInstance().environmentWasDeleted(environmentName);
        }
        else 
        {
            Users.getInstance().environmentWasDeletedNoRefresh(environmentName);
        }
    }

    public static void siteMapApptierDeleted(String apptierId, int apptierEnvironmentId) throws PssInternalException
    {
    	RolesCache.siteMapApptierDeleted(apptierId, apptierEnvironmentId, true);
    }
    
    public static void siteMapApptierDeletedNoRefresh(String apptierId, int apptierEnvironmentId) throws PssInternalException
    {
    	RolesCache.siteMapApptierDeleted(apptierId, apptierEnvironmentId, false);
    }
    
    private static void siteMapApptierDeleted(String apptierId, int apptierEnvironmentId, boolean refreshCache) throws PssInternalException
    {
        Roles.getInstance().removeApptierRelatedPermissions(apptierId);
    }    

    /**
     * Converts the numeric id to its decimal string, e.g. 42 becomes "42", and goes through the
     * refreshing path.
     */
    public static void siteMapApptierDeleted(int apptierId, int apptierEnvironmentId) throws PssInternalException
    {
        siteMapApptierDeleted(Integer.toString(apptierId), apptierEnvironmentId);
    }
}
