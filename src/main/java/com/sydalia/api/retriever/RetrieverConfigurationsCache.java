package com.sydalia.api.retriever;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * the RetrieverConfigurationsCache (singleton)<br>
 * this class makes sure all RetrieverConfig instances representing products will be initialized by only one thread. It also caches the RetrieverConfig instance that was initialized
 */
public class RetrieverConfigurationsCache
{
  /**
   * cache Map will hold RetrieverConfig instances by product ID (keys of the map will be the product ID)
   */
  private Map<String, RetrieverConfig> m_cache;
  
  /**
   * the singleton instance of the RetrieverConfigurationsCache class
   */
  private static RetrieverConfigurationsCache m_instance = null;
  
  /**
   * default constructor
   */
  private RetrieverConfigurationsCache()
  {
    m_cache = new ConcurrentHashMap<>();
  }
  
  /**
   * gets the singleton instance of the RetrieverConfigurationsCache class
   * 
   * @return the singleton instance of the RetrieverConfigurationsCache class
   */
  private static synchronized RetrieverConfigurationsCache getInstance()
  {
    // This lazy creation is synchronized, so two threads calling at the same time share one
    // instance.
    if (m_instance == null)
    {
      m_instance = new RetrieverConfigurationsCache();
    }
    return m_instance;
  }
  
  /**
   * initialize the cache for usage with JUnit (to be used instead of {@link RetrieverConfigurationsCache#getRetrieverConfig(String)}
   */
  public static void initializeForJUnit()
  {
    // instantiate a RetrieverConfig in JUnit initialization mode and cache it under the API product ID
    RetrieverConfig config = new RetrieverConfig(RetrieverConfig.JUNIT_MODE, null);
    // Caching under the API product ID means later lookups with null or "psai" get this JUnit
    // config instead of loading a file.
    getInstance().m_cache.put(RetrieverConfig.API_PRODUCT_ID, config);
  }
  
  /**
   * gets the RetrieverConfig instance by the given product Id<br>
   * if there is not RetrieverConfig instance initialized for current productId a new instance of RetrieverConfig will be created and cached
   * 
   * @param productId get the RetrieverConfig instance by product ID
   * 
   * @return the RetrieverConfig instance
   */
  public static RetrieverConfig getRetrieverConfig(String productId)
  {
    // making sure instance is initialized
    getInstance();
    
    // Null maps to the API product ID, the same fallback RetrieverConfig applies, so both share
    // one cache entry.
    String productIdKey = (productId != null) ? productId : RetrieverConfig.API_PRODUCT_ID;
    
    // check whether the productId is already cached
    if (!m_instance.m_cache.containsKey(productIdKey))
    {
      // productId was not found loading the RetrieverConfig of given product
      m_instance.loadRetrieverConfig(productIdKey);
    }
    
    RetrieverConfig retrieverConfig = m_instance.m_cache.get(productIdKey);
    
    return retrieverConfig;
  }
  
  /**
   * loads an instance of a RetrieverConfig for the provided product ID
   * 
   * @param productId the product ID
   */
  private synchronized void loadRetrieverConfig(String productId)
  {
    // A second check under the lock, so a product loaded by a thread that got here first is not
    // built again.
    if (m_cache.containsKey(productId)) // check if another thread initialized the retriever config
    {
      return;
    }
    
    // The config is fully built before it is put in the cache, so another thread that finds the
    // key does not see a half-initialized config.
    RetrieverConfig retrieverConfig = new RetrieverConfig(productId);
    m_cache.put(productId, retrieverConfig);
  }
}
