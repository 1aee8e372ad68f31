/*
 * Keeps one started task pool per product code and registry entry, created on first request.
 * getPool builds a key from both, loads the pool's settings through TaskPoolFactory, starts it and
 * caches it, so later calls with the same pair get the same running pool.
 */
package com.sydalia.shared.util.taskpools;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class PoolsSingleton
{
    private static volatile PoolsSingleton m_instance;
    private HashMap<String,TaskPoolInterface> m_pools = new HashMap<String,TaskPoolInterface>();

    public static PoolsSingleton getInstance()
    {
        if (m_instance==null)
            m_instance = new PoolsSingleton();

        return m_instance;
    }

    private PoolsSingleton()
    {

    }

    public synchronized TaskPoolInterface getPool(String productCode,String registryEntry)
        throws PssInternalException
    {
        // For example, product "AB" and entry "workers" give the key "AB_workers".
        String poolName = productCode + "_" + registryEntry;
        TaskPoolInterface result = m_pools.get(poolName);
        if (result == null)
        {
            result = new TaskPoolFactory(
                productCode).loadFromRegistry(registryEntry);
            // Started before caching, so if loading or starting throws, nothing is stored and the
            // next call tries again.
            result.start();
            m_pools.put(poolName,result);
        }

        return result;
    }
}
