/*
 * A syntax-priority check on "apptier-name" that passes the name, a null second argument and the
 * process instance technology to EntityTier.validateName. The check is skipped when the server
 * operation mode allows rerun.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierNameValidate extends CollectionEntryNoResponse
{
	public EntryTierNameValidate(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("apptier-name");
	}

	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		ServerOperationMode serverOperationMode = ServerOperationMode.produce(getParameters());
		// In rerun mode execute returns before validation, so the name is not checked at all.
		if (serverOperationMode.isAllowRerun())
			return;
		
		// The cast requires the owning process to be a SetupProcessTier.
		SetupProcessTier process = (SetupProcessTier) getSetupProcess();

		String apptier = getParameters().getParameterValue("apptier-name", true);
		EntityTier.validateName(apptier, null, process.getInstanceTechnology());
	}

}
