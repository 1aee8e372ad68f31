/*
 * In install mode, passes the collected "cluster-name" to ClusterName.isClusterNameOk for
 * checking; other modes skip the check. It runs at SYNTAX priority, and its scope lists the
 * cluster name and the is-cluster flag.
 */
package com.sydalia.infra.cluster.core.install.entries;

import com.sydalia.infra.cluster.core.install.ClusterName;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryClusterNameValidate extends CollectionEntryNoResponse
{
	public EntryClusterNameValidate(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
		addScope("detected-proxy-id");
		addScope("setup-mode");
		addScope("cluster-name");
		addScope("is-cluster");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		if (!getSetupProcess().getMode().equals(FactorySetupMode.INSTALL))
			return;
		
		ClusterName arguments = new ClusterName(getSetupProcess());
		String clusterName = getParameters().getParameterValue("cluster-name", true);
		// The returned boolean is not used here.
		arguments.isClusterNameOk(clusterName, true);
	}
}
