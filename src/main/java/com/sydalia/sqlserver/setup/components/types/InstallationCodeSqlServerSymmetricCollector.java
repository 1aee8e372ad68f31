package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

/**
 * Installation code for the SQL Server symmetric collector, registered under "SQSYC".
 */
public class InstallationCodeSqlServerSymmetricCollector extends InstallationCode
{
	public InstallationCodeSqlServerSymmetricCollector()
	{
		super("SQSYC");
	}

	/**
	 * Symmetric installation may be not connected to the instance
	 */
	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return false;
	}
}
