/*
 * Base for PW parameters that get a computed default. getValue returns null when PW is not being
 * installed, or when the subclass finds the parameter irrelevant to the current database type;
 * otherwise it returns the subclass's default. Subclasses supply the default, the relevance test
 * and the field name.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.types.dbtype.DbType;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryPwDefault extends CollectionEntryDetectOneField {
    public EntryPwDefault(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("install-pw");
    }

    @Override
    protected boolean isScopeExist(final boolean issueWarnings) throws PssInternalException {
        // The base scope (install-pw) is confirmed before install-pw is read. Only then is
        // dbms-type added and the scope checked again, so getValue can consult the database type.
        if (!super.isScopeExist(issueWarnings)) {
            return false;
        }
        if (getParameters().getParameterValueAsBoolean("install-pw", true)) {
            addScope("dbms-type");
        }
        return super.isScopeExist(issueWarnings);
    }

    @Override
    protected String getValue() throws PssInternalException {
        SetupProcessFramework setupProcess = (SetupProcessFramework) getSetupProcess();

        // no PW parameters when PW is not installed
        if (!getParameters().getParameterValueAsBoolean("install-pw", true)) {
            return null;
        }

        // parameter may not apply to the current database type
        if (!isPwParameterRelevant(setupProcess.getDbType())) {
            return null;
        }

        return getPwParameterDefaultValue();
    }

    /**
     * Reached only after install-pw is true and isPwParameterRelevant has accepted the current
     * type.
     */
    protected abstract String getPwParameterDefaultValue() throws PssInternalException;


    protected abstract boolean isPwParameterRelevant(final DbType dbType) throws PssInternalException;

}
