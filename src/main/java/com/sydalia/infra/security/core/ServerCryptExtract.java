/*
 * Has a target server decrypt its private RSA material with its per-server key. The key is read
 * from the registry and decrypted; if that fails, a crypt element is produced, merged into the
 * server's setup file, and the read is retried. The decrypt request goes over the communication
 * channel when not secured, otherwise through a telnet session running a Windows or Unix command.
 */
package com.sydalia.infra.security.core;

import com.sydalia.infra.security.SecurityLogger;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class ServerCryptExtract
{
	private Integer m_serverId;
	private String m_serverAlias;
	private String m_serverFullName;
	private int m_serverPort;
	private boolean m_isInstallMode;

	public ServerCryptExtract(Integer serverId, String serverAlias, 
							  String serverFullName ,int serverPort, boolean isInstallMode)
	{
		m_serverId = serverId;
		// Alias and host are lowercased here, and the lowercased alias is what
		// ServerCryptFileEncryption receives, so the registry path it writes matches the one read
		// back.
		m_serverAlias = EnhancedString.lower(serverAlias);
		m_serverFullName = EnhancedString.lower(serverFullName);
		m_serverPort = serverPort;
		m_isInstallMode = isInstallMode;	
	}
	
	public void extricateCryptFromSetup(String telnetUser, String telnetClearPassword, String workingFolder, boolean secured, OsFlavor flavor) throws PssInternalException
	{
		SecurityLogger.getLogger().fine("Extricate key files on server");
		ServerSecurity security;
		Element request = new Element("root");
		request.addContent(new Element("operation").setText("decrypt-private-rsa-with-key"));
		
		String key = getSecurityPasswordDecrypted();
		request.addContent(new Element("key").setText(key));

		security = new ServerSecurity(m_serverId,m_serverAlias,m_serverFullName,m_serverPort,m_isInstallMode);
		if (!secured)
		{			
			security.sendRequestViaCommunication(request);
		}
		else
		{
			// On Windows the key goes on the command line and no XML is piped; on Unix the request
			// XML, key included, is written to the command's standard input.
			if (flavor instanceof OsFlavorWindows)
			{
				String command = "infra\\bin\\psin_infra -manual-extricate-crypt "+key;
				security.sendRequestViaAdWindows(telnetUser,telnetClearPassword,workingFolder,command);
			}
			else
			{	
				String command = "./infra/bin/psin_infra -cryptupdate";
				security.sendRequestViaAdUnix(telnetUser,telnetClearPassword,workingFolder,command,request);				
			}
		}
	}
	
	private String getSecurityPasswordDecrypted() throws PssInternalException
	{
		String key;
	
		try
		{
			key = getSecurityPasswordDecryptedFromRegistry();
		}
		catch (PssInternalException pie)
		{
			// A null password makes ServerCryptFileEncryption take the registry key or create a
			// random one, store it encrypted, and encrypt the crypt files with it before the setup
			// file is updated.
			ServerCryptFileEncryption cryptEncryption = new ServerCryptFileEncryption(m_serverAlias,null);
			Element crypt = cryptEncryption.produceCryptParametersToSetupFile();			
			ServerSecurity security = new ServerSecurity(m_serverId,m_serverAlias,m_serverFullName,m_serverPort,m_isInstallMode);
			security.updateServerSetupFile(crypt,m_isInstallMode);
			
			key = getSecurityPasswordDecryptedFromRegistry();			
		}
	
		return key;
	}
	
	private String getSecurityPasswordDecryptedFromRegistry() throws PssInternalException
	{
		String key = QuickRegistry.getValue(new I3fpSecurityPath(m_serverAlias).getPasswordRegistryPath());
		I3Encrypt i3Encrypt = new I3Encrypt();
		return i3Encrypt.decrypt(key);	

	}
}
