/*
 * Detection entry for the single Siebel password field, stored under the encrypted-password
 * parameter, with editing allowed. EntrySiebelVerifyInstance later passes this parameter to its
 * script as a password line.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public class EntrySiebelGetPassword extends CollectionEntryDetectOneField
{
	public EntrySiebelGetPassword(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return SetupProcessTierSiebel.PARAMETER_SIEBEL_ENCRYPTED_PASSWORD;
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException 
	{
		return true;
	}
}
