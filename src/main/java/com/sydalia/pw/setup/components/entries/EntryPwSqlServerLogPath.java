/*
 * Declares the SQL Server log-path setup parameter under the field "dbms-log-path", with an empty
 * string as its default. Only SQL Server databases use it, a rule inherited from
 * EntryPwSqlServerDefault.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerLogPath extends EntryPwSqlServerDefault {

	// CTOR

	public EntryPwSqlServerLogPath(SetupProcess setupProcess)
																														throws PssInternalException {
		super(setupProcess);
	}

	// IMPLEMENTATION OF ABSTRACT METHODS

	@Override
	protected String getPwParameterDefaultValue()
																								throws PssInternalException {
		return "";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-log-path";
	}

}
