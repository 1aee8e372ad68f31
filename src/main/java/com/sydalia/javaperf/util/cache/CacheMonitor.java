package com.sydalia.javaperf.util.cache;

/**
 * All classes that implement the CacheMonitor interface will be added to
 * the CacheReaper so that they can optionally have their caches purged.
 *
 */
public interface CacheMonitor
{
   /**
     * Returns the friendly name for this instance of CacheMonitor.
     */
   public String getName();

    /**
     * When checked, if this method returns true the CacheReaper will
     * call purgeCache().  If false, CacheReaper will not call
     * purgeCache() on this CacheMonitor.
     */
   public boolean isWaitingToPurge();

   /**
    * If CacheMonitor.isWaitingToPurge() returns true, CacheReaper will
    * call this method on the CacheMonitor in order to have the CacheMonitor
    * perform a purge on its caches.  A CacheMonitor should check to see if
    * there is anything to clean up before doing work on the cache, since
    * CacheReaper only checks the isWaitingToPurge() flag.
    */
   public void purgeCache();
}
