/*
 * Specializes the server-parameter support-matrix entry for the Db2 focal component. The base
 * class gets two things from the overrides: the name of the parameter that holds the focal server
 * machine, and the component type to check against.
 */
package com.sydalia.db2.setup.components.entries.focal;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2FocalSupportMatrix extends EntrySupportMatrixForServerParameter
{
	public EntryDb2FocalSupportMatrix(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	public String getServerParameterName() throws PssInternalException
	{
		return "focal-server-machine-name";
	}

	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
	{
		// Pairs with the parameter name above, so the check covers the Db2 focal type on the focal
		// server.
		return RegisteredProductDb2.TYPE_FOCAL;
	}
}
