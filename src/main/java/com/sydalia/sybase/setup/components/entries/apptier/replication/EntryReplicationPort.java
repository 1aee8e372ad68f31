/*
 * Single-field entry for the replication server port, which EntryReplicationDetectDb sends to its
 * verification script as rs-port; it keeps the base class's edit behaviour.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationPort extends CollectionEntryDetectOneField
{
	public EntryReplicationPort(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "sybase-replication-server-port";
	}
}
