package com.sydalia.shared.util.taskpools;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.Hashtable;

import org.jdom.Element;

/**
 * This class create task pools instances.
 */
public class TaskPoolFactory
{
    public static final String REGISTRY_PATH = "/registry/products/infrastructure/taskpools/products/";

    private String m_productCode;

    /**
     * Registry trees are cached per product code for the life of the JVM and shared by all
     * factories; a cached tree is never reloaded.
     */
    private static Hashtable<String,Element> m_productSettings = new Hashtable<String,Element>();

    public TaskPoolFactory(String productClassCode)
    {
        m_productCode = productClassCode;
    }

    /**
     * create a new pool based on provided settings
     * @param settings
     * @return
     * @throws PssInternalException
     */
    public TaskPoolInterface createNewPool(TaskPoolSettings settings)
        throws PssInternalException
    {
        return new TaskPool(settings);
    }

    /**
     * create a pool from registry
     * @param name
     * @return TaskPoolInterface
     * @throws PssInternalException
     */
    public TaskPoolInterface loadFromRegistry(String name)
        throws PssInternalException
    {
        Element registrySettings = loadRegistrySettings();
        if (registrySettings == null)
            throw new InfraException(null,"settings for product (" + m_productCode + ") not found");

        // Each pool is a child element named after the pool; that element name also becomes the
        // pool name.
        Element poolData = registrySettings.getChild(name);
        if (poolData == null)
            throw new InfraException(null,"settings for pool (" + name + ")" +
                                     " for product (" + m_productCode + ") not found");

        TaskPoolSettings settings = new TaskPoolSettings(poolData);
        // The returned pool is not started; the caller must call start before tasks run.
        return createNewPool(settings);
    }

    /**
     * load registry data once per product and cache it
     */
    private Element loadRegistrySettings()
        throws PssInternalException
    {
        // already in memory
        Element result = m_productSettings.get(m_productCode);
        // Two threads missing the cache together both load the tree, and the later put is kept.
        if (result != null)
            return result;

        // load from registry to cache
        try
        {
            result = QuickRegistry.getTree(REGISTRY_PATH + m_productCode,
                                      "./infra/taskpool/cache_"+m_productCode+".xml");
            m_productSettings.put(m_productCode,result);
            return result;
        }
        catch(InfraException e)
        {
            throw new InfraException(e,"failed getting settings");
        }
    }
}
