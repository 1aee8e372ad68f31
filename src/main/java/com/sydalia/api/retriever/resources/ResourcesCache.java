package com.sydalia.api.retriever.resources;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles manipulations on resources xml
 * All resources for the entire product are loaded and cached for faster access
 */
public class ResourcesCache
{
	/**
	 * Used only when there is no focal point configuration; the product id is lower-cased and
	 * added to this path.
	 */
	private static final String RESOURCES_CONFIG_DIRECTORY = RetrieverConfig.RETRIEVER_CONFIG_DIR + File.separator + "resources";
	
	/**
	 * holds all resources for queries of all products. this way the resources are read into memory only once
	 */
	private Map<String, SkeletonsManager> m_productsResourcesMap;

	/**
	 * The null check in getInstance is synchronized, so two threads calling it for the first
	 * time share one cache.
	 */
	protected static ResourcesCache m_instance = null;

	private ResourcesCache()
	{
		// set map of each product key to its skeletons manager
		m_productsResourcesMap = Collections.synchronizedMap(new HashMap<String, SkeletonsManager> ());
	}

	/**
	 * singleton implementation
	 * @return an instance of this class
	 */
	public static synchronized ResourcesCache getInstance()
	{
		if(m_instance == null)
			m_instance = new ResourcesCache();

		return m_instance;
	}

	public SkeletonsManager getSkeletonsManager(String product) throws FocalPointException
	{
		//get map of queries of the product
		SkeletonsManager skeletonsManager = m_productsResourcesMap.get(product);

		//check if product is in the map -if not then load all queries of the product and put in map
		if (skeletonsManager == null) {
			loadSkeletonsManager(product);
			skeletonsManager = m_productsResourcesMap.get(product);
		}
		return skeletonsManager;
	}

	/**
	 * synchronized loading of product skeletons section
	 */
	private synchronized void loadSkeletonsManager(String product)
	throws FocalPointException
	{
		// check if this product needs to be initialized
		if ( m_productsResourcesMap.containsKey (product) ) {
			return;
		}
		
		// find location of the product resource folder then
		// initialize the product resource
		String skeletonsFolder = getProductsResourcesFolderFullPath(product);
		// The constructor reads resources-map.xml right away, so a missing or bad file throws here
		// and nothing is cached for the product.
		SkeletonsManager skeletonsManager = new SkeletonsManager(skeletonsFolder);

		// put the product resources to cache
		m_productsResourcesMap.put(product, skeletonsManager);
	}

	/**
	 * get the path of resource folder for the given product
	 * @param product is the product id
	 * @return full path for the resource folder
	 */
	private String getProductsResourcesFolderFullPath (String product)
	{
		FocalPointConfig fpConfig = FocalPointConfig.getConfig ();
		
		// no focal point configuration available - use the default folder
		String skeletonsFolder = null;
		if ( fpConfig == null ) {
			skeletonsFolder = RESOURCES_CONFIG_DIRECTORY + File.separator + EnhancedString.lower (product);
		}
		else { // use the value from the focal point configuration
			// When a focal point configuration exists this folder is used for every product,
			// whatever product id is given.
			skeletonsFolder = fpConfig.getResourceFolder ();
		}
		return skeletonsFolder;
	}
}
