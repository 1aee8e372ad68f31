/*
 * Declares the SQL Server Windows-authentication setup parameter under the field
 * "dbms-use-win-authentication", with the text "false" as its default. Only SQL Server databases
 * use it, a rule inherited from EntryPwSqlServerDefault.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerUseWinAuthentication
																									extends EntryPwSqlServerDefault {

	// CTOR

	public EntryPwSqlServerUseWinAuthentication(final SetupProcess setupProcess)
																															throws PssInternalException {
		super(setupProcess);
	}

	// IMPLEMENTATION OF ABSTRACT METHODS

	@Override
	protected String getPwParameterDefaultValue()
																								throws PssInternalException {
		return "false";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-use-win-authentication";
	}
}
