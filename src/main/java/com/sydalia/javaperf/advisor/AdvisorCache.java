/*
 * Keeps the Smartune advisor state for the process in static caches: one lazily built
 * AdvisorConfigurator, per-key AdvisorCacheItem entries, factory data maps, and a per-vendor map
 * of app server metric parameters. Each AdvisorCacheItem holds progress messages, recorded errors,
 * a TimeFrameDatabase and its TimeFrameAdvisor. A progress item is created with
 * createAdvisorProgress, extended with addAdvisorProgress and read back as a copy with
 * getAdvisorProgress. getAdvisor builds or reuses the advisor for a slice-range/type/invocation
 * key and runs the chosen advise method under the configurator read lock. The item and factory
 * caches are guarded by a private lock object, while configurator access and the disk methods use
 * the class monitor; where both are held, the class monitor is taken first. Serialized performance
 * trees and generated Java sources are written under cache/smartune in the indepth.j2ee.home
 * directory.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.io.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.WeakHashMap;

/**
 * Cache Smartune component.
 *
 */
public class AdvisorCache {

  private static final Trace trace = Trace.getInstance(AdvisorCache.class);

  /**
   * Guards itemCache, factoryDataCache, lastException and the configurator reset; it is a
   * different monitor from AdvisorCache.class, which the synchronized static methods use.
   */
  private static Object lock = new Object();
  /**
   * Built on first demand by getAdvisorConfigurator and shared by every advisor; setting it to
   * null forces a fresh init on the next request.
   */
  private static AdvisorConfigurator advisorConfigurator = null;
  /**
   * Maps keys from makeKey or getAdvisorProgressKey to AdvisorCacheItem. Being weak, an entry can
   * be dropped by the garbage collector once no other strong reference to its key string remains.
   */
  private static WeakHashMap itemCache = new WeakHashMap(8);
  private static WeakHashMap sliceCache = new WeakHashMap(48);
  /**
   * Fallback error list returned by getAdvisorError when no item exists for a key; getAdvisor also
   * points it at the failing item's own list.
   */
  private static ArrayList lastException = new ArrayList();
  private static String indepthJ2eeHomeProperty = BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
  /**
   * True only when the property text equals "true" ignoring case; any other value, or a missing
   * property, gives false.
   */
  public static boolean saveInvocationsAsJavaProperty =
      "true".equalsIgnoreCase(BootstrapProperties.getInstance().getProperty("indepth.j2ee.smartune.saveInvocationsAsJava"));
  /**
   * Set once the cache directory has been seen to exist, so isCacheDirectoryCreated checks the
   * disk only once until reset.
   */
  private static boolean _isCacheDirectoryCreated = false;
  /**
   * If the home property is missing, string concatenation makes this path start with the text
   * "null".
   */
  private final static String ADVISOR_CACHE_DIR_PATH =
      indepthJ2eeHomeProperty + File.separator + "cache" + File.separator + "smartune";
  private static WeakHashMap factoryDataCache = new WeakHashMap(8);

  /**
   * Drops the cached items, the factory data and the configurator, and replaces the fallback error
   * list. The slice cache and the files on disk are left untouched.
   */
  public static void clearAdvisorCache() throws Exception {
    synchronized (lock) {
      itemCache.clear();
      factoryDataCache.clear();
      advisorConfigurator = null;
      lastException = new ArrayList();
    }
  }

  /**
   * Called from getAdvisorConfigurator while the class monitor is held, so it takes the lock
   * second, matching the order used in addAdvisorProgress.
   */
  public static void clearAdvisorConfigurator() {
    synchronized (lock) {
      trace.log(TraceLevel.DIAGNOSTIC,
                "clearAdvisorConfigurator clearAdvisorConfigurator clearAdvisorConfigurator");
      advisorConfigurator = null;
    }
  }

  /**
   * @return the advisor configurator cache object
   * @throws Exception
   */
  public static synchronized AdvisorConfigurator getAdvisorConfigurator() throws
      Exception {
    // Passing null keeps whatever locale the cached configurator already has, or the
    // configurator's default when a new one is built.
    return getAdvisorConfigurator(null);
  }

  /**
   * @param locale the locale for the advisor messages, may be null
   * @return the advisor configurator cache object
   * @throws Exception
   */
  public static synchronized AdvisorConfigurator getAdvisorConfigurator(Locale locale) throws
      Exception {

    // Logging only; reading the cached configurator's language assumes getLocale never returns
    // null for an initialised configurator.
    if (advisorConfigurator != null) {
      trace.log(TraceLevel.DIAGNOSTIC,
                "getAdvisorConfigurator advisorConfigurator.getLocale()==" +
                advisorConfigurator.getLocale().getLanguage());
    } else {
      trace.log(TraceLevel.DIAGNOSTIC,
                "getAdvisorConfigurator advisorConfigurator== null");
    }

    //invalidated if locale changed
    if ( locale != null && advisorConfigurator != null &&
        advisorConfigurator.getLocale().getLanguage() != locale.getLanguage()) {
      // Discarding the configurator here makes the null check below rebuild it with the requested
      // locale, so messages come out in the caller's language.
      clearAdvisorConfigurator();
    }

    if (advisorConfigurator == null) {
      advisorConfigurator = new AdvisorConfigurator();
      if ( locale!= null ) {
        // this must be set before reading config
        advisorConfigurator.setLocale(locale);
      }
      // init runs after setLocale so that resources are read for the chosen language; the
      // configurator is stored before init, so a failing init leaves a half-built instance cached.
      advisorConfigurator.init();
    }
    return advisorConfigurator;
  }



  /**
   * Returned without taking the lock, so callers that change it must do their own coordination.
   */
  public static WeakHashMap getSliceCache() {
    return sliceCache;
  }

  /**
   * Returns the live error list of the item for this key, not a copy. When the key is unknown, for
   * example because the weak entry was collected, it falls back to the shared lastException list.
   */
  public static ArrayList getAdvisorError(String key) {
    ArrayList e = null;
    synchronized (lock) {
      AdvisorCacheItem item = (AdvisorCacheItem) itemCache.get(key);
      if (item != null) {
        e = item.lastexception;
      } else {
        trace.log(TraceLevel.DEBUG,
                  "WARNING using AdvisorCache lastException failover; cannot find cached item exception list for key " +
                  key);
        e = lastException;
      }
    }
    return e;
  }

  /**
   * Throws when the directory is missing and otherwise always returns true; passing reset=true
   * forces the disk check to run again.
   */
  public static boolean isCacheDirectoryCreated(boolean reset) throws Exception {
    //Only need to do this once
    if (reset)
      _isCacheDirectoryCreated = false;

    if (!_isCacheDirectoryCreated) {
      Path cache = new Path(ADVISOR_CACHE_DIR_PATH);
      if (!cache.exists()) {
        throw new Exception(ADVISOR_CACHE_DIR_PATH +
                            " does not exist. Please manually create the " +
                            ADVISOR_CACHE_DIR_PATH +
                            " directory on the Precise of J2EE FocalPoint host and verify that the Precise of J2EE FocalPoint process has permission to read from and write in that directory");
      }
      _isCacheDirectoryCreated = true;
    }
    return true;
  }

  /**
   * For example, start 10, end 20 and count 3 give "progress-10-20-3".
   */
  public static String getAdvisorProgressKey(long start, long end, long count) {
    return "progress-" + start + "-" + end + "-" + count;
  }

  /**
   * Return progress for given start, end and count
   * @param start
   * @param end
   * @param count
   * @return
   */
  public static ArrayList getAdvisorProgress(long start, long end, long count) {
    String key = getAdvisorProgressKey(start, end, count);
    return getAdvisorProgress(key);
  }

  /**
   * Return the progress key up to the first '#' after its first character
   * @return
   */
  public static String trimAdvisorProgressKey(String key) {
    // Examples: "abc#1" gives "abc"; "#abc" is returned unchanged because a '#' at index 0 is not
    // cut; null gives null.
    if ( key == null) {
      return null;
    }
    int idx = key.indexOf("#");
    if ( idx > 0 ) {
      return key.substring(0, idx);
    } else {
      return key;
    }
  }


  /**
   * Replaces any existing item for the key, discarding its progress, errors and cached advisor.
   */
  public static AdvisorCacheItem createAdvisorProgress( String key)  {
    synchronized (lock) {
      AdvisorCacheItem item = new AdvisorCacheItem();
      itemCache.put(key, item);
      return item;
    }
  }

  /**
   * Return a copy of the progress for the given key
   * @param key
   * @return
   */
  public static ArrayList getAdvisorProgress(String key) {

    synchronized (lock) {
      AdvisorCacheItem item = (AdvisorCacheItem) itemCache.get(key);
      if (item != null) {
        // A shallow clone, so the caller can iterate the list while other threads keep appending
        // to the cached one.
        return (ArrayList) item.progressStatus.clone();
      } else {
        trace.log(TraceLevel.DEBUG,
                  "getAdvisorProgress: Warning did not find progress cache item for key=" +
                  key);
        // An unknown key yields a one-element list holding the warning text rather than null or an
        // empty list.
        ArrayList al = new ArrayList();
        al.add("getAdvisorProgress: Warning did not find progress cache item for key=" +
               key);
        return al;
      }
    }
  }


  /**
   * Builds the same key as getAdvisorProgress(start, end, count), so both sides must pass
   * identical numbers.
   */
  public static void addAdvisorProgress(long start, long end, long count,
                                        Object progress, Locale locale) {
    String key = getAdvisorProgressKey(start, end, count);
    addAdvisorProgress(key, progress, locale);
  }

  public static void addAdvisorProgress(long start, long end, long count,
                                        Object progress) {
    addAdvisorProgress(start, end, count, progress, null);
  }


  /**
   * Record progress for given key
   * @param key
   * @param progress
   */
  public static void addAdvisorProgress(String key, Object progress ) {
    addAdvisorProgress(key, progress, null);
  }

  /**
   * Record progress for given key
   * @param key
   * @param progress
   * @param locale
   */

  public static void addAdvisorProgress(String key, Object progress, Locale locale) {
    // Any failure, including one from building the configurator, is logged and swallowed, so
    // progress reporting never fails the caller.
    try {
      // the class monitor first, as getAdvisorConfigurator takes it before the lock
      synchronized (AdvisorCache.class) {
      synchronized (lock) {
        // the item should be created in createAdvisorProgress
        AdvisorCacheItem item = (AdvisorCacheItem) itemCache.get(key);
        // Progress sent for a key with no item is dropped and only logged; createAdvisorProgress
        // must have run first.
        if (item != null && item.progressStatus != null) {
          // string progress is looked up as a resource in the given locale
          if ( progress instanceof String ) {
            try {
              // A String is treated as a resource name and replaced by its localized text; if the
              // resource is missing, the raw string is stored.
              progress = getAdvisorConfigurator( locale).getResourceWithDefault( (String) progress);
            } catch ( MissingResourceException mre) {
              // ignore it
            }
          }
          item.progressStatus.add(progress);
          trace.log(TraceLevel.DEBUG,
                   "addAdvisorProgress: updated  progress cache item for key=" + key + " with progress=" +
                   progress);
        } else {
          trace.log(TraceLevel.DEBUG,
                  "addAdvisorProgress: Warning cannot update progress cache item for key=" + key + " with progress=" +
                  progress);
        }
      }
      }
    } catch (Exception e) {
      trace.log(TraceLevel.DIAGNOSTIC,
              "addAdvisorProgress unexpected " + e.getMessage(), e);
    }

  }


  /**
   * Builds a 100-cell HTML bar whose cells are ids like id_0 to id_99, so each cell stands for one
   * percent.
   */
  public static String drawProgressBarHtml(String id,
                                           Long progress_bar_total,
                                           Long progress_bar_progress) {

    trace.log(TraceLevel.DEBUG,
              "drawProgressBarHtml: id=" + id + " progress_bar_total=" +
              progress_bar_total + " progress_bar_progress=" +
              progress_bar_progress);

    // Defaults: a null total counts as 100 and a null progress as 0, which draws an empty bar.
    long total = 100;
    long progress = 0;
    long pct_complete = 100;
    if (progress_bar_total != null) {
      total = progress_bar_total.longValue();
    }
    if (progress_bar_progress != null) {
      progress = progress_bar_progress.longValue();
    }
    // Progress above the total is capped at full: progress 150 of 100 raises the total to 150,
    // giving 100 percent.
    if (progress > total) {
      total = progress;
    }
    double pct_complete_dbl = 100;
    // With a total of 0 (and so progress 0) the percentage stays at 100 and the bar is drawn full.
    // Example: progress 30 of 120 gives 25.0, so cells 0 to 24 are filled.
    if (total != 0) {
      pct_complete_dbl = ( (double) progress / (double) total) * 100;
    }
    // The cast truncates, so 99.9 percent leaves the last cell unfilled.
    pct_complete = (long) pct_complete_dbl;
    StringBuffer sb = new StringBuffer();
    sb.append("<div ");
    sb.append(" id=\"");
    sb.append(id);
    sb.append(
        "\" style=\"font-size:8pt; padding:1px; border: solid black 1px;\">");
    // Each cell is a non-breaking-space span coloured DarkBlue when its index is below the
    // completed percentage, otherwise transparent.
    for (int i = 0; i < 100; i++) {
      sb.append("<span");
      if (i < pct_complete) {
        sb.append(" style=\"background-color:DarkBlue;\"");
      } else {
        sb.append(" style=\"background-color:transparent;\"");
      }
      sb.append(" id=\"");
      sb.append(id);
      sb.append("_");
      sb.append(i);
      sb.append("\">&nbsp;</span>");
    }
    sb.append("</div>\n");

    return sb.toString();
  }


  /**
   * Uses the string form of makeKey, where slice is used as given rather than as a first-last id
   * range.
   */
  public static ArrayList getAdvisorError(String slice, String type,
                                          String invocationid) {

    String key = makeKey(slice, type, invocationid);
    return getAdvisorError(key);
  }

  public static ArrayList getAdvisorError(Long[] sliceIdArray, String type,
                                          String invocationid) {
    String key = makeKey(sliceIdArray, type, invocationid);
    return getAdvisorError(key);
  }

  /**
   * Delegates with no database and no factory map, and with the fixed progress key "test_key".
   */
  public static TimeFrameAdvisor getAdvisor(Long[] sliceIdArray, String type,
                                            String invocationId, Locale locale,
                                            String vendor, String measurement,
                                            String view) throws Throwable {
    // The database slice is prepared only the first time and cached.
    // The Advisor is prepared only the first time as well. Calls with a different measurement and view repaints from cache.

    return getAdvisor(null, sliceIdArray, type, invocationId, locale,
                      vendor, measurement,
                      view,null,"test_key");
  }

  public static TimeFrameAdvisor getAdvisor(Long[] sliceIdArray, String type,
                                            String invocationId, Locale locale,
                                            String vendor, String measurement,
                                            String view, HashMap factoryDataMap,
                                            String progressKey) throws Throwable {
    // The database slice is prepared only the first time and cached.
    // The Advisor is prepared only the first time as well. Calls with a different measurement and view repaints from cache.

    return getAdvisor(null, sliceIdArray, type, invocationId, locale, vendor,
                      measurement, view,factoryDataMap,progressKey);
  }

  /**
   * Builds a TimeFrameDatabase bounded by the time range, host, JVM and archive folder, and hands
   * it in as the database to use.
   */
  public static TimeFrameAdvisor getAdvisor(long startTime, long endTime,
          String hostName, String jvmId, String archiveFolder,
          Long[] sliceIdArray,
          String type, String invocationId, Locale locale, String vendor,
          String measurement, String view, HashMap factoryDataMap,
          String progressKey) throws Throwable {
    // The database slice is prepared only the first time and cached.
    // The Advisor is prepared only the first time as well. Calls with a different measurement and view repaints from cache.

    TimeFrameDatabase db = new TimeFrameDatabase(startTime, endTime, hostName, jvmId, archiveFolder, sliceIdArray, progressKey);
    return getAdvisor(db, sliceIdArray, type, invocationId, locale, vendor,
                      measurement, view, factoryDataMap, progressKey);
  }


  /**
   * Core lookup. It resolves the item for the key, builds or reuses its database and advisor, runs
   * the advise method when needed and refreshes the display. Errors are recorded in the item's and
   * the shared error lists before being rethrown.
   */
  public static TimeFrameAdvisor getAdvisor(TimeFrameDatabase another_db,
          Long[] sliceIdArray,
          String type, String invocationId, Locale locale, String vendor,
          String measurement, String view, HashMap factoryDataMap,
          String progressKey) throws Throwable {
    // The database slice is prepared only the first time and cached.
    // The Advisor is prepared only the first time as well. Calls with a different measurement and view repaints from cache.
    TimeFrameDatabase db = null;
    AdvisorConfigurator ac = null;
    TimeFrameAdvisor frameAdvisor = null;
    AdvisorCacheItem item = null;
    Collection roots = null;
    boolean regenerateDisplay = false;
    boolean regenerateAdvisor = false;
    // Every getAdvisor overload keys the cache this way, so the same slice range, type and
    // invocation share one item whatever the measurement or view.
    String key = makeKey(sliceIdArray, type, invocationId);
    String advisor_method = "";

    try {

      // Only the lookup or creation of the item holds the global lock, so slow advisor work for
      // one key does not block other keys.
      synchronized (lock) {
        item = (AdvisorCacheItem) itemCache.get(key);
        if (item == null) {
          item = new AdvisorCacheItem();
          itemCache.put(key, item);
        }
      } // lock

      // Locking on the item serialises concurrent requests for the same key, so only one of them
      // builds the database and advisor.
      synchronized (item) {
        // item not null - can we refresh it?
        if (item.results == null || item.db == null) {
          try {
            // A database supplied by the caller takes precedence; otherwise one is only created
            // when the item holds none.
            if (another_db != null) {
              db = another_db;
            } else {

              if (item.db == null) {
                db = new TimeFrameDatabase(sliceIdArray, progressKey);
              }
            }
            if (db == null) {
              throw new Exception(
                  "Error creating TimeFrameDatabase().  The DB may be unavailable.");
            }
            // Taken after the item monitor, so this path holds the item, then the class monitor.
            ac = getAdvisorConfigurator(locale); //Map UI locale to advisor configuration to get proper messages
            frameAdvisor = new TimeFrameAdvisor(ac, db, vendor);
            if (frameAdvisor == null) {
              throw new Exception(
                  "Error creating TimeFrameAdvisor(ac, db).  The configuration may be malformed or the DB unavailable");
            }

            regenerateDisplay = true;
            regenerateAdvisor = true;
          } catch (Throwable e) {
            // The underlying cause is preferred and put at index 0, so the newest failure comes
            // first. The shared fallback list is then pointed at this item's list.
            if (item != null) {
              if (e.getCause() != null) {
                item.lastexception.add(0, e.getCause()); // grab the first one
              } else {
                item.lastexception.add(0, e);
              }
              lastException = item.lastexception;
            } else {
              if (e.getCause() != null) {
                lastException.add(e.getCause());
              } else {
                lastException.add(e);
              }
            }
            trace.log(TraceLevel.DEBUG, "Exception for key " + key, e);
            throw e;
          }
        } else {
          // Reuse path: the cached database is kept, and the advisor is kept only while
          // measurement and view both match. Both must be non-null here because equals is called
          // on them.
          db = (TimeFrameDatabase) item.db;
          ac = getAdvisorConfigurator(locale);
          frameAdvisor = (TimeFrameAdvisor) item.results;
          if (frameAdvisor == null ||
              !measurement.equals(frameAdvisor.getMeasurementName()) ||
              !view.equals(frameAdvisor.getView())) {
            frameAdvisor = new TimeFrameAdvisor(ac, db, vendor);
            regenerateDisplay = true;
            regenerateAdvisor = true;
            if (frameAdvisor == null) {
              throw new Exception("Error creating TimeFrameAdvisor(ac, db)");
            }

          }
        }

        // Factory maps and view are applied on every call, including when the cached advisor is
        // reused.
        frameAdvisor.setLocalFactoryMaps(factoryDataMap);
        frameAdvisor.setView(view);


       // Runs only when a new advisor was built. A reused advisor keeps its earlier results and is
       // only repainted.
       if ( regenerateAdvisor ) {
	  // Reset the errors recorded for this item before advising.

	  if ( item != null ) {
	    // Starts a fresh error list so that errors from an earlier run are not reported for this
	    // one.
	    item.lastexception = new ArrayList();
	  }

	  Object[] args;

	  // An invocation id wins over the type. Without one, a slice array is required, and the type
	  // picks the advise method name; a null type, "all_threads" and "Threads" all map to
	  // adviseAllThreads.
	  if (invocationId != null) {
	    advisor_method = "adviseInvocation";
	    args = SmartuneTimeFrameUtilities.getMeasurementArguments(frameAdvisor,
		measurement, invocationId);
	  } else if (sliceIdArray == null) {
	    throw new Exception("Missing slice identifier.");
	  } else {
	    if (type == null) {
	      advisor_method = "adviseAllThreads";
	      args = SmartuneTimeFrameUtilities.getMeasurementArguments(frameAdvisor,
		  measurement, invocationId);
	    } else if (type.equalsIgnoreCase("HTTP")) {
	      advisor_method = "adviseHttpServiceRequests";
	      args = SmartuneTimeFrameUtilities.getMeasurementArguments(frameAdvisor,
		  measurement, invocationId);

	    } else if (type.equalsIgnoreCase("EJB")) {
	      advisor_method = "adviseEjbServiceRequests";
	      args = SmartuneTimeFrameUtilities.getMeasurementArguments(frameAdvisor,
		  measurement, invocationId);
	    } else if (type.equalsIgnoreCase("PORTLET")) {
	      advisor_method = "advisePortalServiceRequests";
	      args = SmartuneTimeFrameUtilities.getMeasurementArguments(frameAdvisor,
		  measurement, invocationId);
	    } else if (type.equalsIgnoreCase("all_threads") || type.equalsIgnoreCase("Threads")) {
	      advisor_method = "adviseAllThreads";
	      args = SmartuneTimeFrameUtilities.getMeasurementArguments(frameAdvisor,
		  measurement, invocationId);
	    } else if (type.equalsIgnoreCase("all_srs")) {
	      advisor_method = "adviseServiceRequests";
	      args = SmartuneTimeFrameUtilities.getMeasurementArguments(frameAdvisor,
		  measurement, invocationId);
	    } else {
	      // Type matching ignores case, for example "http" selects adviseHttpServiceRequests; any
	      // other value aborts the build.
	      throw new Exception("Error creating Advisor for unexpected type " +
				  type);
	    }
	  }

	  if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
	    trace.log(TraceLevel.DEBUG, "TimeFrameAdvisor getAdvisor method=" +
		      advisor_method + " measurement=" +
		      frameAdvisor.getMeasurementName() + " invocation=" +
		      invocationId + " type=" + type + " vendor=" + vendor);
	  }

	  // A database flagged as a test database stops here after the method has been chosen. The
	  // advisor is not run and nothing is stored in the item, so the caller gets null.
	  if (another_db!=null && another_db.is_test_db){
	      Thread.sleep(1);
	      return null;
	  }

	  // find the advisor method by name and arguments, then invoke it

	  ac.readLock();
	  try {
            // The advise method is looked up by name and argument values and invoked by reflection
            // while the configurator read lock is held; finally always releases the lock.
            roots = SmartuneTimeFrameUtilities.getAdvisorResults(frameAdvisor,
		SmartuneTimeFrameUtilities.getTimeFrameAdvisorMethod(
                                                advisor_method, args), args);
 	  } finally {
             ac.readUnlock();
          }

	   // null roots is a error when the view isn't Application Summary
	  if ( !"Application Summary".equals( view) && ( roots == null || roots.size() == 0)) {

            trace.log(TraceLevel.DEBUG, "NoRootsException: sliceIdArray=" + sliceIdArray + " type=" + type + " invocationId=" +
                      invocationId);
            throw new NoRootsException("Advisor cannot find invocations to analyze in this context; key " + key);
          }
        }
      	// Results and database are stored only after a successful run, and the display is rebuilt
      	// whenever a new advisor was made or none exists yet.
      	item.results = frameAdvisor;

        item.db = db;
        if (frameAdvisor.getAdvisorDisplay() == null || regenerateDisplay) {
          frameAdvisor.setAdvisorDisplay(new
                                         TimeFrameAdvisorDisplay(frameAdvisor));
        }
      } // synch (item
      return frameAdvisor;
    } catch (Throwable e) {
      // Every failure, including ones already recorded in the inner catch, is added at the front
      // of the shared list and rethrown unchanged.
      if (e.getCause() != null) {

        lastException.add(0, e.getCause());
        trace.log(TraceLevel.DEBUG, "Exception for key " + key, e.getCause());

      } else {
        lastException.add(0, e);
        trace.log(TraceLevel.DEBUG, "Exception for key " + key, e);

      }
      throw e;
    }
  }

  /**
   * The class monitor serialises disk writes with loadAdvisorDB and with configurator access. An
   * existing file is never overwritten, so the first saved tree for a key stays until removed.
   */
  public static synchronized void saveAdvisorDB(String advisorKey,
                                                TimeFrameDatabase database) {
    // Writes the performance tree of the TimeFrameDatabase to a file in the Smartune cache named after advisorKey.
    // It does NOT write the TimeFrameDatabase if a file allready exists.

    String advisorCacheKey = getCacheDirFile(advisorKey);
    trace.log(TraceLevel.DEBUG,
              "saveAdvisorDB advisorCacheKey=" + advisorCacheKey);
    ObjectOutputStream os = null;
    try {
      Path cacheitem = new Path(advisorCacheKey);
      if (!cacheitem.exists()) {
        os = new ObjectOutputStream(new FileOutputStream(cacheitem));
        // Only the root Invocation of the performance tree is serialized; the rest of the database
        // is not written.
        Invocation root = (Invocation) database.smartunePerformanceTree;
        os.writeObject(root);
        os.flush();
        os.close();
        // Nulling the stream after a successful close keeps the finally block from closing it a
        // second time.
        os = null;
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
          trace.log(TraceLevel.DEBUG, "saveAdvisorDB wrote a=" + database.toString());
        }
      }

    } catch (Throwable e) {
      trace.log(TraceLevel.DEBUG,
                "Exception in saveAdvisorDB advisorCacheKey=" +
                advisorCacheKey + " " + e.getMessage(), e);
      e.printStackTrace();

      // On failure the file is deleted so that a partly written file is not left in the cache.
      try {
        File cacheitem = new File(advisorCacheKey);
        if (cacheitem.exists()) {
          if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, "Removing advisor " + advisorCacheKey);
          }
          if (!cacheitem.delete()) {
            throw new Exception("Cannot delete advisor " + advisorCacheKey);
          }
        }
      } catch (Throwable ee) {
        trace.log(TraceLevel.WARNING,
                  "Exception removing advisor from " + advisorCacheKey +
                  " msg=" + ee.getMessage(), ee);
        ee.printStackTrace();
      }

    } finally {
      try {
        if (os != null) {
          os.close();
        }
      } catch (Throwable ee) {
        trace.log(TraceLevel.WARNING,
                  "Exception in saveAdvisorDB advisorCacheKey=" +
                  advisorCacheKey + " msg=" + ee.getMessage(), ee);
        ee.printStackTrace();

      }

    }
  }

  /**
   * Rebuilds a TimeFrameDatabase around the serialized root and the caller's slice ids and
   * progress key. Returns null when the file is missing or cannot be read.
   */
  public static synchronized TimeFrameDatabase loadAdvisorDB(String advisorKey,
      Long[] sliceIdArray, String progressKey) {
    // returns a TimeFrameDatabase based on its advisorKey from the cache directory, insofar as the coresponding file exissts.
    // Note that it does not verify the timestamp

    TimeFrameDatabase database = null;

    String advisorCacheKey = getCacheDirFile(advisorKey);
    trace.log(TraceLevel.DEBUG,
              "loadAdvisorDB advisorCacheKey=" + advisorCacheKey);
    ObjectInputStream is = null;
    try {
      Path cacheitem = new Path(advisorCacheKey);
      if (cacheitem.exists()) {
        System.out.println("loadAdvisorDB reading =" + cacheitem.toString());
        is = new ObjectInputStream(new FileInputStream(cacheitem));
        Invocation root = (Invocation) is.readObject();
        ArrayList roots = new ArrayList();
        roots.add(root);
        database = new TimeFrameDatabase();
        database.smartunePerformanceTree = root;
        database._sliceIdArray = sliceIdArray;
        database._progressKey = progressKey;
        // After a successful read the file's modified time is set to now, which marks it as
        // recently used.
        is.close();
        is = null;
        // set the last modified to now
        cacheitem.setLastModified(System.currentTimeMillis());
      }

    } catch (Throwable e) {
      trace.log(TraceLevel.DEBUG,
                "Exception in loadAdvisorDB advisorCacheKey=" +
                advisorCacheKey + " " + e.getMessage(), e);
      e.printStackTrace();

      // The stream is closed before the delete is attempted, and an unreadable file is removed so
      // that it is not read again.
      try {
        if (is != null) {
          is.close();
          is = null;
        }
        File cacheitem = new File(advisorCacheKey);
        if (cacheitem.exists()) {
          if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG, "Removing advisor DB " + advisorCacheKey);
          }
          if (!cacheitem.delete()) {
            throw new Exception("Cannot delete advisor DB " + advisorCacheKey);
          }
        }
      } catch (Throwable ee) {
        trace.log(TraceLevel.WARNING,
                  "Exception removing advisor from DB " + advisorCacheKey +
                  " msg=" + ee.getMessage(), ee);
        ee.printStackTrace();
      }

      // The error is not rethrown; the caller gets null
      return null;

    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Throwable ee) {
        trace.log(TraceLevel.WARNING,
                  "Exception in loadAdvisorDB advisorCacheKey=" +
                  advisorCacheKey + " msg=" + ee.getMessage(), ee);
        ee.printStackTrace();
      }
    }
    return database;
  }

  /**
   * The invocation part is empty, so slices 5..9 with factory "f" give the key "5-9.f.".
   */
  public static String getFactoryDataKey(Long[] slice, String factory) {
    return makeKey(slice, factory, "");
  }

  /**
   * Returns the cached map itself, or null when none is cached or the weak entry has been
   * collected.
   */
  public static HashMap getFactoryDataMap(Long[] slice, String factory) {
    HashMap factoryMap = null;
    try {
      String key = getFactoryDataKey(slice, factory);
      trace.log(TraceLevel.DEBUG, "getFactoryDataMap key=" + key);
      synchronized (lock) {
        factoryMap = (HashMap) factoryDataCache.get(key);
      }
    } catch (Exception e) {
      trace.log(TraceLevel.WARNING,
                "getFactoryDataMap unexpected exception " + e.getMessage(), e);

    }
    return factoryMap;
  }

  public static void setFactoryDataMap(HashMap map, Long[] slice,
                                       String factory) {
    try {
      String key = getFactoryDataKey(slice, factory);
      trace.log(TraceLevel.DEBUG, "setFactoryDataMap key=" + key);
      synchronized (lock) {
        // Passing a null map removes any cached map for the key.
        if (map == null) {
          factoryDataCache.remove(key);
        } else {
          factoryDataCache.put(key, map);
        }
      }
    } catch (Exception e) {
      trace.log(TraceLevel.DEBUG,
                "setFactoryDataMap unexpected exception " + e.getMessage(), e);

    }
  }

  /**
   * Returned without the lock, unlike get/setFactoryDataMap.
   */
  public static WeakHashMap getFactoryDataCache() {
    return factoryDataCache;
  }

  private static String makeKey(String slice, String type,
                                String invocationid) {
    // No range folding: slice "7", type "HTTP" and a null invocation give "7.HTTP.null".
    return new String(slice + "." + type + "." + invocationid);
  }

  /**
   * Only the first and last ids are used, so [5,6,9] and [5,9] share a key. Slices [5,6,9], type
   * "EJB" and invocation "42" give "5-9.EJB.42"; a null or empty array gives "none.EJB.42".
   */
  public static String makeKey(Long[] slice, String type, String invocationid) {

    // Key is built from slice, type and invocationid.
    // If slice is null or empty the time frame is "none", otherwise it is the first and last slice ids.

    String timeFrame = "none";
    if (slice != null && slice.length > 0) {
      timeFrame =
          new StringBuffer().append(slice[0].toString()).append("-").append(
              slice[slice.length - 1].toString()).toString();

    }
    return
        new StringBuffer().append(timeFrame).append(".").append(type).append(".").
        append(invocationid).toString();

  }

  /**
   * Appends ".ser" to the key inside the cache directory, so the key must be usable as a file
   * name.
   */
  public static String getCacheDirFile(String key) {
    return
        new StringBuffer().append(getCacheDir()).append(File.separator).append(
            key).append(".ser").toString();

  }

  /**
   * Recomputes the same path as ADVISOR_CACHE_DIR_PATH from the home property.
   */
  public static String getCacheDir() {
    return
        new StringBuffer().append(indepthJ2eeHomeProperty).append(File.separator)
        .append("cache").append(File.separator).append("smartune").toString();

  }

  /**
   * Writes the map as Java source for a class named from the key. For key "5-9.f." the name
   * becomes "_5_9_f_", and the class is "_5_9_f__ser".
   */
  public static void saveFactoryDataAsJava(HashMap map, String key) throws
      Exception {

    if (key == null) {
      throw new Exception("saveFactoryDataAsJava Unexpected null key");
    }

    if (map == null) {
      throw new Exception("saveFactoryDataAsJava Unexpected null map for key" +
                          key);
    }

    // Cant have '.' or '-' in java class name
    String originalKey = new String(key);
    // Dots and dashes are replaced and an underscore is prefixed because a class name cannot
    // contain them or start with a digit.
    key = ("_" + key).replace('.', '_').replace('-', '_');
    System.out.println("saveFactoryDataAsJava for key=" + key +
                       " map size()=" + map.size());

    // Every '.' in the whole path becomes '_', including the one in ".ser", so the file ends in
    // "_ser.java" and matches the generated class name. Dots in the directory part change too.
    Path cacheitemjava = new Path(getCacheDirFile(key).replace('.', '_') +
                                  ".java");
    FileWriter out_file = new FileWriter(cacheitemjava);
    printMap(map, out_file, key, originalKey);
    out_file.close();
  }


  /**
   * Console and trace output only; no file is written.
   */
  public static void printMap(HashMap map) throws Exception {
    printMap(map, null, null, null);
  }


  /**
   * Prints the map and, if out_file is given, writes it as a java class.
   * @param map
   */
  public static void printMap(HashMap map, FileWriter out_file, String classname,
                              String originalKey) throws Exception {
    // Keys are cast to String. Double values and ArrayList entries are written as map.put calls,
    // and any other value is written as a String built from its toString.
    if (map == null) {
      System.out.println("printMap map==null");
      return;
    }

    System.out.println("printMap");
    System.out.println("printMap BEGIN ********************************************************************");
    System.out.println("printMap size = " + map.size());

    if (out_file != null) {

      // Emits a class header with a map field, getCacheKey returning the unmangled key, getMap,
      // and the start of a constructor that the loop fills and the end of the method closes.
      out_file.write(
          "package com.sydalia.javaperf.advisor;\n\nimport com.sydalia.javaperf.trace.Trace;\nimport com.sydalia.javaperf.trace.TraceLevel;\nimport com.sydalia.javaperf.lib.aggregator.*;\nimport java.io.*;\nimport java.util.*;\n\npublic class " +
          classname +
          "_ser {\n" +
          "\tHashMap map = new HashMap();\n" +
          "\tpublic String getCacheKey() {\n" +
          "\t\treturn \"" + originalKey + "\";\n" +
          "\t}\n" +
          "\tpublic HashMap getMap() {\n" +
          "\t\treturn map;\n" +
          "\t}\n" +

          "\tpublic " + classname + "_ser() {\n");
    }

// convert map to a list

    ArrayList mapAL = new ArrayList(map.keySet());
    Iterator it = mapAL.iterator();

    while (it.hasNext()) {
      String key = (String) it.next();
      Object analyzeDataObj = map.get(key);
      if (analyzeDataObj instanceof Double) {
        Double analyzeDataValue = (Double) analyzeDataObj;
        trace.log(TraceLevel.DEBUG,
                  "printMap key = " + key + " value=" + analyzeDataValue);
        if (out_file != null) {
          out_file.write("\t\tmap.put(\"" + key + "\", new Double(\"" +
                         analyzeDataValue + "\") );\n");
        }
      } else if (analyzeDataObj instanceof ArrayList) {
        // An ArrayList becomes a local variable named after the key, so such keys must be valid
        // Java identifiers in the generated source.
        ArrayList analyzeDataList = (ArrayList) analyzeDataObj;
        String data = "Size=" + analyzeDataList.size();
        if (out_file != null) {
          out_file.write("\t\tArrayList " + key + " = new ArrayList();\n");
        }

        Iterator itAl = analyzeDataList.iterator();
        while (itAl.hasNext()) {
          Object analyzeDataListObj = itAl.next();
          if (analyzeDataListObj instanceof Double) {
            Double analyzeDataValue = (Double) analyzeDataListObj;
            data += ", " + analyzeDataValue;
            if (out_file != null) {
              out_file.write("\t\t\t" + key + ".add ( new Double(\"" +
                             analyzeDataValue + "\") );\n");
            }
          } else {
            data += ", " + analyzeDataListObj.toString();
            if (out_file != null) {
              out_file.write("\t\t\t" + key + ".add ( new String(\"" +
                             analyzeDataListObj.toString() + "\") );\n");
            }
          }
        }

        trace.log(TraceLevel.DEBUG,
                  "printMap key = " + key + " values=" + data);
        if (out_file != null) {
          out_file.write("\t\tmap.put(\"" + key + "\", " + key + " );\n");
        }
      } else {
        trace.log(TraceLevel.DEBUG,
                  "printMap key = " + key + " value=" + analyzeDataObj.toString());
        if (out_file != null) {
          out_file.write("\t\tmap.put(\"" + key + "\", new String(\"" +
                         analyzeDataObj.toString() + "\") );\n");
        }
      }
    }

    System.out.println(
        "printMap END   ********************************************************************");
    System.out.println("printMap");
    // Closes the constructor and the class opened in the header.
    if (out_file != null) {
      out_file.write("\t}\n");
      out_file.write("}\n");
    }
  }

  /**
   * This method removes all entries in the advisor disk cache
   */
  public static void clearAdvisorDiskCache() {
    // Deletes the files directly in the cache directory; a failed delete is logged, and the
    // remaining files are still processed.
    File advisorDiskCacheDir = new File(ADVISOR_CACHE_DIR_PATH);
    if (advisorDiskCacheDir.exists() && advisorDiskCacheDir.isDirectory()) {
      File files[] = advisorDiskCacheDir.listFiles();
      for (int counter = 0; counter < files.length; counter++) {
        if (!files[counter].delete()) {
          trace.log(TraceLevel.WARNING,
                    "Could not delete " + files[counter].getName() +
                    " from advisor cache");
        }
      }
    }
  }

  // App Server Metrics Code
  public static HashMap cacheAppServerMetricsRulesParamsMap = new HashMap();

  /**
   * Forces the next getAppServerMetricsRulesParamsMap call to rebuild each vendor's map from the
   * rules.
   */
  public static void clearAppServerMetricsRulesParamsMapCache() {
    cacheAppServerMetricsRulesParamsMap.clear();
  }

  /**
   * Reads the rules under the advisor configurator read lock; the result is cached per vendor
   *
   * @param vendor
   * @return parameter id -> statistic name used by this vendor's rules
   */
  public static HashMap getAppServerMetricsRulesParamsMap(String vendor) {

    // A cached map for the vendor is returned at once, so the rules are scanned at most once per
    // vendor until the cache is cleared.
    HashMap factoryStatsToRetrieve = (HashMap)
                                     cacheAppServerMetricsRulesParamsMap.get(
        vendor);
    if (factoryStatsToRetrieve != null) {
      return factoryStatsToRetrieve;
    } else {
      factoryStatsToRetrieve = new HashMap();
    }

    try {

      // used to map param name to param ID
      HashMap nameIdMap = Database.getAllAppServerMetricsParamsByVendor(vendor);

      // now read the rules and get the params
      getAdvisorConfigurator().readLock();

      // Rules are read while the configurator read lock is held, and the finally block below
      // releases it on every exit path.
      Collection rules = getAdvisorConfigurator().getRules();
      if (rules == null) {
        trace.log(TraceLevel.DEBUG,
                  "getAppServerMetricsRulesParamsMap rules = null ");
        // An early return here skips the caching below, so the scan is repeated on the next call.
        return factoryStatsToRetrieve;
      } else {
        trace.log(TraceLevel.DEBUG, "getAppServerMetricsRulesParamsMap size = " +
                  rules.size());
      }

      Iterator ruleIter = rules.iterator();
      while (ruleIter.hasNext()) {
        IRule rule = (IRule) ruleIter.next();
        String category = rule.getCategory();
        String classname = rule.getClassName();
        String ruleVendor = rule.getVendor();

        // A rule qualifies when enabled, its class name ends with FactoryBasedGenericRule, and its
        // vendor is blank or a prefix of the requested vendor. For example, rule vendor "abc"
        // matches vendor "abc-5".
        if (rule != null && rule.getEnabled() &&
            classname != null &&
            classname.endsWith("FactoryBasedGenericRule") && (
                ruleVendor == null || ruleVendor.length() == 0 ||
                vendor.startsWith(ruleVendor))) {

          if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG,
                      "getAppServerMetricsRulesParamsMap loading data for rule vendor=" +
                      ruleVendor + " name=" + classname + " category=" + category);
          }
          // The criteria map comes from the rule's own beforeFirstInvocation; a rule that returns
          // null is skipped.
          Map criteriaMap = (Map) rule.beforeFirstInvocation();
          if (criteriaMap == null) {
            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
              trace.log(TraceLevel.DEBUG,
                        "getAppServerMetricsRulesParamsMap rule.getCriteriaMap() = null for " +
                        category + ", continuing");
            }
            continue; // try another rule
          }
          // Early stop filter
          String factoryName = getRuleDataValue(criteriaMap,
              "DATA_FACTORY_NAME");
          // Only rules whose DATA_FACTORY_NAME equals the app server metrics factory contribute
          // parameters.
          if (!"app_server_metrics_factory_name".equals(factoryName)) {
            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
              trace.log(TraceLevel.DEBUG,
                        "getAppServerMetricsRulesParamsMap skipping rule " +
                        factoryName);
            }
            continue;
          }

          String statisticName = getRuleDataValue(criteriaMap, "STATISTIC_NAME");
          String statisticCapacityName = getRuleDataValue(criteriaMap,
              "STATISTIC_CAPACITY_NAME");
          if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            trace.log(TraceLevel.DEBUG,
                      "getAppServerMetricsRulesParamsMap DATA_FACTORY_NAME=" +
                      factoryName + " STATISTIC_NAME=" +
                      statisticName + " STATISTIC_NAME=" + statisticCapacityName);
          }

          // statisticName
          if (statisticName != null) {
            // Names are turned into numeric parameter ids through the vendor's name-to-id map.
            // Names without an id are skipped, and a name already added just overwrites the same
            // id entry.
            Integer id = (Integer) nameIdMap.get(statisticName);
            if (id != null) {
              factoryStatsToRetrieve.put(id, statisticName);
            } else {
              if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG,
                          "getAppServerMetricsRulesParamsMap statisticName " +
                          statisticName + " has NULL ID ");
              }
            }
          }

          // statisticCapacityName
          if (statisticCapacityName != null) {
            Integer id = (Integer) nameIdMap.get(statisticCapacityName);
            if (id != null) {
              factoryStatsToRetrieve.put(id, statisticCapacityName);
            } else {
              if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG,
                          "getAppServerMetricsRulesParamsMap statisticCapacityName " +
                          statisticCapacityName + " has NULL ID ");
              }
            }
          }

          // list of CHART_STATISTIC_NAMEs
          List chartStatistics = null;
          // CHART_STATISTIC_NAME may list several names, and each one is resolved the same way as
          // the single statistics.
          boolean hasChartStatisticNameEq = criteriaMap.containsKey(
              "CHART_STATISTIC_NAME");
          if (hasChartStatisticNameEq) {
            chartStatistics = (List) criteriaMap.get(
                "CHART_STATISTIC_NAME");
          }
          if (hasChartStatisticNameEq && chartStatistics != null) {
            String chartStatisticName = null;
            Iterator iter = chartStatistics.iterator();
            while (iter.hasNext()) {
              chartStatisticName = (String) iter.next();

              if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                trace.log(TraceLevel.DEBUG,
                          "getAppServerMetricsRulesParamsMap DATA_FACTORY_NAME=" +
                          factoryName + " CHART_STATISTIC_NAME=" +
                          chartStatisticName);
              }
              Integer id = (Integer) nameIdMap.get(chartStatisticName);
              if (id != null) {
                factoryStatsToRetrieve.put(id, chartStatisticName);
              } else {
                if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                  trace.log(TraceLevel.DEBUG,
                            "getAppServerMetricsRulesParamsMap chartStatisticName " +
                            chartStatisticName + " has NULL ID ");
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Exceptions are logged and not rethrown, and the map built so far is still cached and
      // returned below.
      trace.log(TraceLevel.DEBUG,
                "getAppServerMetricsRulesParamsMap from advisor cache", e);
    } finally {
      try {
        getAdvisorConfigurator().readUnlock();
      } catch (Exception ee) {
        trace.log(TraceLevel.WARNING, "getAppServerMetricsRulesParamsMap readUnlock ", ee);
      }
    }

    // Reached after a caught exception as well, so a partly filled map can be cached for the
    // vendor.
    cacheAppServerMetricsRulesParamsMap.put(vendor, factoryStatsToRetrieve);
    return factoryStatsToRetrieve;
  }

  /**
   * Criteria values are lists; only the first element is returned, cast to String. A missing key
   * or an empty list gives null.
   */
  public static String getRuleDataValue(Map criteriaMap, String name) throws
      Exception {
    String value = null;
    // look for expected rule data
    if (criteriaMap.containsKey(name)) {
      List list = (List) criteriaMap.get(name);
      Iterator iter = list.iterator();
      if (iter.hasNext()) {
        Object object = iter.next();
        value = (String) object;
      }
    }
    if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
      trace.log(TraceLevel.DEBUG,
                "getRuleDataValue found name=" + name + " value=" + value);
    }
    return value;
  }
}
