/*
 * Supplies the default for dbms-ind-large-initial-size: the string "64" when PW is being installed
 * on Oracle. For any other type, or without PW, getValue returns null before this default is
 * consulted.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwOracleIndexLargeInitialSize extends EntryPwOracleDefault {

    public EntryPwOracleIndexLargeInitialSize(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getPwParameterDefaultValue() throws PssInternalException {
        return "64";
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "dbms-ind-large-initial-size";
    }
}
