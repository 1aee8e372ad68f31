/*
 * Base for key/value caches whose values are produced on demand by a pluggable factory and stored
 * in a synchronized map. Subclasses decide lookup and eviction policy, calling addValue or
 * addValues on misses and updating the timing and hit-rate counters shared here.
 * getMaintenanceInfo turns those counters into a readable report. Clean is driven from outside,
 * for example by a CacheCleaner on a timer.
 */
package com.sydalia.db.collector.shared.cache;

import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class BasicCache<K extends CacheKey, V extends Cachable> implements CacheAPI<K, V> {

	public static final String CACHE = ".cache";

	/**
	 * Wrapped with Collections.synchronizedMap so single get and put calls are thread-safe without
	 * holding the cache's own lock.
	 */
	protected Map<K, V> cache;
	protected CacheValueFactoryAPI<K, V> valueFactory;
	private InterfaceThinLogger logger;

	/**
	 * Statistics counters, package-visible so subclasses update them directly. Each average below
	 * divides a running total by an execution count.
	 */
	long start;
	long end;
	long getTotal = 0;
	long cleanTotal = 0;
	long getExecutions = 0;
	long cleanExecutions = 0;
	long existingGetTotal = 0;
	long missingGetTotal = 0;
	long maxSizeExcided = 0;

	public BasicCache(CacheValueFactoryAPI<K, V> valueFactory, String name) {
		// The log file name is the cache name plus ".cache.log", so "orders" logs to
		// "orders.cache.log".
		logger = FactoryThin.getLogger(name, name + CACHE + ".log");
		this.cache = Collections.synchronizedMap(new HashMap<K, V>(1000));

		this.valueFactory = valueFactory;
	}


	private long getAverageGetTime() {
		if (getExecutions == 0)
			return 0;
		return (getTotal / getExecutions);
	}

	private long getAverageCleanTime() {
		if (cleanExecutions == 0)
			return 0;
		return (cleanTotal / cleanExecutions);
	}

	/**
	 * existingGetTotal accumulates one percentage per getValues call, so this is the mean
	 * percentage, truncated by integer division.
	 */
	private long getAverageExistingItemsPercent() {
		if (getExecutions == 0)
			return 0;
		return (existingGetTotal / getExecutions);
		
	}

	private long getAverageMissingItemsPercent() {
		if (getExecutions == 0)
			return 0;
		return (missingGetTotal / getExecutions);
	}
	
	private long getMaxSizeExcided() {
		return (maxSizeExcided);
	}


	@Override
	public abstract V getValue(K key);

	@Override
	public abstract Map<K, V> getValues(Set<K> getSet);

	/**
	 * Synchronized on the cache instance, the same lock a synchronized clean uses, so adding and
	 * evicting cannot interleave. The factory call runs while holding it.
	 */
	protected synchronized V addValue(K key) {
		V value = valueFactory.createValue(key);
		cache.put(key, value);
		return value;
	}

	protected synchronized Map<K, V> addValues(Set<K> addSet) {
		Map<K, V> values = valueFactory.createValues(addSet);
		cache.putAll(values);
		return values;
	}

	@Override
	abstract public void clean();

	@Override
	public String getMaintenanceInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("Cache retrievals took in average ").append(getAverageGetTime()).append(" miliseconds\n");
		sb.append("Clean took in average  ").append(getAverageCleanTime()).append(" miliseconds\n");
		sb.append("Average percentage of existing items retrieval is ").append(getAverageExistingItemsPercent()).append("%\n");
		sb.append("Average percentage of missing items retrieval is ").append(getAverageMissingItemsPercent()).append("%\n");
		sb.append("Maximum cache Size reached so far is ").append(getMaxSizeExcided()).append(" items\n");
		sb.append("Current cache size is ").append(size()).append(" items\n");
		return (sb.toString());
	}


	public long size() {
		return (cache.size());
	}
	
	@Override
	public String toString() {
		StringBuffer returnVal = new StringBuffer();

		Iterator keysIter = cache.keySet().iterator();
		while (keysIter.hasNext())  {
			K key = (K) keysIter.next();
			V value = cache.get(key);
			returnVal.append("Key=" + key.toString() + " " + value.toString() + "\n");
		}

		return returnVal.toString();
	}

}
