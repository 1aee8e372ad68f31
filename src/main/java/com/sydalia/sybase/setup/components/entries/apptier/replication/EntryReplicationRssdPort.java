/*
 * Single-field entry for the rssd port parameter; only the field name is supplied, and value
 * lookup and edit behaviour come from the base class.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationRssdPort extends CollectionEntryDetectOneField
{
	public EntryReplicationRssdPort(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "sybase-replication-server-rssd-port";
	}
}
