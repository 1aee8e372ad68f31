/*
 * A reusable signal: set() raises a flag and wakes all waiting threads, and waitForSet() blocks
 * until the flag is raised, then lowers it for the next wait.
 */
package com.sydalia.shared.util.locking;

public class MutexObject
{

  private boolean m_isSet = false;

  public MutexObject()
  {
  }

  public void set()
  {
    m_isSet = true;
    synchronized (this)
    {
      notifyAll();
    }
  }

  public boolean isSet()
  {
    return m_isSet;
  }

  public void waitForSet()
  {
    synchronized (this)
    {
      while (!m_isSet)
      {
        try
        {
          wait();
        }
        catch (InterruptedException e)
        {
        }
      }
      m_isSet = false;
    }
  }
}
