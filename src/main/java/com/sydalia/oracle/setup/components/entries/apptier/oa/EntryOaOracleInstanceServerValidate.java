/*
 * Checks, without asking the user anything, that the name given for instance-server-machine-name
 * does not resolve to a different known server. The name is passed to ServerLocator as both of its
 * first two arguments along with the setup proxy, and the located server decides the outcome.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oa;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOaOracleInstanceServerValidate extends CollectionEntryNoResponse 
{
	public EntryOaOracleInstanceServerValidate(SetupProcess process) throws PssInternalException 
	{
		super(process);
		addScope("instance-server-machine-name");
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		String instanceServer = getParameters().getParameterValue("instance-server-machine-name", true);
		ServerLocator serverLocator = new ServerLocator(instanceServer, instanceServer, 0, true, false, true, true, getSetupProcess().getProxy());						
		DbServer dbServer = serverLocator.locate();
		// No match means the name is new and is accepted.
		if (dbServer == null) return;
		
		// The match is accepted only when its stored name equals the entered name exactly, case
		// included; otherwise error 17743 is raised carrying both the entered and the existing
		// server name.
		if(dbServer.getName().equals(instanceServer))
		{
			return;
		}
		
		InfraException e = new InfraException(17743, "use another server name");
		e.setParameter("name", instanceServer);
		e.setParameter("existing", dbServer.getName());
		throw e;
	}
	

}
