/*
 * Setup entry that asks no question and only makes install-foresight default to true, so Foresight
 * starts out selected for installation.
 */
package com.sydalia.foresight.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryForesightInstall extends CollectionEntryNoResponse
{
	// --------------------------------------------------------------------------------------------
	public EntryForesightInstall(SetupProcess process) throws PssInternalException
	{
		super(process);
	}

	// --------------------------------------------------------------------------------------------
	@Override
	protected void execute() throws PssInternalException
	{
		// The value goes into the defaults, not the parameters; execute reads nothing and does
		// nothing else.
		getDefaults().setDefaultValue("install-foresight", true);				
	}

	// --------------------------------------------------------------------------------------------
}
