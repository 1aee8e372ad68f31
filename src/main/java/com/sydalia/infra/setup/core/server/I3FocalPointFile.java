/*
 * Builds a site-configuration XML naming the proxy's address, port and installation hash, and
 * pushes it to a server with the "in-update-i3fp" request. updateFileOnServer first sends the
 * proxy's host name. For a non-relay server it then checks the connection; if that fails, it
 * resends the file with the resolved IP address and verifies again. getI3FocalPointName sets the
 * IP fields that getIpUsed and getI3fpIp report afterwards.
 */
package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jdom.Document;
import org.jdom.Element;

public class I3FocalPointFile{
	private String m_serverAlias;
	private String m_serverFullName;
	private int m_serverPort;
	private boolean m_relay;
	private DbProxy m_dbProxy;
	private boolean m_ipUsed;
	private String m_i3fpIp;
	/**
	 * Null until setPortForRelay is called; while it is null, the proxy's own port goes into the
	 * file.
	 */
	private Integer m_portForRelay;

	public I3FocalPointFile(DbServer dbServer) throws PssInternalException{
		this(dbServer.getName(), dbServer.getFullName(), dbServer.getPort(), dbServer.getRelay(), dbServer.getProxy());
	}
	
	public I3FocalPointFile(ServerParameters parameters, DbProxy dbProxy) throws PssInternalException{
		this(parameters.getName(), parameters.getFullName(), parameters.getPort(true), parameters.getUseRelay(true), dbProxy);
	}
	
	public I3FocalPointFile(String alias, String fullName, int port, boolean relay, DbProxy dbProxy){
		m_ipUsed = false;
		m_serverAlias = alias;
		m_serverFullName = fullName;
		m_serverPort = port;
		m_relay = relay;
		m_dbProxy = dbProxy;
	}
	
	public void updateFileOnServer() throws PssInternalException{
		sendI3fpFileToServer(false);
		
		// if server is using I3FP relay - we don't need to pass on the check
		if (m_relay)
			return;

		// The IP fallback runs only when the host-name check fails, so a working name means no
		// address lookup.
		ServerCheck check = new ServerCheck(m_serverFullName, m_serverPort);
		if (!check.canConnectToI3fp()){
			sendI3fpFileToServer(true);
			check.verifyConnectToI3fp();
		}
	}
	
	private void sendI3fpFileToServer(boolean useIp) throws PssInternalException{
		// Resolved separately from generateI3fpFile, which calls the same method, so with useIp
		// the host is looked up twice.
		String i3fpAddress = getI3FocalPointName(useIp);
		InputStream i3fpFileContent = new EnhancedString(generateI3fpFile(useIp)).getInputStream();
		ClientData data = new ClientData(i3fpFileContent);

		ClientRequestor requestor = new ClientRequestor("in-update-i3fp", m_serverFullName, m_serverPort);
		requestor.setTimeout(30000);
		// Stays true until a reply has been parsed. Send and parse failures get the error number
		// with the address, proxy port and alias parameters, while errors reported inside the
		// reply are only wrapped.
		boolean setErrorForGeneralException = true;

		try{
			data = requestor.sendAndReceive(data);

			XmlBuilderTraced xmlBuilder = new XmlBuilderTraced(data.getReturnedInputStream());
			Document response = xmlBuilder.getDocument();
			setErrorForGeneralException = false;
			XmlAnswer.checkNoErrorAllLevels(response.getRootElement());
		}catch(Exception e){
			InfraException infraException = new InfraException(e, "Unable to send i3fp file to server " + m_serverFullName + " port " + m_serverPort);
			if (setErrorForGeneralException){
				infraException.setErrorNumber(11121);
				infraException.setParameter("i3fp", i3fpAddress);
				// The port parameter is the proxy port, not the target server port.
				infraException.setParameter("port", m_dbProxy.getPort());
				infraException.setParameter("server", m_serverAlias);
			}
			throw infraException;
		}
	}
	
	public String generateI3fpFile(boolean useIp) throws PssInternalException{
		SiteConfiguration siteConfiguration = new SiteConfiguration();
		siteConfiguration.setI3fpAddress(getI3FocalPointName(useIp));
		int i3FocalPointPort;
		// Example: after setPortForRelay(9000) the file names port 9000; otherwise the proxy port
		// is written.
		if (m_portForRelay == null)
			i3FocalPointPort = m_dbProxy.getPort();
		else
			i3FocalPointPort = m_portForRelay;
		siteConfiguration.setI3fpPort(i3FocalPointPort);
		siteConfiguration.setI3fpHash(QuickRegistry.getValue("/registry/products/infrastructure/setup/installation-hash/hash-value", m_dbProxy));
		siteConfiguration.setLocalName(m_serverAlias);
		// setIsI3fp(true) is applied only when the alias loads as a DbServer with TYPE_FOCAL
		// installed; otherwise the flag is left at its default.
		DbServer dbServer = DbServer.loadByProxyAndName(m_dbProxy, m_serverAlias, false, false);
		if (dbServer != null && RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(dbServer, false)){
			siteConfiguration.setIsI3fp(true);
		}
		Element i3fpFile = siteConfiguration.toXml();
		return new XmlPrinter(i3fpFile).toString();
	}

	private String getI3FocalPointName(boolean useIp) throws PssInternalException{
		// A relay server always gets the loopback address, which skips both the resolution and the
		// loopback check below.
		if (m_relay)
			return "127.0.0.1";
		
		String i3FocalPointName;
		if (useIp){
			try{
				i3FocalPointName = InetAddress.getByName(m_dbProxy.getFullName()).getHostAddress();
				m_ipUsed = true;
				m_i3fpIp = i3FocalPointName;
			}catch(UnknownHostException e){
				throw new InfraException(e, "Unable to get i3 FocalPoint IP address.");
			}
		}else{
			i3FocalPointName = m_dbProxy.getFullName();
		}
		
		if (i3FocalPointName.equals("127.0.0.1")){
			throw new InfraException(null, "invalid ip translation (127.0.0.1) for host " + m_dbProxy.getFullName());
		}
		return i3FocalPointName;
	}

	public boolean getIpUsed(){
		return m_ipUsed;
	}

	public String getI3fpIp() {
		return m_i3fpIp;
	}
	
	public String getI3fpHost() throws PssInternalException{
		return m_dbProxy.getFullName();
	}
	
	public void setPortForRelay(int port) {
		m_portForRelay = port;
	}
}
