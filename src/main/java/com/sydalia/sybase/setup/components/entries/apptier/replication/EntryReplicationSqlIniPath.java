/*
 * Single-field entry for the replication server's sql-ini-path parameter, which
 * EntryReplicationDetectDb sends to its script as rs-interface-file; isAllowEditChange returns
 * true.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryReplicationSqlIniPath extends CollectionEntryDetectOneField
{
	public EntryReplicationSqlIniPath(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "sybase-replication-server-sql-ini-path";
	}
	
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException 
	{
		return true;
	}	
}
