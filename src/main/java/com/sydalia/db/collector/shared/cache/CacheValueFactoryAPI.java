/*
 * Contract for producing cache values for a single key or for a set of keys.
 */
package com.sydalia.db.collector.shared.cache;

import java.util.Map;
import java.util.Set;

public interface CacheValueFactoryAPI <K extends CacheKey, V extends Cachable>{
	public abstract V createValue(K key);

	public abstract Map<K, V> createValues(Set<K> keysToAdd);
}
