/*
 * Caches proxy resources from the database, with one instance per thread kind, and ranks as the
 * highest resource type.
 */
package com.sydalia.shared.util.roles.core.resources.types;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.ResourceProxy;

public class ResourceTypeProxy extends ResourceType
{
    public static final String KEY = "PROXY";
    
    private static ResourceTypeProxy m_instanceMain = null;
    private static ResourceTypeProxy m_instanceProxy = null;

    protected ResourceTypeProxy()
    {
        super(KEY, MainThread.isMainThread());
    }
    
    @Override
    protected void loadResources() throws PssInternalException
    {
        for (DbProxy dbProxy : DbProxies.loadAll(false))
        {
        	ResourceProxy resourceProxy = new ResourceProxy(dbProxy);
            addResource(resourceProxy);
        }
    }
    
    /**
     * Picks the main-thread or other-thread copy according to the caller and creates it on first
     * use, so the copy's recorded thread kind matches the caller.
     */
    public static ResourceTypeProxy getInstance()
    {
        if (MainThread.isMainThread())
        {
            if (m_instanceMain == null)
            {
                m_instanceMain = new ResourceTypeProxy();
            }
            return m_instanceMain;
        }
        else
        {
            if (m_instanceProxy == null)
            {
                m_instanceProxy = new ResourceTypeProxy();
            }
            return m_instanceProxy;
        }
    }
    
    @Override
    public boolean equalsOrHigher(ResourceType resourceType)
    {
        return true;
    }

	@Override
	public String getDescription() throws PssInternalException
	{
		return "proxies";
	}
}
