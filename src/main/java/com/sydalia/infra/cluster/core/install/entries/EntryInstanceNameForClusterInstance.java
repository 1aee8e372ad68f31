/*
 * In install mode, derives "instance-name" from "is-cluster" and "instance-identifier", unless
 * "cluster-another-instance" is set (absent counts as false). Subclasses decide through
 * isClusterUniqueIdentifiers whether a cluster gets one template name or a per-server name.
 * loadIdentifier works the other way, filling "instance-identifier" from the cluster name or the
 * instance name.
 */
package com.sydalia.infra.cluster.core.install.entries;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryInstanceNameForClusterInstance extends CollectionEntryNoResponse
{
	/**
	 * TemplateUninstall finds a cluster's template instance by this suffix, so a change here
	 * affects both.
	 */
	public static final String TEMPLATE_INSTANCE_SUFFIX = "_TEMPLATE";
	private static final String FIRST_SEQUENCE_INSTANCE_SUFFIX = "001";
	
	protected abstract boolean isClusterUniqueIdentifiers() throws PssInternalException;
	
	public EntryInstanceNameForClusterInstance(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
		addScope("collector-server-machine-name");
		addScope("is-cluster");
		addScope("instance-identifier");
	}

	
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.VALUES_BYPASS;
	}

	
	@Override
	protected void execute() throws PssInternalException
	{
		if (!getSetupProcess().getMode().equals(FactorySetupMode.INSTALL))
			return;
		
		if (getParameters().getParameterValueAsBooleanWithDefault("cluster-another-instance", false))
			return;
		
		String name = getInstanceName();
		setParameterAndForceDefaults("instance-name", name);
	}
	
	private String getInstanceName() throws PssInternalException
	{
		boolean isCluster = getParameters().getParameterValueAsBoolean("is-cluster", true);
		String identifier = getParameters().getParameterValue("instance-identifier", true);
		if (!isCluster)
			return identifier;
		if (isClusterUniqueIdentifiers())
			return identifier + TEMPLATE_INSTANCE_SUFFIX;
		
		String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
		// For identifier "SALES" on server "srv1" this gives "SALES_srv1_001".
		return identifier + "_" + serverName + "_" + FIRST_SEQUENCE_INSTANCE_SUFFIX;
	}
	
	public static void loadIdentifier(Parameters p_parameters) throws PssInternalException
	{
		boolean isCluster = p_parameters.getParameterValueAsBoolean("is-cluster", true);
		String identifier;
		// A cluster is identified by its cluster name, a standalone install by its instance name.
		if (isCluster) {
			String clusterName = p_parameters.getParameterValue("cluster-name", true);
			identifier = clusterName;
		} else {
			String instanceName = p_parameters.getParameterValue("instance-name", true);
			identifier = instanceName;
		}
		
		p_parameters.setParameter("instance-identifier", identifier);
	}

}
