/*
 * Runs as one pool task per server and sends the current password encryption to that server
 * through DriverEncryptDistribute. Servers with TYPE_FOCAL installed are always sent the update,
 * and their failures propagate to the pool. For any other server, unreachable servers are skipped
 * and failures are logged and recorded in ProxyEncryption's failed-server set.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.cli.drivers.encrypt.DriverEncryptDistribute;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListItem;

public class ProxyEncryptionServerPasswords extends RunnableListItem
{
	private DbServer m_dbServer;
	private ProxyEncryption m_proxyEncryption;
	
	public ProxyEncryptionServerPasswords(ProxyEncryption proxyEncryption,DbServer server)
	{
		m_dbServer=server;
		m_proxyEncryption=proxyEncryption;
	}
	
	@Override
	protected void doWork() throws PssInternalException
	{
		// Computed outside the try block so the catch can tell whether to rethrow or record the
		// failure.
		boolean focal=RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(m_dbServer, false);
		
		try
		{
			if (focal==false && m_proxyEncryption.isUpdateRequired(m_dbServer)==false)
			{
				return;
			}
			DriverEncryptDistribute.sendUpdateToServer(m_dbServer,true);
		}
		catch (PssInternalException e)
		{
			if (focal)
			{
				throw e;
			}
			MainLogger.getLogger().config("1001901","Failed to update server",new String[]{m_dbServer.getName()},e);
			m_proxyEncryption.getFailedServers().put(m_dbServer.getName(),"");
		}
	}
}
