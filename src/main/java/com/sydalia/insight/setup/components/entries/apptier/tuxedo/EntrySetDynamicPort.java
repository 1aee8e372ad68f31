/*
 * Collection entry that asks the user nothing: when the install-network parameter is true (it
 * defaults to true when unset), it sets the network-ports default to port=0.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySetDynamicPort extends CollectionEntryNoResponse
{
	public EntrySetDynamicPort(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		// Puts install-network in this entry's scope, the same parameter that execute reads to
		// decide whether to set the port default.
		addScope("install-network");
	}

	@Override
	protected void execute() throws PssInternalException
	{
		boolean installNetwork = getParameters().getParameterValueAsBoolean("install-network", true);
		if(installNetwork)
		{
			ComplexParameter port = new ComplexParameter("network-ports", "port=0");
			getDefaults().setDefaultValue(port);
		}
	}
}
