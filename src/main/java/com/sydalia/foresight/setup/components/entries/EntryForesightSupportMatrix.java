/*
 * Support-matrix entry for the Foresight focal component, with an optional server parameter. The
 * base class takes the install-foresight parameter name from the constructor, the component type
 * from getComponentInstallationType and the server parameter name from getServerParameterName.
 * That server parameter is the one whose default EntryForesightServer fills from the PW server
 * name.
 */
package com.sydalia.foresight.setup.components.entries;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameterOptional;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryForesightSupportMatrix extends EntrySupportMatrixForServerParameterOptional
{
	// --------------------------------------------------------------------------------------------
	public EntryForesightSupportMatrix(SetupProcess process) throws PssInternalException
	{
		// Gives the base class the name of the parameter that selects Foresight installation.
		super(process, "install-foresight");						
	}

	// --------------------------------------------------------------------------------------------
	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
	{
		// The same focal type that InstallerForesightFocal and
		// EntryForesightFocalRequiredComponents use.
		return RegisteredProductForesight.TYPE_FOCAL;
	}

	// --------------------------------------------------------------------------------------------
	@Override
	public String getServerParameterName() throws PssInternalException
	{
		// Must match the name EntryForesightServer writes its default under.
		return "foresight-server-machine-name";
	}

	// --------------------------------------------------------------------------------------------
}
