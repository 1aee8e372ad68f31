/*
 * Gathers, once at construction, what is needed to reach the main server: its host and listener
 * port from the registry, its Tomcat port from the setup file fetched from that server, the admin
 * user's name and stored password, and the proxy URL of the registered product infrastructure. The
 * getters only return these cached values.
 */
package com.sydalia.shared.util.upgrade;

import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.xml.XmlBuilder;

import org.jdom.Element;

public class UpgradeProxyParameters
{
	private String m_mainTomcatHost;
	private int m_mainTomcatPort;
	private int m_mainListenerPort;
	private String m_loginUser;
	private String m_loginEncryptedPassword;
	private String m_tomcatUrl;

	public UpgradeProxyParameters() throws PssInternalException
	{
		init();
	}

	private void init() throws PssInternalException
	{
		// When infra/setup.xml is absent, the empty placeholder element has no tomcat-port child,
		// so getChildText returns null and Integer.parseInt throws NumberFormatException; a
		// non-numeric port fails the same way.
		Element setup = getSetupFileFromServer();
		m_mainTomcatPort = Integer.parseInt(setup.getChildText("tomcat-port"));
		m_mainTomcatHost = MainRegistryDetails.getInstance().getMainHost();
		m_mainListenerPort = MainRegistryDetails.getInstance().getMainPort();
		
		
		int adminUserId = Users.loadUserByName("admin", true).getKey();
		DbUser dbUser = DbUser.loadById(adminUserId, true);
		
		m_loginUser = dbUser.getName();
		m_loginEncryptedPassword = dbUser.getPassword();
		m_tomcatUrl = RegisteredProductInfrastructure.TYPE_FOCAL.getProxyAnywhereInDb().getUrl();
	}

	private Element getSetupFileFromServer() throws PssInternalException
	{
		String mainHost = MainRegistryDetails.getInstance().getMainHost();
		int mainPort = MainRegistryDetails.getInstance().getMainPort();

		FilesHandler handler = new FilesHandler(mainHost, mainPort);
		// Starts as an empty root so the caller always gets an element; it is replaced only when
		// the file exists on the main host.
		Element setup = new Element("setup");

		if (handler.fileExists("infra/setup.xml"))
			setup = new XmlBuilder(handler.getFileInputStream("infra/setup.xml")).getRoot();

		return setup;
	}

	public String getTomcatHost()
	{
		return m_mainTomcatHost;
	}

	public int getTomcatPort()
	{
		return m_mainTomcatPort;
	}

	public int getListenerPort()
	{
		return m_mainListenerPort;
	}

	public String getLoginUser()
	{
		return m_loginUser;
	}

	public String getLoginEncryptedPassword()
	{
		return m_loginEncryptedPassword;
	}
	
	public String getTomcatUrl()
	{
		return m_tomcatUrl;
	}
}
