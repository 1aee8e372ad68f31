/*
 * Caches instance resources built from the instance-apptier link records, together with an index
 * from apptier id to its non-deleted links. loadResources fills both in one pass, and
 * listInstancesByApptier loads first and then reads the index.
 * listInstancesByEnvironmentsPermissions is static and builds its XML from a permission-filtered
 * tree rather than from the cache.
 */
package com.sydalia.shared.util.roles.core.resources.types;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.InterfaceTreeObject;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.ResourceInstance;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class ResourceTypeInstance extends ResourceType
{
    public static final String KEY = "INSTANCE";
    
    private static ResourceTypeInstance m_instanceMain = null;
    private static ResourceTypeInstance m_instanceProxy = null;
    /**
     * Maps an apptier id to its non-deleted link records; loadResources fills it and the public
     * clearCache empties it.
     */
    private Map<Integer, List<DbInstanceAppTier>> m_instanceApptierByAppTierId;

    protected ResourceTypeInstance()
    {
        super(KEY, MainThread.isMainThread());
        m_instanceApptierByAppTierId = Collections.synchronizedMap(new HashMap<Integer, List<DbInstanceAppTier>>());
    }
    
    @Override
    protected void loadResources() throws PssInternalException
    {
        // Links include deleted ones, so an instance is cached even when all its links are
        // deleted; only the index skips deleted links.
        for (DbInstanceAppTier instanceApptier : DbInstanceAppTiers.loadAllIncludeDeleted())
        {
            DbInstance dbInstance = instanceApptier.getInstance();
            // An instance linked to several apptiers arrives once per link, so an entry already
            // stored under its id string is reused instead of being created again.
            ResourceInstance instance = (ResourceInstance)getResourceDirect(Integer.toString(dbInstance.getId()));
            if (instance == null)
            {
                instance = new ResourceInstance(dbInstance);
                addResource(instance);
            }
            
            if (!instanceApptier.getIsDeleted())
            {
                cacheInstanceApptiers(instanceApptier);
            }
        }
    }
    
    @Override
    public void clearCache() throws PssInternalException
    {
        super.clearCache();
        
        // The base clear runs first, then the index is emptied under its own lock.
        synchronized(m_instanceApptierByAppTierId)
        {
            m_instanceApptierByAppTierId.clear();
        }
        
    }

    /**
     * Runs from loadResources inside the lock that load holds, so the get and put for a new
     * apptier id do not interleave with another load. The first link for an apptier creates that
     * apptier's synchronized list.
     */
    private void cacheInstanceApptiers(DbInstanceAppTier instanceApptier) throws PssInternalException
    {
        List<DbInstanceAppTier> instanceApptiers = m_instanceApptierByAppTierId.get(instanceApptier.getAppTier().getId());
        if (instanceApptiers == null)
        {
            instanceApptiers = Collections.synchronizedList(new ArrayList<DbInstanceAppTier>());
            m_instanceApptierByAppTierId.put(instanceApptier.getAppTier().getId(), instanceApptiers);
        }
        instanceApptiers.add(instanceApptier);

    }
    
    public static ResourceTypeInstance getInstance()
    {
        if (MainThread.isMainThread())
        {
            if (m_instanceMain == null)
            {
                m_instanceMain = new ResourceTypeInstance();
            }
            return m_instanceMain;
        }
        else
        {
            if (m_instanceProxy == null)
            {
                m_instanceProxy = new ResourceTypeInstance();
            }
            return m_instanceProxy;
        }
    }
    
    /**
     * Each tree object is cast to I3Instance and its XML is added under an "instances" root. The
     * tree is built for the user's key, the default UI language and the MONITOR_VIEW permission;
     * the cache is not touched.
     */
    public static Element listInstancesByEnvironmentsPermissions(User user) throws PssInternalException
    {
        Element instances = new Element("instances");

        for (InterfaceTreeObject treeObject : new TreeNodeRoot(user.getKey(), 
                                                               UiLanguage.DEFAULT, 
                                                               UserPermissionsManager.MONITOR_VIEW).getObjects())
        {
            I3Instance instance = (I3Instance) treeObject;
            instances.addContent(instance.toXml());

        }
        return instances;
    }
  
    /**
     * Returns an empty set for an apptier with no live links; the set drops repeats of the same
     * instance.
     */
    public Set<DbInstance> listInstancesByApptier(DbAppTier apptier) throws PssInternalException
    {
        load();
        
        Set<DbInstance> instances = new HashSet<>();
        List<DbInstanceAppTier> instanceApptiers = m_instanceApptierByAppTierId.get(apptier.getId());
        if (instanceApptiers != null)
        {
            for (DbInstanceAppTier instanceApptier : instanceApptiers)
            {
                instances.add(instanceApptier.getInstance());
            }
        }
        return instances;
    }
    
    @Override
    public boolean equalsOrHigher(ResourceType resourceType)
    {
        return (resourceType instanceof ResourceTypeInstance);
    }

	@Override
	public String getDescription() throws PssInternalException
	{
		return "instances";
	}
}
