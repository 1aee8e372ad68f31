/*
 * A variant of the connection check that uses no install user or password. It resolves the server
 * from the prefixed server-name parameter, and does so only when the listener is reported up.
 * isScopeExist adds only the per-server port scope, and both isMandatory and execute defer to
 * isRequired.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerVerifyConnectionWithoutUser extends CollectionEntryNoResponse {

    private String m_prefix;
    private ServerEntryUtil m_util;

    public EntryServerVerifyConnectionWithoutUser(SetupProcess setupProcess, String prefix, String inScopeParameter) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        m_prefix = prefix;
        m_util = new ServerEntryUtil(prefix, inScopeParameter);
        m_util.handleScope(this);
    }

    protected boolean isScopeExist(boolean isSilent) throws PssInternalException {
        // Only the port scope is added because no credentials are collected. If it fails, the base
        // class check is skipped.
        if (!m_util.isScopeExists(this, "server-machine-port-", isSilent)) {
            return false;
        }

        return super.isScopeExist(isSilent);
    }


    public boolean isMandatory() throws PssInternalException {
        if (!m_util.isMandatory(this)) {
            return false;
        }

        return isRequired();
    }

    public boolean isRequired() throws PssInternalException {
        // The check is required only when the listener is up. That is a case where
        // EntryServerVerifyConnectionWithUser.isRequired returns false.
        EntryServerForceAdvanced force = EntryServerForceAdvanced.getEntry(this, m_util);
        if (force.isListenerUp()) {
            return true;
        }

        return false;
    }

    protected void execute() throws PssInternalException {
        if (!isRequired()) {
            return;
        }

        // The returned server is discarded; the call is made for the lookup and any exception it
        // raises.
        EntryServerVerifyConnectionWithUser.verifyServerAvailable(getSetupProcess(), m_prefix);
    }
}
