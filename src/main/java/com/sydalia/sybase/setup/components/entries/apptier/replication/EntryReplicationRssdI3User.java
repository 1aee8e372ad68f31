/*
 * Single-field entry for the rssd i3 user parameter; isAllowEditChange returns true, as it does
 * for the replication server's own i3 user entry.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationRssdI3User extends CollectionEntryDetectOneField
{
	public EntryReplicationRssdI3User(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "sybase-replication-server-rssd-i3-user";
	}


	@Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
		return true;
	}
}
