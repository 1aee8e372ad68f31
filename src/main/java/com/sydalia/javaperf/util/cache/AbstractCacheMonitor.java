package com.sydalia.javaperf.util.cache;

/**
 * Base class for CacheMonitors: keeps the friendly name and is always ready
 * to purge, leaving it to purgeCache() to find out whether there is anything
 * to clean up.
 */
public abstract class AbstractCacheMonitor implements CacheMonitor
{
   private String name;

   protected AbstractCacheMonitor()
   {
      this.name = getClass().getName();
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public boolean isWaitingToPurge()
   {
      return true;
   }
}
