/*
 * Validates the syntax of the required collector server name each time it changes. The rules live
 * in ServerParameters.validateName, and since execute returns nothing, any failure is reported by
 * that call.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierSyntaxMandatoryCollectorServer extends CollectionEntryNoResponse
{
	public EntryTierSyntaxMandatoryCollectorServer(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("collector-server-machine-name");
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		String collectorServer = getParameters().getParameterValue("collector-server-machine-name", true);
		ServerParameters.validateName(collectorServer);
	}

}
