package com.sydalia.shared.util.locking;

import java.io.File;
import java.io.IOException;

/**
 * SafeFile is the safe version of java.io.File object. 
 * its main differences and benefits are:
 * - lock()/unlock() mechanism
 * - equals() and hashCode() refer to the absolute physical file path.
 * - hashCode() of this object is hashCode of the full path of the file.
 * - synchronized versions of methods that can affect the state of the file.
 * @see java.io.File
 *
 */
public class SafeFile extends File
{

  /**
   * Mirrors whether the monitor is held; it is written outside the monitor, so isLocked may
   * briefly disagree with it.
   */
  private boolean m_locked = false;
  /**
   * Each SafeFile owns its monitor, so locks on two instances for the same path are independent;
   * callers share one lock only through LockingEngine.
   */
  private SynchronizedAction m_monitor = new SynchronizedAction();

  /**
   * SafeFile constructor. same as File constructor.
   * @param name
   * @see java.io.File#File(String)
   */
  public SafeFile(String name)
  {
    super(name);
  }

  /**
   * SafeFile constructor. same as File constructor.
   * @param name
   * @see java.io.File#File(String)
   */
  public SafeFile(String name, boolean archiveFileType)
  {
    super(name);
  }

  /**
   * SafeFile constructor. same as File constructor.
   * @param dir
   * @param name
   * @see java.io.File#File(String, String)
   */
  public SafeFile(String dir, String name, boolean archiveFileType)
  {
    super(dir, name);
  }

  /**
   * SafeFile constructor. same as File constructor.
   * @param dir
   * @param f
   * @see java.io.File#File(File, String)
   */
  public SafeFile(SafeFile dir, String f, boolean archiveFileType)
  {
    super(dir, f);
  }

  /**
   * SafeFile constructor. same as File constructor.
   * @param file
   * @see java.io.File#File(File)
   */
  public SafeFile(File file)
  {
    // Copies only the path from the given File.
    super(file.getPath());
  }

  /**
   * Absolute path hash, matching equals, so instances built from different relative forms of one
   * file share a cache entry.
   */
  public int hashCode()
  {
    return getAbsolutePath().hashCode();
  }

  /**
   * the original hashCode of the SafeFile.
   * @return hashcode of the Sync Object 
   */
  public int getOrigHash()
  {
    return m_monitor.hashCode();
  }

  /**
   * Any File with the same absolute path counts as equal; a non-File argument throws
   * ClassCastException.
   */
  public boolean equals(Object that)
  {
    return getAbsolutePath().equals(((File) that).getAbsolutePath());
  }

  /**
   * lock the file for use. wait will be wake up on notifyAll() by 'unlock'.
   */
  public void lock()
  {
    m_monitor.lock();
    m_locked = true;
  }

  /**
   * unlock file from use. wake up (notifiyAll) all threads waiting on 'lock' for this file.
   */
  public void unLock()
  {
    m_monitor.release();
    m_locked = false;
  }

  /**
   * check if this file is in use by method calls by other thread.
   * @return true when locked, false when unlocked. 
   */
  public synchronized boolean isLocked()
  {
    return m_locked;
  }

  public synchronized boolean createNewFile() throws IOException
  {
    return super.createNewFile();
  }

  public synchronized boolean delete()
  {
    return super.delete();
  }

  public synchronized void deleteOnExit()
  {
    super.deleteOnExit();
  }
}
