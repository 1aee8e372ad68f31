/*
 * A never-mandatory, high-priority entry that probes the server's listener through the setup
 * process proxy. It does this only when the product is already installed on that server. The
 * prefix selects the server-name parameter, which ServerEntryUtil reads when execute runs.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerVerifyListenerUp extends CollectionEntryNoResponse {

    private ServerEntryUtil m_util;
    private String m_prefix;

    public EntryServerVerifyListenerUp(SetupProcess setupProcess, String prefix, String inScopeParameter) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        m_util = new ServerEntryUtil(prefix, inScopeParameter);
        m_util.handleScope(this);
        m_prefix = prefix;
    }

    @Override
    public boolean isMandatory() throws PssInternalException {
        return false;
    }

    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.HIGH;
    }

    protected void execute() throws PssInternalException {
        // If the product is not installed on this server, there is no listener to probe, so the
        // entry does nothing.
        if (!SetupProcessServer.isInstalledOnServer(getParameters(), m_prefix)) {
            return;
        }

        // The server name is read through ServerEntryUtil with its silent flag set to true.
        // Nothing here catches exceptions from invoke, so a failing probe propagates out of
        // execute.
        CheckServerUp checkServerUp = new CheckServerUp(getSetupProcess(), getSetupProcess().getProxy(), m_util.getServerName(this));
        checkServerUp.invoke();
    }


}
