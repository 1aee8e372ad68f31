/*
 * Supplies one Oracle setup entry through EntryPwOracleDefault, pairing a constant default of 64
 * with its parameter key.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexSmallInitialSize extends EntryPwOracleDefault {

	public EntryPwOracleIndexSmallInitialSize(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * The default is returned as text, because the overridden method returns a String rather than
	 * a number.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return "64";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-ind-small-initial-size";
	}

}
