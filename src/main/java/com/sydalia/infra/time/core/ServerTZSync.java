/*
 * Refreshes each server's time-zone and OS details in the database when run as the main scheduled
 * task. It loads all servers and skips those without a listener or those where the controller
 * won't allow CommonTime. For each remaining server it sends "in-get-os", writes the returned
 * offset and daylight flag through the UpdateServerTZ query, and stores the rest of the reply
 * through LCServerData. A failure on one server is logged and the loop moves on.
 */
package com.sydalia.infra.time.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.time.CommonTimeLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LCServerData;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class ServerTZSync implements Runnable {

	public void run() {
		try
		{
			// Returns without doing any work when this process is not the one meant to run main
			// scheduled tasks.
			if ( !MainThread
					.handleMainScheduledTask() )
			{
				return;
			}
			getServers();
		}
		catch ( PssInternalException e )
		{
			CommonTimeLogger.logWarning( 1001001, e.getMessage(), e, null );
		}
	}
	
	private void getServers() throws PssInternalException
	{
		for ( DbServer dbServer : DbServers.loadAll(true, false) ) 
		{
			if ( !RegisteredProductInfrastructure.containsListener(dbServer,false) ) 
				continue;
			// Uses the same controller check as the offset sync, so servers excluded there are
			// skipped here too.
			if ( !ServersSynchronizerTask.isServerOk( dbServer.getId() ) )
				continue;
			try
			{
				handleServer(dbServer);
			}
			catch ( PssInternalException e )
			{
				CommonTimeLogger.logWarning( 1001001, e.getMessage(), e, null );
			}
		}
	}

	private void handleServer(DbServer dbServer) throws PssInternalException
	{
		// The request body is a fixed document; the reply content drives everything below.
		ClientData data = new ClientData(new EnhancedString("<root><getos/></root>").getInputStream());
		ClientRequestor requestor = new ClientRequestor("in-get-os", "/server_id/" + dbServer.getId());
		data = requestor.sendAndReceive(data);
		InputStream in = data.getReturnedInputStream();
		Document result;
		try {
			result = new XmlBuilder(in).getDocument();
		} catch (InfraException e) {
			// Parse errors are rewrapped with the server name so that the warning logged by
			// getServers identifies the server.
			throw new InfraException(e,"xml error in result from server ("+dbServer.getName()+")");
		}
		
		Element main = result.getRootElement();
		// JDOM returns null for a missing child, and that null is passed on to the query
		// unchanged.
		String tz = main.getChildText("time-zone-diff-sec");
		String daylight = main.getChildText("day-light");
		updateServerInDB(dbServer.getName(), tz, daylight);
		LCServerData serverData = new LCServerData(dbServer.getName());
		serverData.getDetailsFromElement(main, false);
		serverData.updateDbAllFields();
	}

	private static void updateServerInDB(String name, String tz, String daylight) {
		try
		{
			Parameters hash = new Parameters();
			hash.setParameter( "name",      name     );
			hash.setParameter( "tz",        tz       );
			hash.setParameter( "daylight",  daylight );
			I3DbQuery.runAndCheck( "UpdateServerTZ",
					"in_common_time.xml",
					hash );
		}
		catch ( PssInternalException e1 )
		{
			String errmsg = "cannot update server tz";
			CommonTimeLogger.logWarning( 1001002, errmsg , e1, new Object[] { name } );
		}
		
	}

}
