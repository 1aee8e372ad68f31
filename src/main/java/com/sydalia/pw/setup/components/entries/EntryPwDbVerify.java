/*
 * Checks the PW database settings after they are collected. isScopeExist widens the required
 * parameters once install-pw is true and a DBMS type appears. execute then rejects an Oracle
 * application user that contains a dash, and hands the DBMS parameters to DbmsParameters.verifyDb.
 * The whole step is skipped when the component is still active and the database is not being
 * moved.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * verify dbms configurations
 */
public class EntryPwDbVerify extends CollectionEntryNoResponse {

    public EntryPwDbVerify(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("install-pw");
        addScope("detected-proxy-id");
    }

    @Override
    protected boolean isScopeExist(final boolean issueWarnings) throws PssInternalException {
        Boolean installPw = getParameters().getParameterValueAsBoolean("install-pw", false);
        if (installPw != null && installPw.booleanValue()) {
            addScope("pw-server-machine-name");
            addScope("dbms-type");
            addScope("dbms-instance");
            addScope("dbms-service");
            String dbmsType = getParameters().getParameterValue("dbms-type", false);
            if (dbmsType != null) {
                EntryPwFrameworkLogic.addSqlServerPwParametersToScope(this);
                EntryPwFrameworkLogic.addOraclePwParametersToScope(this);
            }
        }
        return super.isScopeExist(issueWarnings);
    }

    @Override
    protected void execute() throws PssInternalException {
        // Read first because it decides the early exit below and is also passed to verifyDb.
        boolean moveDbDirectory = getParameters().getParameterValueAsBooleanWithDefault("move-pw-db", false);
        //we dont move database, don't bother to verify.
        if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false)) {
            if (!moveDbDirectory) {
                return;
            }
        }

        // no PW installation, nothing to verify
        if (getParameters().getParameterValueAsBoolean("install-pw", true)) {
            verifyParms();
            // verify DB availability
            DbmsParameters pwDbmsParameters = new DbmsParameters(getSetupProcess(), true);
            // Runs after verifyParms, so a dashed Oracle user fails before any database check is
            // attempted.
            pwDbmsParameters.verifyDb(moveDbDirectory);
        }
    }

    private void verifyParms() throws PssInternalException {
        SetupProcessFramework setupProcess = (SetupProcessFramework) getSetupProcess();
        if (!(setupProcess.getDbType() instanceof DbTypeOracle)) {
            // the dash check applies to Oracle users only
            return;
        }
        String user = getParameters().getParameterValue("dbms-i3-user",
                                                        true);
        // indexOf returns -1 when there is no dash, so "pw_user" passes while "pw-user" raises
        // error 11375; non-Oracle types have already returned above.
        if (user.indexOf("-") == -1) {
            return;
        }
        throw new InfraException(11375, "user cannot contain dash character");
    }
}
