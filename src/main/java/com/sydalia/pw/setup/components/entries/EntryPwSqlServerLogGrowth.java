/*
 * Declares the SQL Server log-growth setup parameter under the field "dbms-log-growth", with the
 * default "10" held as text. Only SQL Server databases use it, a rule inherited from
 * EntryPwSqlServerDefault.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerLogGrowth extends EntryPwSqlServerDefault {

	// CTOR

	public EntryPwSqlServerLogGrowth(SetupProcess setupProcess)
																															throws PssInternalException {
		super(setupProcess);
	}

	// IMPLEMENTATION OF ABSTRACT METHODS

	@Override
	protected String getPwParameterDefaultValue()
																								throws PssInternalException {
		return "10";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-log-growth";
	}

}
