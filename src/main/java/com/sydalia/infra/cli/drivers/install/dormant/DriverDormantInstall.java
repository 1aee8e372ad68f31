/*
 * Installs a node from a template-listener package and registers it with the main server through a
 * dormant-install request. Marker files under infra/dormant record failure or completion. The
 * steps run in a fixed order: setup.xml is restored, then the server alias, full name and port are
 * resolved from the override file or the local host. Next the proxy address is applied, the
 * listener is started, the password is set, and communication and encryption are verified. Only
 * after that does authentication happen and the request get sent. The three fields are filled
 * during these steps and read when the request is built.
 */
package com.sydalia.infra.cli.drivers.install.dormant;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.core.CliParameters;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.cli.drivers.install.DriverServer;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.dormant.DormantOverride;
import com.sydalia.infra.setup.core.dormant.DormantSettings;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jdom.Element;

public class DriverDormantInstall extends ScriptDriver
{
  
  /**
   * Lower-cased alias, set by getServerAlias; both updateProxyAddress and the request content read
   * it, so it must be resolved first.
   */
  private String m_serverAlias;
  private String m_serverFullName;
  private int    m_port;
  
  /**
   * No authentication is required up front; doWorkWrapped calls authenticateAndCheckPermissions
   * itself once communication and encryption have been verified.
   */
  @Override
  protected boolean isAuthenticationRequired() throws PssInternalException
  {
    return false;
  }
  
  @Override
  protected boolean isPermissionsCheckRequired() throws PssInternalException
  {
    return false;
  }
  
  @Override
  public void doWork() throws PssInternalException
  {
    try
    {
      // An earlier fail.ind is removed before starting, so fail.ind is present afterwards only if
      // this run failed.
      new File("./infra/dormant/fail.ind").delete();
      doWorkWrapped();
      new EnhancedFile("./infra/dormant/complete.ind").createWithTimestampData();
    }
    catch (Throwable e)
    {
      // Any Throwable, including errors, leaves fail.ind with a timestamp and is rethrown wrapped
      // in an InfraException.
      new EnhancedFile("./infra/dormant/fail.ind").createWithTimestampData();
      throw new InfraException(e,"installation failed");
    }
    
  }
  
  private void doWorkWrapped() throws PssInternalException
  {
    PmdbManager.setReadyForce();
    // setup.xml must be in the working folder before handlePort reads it.
    handleRerun();
    DormantOverride override = new DormantOverride();
    getServerAlias(override);
    // Runs after the alias is set, because the full name falls back to the alias.
    getServerFullName(override);
    handlePort(override);
    DormantSettings settings = new DormantSettings();
    
    updateProxyAddress(settings);
    
    DriverServer.installListenerAndWait();
    
    handleCrypt();
    new CacheUpdate().refreshCommunication();
    
    // The proxy address is applied again after the communication cache refresh.
    updateProxyAddress(settings);
    checkEncryption();
    authenticateAndCheckPermissions();
    
    sendDormantInstall(override, settings);
  }
  
  /**
   * The first verifyListener call's failures propagate unchanged. Only a failure of the encryption
   * check is wrapped, with error number -99 and the message also set as the error parameter.
   */
  private void checkEncryption() throws PssInternalException
  {
    SiteConfigParms parms = new SiteConfigParms();
    CommunicationVerifier verifier = new CommunicationVerifier();
    verifier.verifyListener(parms.getI3FPServerAddress(), parms.getI3FPServerPort(), true, false); // check communication
    try
    {
      verifier.verifyListener(parms.getI3FPServerAddress(), parms.getI3FPServerPort(), true, true); // check encryption
    }
    catch (Exception e)
    {
      String message = "Unable to send request to Precise FocalPoint. This might be cause since the node was attached to a different node, or since the communication encryption was changed. Recreate the template listener and try again";
      InfraException error = new InfraException(e, message);
      error.setErrorNumber(-99);
      error.setParameter("error", message);
      throw error;
    }
  }
  
  private void handleCrypt() throws PssInternalException
  {
    Parameters parameters = new CliParameters(getArguments()).toParameters();
    String encrtypedParameterName = "server-machine-security-encrypted-password-template-listener";
    // The clear-text parameter name is derived from the encrypted name, and its value is read from
    // the command-line arguments.
    String clearParameterName = Parameters.getClearParameterName(encrtypedParameterName);
    // falls back to the default template password when none is given
    String clearPassword = parameters.getParameterValueWithDefault(clearParameterName, "ABCDabcd");
    DriverServer.extricateCrypt(clearPassword);
  }
  
  /**
   * When setup.xml already exists in the working folder nothing is done. Otherwise it is copied
   * from infra/setup.xml, and if that file is missing too the install stops with an exception.
   */
  private void handleRerun() throws PssInternalException
  {
    if (new File("setup.xml").exists())
    {
      return;
    }
    
    if (!new File("infra/setup.xml").exists())
    {
      InfraException e = new InfraException(null, "setup.xml file is missing");
      throw e;
    }
    
    new LocalFilesUtility().copyFile("infra/setup.xml", "setup.xml");
    
  }
  
  private void updateProxyAddress(DormantSettings settings)
  {
    // Pushes the proxy address and port from the dormant settings, together with the current
    // alias, into the site configuration.
    SiteConfigParms.manualUpdate(settings.getProxyAddress(), settings.getProxyPort(), m_serverAlias);
    
  }
  
  private void sendDormantInstall(DormantOverride override, DormantSettings settings) throws PssInternalException
  {
    Requestor requestor = new Requestor("in-setup-simple");
    requestor.addRequest("dormant-install", getRequestContent(override, settings));
    // the request is sent while not marked as the main thread
    MainThread.setMainThread(false);
    try
    {
      requestor.sendRequests();
    }
    finally
    {
      MainThread.setMainThread(true);
    }
    Element response = requestor.getFirstResponse();
    // The response must contain an action-items-exist child, read as a boolean; when true the user
    // is told that action items were issued.
    boolean actionItems = XmlUtility.getChildTextMandatoryAsBoolean(response, "action-items-exist");
    if (actionItems)
    {
      CliLogger.infoActionItemsWereIssued();
    }
  }
  
  /**
   * Packs the override and settings files, the version, the user id, the alias, the full name and
   * the port under one root element.
   */
  private Element getRequestContent(DormantOverride override, DormantSettings settings) throws PssInternalException
  {
    Element root = new Element("root");
    root.addContent(override.getAllFile());
    root.addContent(settings.getAllFile());
    root.addContent(new Element("version").setText("9.6.3.000"));
    root.addContent(new Element("user-id").setText(Integer.toString(getUserId())));
    root.addContent(new Element("server-alias").setText(m_serverAlias));
    root.addContent(new Element("server-full-name").setText(m_serverFullName));
    root.addContent(new Element("server-port").setText(Integer.toString(m_port)));
    return root;
  }
  
  private void handlePort(DormantOverride override) throws PssInternalException
  {
    SetupFile setupFile = new SetupFile("setup.xml");
    // Without an override port the port comes from setup.xml. With one, the override wins and
    // setup.xml is rewritten with it, so an override of 20702 gives m_port 20702 and a setup.xml
    // holding 20702.
    if (override.getServerPort() == null)
    {
      m_port = setupFile.getPort();
    }
    else
    {
      m_port = override.getServerPort();
      setupFile.setPort(m_port);
      setupFile.create("setup.xml");
    }
    
  }
  
  private void getServerAlias(DormantOverride override) throws PssInternalException
  {
    // The override alias is preferred. Otherwise the local host name is used, and a lookup failure
    // becomes an InfraException.
    m_serverAlias = override.getServerAlias();
    if (m_serverAlias == null)
    {
      try
      {
        m_serverAlias = InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException e)
      {
        throw new InfraException(e, "unable to get local host name");
      }
    }
    
    // Lower-cased in both cases, so NODE01 becomes node01.
    m_serverAlias = EnhancedString.lower(m_serverAlias);
  }
  
  private void getServerFullName(DormantOverride override) throws PssInternalException
  {
    // Falls back to the already lower-cased alias when the override gives no full name.
    m_serverFullName = override.getServerFullName();
    if (m_serverFullName == null)
    {
      m_serverFullName = m_serverAlias;
    }
    
    m_serverFullName = EnhancedString.lower(m_serverFullName);
    
  }
  
}
