package com.sydalia.db.collector.shared.cache;

/**
 * Marks the objects that can be kept as values in a collector cache.
 */
public interface Cachable {
}
