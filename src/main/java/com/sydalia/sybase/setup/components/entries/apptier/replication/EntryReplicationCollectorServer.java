/*
 * Collection entry that lists candidate servers for the replication-server component type. Before
 * building its rowset, it may prefill the collector server machine name from the database server
 * installed for the Pw focal type on the process's proxy, but only when that server passes the
 * replication-server type's validity check.
 */
package com.sydalia.sybase.setup.components.entries.apptier.replication;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

import org.jdom.Element;

public class EntryReplicationCollectorServer extends EntryGetServers
{

	public EntryReplicationCollectorServer (SetupProcess setupProcess) throws PssInternalException
	{
		super (setupProcess, RegisteredProductSybase.TYPE_REPLICATION_SERVER);
		// Makes detected-proxy-id part of this entry's scope in addition to what the base
		// constructor sets up.
		addScope("detected-proxy-id");
	}
	
	//	try to get detected value from focal 
	@Override
	protected Element getRowset() throws PssInternalException
	{
		//	get db server of focal installation of pw
		DbServer dbServer = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy());
		boolean isServerValid = (RegisteredProductSybase.TYPE_REPLICATION_SERVER.isServerValid(dbServer)) ;
		if (isServerValid)
		{
			// The default is set before delegating to super.getRowset, so it is already in place
			// when the base builds the rowset; a server that fails the check leaves the defaults
			// untouched.
			getDefaults().setDefaultValue("collector-server-machine-name", dbServer.getName()); 
		}
		return super.getRowset();
	}
	
}
