/*
 * Supplies an Oracle setup entry whose default name is the inherited tablespace prefix followed by
 * a public constant suffix.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleTablespaceInfraName extends EntryPwOracleDefault {

	public EntryPwOracleTablespaceInfraName(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	
	/**
	 * Only the suffix is fixed, and the full default depends on the prefix: a prefix of ABC gives
	 * ABC_TAB_INFRA.
	 */
	public static final String DEFAULT_POSTFIX_VALUE = "_TAB_INFRA";

	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return getTablespacePrefix() + DEFAULT_POSTFIX_VALUE;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-tablespace-infra-name";
	}

}
