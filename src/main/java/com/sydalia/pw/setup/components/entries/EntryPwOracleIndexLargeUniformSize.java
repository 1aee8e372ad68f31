/*
 * Supplies the default for dbms-ind-large-uniform-size: the string "1024" when PW is installed on
 * an Oracle database. EntryPwDefault.getValue returns null instead when PW is off or the type is
 * not Oracle.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexLargeUniformSize extends EntryPwOracleDefault {

    public EntryPwOracleIndexLargeUniformSize(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getPwParameterDefaultValue() throws PssInternalException {
        return "1024";
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-ind-large-uniform-size";
    }
}
