/*
 * Finds which encryption folder a server's listener accepts. It tries the default encryption first
 * and falls back to an alternative folder. getUsedEncryption runs the check through the GUI
 * wrapper's invoke and returns null when the default works, or the alternative folder when only
 * that works. If detection fails and showCopyMessage is true, the error is rewrapped as a message
 * asking to copy the encryption folder, naming the main server and its installation folder.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;

public class ServerEncryptionCheck extends GuiInteractiveWrapperStandardLog
{
	private String m_serverFullName;
	private int m_serverPort;
	private String m_alternativeEncryptionFolder;
	private String m_usedEncryptionFolder;
	private boolean m_showCopyMessage;
	
	public ServerEncryptionCheck(GuiApi guiApi,String serverFullName,int serverPort,String alternativeEncryptionFolder,boolean showCopyMessage)
	{
		super(guiApi,MainLogger.getLogger());
		setIncludeIgnore(false);
		m_serverFullName=serverFullName;
		m_serverPort=serverPort;
		m_alternativeEncryptionFolder=alternativeEncryptionFolder;
		m_showCopyMessage=showCopyMessage;
	}

	/**
	 * A separate reachability check; it does not set the detected folder.
	 */
	public void verifyServerUp() throws PssInternalException
	{
		CommunicationVerifier communicationVerifier=new CommunicationVerifier();
		communicationVerifier.verifyListener(m_serverFullName,m_serverPort,true,false);
	}

	public String getUsedEncryption() throws PssInternalException
	{
		invoke();
		return m_usedEncryptionFolder;
	}

	@Override
	protected void doUnsafeProcess() throws PssInternalException
	{
		try
		{
			detectFolder();
		}
		catch (PssInternalException e)
		{
			// Without showCopyMessage the original error surfaces unchanged, which is the mode the
			// per-server encryption tasks use.
			if (m_showCopyMessage==false)
			{
				throw e;
			}
			DbServer mainServer=RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
			InfraException newException=new InfraException(e,"need to copy encryption folder");
			newException.setErrorNumber(11725);
			newException.setParameter("server",m_serverFullName);
			newException.setParameter("folder",m_alternativeEncryptionFolder);
			newException.setParameter("main-root",mainServer.getInstallationFolder());
			newException.setParameter("main-server",mainServer.getName());
			throw newException;
		}
	}

	private void detectFolder() throws PssInternalException
	{
		// The crypt cache is cleared and the result reset on every call, so a repeated check does
		// not reuse an earlier stream or an earlier answer.
		CryptStreamFactory.clearCache();
		m_usedEncryptionFolder=null;
		CommunicationVerifier communicationVerifier=new CommunicationVerifier();
		try
		{
			communicationVerifier.verifyListener(m_serverFullName,m_serverPort,true,true);
		}
		catch (Exception e1)
		{
			// A connection error means the listener is down, so trying another folder would not
			// help.
			if (CommunicationConnectException.isConnectError(e1))
			{
				throw new InfraException(e1,"listener on server "+m_serverFullName+" port "+m_serverPort+" is down");
			}
			// try alternative encryption folder
			m_usedEncryptionFolder=m_alternativeEncryptionFolder;
			communicationVerifier.setEncrytionFolder(m_usedEncryptionFolder);
			communicationVerifier.verifyListener(m_serverFullName,m_serverPort,true,true);
		}
	}

	@Override
	protected void handleSkipIgnore(PssInternalException e) throws PssInternalException
	{
	}
}
