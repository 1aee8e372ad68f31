/*
 * Blocks uninstalling a server while it still has installations of other products. The entry runs
 * only in uninstall mode and only inside a server setup process. It loads the server by proxy and
 * name and looks through its installations. The first installation whose product code differs from
 * the infrastructure product's stops the uninstall with error 17540. A simulated run never marks
 * the entry done.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerUninstallAllowed extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;

	// c'tor
	public EntryServerUninstallAllowed(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, isRunningMasterParameter);
		m_util.handleScope(this);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		if (! m_util.isScopeExists(this, null, isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.NORMAL;
	}

	@Override
	public void setDone(boolean done, boolean simulate) {
		if (simulate) return;
		super.setDone(done, simulate);
	}
	
	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		if (mode instanceof SetupModeUninstall) return true;
		return false;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// Other process types return without checking.
		if (! (getSetupProcess() instanceof SetupProcessServer)) return;
		DbProxy dbProxy = getSetupProcess().getProxy();
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, m_util.getServerName(this), true, true);
		// An empty installation list passes. Infrastructure installations are skipped, and the
		// first other one throws with the server's name attached.
		for (DbInstallation dbInstallation : dbServer.getInstallations(false)) {
			if (dbInstallation.getProduct().getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE)) continue;
			InfraException e = new InfraException(null, "installations must be uninstalled");
			e.setErrorNumber(17540);
			e.setParameter("server", dbServer.getName());
			throw e;
		}
	}
}
