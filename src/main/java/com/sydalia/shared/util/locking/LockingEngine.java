package com.sydalia.shared.util.locking;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class (utility) is used to manage SafeFiles objects in safe way.
 */
public class LockingEngine
{

  /**
   * Keys are SafeFile instances in practice, so lookups match by absolute path through
   * SafeFile.equals and hashCode.
   */
  private volatile static Hashtable<File, Value> fileCache = new Hashtable<File, Value>();
  private static long lastupdate = System.currentTimeMillis();
  /**
   * Serves only as the monitor for get(SafeFile); getSafeFile additionally holds the class lock.
   */
  private volatile static LockingEngine le = new LockingEngine();
  /**
   * Used both as the cleanup interval and as each Value's expire duration, measured from its time
   * field.
   */
  private final static long expirationTime = 1800000; // 1800000 ms = 30 minutes

  /**
   * Entries are dropped only when expired and not locked, so a file a thread holds locked keeps
   * its cached SafeFile and its lock state.
   */
  private static synchronized void cleanUp(long now)
  {
    // go through all entries and remove the expired items
    Enumeration<File> e = fileCache.keys();

    while (e.hasMoreElements())
    {
      File keyObj = e.nextElement();

      Value obj = fileCache.get(keyObj);

      if (obj.hasExpired())
      {
        // get exclusive lock for just look if is locked.
        SafeFile sf = (SafeFile) obj.getValue();
        // Holding the SafeFile monitor makes the isLocked check and the removal one step against
        // other synchronized SafeFile calls.
        synchronized (sf)
        {
          if (!sf.isLocked())
          {
            fileCache.remove(keyObj);
          }
        }
      }

    }

  }

  /**
   * Never returns null, so the null branch in getSafeFile is not reached with this loader.
   */
  private static Value load(SafeFile file)
  {
    // if not there, load a Value object and cache it.
    return new Value(file, expirationTime);

  }

  /**
   * <p>
   * get SafeFile object from the cache.
   * </p>
   * 
   * @param filepath
   *          full physical file path.
   * @return SafeFile object.
   * @see #get(SafeFile)
   */
  public static SafeFile get(String filepath)
  {
    // Builds a new SafeFile for the path; if that path is already cached, the cached instance is
    // returned instead, and only that instance carries the shared lock.
    return get(new SafeFile(filepath));
  }

  /**
   * <p>
   * get SafeFile object from the cache.<br/>
   * if this file obj was use, return the cached copy of this file.
   * </p>
   * 
   * @param file
   *          full physical file path.
   * @return SafeFile object.
   * @exception NullPointerException
   *              when file parameter is null.
   * @see #get(String)
   */
  public static SafeFile get(SafeFile file) throws NullPointerException
  {
    if (file == null)
    {
      throw new NullPointerException("File is null");
    }

    SafeFile sf;
    synchronized (le)
    {
      sf = getSafeFile(file);
    }
    return sf;
  }

  /**
   * Returns the same SafeFile instance for equal absolute paths while it stays cached, so every
   * caller locks one shared monitor.
   */
  private static synchronized SafeFile getSafeFile(SafeFile file) throws NullPointerException
  {
    long now = System.currentTimeMillis();
    if (now - lastupdate > expirationTime)
    {
      cleanUp(now);
      // Sets the next cleanup about 60 minutes ahead rather than 30: with now = 0 this stores
      // 1800000, and the check passes only once time exceeds 3600000.
      lastupdate = now + expirationTime;
    }

    // Called from the synchronized block on le, so this runs holding le and then the class lock,
    // always in that order.
    Value value = fileCache.get(file);

    // if not there...
    if (value == null)
    {
      value = load(file);
      // check if cache didn't load and return null
      if (value == null)
      {
        return null;
      }
      fileCache.put(file, value);

      // return def, cached value
      return (SafeFile) value.getValue();
    }
    else if (value.hasExpired())
    {
      // restore timer
      fileCache.put(value.getValue(), new Value(value.getValue(), expirationTime));
      // The old Value holds the same SafeFile, so returning it matches the instance just stored in
      // the new entry.
      return (SafeFile) value.getValue();
    }
    else
    {
      // Touching time resets the idle clock; expiry counts from the last access, not from
      // creation.
      value.time = now;
      return (SafeFile) value.getValue();
    }
  }

  /**
   * cache file holder object.<br/>
   * this object is cached for 30 minutes.
   */
  static class Value
  {
    /**
     * Last access time in ms; hasExpired measures idle time from this value.
     */
    public long time;
    private File value;
    /**
     * A duration in ms despite the name, except when the constructor turns 0 into an absolute
     * time.
     */
    private long expire;

    /**
     * cacheable object constructor. when expire is 0, wil wait 30 minutes as default.
     * 
     * @param value
     *          Object of the SafeFile
     * @param expire
     *          time in ms until the cached object expires.
     */
    Value(File value, long expire)
    {
      this.value = value;
      this.time = System.currentTimeMillis();
      // A 0 argument stores now plus 30 minutes, an absolute time, and hasExpired then compares it
      // to elapsed idle time.
      if (expire == 0)
      {
        this.expire = this.time + expirationTime;
      }
      else
      {
        this.expire = expire;
      }
    }

    /**
     * get cache object
     * 
     * @return SafeFile
     */
    File getValue()
    {
      return value;
    }

    /**
     * check if object has expired.
     * 
     * @return true when expired false if no.
     */
    boolean hasExpired()
    {
      // Expired when idle for longer than expire ms; with expire 1800000, an entry last touched
      // 1800001 ms ago has expired.
      if ((expire != 0) && (((System.currentTimeMillis() - time) > expire)))
      {
        return true;
      }
      return false;
    }
  }

}
