/*
 * Runs syntax checks on a server's identity, without asking the user anything, at SYNTAX priority.
 * It is in scope when the helper reports the listener-port stem in scope. The short and full
 * server names are validated. Then the helper's port is written to "server-machine-port-<name>"
 * and validated as a port.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSyntax extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;

	// c'tor
	public EntryServerSyntax(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, isRunningMasterParameter);
		m_util.handleScope(this);
	}

	// overridden functionallity
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException
	{
		if (! m_util.isScopeExists(this, "server-machine-port-", isUninstall))
			return false;
		return super.isScopeExist(isUninstall);
	}

	/** Overridden methods */
	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Mandatory status is left to the helper.
		return m_util.isMandatory(this);
	}

	@Override
	protected CollectionEntryPriority getPriority()  throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		// Both the short and the full name must pass ServerParameters.validateName before the port
		// is touched.
		ServerParameters.validateName(m_util.getServerName(this));
		ServerParameters.validateName(m_util.getServerFullName(this));
		String name = m_util.getServerName(this);
		// Writes the port under the validated name before checking it. With name "srv1",
		// "server-machine-port-srv1" is set and then validated.
		getParameters().setParameter("server-machine-port-" + name, m_util.getServerPort(this));
		getParameters().validatePort("server-machine-port-" + name, true);
	}
}
