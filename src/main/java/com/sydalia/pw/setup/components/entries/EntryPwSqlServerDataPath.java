/*
 * Supplies one SQL Server setup entry through EntryPwSqlServerDefault, pairing the parameter key
 * below with an empty default.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerDataPath extends EntryPwSqlServerDefault {

	public EntryPwSqlServerDataPath(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * Unlike the neighbouring entries, this one supplies no preset text at all, only an empty
	 * string.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return "";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-data-path";
	}

}
