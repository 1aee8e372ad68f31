/*
 * Rejects installing a server whose alias already names a server with a listener on the current
 * proxy. The check applies only in install mode and only within a server setup process; in every
 * other case execute returns at once. A matching record with no listener passes, so that alias can
 * still be used.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerNameVerify extends CollectionEntryNoResponse
{
	/**
	 * Helper used for the mandatory rule and the server alias.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerNameVerify(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");

		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Mandatory status is left to the helper.
		return m_util.isMandatory(this);
	}

	// ------------------------------------------------------------------------

	@Override
	protected void execute() throws PssInternalException
	{
		// non-install?
		if (!(getSetupProcess().getMode() instanceof SetupModeInstall))
			{
				// Upgrades and other modes skip the check, since the alias may then already exist.
				return;
			}

		// not a server setup process?
		if (!(getSetupProcess() instanceof SetupProcessServer))
			{
				// The check applies to server setup processes only.
				return;
			}

		// verify proxy doesn't already contain the given name
		DbProxy dbProxy = getSetupProcess().getProxy();
		String serverAlias = m_util.getServerName(this);
		checkExistsOnCurrentProxy(dbProxy, serverAlias);
	}

	// ------------------------------------------------------------------------

	private void checkExistsOnCurrentProxy(DbProxy dbProxy, String serverAlias) throws PssInternalException
	{
		// No record under this alias on the proxy means the name is free.
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverAlias, false, false);
		if (dbServer == null)
			{
				return;
			}

		// A record alone is tolerated; only one that already has a listener blocks the install.
		if (RegisteredProductInfrastructure.containsListener(dbServer, false))
			{
				InfraException e = new InfraException(null, "server already installed");
				// The error number and the 'name' parameter with the alias travel on the thrown
				// exception.
				e.setErrorNumber(11555);
				e.setParameter("name", serverAlias);
				throw e;
			}
	}
}
