/*
 * Support-matrix collection entry for the J2EE app tier. It checks against the collector component
 * installation type and names collector-server-machine-name as its server parameter.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeAppTierSupportMatrix extends EntrySupportMatrixForServerParameter
{

	public EntryJ2eeAppTierSupportMatrix(SetupProcess process) throws PssInternalException
	{
		super(process);
	}
	
	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
	{
		return RegisteredProductJ2ee.TYPE_COLLECTOR;
	}

	@Override
	public String getServerParameterName() throws PssInternalException
	{
		return "collector-server-machine-name";
	}

}
