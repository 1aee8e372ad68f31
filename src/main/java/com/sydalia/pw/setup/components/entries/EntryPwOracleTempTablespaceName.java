/*
 * Supplies an Oracle setup entry whose default name is built at call time from the inherited
 * tablespace prefix.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleTempTablespaceName extends EntryPwOracleDefault {

	public EntryPwOracleTempTablespaceName(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * With a prefix of ABC the default becomes ABC_TMP, which is the stem that
	 * EntryPwOracleTempTablespaceFile extends with .dbf.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return getTablespacePrefix() + "_TMP";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-tablespace-temp-name";
	}

}
