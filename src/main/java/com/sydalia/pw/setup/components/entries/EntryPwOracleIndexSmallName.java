/*
 * Supplies an Oracle setup entry whose default is built at call time from the inherited tablespace
 * prefix instead of being fixed.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexSmallName extends EntryPwOracleDefault {

	public EntryPwOracleIndexSmallName(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * With a prefix of ABC the default becomes ABC_IND_SMALL, and the prefix is fetched again on
	 * every call.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return getTablespacePrefix() + "_IND_SMALL";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-ind-small-name";
	}

}
