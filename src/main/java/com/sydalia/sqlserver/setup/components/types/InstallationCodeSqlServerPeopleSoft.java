/*
 * Installation code SQPPS, which always reports itself as connected to an instance.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSqlServerPeopleSoft extends InstallationCode {

	public InstallationCodeSqlServerPeopleSoft() {
		super("SQPPS");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {
		return true;
	}

}
