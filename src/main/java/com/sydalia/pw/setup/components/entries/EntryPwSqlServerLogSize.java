/*
 * Declares the SQL Server log-size setup parameter under the field "dbms-log-size", with the
 * default "512" held as text. Only SQL Server databases use it, a rule inherited from
 * EntryPwSqlServerDefault.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerLogSize extends EntryPwSqlServerDefault {

	// CTOR

	public EntryPwSqlServerLogSize(SetupProcess setupProcess)
																														throws PssInternalException {
		super(setupProcess);
	}

	// IMPLEMENTATION OF ABSTRACT METHODS

	@Override
	protected String getPwParameterDefaultValue()
																								throws PssInternalException {
		return "512";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-log-size";
	}
}
