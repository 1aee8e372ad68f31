package com.sydalia.oracle.tuner.explain.util;

/**
 * This class will manage the Explain Mechenism time out
 * 
 * 
 *
 */
public class ExplainTimer extends Thread
{
  /**
   * The timer counts elapsed time in steps of samplingRate milliseconds; with a 1000 ms rate and a
   * 30000 ms timeout it fires after about 30 ticks.
   */
  private int m_samplingRate;
  private int m_timeout;
  private int m_elapsedTime;
  private Thread m_thread;

  public ExplainTimer(int timeout, int samplingRate, Thread t)
  {
    super();
    m_timeout = timeout;
    m_samplingRate = samplingRate;
    m_thread = t;
    reset();
  }

  /**
   * Reset the timer
   *
   */
  public synchronized void reset()
  {
    // Resetting restarts the countdown; the watched work is expected to call it to show progress.
    m_elapsedTime = 0;
  }

  /**
   * Running the timer
   */
  @Override
  public void run()
  {
    while(true)
    {
      try
      {      
        // An interrupt skips the tick, so elapsed time does not grow while this thread is being
        // interrupted.
        sleep(m_samplingRate);
      }
      catch (InterruptedException ie)
      {
        // Ignore any interrupted exception
        continue;
      }
      
      synchronized(this)
      {  
        m_elapsedTime += m_samplingRate;
        if (m_elapsedTime >= m_timeout)
          timeout();
      }
    }
  }

  /**
   * When the timout is reached, interrupt the watched thread and stop the current
   * thread with a RuntimeException wrapping an explain exception
   */
  public void timeout()
  {
    m_thread.interrupt();    
    // currentThread() here is the timer thread, so the timer ends itself with a RuntimeException
    // around an ExplainException after interrupting the watched thread.
    // JDK 17 has no Thread.stop(Throwable); throwing ends the current thread the same way.
    throw new RuntimeException(new ExplainException("TIMEOUT for thread -> " + Thread.currentThread()));
  }
 
}
