/*
 * Supplies one Oracle setup entry through the inherited EntryPwOracleDefault logic, pairing a
 * fixed default of 80 with its parameter key.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleTablespaceSmallUniformSize extends EntryPwOracleDefault {

	public EntryPwOracleTablespaceSmallUniformSize(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return "80";
	}

	/**
	 * This key names the setting the entry fills, so changing it moves the default onto another
	 * parameter.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-tablespace-small-uniform-size";
	}

}
