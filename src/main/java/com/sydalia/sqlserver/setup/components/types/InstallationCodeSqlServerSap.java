/*
 * Defines the installation code SQSAP and reports that installations with this code are always
 * connected to an instance.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSqlServerSap extends InstallationCode
{
	public InstallationCodeSqlServerSap()
	{
		super("SQSAP");
	}
	
	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return true;
	}
}
