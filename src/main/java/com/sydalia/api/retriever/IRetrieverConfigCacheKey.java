/*
 * Keys are Comparable so caches can sort them, and each one exposes a settable product id.
 */
package com.sydalia.api.retriever;

public interface IRetrieverConfigCacheKey extends Comparable<Object> {
	
	public String getProductId();
	
	public void setProductId(String productId);
		
}
