/*
 * Defines the installation code SQSBL and reports that installations with this code are always
 * connected to an instance.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSqlServerSiebel extends InstallationCode
{
	public InstallationCodeSqlServerSiebel()
	{
		super("SQSBL");
	}
	
	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return true;
	}
}
