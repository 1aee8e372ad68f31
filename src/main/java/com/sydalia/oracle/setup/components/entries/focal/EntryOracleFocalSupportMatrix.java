/*
 * Supplies the support-matrix entry for the Oracle focal component:
 * EntrySupportMatrixForServerParameter does the checking, and this subclass only answers two
 * questions it asks, which installation type applies (TYPE_FOCAL) and which setup parameter names
 * the target machine ("focal-server-machine-name").
 */
package com.sydalia.oracle.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleFocalSupportMatrix extends EntrySupportMatrixForServerParameter
{
	public EntryOracleFocalSupportMatrix(final SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
	{
		return RegisteredProductOracle.TYPE_FOCAL;
	}

	@Override
	public String getServerParameterName() throws PssInternalException
	{
		return "focal-server-machine-name";
	}
}
