/*
 * Setup entry with no response that defaults the Foresight server machine name to the PW server
 * machine name. It scopes itself to the PW server parameter, reads that parameter in execute and
 * writes it into the defaults. It declares itself not mandatory.
 */
package com.sydalia.foresight.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryForesightServer extends CollectionEntryNoResponse
{
	// --------------------------------------------------------------------------------------------
	public EntryForesightServer(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		// Scoped to the parameter whose value execute copies.
		addScope("pw-server-machine-name");
	}

	// --------------------------------------------------------------------------------------------
	@Override
	protected void execute() throws PssInternalException
	{
		String pwServer = getParameters().getParameterValue("pw-server-machine-name", true);
		// EntryForesightSupportMatrix reads this same parameter name as its server parameter.
		getDefaults().setDefaultValue("foresight-server-machine-name", pwServer);				
	}

	// --------------------------------------------------------------------------------------------
	@Override
	protected boolean isMandatory() throws PssInternalException
	{
		return false;
	}

	// --------------------------------------------------------------------------------------------
}
