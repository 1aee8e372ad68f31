/*
 * Contract for caches: single and bulk lookup, explicit cleaning, plus maintenance reporting
 * inherited from MaintenanceAPI.
 */
package com.sydalia.db.collector.shared.cache;

import com.sydalia.db.collector.shared.util.MaintenanceAPI;

import java.util.Map;
import java.util.Set;

public interface CacheAPI<K extends CacheKey, V extends Cachable >  extends MaintenanceAPI {
	
	public abstract V getValue(K key);
	
	public abstract Map<K, V> getValues(Set<K> getSet);
	
	public abstract void clean();
}
