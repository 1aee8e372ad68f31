/*
 * A lock that is not reentrant: lock() waits on a private monitor until the flag is clear and then
 * claims it. release() clears the flag and wakes every waiter, so a thread that calls lock() twice
 * without releasing blocks itself.
 */
package com.sydalia.shared.util.locking;

public class SynchronizedAction
{
  private Object m_monitor = new Object();
  private boolean m_locked = false;

  public SynchronizedAction()
  {
    ;
  }

  public void lock()
  {
    synchronized (m_monitor)
    {
      while (m_locked)
      {
        try
        {
          m_monitor.wait();
        }
        catch (Exception e)
        {
        }
      }
      m_locked = true;
    }
  }

  public void release()
  {
    synchronized (m_monitor)
    {
      m_locked = false;
      m_monitor.notifyAll();
    }
  }
}
