/*
 * A map limited to maxSize entries that evicts the least recently accessed one.
 */
package com.sydalia.autodiscovery.shared.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K,V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = -1440462298839587115L;
	private int m_maxSize;
	
		public LRUCache(int maxSize)
		{
			// Access order is on, so get moves an entry to the end. With maxSize 2, after put a,
			// put b, get a, put c, b is evicted.
			super(16, 0.75f, true);
			m_maxSize = maxSize;
		}
		
		protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
	        boolean shouldRemove = size() > m_maxSize;
	         
	        return shouldRemove;
	    }
}
