/*
 * Syncs a single proxy. The proxy comes from the optional "proxy-alias" argument or, without it,
 * from the proxy the arguments resolve. getInput fills both fields, and doWorkOnMainJvm reads them
 * afterwards, so getInput must run first.
 */
package com.sydalia.infra.cli.drivers.sync;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

public class DriverSyncProxyDb extends DriverRunThroughMainLocally
{
	private boolean m_full;
	private DbProxy m_dbProxy;

	public void doWorkOnMainJvm()
		throws PssInternalException
	{
		getInput();
		// Config sync is always requested here; only the full flag comes from the arguments.
		boolean syncConfig = true;
		
		SyncProxy.syncToProxy(m_dbProxy.getId(), syncConfig, true, m_full, true, true);
	}

	// Private routines
	
	private void getInput()
		throws PssInternalException
	{
		String proxyAlias = getArguments().getArgument("proxy-alias", false);
		if (proxyAlias != null)
			m_dbProxy = DbProxy.loadByAlias(proxyAlias, false);
		else
			m_dbProxy = getArguments().getProxy();
		
		// Defaults to false when "full" is not given.
		m_full = getArguments().getArgumentAsBooleanWithDefault("full", false);
	}

	protected void addValidArguments()
		throws PssInternalException
	{
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("full");
	}
}
