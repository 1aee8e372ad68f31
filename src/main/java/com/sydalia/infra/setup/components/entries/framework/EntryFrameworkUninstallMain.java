/*
 * In uninstall mode, blocks uninstalling a proxy that holds the main component on its own. The
 * check passes when there is exactly one proxy in total, when main is not installed on the setup's
 * proxy, or when that proxy does not have exactly two installations. Otherwise it throws error
 * 17551, which carries the proxy alias.
 */
package com.sydalia.infra.setup.components.entries.framework;

import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryFrameworkUninstallMain extends CollectionEntryNoResponse {

	public EntryFrameworkUninstallMain(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
	}

	@Override
	public void setDone(boolean action, boolean run) {
		// simulated runs never mark the entry as done
		if (run) {
			// Only real runs reach the base class, always with run set to false.
			return;
		}
		super.setDone(action, false);
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException {
		return (mode instanceof SetupModeUninstall);
	}

	@Override
	protected void execute() throws PssInternalException {
		// With a single proxy in total, the standalone rule does not apply, and the entry returns
		// without checking.
		if (DbProxies.loadAll(true).size() == 1) {
			return;
		}
		DbProxy proxy = getSetupProcess().getProxy();
		if (!RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(proxy)) {
			return;
		}
		if (!isMainStandAlone(proxy)) {
			return;
		}
		InfraException error = new InfraException(null, "cannot uninstall main standalone");
		// The error number and the "proxy" parameter carry the alias of the proxy being
		// uninstalled.
		error.setErrorNumber(17551);
		error.setParameter("proxy", proxy.getAlias());
		throw error;
	}

	private boolean isMainStandAlone(DbProxy proxy) throws PssInternalException {
		// Exactly two installations on the proxy count as standalone; for example 2 gives true,
		// while 1 or 3 gives false and the uninstall proceeds.
		if (DbInstallations.loadByProxy(proxy, true).size() == 2) {
			return true;
		}
		return false;
	}

}
