/*
 * Picks the first matching grouping rule for a text's hash within one of three grouping types,
 * keeps an LRU cache per type that is backed by a text file, and can also time lookups with and
 * without that cache. setCacheFileLocation builds the three caches and the instrumentation file,
 * and it must run before any lookup or cache call, since CACHES stays null until then.
 * getGroupingRule chooses the cached or uncached path from the useCache flag. A daemon thread
 * wakes hourly to resize or persist the caches, reread both flags from the registry and rewrite
 * the instrumentation report.
 */
package com.sydalia.insight.shared.stc;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** This is a util class that calculates a Grouping Rule implementation for a given text.
 *
 * It holds three caches, one for each grouping type (Title, Page, URL). Each cache holds a textHash -> GroupingRule map internally.
 * A cache can be emptied by calling the clearCache(groupingType) method.
 */
public final class GroupingCalculator
{
  // Indices of the grouping types
  private static final int NONE_INDEX = -1;
  /**
   * These indices address CACHES, INSTRUMENTORS and GROUPING_TYPE_NAMES, so a grouping type passed
   * to the public methods must be 0, 1 or 2; NONE_INDEX (-1) would go out of bounds there.
   */
  private static final int TITLE_INDEX = 0;
  private static final int PAGE_INDEX = 1;
  private static final int URL_INDEX = 2;
  private static final String [] GROUPING_TYPE_NAMES = {"TITLE", "PAGE", "URL"};

  /**
   * These boxed types are handed out to callers, and their int values are the array indices above.
   */
  public static final Integer GROUPING_TYPE_NONE = new Integer(NONE_INDEX);
  public static final Integer GROUPING_TYPE_TITLE = new Integer(TITLE_INDEX);
  public static final Integer GROUPING_TYPE_PAGE = new Integer(PAGE_INDEX);
  public static final Integer GROUPING_TYPE_URL = new Integer(URL_INDEX);



  /**
   * This holds one cache per type, at the same index as its name; each slot is null until
   * setCacheFileLocation fills it.
   */
  private static final Cache [] CACHES = new Cache[3];
  /**
   * An instrumentor is created lazily on the first lookup of its type made while instrumentCache
   * is true, so a type never looked up stays null and has no section in the report.
   */
  private static final CacheInstrumentor[] INSTRUMENTORS = new CacheInstrumentor[3];
  private static File cacheFileLocation;
  private static File cacheInstrumentationFile;
  private static SmartlinkLoggerInterface logger;

  /**
   * Both flags start true and are refreshed from the registry only at the end of each hourly
   * cycle, so the first hour always uses the defaults.
   */
  private static boolean useCache = true;
  private static boolean instrumentCache = true;


  /**
   * Starts one background thread when the class loads; it runs for the life of the JVM and, as a
   * daemon, does not keep the JVM alive.
   */
  static
  {
    Thread t = new Thread(new Runnable()
    {

      public void run()
      {
        // An interrupted sleep is swallowed, so an interrupt only cuts the current wait short and
        // the loop carries on.
        while(true)
        {
          try
          {
            Thread.sleep(3600000); // one hour
          }
          catch(InterruptedException ie)
          {
          }
          // cacheSizeWasChanged also stores the new capacity; when it differs, resizing persists
          // and reloads each non-empty cache, so the plain persist is skipped for that hour.
          if(Cache.cacheSizeWasChanged())
          {
            resizeCaches();
          }
          else
          {
            persistCaches();
          }
          try
          {
            // A registry read failure falls back to true instead of keeping the last value read.
            useCache = QuickRegistry.getValueBoolean("/registry/products/insight/focalpoint/stc/use-grouping-cache");
          }
          catch(PssInternalException pssie)
          {
            if(logger != null)
            {
              logger.logWarning("3010464", "Failed to read <use-grouping-cache> from registry. Will use default of 'true'.");
            }
            useCache = true;
          }

          try
          {
            instrumentCache = QuickRegistry.getValueBoolean("/registry/products/insight/focalpoint/stc/instrument-grouping-cache");
          }
          catch(PssInternalException pssie)
          {
            if(logger != null)
            {
              logger.logWarning("3010465", "Failed to read <instrument-grouping-cache> from registry. Will use default of 'true'.");
            }
            instrumentCache = true;
          }

          if(instrumentCache)
          {
            // Runs only while instrumentation is on, so the report file keeps its last content
            // when it is switched off.
            updateInstrumentationFile();
          }
        }
      }
    }, "SL-grouping-instrumentation-thread");
    // Minimum priority keeps the hourly persist and report work from competing with lookup
    // threads.
    t.setDaemon(true);
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
  }

  /** Private default constructor to avoid instances of this class. */
  private GroupingCalculator()
  {
    // Thrown even via reflection, so no instance can ever exist.
    throw new AssertionError();
  }

  /** Returns a Grouping Rule implementation for a given text, or GroupingRule.NOT_FOUND if not found.
   * @param aGroupingType - one of the static grouping types offered by this class.
   * @param aText The text to calculate rule for.
   * @param aHash The hash of the text to calculate rule for.
   * @param aListOfRules a List of GroupingRules to run the text against.
   * @return a GroupingRule if one matches the input, or NOT_FOUND if no match occurred.
   */
  public static GroupingRule getGroupingRule(int aGroupingType, String aText, String aHash, List aListOfRules)
  {
    // When instrumentation is off no instrumentor is passed on, and the timing calls below are
    // skipped.
    CacheInstrumentor instrumentor = (instrumentCache) ? INSTRUMENTORS[aGroupingType]: null;
    if(instrumentCache && instrumentor == null)
    {
      instrumentor = new CacheInstrumentor();
      INSTRUMENTORS[aGroupingType] = instrumentor;
    }

    if(useCache)
    {
      if(instrumentCache)
      {
        // Both paths run on every call while instrumenting, so both report columns get data; only
        // the path selected by useCache supplies the returned rule.
        getWithoutCache(aText, aListOfRules, instrumentor); //purely for instrumentation purposes
      }
      return getFromCache(aGroupingType, aText, aHash, aListOfRules, instrumentor);
    }
    else
    {
      if(instrumentCache)
      {
        // This lookup still fills the cache even though caching is off, because getFromCache
        // stores every result it computes.
        getFromCache(aGroupingType, aText, aHash, aListOfRules, instrumentor); //purely for instrumentation purposes
      }
      return getWithoutCache(aText, aListOfRules, instrumentor);
    }
  }

  /**
   * The cache is keyed by aHash alone, so two texts with the same hash share one cached rule. A
   * miss scans aListOfRules in order and caches the first match, or NOT_FOUND, under that hash.
   */
  private static GroupingRule getFromCache(int aGroupingType, String aText, String aHash, List aListOfRules, CacheInstrumentor anInstrumentor)
  {
    long startTime = System.currentTimeMillis();

    Cache cache = CACHES[aGroupingType];
    Object rule = cache.get(aHash); // returns null if there's no rule for this text, and the rule if found. maybe GroupingRule.NOT_FOUND as well.

    if(rule != null) // cache hit here. we put here a GroupingRule no matter what was found, even if GroupingRule.NOT_FOUND
    {
      if(anInstrumentor != null)
      {
        anInstrumentor.addWithCacheHitInstrumentation(startTime);
      }
      return (GroupingRule)rule;
    }

    // If rule is null we never even calculated this text before. so we calculate and cache the result.

    for(Iterator iterator = aListOfRules.iterator(); iterator.hasNext();)
    {
      GroupingRule groupingRule = (GroupingRule)iterator.next();
      if(groupingRule.matches(aText))
      {
        cache.put(aHash, groupingRule);
        if(anInstrumentor != null)
        {
          anInstrumentor.addWithCachePutInstrumentation(startTime);
        }
        return groupingRule;
      }
    }
    // Caching NOT_FOUND too means a text that matches nothing is not rescanned; a later change to
    // the rule list is not seen until clearCache runs.
    cache.put(aHash, GroupingRule.NOT_FOUND);

    if(anInstrumentor != null)
    {
      anInstrumentor.addWithCacheMissInstrumentation(startTime);
    }
    return GroupingRule.NOT_FOUND;
  }

  /**
   * Scans the rules in list order and returns the first one whose matches accepts the text; for
   * example, with rules [r1, r2] where both match, r1 is returned.
   */
  private static GroupingRule getWithoutCache(String aText, List aListOfRules, CacheInstrumentor anInstrumentor)
  {
    long startTime = System.currentTimeMillis();
    for(Iterator iterator = aListOfRules.iterator(); iterator.hasNext();)
    {
      GroupingRule groupingRule = (GroupingRule)iterator.next();
      if(groupingRule.matches(aText))
      {
        if(anInstrumentor != null)
        {
          anInstrumentor.addNoCacheHitInstrumentation(startTime);
        }
        return groupingRule;
      }
    }

    if(anInstrumentor != null)
    {
      anInstrumentor.addNoCacheMissInstrumentation(startTime);
    }
    return GroupingRule.NOT_FOUND;
  }


  /** Purge the cache for the given grouping type. */
  public static void clearCache(int aGroupingType)
  {
    // Fails with a NullPointerException if setCacheFileLocation has not filled the slot yet.
    Cache cache = CACHES[aGroupingType];
    if(!cache.isEmpty())
    {
      cache.clear();
    }
  }

  /**
   * Empty caches are skipped, so a cleared cache's backup file keeps its old content until the
   * cache holds entries again.
   */
  public static void persistCaches()
  {
    for(int i=0; i<CACHES.length; i++)
    {
      Cache cache = CACHES[i];
      if(!cache.isEmpty())
      {
        cache.persist();
      }
    }
  }

  /**
   * Each non-empty cache is written out and rebuilt at the shared static capacity; empty caches
   * are skipped and simply pick up the new capacity on their next eviction check.
   */
  private static void resizeCaches()
  {
    for(int i=0; i<CACHES.length; i++)
    {
      Cache cache = CACHES[i];
      if(!cache.isEmpty())
      {
        cache.updateCacheSize();
      }
    }
  }

  /** This call must be the first call on this class */
  static void setCacheFileLocation(File aFile)
  {
    // The directory is created here because both the backup files and the report file below live
    // in it.
    cacheFileLocation = aFile;
    cacheFileLocation.mkdirs();
    // Each cache is created only once; a later call with another directory keeps the existing
    // caches and their old backup files but moves the report file.
    if(CACHES[TITLE_INDEX] == null)
    {
      CACHES[TITLE_INDEX] = new Cache(GROUPING_TYPE_NAMES[TITLE_INDEX] + " cache", new File(cacheFileLocation, GROUPING_TYPE_NAMES[TITLE_INDEX] + "-cache-backup.txt"));
    }
    if(CACHES[PAGE_INDEX] == null)
    {
      CACHES[PAGE_INDEX] = new Cache(GROUPING_TYPE_NAMES[PAGE_INDEX] + " cache", new File(cacheFileLocation, GROUPING_TYPE_NAMES[PAGE_INDEX] + "-cache-backup.txt"));
    }
    if(CACHES[URL_INDEX] == null)
    {
      CACHES[URL_INDEX] = new Cache(GROUPING_TYPE_NAMES[URL_INDEX] + " cache", new File(cacheFileLocation, GROUPING_TYPE_NAMES[URL_INDEX] + "-cache-backup.txt"));
    }
    // The report file is reset on every call, and its first line, "Created <date>", is later read
    // back by getInstrumentationStartDate.
    cacheInstrumentationFile = new File(cacheFileLocation, "cache-instrumentation.txt");
    try
    {
      cacheInstrumentationFile.createNewFile();
      FileChannel fileChannel = null;
      try
      {
        Date now = new Date();
        fileChannel = new FileOutputStream(cacheInstrumentationFile).getChannel();
        // Truncating before writing removes any longer old content, since FileOutputStream already
        // empties the file on open.
        fileChannel.truncate(0).write(ByteBuffer.wrap(("Created " + now + "\nUpdated " + now).getBytes()));
      }
      finally
      {
        if(fileChannel != null)
        {
          fileChannel.close();
        }
      }
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  static void setLogger(SmartlinkLoggerInterface aLogger)
  {
    logger = aLogger;
  }

  /**
   * Nothing is written before setCacheFileLocation has run, because the report file is still
   * unknown.
   */
  private static void updateInstrumentationFile()
  {
    if(cacheInstrumentationFile == null)
    {
      return; // this is under the assumption that if the setCacheFileLocation was called we can use the cacheInstrumentationFile as well.
    }

    // Reusing the file's first line keeps the original "Created" date across every hourly rewrite.
    String header = getInstrumentationStartDate() + "\nUpdated " + new Date();
    StringBuffer buffer = new StringBuffer();
    buffer.append(header).append("\n\n");

    for(int i=0; i < INSTRUMENTORS.length; i++)
    {
      CacheInstrumentor instrumentor = INSTRUMENTORS[i];
      if(instrumentor == null)
      {
        continue;
      }

      // Each section is headed by the cache summary and underlined with as many dashes as that
      // summary has characters.
      String cacheString = CACHES[i].toString();
      buffer.append(cacheString).append("\n");

      for(int j = 0; j<cacheString.length(); j++)
      {
        buffer.append("-");
      }
      buffer.append(instrumentor.getInstrumentation());
      buffer.append("\n\n");
    }

    writeInstrumentation(buffer.toString());
  }


  /**
   * Returns null if the file is empty or unreadable; the header then begins with the text "null".
   */
  private static String getInstrumentationStartDate()
  {
    String startDate = null;
    try
    {
      BufferedReader in = null;
      try
      {
        in = new BufferedReader(new FileReader(cacheInstrumentationFile));
        startDate = in.readLine();
      }
      finally
      {
        if(in != null)
        {
          in.close();
        }
      }
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }

    return startDate;
  }


  /**
   * Replaces the whole report file with aString; an IO failure is printed and the old content may
   * remain.
   */
  private static void writeInstrumentation(String aString)
  {
    try
    {
      FileChannel fileChannel = null;
      try
      {
        fileChannel = new FileOutputStream(cacheInstrumentationFile).getChannel();
        fileChannel.truncate(0).write(ByteBuffer.wrap(aString.getBytes()));
      }
      finally
      {
        if(fileChannel != null){fileChannel.close();}
      }
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  /**
   * Wraps an access-ordered LinkedHashMap that evicts its least recently used entry, plus a backup
   * file written as one "hash => rule" line per entry.
   */
  private static final class Cache
  {
    private static final String DELIMITER = " => ";
    /**
     * This capacity is static, so all three caches share one size read from the registry.
     */
    private static int maxEntries;
    private String name;
    private File backupFile;
    private Map map;
    /**
     * Set only by a load that read at least one line, so it keeps the last nonzero count.
     */
    private int loadedFromFile;


    /**
     * Reads the registry value, falling back to 50000 when the read fails, stores it, and reports
     * whether it differs from the previous value; the first call returns true whenever the value
     * is nonzero.
     */
    static boolean cacheSizeWasChanged()
    {
      int oldSize = maxEntries;
      try
      {
        maxEntries = QuickRegistry.getValueInt("/registry/products/insight/focalpoint/stc/grouping-cache-size");
      }
      catch(PssInternalException pssie)
      {
        if(logger != null)
        {
          logger.logWarning("3010466", "Failed to read <grouping-cache-size> from registry. Will use default of 50000.");
        }
        maxEntries = 50000;
      }
      return (oldSize != maxEntries);
    }

    Cache(String aName, File aBackupFile)
    {
      name = aName;
      backupFile = aBackupFile;
      // Called before the map is built so the capacity given to InternalCache is already current.
      cacheSizeWasChanged();
      // The synchronized wrapper is needed even for reads, because get on an access-ordered map
      // reorders its entries.
      map = Collections.synchronizedMap(new InternalCache());
      if(backupFile.exists())
      {
        load();
      }
    }

    /**
     * Persisting first and then reloading into a map built at the new capacity carries entries
     * over; when shrinking, the lines read last are the ones kept.
     */
    void updateCacheSize()
    {
      persist();
      map = Collections.synchronizedMap(new InternalCache());
      load();
    }

    Object get(String aKey)
    {
      return map.get(aKey);
    }

    void put(String aKey, GroupingRule aValue)
    {
      map.put(aKey, aValue);
    }

    void clear()
    {
      if(logger != null)
      {
        logger.logConfig("The grouping cache is being cleared: " + this + ". The backup file will be emptied on the next write to the file.");
      }
      // Only memory is emptied here; the backup file changes only when the cache is next
      // persisted.
      map.clear();
    }

    boolean isEmpty()
    {
      return map.isEmpty();
    }

    /**
     * Lines are applied in file order through put, so a file longer than the capacity leaves only
     * its last maxEntries lines in the map.
     */
    private void load()
    {
      BufferedReader in = null;
      int numOfMappings = 0;
      try
      {
        in = new BufferedReader(new FileReader(backupFile));
        String line;
        while((line = in.readLine()) != null)
        {
          // The delimiter has no regex metacharacters, so split matches it literally; a line
          // without it has no s[1] and ends the load.
          String [] s = line.split(DELIMITER);
          map.put(s[0], GroupingRule.parseGroupingRule(s[1]));
          numOfMappings++;
        }
      }
      catch(Exception e)
      {
        // On any failure the backup file is deleted, but the entries read before the bad line stay
        // in the map.
        backupFile.delete();
        if(logger != null)
        {
          logger.logWarning("6552004", 
              "An error occurred while loading the grouping cache", new String[]{backupFile.getAbsolutePath()}, e);
        }
      }
      finally
      {
        if(in != null)
        {
          try
          {
            in.close();
          }
          catch(IOException ioe)
          {
            if(logger != null)
            {
              logger.logWarning("6552006", 
                  "An error occurred while closing the backup file", new String[]{backupFile.getAbsolutePath()}, ioe);
            }
          }
        }
      }

      if(numOfMappings > 0)
      {
        loadedFromFile = numOfMappings;
        if(logger != null)
        {
          logger.logConfig(numOfMappings + " mappings were loaded from the grouping cache backup file " + backupFile.getAbsolutePath());
        }
      }
    }

    /**
     * FileWriter truncates the backup file, so the file ends up holding exactly the copied
     * entries.
     */
    private void persist()
    {
      if(logger != null)
      {
        logger.logConfig("Persisting " + map.size() + " mappings to " + backupFile.getAbsolutePath());
      }
      Writer out = null;
      try
      {
        out = new BufferedWriter(new FileWriter(backupFile));
        Set entries = map.entrySet();
        Set copyOfEntries = new HashSet(entries.size());
        // Iterating a synchronized map's entry set requires holding its lock, so the entries are
        // copied under the lock and written out afterwards to keep lookups blocked only briefly.
        synchronized(map)
        {
          copyOfEntries.addAll(entries);
        }
        for(Iterator iterator = copyOfEntries.iterator(); iterator.hasNext();)
        {
          Map.Entry entry = (Map.Entry)iterator.next();
          // Each rule is written with its toString, which load reads back through
          // GroupingRule.parseGroupingRule.
          out.write(entry.getKey() + DELIMITER + entry.getValue() + "\n");
        }
        if(logger != null)
        {
          logger.logConfig("Cache capacity is " + maxEntries +  ", " + copyOfEntries.size() + " mappings were written to the grouping cache backup file " + backupFile.getAbsolutePath());
        }
      }
      catch(IOException ioe)
      {
        if(logger != null)
        {
          logger.logWarning("6552005", 
              "An error occurred while saving the grouping cache", new String[]{backupFile.getAbsolutePath()}, ioe);
        }
      }
      finally
      {
        if(out != null)
        {
          try
          {
            out.close();
          }
          catch(IOException ioe)
          {
            if(logger != null)
            {
              logger.logWarning("6552006", 
                  "An error occurred while closing the backup file", new String[]{backupFile.getAbsolutePath()}, ioe);
            }
          }
        }
      }
    }

    /**
     * This summary is also the section heading in the report, for example "TITLE cache
     * [capacity=50000, size=120, loaded-size=100]".
     */
    public String toString()
    {
      return name + " [capacity=" + maxEntries + ", size=" + map.size() + ", loaded-size=" + loadedFromFile + "]";
    }



    /**
     * Passing true for access order makes get move an entry to the newest end, so eviction removes
     * the least recently used entry. For example, with capacity 2, putting a and b, reading a and
     * then putting c evicts b.
     */
    private class InternalCache extends LinkedHashMap
    {
      InternalCache()
      {
        // A capacity of maxEntries+1 leaves room for the one extra entry that exists briefly
        // before removeEldestEntry drops it.
        super(maxEntries+1, .75F, true);
      }
      /**
       * Checked after every put, so the size never stays above maxEntries; it reads the current
       * static value, so a changed capacity already applies to existing maps.
       */
      protected boolean removeEldestEntry(Map.Entry eldest)
      {
        return size() > maxEntries;
      }
    }


  }




  /** This instrumentor holds one instrument for the caching, in each grouping type. */
  private static final class CacheInstrumentor
  {
    // counters and accumulated times without the cache:

    private int nCHits;
    /**
     * Times are sums of millisecond durations; fast lookups often add 0.
     */
    private int nCMisses;
    private long nCHitTime;
    private long nCMissTime;
    private long nCTotalTime;

    // counters and accumulated times with the cache:

    private int cHits;
    /**
     * A put counts a lookup that missed the cache and found a matching rule, while a miss counts
     * one that cached NOT_FOUND.
     */
    private int cPuts;
    private int cMisses;
    private long cHitTime;
    private long cPutTime;
    private long cMissTime;
    private long cTotalTime;

    /**
     * Builds seven aligned lines per type, four for the cache column and three for the no-cache
     * column, each showing a count, its share of the total and an average time.
     */
    private StringBuffer getInstrumentation()
    {
      int cTotal =  cHits + cMisses + cPuts;
      int nCTotal =  nCHits + nCMisses;

      // Example: cHits=3, cPuts=1, cMisses=0 gives cTotal 4 and 75%, 25% and 0%.
      String cHitPercent = Integer.toString(Math.round(((float)cHits / cTotal) * 100));
      String cPutPercent = Integer.toString(Math.round(((float)cPuts / cTotal) * 100));
      String cMissPercent = Integer.toString(Math.round(((float)cMisses / cTotal) * 100));
      String nCHitPercent = Integer.toString(Math.round(((float)nCHits / nCTotal) * 100));
      String nCMissPercent = Integer.toString(Math.round(((float)nCMisses / nCTotal) * 100));

      // An average needs at least one call of its kind; otherwise "x.x" is printed instead of
      // dividing by zero.
      String cHitTime = (cHits > 0) ? CollectorUtils.toString((double)this.cHitTime / cHits) : "x.x";
      String cPutTime = (cPuts > 0) ? CollectorUtils.toString((double)this.cPutTime / cPuts) : "x.x";
      String cMissTime = (cMisses > 0) ? CollectorUtils.toString((double)this.cMissTime / cMisses) : "x.x";
      String cTotalTime = (cHits > 0 || cPuts > 0 || cMisses > 0) ? CollectorUtils.toString((double)this.cTotalTime / (cTotal)) : "x.x";

      String nCHitTime = (nCHits > 0) ? CollectorUtils.toString((double)this.nCHitTime / nCHits) : "x.x";
      String nCMissTime = (nCMisses > 0) ? CollectorUtils.toString((double)this.nCMissTime / nCMisses) : "x.x";
      String nCTotalTime = (nCHits > 0 || nCMisses > 0) ? CollectorUtils.toString((double)this.nCTotalTime / (nCTotal)) : "x.x";

      String [] titles = {"Cache", "", "", "", "No cache", "", ""};
      // The longest title, "No cache", has 8 characters, so with a pad of 5 every title becomes 13
      // characters wide.
      padColumn(titles, 5);

      String [] firstColumn = {"hits=" + cHits, "puts=" + cPuts, "misses=" + cMisses, "total=" + cTotal, "hits=" + nCHits, "misses=" + nCMisses, "total=" + nCTotal};
      padColumn(firstColumn, 1);

      String [] secondColumn = {"[" + cHitPercent + "%]", "[" + cPutPercent + "%]", "[" + cMissPercent + "%]", "", "[" + nCHitPercent + "%]", "[" + nCMissPercent + "%]", ""};
      padColumn(secondColumn, 5);

      StringBuffer buffer = new StringBuffer();
      buffer.append("\n").append(titles[0]).append(firstColumn[0]).append(secondColumn[0]).append("avg hit time=").append(cHitTime).append(" ms");
      buffer.append("\n").append(titles[1]).append(firstColumn[1]).append(secondColumn[1]).append("avg put time=").append(cPutTime).append(" ms");
      buffer.append("\n").append(titles[2]).append(firstColumn[2]).append(secondColumn[2]).append("avg miss time=").append(cMissTime).append(" ms");
      buffer.append("\n").append(titles[3]).append(firstColumn[3]).append(secondColumn[3]).append("total avg time=").append(cTotalTime).append(" ms");

      buffer.append("\n");

      buffer.append("\n").append(titles[4]).append(firstColumn[4]).append(secondColumn[4]).append("avg hit time=").append(nCHitTime).append(" ms");
      buffer.append("\n").append(titles[5]).append(firstColumn[5]).append(secondColumn[5]).append("avg miss time=").append(nCMissTime).append(" ms");
      buffer.append("\n").append(titles[6]).append(firstColumn[6]).append(secondColumn[6]).append("total avg time=").append(nCTotalTime).append(" ms");
  
      return buffer;
    }

    /**
     * Pads every string in place to the longest one's length plus aPadSize spaces; for example
     * {"hits=3", "total=12"} with a pad of 1 gives widths of 9 and 9.
     */
    private static void padColumn(String[] aStringArray, int aPadSize)
    {
      int columnLength = 0;
      for(int i=0; i<aStringArray.length; i++)
      {
        String s = aStringArray[i];
        if(columnLength < s.length())
        {
          columnLength = s.length();
        }
      }
      for(int i=0; i<aStringArray.length; i++)
      {
        StringBuffer b = new StringBuffer();
        // The loop runs longest length + pad - own length times, so even the longest entry gets
        // aPadSize spaces.
        for(int j=0; j < aPadSize + columnLength - aStringArray[i].length(); j++)
        {
          b.append(" ");
        }
        aStringArray[i] = aStringArray[i] + b.toString();
      }
    }

    /**
     * The timing helpers take the start time captured by the lookup and add the elapsed
     * milliseconds to both the per-kind sum and the column total.
     */
    private void addNoCacheHitInstrumentation(long aStartTime)
    {
      nCHits++;
      long dur = System.currentTimeMillis() - aStartTime;
      nCHitTime += dur;
      nCTotalTime += dur;
    }


    private void addNoCacheMissInstrumentation(long aStartTime)
    {
      nCMisses++;
      long dur = System.currentTimeMillis() - aStartTime;
      nCMissTime += dur;
      nCTotalTime += dur;
    }

    /**
     * Each cached lookup records exactly one of hit, put or miss, so cTotal counts the cached
     * lookups made.
     */
    private void addWithCacheHitInstrumentation(long aStartTime)
    {
      cHits++;
      long dur = System.currentTimeMillis() - aStartTime;
      cHitTime += dur;
      cTotalTime += dur;
    }

    private void addWithCachePutInstrumentation(long aStartTime)
    {
      cPuts++;
      long dur = System.currentTimeMillis() - aStartTime;
      cPutTime += dur;
      cTotalTime += dur;
    }

    private void addWithCacheMissInstrumentation(long aStartTime)
    {
      cMisses++;
      long dur = System.currentTimeMillis() - aStartTime;
      cMissTime += dur;
      cTotalTime += dur;
    }
    
  }

}
