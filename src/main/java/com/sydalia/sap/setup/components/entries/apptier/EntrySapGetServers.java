/*
 * Supplies the server list for "default-app-server" from the base EntryGetServers, with servers of
 * the SAP collector type. isValid accepts every server, and getOnlyWithBa returns false, so that
 * restriction does not apply.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapGetServers extends EntryGetServers{
	
	public EntrySapGetServers(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess,RegisteredProductSap.TYPE_COLLECTOR);
	}
	
	@Override
	protected boolean isValid(DbServer p_dbServer) throws PssInternalException{
		return true;
	}
	@Override
	protected String getRequiredField() throws PssInternalException {		
		return "default-app-server";
	}

	@Override
	protected boolean getOnlyWithBa() throws PssInternalException {
		return false;
	}
	
}
