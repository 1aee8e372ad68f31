/*
 * Supplies the default for dbms-ind-medium-initial-size: the string "64" when PW is installed on
 * an Oracle database. The inherited checks make getValue return null in every other case.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexMediumInitialSize extends EntryPwOracleDefault {

    public EntryPwOracleIndexMediumInitialSize(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getPwParameterDefaultValue() throws PssInternalException {
        return "64";
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-ind-medium-initial-size";
    }
}
