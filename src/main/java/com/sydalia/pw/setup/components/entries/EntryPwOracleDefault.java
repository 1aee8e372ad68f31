/*
 * Base for the Oracle-only PW defaults. A parameter counts as relevant only for an Oracle database
 * type, and subclasses can prefix default names with the dbms-i3-user value.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.types.dbtype.DbType;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryPwOracleDefault extends EntryPwDefault{
    public EntryPwOracleDefault(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected boolean isScopeExist(final boolean issueWarnings) throws PssInternalException {
        if(!super.isScopeExist(issueWarnings)){
            return false;
        }
        // dbms-i3-user is required only when PW is installed on Oracle, since only then can
        // getValue reach getTablespacePrefix. The scope is then checked again with that key
        // included.
        if(getParameters().getParameterValueAsBoolean("install-pw", true)) {
            SetupProcessFramework setupProcessFramework = (SetupProcessFramework)getSetupProcess();
            if(isPwParameterRelevant(setupProcessFramework.getDbType())){
                addScope("dbms-i3-user");
            }
        }
        return super.isScopeExist(issueWarnings);
    }

    @Override
    protected boolean isPwParameterRelevant(final DbType dbType)
            throws PssInternalException{
        return dbType instanceof DbTypeOracle;
    }


    /**
     * Returns the raw user value, for example PWUSER, to which subclasses append a suffix such as
     * _IND_LARGE.
     */
    protected String getTablespacePrefix() throws PssInternalException{
        return getParameters().getParameterValue("dbms-i3-user", true);
    }



}
