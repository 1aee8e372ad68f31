package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.transport.ServerConnection;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestGetOs;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import org.jdom.Element;

/**
 * This class is responsible for getting the OS details of the server
 */
public class OsDetails
{

  /**
   * Null when built from ensureEncryptionOk, so the GUI fallback is skipped there.
   */
  private GuiApi m_guiApi;
  private ServerParameters m_parameters;
  private GetOs m_osDetails;
  private String m_folder;
  private Server m_server;

  //this flag is initialized to false at start of constructor, and later becomes true
  //if we connect to the listener
  private boolean m_listenerRunning = false;

  public OsDetails(Server server, GuiApi guiApi) throws PssInternalException
  {
    m_guiApi = guiApi;
    m_server = server;
    m_parameters = m_server.getParameters();

    // A known port means a listener may already run, so it is asked first; without a port the OS
    // data comes over a remote shell.
    if (m_parameters.getPort(false) != null)
    {
      getOsDataViaListener();
    }
    else
    {
      getOsDataViaAd();
    }
  }


  /**
   * load/create DbServer filled with all the data
   * @param dbProxy
   * @return
   * @throws PssInternalException
   */
  public DbServer getFilledDbServer(DbProxy dbProxy) throws PssInternalException
  {
    // Looks the server up by name, full name and port; a new DbServer is made when nothing
    // matches.
    ServerLocator loc = new ServerLocator(m_parameters.getName(), m_parameters.getFullName(),
              m_parameters.getPort(false), true, false, true, false, dbProxy);
    DbServer dbServer = loc.locate();
    if (dbServer == null)
    {
      dbServer = new DbServer();
    }
    else
    {
      // A match stored under another name is refused so setup does not go on under the name the
      // user typed.
      verifyServerNameIdentical(dbServer);
    }

    fillDbServer(dbProxy, dbServer);

    dbServer.setProxy(dbProxy);

    return dbServer;
  }

  /**
   * we must verify that the manual name (given by user) is identical to the
   * name of server in database. else, the actual server name might be returned
   * incorrectly to the user.
   * @param dbServer
   * @throws PssInternalException
   */
  private void verifyServerNameIdentical(DbServer dbServer) throws PssInternalException
  {
    if (!dbServer.getName().equals(m_parameters.getName()))
    {
      throw new InfraException(null, "server " + m_parameters.getName() + " already exists as " + dbServer.getName() +
                   " in INFRA DB. Use " + dbServer.getName() + " as server name.");
    }
  }


  private void fillDbServer(DbProxy dbProxy, DbServer dbServer) throws PssInternalException
  {
    dbServer.setName(m_parameters.getName());
    dbServer.setFullName(m_parameters.getFullName());
    dbServer.setPort(m_parameters.getPort(true));
    dbServer.setInstallationFolder(m_folder);
    m_osDetails.fillDbServer(dbServer);

    dbServer.setEnabled(true);
    dbServer.setMonitored(true);
    dbServer.setJre(false);
    dbServer.setRelay(false);
    dbServer.setBind(m_parameters.getBindListenerAddress());
    dbServer.setConsumer(false);
    dbServer.setConsumeTarget(m_parameters.getConsumeTarget());
    dbServer.setSsl(false);
    dbServer.setSslPort(m_parameters.getSslPort());
    // Default for a new record; it is replaced by the stored value when a server with this proxy
    // and name already exists.
    dbServer.setCleanVersion("9.6.3.000");

    // Relay, JRE, bind, consumer, SSL and clean version settings of an existing record win over
    // the defaults set above.
    DbServer existing = DbServer.loadByProxyAndName(dbProxy, m_parameters.getName(), false, false);
    if (existing != null)
    {
      dbServer.setRelay(existing.getRelay());
      dbServer.setJre(existing.getJre());
      dbServer.setBind(existing.getBind());
      dbServer.setConsumer(existing.getConsumer());
      dbServer.setCleanVersion(existing.getCleanVersion());
      dbServer.setConsumeTarget(existing.getConsumeTarget());
      dbServer.setSsl(existing.getSsl());
      dbServer.setSslPort(existing.getSslPort());
    }
  }

  /**
   * try getting os data by connection to listener
   * @throws PssInternalException
   */
  private void getOsDataViaListener() throws PssInternalException
  {
    try
    {
      // First try uses install mode, then retries without it; only the second failure goes to
      // handleListenerError.
      getOsDataViaListener(true);
    }
    catch (PssInternalException e)
    {
      SetupLogger.trace(e, "IGNORING error of getting os, trying with encryption");
      try
      {
        getOsDataViaListener(false);
      }
      catch (PssInternalException e1)
      {
        SetupLogger.getLogger().fine("error getting data, trying without encryption", e1);
        // The first error is only logged, so any fallback or final error is based on the second
        // failure alone.
        handleListenerError(e1);
      }
    }
  }

  private void getOsDataViaListener(boolean installMode) throws PssInternalException
  {
    SetupLogger.getLogger().fine("trying to get server " + m_parameters.getName() +
                                 " data using listener (install-key = " + installMode + ")");

    m_osDetails = new GetOs(m_parameters.getFullName(), m_parameters.getPort(true).intValue());
    m_osDetails.setInstallMode(installMode);
    m_osDetails.invoke();

    ListenerIdCheck idCheck = new ListenerIdCheck(m_parameters.getFullName(), m_parameters.getPort(true).intValue());
    m_folder = idCheck.getFolder();
    // A listener that reports no folder counts as a failure even though GetOs already succeeded.
    if (m_folder == null)
    {
      throw new InfraException(null, "Folder not found in check listener id. " +
                                     "The listener might be old version listener");
    }
    // Set only after both the OS query and the folder check succeed.
    m_listenerRunning = true;
  }

  /**
   * listener had a problem - try handling
   * @param e
   * @throws PssInternalException
   */
  private void handleListenerError(Exception e) throws PssInternalException
  {
    // The remote shell and GUI fallbacks are tried only for connection errors; any other listener
    // error fails at once.
    if (CommunicationConnectException.isConnectError(e))
    {
      // connection
      if (getUsingAutoDiscovery(e))
      {
        // ad worked. use the result
        return;
      }

      if (getUsingGuiApi())
      {
        // gui worked. use the result
        return;
      }
    }

    InfraException setupException = new InfraException(e, "get-os failed");
    // Server and port are added only when this call sets 17652, so an error number already on the
    // cause is kept.
    if (setupException.setErrorNumberIfNotSet(17652))
    {
      setupException.setParameter("server", m_parameters.getName());
      setupException.setParameter("port", m_parameters.getPort(true).intValue());
    }

    throw setupException;
  }

  private boolean getUsingGuiApi() throws PssInternalException
  {
    if (!GuiApi.isGuiMode(m_guiApi))
    {
      // gui not used at all
      return false;
    }

    // The GUI is asked only when this server's Windows automatic option is checked.
    if (!m_parameters.getWindowsAutomatic())
    {
      // the gui existed but this server's dialog was never opened or opened
      // but left unchecked (we check only if checked)
      return false;
    }

    getOsDataViaGui();
    return true;
  }

  private void getOsDataViaGui() throws PssInternalException
  {
    m_folder = m_parameters.getInstallationFolder(true);
    NotifyRequestGetOs getOs = new NotifyRequestGetOs();
    m_osDetails = m_guiApi.signalUserAction(getOs, null).getOs();
  }

  private boolean getUsingAutoDiscovery(Exception e) throws PssInternalException
  {
    // User, encrypted password and flavor are all needed for the remote shell path; if any is
    // missing it is skipped and the listener error is raised.
    if (m_parameters.getInstallUser() == null)
    {
      // no user - this is not mandatory
      return false;
    }

    if (m_parameters.getInstallEncryptedPassword() == null)
    {
      // has user but password not specified
      // mandatory for ad
      return false;
    }

    if (m_parameters.getFlavor(false) == null)
    {
      // flavor not specified - mandatory for ad
      return false;
    }

    // we have everything we need - do it
    getOsDataViaAd();
    return true;
  }

  private void getOsDataViaAd() throws PssInternalException
  {
    SetupLogger.getLogger().fine("trying to get server " + m_parameters.getName() + " data using ad");
    String osResult = "not received yet";
    try
    {
      osResult = getOsScriptResult();
      SetupLogger.getLogger().fine("getos for server " + m_parameters.getName() + " on folder " + m_folder +
                                   " returned:\n" + osResult);

      // workaround for checking disk space
      if (EnhancedString.lower(osResult).contains("no space left"))
      {
        InfraException e = new InfraException(11241, "space problems");
        e.setParameter("name", m_server.getName());
        throw e;
      }

      Element xml = XmlBuilderTraced.loadString(osResult).getRoot();
      m_osDetails = new GetOs(xml);
    }
    catch (Exception e)
    {
      // Every failure, including the disk space error, is wrapped here with the raw script output
      // added.
      throw new InfraException(e, "Unable to get the operating system information from " +
            m_parameters.getName() + ". result is:\n" + osResult);
    }
  }

  /**
   * run the getos shell script on the server and get the data from it
   * @return
   * @throws PssInternalException
   */
  private String getOsScriptResult() throws PssInternalException
  {
    m_folder = m_parameters.getInstallationFolder(true);
    ServerConnection c = m_server.getServerConnection();
    checkKsh(c);

    // creates the remote installation folder before infra is actually installed
    c.runCommandNoOutput("mkdir -p \"" + m_folder + "\"");
    c.runCommandNoOutput("cd \"" + m_folder + "\"");

    String fileName = "infra/bin/psin_getos.sh";
    c.transferFile(fileName, m_folder + "/infra/bin", 30000L);
    // The exit code of ls shows whether the script sits at the relative path, meaning the shell is
    // in the expected folder; if not, the current folder is reported with error 17677.
    c.runCommand("ls " + fileName);
    String result = c.runCommand("echo $?");
    if (!result.equals("0"))
    {
      String pwd = c.runCommand("pwd");
      InfraException e = new InfraException(null, "invalid folder");
      e.setErrorNumber(17677);
      e.setParameter("name", m_server.getName());
      e.setParameter("requested-folder", m_folder);
      e.setParameter("found-folder", pwd);
      throw e;
    }

    // The script is run by a relative path, so it relies on the cd above being in effect.
    result = c.runCommand("./" + fileName + " -noread -thin");
    return result;
  }

  /**
   * verifies that ksh exists on the remote server
   *
   * @param cross  connection to the remote server
   * @throws PssInternalException ksh is missing or the check failed
   */
  private void checkKsh (ServerConnection cross) throws PssInternalException
  {
    final String prefix = "RC ";
    // The prefix marks the exit code so it can be found after any ls output, such as an error
    // message.
    String cmd = "ls /bin/ksh; echo " + prefix + "$?";
    String result = cross.runCommand(cmd);
    // The last match is used so a prefix in earlier output is not mistaken for the code.
    int pos = result.lastIndexOf(prefix);
    if (pos == -1)
    {
      throw new InfraException(null, "failed checking if ksh exists on the server");
    }
    String rc = result.substring(pos + prefix.length());
    rc = rc.trim();
    if (rc.equals("0"))
    {
      return;
    }

    InfraException e = new InfraException(null, "must have ksh on the machine");
    e.setErrorNumber(17557);
    e.setParameter("server", m_parameters.getName());
    e.addLogAdditionalParameter("result from check ksh command is:\n" + result);
    throw e;
  }

  public boolean isListenerRunning()
  {
    return m_listenerRunning;
  }

  public String getLibcVersion()
  {
    return m_osDetails.getLibcVersion();
  }

}
