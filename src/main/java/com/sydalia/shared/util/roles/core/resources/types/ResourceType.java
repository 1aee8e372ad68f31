/*
 * Keeps a per-type, lazily filled cache of Resource objects keyed by their key value; subclasses
 * supply loadResources and the ordering between types. Lookups call load, which fills the map once
 * under the map's own lock. A lookup miss clears the map and reloads it before giving up, and
 * clearCache makes the next load refill it. Each entry point that verifies the operation mode
 * compares the caller's thread kind with the one recorded at construction, so an instance made on
 * the main thread is used only there and one made elsewhere is used only off it.
 */
package com.sydalia.shared.util.roles.core.resources.types;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAny;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class ResourceType
{
    /**
     * Upper-cased at construction; equals, hashCode and toString all use this value.
     */
    private String   m_resourceTypeName;
    /**
     * Keyed by Resource.getKeyValue; it is also the monitor that guards itself and m_loaded.
     */
    private HashMap<String, Resource<?>> m_actualResources;
    /**
     * True once loadResources has run; only clearCache resets it.
     */
    private boolean  m_loaded;
    private boolean  m_createdByMainThread;
    
    protected ResourceType(String resourceTypeName, boolean createdByMainThread)
    {
        m_resourceTypeName = EnhancedString.upper(resourceTypeName);
        m_actualResources = new HashMap<String, Resource<?>>();
        m_loaded = false;
        m_createdByMainThread = createdByMainThread;
    }
    
    /**
     * Throws when the caller's thread kind differs from the one recorded at construction, for
     * example a type created off the main thread and then used on it.
     */
    protected void verifyOperationMode() throws PssInternalException
    {
        if (m_createdByMainThread && !MainThread.isMainThread())
        {
            InfraException e = new InfraException(null, "This must be run as main thread, might cause data inconsistencies");
            throw e;
        }
        else if (!m_createdByMainThread && MainThread.isMainThread())
        {
            InfraException e = new InfraException(null, "This must not be run as main thread, might cause data inconsistencies");
            throw e;
        }
    }
    
    /**
     * The check runs before the lock is taken. m_loaded is tested inside the lock, so concurrent
     * callers run loadResources at most once until the next clearCache.
     */
    protected void load(boolean verifyMode) throws PssInternalException
    {
        if (verifyMode)
        {
            verifyOperationMode();
        }
        synchronized (m_actualResources)
        {
            if (!m_loaded)
            {
                loadResources();
                m_loaded = true;
            }
        }
    }
    
    public void load() throws PssInternalException
    {
        load(true);
    }
    
    public abstract String getDescription() throws PssInternalException;
    
    protected abstract void loadResources() throws PssInternalException;
    
    public abstract boolean equalsOrHigher(ResourceType resourceType);
    
    public String getName()
    {
        return m_resourceTypeName;
    }
    
    protected void addResource(Resource<?> resource) throws PssInternalException
    {
        synchronized (m_actualResources)
        {
            m_actualResources.put(resource.getKeyValue(), resource);
        }
    }
    
    /**
     * Only clearCache receives verifyMode; load(false) avoids checking the same thread a second
     * time.
     */
    protected void reload(boolean verifyMode) throws PssInternalException
    {
        clearCache(verifyMode);
        load(false);
    }
    
    protected void clearCache(boolean verifyMode) throws PssInternalException
    {
        if (verifyMode)
        {
            verifyOperationMode();
        }
        synchronized (m_actualResources)
        {
            m_loaded = false;
            m_actualResources.clear();
        }
    }
    
    public void clearCache() throws PssInternalException
    {
        clearCache(true);
    }
    
    /**
     * A null code becomes a null id, which the String lookup treats as the preserved system
     * resource; the call goes through the overridable public String version.
     */
    public Resource<?> getResourceById(Code code) throws PssInternalException
    {
        String id = null;
        if (code != null)
        {
            id = code.getCode();
        }
        return getResourceById(id);
    }
    
    /**
     * With mandatory false a miss returns null instead of throwing; in both cases a miss first
     * costs a full clear and reload.
     */
    protected Resource<?> getResourceById(String resourceId, boolean mandatory) throws PssInternalException
    {
        load();
        
        // A missing id refers to the preserved system resource
        if (resourceId == null || resourceId.equals(""))
        {
            resourceId = "IN";
        }
        // "?" bypasses the cache and yields a new ResourceAny on every call.
        if (resourceId.equals("?"))
        {
            return new ResourceAny();
        }
        // Read under the lock, so a concurrent clearCache or put cannot interleave with the lookup
        // and the reload.
        Resource<?> resource;
        synchronized (m_actualResources)
        {
            resource = m_actualResources.get(resourceId);
            if (resource == null)
            {
                // The monitor is reentrant, so reload can take the same lock again; the second get
                // then sees the freshly loaded map.
                reload(false);
                resource = m_actualResources.get(resourceId);
            }
        }
        if (resource == null && mandatory)
        {
            InfraException e = new InfraException(17858, "resource does not exist");
            e.setParameter("resource-type", m_resourceTypeName);
            e.setParameter("resource-id", resourceId);
            throw e;
        }
        return resource;
    }
    
    /**
     * Reads the map without loading or locking; the loaders call it from loadResources, which
     * already runs under the lock in load.
     */
    protected Resource<?> getResourceDirect(String resourceId) throws PssInternalException
    {
        return m_actualResources.get(resourceId);
    }
    
    public Resource<?> getResourceById(String resourceId) throws PssInternalException
    {
        return getResourceById(resourceId, true);
    }
    
    /**
     * For example, 42 becomes "42" and goes through the overridable String lookup.
     */
    public Resource<?> getResourceById(int resourceId) throws PssInternalException
    {
        return getResourceById(Integer.toString(resourceId));
    }
    
    /**
     * Two instances of the same type, such as the main-thread copy and the other-thread copy,
     * compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ResourceType)
        {
            ResourceType other = (ResourceType)obj;
            return m_resourceTypeName.equals(other.m_resourceTypeName);
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        return m_resourceTypeName.hashCode();
    }
    
    /**
     * An empty map triggers a reload whose clearCache already verifies the mode, so the later
     * check is skipped; deleted resources are left out.
     */
    public LinkedList<Resource<?>> getResources() throws PssInternalException
    {
        boolean verifyMode = true;
        if (m_actualResources == null || m_actualResources.isEmpty())
        {
            reload(verifyMode);
            verifyMode = false;
        }
        
        if (verifyMode)
        {
            verifyOperationMode();
        }
        LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
        synchronized (m_actualResources)
        {
            for (Resource<?> resource : m_actualResources.values())
            {
                if (!resource.isDeleted())
                {
                    resources.add(resource);
                }
            }
        }
        return resources;
    }
    
    /**
     * Unlike getResources, this neither loads nor verifies, and it keeps deleted entries; callers
     * that need data call load first.
     */
    public LinkedList<Resource<?>> getResourcesCopy() throws PssInternalException
    {
        LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
        synchronized (m_actualResources)
        {
            for (Resource<?> resource : m_actualResources.values())
            {
                resources.add(resource);
            }
        }
        return resources;
    }
    
    /**
     * Removal happens under the lock, but the recursion runs outside it, because each descendant
     * may belong to another type with its own lock. An unknown id returns quietly. A later lookup
     * miss on the same id reloads the map, so a resource still produced by loadResources
     * reappears.
     */
    public void removeResourceIncludingDecendants(String resourceId) throws PssInternalException
    {
        load();
        
        Resource<?> resource;
        synchronized (m_actualResources)
        {
            resource = m_actualResources.remove(resourceId);
        }
        if (resource == null)
        {
            return;
        }
        
        LinkedList<Resource<?>> descendants = resource.getDirectDescendantResources();
        for (Resource<?> descendant : descendants)
        {
            descendant.getType().removeResourceIncludingDecendants(descendant.getKeyValue());
        }
    }
    
    @Override
    public String toString()
    {
        return m_resourceTypeName;
    }
}
