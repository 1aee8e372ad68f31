/*
 * Plugs DB2 into the shared support-matrix entry by giving it two values: the server parameter to
 * inspect, collector-server-machine-name, and the installation type,
 * RegisteredProductDb2.TYPE_COLLECTOR. The base class uses both values.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2SupportMatrix extends EntrySupportMatrixForServerParameter
{
public EntryDb2SupportMatrix (SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);
}

@Override
public String getServerParameterName() throws PssInternalException
{
	return "collector-server-machine-name";
}

@Override
protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
{
	return RegisteredProductDb2.TYPE_COLLECTOR;
}
}
