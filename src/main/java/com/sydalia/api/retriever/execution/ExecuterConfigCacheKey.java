package com.sydalia.api.retriever.execution;

import com.sydalia.api.retriever.ARetrieverConfigCacheKey;

/**
 * This class is used by the ExecuterCache when looking up an object in
 * the cache. The key values used to look up the object are the product ID and
 * the datasource name, 
 *
 *
 */
public class ExecuterConfigCacheKey extends ARetrieverConfigCacheKey {
	
	//
	// Data fields
	//
	private String   m_datasource = null; // source name


	/**
	 * Constructor 
	 * 
	 * @param productId String
	 * @param datasource String
	 */
	public ExecuterConfigCacheKey(String productId, String datasource) {
		super(productId);
		m_datasource = datasource;
	}


	/**
	 * Gets the datasource name value 
	 * 
	 * @return String datasource name
	 */
	public String getDatasource() {
		return m_datasource;
	}

	/**
	 * Sets the datasource name value 
	 * 
	 * @param datasource String
	 */
	public void setDatasource(String datasource) {
		// Changing the datasource changes hashCode, so a key must not be changed while it is
		// stored in a hashed cache.
		m_datasource = datasource;
	}

	/**
	 * Compares this object with the specified object for equality
	 *
	 * @param otherObject Object  
	 */
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject instanceof ExecuterConfigCacheKey) {
			ExecuterConfigCacheKey otherKey = (ExecuterConfigCacheKey)otherObject;
			// Both the product ID and the datasource must match. This agrees with hashCode, which
			// is built from the same two fields.
			return getProductId().equals(otherKey.getProductId()) &&
			m_datasource.equals(otherKey.getDatasource());
		} else {
			return false;
		}
	}

	/**
	 * Compares two key objects for order 
	 * 
	 * @param otherObject Object which is compared
	 * @return int (below zero -> less than, zero -> equal to, above zero -> greater than)
	 */
	@Override
	public int compareTo(Object otherObject) {
		ExecuterConfigCacheKey otherKey = (ExecuterConfigCacheKey)otherObject;
		int rc = 0;
		rc = getProductId().compareTo(otherKey.getProductId());
		if (rc == 0) {
			// Ordering is by product ID first. The datasource only breaks ties, so keys of one
			// product sort together.
			rc = m_datasource.compareTo(otherKey.getDatasource());
		}
		return rc;
	}

	/**
	 * Returns the hash code value for the given cache key 
	 * 
	 * @return int hashCode
	 */
	@Override
	public int hashCode() {
		// The hash is taken from the joined text. For example, product "a" and datasource "b" hash
		// the string "a-b". Two keys that join to the same text share a hash, but equals still
		// tells them apart.
		return (getProductId() + "-" + m_datasource).hashCode();
	}
}
