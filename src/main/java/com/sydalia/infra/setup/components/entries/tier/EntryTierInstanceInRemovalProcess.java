/*
 * An edit-mode dependency check that passes the id of the process's existing database instance to
 * EntityInstance.verifyInstanceExists. Simulated runs never mark the entry done, so only a real
 * run completes it.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierInstanceInRemovalProcess extends CollectionEntryNoResponse
{

	public EntryTierInstanceInRemovalProcess(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);

		SetupProcessTier processAppTier = (SetupProcessTier) setupProcess;

		addScope("detected-proxy-id");
		addScope("instance-name");
		addScope(processAppTier.getInstanceServerNameParameterName());
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		// Only edit mode runs it; a null mode fails the instanceof test and returns false.
		if (mode instanceof SetupModeEdit)
			return true;

		return false;
	}

	@Override
	public void setDone(boolean done, boolean simulate)
	{
		// Ignoring simulated completion keeps the entry pending until a non-simulated run reports
		// it.
		if (simulate)
			return;

		super.setDone(done, simulate);
	}

	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier) getSetupProcess();
		// getDbInstance must be non-null here, or getId throws a NullPointerException.
		EntityInstance.verifyInstanceExists(process.getDbInstance().getId(), true, false);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.DEPENDENCIES;
	}

}
