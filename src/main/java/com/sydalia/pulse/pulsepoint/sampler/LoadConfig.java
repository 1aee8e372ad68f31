package com.sydalia.pulse.pulsepoint.sampler;

/**
 * Pairs a load type with a communication timeout in milliseconds.
 */
public class LoadConfig
{
  private String m_loadType;
  /**
   * The 60000 ms default is always overwritten by the only constructor.
   */
  private long timeout = Long.parseLong("60000");// set in ms

  /**
   * Construction will set timeout based on arg
   */
  public LoadConfig(String loadType, long commTimeout)
  {
    m_loadType = loadType;
    timeout = commTimeout;
  }

  public String getLoadType()
  {
    return m_loadType;
  }

  /**
   * Timeout value in ms
   */
  public long getTimeout()
  {
    return timeout;
  }
}
