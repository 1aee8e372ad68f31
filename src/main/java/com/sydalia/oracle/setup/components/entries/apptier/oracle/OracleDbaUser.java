/*
 * Static helpers that decide which Oracle account a setup process uses, based on setup mode and on
 * whether a manual schema is used. In INSTALL mode without a manual schema, the DBA user and DBA
 * password are read and connect-as comes from the oracle-connect-as parameter; in any other case
 * the i3 user and password are read and connect-as is NORMAL. isScopeExist applies the same choice
 * to the scopes an entry must collect, except that INSTALL with a manual schema adds no user or
 * password scope at all.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.oracle.setup.components.types.OracleConnectAs;
import com.sydalia.shared.util.exception.PssInternalException;

public class OracleDbaUser {

    /**
     * Scopes are checked in three passes: the entry's own scopes, then again after adding
     * connect-as, setup-mode and proxy, then once more after the credential scopes; an early false
     * means later scopes are not added on that call.
     */
    public static boolean isScopeExist(boolean forceMandatory, CollectionEntry collectionEntry, boolean includePassword) throws PssInternalException {
        if (!collectionEntry.isScopeExistSuper(forceMandatory)) {
            return false;
        }

        collectionEntry.addScope("oracle-connect-as");
        collectionEntry.addScope("setup-mode");
        collectionEntry.addScope("detected-proxy-id");

        // The mode is read below only after this check, which now includes the setup-mode scope
        // just added.
        if (!collectionEntry.isScopeExistSuper(forceMandatory)) {
            return false;
        }

        boolean isLocalConnection = true;
        boolean isDbaUserNeeded = true;

        // The cast assumes the entry belongs to a SetupProcessTierOracle.
        SetupProcessTierOracle setupProcess = (SetupProcessTierOracle)collectionEntry.getSetupProcess();

        // Example: in EDIT mode isLocalConnection becomes false, so "oracle-i3-user" is added and,
        // with includePassword, "oracle-i3-encrypted-password"; in INSTALL without a manual schema
        // the "oracle-dba-" names are used instead.
        if (setupProcess.getMode().equals(FactorySetupMode.INSTALL)) {
            if (InstallerOracleCollector.isManualSchema(setupProcess)) {
                isDbaUserNeeded = false;
            }

        } else {
            isLocalConnection = false;
        }

        if (isDbaUserNeeded) {
            collectionEntry.addScope(getParameterNameDbaUser(isLocalConnection));

            // With includePassword false only the user scope is added.
            if (includePassword) {
                collectionEntry.addScope(getParameterNameDbaPasswordEncrypted(isLocalConnection));
            }
        }

        return collectionEntry.isScopeExistSuper(forceMandatory);
    }

    public static String getDbaUser(SetupProcess setupProcess) throws PssInternalException {
        Parameters parameters = setupProcess.getParameters();

        String dbaUser;

        // Same condition as getDbaEncryptedPassword, so the user and password always come from the
        // same account.
        if (setupProcess.getMode().equals(FactorySetupMode.INSTALL) && !InstallerOracleCollector.isManualSchema(setupProcess)) {
            dbaUser = parameters.getParameterValue("oracle-dba-user", true);

        } else {
            dbaUser = parameters.getParameterValue("oracle-i3-user", true);
        }

        return dbaUser;
    }

    public static OracleConnectAs getConnectAs(SetupProcess setupProcess) throws PssInternalException {
        Parameters parameters = setupProcess.getParameters();

        OracleConnectAs connectAs;

        // Only INSTALL without a manual schema reads connect-as from the parameters; every other
        // case uses NORMAL.
        if (setupProcess.getMode().equals(FactorySetupMode.INSTALL)) {
            if (InstallerOracleCollector.isManualSchema(setupProcess)) {
                connectAs = OracleConnectAs.NORMAL;

            } else {
                String name = parameters.getParameterValue("oracle-connect-as", true);
                connectAs = OracleConnectAs.getByName(name);
            }

        } else {
            connectAs = OracleConnectAs.NORMAL;
        }

        return connectAs;
    }

    public static String getDbaEncryptedPassword(SetupProcess setupProcess) throws PssInternalException {
        Parameters parameters = setupProcess.getParameters();

        String dbaPassword;

        if (setupProcess.getMode().equals(FactorySetupMode.INSTALL) && !InstallerOracleCollector.isManualSchema(setupProcess)) {
            dbaPassword = parameters.getParameterValue("oracle-dba-encrypted-password", true);

        } else {
            dbaPassword = parameters.getParameterValue("oracle-i3-encrypted-password", true);
        }

        return dbaPassword;
    }

    private static String getParameterNameDbaUser(boolean isLocalConnection) throws PssInternalException {
        String result;

        if (isLocalConnection) {
            result = "oracle-dba-user";
        } else {
            result = "oracle-i3-user";
        }

        return result;
    }

    private static String getParameterNameDbaPasswordEncrypted(boolean isLocalConnection) throws PssInternalException {
        String result;

        if (isLocalConnection) {
            result = "oracle-dba-encrypted-password";
        } else {
            result = "oracle-i3-encrypted-password";
        }

        return result;
    }

    /**
     * Returns false only in EDIT mode and true in every other mode.
     */
    public static boolean isEnabled(SetupProcess setupProcess) throws PssInternalException {
        boolean enabled;

        if (setupProcess.getMode().equals(FactorySetupMode.EDIT)) {
            enabled = false;
        } else {
            enabled = true;
        }

        return enabled;

    }
}
