package com.sydalia.javaperf.ui.tree;

import java.util.HashMap;

/**
 * Class to cache objects in a static HashMap. Store objects with a key to this cache
 * to retrieve it at a later time without having to recompute results.
 * Use the static interface for the object cache. 
 */
public class ObjectCache
{
	/**
	 * One static lock guards the map shared by every caller in the JVM.
	 */
	private static Object lock = new Object();
	/**
	 * Entries are never expired; they stay until cleared explicitly or the JVM exits.
	 */
	private static HashMap itemCache = new HashMap( 8 );

	/**
	 * Protected so the class is used through its static methods, while subclasses remain possible.
	 */
	protected ObjectCache()	{}
	
	public static void clearObjectCache() {
		synchronized (lock) {
       		itemCache.clear();
		}
	}

	public static Object getObjectCacheItem( String key ) {
		Object item = null;
		// HashMap.get does not throw for a null key, so a null key simply looks up the null entry.
		try {
			synchronized (lock) {
				item = itemCache.get( key );
			}
		}
		catch( Exception e ) {
			System.err.println( "ObjectCache Exception for key " + key + " : " + e );
			e.printStackTrace();
		}
		return item;
	}

	public static void putObjectCacheItem( String key, Object item ) {
		synchronized (lock) {
       		itemCache.put( key, item );
		}
	}

	public static void clearObjectCacheItem( String key ) {
		synchronized (lock) {
       		itemCache.remove( key );
		}
	}
}
