/*
 * Changes a server's port and restarts its relay when it has one. The server id is found by alias
 * with the thread not flagged as main. The server is then loaded and updated as main, its proxy is
 * synced and the caches are refreshed. If the server uses a relay, the old relay is stopped and a
 * new one is started on the new port.
 */
package com.sydalia.infra.main.requests;

import com.sydalia.infra.communication.relay.i3fp.I3FPRelay;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestUpdateServerPort implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "update-server-port";
	public static final String SERVER = "server";
	public static final String PORT = "port";
	
	@Override
	public void doWork(Element request, Element response) throws PssInternalException
	{
		// Both the server alias and the port are mandatory elements.
		String serverAlias = XmlUtility.getChildTextMandatory(request, SERVER);
		int serverPort = XmlUtility.getChildTextMandatoryAsInt(request, PORT);

		// look up the server by name outside of the main thread mode,
		// then load and update it as main
		MainThread.setMainThread(false);
		int serverId = DbServer.loadByNameGlobal(serverAlias, false, true).getId();
		// The main flag is set back on before the load and update by id.
		MainThread.setMainThread(true);

		DbServer dbServer = DbServer.loadById(serverId, true);
		dbServer.setPort(serverPort);
		dbServer.update();
		SyncProxy.syncToProxyStandard(dbServer.getProxy().getId());
		
		CacheUpdate.updateMain(true, true, false, false);
		
		// restart the relay on the new port
		if (dbServer.getRelay())
		{
			// After a relay restart the thread stays not main; with no relay it stays main.
			MainThread.setMainThread(false);
			I3FPRelay.stopServer(dbServer.getFullName());
			new I3FPRelay(dbServer.getFullName(), serverPort).start();
		}
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
