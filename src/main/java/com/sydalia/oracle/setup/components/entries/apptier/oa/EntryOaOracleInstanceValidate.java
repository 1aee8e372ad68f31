/*
 * Rejects the chosen Oracle instance when inter-point linking to the OA technology is not allowed
 * for it, running as a step with no user response. It reads collector-server-machine-name and
 * oracle-instance-name, loads the server through the setup proxy and then the Oracle instance on
 * it, and hands the instance to verifyInterpointAllowed, the same rule the server list and
 * instance table filter with.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oa;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOaOracleInstanceValidate extends CollectionEntryNoResponse
{
	public EntryOaOracleInstanceValidate(SetupProcess process) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope("oracle-instance-name");
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// Parameter reads and loads here pass true, in contrast to the null-tolerant reads in
		// EntryOaOracleInstance.handleDefaults.
		String server = getParameters().getParameterValue("collector-server-machine-name", true);
		String instance = getParameters().getParameterValue("oracle-instance-name", true);
		DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), server, false, true);
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductOracle.TECHNOLOGY_ORACLE, instance, false, true);
		InterPointInstance.verifyInterpointAllowed(dbInstance, RegisteredProductOracle.TECHNOLOGY_OA);
	}
}
