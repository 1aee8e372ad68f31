/*
 * Switches a server's listener between its Java and non-Java form, then waits for the change to
 * take effect. The constructor loads the server record by id. updateToJava first checks the
 * server's ulimit output when its OS type requires it, then sends the install request.
 * rollbackJava sends only the rollback request. Both then poll the listener until its Java flag
 * matches the wanted state, or fail with error 17560 when a configured timeout runs out.
 */
package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.agents.core.analyzer.workers.AnalyzerUlimit;
import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * class for handling java listener installation/uninstallation
 */
public class JavaListener
{

  /**
   * Loaded once in the constructor; every request goes to its full name and port, while error
   * texts use its short name.
   */
  private DbServer m_server;

  /**
   * constructor
   *
   * @param serverId
   * @throws PssInternalException
   */
  public JavaListener(int serverId) throws PssInternalException
  {
    m_server = DbServer.loadById(serverId, true);
  }

  /**
   * install java listener on server
   *
   * @throws PssInternalException
   */
  public void updateToJava() throws PssInternalException
  {
      // Runs before the switch request, so a failing ulimit check stops the install before the
      // listener is asked to change.
      checkUlimit();
      sendRequestToSwitch("in-java-install");
      tryToConnectToServer(true);
  }

  private void checkUlimit() throws PssInternalException {
      if (!this.m_server.getOsType().isUlimitRequired()) {
          return;
      }

      ClientData cd = new ClientData(new EnhancedString("dummy").getInputStream());
      ClientRequestor cr = new ClientRequestor("in-ulimit", m_server.getFullName(), m_server.getPort());
      cd = cr.sendAndReceive(cd);

      InputStream inputStream = cd.getReturnedInputStream();
      EnhancedInputStream eih = new EnhancedInputStream(inputStream);
      String result = eih.loadToString();

      // A null message means the ulimit output was accepted; any other message is thrown inside an
      // InfraException.
      UiMessage message = AnalyzerUlimit.getUlimitError(result);
      if (message == null) {
          return;
      }

      throw new InfraException(message);
  }

  /**
   * remove java listener from server
   * @throws PssInternalException
   */
  public void rollbackJava() throws PssInternalException
  {
    sendRequestToSwitch("in-java-rollback");
    tryToConnectToServer(false);
  }

  /**
   * repetitively try to connect - exiting when connection is made
   * @param requiredJava
   * @throws PssInternalException
   */
  private void tryToConnectToServer(boolean requiredJava) throws PssInternalException
  {
    // The setting is added to currentTimeMillis, so it is in milliseconds; with 60000 the loop
    // makes about 30 checks, one every 2 seconds.
    long untilTime = System.currentTimeMillis() +
              SetupRegistrySettings.getInstance().getSettingInt("convert-listener-script-timeout");
    Throwable error = null;
    while (System.currentTimeMillis() < untilTime)
    {
      // Sleeps before every check, including the first, so the listener gets time to restart after
      // the switch request.
      EnhancedTime.sleep(2000L);
      try
      {
        CommunicationVerifier cv = new CommunicationVerifier();
        cv.verifyListener(m_server.getFullName(), m_server.getPort());
        ListenerIdCheck listenerIdCheck = 
               new ListenerIdCheck(m_server.getFullName(), m_server.getPort());
        boolean isJava = listenerIdCheck.isJava();
        if (isJava == requiredJava)
        {
         return;
        }
      }
      catch (Exception e)
      {
        // Only the latest exception is kept and becomes the cause of the final error; if the last
        // checks reached a listener of the wrong type without throwing, an older exception or null
        // remains.
        error = e;
      }
    }
    // we reached here - we failed
    String operation = "";
    if (requiredJava == true)
    {
      operation = "install";
    }
    else
    {
      operation = "uninstall";
    }
    InfraException e = new InfraException(error, "java listener " + operation +
        " on server (" + m_server.getName() + ") failed, listener did not start");
    e.setErrorNumber(17560);
    e.setParameter("server", m_server.getName());
    throw e;
  }

  /**
   * sends message to old listener to run the script handling install / uninstall
   * @param switchMessageCode
   * @throws PssInternalException
   */
  private void sendRequestToSwitch(String switchMessageCode) throws PssInternalException
  {
    try
    {
      ClientData cd = new ClientData(new ByteArrayInputStream("dummy".getBytes("UTF-8")));
      ClientRequestor cr = new ClientRequestor(switchMessageCode, m_server.getFullName(), m_server.getPort());
      // The separate request timeout bounds the send itself, which the later polling loop does not
      // cover.
      cr.setTimeout(SetupRegistrySettings.getInstance().getSettingInt("convert-listener-request-timeout"));
      cd = cr.sendAndReceive(cd);

      // drain the returned stream
      InputStream inputStream = cd.getReturnedInputStream();
      EnhancedInputStream eih = new EnhancedInputStream(inputStream);
      eih.copyTo(null);
    }
    catch (Exception e)
    {
      // Only connect failures are fatal here; other errors are logged at fine level because the
      // script can stop the listener while replying, and tryToConnectToServer then decides whether
      // the switch worked.
      if (CommunicationConnectException.isConnectError(e))
      {
        throw new InfraException(e, "cannot connect to server (" + m_server.getFullName() + ")");
      }
      else
      {
        SetupLogger.getLogger().fine("This exception might happen since we stop the listener", e);
      }
    }
  }

}
