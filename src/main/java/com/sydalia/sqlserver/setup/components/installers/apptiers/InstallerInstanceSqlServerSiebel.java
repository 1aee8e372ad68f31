/*
 * Adapts the Siebel instance installer to SQL Server by changing only how the database instance is
 * resolved. The instance name comes from the required Siebel database-instance parameter. The
 * DbInstance is then loaded through the setup process's proxy under the SQL Server technology
 * code, and everything else comes from InstallerInstanceSiebel.
 */
package com.sydalia.sqlserver.setup.components.installers.apptiers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.installers.InstallerInstanceSiebel;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class InstallerInstanceSqlServerSiebel  extends InstallerInstanceSiebel {

	public InstallerInstanceSqlServerSiebel(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected DbInstance getDatabaseInstance() throws PssInternalException {
		Parameters parameters = getSetupProcess().getParameters();
		String sqlServerInstanceName = parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME, true);

		DbInstance sqlServerInstance = DbInstance.loadByProxyAndName(getSetupProcess().getProxy(), RegisteredProductSqlServer.TECHNOLOGY_SQL, sqlServerInstanceName, false, true);

		return sqlServerInstance;
	}
}
