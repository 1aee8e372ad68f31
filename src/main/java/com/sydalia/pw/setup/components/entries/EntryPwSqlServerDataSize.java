/*
 * Supplies one SQL Server setup entry through EntryPwSqlServerDefault, pairing a fixed default of
 * 1024 with its parameter key.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerDataSize extends EntryPwSqlServerDefault {

	public EntryPwSqlServerDataSize(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return "1024";
	}

	/**
	 * This key names the setting the entry fills, so changing it moves the default onto another
	 * parameter.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-data-size";
	}

}
