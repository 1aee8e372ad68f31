/*
 * Checks that the requested instance server machine name does not already exist under a different
 * name. execute locates the server through ServerLocator on the setup process's proxy and throws
 * error 17630 when the located server's name differs from the requested one.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryRemoteServerNameValidate extends CollectionEntryNoResponse {

	public EntryRemoteServerNameValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		addScope("instance-server-machine-name");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException {
		String serverName = getParameters().getParameterValue("instance-server-machine-name", true);
		// The requested name fills both of the first two locator arguments, and the search runs
		// against the setup process's proxy.
		ServerLocator locator = new ServerLocator(serverName, serverName, 0, true, false, true, true, getSetupProcess().getProxy());
		DbServer remoteServer = locator.locate();
		// No match, or a match whose name is exactly equal (case-sensitive), passes; for example,
		// requesting 'host1' when 'HOST1' is found fails.
		if (remoteServer != null && !remoteServer.getName().equals(serverName))
			throw getAlreadyExistsError(serverName, remoteServer.getName());
	}

	/**
	 * Returns the exception instead of throwing it, so callers decide when to throw; it carries
	 * the requested and the existing names.
	 */
	public static InfraException getAlreadyExistsError(String requested, String actual) {
		InfraException expcetion = new InfraException(null, "server already exists in different name");
		expcetion.setErrorNumber(17630);
		expcetion.setParameter("name", requested);
		expcetion.setParameter("exist", actual);
		return expcetion;
	}
}
