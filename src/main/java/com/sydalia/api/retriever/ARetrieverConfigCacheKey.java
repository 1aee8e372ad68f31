/*
 * Holds a changeable product id for cache keys, while each subclass supplies compareTo. Changing
 * the id of a key already stored in a sorted map can make it unfindable.
 */
package com.sydalia.api.retriever;

public abstract class ARetrieverConfigCacheKey implements IRetrieverConfigCacheKey {
	
	private String m_productId = null;
	
	protected ARetrieverConfigCacheKey(String productId) {
		this.m_productId = productId;
	}
	
	public String getProductId() {
		return m_productId;
	}
	
	public void setProductId(String productId) {
		this.m_productId = productId;
	}
	
}
