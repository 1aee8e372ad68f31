/*
 * Supplies the default for dbms-ind-medium-extent-size: the string "512" when PW is installed on
 * Oracle. The inherited getValue returns null for other database types or when install-pw is
 * false.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexMediumExtentSize extends EntryPwOracleDefault {

    public EntryPwOracleIndexMediumExtentSize(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getPwParameterDefaultValue() throws PssInternalException {
        return "512";
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-ind-medium-extent-size";
    }
}
