/*
 * Pushes the local crypt folder to one target server by configuring a ConfigFilesUpdater with the
 * server's host, port, install mode and encryption folder, then handling it as the communication
 * server entry. distribute always sends with update set to true.
 */
package com.sydalia.infra.security.core;

import com.sydalia.infra.security.SecurityConsts;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.ConfigFilesUpdater;

public class ServerCryptDistributer
{
	private String m_serverFullName; 						// server to distribute crypt to.
	private int m_serverPort;								// port
	private boolean m_isInstallMode;						// install mode
	private String m_serverUsedEncryptionFolder;			// the own key folder that was used by server.

	public ServerCryptDistributer(String serverFullName, int serverPort, boolean isInstallMode, String encryptionFolder)
	{
		m_serverFullName = serverFullName;
		m_serverPort = serverPort;
		m_isInstallMode = isInstallMode;
		m_serverUsedEncryptionFolder = encryptionFolder;
	}
	
	public void distribute() throws PssInternalException
	{
		sendServerCryptRequest(true);
	}
	
	private void sendServerCryptRequest(boolean update) throws PssInternalException 
	{
		String cryptFolder = SecurityConsts.CRYPT_PATH;  
		ConfigFilesUpdater filesUpdater = new ConfigFilesUpdater(cryptFolder);
		filesUpdater.setEncryptionFolder(m_serverUsedEncryptionFolder);
		filesUpdater.setInstallMode(m_isInstallMode);
		// The update flag doubles as the ignore-errors setting, so the call from distribute tells
		// the updater to ignore errors.
		filesUpdater.setIgnoreErrors(update);
		filesUpdater.setTarget(m_serverFullName,m_serverPort);
		filesUpdater.handleServer("communication",false);

		
	}
	


}
