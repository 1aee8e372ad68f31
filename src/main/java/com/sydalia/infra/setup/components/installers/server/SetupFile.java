/*
 * Holds a server's setup settings (service authentication, installation name, crypt element,
 * listener ports, brand and optional bind address) and turns them into the setup XML text.
 * Constructors fill the fields either by parsing an existing setup document, read from a given
 * path, from the default path under the communication root or through a DbServer, or by deriving
 * them from ServerParameters during installation. getContent then builds a new "setup" root from
 * the fields, and create writes that text to a path. The listener port lives inside the kept ports
 * subtree, so getPort and setPort read and edit that element in place.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.security.core.ServerCryptFileEncryption;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;

import org.jdom.Element;

public class SetupFile
{
	public static final String SETUP_FILE_NAME = "setup.xml";
	/**
	 * Relative path, resolved against the communication root folder or handed to FilesHandler for
	 * remote reads.
	 */
	public static final String SETUP_FILE_PATH = "infra/" + SETUP_FILE_NAME;

	public static final String ELEMENT_AUTHENTICATION = "authentication";
	public static final String ELEMENT_MODE = "mode";
	public static final String ELEMENT_USER = "user";
	public static final String ELEMENT_ENCRYPTED_PASSWORD = "password";
	public static final String ELEMENT_DOMAIN = "domain";
	public static final String ELEMENT_INSTALLATION_NAME = "installation-name";
	public static final String ELEMENT_CRYPT = "crypt";
	public static final String ELEMENT_PORTS = "listener-ports";
	public static final String ELEMENT_BRAND = "brand";
	public static final String ELEMENT_BIND_LISTENER_ADDRESS = "bind-listener-address";

	private OsFlavor m_flavor;
	private ServiceAuthenticationMode m_serviceAuthenticationMode;
	private String m_user = null;
	private String m_encryptedPassword = null;
	private String m_domain = null;
	private String m_installationName;
	/**
	 * m_crypt and m_ports keep whole XML subtrees that getContent attaches under a new root; JDOM
	 * refuses to add an element that still has a parent, hence the detach calls wherever they are
	 * set.
	 */
	private Element m_crypt;
	private Element m_ports;
	private String m_brand;
	private String m_bindListenerAddress;

	public SetupFile() throws PssInternalException
	{
		this(CommunicationRootFolder.getFullPath(SETUP_FILE_PATH));
	}

	public SetupFile(String path) throws PssInternalException
	{
		// The flavor comes from the local machine because the file is read locally; getContent
		// uses it to decide whether the Windows-only elements are written.
		m_flavor = new LocalOsDetails().getOsFlavor();
		Element root = new XmlBuilder(path).getRoot();

		loadFromXml(root);
	}

	public SetupFile(DbServer dbServer) throws PssInternalException
	{
		// The flavor is taken from the remote server so the rebuilt content matches that host
		// rather than the local one.
		m_flavor = dbServer.getOsFlavor();
		FilesHandler handler = new FilesHandler(dbServer);
		Element data = new XmlBuilder(handler.getFileInputStream(SETUP_FILE_PATH)).getRoot();

		loadFromXml(data);
	}

	private void loadFromXml(Element root) throws PssInternalException
	{
		loadAuthenticationFromXml(root);

		m_installationName = root.getChildText(ELEMENT_INSTALLATION_NAME);

		m_crypt = root.getChild(ELEMENT_CRYPT);

		// crypt is optional; when it is absent m_crypt stays null and getContent omits it.
		if (m_crypt != null)
			m_crypt.detach();

		m_ports = root.getChild(ELEMENT_PORTS);
		// The ports element is expected to be present here, and it must be detached before
		// getContent can add it to the new root.
		m_ports.detach();

		m_brand = root.getChildText(ELEMENT_BRAND);

		String bind = root.getChildText(ELEMENT_BIND_LISTENER_ADDRESS);

		// Missing or empty text is stored as null, e.g. "" becomes null, so getContent writes no
		// bind element for it.
		if (new EnhancedString(bind).isEmptyOrNull())
			m_bindListenerAddress = null;
		else
			m_bindListenerAddress = bind;
	}

	public void setBrand(String brand) throws PssInternalException
	{
		m_brand = brand;
	}

	public String getBrand() throws PssInternalException
	{
		return m_brand;
	}

	public void setBindListenerAddress(String bindListenerAddress) throws PssInternalException
	{
		m_bindListenerAddress = bindListenerAddress;
	}

	public String getBindListenerAddress() throws PssInternalException
	{
		return m_bindListenerAddress;
	}

	public SetupFile(ServerParameters parameters) throws PssInternalException
	{
		this(parameters, null);
	}

	public SetupFile(ServerParameters parameters, SetupProcess setupProcess) throws PssInternalException
	{
		m_flavor = parameters.getFlavor(true);

		loadAuthenticationFromParameters(parameters);

		m_installationName = parameters.getServiceUniqueId();

		m_crypt = loadCrypt(parameters, setupProcess);

		loadPorts(parameters);

		m_brand = loadBrand();

		boolean isToBindListenerAddress = parameters.getBindListenerAddress();
		// When the flag is false the bind address stays null and no bind element is written.
		if(isToBindListenerAddress)
		{
			m_bindListenerAddress = parameters.getFullName();
		}
	}

	private void loadPorts(ServerParameters parameters) throws PssInternalException
	{
		// Ports start from the listener_ports.xml template in the config folder; only the inbound
		// port text is replaced.
		m_ports = new XmlBuilder(CommunicationConsts.PATH_CONFIG + File.separator + "listener_ports.xml").getRoot();

		// Set port
		getPortElement().setText(String.valueOf(parameters.getPort(true).intValue()));
		// The template root still belongs to its Document, so it is detached before it can be
		// placed under the setup root.
		m_ports.detach();

	}

	private void loadAuthenticationFromXml(Element root) throws PssInternalException
	{
		// Set default as local system
		m_serviceAuthenticationMode = ServiceAuthenticationMode.LOCAL_SYSTEM;

		Element authentication = root.getChild(ELEMENT_AUTHENTICATION);

		// In local system there is nothing else to set
		if (authentication == null)
			return;

		// Once the authentication element exists, its mode child is mandatory.
		m_serviceAuthenticationMode = ServiceAuthenticationMode.getEnumByName(XmlUtility.getChildTextMandatory(
				authentication, ELEMENT_MODE));
		m_user = authentication.getChildText(ELEMENT_USER);
		m_encryptedPassword = authentication.getChildText(ELEMENT_ENCRYPTED_PASSWORD);
		m_domain = authentication.getChildText(ELEMENT_DOMAIN);
	}

	private void loadAuthenticationFromParameters(ServerParameters parameters) throws PssInternalException
	{
		m_serviceAuthenticationMode = ServiceAuthenticationMode.LOCAL_SYSTEM;

		// A null mode in the parameters keeps the LOCAL_SYSTEM default and leaves user, password
		// and domain null.
		if (parameters.getServiceAuthenticationMode() != null)
		{
			m_serviceAuthenticationMode = parameters.getServiceAuthenticationMode();
			m_user = parameters.getServiceAuthenticationUser();
			m_encryptedPassword = parameters.getServiceAuthenticationEncryptedPassword();
			m_domain = parameters.getServiceAuthenticationDomain();
		}
	}

	protected String loadBrand() throws PssInternalException
	{
		return new UiMessageConstants().getConstant("BRAND");
	}

	protected Element loadCrypt(ServerParameters parameters, SetupProcess process) throws PssInternalException
	{
		String password = parameters.getSecurityPassword();
		// Only a non-empty password is decrypted; null or "" goes to ServerCryptFileEncryption
		// unchanged.
		if ((password != null) && !password.equals(""))
			password = new I3Encrypt().decrypt(password);
		ServerCryptFileEncryption serverCryptFileEncryption = new ServerCryptFileEncryption(parameters.getName(), password);

		// The progress message is shown only when a setup process is given; the one-argument
		// constructor passes null.
		if (process != null)
		{
			UiMessage uiMessage = new UiMessage(17585);
			GuiApiProgress.updateProgressMessage(process.getGuiApi(), uiMessage);
		}

		return serverCryptFileEncryption.produceCryptParametersToSetupFile();
	}

	public String getContent() throws PssInternalException
	{
		Element setup = new Element("setup");

		setup.addContent(new Element(ELEMENT_BRAND).setText(m_brand));
		setup.addContent(m_ports);
		// Authentication and installation name are written only for the Windows flavor; other
		// flavors get brand, ports, crypt and bind address only.
		if (m_flavor.equals(new OsFlavorWindows()))
		{
			setup.addContent(getAuthentication());
			// fillElement yields an empty element when the installation name is null instead of
			// failing.
			setup.addContent(fillElement(ELEMENT_INSTALLATION_NAME, m_installationName));
		}
		if (m_crypt != null)
		{
			setup.addContent(m_crypt);
		}

		if(!new EnhancedString(m_bindListenerAddress).isEmptyOrNull())
		{
			setup.addContent(new Element(ELEMENT_BIND_LISTENER_ADDRESS).setText(m_bindListenerAddress));
		}

		return new XmlPrinter(setup).toString();
	}

	public Element getAuthentication() throws PssInternalException
	{
		Element authentication = new Element(ELEMENT_AUTHENTICATION);

		authentication.addContent(new Element(ELEMENT_MODE).setText(m_serviceAuthenticationMode.toString()));

		// In local system there is nothing else to set
		if (m_serviceAuthenticationMode.equals(ServiceAuthenticationMode.LOCAL_SYSTEM))
			return authentication;

		authentication.addContent(new Element(ELEMENT_USER).setText(m_user));

		// The stored password is decrypted and then re-encrypted with encryptI3Internal, so the
		// written password text differs from the value held in m_encryptedPassword.
		String decryptedPassword = new I3Encrypt().decrypt(m_encryptedPassword);
		String xorBasedPassword = new I3Encrypt().encryptI3Internal(decryptedPassword);
		authentication.addContent(new Element(ELEMENT_ENCRYPTED_PASSWORD).setText(xorBasedPassword));
		String domain = m_domain;
		// A null domain is written as an empty element, so non-local modes always emit a domain
		// child.
		if (domain == null)
			domain = "";
		authentication.addContent(new Element(ELEMENT_DOMAIN).setText(domain));

		return authentication;
	}

	private Element fillElement(String name, String value)
	{
		Element tmp = new Element(name);

		if (value != null)
			tmp.setText(value);

		return tmp;
	}

	public void create(String path) throws PssInternalException
	{
		// Writes whatever getContent returns, so a subclass overriding getContent changes what is
		// written here.
		new EnhancedFile(path).createWithData(getContent());
	}

	private Element getPortElement()
	{
		// The port sits at ports/IN/port inside the listener-ports subtree; each of the three
		// levels must exist or a NullPointerException follows.
		return m_ports.getChild("ports").getChild("IN").getChild("port");
	}

	public int getPort()
	{
		String port = getPortElement().getText();
		// Non-numeric port text makes parseInt throw NumberFormatException.
		return Integer.parseInt(port);
	}

	public void setPort(int port)
	{
		// Changes the element in place, so the next getContent or create carries the new port.
		getPortElement().setText(Integer.toString(port));
	}

	public String getInstallationName()
	{
		return m_installationName;
	}

	public ServiceAuthenticationMode getServiceAuthenticationMode()
	{
		return m_serviceAuthenticationMode;
	}

	public String getServiceAuthenticationUser()
	{
		return m_user;
	}

	public String getServiceAuthenticationEncryptedPassword() {
		return m_encryptedPassword;
	}

	public String getServiceAuthenticationDomain()
	{
		return m_domain;
	}
}
