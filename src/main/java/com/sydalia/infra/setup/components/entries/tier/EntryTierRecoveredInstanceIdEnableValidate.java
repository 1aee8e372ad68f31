/*
 * Runs whenever the "recovered-instance-id-enabled" answer changes. When recovery was switched
 * off, it drops any recovered id from both the parameters and the defaults. A missing flag reads
 * as true, so the id is kept unless the flag is explicitly false.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierRecoveredInstanceIdEnableValidate extends CollectionEntryNoResponse
{

	public EntryTierRecoveredInstanceIdEnableValidate(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("recovered-instance-id-enabled");
	}

	@Override
	protected boolean isMandatory() throws PssInternalException
	{
		return false;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		if (!getParameters().getParameterValueAsBooleanWithDefault("recovered-instance-id-enabled", true))
		{
			// clear the recovered id if disabled
			removeDefaultsAndParameter("recovered-instance-id");
		}
	}

}
