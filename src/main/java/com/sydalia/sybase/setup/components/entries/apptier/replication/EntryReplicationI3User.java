/*
 * Single-field entry for the replication server's i3 user parameter, which
 * EntryReplicationDetectDb passes to its verification script as rs-user; for this field
 * isAllowEditChange returns true.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationI3User extends CollectionEntryDetectOneField
{
	public EntryReplicationI3User(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "sybase-replication-server-i3-user";
	}


	@Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
		return true;
	}
}
