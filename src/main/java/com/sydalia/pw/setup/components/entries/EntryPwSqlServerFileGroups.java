/*
 * Declares the SQL Server file-groups setup parameter under the field "dbms-file-groups", with the
 * default value "PRIMARY". Only SQL Server databases use it, a rule inherited from
 * EntryPwSqlServerDefault.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSqlServerFileGroups extends EntryPwSqlServerDefault {

	// CTOR

	public EntryPwSqlServerFileGroups(SetupProcess setupProcess)
																															throws PssInternalException {
		super(setupProcess);
	}

	// IMPLEMENTATION OF ABSTRACT METHODS

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-file-groups";
	}

	@Override
	protected String getPwParameterDefaultValue()
																								throws PssInternalException {
		return "PRIMARY";
	}

}
