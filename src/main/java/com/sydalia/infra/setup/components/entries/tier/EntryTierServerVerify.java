/*
 * Ensures the collector server named in the required "collector-server-machine-name" is a
 * monitored server on the current proxy with a registered listener. Otherwise it throws error
 * 17559 carrying the name. The proxy-id scope re-runs the check when the detected proxy changes.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierServerVerify extends CollectionEntryNoResponse
{
	public EntryTierServerVerify(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("detected-proxy-id"); // for proxy id change
		addScope("collector-server-machine-name");
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// the collector server must be a monitored server with BA
		String name = getParameters().getParameterValue("collector-server-machine-name", true);
		DbServer server = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), name, true, true);
		// Both conditions must hold; a monitored server without the listener fails the same way as
		// an unmonitored one.
		if (server.getMonitored() && 
				RegisteredProductInfrastructure.containsListener(server, false))
		{
			return;
		}
		
		InfraException e = new InfraException(null, "server must have BA");
		e.setErrorNumber(17559);
		e.setParameter("name", name);
		throw e;
	}

}
