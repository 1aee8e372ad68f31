package com.sydalia.ifweb.Shared;

import java.util.HashMap;

/**
 * Map that can be read both ways: a key gives its value and a value gives its key.
 * A lookup of something that was never put gives null.
 */
public class BiDirectionMap<K, V> {

	HashMap<K, V> keyToValue = new HashMap<K, V>();
	HashMap<V, K> valueToKey = new HashMap<V, K>();

	/**
	 * Adds the pair in both directions. Putting a value twice under different keys leaves the
	 * reverse lookup on the last key.
	 */
	public void put(K key, V value) {
		keyToValue.put(key, value);
		valueToKey.put(value, key);
	}

	public V getValue(K key) {
		return keyToValue.get(key);
	}

	public K getKey(V value) {
		return valueToKey.get(value);
	}
}
