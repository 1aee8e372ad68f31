/*
 * Checks that the FocalPoint server of the setup's proxy has been updated to the main server's
 * version. It skips when PmdbManager is not ready, when main and FocalPoint are the same server,
 * or when the cached versions report FocalPoint as up to date. Otherwise it throws one of two
 * errors, depending on whether the version strings match.
 */
package com.sydalia.infra.setup.components.entries.process;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryProxyVersion extends CollectionEntryNoResponse {

	public EntryProxyVersion(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		if (!PmdbManager.getInstance().isReady()) {
			return;
		}
		DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		DbProxy proxy = getSetupProcess().getProxy();
		DbServer focal = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(proxy);
		// When the main server also hosts FocalPoint, its version is the main version, so there is
		// nothing to compare.
		if (main.equals(focal)) {
			return;
		}
		ServersVersions proxyVersions = UpdatesCache.getServersVersions(false);
		if (proxyVersions.isServerUptoDate(focal)) {
			return;
		}
		String proxyVersion = proxyVersions.getServerVersion(focal).toString();
		String mainVersion = proxyVersions.getMainServerVersion().toString();
		// Example: both strings read "B" but the server is not up to date, giving 17729 (update
		// failed); "A" against main "B" gives 17527 with both versions.
		if (proxyVersion.equals(mainVersion)) {
			InfraException error = new InfraException(null, "proxy update failed");
			error.setErrorNumber(17729);
			error.setParameter("proxy", proxy.getAlias());
			throw error;
		}
		InfraException error = new InfraException(null, "proxy not updated");
		error.setErrorNumber(17527);
		error.setParameter("proxy", proxy.getAlias());
		error.setParameter("proxy-version", proxyVersion);
		error.setParameter("main-version", mainVersion);
		throw error;
	}

}
