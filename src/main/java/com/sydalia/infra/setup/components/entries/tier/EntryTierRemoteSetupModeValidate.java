/*
 * Rejects every setup mode except uninstall, running in all modes and re-running when "setup-mode"
 * changes. In a simulated run setDone does nothing, so a simulation never marks this entry done.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierRemoteSetupModeValidate extends CollectionEntryNoResponse
{
	public EntryTierRemoteSetupModeValidate(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("setup-mode");
	}
	
	@Override
	public void setDone(boolean done, boolean simulate)
	{
		if (simulate) return; // do nothing
		super.setDone(done, simulate);
	}
	
	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		return true;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		SetupMode mode = getSetupProcess().getMode();
		if (mode.equals(FactorySetupMode.UNINSTALL))
		{
			return;
		}

		// Any other mode, install included, stops setup with an error built with a null error
		// number.
		throw new InfraException(null, "only uninstall is supported");
	}
	
}
