/*
 * Detection entry for the single Siebel gateway-server field. getRequiredField names the
 * parameter, and isAllowEditChange returning true lets the detected value be edited, unlike
 * EntrySiebelGetInstanceName.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public class EntrySiebelGetGatewayServer extends CollectionEntryDetectOneField
{
	public EntrySiebelGetGatewayServer(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return SetupProcessTierSiebel.PARAMETER_SIEBEL_GATEWAY_SERVER;
	}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException 
	{
		return true;
	}
}
