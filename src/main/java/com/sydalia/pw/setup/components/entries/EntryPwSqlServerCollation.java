/*
 * Supplies one SQL Server setup entry through EntryPwSqlServerDefault, with a fixed collation name
 * as its default and its parameter key.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerCollation extends EntryPwSqlServerDefault {

	public EntryPwSqlServerCollation(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * The suffix of this collation name marks it as case-sensitive and accent-sensitive.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return "SQL_Latin1_General_CP1_CS_AS";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-collation";
	}

}
