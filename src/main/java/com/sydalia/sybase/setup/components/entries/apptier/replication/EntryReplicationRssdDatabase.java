/*
 * Single-field entry for the rssd database parameter, which EntryReplicationDetectDb writes either
 * from the script's detection results or as a fixed literal.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationRssdDatabase extends CollectionEntryDetectOneField
{
	public EntryReplicationRssdDatabase(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "sybase-replication-server-rssd-database";
	}

	
	/**
	 * Reads the stored parameter directly, so this entry reports whatever value the detection step
	 * last wrote for this field.
	 */
	@Override
	protected String getValue() throws PssInternalException 
	{
		return getParameters().getParameterValue(getRequiredField(), true);
	}
	
}
