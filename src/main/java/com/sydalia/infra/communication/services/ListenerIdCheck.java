/*
 * Reports a listener's identity over the "in-check-listener-id" service and reads such reports
 * back. The no-argument constructor gathers local facts (I3FP flag, version file, site
 * configuration, root folder, crypt id), and serverClassFunction sends them as XML built by toXml.
 * The host-and-port constructor sends a request to a remote listener and parses the reply in init.
 * The getters, verifyCurrentVersion and getVersionMajor then work on whichever side's state was
 * filled in.
 */
package com.sydalia.infra.communication.services;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class ListenerIdCheck implements ServerClassInterface {
  private static final String VERSION = "build-version";
  private static final String FOLDER = "folder";
  private static final String IS_JAVA = "is-java";
  private static final String CRYPT_ID = "crypt-id";

  public static final String SERVICE_ID = "in-check-listener-id";
  private String m_serverFullName;
  private int m_serverPort;
  private boolean m_isI3fp;
  private boolean m_isJava;
  private String m_version;
  private SiteConfiguration m_configuration;
  private String m_folder;
  private String m_cryptId;

  /**
   * Server-side constructor. A failing SiteConfiguration load leaves m_configuration null, which
   * toXml reports as an empty <no-i3fp/> element rather than failing.
   */
  public ListenerIdCheck() throws PssInternalException {
    m_isI3fp = CommunicationForI3FP.inI3FP;
    m_version = new EnhancedFile(CommunicationRootFolder.getFullPath("distribution/version/psin_version_ba.txt")).getAllData();
    try {
      m_configuration = new SiteConfiguration();
      m_configuration.load();
    } catch (PssInternalException e) {
      m_configuration = null;
    }
    m_folder = CommunicationRootFolder.getRootFolder();
    m_cryptId = CryptStreamFactory.getInstance().getCryptId();
  }

  /**
   * Client-side constructor: waits up to 300000 ms (five minutes) without encryption.
   * m_configuration stays null on this side.
   */
  public ListenerIdCheck(String serverFullName, int port) throws PssInternalException {
    m_serverFullName = serverFullName;
    m_serverPort = port;
    Document request = new Document(new Element("request").setAttribute("id", "check"));
    ClientData data = new ClientData(request);
    ClientRequestor requestor = new ClientRequestor("in-check-listener-id", serverFullName, port);
    requestor.setTimeout(300000);
    requestor.setEncrypt(false);
    data = requestor.sendAndReceive(data);
    init(data.getReturnedInputStream());
  }

  /**
   * is-i3fp must be present, because getChildText returns null for a missing child and equals
   * would then throw; only the exact text "1" gives true. is-java defaults to false when absent.
   */
  private void init(InputStream in) throws PssInternalException {
    XmlBuilderTraced b = new XmlBuilderTraced(in);
    Element root = b.getRoot();
    m_version = root.getChildText(VERSION);
    m_folder = root.getChildText(FOLDER);
    m_isJava = XmlUtility.getChildTextAsBooleanWithDefault(root, IS_JAVA, false);
    String isI3fp = root.getChildText("is-i3fp");
    if (isI3fp.equals("1"))
      m_isI3fp = true;
    else
      m_isI3fp = false;
    m_cryptId = root.getChildText(CRYPT_ID);
  }

  public Element toXml() throws PssInternalException {
    Element result = new Element("response");
    result.addContent(UiMessageXml.toXml(new UiMessage(UiMessage.CODE_OK), "error"));
    // Encoded as "1" or "0" to match how init parses it.
    String isI3FP = "";
    if (m_isI3fp)
      isI3FP = "1";
    else
      isI3FP = "0";
    result.addContent(new Element("is-i3fp").setText(isI3FP));
    // Always written as "true"; the m_isJava field is not consulted here.
    result.addContent(new Element(IS_JAVA).setText("true"));
    result.addContent(new Element(VERSION).setText(m_version));
    if (m_configuration == null)
      result.addContent(new Element("no-i3fp"));
    else
      result.addContent(m_configuration.toXml());
    result.addContent(new Element(FOLDER).setText(m_folder));
    result.addContent(new Element(CRYPT_ID).setText(m_cryptId));
    return result;
  }

  @Override
  public void serverClassFunction(ServerClassDataInterface data) throws Exception {
    // The request body is drained and discarded before the reply is written; its content is not
    // used.
    new EnhancedInputStream(data.getInputStream()).copyTo(null);
    data.putXml(new Document(toXml()));
  }

  public boolean isI3fp() {
    return m_isI3fp;
  }

  public void verifyCurrentVersion() throws PssInternalException {
    UpdateVersion mainVersion = new UpdateVersion("9.6.3.000");
    UpdateVersion serverVersion = new UpdateVersion(m_version);
    if (serverVersion.equals(mainVersion))
      return;
    InfraException e = new InfraException(null, "not current version");
    e.setErrorNumber(17694);
    e.setParameter("server", m_serverFullName);
    e.setParameter("port", m_serverPort);
    e.setParameter("i3-version", mainVersion.toString());
    e.setParameter("server-version", serverVersion.toString());
    throw e;
  }

  public String getFolder() {
    return m_folder;
  }

  public String getCryptId() {
    return m_cryptId;
  }
  
  public int getVersionMajor() throws PssInternalException {
    String version = m_version.substring(0,m_version.indexOf('.'));
    return Integer.parseInt(version);
  }

  public boolean isJava() {
    return m_isJava;
  }
}
