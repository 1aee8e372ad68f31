/*
 * Runs only the base class's ping-and-crypt check on each selected non-local server, changing
 * nothing on it.
 */
package com.sydalia.infra.cli.drivers.encrypt;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverCommunicationEncryptionValidate extends DriverCommunicationEncryptionScanServers
{

	@Override
	protected void handleServerWorker(DbServer dbServer) throws PssInternalException
	{
		validateServer(dbServer);
	}

}
