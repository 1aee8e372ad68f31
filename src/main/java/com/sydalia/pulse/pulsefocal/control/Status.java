/*
 * Tracks a component that is either ok or in error, and promotes an error to fatal once it has
 * lasted errorFatalPeriod. The first-error and first-fatal flags are true only on the update where
 * that transition happened.
 */
package com.sydalia.pulse.pulsefocal.control;

public class Status
{
  protected long m_errorStartTime = 0, m_errorFatalPeriod = 0, m_lastCheckTime = 0;
  protected String m_errorString, m_okString, m_status;
  protected boolean m_firstError = false, m_firstFatal = false, m_fatal = false;

  public Status(String okString, String errorString, long errorFatalPeriod)
  {
    m_okString = okString;
    m_errorString = errorString;
    m_status = okString;
    m_errorFatalPeriod = errorFatalPeriod;
  }

  /**
   * With period 1000: error at 100 sets firstError; error at 600 clears it; error at 1100 (1000
   * elapsed) sets firstFatal; error at 1500 clears firstFatal. An ok status resets all flags. Any
   * other string throws and leaves the state unchanged.
   */
  public synchronized void updateStatus(String status, long time)
  {
    if(status.equals(m_errorString))
    {
      if(m_status.equals(m_okString))// this is a new error
      {
        m_firstError = true;
        m_errorStartTime = time;
      }
      else
      {
        m_firstError = false;
        if((time-m_errorStartTime)>=m_errorFatalPeriod)
        {
          if(!m_fatal)
          {
            m_firstFatal = true;
            m_fatal = true; // turn m_fatal to true
          }
          else
            m_firstFatal = false;
        }
      }
    }
    else if(status.equals(m_okString))
    {
      m_firstFatal = false;
      m_firstError = false;
      m_fatal = false;
    }
    else
      throw new IllegalArgumentException("status string not compatible with okString or error string");

    m_status = status;
    m_lastCheckTime = time;
  }

  public synchronized boolean isFirstError()
  {
    return m_firstError;
  }

  public synchronized boolean isFirstFatal()
  {
    return m_firstFatal;
  }

  public synchronized String getStatus()
  {
    return m_status;
  }
}
