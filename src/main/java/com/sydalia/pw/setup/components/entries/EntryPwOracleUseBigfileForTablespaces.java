/*
 * Supplies one Oracle setup entry through EntryPwOracleDefault, holding a boolean default as text
 * in a public constant that the override returns.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleUseBigfileForTablespaces extends EntryPwOracleDefault {
	
	public EntryPwOracleUseBigfileForTablespaces(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	
	/**
	 * String.valueOf(true) yields "true". Because the constant is static and public, other code
	 * can read it without creating the entry.
	 */
	public static final String DEFAULT_VALUE = String.valueOf(true);
	
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return DEFAULT_VALUE;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-use-bigfile-for-tablespaces";
	}

}
