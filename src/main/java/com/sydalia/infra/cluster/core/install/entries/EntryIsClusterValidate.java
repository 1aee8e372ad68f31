/*
 * Rejects a cluster install when the subclass reports no cluster support, throwing an
 * InfraException with error number 17571. A standalone install, or a supported cluster, passes
 * without effect.
 */
package com.sydalia.infra.cluster.core.install.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryIsClusterValidate extends CollectionEntryNoResponse {
	protected abstract boolean isClusterSupport() throws PssInternalException;

	public EntryIsClusterValidate(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
		addScope("is-cluster");
	}

	@Override
	protected void execute() throws PssInternalException
	{
		boolean isCluster = getParameters().getParameterValueAsBoolean("is-cluster", true);
		// Standalone installs are never rejected, whatever isClusterSupport returns.
		if (!isCluster)
			return;

		if (isClusterSupport())
			return;

		InfraException e = new InfraException(null, "cluster not supported");
		e.setErrorNumber(17571);
		throw e;
	}
}
