/*
 * Checks that a server supports a component installation. Subclasses supply the server and the
 * installation type; execute logs the server's name, OS flavor and version, asks the installation
 * type whether the server is valid, and throws error 17627 if it is not. The entry runs in the
 * SUPPORT_MATRIX priority group, and its toString adds the installation type for logs.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntrySupportMatrixForServer extends CollectionEntryNoResponse {

	protected abstract DbServer getServer() throws PssInternalException;

	protected abstract ComponentInstallationType getComponentInstallationType() throws PssInternalException;

	public EntrySupportMatrixForServer(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);

	}

	@Override
	protected void execute() throws PssInternalException {
		ComponentInstallationType component = getComponentInstallationType();
		DbServer server = getServer();

		SetupLogger.getLogger().fine("checking if server (name='" + server.getName() + "'," + "flavor='" + server.getOsFlavor() + "'," + "version='" + server.getOsVersion() + "') valid for installation (" + component + ")");
		// A valid server ends the check silently; nothing is returned or recorded.
		if (component.isServerValid(server))
			return;

		InfraException expcetion = new InfraException(null, "server (" + server.getName() + ") is not supported for installation of (" + component.toString() + ")");
		expcetion.setErrorNumber(17627);
		// Product and installation are passed in their string form through getCode(), together
		// with the server name.
		expcetion.setParameter("product", component.getProductCode().getCode());
		expcetion.setParameter("installation", component.getInstallationCode().getCode());
		expcetion.setParameter("server", server.getName());
		throw expcetion;
	}

	@Override
	public String toString() {
		// getComponentInstallationType can throw, so a failure falls back to the plain description
		// and a trace instead of breaking logging.
		try {
			return super.toString() + " of installation " + getComponentInstallationType();
		} catch (Exception e) {
			SetupLogger.trace(e, "internal error");
			return super.toString();
		}
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SUPPORT_MATRIX;
	}
}
