/*
 * Runs the product's own setup process, named "focal-" plus the product code; install runs point
 * focal-server-machine-name at the new server, while uninstall runs keep the old server value set
 * when the parameters were gathered.
 */
package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class MoveFocalIncludingSetupIndepth extends MoveFocalIncludingSetup
{
	@Override
	protected String getSetupProcessName() throws PssInternalException
	{
		return "focal-" + getProductCode().getCode();
	}

	@Override
	protected void runSetup(Parameters parameters,SetupMode mode,boolean fixConnections) throws PssInternalException
	{
		if (mode instanceof SetupModeInstall)
		{
			parameters.setParameter("focal-server-machine-name",getNewServer());
		}
		
		super.runSetup(parameters,mode,fixConnections);
	}
}
