/*
 * Wraps a public LRUCache from CacheKey to IDataModel, built with the argument 50 on construction.
 */
package com.sydalia.ux.expert.services;

import com.sydalia.autodiscovery.shared.util.LRUCache;
import com.sydalia.nuf.model.IDataModel;

public class RequestCache {
	public LRUCache<CacheKey, IDataModel> cacheMap;

	public RequestCache() {
		super();
		cacheMap = new LRUCache<CacheKey, IDataModel>(50);
	}
	
	

}
