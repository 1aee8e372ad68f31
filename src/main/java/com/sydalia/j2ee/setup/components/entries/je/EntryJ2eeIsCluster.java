/*
 * Cluster-choice entry, scoped on j2ee-type, that reports whether clusters are supported by asking
 * the J2EE vendor.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.cluster.core.install.entries.EntryIsCluster;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.types.vendors.FactoryJ2eeVendor;
import com.sydalia.j2ee.setup.components.types.vendors.J2eeVendor;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeIsCluster extends EntryIsCluster
{

	public EntryJ2eeIsCluster(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("j2ee-type");
	}

	@Override
	protected boolean isClusterSuppported() throws PssInternalException
	{
		// The vendor is produced anew on each call from the current parameters.
		J2eeVendor vendor = new FactoryJ2eeVendor().produce(getParameters());
		return vendor.isClusterSupport();
	}
}
