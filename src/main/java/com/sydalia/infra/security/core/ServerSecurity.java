/*
 * Sends crypt-related requests to one remote server and rebuilds its setup file. The remote
 * infra/setup.xml is fetched through FilesHandler, or an empty setup root is used when it is
 * absent, and its crypt child is replaced with the given element. The result is sent in an
 * update-setup-file-crypt request or printed to a local per-server file. Requests travel over the
 * in-crypt-update service, whose XML answer is checked for errors, or as telnet commands judged by
 * text in the output.
 */
package com.sydalia.infra.security.core;

import com.sydalia.infra.security.SecurityConsts;
import com.sydalia.infra.security.SecurityLogger;
import com.sydalia.infra.transport.ServerConnection;
import com.sydalia.infra.transport.ServerConnectionUnix;
import com.sydalia.infra.transport.ServerConnectionWindows;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ServerSecurity
{
	private Integer m_serverId;
	private String m_serverFullName;
	private int m_serverPort;
	private boolean m_cryptXor;
	private I3fpSecurityPath m_serverFiles;
	
	/**
	 * The isCryptXor flag becomes the install-key mode of communication requests; the alias only
	 * selects local paths and is lowercased like the host.
	 */
	public ServerSecurity(Integer serverId, String serverAlias, String serverFullName, int serverPort, boolean isCryptXor)
	{
		m_serverId = serverId;
		m_serverFullName = EnhancedString.lower(serverFullName);
		m_serverPort = serverPort;
		m_cryptXor = isCryptXor;
		m_serverFiles = new I3fpSecurityPath(EnhancedString.lower(serverAlias));
	}
	
	public void updateServerSetupFile(Element crypt, boolean installMode) throws PssInternalException
	{
		SecurityLogger.getLogger().fine("Update setup file for server: "+m_serverFullName);
		//sending options
		Element request = new Element("root");
		request.addContent(new Element("operation").setText("update-setup-file-crypt"));
		
		//load current setup.xml adds crypt and send it
		Element setup = getSetupFileFromServer(crypt, installMode);
		// The setup root is detached from the document built by XmlBuilder, because JDOM refuses
		// to add an element that still has a parent.
		setup.detach();	
		request.addContent(setup);		
		SecurityLogger.getLogger().fine("send Update setup file for server: "+m_serverFullName);
		sendRequestViaCommunication(request);
	}
	
	// update the local file for crypt extracting without siud.
	public void updateServerSetupFileLocalFolder(Element crypt, boolean installMode) throws PssInternalException
	{
		Element setup = getSetupFileFromServer(crypt, installMode);
		new XmlPrinter(setup).print(getServerLocalSetupFilePath());
	}
	
	public String getServerLocalSetupFilePath()
	{
		return m_serverFiles.getServersFolder()+ "/" + "setup.xml";
	}
	
	private Element getSetupFileFromServer(Element crypt, boolean installMode) throws PssInternalException
	{
		FilesHandler filesHandler = new FilesHandler(m_serverFullName,m_serverPort);
		filesHandler.setInstallKeyMode(installMode);
		Element setup = new Element("setup");
		
		// When the server has no infra/setup.xml, an empty setup root is used, so the result holds
		// only the crypt element.
		if (filesHandler.fileExists("infra/setup.xml") == true)
		{
			setup = new XmlBuilder(filesHandler.getFileInputStream("infra/setup.xml")).getRoot();
		}
		
		// do not check if exit because we adds  new one
		setup.removeChild(SecurityConsts.PAIR_IDENTIFIER);
		setup.addContent(crypt);	
		
		return setup;
	}
	
	// run command via telnet on unix server and pass xml to stdin.
	public void sendRequestViaAdUnix(String telnetUser, String telnetPassword, String workingFolder, String command, Element stdin) throws PssInternalException
	{
		SecurityLogger.getLogger().fine("Running via AD");
		ServerConnection serverConnection = null;
		serverConnection = new ServerConnectionUnix(m_serverId,m_serverFullName,telnetUser,telnetPassword,true);
		try
		{
			// writing is had to the system work on strange way - so we need to send something
			String inputString = "none";
			InputStream in = new EnhancedString(inputString).toInputStream();
			// The cd runs in the same session before the command, so the command starts in the
			// working folder; its result is not checked.
			String result = serverConnection.runCommand("cd "+workingFolder,in,30000L);
			
			inputString = (new XMLOutputter()).outputString(stdin);
			in = new EnhancedString(inputString).toInputStream();
			result = serverConnection.runCommand(command,in,30000L);
			// Success needs the word success anywhere in the output; otherwise the whole output
			// goes into the exception message. Each call waits up to 30000 ms.
			if (result.indexOf("success") == -1)
			{
				throw new InfraException(null,"Unable to execute command. Error details:"+result);
			}
			
		}
		finally
		{
			// The connection is freed in finally, so it is released when a command fails as well.
			serverConnection.free();
		}
	}
	
	// run command via telnet on windows server.
	public void sendRequestViaAdWindows(String telnetUser, String telnetPassword, String workingFolder, String command) throws PssInternalException
	{
		SecurityLogger.getLogger().fine("Running via AD");
		ServerConnection serverConnection = null;
		serverConnection = new ServerConnectionWindows(m_serverId,m_serverFullName,telnetUser,telnetPassword,false);
		try
		{
		String result = serverConnection.runCommand("cd /D "+workingFolder,30000L);
		result = serverConnection.runCommand(command,30000L);
		result = formatResult(result,command);
	
		// The cleaned output must contain Done; otherwise an InfraException with error number
		// 18010 carries the output as its details parameter.
		if (result.indexOf("Done") == -1)
		{
			InfraException e = new InfraException(null,"done missing");
			e.setErrorNumber(18010);
			e.setParameter("details",result);
			throw e;
		}
		}
		finally
		{
			serverConnection.free();
		}
		
	}
	
	private String formatResult(String result, String command)
	{
		// need to remove first line that is the command it self.
		result = new EnhancedString(result).replaceAll(command, "");
		// Backspace-CRLF pairs are removed before lone backspaces, so their line breaks go too
		// instead of being left behind.
		result = new EnhancedString(result).replaceAll("\b\r\n", "");
		result = new EnhancedString(result).replaceAll("\b", "");
		result = new EnhancedString(result).replaceAll("autodiscoverysession>", "");
		return result;
	}

	public void sendRequestViaCommunication(Element request) throws PssInternalException
	{
		SecurityLogger.getLogger().fine("Running via Communication");
		ClientRequestor requestor = new ClientRequestor("in-crypt-update",m_serverFullName,m_serverPort);
		requestor.setInstallKeyMode(m_cryptXor);
		
		ClientData cd = new ClientData(new Document(request));
		requestor.setTimeout(300 * 1000);
		cd = requestor.sendAndReceive(cd);

		InputStream ret = cd.getReturnedInputStream();
		String result = new EnhancedInputStream(ret).loadToString();
		
		XmlBuilder builder = XmlBuilder.loadString(result);
		try
		{
			// The answer is parsed as XML, and any error at any level is rethrown as an
			// InfraException naming the server and including the raw answer.
			XmlAnswer.checkNoErrorAllLevels(builder.getRoot());
		}
		catch (XMLAnswerException e)
		{
			throw new InfraException(e,"error returned from update on server " + m_serverFullName + " ("+result+")");
		}
	}


}
