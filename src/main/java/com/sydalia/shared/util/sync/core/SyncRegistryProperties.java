/*
 * Singleton, created on first use, over the cached registry subtree at REGISTRY_PATH. getInstance
 * is synchronized so that only one instance is built at a time. clearCache drops the instance, so
 * the next getInstance reads the registry again.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;

public class SyncRegistryProperties extends CachedRegistryTree
{

    public static final String REGISTRY_PATH = "/registry/products/infrastructure/sync/properties";

    private static volatile SyncRegistryProperties m_instance;

    private SyncRegistryProperties() throws PssInternalException
    {
        super(REGISTRY_PATH, "", null);
    }

    public static synchronized SyncRegistryProperties getInstance() throws PssInternalException
    {
        if (m_instance == null)
        {
            m_instance = new SyncRegistryProperties();
        }
        return m_instance;
    }

    /**
     * Not synchronized; because the field is volatile, the next getInstance call sees null and
     * builds a new instance.
     */
    public static void clearCache()
    {
        m_instance = null;
    }



    public int getNotifyOnlyTimeout() throws PssInternalException
    {
        // Reads the "notify-only-timeout" setting under REGISTRY_PATH as an int.
        return getSettingInt("notify-only-timeout");
    }
}
