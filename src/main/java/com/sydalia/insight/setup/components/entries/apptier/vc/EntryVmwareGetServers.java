/*
 * Server lookup entry that reuses the generic server-listing entry as it is, only parameterised
 * with the VMware registered product type.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareGetServers extends EntryGetServers {

	public EntryVmwareGetServers(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess, RegisteredProductInsight.TYPE_VMWARE);
	}
}
