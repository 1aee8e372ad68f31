/*
 * Supplies an Oracle setup entry whose default is built at call time from the inherited tablespace
 * prefix and a fixed suffix.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleTablespaceMediumName extends EntryPwOracleDefault {

	public EntryPwOracleTablespaceMediumName(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * With a prefix of ABC the default becomes ABC_TAB_MEDIUM, and the prefix is fetched again on
	 * every call.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return getTablespacePrefix() + "_TAB_MEDIUM";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-tablespace-medium-name";
	}

}
