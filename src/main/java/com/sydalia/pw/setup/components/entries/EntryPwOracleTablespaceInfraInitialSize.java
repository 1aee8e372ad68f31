/*
 * Supplies one Oracle setup entry through EntryPwOracleDefault, keeping its default of 64 in a
 * public constant that the override returns.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleTablespaceInfraInitialSize extends EntryPwOracleDefault {
	
	public EntryPwOracleTablespaceInfraInitialSize(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	
	/**
	 * Because the constant is static and public, other code can read the default without creating
	 * the entry or a SetupProcess.
	 */
	public static final String DEFAULT_VALUE = "64";
	
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return DEFAULT_VALUE;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-tablespace-infra-initial-size";
	}

}
