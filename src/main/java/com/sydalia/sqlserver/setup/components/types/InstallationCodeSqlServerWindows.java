/*
 * Defines the installation code SQWIN and reports that installations with this code are always
 * connected to an instance.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSqlServerWindows extends InstallationCode
{
	public InstallationCodeSqlServerWindows()
	{
		super("SQWIN");
	}
	
	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return true;
	}
}
