/*
 * Installation code SQCOL, which always reports itself as connected to an instance.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSqlServerCollector extends InstallationCode {

	public InstallationCodeSqlServerCollector() {
		super("SQCOL");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {
		return true;
	}

}
