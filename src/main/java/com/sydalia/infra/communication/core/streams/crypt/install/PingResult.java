/*
 * Holds a ping outcome as three separate flags (success, connect failure, communication failure),
 * which all start false and are only ever set, plus the folder text the server returned on
 * success.
 */
package com.sydalia.infra.communication.core.streams.crypt.install;

/**
 * This class is used by the ping verification.
 */
public class PingResult {

  private boolean m_success = false;
  private boolean m_connectFail = false;
  private boolean m_communicationFail = false;
  private String m_serverFolder;

  public void setSuccess(String folder)
  {
    m_success = true;
    m_serverFolder = folder;
  }

  public void setConnectFailure()
  {
    m_connectFail = true;
  }

  public void setCommunicationFailure()
  {
    m_communicationFail = true;
  }

  public boolean isPingOk()
  {
    return m_success;
  }

  public boolean isConnectFailure()
  {
    return m_connectFail;
  }

  public boolean isCommunicationFaiure()
  {
    return m_communicationFail;
  }

  /**
   * Null unless setSuccess was called.
   */
  public String getFolder()
  {
    return m_serverFolder;
  }

}
