/*
 * In install mode, sets "cluster-name". A real cluster takes its name from "instance-identifier",
 * and otherwise ClusterName supplies it; every other mode leaves the parameter alone.
 */
package com.sydalia.infra.cluster.core.install.entries;

import com.sydalia.infra.cluster.core.install.ClusterName;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryClusterName extends CollectionEntryNoResponse
{
	public EntryClusterName(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
		addScope("detected-proxy-id");
		addScope("setup-mode");
		addScope("collector-server-machine-name");
		addScope("is-cluster");
		addScope("instance-identifier");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.HIGHER;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		if (!getSetupProcess().getMode().equals(FactorySetupMode.INSTALL))
			return;
		
		String clusterName = getClusterName();
		setParameterAndForceDefaults("cluster-name", clusterName);
	}
	
	private String getClusterName() throws PssInternalException 
	{
		ClusterName arguments = new ClusterName(getSetupProcess());
		// This matches loadIdentifier in EntryInstanceNameForClusterInstance, which copies
		// "cluster-name" back into "instance-identifier" for clusters, so for a cluster both hold
		// the same value.
		if (arguments.isCluster())
			return getParameters().getParameterValue("instance-identifier", true);
		return arguments.getClusterName();
	}
}
