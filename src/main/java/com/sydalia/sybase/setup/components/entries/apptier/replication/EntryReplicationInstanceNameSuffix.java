/*
 * Single-field entry for the replication server instance name, which EntryReplicationDetectDb
 * sends as rs-instance and later refreshes through SetupProcessTierRemote.setInstanceName.
 * isAllowEditChange returns false here, unlike the i3 user and ini path entries.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationInstanceNameSuffix extends CollectionEntryDetectOneField
{
	public EntryReplicationInstanceNameSuffix(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "sybase-replication-server-instance-name";
	}

		
	@Override
	protected boolean isAllowEditChange() throws PssInternalException 
	{
		return false;
	}
}
