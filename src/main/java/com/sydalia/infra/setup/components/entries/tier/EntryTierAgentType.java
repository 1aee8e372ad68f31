/*
 * Supplies the "agent-type" field for a tier setup process. When the process instance technology
 * is a code SDK, the value is that SDK's technology type; otherwise the value comes from the
 * inherited one-field detection.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierAgentType extends CollectionEntryDetectOneField
{
	
	public EntryTierAgentType(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("setup-process");
	}

	protected String getValue() throws PssInternalException
	{
		// The cast assumes the owning process is a SetupProcessTier, and any other process type
		// fails here with a ClassCastException.
		SetupProcessTier setupProcessAppTier = (SetupProcessTier) getSetupProcess();

		if (setupProcessAppTier.getInstanceTechnology() instanceof TechnologyCodeSdk)
		{
			TechnologyCodeSdk codeSdk = (TechnologyCodeSdk) setupProcessAppTier.getInstanceTechnology();
			return codeSdk.getSdkTechnololgyType();
		}

		return super.getValue();
	}

	protected String getRequiredField() throws PssInternalException
	{
		return "agent-type";
	}

}
