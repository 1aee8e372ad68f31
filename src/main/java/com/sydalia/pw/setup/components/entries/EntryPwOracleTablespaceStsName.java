/*
 * Supplies an Oracle setup entry whose default is built at call time from the inherited tablespace
 * prefix and a fixed suffix.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleTablespaceStsName extends EntryPwOracleDefault {

	public EntryPwOracleTablespaceStsName(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * With a prefix of ABC the default becomes ABC_TAB_STS, and the prefix is fetched again on
	 * every call.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return getTablespacePrefix() + "_TAB_STS";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-tablespace-sts-name";
	}

}
