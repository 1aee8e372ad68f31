/*
 * When a connection with install credentials is required, this entry resolves the server named by
 * the prefixed server-machine-name parameter and then checks that the server's /tmp has enough
 * free space. The constructor builds the base scope: the detected proxy id, plus whatever
 * ServerEntryUtil adds. isScopeExist then extends that scope with per-server port, install user
 * and encrypted password parameters. Both isMandatory and execute go through isRequired, which
 * consults the EntryServerForceAdvanced entry and the per-server windows-automatic flag.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerVerifyConnectionWithUser extends CollectionEntryNoResponse {

    /**
     * Registry setting holding the minimum free megabytes on /tmp; checkFreeSpaceOnTemp reads it
     * as an int.
     */
    public static final String SETTING_FREE = "free-space-tmp-mega";
    private String m_prefix;
    private ServerEntryUtil m_util;

    public EntryServerVerifyConnectionWithUser(SetupProcess setupProcess, String prefix, String inScopeParameter) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        m_prefix = prefix;
        // The helper keeps scope state for one entry, so each entry builds its own instance.
        // handleScope adds the server-name scope and, if one was given, the in-scope parameter.
        m_util = new ServerEntryUtil(prefix, inScopeParameter);
        m_util.handleScope(this);
    }

    protected boolean isScopeExist(boolean isSilent) throws PssInternalException {
        // The checks run in order, and the first one that returns false stops the rest, so later
        // per-server scopes are not added. The base class check runs only after all three pass.
        if (!m_util.isScopeExists(this, "server-machine-port-", isSilent)) {
            return false;
        }

        if (!m_util.isScopeExists(this, "server-machine-install-user-", isSilent)) {
            return false;
        }

        if (!m_util.isScopeExists(this, "server-machine-install-encrypted-password-", isSilent)) {
            return false;
        }

        return super.isScopeExist(isSilent);
    }

    public boolean isMandatory() throws PssInternalException {
        // The entry is not mandatory when the helper returns false, for example when the server is
        // marked absent. Otherwise it is mandatory exactly when isRequired is true.
        if (!m_util.isMandatory(this)) {
            return false;
        }

        return isRequired();
    }

    public boolean isRequired() throws PssInternalException {
        // The check is required unless the listener is up, the fields are blocked, or this
        // server's windows-automatic flag is true. A missing flag counts as false, so the entry is
        // required by default.
        EntryServerForceAdvanced force = EntryServerForceAdvanced.getEntry(this, m_util);
        if (force.isListenerUp()) {
            return false;
        }
        if (force.isBlockFields()) {
            return false;
        }

        if (getParameters().getParameterValueAsBooleanWithDefault(m_util.getParameterName(this, "server-machine-windows-automatic-"), false)) {
            return false;
        }

        return true;
    }

    protected void execute() throws PssInternalException {
        if (!isRequired()) {
            return;
        }

        // The server found by the lookup is passed straight to the space check. Any exception from
        // the lookup or the check propagates out of execute.
        Server server = EntryServerVerifyConnectionWithUser.verifyServerAvailable(getSetupProcess(), m_prefix);
        checkFreeSpaceOnTemp(server);
    }


    private void checkFreeSpaceOnTemp(Server server) throws PssInternalException {
        long free = server.getServerConnection().getFreeSpaceMb("/tmp");
        int required = SetupRegistrySettings.getInstance().getSettingInt(SETTING_FREE);
        // Example: with the setting at 500 and 320 MB free, the check fails and the exception
        // carries free=320 and required=500. With exactly 500 MB free, it passes.
        if (free >= required) {
            return;
        }
        InfraException e = new InfraException(11279, "/tmp disk space required");
        e.setParameter("free", free);
        e.setParameter("required", required);
        throw e;
    }

    /**
     * Also called by EntryServerVerifyConnectionWithoutUser, so both entries resolve the server
     * from the same prefix + "-server-machine-name" parameter.
     */
    public static Server verifyServerAvailable(SetupProcess setupProcess, String prefix) throws PssInternalException {
        return setupProcess.getServers().getServerByParameter(prefix + "-server-machine-name", true);
    }

}
