/*
 * Validates the syntax of the instance server name at SYNTAX priority. Its parameter name comes
 * from the tier process, so both the scope and the read follow whichever name that process
 * reports.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierSyntaxMandatoryInstanceServer extends CollectionEntryNoResponse
{
	public EntryTierSyntaxMandatoryInstanceServer(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		SetupProcessTier processAppTier = (SetupProcessTier)process;
		addScope(processAppTier.getInstanceServerNameParameterName());
	}
	
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		// Reads the same parameter name registered as scope in the constructor, so the value
		// checked is the one whose change triggers the run; true marks it required.
		String instanceServer = getParameters().getParameterValue(process.getInstanceServerNameParameterName(), true);
		ServerParameters.validateName(instanceServer);
	}

}
