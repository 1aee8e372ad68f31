package com.sydalia.api.retriever.translation;

import com.sydalia.api.retriever.ARetrieverConfigCacheKey;

/*
 * Represents a translator's cache entry key.
 *  
 * This key consists of a product identification and a datasource name.
 * 
 *
 */
public class TranslatorConfigCacheKey extends ARetrieverConfigCacheKey {

	/**
	 * The name of the translator's datasource
	 */
	private String m_datasource = null;

	/**
	 * c'tor
	 * @param productId
	 * @param datasource
	 */
	public TranslatorConfigCacheKey(String productId, String datasource) {
		
		// The product id is kept by the base class, and equals, compareTo and hashCode all read
		// it.
		super(productId);
		m_datasource = datasource;
	}

	/**
	 * @return Returns the m_datasource.
	 */
	public String getDatasource() {
		return m_datasource;
	}

	/**
	 * @param datasource The m_datasource to set.
	 */
	public void setDatasource(String datasource) {
		// Changing the datasource of a key already held in a cache alters its hash and ordering,
		// so the entry can no longer be found.
		m_datasource = datasource;
	}

	
	/**
	 * Check if the same product id and datasource
	 */
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject instanceof TranslatorConfigCacheKey) {
			TranslatorConfigCacheKey otherKey = (TranslatorConfigCacheKey) otherObject;
			// Throws NullPointerException if either this key's product id or datasource is null;
			// addTranslator prevents such keys from being stored.
			return (getProductId().equals(otherKey.getProductId()) &&
				    m_datasource.equals(otherKey.getDatasource()));			
		}
		else {
			return false;
		}
	}

	/**
	 * Compares a current key with some other key.
	 * First compare by product id, then by datasource name.
	 * 
	 * @see ARetrieverConfigCacheKey#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object otherObject) {
		TranslatorConfigCacheKey otherKey =
					(TranslatorConfigCacheKey)otherObject;
		// Orders by product id first, then by datasource; e.g. ("a","z") sorts before ("b","a").
		int rc = getProductId().compareTo(otherKey.getProductId());
		
		// In case of same product, compare by datasource
		if (rc == 0) {
			// Only reached for equal product ids, so the datasource breaks the tie.
			rc = m_datasource.compareTo(otherKey.getDatasource());
		}
		
		return (rc);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes a concatenation that agrees with equals. Distinct pairs can share a hash, e.g.
		// ("a b","c") and ("a","b c"), which only affects bucketing.
		return ((getProductId() + " " + m_datasource).hashCode());
	}

}
