/*
 * Detection entry for the single Siebel user field, with editing allowed.
 * EntrySiebelVerifyInstance reads the same parameter as the script's "username" line.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public class EntrySiebelGetUser extends CollectionEntryDetectOneField
{
	public EntrySiebelGetUser(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return SetupProcessTierSiebel.PARAMETER_SIEBEL_USER;
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException 
	{
		return true;
	}
}
