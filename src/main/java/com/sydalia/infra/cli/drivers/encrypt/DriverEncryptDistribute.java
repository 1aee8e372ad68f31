/*
 * Pushes the local ./infra/passwords files to every server other than the main one. Servers
 * running a JRE are then sent a change-password-encryption request. doWork must run on the main
 * server. For each server, handleServer first checks that the agent is up, and skips the server
 * with a warning if it is down. The two public static helpers are the push and request steps, and
 * callers can choose whether a push failure throws.
 */
package com.sydalia.infra.cli.drivers.encrypt;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.ConfigFilesUpdater;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.Requestor;

public class DriverEncryptDistribute extends ScriptDriver
{

	@Override
	public void doWork() throws PssInternalException
	{
		MainInformation.verifyMainServer();
		DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();

		DbServers dbServers = DbServers.loadAll(true, false);
		for (DbServer dbServer : dbServers)
		{

			// The main server is matched with equals against the installed main DbServer and is
			// left out.
			if (main.equals(dbServer))
			{
				continue;
			}
			handleServer(dbServer);

		}
		CliLogger.infoToScreen("Servers update done");
	}

	private void handleServer(DbServer dbServer) throws PssInternalException
	{
		CliLogger.infoToScreen("Updating server " + dbServer.getName());
		// A down agent is only warned about, and the loop goes on to the remaining servers.
		if (!new CommunicationVerifier().isAgentUp("/server_id/" + dbServer.getId()))
		{
			CliLogger.getLogger().warning("1001901", "failed updating server encryption", new Object[] { dbServer.getName() });
			CliLogger.warnToScreenAndContiue("Server " + dbServer.getName() + " is down. Start the listener on "
					+ "the server and retry the operation");
			return;
		}
		// With throwException false, a failed push is logged and shown, and this call returns
		// normally.
		sendUpdateToServer(dbServer, false);
		updateServicesAuthenticationOnServer(dbServer);
	}

	public static void sendUpdateToServer(DbServer dbServer, boolean throwException) throws PssInternalException
	{
		try
		{
			ConfigFilesUpdater cfu = new ConfigFilesUpdater("./infra/passwords");
			cfu.setTarget(dbServer);
			cfu.handleServer("passwords");
			updateServicesAuthenticationOnServer(dbServer);
		}
		catch (Exception ex)
		{
			// throwException chooses between failing the caller with the cause kept and only
			// logging the failure.
			if (throwException)
			{
				InfraException cli = new InfraException(ex, "failed updating " + dbServer.getName());
				throw (cli);
			}
			else
			{
				CliLogger.getLogger().warning("1001901", "failed updating server encryption", new Object[] { dbServer.getName() },
						ex);
				CliLogger.warnToScreenAndContiue("Failed updating server " + dbServer.getName() + ", cause: " + ex.getMessage());
			}
		}
	}

	public static void updateServicesAuthenticationOnServer(DbServer dbServer) throws PssInternalException
	{
		// Servers without a JRE get no request, and the method returns at once.
		if (!dbServer.getJre())
		{
			return;
		}
		// A single "change-password-encryption" request goes to the in-services target at the
		// server's full name and port.
		Requestor requestor = new Requestor("in-services", dbServer.getFullName(), dbServer.getPort());
		requestor.addRequest("change-password-encryption");
		requestor.sendRequests();
	}

}
