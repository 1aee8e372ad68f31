package com.sydalia.infra.cli.drivers.install.clean;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.entities.EntityServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

/**
 * Removes a server, with its instances and installations, from the framework database only,
 * without uninstalling anything on it; for a server whose uninstall cannot run (e.g. the server
 * is gone).
 */
public class DriverRemoveServerFromDb extends DriverRunThroughMainLocally
{
	public static final String SERVER = "server";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(SERVER);
		getArguments().addValidArgument("proxy-alias");
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(false, true);
		
		removeServer(dbServer);
		
		CacheUpdate.updateMainStandard();
		SyncProxy.syncToProxyStandard(dbServer.getProxy().getId());
	}
	
	/**
	 * Removes the server's instances, then the server with its installations and action items.
	 */
	public static void removeServer(DbServer dbServer) throws PssInternalException
	{
		for (DbInstance dbInstance : dbServer.getInstances(true))
		{
			new EntityInstance(dbInstance).remove(false);
		}
		
		new EntityServer(dbServer).remove(true, true);
	}
}
