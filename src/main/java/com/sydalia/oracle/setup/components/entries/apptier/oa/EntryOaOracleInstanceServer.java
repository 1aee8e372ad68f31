/*
 * Lists the names of servers that host at least one Oracle instance allowed to be linked to the OA
 * technology, answering collector-server-machine-name. All Oracle instances under the setup proxy
 * are scanned, and their server names are collected into a set so a server with several qualifying
 * instances appears once. The result is returned sorted.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oa;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class EntryOaOracleInstanceServer extends CollectionEntryDetectList 
{
	public EntryOaOracleInstanceServer(SetupProcess process) throws PssInternalException
	{
		super(process);
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "collector-server-machine-name";
	}
	@Override
	protected List<String> getList() throws PssInternalException 
	{
		LinkedList<String> list = new LinkedList<String>();
		 
		// Example: qualifying instances on servers b, a, b give the set {a, b} and the returned
		// list [a, b].
		HashSet<String> servers = new HashSet<String>();
		for (DbInstance dbInstance : DbInstances.loadByTechnology(getSetupProcess().getProxy(), RegisteredProductOracle.TECHNOLOGY_ORACLE, false))
		{
			if (InterPointInstance.isInterpointAllowed(dbInstance, RegisteredProductOracle.TECHNOLOGY_OA))
			{
				servers.add(dbInstance.getServer().getName());
			}
		}
		
		list.addAll(servers);
		
		// Sorting gives an alphabetical order, since HashSet iteration order is unspecified.
		Collections.sort(list);
		
		return list;
	}
	
}
