/*
 * Gives a minimal concrete setup process that is always set to install mode, named "dummy", shown
 * as "internal" and ordered last. It supplies no components of its own and no required processes,
 * so a run prepares only what registered handlers and the base class provide.
 */
package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class SetupProcessDummy extends SetupProcess
{
	public SetupProcessDummy(GuiApi guiApi) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(PARAMETER_SETUP_MODE, FactorySetupMode.INSTALL);
		init(parameters, guiApi);
	}

	protected SetupProcessPriority getPriority()
	{
		return SetupProcessPriority.LAST;
	}
	
	public String getName()
	{
		return "dummy";
	}
	
	public String getNiceName()
	{
		return "internal";
	}
	
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}

	/**
	 * Returns null, so the base class receives no process-specific components.
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		return null;
	}	
}
