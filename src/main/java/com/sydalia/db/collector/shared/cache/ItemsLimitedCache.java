/*
 * Cache capped by item count that ranks keys by usage rating. Each getValues call raises the
 * rating of every requested key already cached, lowers it for all other cached keys, and fetches
 * missing keys through the factory in one batch. clean trims the map below maxItemsAllowed by
 * dropping the lowest-rated keys first.
 */
package com.sydalia.db.collector.shared.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ItemsLimitedCache<K extends CacheKey, V extends Cachable> extends BasicCache<K, V>{
	
	private int maxItemsAllowed;
	/**
	 * Fraction of maxItemsAllowed to keep after a clean; values above 1 are clamped to 1.
	 */
	private double capacity;
	
	public ItemsLimitedCache(CacheValueFactoryAPI<K, V> valueFactory, int maxItemsAllowed, double capacity, String name) {
		super(valueFactory, name);
		this.maxItemsAllowed = maxItemsAllowed;
		this.capacity = capacity;
		if (capacity > 1)
			this.capacity = 1;
	}

	/**
	 * Unlike getValues, this path updates neither ratings nor statistics.
	 */
	@Override
	public V getValue(K key) {
		V value = cache.get(key);
		if (value == null) {
			value = addValue(key);	
		}
		return (value);
		
	}

	@Override
	public Map<K, V> getValues(Set<K> getSet) {
		
		start = System.currentTimeMillis();
		
		Map<K, V> returnMap = new HashMap<K, V>();
		Set<K> cacheSet = cache.keySet();
		Set<K> addSet = new HashSet<K>();
		Set<K> increaseSet = new HashSet<K>();
		Set<K> decreaseSet = new HashSet<K>();
		
		
		addSet.addAll(getSet);
		increaseSet.addAll(getSet);
		decreaseSet.addAll(cacheSet);
		
		// The steps leave increaseSet as the requested keys already cached and addSet as the
		// requested keys still missing.
		increaseSet.retainAll(cacheSet);
		addSet.removeAll(increaseSet);
		decreaseSet.removeAll(increaseSet);
			
		// Divides by the request size plus one, which avoids division by zero on an empty request.
		// It also means 3 hits out of 3 requested count as 75, not 100.
		existingGetTotal += (((double)increaseSet.size() / (getSet.size() + 1)) * 100);
		missingGetTotal += (((double)addSet.size() / (getSet.size() + 1)) * 100);
								
		returnMap = addValues(addSet);
		
		// cacheSet is a live view of the map, so keys just added by addValues are visited too. Not
		// being in increaseSet, their rating falls from 1 to 0.
		Iterator<K> cacheKeyIter = cacheSet.iterator();
		while (cacheKeyIter.hasNext()) {
			K cacheKey = cacheKeyIter.next();
			if (increaseSet.contains(cacheKey)) {
				cacheKey.increaseRating();
				returnMap.put(cacheKey, cache.get(cacheKey));
			}
			else
				cacheKey.decreaseRating();
		}
		
		end = System.currentTimeMillis();
		getTotal = getTotal + (end - start);
		getExecutions++;
		return returnMap;
	}

	@Override
	synchronized public void clean() {
		TreeSet<K> sortedKeys = new TreeSet<K>(new CacheKeyRatingComparator());
		
		// The peak size is recorded before the early return, so it is tracked even when no
		// trimming happens.
		if (cache.size() > maxSizeExcided)
			maxSizeExcided = cache.size();
		
		// With 1200 items, maxItemsAllowed 1000 and capacity 0.9, this gives 1200 - 1000 + 100 =
		// 300 to remove, leaving 900.
		int toRemove = cache.size() - maxItemsAllowed + (int)(maxItemsAllowed * (1- capacity));
		if (toRemove <= 0)
			return;
		
		start = System.currentTimeMillis();
		
		sortedKeys.addAll(cache.keySet());	
		
		// Removes the lowest-rated key on each pass, with equal ratings resolved by key order.
		for (int i = 0; i < toRemove; i++) {
			K key = sortedKeys.first();
			sortedKeys.remove(key);
			cache.remove(key);
		}

		end = System.currentTimeMillis();
		cleanTotal = cleanTotal + (end - start);
		cleanExecutions++;
	}
}
