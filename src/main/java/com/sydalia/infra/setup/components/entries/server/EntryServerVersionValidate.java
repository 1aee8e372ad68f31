/*
 * Checks that the server's listener is at the version the updates cache treats as current, and
 * throws error 17589 when it is not. execute skips the check in three cases: the ignore-version
 * parameter is set, the proxy has no database record of the server, or the server has no
 * registered listener. The static validateServerVersion also skips unmonitored servers, and
 * callers can use it directly with any DbServer. In install mode the error is still thrown, but
 * without the close-GUI flag.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerVersionValidate extends CollectionEntryNoResponse {

    /**
     * Error number set on the version-mismatch exception so callers can tell this failure apart.
     */
    public static final int ERROR_VERSION = 17589;

    private ServerEntryUtil m_util;

    public EntryServerVersionValidate(SetupProcess setupProcess, String prefix, String inScopeParameter) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        m_util = new ServerEntryUtil(prefix, inScopeParameter);
        m_util.handleScope(this);
    }

    public boolean isMandatory() throws PssInternalException {
        // Passing true bypasses the installed-server shortcut in ServerEntryUtil.isMandatory, so a
        // server that is already installed still has its version checked.
        return m_util.isMandatory(this, true);
    }

    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.VERSION_MATCH;
    }

    protected boolean isResetScopeInEditMode() {
        return false;
    }

    /**
     * The entry runs in every setup mode; the mode only decides how severe the error is, inside
     * execute.
     */
    protected boolean runInMode(SetupMode mode) throws PssInternalException {
        return true;
    }

    protected void execute() throws PssInternalException {
        if (getParameters().getParameterValueAsBooleanWithDefault("ignore-version", false)) {
            return;
        }

        String serverName = m_util.getServerName(this);
        boolean skipError = false;
        // skipError only decides whether the exception asks to close the GUI; the exception is
        // thrown in every mode.
        if (getSetupProcess().getMode() instanceof SetupModeInstall) {
            skipError = true;
        }

        // The record is loaded by proxy and name. A null result means this proxy does not know the
        // server, so there is no version to compare.
        DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), serverName, false, false);
        if (dbServer == null) {
            return;
        }
        if (!RegisteredProductInfrastructure.containsListener(dbServer, false)) {
            return;
        }

        validateServerVersion(dbServer, skipError);
    }

    public static void validateServerVersion(DbServer dbServer, boolean skipError) throws PssInternalException {
        if (!dbServer.getMonitored()) {
            return;
        }
        // The listener test is repeated here because this public method may receive a DbServer
        // that execute never filtered.
        if (!RegisteredProductInfrastructure.containsListener(dbServer, false)) {
            return;
        }

        // Servers the cache reports as up to date return without an error; only outdated ones
        // reach the exception below.
        ServersVersions serversVersions = UpdatesCache.getServersVersions(false);
        if (serversVersions.isServerUptoDate(dbServer)) {
            return;
        }

        //error when installing on non updated server
        InfraException e = new InfraException(null, "cannot install on non updated version");
        // The parameters record the server name, its current version and the main server version.
        // Example: srv1 at a version behind i3-version produces server=srv1 together with both
        // versions.
        e.setErrorNumber(ERROR_VERSION);
        e.setParameter("server", dbServer.getName());
        e.setParameter("server-version", serversVersions.getServerVersion(dbServer).toString());
        e.setParameter("i3-version", serversVersions.getMainServerVersion().toString());
        if (!skipError) {
            e.setCloseGui(true);
        }
        // The server's entry from the versions cache is attached as an additional log parameter.
        e.addLogAdditionalParameter(serversVersions.getServer(dbServer));
        throw e;
    }

}
