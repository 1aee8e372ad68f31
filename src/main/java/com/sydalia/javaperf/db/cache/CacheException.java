package com.sydalia.javaperf.db.cache;

/**
 * Thrown when the collector status cache cannot get the status of a collector.
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public CacheException(String message) {
		super(message);
	}
}
