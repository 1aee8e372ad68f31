package com.sydalia.shared.util.locking;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * a command run on its own thread that reports its exceptions
 * 
 */
public abstract class ThreadTimedCommand implements Runnable
{
  /**
   * Key set on the thrown InfraException so callers can tell a timeout from a failure of the work
   * itself.
   */
  public static final String TIMEOUT_ERROR = ThreadTimedCommand.class.getSimpleName() + "_TIMEOUT";

  private Throwable m_error;
  /**
   * Written by the worker thread and read by the waiter without a lock or volatile; the wait and
   * notify blocks are what publish it.
   */
  private boolean m_completed;
  private long m_startTime;

  protected abstract void performTimedWork() throws Exception;

  protected abstract long getTimeout() throws PssInternalException;

  public void start(String threadName)
  {
    Thread thread = new Thread(this, threadName);
    // Daemon, so a command still running after its timeout does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
    // Recorded after thread.start, so a very fast command can finish before the timer begins; the
    // timeout counts from this point.
    m_startTime = System.currentTimeMillis();
  }

  @Override
  public void run()
  {
    try
    {
      performTimedWork();
    }
    catch (Throwable e)
    {
      // Catches every Throwable so the waiter is always notified and gets the failure reported
      // instead of waiting out the timeout.
      m_error = e;
    }
    // mark I'm done
    m_completed = true;
    synchronized (this)
    {
      notifyAll();
    }
  }

  /**
   * waits until the command completes or its timeout passes.
   * @throws PssInternalException on timeout or when the command failed
   */
  public void waitUntilCompleteOrTimeout() throws PssInternalException
  {
    while (!m_completed)
    {
      long passed = System.currentTimeMillis() - m_startTime;
      // Read on every pass, so a subclass may change the timeout while the command runs.
      long timeout = getTimeout();
      if (passed > timeout)
      {
        // The worker thread is left running after a timeout; only the waiter gives up.
        InfraException e = new InfraException(null, "timeout " + timeout + " passed");
        e.setInternalData(TIMEOUT_ERROR, true);//marks the error as a timeout
        throw e;
      }
      // The 10 second cap rechecks the timeout, so a timeout is noticed up to about 10 s late, and
      // a notify sent before the wait begins is not lost for longer than that.
      synchronized (this)
      {
        try
        {
          // sleep for 10 seconds or until we are awakened
          wait(10 * 1000);
        }
        catch (InterruptedException e)
        {
        }
      }
    }
    // if not null then error on thread.
    if (m_error != null)
    {
      // Wraps the worker's Throwable as the cause, so the original stack is kept.
      throw new InfraException(m_error, "command had failed");
    }
  }
}
