/*
 * Defines the installation code SQSYM and reports that installations with this code are always
 * connected to an instance.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSqlServerSymmetricMapping extends InstallationCode
{
	public InstallationCodeSqlServerSymmetricMapping()
	{
		super("SQSYM");
	}
	
	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return true;
	}
}
