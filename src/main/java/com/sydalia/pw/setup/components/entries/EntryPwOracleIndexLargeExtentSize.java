/*
 * Supplies the default for dbms-ind-large-extent-size: the fixed string "512" when PW is installed
 * on an Oracle database. Otherwise EntryPwDefault.getValue yields null, and scope and relevance
 * come from EntryPwOracleDefault.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexLargeExtentSize extends EntryPwOracleDefault {

    public EntryPwOracleIndexLargeExtentSize(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getPwParameterDefaultValue() throws PssInternalException {
        return "512";
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-ind-large-extent-size";
    }
}
