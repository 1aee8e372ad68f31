/*
 * Single-field entry for the instance server machine name, which EntryReplicationDetectDb passes
 * to its verification script as rs-host; edit behaviour is left to the base class.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationInstanceServer extends CollectionEntryDetectOneField
{
	public EntryReplicationInstanceServer(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "instance-server-machine-name";
	}
}
