/*
 * Caches technology resources and maps incoming ids before lookup, so empty ids and auto-added
 * codes resolve to the preserved system technology. loadResources skips auto-added technologies
 * and then always adds the system technology. The overridden protected lookup applies
 * getUseResourceId, and because the base public lookups call it, every lookup is mapped.
 */
package com.sydalia.shared.util.roles.core.resources.types;

import com.sydalia.infra.db.DbI3System;
import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;

import java.util.LinkedList;

public class ResourceTypeTechnology extends ResourceType
{
    public static final String KEY             = "TECHNOLOGY";
    
    private static ResourceTypeTechnology m_instanceMain  = null;
    private static ResourceTypeTechnology m_instanceProxy = null;

    protected ResourceTypeTechnology()
    {
        super(KEY, MainThread.isMainThread());
    }
    
    @Override
    protected void loadResources() throws PssInternalException
    {
        LinkedList<DbTechnology> dbTechnologies = DbTechnologies.loadAll();
        for (DbTechnology dbTechnology : dbTechnologies)
        {
            String technologyCode = dbTechnology.getCode();
            
            // *****************************************************************
            // Ensure resource code is correct with dynamic technologies
            // *****************************************************************
            TechnologyCode technology = RegisteredProducts.getInstance().produceTechnologyDynamic(technologyCode);
            // Auto-added technologies are not cached; lookups for them are mapped to "IN" instead.
            if (technology.isAutoAdded())
            {
                continue;
            }
            ResourceTechnology resourceTechnology = new ResourceTechnology(technology, dbTechnology.getIsDeleted());
            addResource(resourceTechnology);
        }
        // Added last and never marked deleted; any entry with the same key value is replaced by
        // this put.
        DbI3System i3System = DbI3System.loadI3System();
        TechnologyCode technology = RegisteredProducts.getInstance().produceTechnologyDynamic(i3System.getCode());
        ResourceTechnology resourceTechnology = new ResourceTechnology(technology, false);
        addResource(resourceTechnology);
    }
    
    @Override
    protected Resource<?> getResourceById(String resourceId, boolean mandatory) throws PssInternalException
    {
        String useResourceId = getUseResourceId(resourceId);
        return super.getResourceById(useResourceId, mandatory);
    }
    
    /**
     * Examples: null, "" or "IN" give "IN"; "?" is kept, so the base returns a ResourceAny; a code
     * that produces an auto-added technology gives "IN"; any other code passes through unchanged.
     */
    private String getUseResourceId(String resourceId) throws PssInternalException
    {
        if (resourceId == null ||
            resourceId.equals("") ||
            resourceId.equals("IN"))
        {
            return "IN";
        }
        
        if (resourceId.equals("?"))
        {
            return "?";
        }
        
        // Auto-added technologies map to the preserved system technology
        TechnologyCode technology = RegisteredProducts.getInstance().produceTechnology(resourceId);
        if (technology.isAutoAdded())
        {
            return "IN";
        }
        
        return resourceId;
    }
    
    /**
     * Same per-thread-kind instance selection as the other resource types.
     */
    public static ResourceTypeTechnology getInstance()
    {
        if (MainThread.isMainThread())
        {
            if (m_instanceMain == null)
            {
                m_instanceMain = new ResourceTypeTechnology();
            }
            return m_instanceMain;
        }
        else
        {
            if (m_instanceProxy == null)
            {
                m_instanceProxy = new ResourceTypeTechnology();
            }
            return m_instanceProxy;
        }
    }

    /**
     * Returns false for every code except "IN". For "IN" it returns true or, when throwException
     * is set, throws error 17853 with the code as a parameter.
     */
    public static boolean isPreservedTechnology(String technologyCode, boolean throwException) throws PssInternalException
    {
        if (!technologyCode.equals("IN"))
        {
            return false;
        }
        
        if (throwException)
        {
            InfraException e = new InfraException(17853, "the technology is a preserved system technology.");
            e.setParameter("technology-code", technologyCode);
            throw e;
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean equalsOrHigher(ResourceType resourceType)
    {
        return !(resourceType instanceof ResourceTypeProxy);
    }

	@Override
	public String getDescription() throws PssInternalException
	{
		return "technologies";
	}
}
