/*
 * Caches environment resources, deleted ones included, with one instance per thread kind, and adds
 * lookups by name. Name lookups scan a copy of the cache for a non-deleted match.
 * getEnvironmentByName retries once after a reload before honouring mandatory, then fetches the
 * resource by the key it found.
 */
package com.sydalia.shared.util.roles.core.resources.types;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceEnvironment;

import java.util.LinkedList;

public class ResourceTypeEnvironment extends ResourceType
{
    public static final String KEY = "ENVIRONMENT";
    
    private static ResourceTypeEnvironment m_instanceMain = null;
    private static ResourceTypeEnvironment m_instanceProxy = null;

    protected ResourceTypeEnvironment()
    {
        super(KEY, MainThread.isMainThread());
    }
    
    @Override
    protected void loadResources() throws PssInternalException
    {
        LinkedList<DbEnvironment> dbEnvironments = DbEnvironments.loadAllIncludeDeleted();
        for (DbEnvironment dbEnvironment : dbEnvironments)
        {
            ResourceEnvironment resourceEnvironment = new ResourceEnvironment(dbEnvironment);
            addResource(resourceEnvironment);
        }
    }

    @Override
    public Resource<?> getResourceById(String resourceId) throws PssInternalException
    {
        // Tried without throwing; on a miss the record is loaded from the database by its integer
        // id, and the lookup is retried by that record's id.
        Resource<?> environment = super.getResourceById(resourceId, false);
        if (environment != null)
        {
            return environment;
        }
        
        DbEnvironment dbEnvironment = DbEnvironment.loadById(Integer.parseInt(resourceId), true);
        return super.getResourceById(dbEnvironment.getId());
}

    /**
     * Same thread-kind split as the other resource types: the returned instance matches its
     * caller's kind.
     */
    public static ResourceTypeEnvironment getInstance()
    {
        if (MainThread.isMainThread())
        {
            if (m_instanceMain == null)
            {
                m_instanceMain = new ResourceTypeEnvironment();
            }
            return m_instanceMain;
        }
        else
        {
            if (m_instanceProxy == null)
            {
                m_instanceProxy = new ResourceTypeEnvironment();
            }
            return m_instanceProxy;
        }
    }
    
    /**
     * Returns the key of the first non-deleted environment whose name matches exactly
     * (case-sensitive String.equals), ignoring deleted namesakes. With mandatory false a miss
     * returns null; otherwise it throws.
     */
    public String getEnvironmentId(String name, boolean mandatory) throws PssInternalException
    {
        load();
        
        Resource<?> resource;
        for (Object obj : getResourcesCopy())
        {
            resource = (Resource<?>)obj;
            ResourceEnvironment resourceEnvironment = (ResourceEnvironment)resource;
            if (resourceEnvironment.getEnvironmentName().equals(name) &&
                !resourceEnvironment.isDeleted())
            {
                return resourceEnvironment.getKeyValue();
            }
        }
        
        if (mandatory)
        {
            InfraException e = new InfraException(17828, "environment does not exist");
            e.setParameter("environment-name", name);
            throw e;
        }
        else
        {
            return null;
        }
    }
    
    public Resource<?> getEnvironmentByName(String name, boolean mandatory) throws PssInternalException
    {
        load();
        
        // This first pass never throws, so a stale cache gets one reload before mandatory applies.
        String environmentId = getEnvironmentId(name, false);
        if (environmentId == null)
        {
            reload(false);
            environmentId = getEnvironmentId(name, mandatory);
        }
        if (environmentId == null)
        {
            return null;
        }
        else
        {
            // Fetches the resource by the found key through the overridden lookup.
            return getResourceById(environmentId);
        }
    }
    
    @Override
    public boolean equalsOrHigher(ResourceType resourceType)
    {
        return (resourceType instanceof ResourceTypeInstance) ||
               (resourceType instanceof ResourceTypeApptier) ||
               (resourceType instanceof ResourceTypeEnvironment);
    }

	@Override
	public String getDescription() throws PssInternalException
	{
		return "applications";
	}
}
