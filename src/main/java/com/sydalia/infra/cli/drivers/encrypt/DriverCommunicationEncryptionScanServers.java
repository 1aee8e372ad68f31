/*
 * Template for encryption commands that act on a set of servers. doWorkOnMainJvm gets the servers
 * from the arguments. scanServers skips the local server named by SiteConfigParms and sends each
 * other server through handleServer to the subclass's handleServerWorker. Failures are handled per
 * server, so one server's error is logged and shown, and the loop carries on. validateServer is a
 * shared check that pings first and then verifies the server crypt.
 */
package com.sydalia.infra.cli.drivers.encrypt;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.communication.core.streams.crypt.install.NewServer;
import com.sydalia.infra.communication.core.streams.crypt.install.PingResult;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class DriverCommunicationEncryptionScanServers extends DriverRunThroughMainLocally
{
	protected abstract void handleServerWorker(DbServer dbServer) throws PssInternalException;

	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("servers");
		getArguments().addValidArgument("all-servers");
	}

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		DbServers dbServers = getArguments().getDbServers(false);
		scanServers(dbServers);
	}

	private void scanServers(DbServers dbServers) throws PssInternalException
	{
		DbServer mainServer = new SiteConfigParms().getLocalDbServer();

		for (DbServer dbServer : dbServers)
		{
			// Servers are compared with equals, so only one matching the local DbServer is
			// skipped.
			if (mainServer.equals(dbServer))
			{
				continue;
			}
			handleServer(dbServer);
		}
	}

	private void handleServer(DbServer dbServer) throws PssInternalException
	{
		try
		{
			handleServerWorker(dbServer);
			CliLogger.infoToScreen("Server " + dbServer.getName() + " ok");
		}
		catch (Exception ee)
		{
			CliLogger.getLogger().warning("1000010", "error in server crypt", new Object[] { dbServer.getName() }, ee);
			CliLogger.warnToScreen("Server " + dbServer.getName() + " failure: " + ee.getMessage());
		}		
	}

	protected void validateServer(DbServer dbServer) throws PssInternalException
	{
		NewServer newServer = new NewServer(dbServer.getName(), dbServer.getFullName(), dbServer.getPort(), false, null);
		//  ping server
		PingResult result = newServer.checkPingToServer();
		// Connection failure is checked before the ping result, so a server that cannot be reached
		// reports 18003, not 18004.
		if (result.isConnectFailure())
		{
			InfraException cc = new InfraException(null, "connect failure");
			cc.setErrorNumber(18003);
			cc.setParameter("server", dbServer.getName());
			throw cc;
		}
		if (!result.isPingOk())
		{
			InfraException cc2 = new InfraException(null, "ping error");
			cc2.setErrorNumber(18004);
			cc2.setParameter("server", dbServer.getName());
			throw cc2;
		}

		// check crypt
		newServer.verifyServerCrypt();
	}

}
