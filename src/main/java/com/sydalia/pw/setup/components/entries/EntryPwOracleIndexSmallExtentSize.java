/*
 * Supplies one Oracle setup entry through the inherited EntryPwOracleDefault logic, giving it a
 * fixed default of 512 and the parameter key it belongs to.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexSmallExtentSize extends EntryPwOracleDefault {

	public EntryPwOracleIndexSmallExtentSize(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return "512";
	}

	/**
	 * The key returned here names the setting this entry fills, so changing it moves the default
	 * onto another parameter.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-ind-small-extent-size";
	}

}
