/*
 * Keeps a single in-memory index of which instances belong to which environments, loaded once from
 * the "GetEnvironmentsAndInstances" query. It also tracks which environments and instances take
 * part in the two correlation kinds, Correlation.SMT (transaction coloring) and Correlation.PPS
 * (PeopleSoft or Tuxedo). getInstance builds the cache lazily on the main thread, and clearCache
 * drops it so that the next getInstance reloads from the database. connectInstanceToEnvironment
 * and disconnectInstanceFromEnvironment keep the two-way environment/instance maps and the
 * per-kind instance sets in step after loading. The per-kind environment sets are filled only
 * during loading, and the query methods read all of these structures.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.smartlink.correlation.Correlation;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.HashSet;

public class SmartLinkCache
{
    // Singleton - This is the only var that uses naming convention for statics
    private static volatile SmartLinkCache       m_instance                       = null;
    /**
     * Instances linked to at least one environment of the matching kind: filled from load rows,
     * then grown by connect and shrunk by disconnect.
     */
    private HashSet<Integer>                     m_transactionColoringInstances   = new HashSet<Integer>();
    private HashSet<Integer>                     m_peoplesoftInstances            = new HashSet<Integer>();
    /**
     * Environment kind sets are written only by addToCache during init, so connect and disconnect
     * never change which environments count as transaction coloring or PeopleSoft.
     */
    private HashSet<Integer>                     m_transactionColoringEnvironments = new HashSet<Integer>();
    private HashSet<Integer>                     m_peoplesoftEnvironments         = new HashSet<Integer>();
    /**
     * Mirror images of each other: every environment/instance pair is added to both maps and
     * disconnect removes it from both, so each map can be read from either side.
     */
    private HashMap<Integer,HashSet<Integer>>    m_environmentInstances           = new HashMap<Integer, HashSet<Integer>>();
    private HashMap<Integer,HashSet<Integer>>    m_instanceEnvironments           = new HashMap<Integer, HashSet<Integer>>();
    /**
     * Last technology recorded for each instance; later rows and connect calls overwrite earlier
     * ones, and disconnect never removes an entry.
     */
    private HashMap<Integer,TechnologyCode>      m_instanceTechnology             = new HashMap<Integer, TechnologyCode>();
    
    /**
     * The whole load runs here, so a failing query propagates PssInternalException out of
     * getInstance, and m_instance stays null for the next attempt.
     */
    private SmartLinkCache() throws PssInternalException
    {
        init();
    }

    private void init() throws PssInternalException
    {
        RegisteredProducts products = RegisteredProducts.getInstance();
        
        I3DbQuery query = new I3DbQuery("GetEnvironmentsAndInstances", "in_smartlink_cache.xml");
        
        // Each row is one environment/instance pair, so an instance listed in several rows is
        // linked to each of those environments.
        while (query.skipToNextRow())
        {
            HashMap<String,String>  row                    = query.getCurrentRowValues();
            
            // Both ids must be numeric text, because Integer.parseInt throws on null or
            // non-numeric values.
            Integer                 environmentId          = Integer.parseInt(row.get("ENVIRONMENT_ID"));
            String                  correlationType        = row.get("CORRELATION_TYPE");
            Integer                 instanceId             = Integer.parseInt(row.get("INSTANCE_ID"));
            String                  technology             = row.get("INSTANCE_TECHNOLOGY");
            TechnologyCode          technologyCode         = products.produceTechnology(technology);
            
            addToCache(environmentId, correlationType, instanceId, technologyCode);
        }
    }

    
    /**
     * Records one loaded pair in both maps and in the kind sets. A row whose correlation type
     * matches neither constant still enters the maps and the technology map, so
     * isSmartLinkInstance returns true for that instance.
     */
    private void addToCache(Integer                     environmentId,
                            String                      correlationType,
                            Integer                     instanceId,
                            TechnologyCode              instanceTechnology)
    
    {
        // Environments in an instance
        if (!m_instanceEnvironments.containsKey(instanceId))
            m_instanceEnvironments.put(instanceId, new HashSet<Integer>());
        
        m_instanceEnvironments.get(instanceId).add(environmentId);
        
        // Instances in environment
        if (!m_environmentInstances.containsKey(environmentId))
            m_environmentInstances.put(environmentId, new HashSet<Integer>());
 
        m_environmentInstances.get(environmentId).add(instanceId);

        // The two checks are independent, but a single row can match at most one of the two
        // constants.
        if (Correlation.SMT.equals(correlationType))
        {
            m_transactionColoringEnvironments.add(environmentId);
            m_transactionColoringInstances.add(instanceId);
        }
        
        if (Correlation.PPS.equals(correlationType))
        {
            m_peoplesoftEnvironments.add(environmentId);
            m_peoplesoftInstances.add(instanceId);
        }
        
        // Plain put, so when an instance appears in several rows the technology from its last row
        // wins.
        m_instanceTechnology.put(instanceId, instanceTechnology);
    }
    
    /**
     * Verifies the main thread before anything else, then builds the cache on the first call only;
     * later calls return the same object until clearCache runs.
     */
    public static synchronized SmartLinkCache getInstance() throws PssInternalException
    {   MainThread.verifyMainThread();
    
        if(m_instance == null) 
        {   
            m_instance =  new SmartLinkCache();
        }
        
        return m_instance;
    }
    
    /**
     * Holders of the old object can keep using it, but the next getInstance builds a fresh cache
     * from the database.
     */
    public static synchronized void clearCache() throws PssInternalException
    {   
        m_instance = null;
    }
    
    public boolean isTransactionColoringInstance(int instanceId)
    {
        return m_transactionColoringInstances.contains(instanceId);
    }

    public boolean isPeopleSoftOrTuxedoInstance(int instanceId)
    {
        return m_peoplesoftInstances.contains(instanceId);
    }
    
    /**
     * True when the environment is of either correlation kind.
     */
    public boolean isSmartLinkEnvironment(int environmentId)
    {
        return isPeopleSoftEnvironment(environmentId) ||
               isTransactionColoringEnvironment(environmentId);
    }
    
    public boolean isTransactionColoringEnvironment(int environmentId)
    {
        return m_transactionColoringEnvironments.contains(environmentId);
    }
    
    public boolean isPeopleSoftEnvironment(int environmentId)
    {
        return m_peoplesoftEnvironments.contains(environmentId);
    }

    /**
     * Does nothing unless the pair is currently linked. Once the link is removed, the instance
     * leaves a kind set only when no remaining environment of that kind holds it. Example:
     * instance 7 in PeopleSoft environments 1 and 2; disconnect(1, 7) leaves a count of 1, so 7
     * stays; disconnect(2, 7) leaves 0, so 7 is removed.
     */
    public void disconnectInstanceFromEnvironment(int environmentId, int instanceId)
    {
        if (!m_environmentInstances.containsKey(environmentId))
            return;
        
        HashSet<Integer> environmentInstances = m_environmentInstances.get(environmentId);
        
        if (!environmentInstances.contains(instanceId))
            return;
        
        environmentInstances.remove(instanceId);
        
        if (m_instanceEnvironments.containsKey(instanceId))
            m_instanceEnvironments.get(instanceId).remove(environmentId);
        
        // Runs after the link is removed, so the count sees the instance's remaining environments
        // only.
        if (isPeopleSoftEnvironment(environmentId))
            if (countInstancePeopleSoftEnvironments(instanceId)==0)
                m_peoplesoftInstances.remove(instanceId);
        
        if (isTransactionColoringEnvironment(environmentId))
            if (countInstanceTransactionColoringEnvironments(instanceId)==0)
                m_transactionColoringInstances.remove(instanceId);
    }
    
    /**
     * Counts the PeopleSoft environments still linked to the instance; it reads the instance's
     * entry in m_instanceEnvironments, so the instance must already have one.
     */
    private int countInstancePeopleSoftEnvironments(int instanceId)
    {
        int counter = 0;
        
        for (Integer environmentId : m_instanceEnvironments.get(instanceId))
            if (isPeopleSoftEnvironment(environmentId))
                counter++;
        
        return counter;
    }

    private int countInstanceTransactionColoringEnvironments(int instanceId)
    {
        int counter = 0;
        
        for (Integer environmentId : m_instanceEnvironments.get(instanceId))
            if (isTransactionColoringEnvironment(environmentId))
                counter++;
        
        return counter;
    }

    /**
     * Links the pair in both maps and records the technology. The instance joins a kind set only
     * when both its technology and the environment are of that kind. Example: a
     * transaction-coloring instance connected to a PeopleSoft-only environment joins neither set.
     * instanceTechnology must be non-null because its methods are called.
     */
    public void connectInstanceToEnvironment(int            environmentId, 
                                             int            instanceId,
                                             TechnologyCode instanceTechnology) throws PssInternalException
    {
        if (!m_environmentInstances.containsKey(environmentId))
            m_environmentInstances.put(environmentId, new HashSet<Integer>());
        
        if (!m_instanceEnvironments.containsKey(instanceId))
            m_instanceEnvironments.put(instanceId, new HashSet<Integer>());
        
        m_instanceEnvironments.get(instanceId).add(environmentId);
        m_environmentInstances.get(environmentId).add(instanceId);

        m_instanceTechnology.put(instanceId, instanceTechnology);
        
        if (instanceTechnology.isTransactionColoring() && isTransactionColoringEnvironment(environmentId))
            m_transactionColoringInstances.add(instanceId);
        
        if (instanceTechnology.isPeoplesoft() && isPeopleSoftEnvironment(environmentId))
            m_peoplesoftInstances.add(instanceId);
    }
    
    /**
     * True when some PeopleSoft-technology instance of this environment is also linked to a
     * different PeopleSoft environment. Example: instance 7 in environments 1 and 2, both
     * PeopleSoft, gives true for environment 1. Environment ids are compared with equals, so they
     * match by value.
     */
    public boolean isEnvironmentInstancesConnectedToOtherPeopleSoftOrTuxedo(Integer environmentId) throws PssInternalException
    {
        if (!m_environmentInstances.containsKey(environmentId))
            return false;
     
        for (Integer instanceId : m_environmentInstances.get(environmentId))
        {
            // Every instance in m_environmentInstances also has a technology entry, because
            // addToCache and connect always write both together.
            TechnologyCode technologyCode = m_instanceTechnology.get(instanceId);
            
            if (!technologyCode.isPeoplesoft())
                continue;
            
            for (Integer instanceEnvironmentId : m_instanceEnvironments.get(instanceId))
                if (!instanceEnvironmentId.equals(environmentId) && isPeopleSoftEnvironment(instanceEnvironmentId))
                    return true;
        }
     
        return false;
    }
    
    /**
     * Same walk as the PeopleSoft variant, but it checks transaction-coloring technology and
     * transaction-coloring environments.
     */
    public boolean isEnvironmentInstancesConnectedToOtherTransactionColoring(Integer environmentId) throws PssInternalException
    {
        if (!m_environmentInstances.containsKey(environmentId))
            return false;
     
        for (Integer instanceId : m_environmentInstances.get(environmentId))
        {
            TechnologyCode technologyCode = m_instanceTechnology.get(instanceId);
            
            if (!technologyCode.isTransactionColoring())
                continue;
            
            for (Integer instanceEnvironmentId : m_instanceEnvironments.get(instanceId))
                if (!instanceEnvironmentId.equals(environmentId) && isTransactionColoringEnvironment(instanceEnvironmentId))
                    return true;
        }
     
        return false;
    }
    
    /**
     * Tests the technology map, so this is true for any instance ever loaded or connected,
     * whatever its correlation kind, and it stays true after disconnect.
     */
    public boolean isSmartLinkInstance(Integer instanceId)
    {
        return m_instanceTechnology.containsKey(instanceId);
    }
}
