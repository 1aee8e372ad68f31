/*
 * Runs as one pool task per server and brings the server's listener onto the current communication
 * encryption. A server on which TYPE_FOCAL is installed is always handled; any other server is
 * handled only if ProxyEncryption reports it reachable. The task checks which encryption folder
 * the listener accepts and distributes the encryption if the alternative folder is still in use.
 * It then re-checks, restarts the agent if needed, and records the server as failed if it still
 * uses the alternative folder.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.communication.ba.BasicAgent;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.security.core.ServerCryptDistributer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListItem;

public class ProxyEncryptionServerCommunication extends RunnableListItem
{
	private DbServer m_dbServer;
	private ProxyEncryption m_proxyEncryption;
	private String m_encryptionFolderSuppliedByUser;
	
	public ProxyEncryptionServerCommunication(ProxyEncryption proxyEncryption,DbServer server,String encryptionFolderSuppliedByUser) throws PssInternalException
	{
		m_dbServer=server;
		m_proxyEncryption=proxyEncryption;
		m_encryptionFolderSuppliedByUser=encryptionFolderSuppliedByUser;
	}
	
	@Override
	protected void doWork() throws PssInternalException
	{
		// A non-focal server that is unreachable or already failed is skipped; isUpdateRequired
		// has already recorded it.
		if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(m_dbServer, false)==false && m_proxyEncryption.isUpdateRequired(m_dbServer)==false)
		{
			return;
		}
		updateCommunicationEncryption();
	}

	private void updateCommunicationEncryption() throws PssInternalException
	{
		// A null result means the listener already accepts the default encryption; otherwise the
		// result is the alternative folder that worked.
		String usedFolder=checkEncryption();
		if (usedFolder==null)
		{
			return; // already uses the current encryption
		}
		
		// The server still uses the alternative folder, distribute the encryption to it
		ServerCryptDistributer serverCryptDistributer=new ServerCryptDistributer(m_dbServer.getFullName(),m_dbServer.getPort(),false,usedFolder);
		serverCryptDistributer.distribute();
		// The listener cache is refreshed with the folder the server was reached through, before
		// the result is verified.
		CacheUpdate.updateListener(m_dbServer,usedFolder,true);
		verifyEncryptionUpdate();
	}

	private void verifyEncryptionUpdate() throws PssInternalException
	{
		// Exceptions from checkEncryption here propagate out of the task rather than marking the
		// server failed.
		String usedFolder=checkEncryption();
		if (usedFolder==null)
		{
			return; // update succeeded
		}
		// Still not used encryption. Try to restart the listener
		try
		{
			BasicAgent basicAgent=new BasicAgent(m_dbServer.getFullName(),m_dbServer.getPort());
			// The restart uses the folder supplied by the user, then the check is repeated once.
			basicAgent.restart(m_encryptionFolderSuppliedByUser);
			usedFolder=checkEncryption();
			if (usedFolder==null)
			{
				return; // update succeeded
			}
		}
		catch (PssInternalException e)
		{
			// A restart failure is only logged, so control falls through to marking the server
			// failed.
			MainLogger.getLogger().config("1000101",e);
		}
		m_proxyEncryption.getFailedServers().put(m_dbServer.getName(),"");
	}

	private String checkEncryption() throws PssInternalException
	{
		// Check the listener
		ServerEncryptionCheck serverEncryptionCheck=new ServerEncryptionCheck(null,m_dbServer.getFullName(),m_dbServer.getPort(),m_encryptionFolderSuppliedByUser,false);
		serverEncryptionCheck.verifyServerUp();
		return serverEncryptionCheck.getUsedEncryption();
	}
}
