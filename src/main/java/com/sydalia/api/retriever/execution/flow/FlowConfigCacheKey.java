package com.sydalia.api.retriever.execution.flow;

import com.sydalia.api.retriever.ARetrieverConfigCacheKey;

/**
 * This class is used by the FlowCache when looking up an object in
 * the cache. The key field used to look up the object is the product 
 * ID. 
 * 
 *
 */
public class FlowConfigCacheKey extends ARetrieverConfigCacheKey {
	
	/**
	 * Constructor 
	 * 
	 * @param productId String 
	 */
	public FlowConfigCacheKey(String productId) {
		super(productId);
	}
	
	/**
	 * Compares this object with the specified object for equality
	 *
	 * @param otherObject Object  
	 */
	public boolean equals(Object otherObject) {
		if (otherObject instanceof FlowConfigCacheKey) {
			FlowConfigCacheKey otherKey = (FlowConfigCacheKey)otherObject;
			// Equality depends on the product ID alone, which matches hashCode and compareTo.
			return getProductId().equals(otherKey.getProductId());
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
	public int compareTo(Object otherObject) {
		FlowConfigCacheKey otherKey = (FlowConfigCacheKey)otherObject;
		int rc = 0;
		rc = getProductId().compareTo(otherKey.getProductId());
		return rc;
	}
	
	/**
	 * Gets the unique string identifier for this FlowConfigCacheKey object 
	 * 
	 * @return String
	 */
	public String toString() {
		// The product ID is the key's whole identity, so it also serves as the printed form.
		return getProductId();
	}
	
	/**
	 * Returns the hash code value for the given cache key 
	 * 
	 * @return int hashCode
	 */
	public int hashCode() {
		return getProductId().hashCode();
	}

}
