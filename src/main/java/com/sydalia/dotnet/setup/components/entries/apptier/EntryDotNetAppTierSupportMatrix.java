/*
 * Adapts the base support-matrix entry to the app tier. It tells the base class which parameter
 * names the server and which component installation type to check against, here the collector
 * type.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetAppTierSupportMatrix extends EntrySupportMatrixForServerParameter
{

	public EntryDotNetAppTierSupportMatrix(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	/**
	 * This key must match the one the detection and verify entries read, or the check would look
	 * at a different parameter.
	 */
	@Override
	public String getServerParameterName() throws PssInternalException
	{
		return "collector-server-machine-name";
	}

	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
	{
		return RegisteredProductDotNet.TYPE_COLLECTOR;
	}
}
