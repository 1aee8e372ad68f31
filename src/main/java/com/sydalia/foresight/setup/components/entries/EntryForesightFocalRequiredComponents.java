/*
 * Stops setup from installing the Foresight focal component without the PW focal component. The
 * constructor scopes the entry to both install parameters. execute reports an error that names
 * both component types when Foresight is selected and PW is not, unless the component is still
 * active.
 */
package com.sydalia.foresight.setup.components.entries;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryForesightFocalRequiredComponents extends EntryRequiredComponent
{
	// --------------------------------------------------------------------------------------------
	public EntryForesightFocalRequiredComponents(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		// Scope is exactly the two parameters that execute reads below.
		addScope("install-pw");
		addScope("install-foresight");
	}

	// --------------------------------------------------------------------------------------------
	@Override
	protected void execute() throws PssInternalException
	{
		// A still-active component skips the check; if the parameter is absent it counts as false.
		if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false))
			return;						
		
		// Only the pair install-foresight true with install-pw false raises the error; every other
		// combination passes.
		if (getParameters().getParameterValueAsBoolean("install-foresight", true))
			if (!getParameters().getParameterValueAsBoolean("install-pw", true))
				provideError(RegisteredProductPw.TYPE_FOCAL, RegisteredProductForesight.TYPE_FOCAL);
	}

	// --------------------------------------------------------------------------------------------
}
