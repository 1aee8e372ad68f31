package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.communication.core.ProxyServersBelonging;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.security.core.ServerCryptExtract;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.transport.ServerConnection;
import com.sydalia.infra.transport.ServerConnectionUnix;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestFreeSpace;

/**
 * Represents distinct server information to be saved in the database
 */
@SuppressWarnings({"CloneableImplementsClone","CloneableClassWithoutClone"})
public class Server implements Cloneable
{


  // Either loaded from the database or built from OS details when the server is not found.
  private DbServer m_dbServer;
  private ServerParameters m_parameters;
  private boolean m_isNew;
  private boolean m_isListenerRunning;

  private ServerConnection m_connection = null;

  // set once the listener encryption has been validated
  // used to prevent multiple calls to the listener for the same thing
  private boolean m_isListenerEncryptionVerified = false;

  public Server(SetupProcess process, String serverNameParameter, boolean load) throws PssInternalException
  {
    m_parameters = new ServerParameters(process, serverNameParameter, true);
    m_parameters.validateSyntax();
    if (load)
    {
      loadDbServer(process);
    }
  }

  public ServerParameters getParameters()
  {
    return m_parameters;
  }

  public DbServer getDbServer() throws PssInternalException
  {
    return m_dbServer;
  }

  /**
   * init that must be called before usage
   * @param process
   * @throws PssInternalException
   */
  private void loadDbServer(SetupProcess process) throws PssInternalException
  {
    SetupLogger.getLogger().fine("trying to load (" + m_parameters.getName() + ") from DB");
    // Records which proxy owns this host and port before the lookup.
    ProxyServersBelonging.getInstance().addProxyIdByServerAndPort(process.getProxy().getId(),m_parameters.getFullName(),
                                                                  m_parameters.getPort(false));
    ServerLocator serverLocator = new ServerLocator(m_parameters.getName(), m_parameters.getFullName(),
     m_parameters.getPort(false), true, true, true, false, process.getProxy());
    m_dbServer = serverLocator.locate();

    if (m_dbServer != null)
    {
      SetupLogger.getLogger().fine("server located  (" + m_parameters.getName() + ")");
      //server is found
      m_isNew = false;
      // A server already in the database is taken to have a running listener; no check is made.
      m_isListenerRunning = true;
    }
    else
    {
      SetupLogger.getLogger().fine("server not located  - add new (" + m_parameters.getName() + ")");
      //server is new
      OsDetails osDetails = new OsDetails(this, process.getGuiApi());
      m_dbServer = osDetails.getFilledDbServer(process.getProxy());
      m_isListenerRunning = osDetails.isListenerRunning();
      m_isNew = true;
      // Throws if the OS or libc version is unsupported, before any security handling.
      verifySupportMatrix(m_dbServer, osDetails.getLibcVersion());
      if (m_isListenerRunning)
      {
        DbServer mainDbServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
        // Security is set up for every server except the main infrastructure server on this same
        // proxy.
        if (!mainDbServer.getName().equals(m_parameters.getName()) ||
             !mainDbServer.getProxy().equals(process.getProxy()))
        {
          handleSecurity(osDetails);
        }
      }
    }
  }

  /**
   * called per server when name parameter in setup. handles:
   * 1. verify listener is in INSTALL MODE - or else to update the cache
   * 2. authenticate th user (add servers and parameter handling)
   * @param osDetails
   * @throws PssInternalException
   */
  public void handleSecurity(OsDetails osDetails) throws PssInternalException
  {
    // The mode is read before any key change, so updateCrypt gets the listener's state as it was
    // found.
    boolean isInstallMode = isInstallMode();
    if (!m_parameters.getSecuredProtocols())
    {
      updateCrypt(null, null, null, false, null,isInstallMode);
    }
    else
    {
      // With secured protocols, keys are updated only when no security password is given and both
      // an install user and an encrypted password are present; otherwise only the cache below is
      // updated.
      if (m_parameters.getSecurityPassword() == null)
      {
        if ((m_parameters.getInstallUser() != null) && 
            (m_parameters.getInstallEncryptedPassword() != null))
        {
          updateCrypt(m_parameters.getInstallUser(),
                      new I3Encrypt().decrypt(m_parameters.getInstallEncryptedPassword()),
                      m_parameters.getInstallationFolder(true),
                      true, 
                      m_parameters.getFlavor(false), isInstallMode);
        }
      }
    }
    
    //we update CACHE that the listener requires installation mode!! so that commands work
    CacheUpdate.updateListener(m_parameters.getFullName(), m_parameters.getPort(true).intValue(), null, false, true);
  }

  /**
   * handle updating all required crypt files:
   * 1. create new CRYPT file (to handle)
   * @param telnetUser
   * @param telnetPassword
   * @param workingFolder
   * @param secured
   * @param osFlavor
   * @param isInstallMode
   * @throws PssInternalException
   */
  private void updateCrypt(String telnetUser, String telnetPassword, String workingFolder, boolean secured,
                      OsFlavor osFlavor,
                      boolean isInstallMode) throws PssInternalException
  {
    ServerCryptExtract serverRsaKeysExtricator = new ServerCryptExtract(m_dbServer.getId(), m_parameters.getName(),
      m_parameters.getFullName(), m_parameters.getPort(true), isInstallMode);
    serverRsaKeysExtricator.extricateCryptFromSetup(telnetUser, telnetPassword, workingFolder, secured, osFlavor);
  }


  /**
   * check the listener to see if it is in install mode or not
   * @return
   * @throws PssInternalException
   */
  private boolean isInstallMode() throws PssInternalException
  {
    String serverFullName = m_parameters.getFullName();
    int serverPort = m_parameters.getPort(true);
    return new ServerCheck(serverFullName, serverPort).isCryptXor();
  }

  public boolean isNewServer()
  {
    return m_isNew;
  }

  public boolean isListenerRunning()
  {
    return m_isListenerRunning;
  }
  
  public ServerConnection getServerConnection() throws PssInternalException
  {
    // The connection is reused until it is closed; only a Unix flavor can open a new one.
    if (m_connection == null || m_connection.isClosed())
    {
      OsFlavor theFlavor = m_parameters.getFlavor(true);
      if (theFlavor.equals(new OsFlavorUnix()))
      {
        String password = new I3Encrypt().decrypt(m_parameters.getInstallEncryptedPassword());
        m_connection = new ServerConnectionUnix(m_parameters.getFullName(), 
          m_parameters.getInstallUser(), password, m_parameters.getSecuredProtocols().booleanValue());
      }
      else
      {
        // remote connection is supported only for unix
        InfraException e = new InfraException(null, "remote windows not supported");
        e.setErrorNumber(17526);
        throw e;
      }
    }
    return m_connection;
  }
  
  public long getFreeSpaceBytes(GuiApi guiApi) throws PssInternalException
  {
    if (getParameters().getWindowsAutomatic())
    {
      NotifyRequestFreeSpace notify = new NotifyRequestFreeSpace();
      long freeMega = guiApi.signalUserAction(notify, null).getFreeSpace().getSpaceMb();
      // The GUI reports megabytes; 100 MB gives 104857600 bytes.
      return freeMega * 1024 * 1024;
    }
    else
    {
      if (m_isListenerRunning)
      {
        DbServer dbServer = getDbServer();
        FilesHandler fh = new FilesHandler(dbServer.getFullName(), dbServer.getPort());
        // The listener measures free space in its working folder, not in the stored installation
        // folder.
        return fh.freeSpaceBytes(".");
      }
      else
      {
        ServerConnection connection = getServerConnection();
        // The shell reports kilobytes; 2048 KB gives 2097152 bytes. The connection is freed
        // afterwards, so the next call opens a new one.
        long free = connection.getFreeSpaceKb(getDbServer().getInstallationFolder()) * 1024;
        connection.free();
        return free;
      }
    }
  }

  public static void verifySupportMatrix(DbServer dbServer, String libcVersion) throws PssInternalException
  {
    if (isServerSupported(dbServer, libcVersion) == true)
    {
      return;
    }

    int resource = 17676;
    // Linux gets a separate message, since for Linux the libc version decides support rather than
    // the OS version.
    if ((dbServer.getOsType().toString()).equalsIgnoreCase(FactoryOsType.LINUX.getDbName()))
    {
      resource = 17733;
    }

    InfraException e = new InfraException(null, "not supported");
    e.setErrorNumber(resource);
    e.setParameter("name", dbServer.getName());
    e.setParameter("os", dbServer.getOsType());
    e.setParameter("version", dbServer.getOsVersion().toString());
    throw e;
  }

  private static boolean isServerSupported(DbServer dbServer, String libcVersion) throws PssInternalException
  {
    String os = dbServer.getOsType().toString();
    String version = dbServer.getOsVersion().toString();
    int bits = dbServer.getBits();
    return isServerSupported(os, version, libcVersion, bits);
  }

  // Version checks use string prefixes, so "11.0" also matches "11.00"; any OS not listed is
  // always supported.
  private static boolean isServerSupported(String os, String version, String libcVersion, int bits)
  {
    if (os.equalsIgnoreCase(FactoryOsType.HP.getDbName()))
    {
      if (version.startsWith("10"))
      {
        // no support for hp 10 at all
        return false;
      }
      else if (version.startsWith("11.0"))
      {
        // no support for 11.0 at all
        return false;
      }
      else if (version.startsWith("11.11"))
      {
        // supported only for 64 bit
        if (bits == 32)
        {
          return false;
        }
        else
        {
          return true;
        }
      }
      else
      {
        return true;
      }
    }
    else if (os.equalsIgnoreCase(FactoryOsType.SUNOS.getDbName()) ||
             os.equalsIgnoreCase(FactoryOsType.SUNOS_X86.getDbName()))
    {
      if (version.startsWith("5.5"))
      {
        // no support for 5.5 at all
        return false;
      }
      else if (version.startsWith("5.6"))
      {
        // no support for 5.6 at all
        return false;
      }
      else if (version.startsWith("5.7"))
      {
        // no support for 5.7 at all
        return false;
      }
      else if (version.startsWith("5.8"))
      {
        // supported only for 64 bit
        if (bits == 32)
        {
          return false;
        }
        else
        {
          return true;
        }
      }
      else
      {
        return true;
      }

    }
    else if (os.equalsIgnoreCase(FactoryOsType.AIX.getDbName()))
    {
      if (version.startsWith("4"))
      {
        // no support for version 4 at all
        return false;
      }
      else if (version.startsWith("5.1"))
      {
        // no support for version 5.1 at all
        return false;
      }
      else if (version.startsWith("5.2"))
      {
        // no support for version 5.2 at all
        return false;
      }
      else
      {
        return true;
      }
    }
    else if (os.equalsIgnoreCase(FactoryOsType.LINUX.getDbName()))
    {
      // libcVersion must not be null for Linux here, or this call throws.
      if (libcVersion.startsWith("1."))
      {
        // no support for version 1.x at all
        return false;
      }
      else if (libcVersion.equals("2.1") || libcVersion.startsWith("2.1."))
      {
        // no support for version 2.1 at all
        return false;
      }
      else if (libcVersion.equals("2.2.1") || libcVersion.startsWith("2.2.1."))
      {
        // no support for version 2.2.1 at all
        return false;
      }
      else if (libcVersion.equals("2.2.2") || libcVersion.startsWith("2.2.2."))
      {
        // no support for version 2.2.2 at all
        return false;
      }
      else if (libcVersion.equals("2.2.3") || libcVersion.startsWith("2.2.3."))
      {
        // no support for version 2.2.3 at all
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      return true;
    }
  }


  public String getName()
  {
    return m_parameters.getName();
  }

  public String getFullName()
  {
    return m_parameters.getFullName();
  }

  public Server deepClone() throws PssInternalException
  {
    try
    {
      // Shallow clone: the copy shares the parameters, DbServer and connection objects with this
      // one.
      return (Server)clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InfraException(e, "internal error");
    }
  }

  public void setListenerRunning(boolean running)
  {
    m_isListenerRunning = running;
  }

  /**
   * make sure that listener we handle here has a valid key file - if it does not,
   * then fix it
   * @throws PssInternalException
   */
  public void ensureEncryptionOk() throws PssInternalException
  {
    if (m_isListenerEncryptionVerified)
    {
      //we already done this, and it has worked
      return;
    }

    if (!m_isListenerRunning)
    {
      //no running listener to verify
      return;
    }

    ServerCheck serverCheck = new ServerCheck(getFullName(), getParameters().getPort(true));
    // A good ping marks the keys as checked; otherwise the OS data is read again and security is
    // handled again.
    if (serverCheck.isPingOk(true))
    {
      m_isListenerEncryptionVerified = true;
      return;
    }

    //we have a problem - fix listener keys
    OsDetails osDetails = new OsDetails(this, null);
    handleSecurity(osDetails);
  }

}
