/*
 * Narrows the support-matrix check to a server named by a parameter: getServer looks that
 * parameter up in the setup process's server list and returns its DbServer. Subclasses supply only
 * the parameter name and the installation type.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntrySupportMatrixForServerParameter extends EntrySupportMatrixForServer {

	public abstract String getServerParameterName() throws PssInternalException;

	public EntrySupportMatrixForServerParameter(SetupProcess setupProcess) throws PssInternalException {
		// Delegates with autoAddScope true, so the server parameter is always in scope for this
		// constructor.
		this(setupProcess, true);
		addScope("detected-proxy-id");
	}

	public EntrySupportMatrixForServerParameter(SetupProcess setupProcess, boolean autoAddScope) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		// The server parameter becomes a scope only when autoAddScope is true; otherwise it is
		// left out of scope.
		if (autoAddScope)
			addScope(getServerParameterName());
	}

	@Override
	protected DbServer getServer() throws PssInternalException {
		// The true flag is passed to getServerByParameter, and the result is unwrapped to its
		// DbServer.
		return getSetupProcess().getServers().getServerByParameter(getServerParameterName(), true).getDbServer();
	}

	@Override
	public String toString() {
		try {
			return super.toString() + " of installation " + getComponentInstallationType() + " on server parameter " + getServerParameterName();
		} catch (Exception e) {
			SetupLogger.trace(e, "internal error");
			return super.toString();
		}
	}
}
