/*
 * Supplies the default for dbms-ind-medium-uniform-size: the string "256" when PW is installed on
 * an Oracle database. Scope, relevance and the null result for other cases come from
 * EntryPwOracleDefault and EntryPwDefault.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexMediumUniformSize extends EntryPwOracleDefault {

    public EntryPwOracleIndexMediumUniformSize(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getPwParameterDefaultValue() throws PssInternalException {
        return "256";
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-ind-medium-uniform-size";
    }
}
