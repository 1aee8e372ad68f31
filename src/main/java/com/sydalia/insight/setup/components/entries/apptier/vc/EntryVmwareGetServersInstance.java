/*
 * Variant of the VMware server lookup for the instance server. It accepts every database server,
 * targets instance-server-machine-name instead of the base field, and returns false from
 * getOnlyWithBa.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareGetServersInstance extends EntryGetServers {

	public EntryVmwareGetServersInstance(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess, RegisteredProductInsight.TYPE_VMWARE);
	}
	
	/**
	 * Every server passes this check whatever its properties, so no candidate is dropped at this
	 * step.
	 */
	protected boolean isValid(DbServer dbServer) throws PssInternalException {
		return true;
	}
	
	protected String getRequiredField() throws PssInternalException {
		return "instance-server-machine-name";
	}
	
	protected boolean getOnlyWithBa() throws PssInternalException {
		return false;
	}
}
