/*
 * Forces the advanced setup path for focal processes when no focal server has been given and none
 * can be defaulted. Subclasses supply the default-server lookup. The need is reported as an error
 * carrying the process name rather than as text.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryForceAdvanced;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class CollectionEntryForceAdvancedForFocal extends CollectionEntryForceAdvanced
{
	abstract protected String getFocalDefaultServerName() throws PssInternalException;

	public CollectionEntryForceAdvancedForFocal(SetupProcess process) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
	}

	@Override
	protected String getForceAdvancedText() throws PssInternalException
	{
		// The cast is unchecked, so the setup process must be a SetupProcessIndepthFocal.
		SetupProcessIndepthFocal process = (SetupProcessIndepthFocal)getSetupProcess();
		String processName = process.getNiceName();
		InfraException e =
			new InfraException(
					null, "set focal server");
		e.setErrorNumber(17531);
		e.setParameter("process-name", processName);
		// This method always throws: callers get error 17531 and never a text.
		throw e;
	}

	@Override
	protected boolean isForceAdvancedRequired() throws PssInternalException
	{
		if(getParameters().getParameterValue("focal-server-machine-name", false) != null)
		{
			//focal server machine name was already given
			return false;
		}
		// Advanced mode is forced only when both the parameter and a default server are missing.
		if(getFocalDefaultServerName() == null)
			return true;
		return false;
	}
}
