/*
 * Runs installation steps against one remote server given by host and port: probing the port,
 * pinging, distributing and verifying crypt files, and restarting. Each step builds its own helper
 * (ClientRequestor, ServerCryptDistributer, ConfigFilesUpdater, BasicAgent) from the stored host,
 * port and new-server flag, so nothing is kept open between calls. The new-server flag puts each
 * of those helpers into install mode.
 */
package com.sydalia.infra.communication.core.streams.crypt.install;

import com.sydalia.infra.communication.ba.BasicAgent;
import com.sydalia.infra.security.core.ServerCryptDistributer;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.ConfigFilesUpdater;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;

public class NewServer {

  /**
   * Shared by all instances; here it only logs fine-level details of ping failures.
   */
  static Logger logger = LogService.loadLogger("com.sydalia.shared.communication.streams.crypt.install", null, "IN", "INBA", null, null, false, null);

  private String m_serverFullName;
  private int m_serverPort;
  private boolean m_newServerMode;
  private String m_encryptionFolder;

  public NewServer(String serverAlias,String serverFullName, int port, boolean newServer, String encryptionFolder)
  {
    m_serverFullName = serverFullName;
    m_serverPort = port;
    m_newServerMode = newServer;
    m_encryptionFolder = encryptionFolder;
  }

  /**
   * Only switches install-key mode on; when the flag is false the requestor keeps its default.
   */
  private void updateRequestor(ClientRequestor cr)
  {
    if (m_newServerMode)
    {
      cr.setInstallKeyMode(true);
    }
  }


  /**
   * Returns true only when the connection is refused; other failures, such as an unknown host,
   * propagate to the caller.
   */
  public boolean isPortFree(String host, int port) throws Exception
  {
    Socket sctmp;
    try
    {
      sctmp = new Socket(host,port);
      // A successful connect already proves something is listening, so the socket is closed at
      // once and close errors are ignored.
      try { sctmp.close(); } catch (Exception e) { }
      return false;
    }
    catch (ConnectException ex)
    {
      return true;
    }
  }


  public PingResult verifyPingToServer() throws PssInternalException
  {
    PingResult pingResult = new PingResult();
    ClientData cd;
    try
    {
      // The request body is the four UTF-8 bytes of PING; Java always supports UTF-8, so the catch
      // is a formality.
      cd = new ClientData(new ByteArrayInputStream("PING".getBytes("UTF-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      throw new CommunicationException("encoding error", e);
    }
    ClientRequestor cr = new ClientRequestor("in-ping-pong", m_serverFullName, m_serverPort);
    cr.setTimeout(1000 * 30); // max allowed wait is 30 seconds
    updateRequestor(cr);
    cd = cr.sendAndReceive(cd);
    InputStream ret = cd.getReturnedInputStream();
    String result;
    try
    {
      result = new EnhancedInputStream(ret).loadToString();
    }
    catch (PssInternalException e)
    {
      throw new CommunicationException("error getting result from server", e);
    }
    // The text after PONG is kept as the server folder, e.g. a reply of "PONG/opt/app" yields
    // "/opt/app".
    if (result.startsWith("PONG"))
    {
      pingResult.setSuccess(result.substring("PONG".length()));
    }
    else
    {
      logger.fine("result from ping is (" + result + ")");
      pingResult.setCommunicationFailure();
    }
    return pingResult;
  }


  /**
   * Never throws. Connect errors set the connect-failure flag and any other exception sets the
   * communication-failure flag on the fresh result. A non-PONG reply comes back as
   * verifyPingToServer built it.
   */
  public PingResult checkPingToServer()
  {
    PingResult pingResult = new PingResult();
    try
    {
      pingResult = verifyPingToServer();
    }
    catch (Exception e)
    {
      if (CommunicationConnectException.isConnectError(e))
      {
        logger.fine("error in ping check is",e);
        pingResult.setConnectFailure();
      }
      else
      {
        logger.fine("error in ping check is",e);
        pingResult.setCommunicationFailure();
      }
    }
    return pingResult;
  }
 
  
  public void updateServerCrypt() throws PssInternalException
  {
    // The encryption folder given to the constructor is used only here.
    ServerCryptDistributer serverCryptDistributer = new ServerCryptDistributer(m_serverFullName, m_serverPort, m_newServerMode,m_encryptionFolder);
    serverCryptDistributer.distribute();
  }

  public void verifyServerCrypt() throws PssInternalException
  {
    try
    {
      String cryptFolder = "./infra/listener/etc/crypt";
      // Runs the updater on the local crypt folder for the target server's communication section,
      // with errors not ignored, so problems surface as exceptions.
      ConfigFilesUpdater updater = new ConfigFilesUpdater(cryptFolder,true, true);
      updater.setInstallMode(m_newServerMode);
      updater.setIgnoreErrors(false);
      updater.setTarget(m_serverFullName, m_serverPort);
      updater.handleServer("communication");
    }
    catch (PssInternalException e)
    {
      // Error 18011 becomes a CommunicationException numbered 18012 that carries the server name;
      // every other error is rethrown unchanged.
      if (e.getErrorNumber() == 18011)
      {
        CommunicationException  communicationException = new CommunicationException("files do not match",e);
        communicationException.setErrorNumber(18012);
        communicationException.setParameter("server", m_serverFullName);
        throw communicationException;
      }
      throw e;
    }
  }

  public void restartServer() throws CommunicationException
  {
    // New-server mode must be set on the agent before restart is requested.
    BasicAgent server = new BasicAgent(m_serverFullName, m_serverPort);
    server.setNewServerMode(m_newServerMode);
    server.restart();
  }

}
