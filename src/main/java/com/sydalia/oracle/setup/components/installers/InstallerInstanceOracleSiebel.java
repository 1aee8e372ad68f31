package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.installers.InstallerInstanceSiebel;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

/**
 * A Siebel installer whose database instance is Oracle. Oracle instance names are unique per
 * server only, so the instance is looked up on the database server named in the Siebel
 * parameters.
 */
public class InstallerInstanceOracleSiebel extends InstallerInstanceSiebel
{
	public InstallerInstanceOracleSiebel(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected DbInstance getDatabaseInstance() throws PssInternalException
	{
		Parameters parameters = getSetupProcess().getParameters();
		String oracleServerName = parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_SERVER_NAME, true);
		String oracleInstanceName = parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME, true);

		DbServer oracleServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), oracleServerName, false, true);
		return DbInstance.loadByServerTechnologyAndName(oracleServer, RegisteredProductOracle.TECHNOLOGY_ORACLE, oracleInstanceName, false, true);
	}
}
