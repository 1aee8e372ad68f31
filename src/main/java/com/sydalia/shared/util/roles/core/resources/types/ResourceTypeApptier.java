/*
 * Caches apptier resources from the database, deleted ones included, with one instance per thread
 * kind, and resolves ids the cache does not hold by matching name and environment. getResourceById
 * first tries the cache without throwing, then loads the database record and searches a copy of
 * the cache. getApptiersByEnvironment filters the same copy by environment.
 */
package com.sydalia.shared.util.roles.core.resources.types;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceApptier;
import com.sydalia.shared.util.roles.core.resources.ResourceEnvironment;

import java.util.LinkedList;

public class ResourceTypeApptier extends ResourceType
{
    public static final String KEY             = "APPTIER";
    
    /**
     * getInstance hands this copy to main-thread callers; m_instanceProxy serves every other
     * thread.
     */
    private static ResourceTypeApptier m_instanceMain  = null;
    private static ResourceTypeApptier m_instanceProxy = null;

    protected ResourceTypeApptier()
    {
        // The creating thread kind is recorded, so this instance then rejects calls made from the
        // other kind.
        super(KEY, MainThread.isMainThread());
    }
    
    @Override
    protected void loadResources() throws PssInternalException
    {
        for (DbAppTier dbAppTier : DbAppTiers.loadAllIncludeDeleted())
        {
            ResourceApptier resourceApptier = new ResourceApptier(dbAppTier);
            addResource(resourceApptier);
        }
    }

    @Override
    public Resource<?> getResourceById(String resourceId) throws PssInternalException
    {
        // Non-mandatory, so a miss that survives the base reload falls through to the database
        // path instead of throwing.
        Resource<?> apptier = super.getResourceById(resourceId, false);
        if (apptier != null)
        {
            return apptier;
        }
        
        // Not cached: match by name within the apptier's original environment
        DbAppTier dbApptier = DbAppTier.loadById(Integer.parseInt(resourceId), true);
        apptier = getOriginalResourceApptier(dbApptier);
        if (apptier == null)
        {
            InfraException e = new InfraException(17858, "resource does not exist");
            e.setParameter("resource-type", KEY);
            e.setParameter("resource-id", dbApptier.getId());
            throw e;
        }
        return apptier;
}

    /**
     * Resolves the record's environment through the environment type, then returns the first
     * cached apptier, deleted or not, that has the same name in that environment; otherwise
     * returns null.
     */
    private Resource<?> getOriginalResourceApptier(DbAppTier dbApptier) throws PssInternalException
    {
        ResourceEnvironment originalResourceEnvironment = (ResourceEnvironment)ResourceTypeEnvironment.getInstance().getResourceById(dbApptier.getEnvironment().getId());
        for (Resource<?> resource : getResourcesCopy())
        {
            ResourceApptier resourceApptier = (ResourceApptier)resource;
            DbAppTier apptier = resourceApptier.getActualResource();
            if (apptier.getName().equals(dbApptier.getName()) &&
                apptier.getEnvironment().getId() == originalResourceEnvironment.getActualResource().getId())
            {
                return resourceApptier;
            }
        }
        return null;
    }
    
    public LinkedList<Resource<?>> getApptiersByEnvironment(ResourceEnvironment environment) throws PssInternalException
    {
        // Needed because getResourcesCopy does not load by itself.
        load();
        LinkedList<Resource<?>> apptiers = new LinkedList<Resource<?>>();
        for (Resource<?> resource : getResourcesCopy())
        {
            ResourceApptier apptier = (ResourceApptier)resource;
            if (!apptier.isDeleted() &&
                    apptier.getActualResource().getEnvironment().getId() == environment.getActualResource().getId())
            {
                apptiers.add(apptier);
            }
        }
        return apptiers;
    }
    
    @Override
    public boolean equalsOrHigher(ResourceType resourceType)
    {
        return (resourceType instanceof ResourceTypeInstance) ||
               (resourceType instanceof ResourceTypeApptier);
    }
    
    /**
     * Picks the copy by the caller's thread kind and creates it on first use, so the returned
     * instance passes verifyOperationMode for that caller.
     */
    public static ResourceTypeApptier getInstance()
    {
        if (MainThread.isMainThread())
        {
            if (m_instanceMain == null)
            {
                m_instanceMain = new ResourceTypeApptier();
            }
            return m_instanceMain;
        }
        else
        {
            if (m_instanceProxy == null)
            {
                m_instanceProxy = new ResourceTypeApptier();
            }
            return m_instanceProxy;
        }
    }

	@Override
	public String getDescription() throws PssInternalException
	{
		return "apptiers";
	}
}
