/*
 * Supplies the default for dbms-ind-medium-name: the dbms-i3-user value plus "_IND_MEDIUM", so
 * PWUSER gives PWUSER_IND_MEDIUM. It applies only when PW is installed on Oracle; otherwise
 * getValue yields null.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexMediumName extends EntryPwOracleDefault {
    public EntryPwOracleIndexMediumName(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getPwParameterDefaultValue() throws PssInternalException {
        return getTablespacePrefix()+"_IND_MEDIUM";
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-ind-medium-name";
    }
}
