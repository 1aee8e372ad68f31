package com.sydalia.db.collector.shared.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base for value factories that leaves creation abstract and offers a helper for building quoted,
 * comma-separated key lists.
 */
public abstract class BasicCacheValueFactory <K extends CacheKey, V extends Cachable> implements CacheValueFactoryAPI<K, V> {

	@Override
	public abstract V createValue(K key);

	@Override
	public abstract Map<K, V> createValues(Set<K> keysToAdd);

	/**
	 * Quotes each key's toString and separates them with commas: keys a and b give "'a','b'", and
	 * an empty set gives "".
	 */
	protected String concatenateKeysToString(Set<K> keys) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;		
		Iterator<K> keysIter = keys.iterator();
		while(keysIter.hasNext()) {
			K key = keysIter.next();
			if (!first)
				sb.append(",");
			sb.append("'" + key.toString() + "'");
			first = false;
		}
		return sb.toString();
	}

}
