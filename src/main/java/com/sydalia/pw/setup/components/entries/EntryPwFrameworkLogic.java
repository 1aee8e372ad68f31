/*
 * Collects and validates the PW database parameters for the framework setup. isScopeExist and the
 * two static helpers decide which keys must be present, based on the DBMS type and options such as
 * manual-schema and Windows authentication; EntryPwDbVerify uses the same helpers. When install-pw
 * is true, execute checks those values. When PW is being removed, it refuses the removal if any
 * non-framework installation remains on the same proxy.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeSqlServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;

public class EntryPwFrameworkLogic extends CollectionEntryNoResponse {

    /**
     * Only install-pw and detected-proxy-id are required up front; the rest is added in
     * isScopeExist once install-pw is known.
     */
    public EntryPwFrameworkLogic(final SetupProcess setupProcess) throws PssInternalException {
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
            if (!super.isScopeExist(issueWarnings)) {
                return false;
            }
            addOraclePwParametersToScope(this);
            addSqlServerPwParametersToScope(this);
        }
        // Rechecks the scope including any keys the helpers added; with install-pw false or null,
        // only install-pw and detected-proxy-id are required.
        return super.isScopeExist(issueWarnings);
    }

    /**
     * Adds the SQL Server keys to the given entry's scope. It returns without change only when the
     * type is Oracle, so every other type gets these keys.
     */
    static public void addSqlServerPwParametersToScope(final CollectionEntry collectionEntry)
            throws PssInternalException {
        SetupProcessFramework setupProcessFramework = (SetupProcessFramework) collectionEntry.getSetupProcess();
        // Tested with instanceof, so a subclass of DbTypeOracle also counts as Oracle.
        if (setupProcessFramework.getDbType() instanceof DbTypeOracle) {
            return;
        }
        collectionEntry.addScope("dbms-collation");
        collectionEntry.addScope("dbms-data-path");
        collectionEntry.addScope("dbms-data-size");
        collectionEntry.addScope("dbms-data-growth");
        collectionEntry.addScope("dbms-log-path");
        collectionEntry.addScope("dbms-log-size");
        collectionEntry.addScope("dbms-log-growth");
        collectionEntry.addScope("dbms-file-groups");
        collectionEntry.addScope("dbms-database");
        collectionEntry.addScope("dbms-use-win-authentication");
        // An absent value counts as false, so DBA credentials are required unless Windows
        // authentication is explicitly on; for example, dbms-use-win-authentication=true adds
        // neither dbms-dba-user nor dbms-dba-encrypted-password.
        boolean useWinAuthentication =
                collectionEntry.getParameters().getParameterValueAsBooleanWithDefault("dbms-use-win-authentication",
                                                                                      false);
        if (!useWinAuthentication) {
            collectionEntry.addScope("dbms-dba-user");
            collectionEntry.addScope("dbms-dba-encrypted-password");
        }
    }

    /**
     * Adds the Oracle keys: the application user, the server, the tablespace folder and temp
     * settings, and a name plus initial, uniform and extent sizes for each tablespace and index
     * size class. It returns without change only for SQL Server.
     */
    static public void addOraclePwParametersToScope(final CollectionEntry collectionEntry)
            throws PssInternalException {
        SetupProcessFramework setupProcessFramework = (SetupProcessFramework) collectionEntry.getSetupProcess();
        if (setupProcessFramework.getDbType() instanceof DbTypeSqlServer) {
            return;
        }
        // An absent manual-schema counts as false, so by default the credentials are required.
        if (!collectionEntry.getParameters().getParameterValueAsBooleanWithDefault("manual-schema", false)) {
            // the admin user is needed only when the schema is not created manually
            collectionEntry.addScope("dbms-dba-user");
            collectionEntry.addScope("dbms-dba-encrypted-password");
        }

        // dbms-i3-user is also read by EntryPwOracleDefault to prefix the default tablespace and
        // index names.
        collectionEntry.addScope("dbms-i3-user");
        collectionEntry.addScope("dbms-server");
        collectionEntry.addScope("dbms-tablespaces-folder");
        collectionEntry.addScope("dbms-tablespace-temp-name");
        collectionEntry.addScope("dbms-use-bigfile-for-tablespaces");
        collectionEntry.addScope("dbms-tablespace-temp-file");
        collectionEntry.addScope("dbms-tablespace-large-name");
        collectionEntry.addScope("dbms-tablespace-medium-name");
        collectionEntry.addScope("dbms-tablespace-small-name");
        collectionEntry.addScope("dbms-tablespace-infra-name");
        collectionEntry.addScope("dbms-tablespace-sts-name");
        collectionEntry.addScope("dbms-tablespace-large-initial-size");
        collectionEntry.addScope("dbms-tablespace-medium-initial-size");
        collectionEntry.addScope("dbms-tablespace-small-initial-size");
        collectionEntry.addScope("dbms-tablespace-infra-initial-size");
        collectionEntry.addScope("dbms-tablespace-sts-initial-size");
        collectionEntry.addScope("dbms-tablespace-large-uniform-size");
        collectionEntry.addScope("dbms-tablespace-medium-uniform-size");
        collectionEntry.addScope("dbms-tablespace-small-uniform-size");
        collectionEntry.addScope("dbms-tablespace-infra-uniform-size");
        collectionEntry.addScope("dbms-tablespace-sts-uniform-size");
        collectionEntry.addScope("dbms-tablespace-large-extent-size");
        collectionEntry.addScope("dbms-tablespace-medium-extent-size");
        collectionEntry.addScope("dbms-tablespace-small-extent-size");
        collectionEntry.addScope("dbms-tablespace-infra-extent-size");
        collectionEntry.addScope("dbms-tablespace-sts-extent-size");
        collectionEntry.addScope("dbms-ind-large-name");
        collectionEntry.addScope("dbms-ind-medium-name");
        collectionEntry.addScope("dbms-ind-small-name");
        collectionEntry.addScope("dbms-ind-large-initial-size");
        collectionEntry.addScope("dbms-ind-medium-initial-size");
        collectionEntry.addScope("dbms-ind-small-initial-size");
        collectionEntry.addScope("dbms-ind-large-uniform-size");
        collectionEntry.addScope("dbms-ind-medium-uniform-size");
        collectionEntry.addScope("dbms-ind-small-uniform-size");
        collectionEntry.addScope("dbms-ind-large-extent-size");
        collectionEntry.addScope("dbms-ind-medium-extent-size");
        collectionEntry.addScope("dbms-ind-small-extent-size");
    }

    @Override
    protected void execute() throws PssInternalException {
        SetupProcessFramework setupProcessFramework = (SetupProcessFramework) getSetupProcess();
        // The proxy is used only in the uninstall branch, to load installation records.
        DbProxy dbProxy = setupProcessFramework.getProxy();

        // The uninstall branch below never validates the DBMS settings.
        if (getParameters().getParameterValueAsBoolean("install-pw", true)) {
            // we are installing pw
            getParameters().validateNotEmpty("pw-server-machine-name");

            // Any type other than Oracle is validated as SQL Server. For a type that is neither,
            // the scope helpers add both key sets, but only the SQL Server checks run here.
            if (setupProcessFramework.getDbType() instanceof DbTypeOracle) {
                checkOraclePwParameters();
            } else {
                checkSqlServerPwParameters();
            }
        } else {
            // We are NOT installing PW.

            if (DbInstallation.loadByComponentInstallationType(dbProxy, RegisteredProductPw.TYPE_FOCAL, false,
                                                               false) == null) {
                // PW was NOT installed, we can safely abandon the validation
                return;
            }

            if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false)) {
                // pw is still active, no need to check dependencies
                return;
            }

            // Loads every FOCAL-type installation on the proxy. The first one whose product and
            // installation code are not a framework installation aborts the removal, with its
            // product code in the message.
            Collection<DbInstallation> otherInstallations =
                    DbInstallations.loadByProxyAndType(dbProxy, InstallationCode.FOCAL, false);
            for (DbInstallation otherInstallation : otherInstallations) {
                // only framework installations may remain when PW is uninstalled
                if (!SetupProcessFramework.isFrameworkInstallation(otherInstallation.getProduct().getProductCode(),
                                                                   otherInstallation.getType().getInstallationCode())) {
                    // The error code is null here, unlike the numbered errors elsewhere in this
                    // class.
                    throw new InfraException(null,
                                             "cannot uninstall PW since it has depdendecies (" + otherInstallation
                                                     .getProduct().getCode() + ")");
                }
            }
        }
    }

    /**
     * Validates the SQL Server settings in this order: file groups and database name non-empty,
     * then the data and log paths together, then data size as an integer of at least 3, then the
     * other sizes and growths as integers, and finally the authentication rules.
     */
    private void checkSqlServerPwParameters() throws PssInternalException {
        getParameters().validateNotEmpty("dbms-file-groups");
        getParameters().validateNotEmpty("dbms-database");
        validateDataAndLogPath();
        // A value of 2 is rejected and 3 passes; no other size or growth here has a lower bound.
        getParameters().validateIntegerWithMinimumValue("dbms-data-size", 3);
        getParameters().validateInteger("dbms-data-growth");
        getParameters().validateInteger("dbms-log-size");
        getParameters().validateInteger("dbms-log-growth");
        checkWindowsOsAuthentication();
    }

    private void checkWindowsOsAuthentication() throws PssInternalException {
        // When the component is still active, the authentication option is not checked at all,
        // even if install-pw is true.
        if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false)) {
            // component still active, skip the authentication checks
            return;
        }
        getParameters().validateBoolean("dbms-use-win-authentication", true);
        boolean windowsOsAuthentication = getParameters().getParameterValueAsBoolean("dbms-use-win-authentication",
                                                                                     true);
        if (!windowsOsAuthentication) {
            // sql server authentication is used
            return;
        }
        String machine = getParameters().getParameterValue("pw-server-machine-name", true);
        // The mode key is built per machine; for example, machine srv01 gives
        // server-machine-service-authentication-mode-srv01. That key must be set and equal
        // ServiceAuthenticationMode.USER, or error 11130 is raised.
        String serverAuthenticationMode = "server-machine-service-authentication-mode-" + machine;
        getParameters().validateNotEmpty(serverAuthenticationMode);
        String authenticationMode = getParameters().getParameterValue(serverAuthenticationMode, true);
        if (ServiceAuthenticationMode.USER.equals(authenticationMode)) {
            // the service runs under a user account
            return;
        } else {
            // windows authentication requires the service to run under a user account
            throw new InfraException(11130, "must specify user authentication");
        }
    }

    private void validateDataAndLogPath() throws PssInternalException {
        String data = getParameters().getParameterValue("dbms-data-path", true);
        String log = getParameters().getParameterValue("dbms-log-path", true);
        // either both are defined or both are default
        if (data.equals("") && log.equals("")) {
            return; //this is default.
        }

        // Reached when at least one path is set, so both must now be non-empty; for example, a
        // data path with an empty log path fails on dbms-log-path.
        getParameters().validateNotEmpty("dbms-data-path");
        getParameters().validateNotEmpty("dbms-log-path");

    }

    /**
     * Validates the Oracle settings that the scope helper requires. Every tablespace and index
     * name must be non-empty, the bigfile flag must be a boolean, and every initial, uniform and
     * extent size must be an integer, with no lower bound.
     */
    private void checkOraclePwParameters() throws PssInternalException {
        getParameters().validateNotEmpty("dbms-tablespaces-folder");
        getParameters().validateNotEmpty("dbms-tablespace-temp-name");
        getParameters().validateBoolean("dbms-use-bigfile-for-tablespaces", true);
        getParameters().validateNotEmpty("dbms-tablespace-temp-file");
        getParameters().validateNotEmpty("dbms-tablespace-large-name");
        getParameters().validateNotEmpty("dbms-tablespace-medium-name");
        getParameters().validateNotEmpty("dbms-tablespace-small-name");
        getParameters().validateNotEmpty("dbms-tablespace-infra-name");
        getParameters().validateNotEmpty("dbms-tablespace-sts-name");
        getParameters().validateNotEmpty("dbms-ind-large-name");
        getParameters().validateNotEmpty("dbms-ind-medium-name");
        getParameters().validateNotEmpty("dbms-ind-small-name");
        getParameters().validateInteger("dbms-tablespace-large-initial-size");
        getParameters().validateInteger("dbms-tablespace-medium-initial-size");
        getParameters().validateInteger("dbms-tablespace-small-initial-size");
        getParameters().validateInteger("dbms-tablespace-infra-initial-size");
        getParameters().validateInteger("dbms-tablespace-sts-initial-size");
        getParameters().validateInteger("dbms-tablespace-large-uniform-size");
        getParameters().validateInteger("dbms-tablespace-medium-uniform-size");
        getParameters().validateInteger("dbms-tablespace-small-uniform-size");
        getParameters().validateInteger("dbms-tablespace-infra-uniform-size");
        getParameters().validateInteger("dbms-tablespace-sts-uniform-size");
        getParameters().validateInteger("dbms-tablespace-large-extent-size");
        getParameters().validateInteger("dbms-tablespace-medium-extent-size");
        getParameters().validateInteger("dbms-tablespace-small-extent-size");
        getParameters().validateInteger("dbms-tablespace-infra-extent-size");
        getParameters().validateInteger("dbms-tablespace-sts-extent-size");
        getParameters().validateInteger("dbms-ind-large-initial-size");
        getParameters().validateInteger("dbms-ind-medium-initial-size");
        getParameters().validateInteger("dbms-ind-small-initial-size");
        getParameters().validateInteger("dbms-ind-large-uniform-size");
        getParameters().validateInteger("dbms-ind-medium-uniform-size");
        getParameters().validateInteger("dbms-ind-small-uniform-size");
        getParameters().validateInteger("dbms-ind-large-extent-size");
        getParameters().validateInteger("dbms-ind-medium-extent-size");
        getParameters().validateInteger("dbms-ind-small-extent-size");
    }
}
