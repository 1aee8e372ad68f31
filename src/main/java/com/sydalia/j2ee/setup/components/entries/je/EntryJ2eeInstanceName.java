/*
 * Instance-name entry for cluster instances, scoped on j2ee-type. It decides whether identifiers
 * must be unique across the cluster by asking a J2EE vendor produced from the current parameters.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.cluster.core.install.entries.EntryInstanceNameForClusterInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.types.vendors.FactoryJ2eeVendor;
import com.sydalia.j2ee.setup.components.types.vendors.J2eeVendor;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeInstanceName extends EntryInstanceNameForClusterInstance
{

	public EntryJ2eeInstanceName(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("j2ee-type");
	}

	@Override
	protected boolean isClusterUniqueIdentifiers() throws PssInternalException
	{
		// A new vendor is produced on each call, so the answer follows the parameters as they are
		// now.
		J2eeVendor vendor = new FactoryJ2eeVendor().produce(getParameters());
		return vendor.isClusterUniqueIdentifiers();
	}
}
