package com.sydalia.javaperf.util.cache;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton class that cleans up max-aged cached artifacts.
 *
 */
public class CacheReaper
{
   /**
    * Tracing utilities
    */
   private static Trace trace = Trace.getInstance(CacheReaper.class);

   /**
    * Singleton instance
    */
   private static CacheReaper instance = new CacheReaper();


   /**
    * Name of configuration property that defines the sleep interval between
    * cache purges.
    */
   public static final String CACHE_PURGE_INTERVAL_PROPERTY = "indepth.j2ee.cache.purge.interval";

   /**
    * Default cache purge interval (one hour, in milliseconds); used if configuration
    * property is not defined or invalid value.
    */
   public static final long DEFAULT_PURGE_INTERVAL = 3600000L;

   /**
    * List of CacheMonitors that are running
    */
   private List cacheMonitors = new ArrayList();

   /**
    * The thread that asks cacheMonitors if they can be reaped
    */
   private ReaperThread reaperThread;

   /**
    * Sleep time between purges of caches
    */
   private long cachePurgeInterval = DEFAULT_PURGE_INTERVAL;

   /**
    * Returns a hard reference to the singleton
    */
   public static CacheReaper getInstance()
   {
      // The instance is created during class initialization, so the reaper thread is already
      // running by the time the first caller gets here.
      return instance;
   }

   /**
    * Constructor is private for singleton pattern.  It initializes the thread
    * that checks to see if CacheMonitors can be purged.
    */
   private CacheReaper()
   {
      // Configuration setting to override default sleep interval.

      String userDefinedSleepInterval = BootstrapProperties.getInstance().getProperty(CacheReaper.CACHE_PURGE_INTERVAL_PROPERTY);
      // A missing property leaves the default interval in place. A value that is not a number also
      // keeps the default, with a warning.
      if (userDefinedSleepInterval != null)
      {
         try
         {
            // Only the numeric format is checked here. Any long is accepted, including zero or a
            // negative value.
            cachePurgeInterval = Long.parseLong(userDefinedSleepInterval);
         }
         catch (NumberFormatException e)
         {
            trace.log(TraceLevel.WARNING, "Invalid user defined cache purge interval (user requested interval = "+userDefinedSleepInterval+
               "); using default interval: "+DEFAULT_PURGE_INTERVAL, e);
         }
      }

      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
      {
         trace.log(TraceLevel.DEBUG, "Starting CacheReaper with a purge interval of "+cachePurgeInterval+" ms...");
      }
      
      // The thread starts inside the private constructor, so exactly one reaper thread exists for
      // the singleton.
      reaperThread = new ReaperThread();
      reaperThread.start();
   }

   /**
    * Periodically asks cacheMonitors to reap their caches.  Each cacheMonitor
    * that is waiting to purge has its purgeCache() called in turn on this thread.
    */
   class ReaperThread extends Thread
   {
      public ReaperThread()
      {
         // As a daemon, this thread does not keep the JVM alive on shutdown.
         setDaemon(true);
         trace.log(TraceLevel.DEBUG, "Started CacheReaper's ReaperThread");
      }

      /**
       * The loop never exits on its own. If a monitor throws a runtime exception, it leaves run()
       * and ends all further purging, so monitors should not throw.
       */
      public void run()
      {
         while (true)
         {
            try
            {
               if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
               {
                  // The interval is read again on every pass, so a new value from
                  // setCachePurgeInterval() takes effect at the next sleep.
                  trace.log(TraceLevel.DEBUG, "CacheReaper sleeping for "+getCachePurgeInterval()+" ms...");
               }
               // Sleep X time before asking cacheMonitors if they can purge
               Thread.sleep(getCachePurgeInterval());
            }
            catch (InterruptedException e) 
            {
               // An interrupt only cuts the sleep short. The purge pass below still runs
               // immediately, and the loop then continues.
               trace.log(TraceLevel.DEBUG, "CacheReaper thread got interrupted; ignoring");
            }

            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
            {
               trace.log(TraceLevel.DEBUG, "CacheReaper woke up; iterating through CacheMonitors");
            }

            // Iterate through cacheMonitors looking for cacheMonitors that need to be purged
            synchronized (cacheMonitors)
            {
               // The lock is held across every purgeCache() call. Callers of add, remove or lookup
               // block until the whole pass finishes. A monitor must not add or remove monitors
               // from inside purgeCache(), because that changes the list during this iteration.
               Iterator iter = cacheMonitors.iterator();
               while (iter.hasNext())
               {
                  CacheMonitor cacheMonitor = (CacheMonitor) iter.next();
                  // Null entries can be stored, since addCacheMonitor() does not reject them, and
                  // they are skipped here.
                  if (cacheMonitor != null)
                  {
                     // Check to see if cache is ready to be purged
                     boolean isWaitingForPurge = cacheMonitor.isWaitingToPurge();
                     if (!isWaitingForPurge)
                     {
                        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
                        {
                           trace.log(TraceLevel.DEBUG, "CacheMonitor '"+cacheMonitor.getName()+"' not ready for purge yet; skipping");
                        }
                        continue;
                     }

                     if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
                     {
                        trace.log(TraceLevel.DEBUG, "CacheMonitor '"+cacheMonitor.getName()+"' purging...");
                     }

                     // CacheMonitor must have something to do, let it go at it.
                     // A CacheMonitor must be verifying that it has something to do; we are going
                     // to trust them.
                     cacheMonitor.purgeCache();
                  }
               }
            }
         }
      } 
   }

   /**
    * Adds a CacheMonitor instance to this object.  When scanning thru the caches, the CacheReaper will
    * ask the CacheMonitor to purge its cache.
    */
   public void addCacheMonitor(CacheMonitor monitor)
   {
      synchronized (cacheMonitors)
      {
         // Duplicates are detected with equals(), so an equal monitor registered twice is purged
         // only once per pass.
         if (!cacheMonitors.contains(monitor))
         {
            cacheMonitors.add(monitor);
         }
      }
   }

   /**
    * Removes a CacheMonitor instance from this object.  CacheReaper will no longer ask this CacheMonitor
    * to purge its cache.
    */
   public void removeCacheMonitor(CacheMonitor monitor)
   {
      synchronized (cacheMonitors)
      {
         if (cacheMonitors.contains(monitor))
         {
            cacheMonitors.remove(monitor);
         }
      }
   }

   /**
    * Returns a CacheMonitor with the given (friendly) name.  Search is done by
    * using iterating through the internal List of CacheMonitors and calling
    * getName() on each one and then doing a String.equals on them.
    *
    * @param monitorName Friendly name to search for; if null is passed
    * in then null is returned.
    * @return CacheMonitor or null if not found or if passed in name is null.
    */
   public CacheMonitor getCacheMonitorByName(String monitorName)
   {
      if (monitorName == null)
      {
         return null;
      }

      synchronized (cacheMonitors)
      {
         Iterator iter = cacheMonitors.iterator();
         while (iter.hasNext())
         {
            CacheMonitor cm = (CacheMonitor)iter.next();
            // The first monitor with a matching name in registration order wins, and names are not
            // required to be unique.
            if (monitorName.equals(cm.getName()))
            {
               return cm;
            }
         }

         return null;
      }
   }

   /**
    * Returns the cache purge interval; this is how long to sleep
    * before asking all CacheMonitors to purge their caches.
    */
   public long getCachePurgeInterval()
   {
      return(cachePurgeInterval);
   }

   /**
    * Sets the cache purge interval.  CacheReaper will not impose a limit on what you can set
    * it to.  This isn't protected by a synchronized block,
    * so it is best to call it close to startup time since a cache purge already occurring
    * could overshoot the cache purge interval.
    *
    * @param cachePurgeInterval Interval, in milliseconds, between cache purges.
    */
   public void setCachePurgeInterval(long cachePurgeInterval)
   {
      // The new interval applies from the next sleep. A sleep already in progress still uses the
      // old value.
      this.cachePurgeInterval = cachePurgeInterval;
   }
}
