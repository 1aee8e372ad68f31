/*
 * Supplies an Oracle setup entry whose default file name is built from the inherited tablespace
 * prefix at call time.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleTempTablespaceFile extends EntryPwOracleDefault {

	public EntryPwOracleTempTablespaceFile(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * This uses the same prefix and _TMP stem as EntryPwOracleTempTablespaceName, so a prefix of
	 * ABC gives ABC_TMP.dbf here and ABC_TMP there.
	 */
	@Override
	protected String getPwParameterDefaultValue() throws PssInternalException {
		return getTablespacePrefix() + "_TMP.dbf";
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "dbms-tablespace-temp-file";
	}

}
